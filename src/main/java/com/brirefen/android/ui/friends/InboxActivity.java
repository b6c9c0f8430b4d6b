/*
 * Shows the inbox: a list of echoes that have events, loaded from EchoCache, which closes when the
 * user taps outside the list and the title bar. onResume starts the refresh timer, registers with
 * the location and live services, registers a "checkMessages" broadcast receiver and then
 * refreshes. onPause undoes the timer, service and receiver steps. refreshUi is the shared path:
 * it reloads echoes into the adapter and retunes the timer through getRefreshRate. Choosing a row
 * or its reply button does not open the person page directly; it returns an intent as the result,
 * saves a picture of the list and finishes.
 */
package com.brirefen.android.ui.friends;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brirefen.android.EchoApp;
import com.brirefen.android.R;
import com.brirefen.android.client.EchoUpdatedBroadcastReceiver;
import com.brirefen.android.client.ServiceHelper;
import com.brirefen.android.client.StopLiveCallback;
import com.brirefen.android.live.LiveListener;
import com.brirefen.android.live.LiveServiceHelper;
import com.brirefen.android.location.EchoLocationListener;
import com.brirefen.android.location.LocationServiceHelper;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoEventHolder;
import com.brirefen.android.model.EchoLocation;
import com.brirefen.android.model.Event;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.ui.EchoActivity;
import com.brirefen.android.ui.contacts.ContactsActivity;
import com.brirefen.android.ui.person.PersonTabActivity;
import com.brirefen.android.ui.popup.DialogActivity;
import com.brirefen.android.ui.settings.SettingsTabActivity;
import com.brirefen.android.utils.EchoCache;
import com.brirefen.android.utils.LocationEventTimer;
import com.brirefen.android.utils.UiUtils;
import com.brirefen.android.widget.InboxEventsAdapter;
import com.brirefen.android.widget.TitleBar;
import com.brirefen.android.widget.utils.LocationUtils;

import java.util.ArrayList;
import java.util.List;

public class InboxActivity extends EchoActivity implements AdapterView.OnItemClickListener, View.OnClickListener, 
																EchoLocationListener, LiveListener {
	private static final int HANDLER_MESSAGE_ID = 1337;
	
	private ListView listView;
	private View listLayout;
	private InboxEventsAdapter inboxAdapter;
	private View blackBg;
	private LocationEventTimer locationEventTimer;
	private LinearLayout addFriendButton;
	
	/**
	 * Holds the latest list from EchoCache and is replaced on every refreshUi; getRefreshRate
	 * locks on whichever list object is current.
	 */
	private List<Echo> echoes = new ArrayList<Echo>();
	
	private GestureDetector gestureDetector;
	private EventBroadcastReceiver broadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbox_activity);
		
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setupTitle(this).hideBackButton();
		// The title bar starts hidden; startAnimationHandler shows it and the black background 500
		// ms after creation.
		titleBar.setVisibility(View.INVISIBLE);
		titleBar.setupSettingsButton(this);
		
		blackBg = findViewById(R.id.black_bg);
		listLayout = findViewById(R.id.list_layout);
		
		listView = (ListView) findViewById(R.id.listview);
		View footerView = 	getLayoutInflater().inflate(R.layout.inbox_list_footer, null);
		// On older Android versions a footer must be added before setAdapter. The adapter starts
		// empty and gets the real echoes in onResume through refreshUi.
		listView.addFooterView(footerView);
		inboxAdapter = new InboxEventsAdapter(InboxActivity.this, new ArrayList<Echo>());
		inboxAdapter.setButtonsListener(this);
		inboxAdapter.setFooterView(footerView);
		listView.setAdapter(inboxAdapter);
		listView.setOnItemClickListener(this);
		
		findViewById(R.id.close_list_btn).setOnClickListener(this);

		startAnimationHandler.sendEmptyMessageDelayed(0, 500);
		
		gestureDetector = new GestureDetector(new InboxGestureListener());
		
		// Each run redraws the rows and reschedules with the current rate, so the interval follows
		// getRefreshRate as location events age.
		locationEventTimer = new LocationEventTimer(new Runnable() {
			
			@Override
			public void run() {
				inboxAdapter.notifyDataSetChanged();
				locationEventTimer.update(getRefreshRate());
			}
		});
		
		addFriendButton = (LinearLayout) findViewById(R.id.add_friend_btn);
		if (addFriendButton != null) {
			addFriendButton.setOnClickListener(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The rate here comes from the echoes of the previous refresh, which is 60 s on the first
		// resume. refreshUi below updates it from the freshly loaded echoes.
		locationEventTimer.start(getRefreshRate());
		LocationServiceHelper.getInstance().registerListener(this);
		LiveServiceHelper.getInstance().registerListener(this);
		
		refreshUi(true);
		fetchLocationAddressIfEmpty();
		
		// A new receiver is registered on each resume and unregistered in onPause, which keeps
		// registrations paired.
		broadcastReceiver = new EventBroadcastReceiver();
		registerReceiver(broadcastReceiver, new IntentFilter("checkMessages"));
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
		locationEventTimer.stop();
		LocationServiceHelper.getInstance().unregisterListener(this);
		LiveServiceHelper.getInstance().unregisterListener(this);

		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Hides the overlay views as the activity leaves; the exit animation slides this screen
		// out to the right, with no enter animation for the screen beneath.
		titleBar.setVisibility(View.INVISIBLE);
		blackBg.setVisibility(View.GONE);
		overridePendingTransition(0, R.anim.right_out_test);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or beyond the adapter count, such as the footer row, are ignored.
		if (inboxAdapter.getCount() > position) {
			EchoEventHolder echoEventHolder = inboxAdapter.getItem(position);
			
			Echo echo = echoEventHolder.echo;
			// When the contact suggestion popup is shown, the person page is not opened.
			boolean showPopup = DialogActivity.showContactSuggestionPopup(this, echo);
			if (!showPopup) {
				Event event = echoEventHolder.event;
				startPesonPage(echo.getId(), event.getEventType(), false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_btn:
			// The delete button's tag holds the row position as an Integer.
			Integer tag = (Integer) v.getTag();
			
			inboxAdapter.deleteRow(listView, tag);
			inboxAdapter.setEditModeEchoId(-1);
			inboxAdapter.setEditModeView(null);
			
			Echo echo = inboxAdapter.getItem(tag).echo;
			// An echo in an active live session gets a stop request before it is deleted. When no
			// device location is known, an empty EchoLocation is sent instead.
			if (echo.getLastLocationEvent() != null && echo.getLastLocationEvent().isActiveLive()) {
				Location location = LocationServiceHelper.getInstance().getLocation();
				if (location == null) {
					location = new EchoLocation();
				}
				ServiceHelper.getInstance().sendRequest(new StopLiveCallback(echo, location, false));
				LiveServiceHelper.getInstance().removeLiveEcho(echo);
			}
			
			EchoApp.getInstance().getEchoStore().deleteEcho(echo);
			// Passing false reloads echoes and the timer rate without resetting the adapter's
			// list.
			refreshUi(false);
			break;
		case R.id.reply_btn:
			if (v.getTag() != null) {
				// The reply button's tag carries the whole EchoEventHolder, unlike the delete
				// button's position tag.
				EchoEventHolder echoEventHolder = (EchoEventHolder) v.getTag();
				startPesonPage(echoEventHolder.echo.getId(), echoEventHolder.event.getEventType(), true);
			}
			break;
		case R.id.add_friend_btn:
			Intent intent = new Intent(this, ContactsActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_in, R.anim.splashfadeout);
			// The inbox finishes after opening contacts, so pressing back in contacts does not
			// return here.
			finish();
			break;
		case R.id.close_list_btn:
			onBackPressed();
			break;
		case R.id.settings_btn:
			startActivity(new Intent(this, SettingsTabActivity.class));
			overridePendingTransition(R.anim.bottom_in, R.anim.splashfadeout);
			break;
		}
	}
	
	
	@Override
	public void onLocationChanged(EchoLocation location) {
		// A location change only redraws rows, which can depend on the device position; the echo
		// list is not reloaded.
		inboxAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLiveEchoesUpdated() {
		refreshUi(true);
	}
	
	
	/**
	 * Example: refreshUi(false) still replaces the echoes field and the timer rate but leaves the
	 * adapter untouched. refreshUi(true) also hands the new list to the adapter and redraws it.
	 */
	private void refreshUi(boolean refreshInbox) {
		echoes = EchoCache.getInstance().getEchoesWithEvents();
		
		if (refreshInbox) { 
			inboxAdapter.setEchoes(echoes);
			inboxAdapter.notifyDataSetChanged();
		}
		
		locationEventTimer.update(getRefreshRate());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The gesture detector sees every touch first. A tap it consumes, one outside the list and
		// the title bar, never reaches the views.
		return gestureDetector.onTouchEvent(event) || super.dispatchTouchEvent(event);
	}

	/**
	 * This Handler is created during activity construction on the main thread, so its message runs
	 * on the UI thread.
	 */
	private Handler startAnimationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			titleBar.setVisibility(View.VISIBLE);
			blackBg.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Lets the address-lookup threads in fetchLocationAddressIfEmpty trigger refreshUi on the UI
	 * thread.
	 */
	private Handler refreshUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshUi(true);
		}
	};

	
	/**
	 * Returns the choice to the calling activity through setResult and finishes. The intent names
	 * PersonTabActivity with the echo id, event type and reply flag. Bitmap.createBitmap throws if
	 * listLayout has zero width or height, so the layout must already be measured.
	 */
	private void startPesonPage(long echoId, int eventType, boolean forceReply) {
		Intent intent = new Intent(this, PersonTabActivity.class);
		intent.putExtra("eventType", eventType);
		intent.putExtra("echoId", echoId);
		intent.putExtra("forceReply", forceReply);
		// The person page shows this picture of the inbox where its footer slides (loadInboxBitmap).
		Bitmap inbox = Bitmap.createBitmap(listLayout.getWidth(), listLayout.getHeight(), Bitmap.Config.ARGB_8888);
		listLayout.draw(new Canvas(inbox));
		UiUtils.saveInboxBitmap(this, inbox);

		setResult(RESULT_OK, intent);
		finish();
	}
	
	private class InboxGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			boolean eventConsumed = false;
			
			Rect listRect = new Rect();
			listLayout.getGlobalVisibleRect(listRect);

			Rect titleRect = new Rect();
			titleBar.getGlobalVisibleRect(titleRect);

			// A single tap outside both rectangles acts like back; taps inside return false and
			// pass on to normal dispatch.
			if (!listRect.contains((int)e.getX(), (int)e.getY()) && !titleRect.contains((int)e.getX(), (int)e.getY())) {
				onBackPressed();
				eventConsumed = true;
			}

			return eventConsumed;
		}
	};
	
	/**
	 * For each echo whose last location event has an empty address, starts its own thread that
	 * geocodes the coordinates and stores the address on that event's EchoLocation, then posts a
	 * refresh. For example, three echoes missing addresses start three threads and cause three
	 * refreshes.
	 */
	private void fetchLocationAddressIfEmpty() {
		List<Echo> echoes = EchoCache.getInstance().getEchoesWithEvents();
		
		for(final Echo echo : echoes) {
			final LocationEvent locationEvent = echo.getLastLocationEvent();
			if (locationEvent != null) {
				if (TextUtils.isEmpty(locationEvent.getVisibleLocation().getAddress())) {
					Thread thread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							EchoLocation location = locationEvent.getVisibleLocation();
							String address = LocationUtils.findAddress(location.getLatitude(), location.getLongitude(), location.getAccuracy());
							location.setAddress(address);
							
							refreshUiHandler.sendEmptyMessage(0);
						}
					});
					thread.start();
				}
			}
		}
	}
	
	private long getRefreshRate() {
		// Example: if any last location event is 30 s old the rate is 1000 ms, even if others are
		// 5 min old. If all are older than 60 s the rate stays 60000 ms. Echoes without a location
		// event are skipped.
		long refreshRate = 60 * 1000;
		synchronized (echoes) {
			for (Echo echo : echoes) {
				LocationEvent le = echo.getLastLocationEvent();
				if (le != null) {
					long age = System.currentTimeMillis() - le.getDateCreated();
					if (age < 60000) {
						//if the last location event is less than a minute old
						//then refresh each second instead of each minute
						refreshRate = 1000;
						break;
					}
				}
			}
		}
	
		return refreshRate;
	}
	
	/**
	 * Both callbacks do the same full refresh from EchoCache and ignore the data they are given.
	 */
	private class EventBroadcastReceiver extends EchoUpdatedBroadcastReceiver {

		@Override
		public void onEventReceived(ArrayList<EchoEventHolder> echoEventHolders) {
			refreshUi(true);
		}

		@Override
		public void onEchoUpdated(ArrayList<Echo> echoes) {
			refreshUi(true);
		}
	}
}
