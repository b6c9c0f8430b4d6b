/*
 * Runs a map screen for agreeing on a meeting place with one cached contact. It loads that contact
 * by id and stacks four map overlays: place results, a movable custom pin, the user's own position
 * and the contact. Footer panels follow the contact's latest place event. Tabs either start a
 * category search around the visible map or switch to pin mode. Search results, address lookups
 * and broadcasts feed back into refreshUi or showPoiInfo. Starting a search or an address lookup
 * first cancels whichever is running, and both are cancelled on pause.
 */
package com.brirefen.android.ui.person;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brirefen.android.R;
import com.brirefen.android.client.EchoClientAsyncTask;
import com.brirefen.android.client.EchoUpdatedBroadcastReceiver;
import com.brirefen.android.client.FindAddressAsyncTask;
import com.brirefen.android.client.PoiSearchCallback;
import com.brirefen.android.client.ServerStatus;
import com.brirefen.android.client.ServiceHelper;
import com.brirefen.android.client.SuggestMeetingPlaceCallback;
import com.brirefen.android.location.LocationServiceHelper;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoEventHolder;
import com.brirefen.android.model.MarkEventsRead;
import com.brirefen.android.model.PoiEvent;
import com.brirefen.android.ui.FriendsLocationOverlay;
import com.brirefen.android.ui.MyLocationOverlay;
import com.brirefen.android.ui.popup.SmsDialogHelper;
import com.brirefen.android.utils.EchoCache;
import com.brirefen.android.utils.EchoPreferencesManager;
import com.brirefen.android.utils.UiUtils;
import com.brirefen.android.utils.Utils;
import com.brirefen.android.widget.EchoMapView;
import com.brirefen.android.widget.TabBar;
import com.google.android.maps.MapActivity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class PersonMeetActivity extends MapActivity implements PoiClickedListener,
		TabBar.TabListener, PoiSearchCallback.PoiSearchListener, FindAddressAsyncTask.AddressSearchListener{

	/**
	 * Id looked up in EchoCache. A missing extra gives 0, and an id with no cached contact closes
	 * the screen.
	 */
	public static final String EXTRA_ECHO_ID = "echoId";
	/**
	 * Read once in onCreate and then removed from the intent, so later reads of the intent see
	 * false.
	 */
	public static final String EXTRA_ZOOM_MAP = "zoomMap";
	
	/**
	 * Tooltip size, converted through Utils.pxToDp before use in showTooltip.
	 */
	private static final int TOOLTIP_WINDOW_WIDTH = 218;
	private static final int TOOLTIP_WINDOW_HEIGHT = 117;
	/**
	 * Gap between the tooltip's bottom edge and the pin's top, also converted with Utils.pxToDp.
	 */
	public static final int TOOLTIP_MARGIN = 3;
	
	/**
	 * Re-read from EchoCache on each resume and on matching broadcasts, so this reference can be
	 * replaced at any time.
	 */
	private Echo friend;
	
	private long echoId;
	
	private EchoMapView mapView;
	private FriendsLocationOverlay friendsOverlay;
	private MyLocationOverlay myLocationOverlay;
	private PoiLocationOverlay poiOverlay;
	private CustomPoiLocationOverlay customPoiOverlay;
	
	/**
	 * Event that the panels and suggestPoi act on. It is set by a marker tap or a new custom pin
	 * and stays null until then; onAddressFound drops results while it is null.
	 */
	private PoiEvent currentEvent;
	
	/**
	 * Each panel receives events through showPoiInfo. descriptionLayout is created only in
	 * landscape and stays null otherwise.
	 */
	private PersonMeetLayout meetSearchLayout;
	private PersonMeetLayout suggestLayout;
	private PersonMeetLayout acceptLayout;
	private PersonMeetLayout routeLayout;
	private PersonMeetLayout waitLayout;
	private PersonMeetLayout descriptionLayout;
	
	private View poiInfoContainer;
	
	private EditText searchEditText;
    private TextView messageView;
	
	private boolean zoomMap;
	
	/**
	 * stopRunningTasks cancels and nulls both tasks; onSearchComplete nulls poiSearchTask itself.
	 */
	private EchoClientAsyncTask poiSearchTask;
	private FindAddressAsyncTask addressSearchTask;
	private ToastView searchingToast;
	private TextView emptyMessage;
	private View emptyMessageBg;
	private TabBar tabBar;
	
	private View contentView;
	
	/**
	 * Non-null only between onResume and onPause.
	 */
	private BroadcastReceiver broadcastReceiver;
	
	/**
	 * refreshUi zooms only when this is true, so a zoom requested earlier waits for the call from
	 * onAttachedToWindow.
	 */
	private boolean canRefreshMap = false;
	
	/**
	 * Created once and reused by every showTooltip call; dispatchTouchEvent dismisses it on any
	 * touch.
	 */
	private PopupWindow tooltipPopup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contentView = getLayoutInflater().inflate(R.layout.person_meet_activity, null);
		
		setContentView(contentView);
		
		canRefreshMap = false;
		
		echoId = getIntent().getLongExtra(EXTRA_ECHO_ID, 0);
		friend = EchoCache.getInstance().getEchoById(echoId);
		
		// Without a cached contact the screen closes and none of the views or overlays below are
		// set up.
		if(friend == null) {
			finish();
			return;
		}
		
		tooltipPopup = new PopupWindow(this);
		
		zoomMap = getIntent().getBooleanExtra(EXTRA_ZOOM_MAP, false);
		
		// Setup map view
		mapView = (EchoMapView) findViewById(R.id.mapview);
		
		// Setup POI location overlay
		poiOverlay = new PoiLocationOverlay(this, mapView);
		poiOverlay.setPoiClickedListener(this);
		mapView.getOverlays().add(poiOverlay);
		
		// Setup custom POI location overlay
		customPoiOverlay = new CustomPoiLocationOverlay(this, mapView);
		customPoiOverlay.setPoiClickedListener(this);
		mapView.getOverlays().add(customPoiOverlay);
		
		// Setup my location overlay
		myLocationOverlay = new MyLocationOverlay(mapView);
		// Overlays are drawn in list order, so the contact marker added last sits on top of the
		// others.
		mapView.getOverlays().add(myLocationOverlay);
		
		// Setup friend location overlay
		friendsOverlay = new FriendsLocationOverlay(this, mapView, true, false);
		friendsOverlay.setFadeOnScroll(true);
		// The contact overlay always holds a one-item list containing only this contact.
		List<Echo> friends = new ArrayList<Echo>();
		friends.add(friend);
		friendsOverlay.setEchoItems(friends);
		
		mapView.getOverlays().add(friendsOverlay);
		
		// In landscape the description panel goes into the parent's title bar, which requires the
		// parent to be a PersonTabActivity. messageView is assigned only here, so getMessageView
		// returns null in portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			descriptionLayout = (PersonMeetLayout) getLayoutInflater().inflate(R.layout.meet_description_layout, null);
			((PersonTabActivity) getParent()).getTitleBar().setMiddleView(descriptionLayout.getLayout());
			descriptionLayout.initLayout(this);
            messageView = (TextView) findViewById(R.id.message);
		}
		
		poiInfoContainer = findViewById(R.id.poi_info_container);
		
		suggestLayout = (PersonMeetLayout) findViewById(R.id.meet_suggest_view);
		suggestLayout.initLayout(this);
		
		acceptLayout = (PersonMeetLayout) findViewById(R.id.meet_accept_view);
		acceptLayout.initLayout(this);
		
		routeLayout = (PersonMeetLayout) findViewById(R.id.meet_route_view);
		routeLayout.initLayout(this);
		
		waitLayout = (PersonMeetLayout) findViewById(R.id.meet_wait_view);
		waitLayout.initLayout(this);
		// refreshUi hides every panel again anyway, so this only covers the time before the first
		// refresh.
		waitLayout.getLayout().setVisibility(View.GONE);
		
		meetSearchLayout = (PersonMeetLayout) findViewById(R.id.meet_search_view);
		meetSearchLayout.initLayout(this);
		
		searchEditText = (EditText) findViewById(R.id.search_edit_text);
		
		searchingToast = (ToastView) findViewById(R.id.toast);
		
		emptyMessage = (TextView) findViewById(R.id.empty_msg);
		emptyMessage.setText(Html.fromHtml(getString(R.string.msg_empty_meet)));
		emptyMessageBg = findViewById(R.id.empty_msg_bg);
		
		tabBar = (TabBar) findViewById(R.id.tab_bar);
		tabBar.setTabListener(this);
		
		boolean fromInbox = getIntent().getBooleanExtra("animateInbox", false);
		
		// Unless opened with animateInbox, the contact marker is selected for 500 ms as a short
		// pulse, then deselected and redrawn.
		if(!fromInbox) {
			// Short pulse from Echo marker
			friendsOverlay.setEchoSelected(friend, true);
			
			mapView.postDelayed(new Runnable() {
				@Override
				public void run() {
					friendsOverlay.setEchoSelected(friend, false);
					mapView.invalidate();
				}
			}, 500);
		}
		
		getIntent().removeExtra(EXTRA_ZOOM_MAP);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs first because the contact may have changed while paused. If it is gone, finish is
		// called and the block below is skipped.
		refreshEchoAndFriendOverlay();
		
		if(friend != null) {
			LocationServiceHelper.getInstance().registerListener(myLocationOverlay);
			
			// Puts the description panel back into the title bar on every landscape resume.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				((PersonTabActivity) getParent()).getTitleBar().setMiddleView(descriptionLayout.getLayout());
			}
			
			refreshUi();
			
			// Broadcasts arrive only while resumed. MeetBroadcastReceiver handles "poiSent" itself
			// and passes everything else to its parent class.
			broadcastReceiver = new MeetBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("checkMessages");
			filter.addAction("poiSent");
			registerReceiver(broadcastReceiver, filter);
			
			friendsOverlay.onResume();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// From here on refreshUi may zoom. Calling it now applies a zoom requested in onCreate or
		// by a new event.
		canRefreshMap = true;
		refreshUi();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		LocationServiceHelper.getInstance().unregisterListener(myLocationOverlay);
		
		// Cancels any category search or address lookup and hides the searching toast.
		stopRunningTasks();
		
		if(broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		
		friendsOverlay.onPause();
		
		UiUtils.hideKeyboard(this, searchEditText);
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	public Echo getFriend() {
		return friend;
	}
	
	public PoiEvent getCurrentEvent() {
		return currentEvent;
	}
	
	public PersonMeetLayout getDescriptionLayout() {
		return descriptionLayout;
	}

    public TextView getMessageView() {
        return messageView;
    }

    /**
     * Rebuilds the screen from the contact's last place event; friend must be non-null. Example: a
     * new, non-ignored event arriving after attach is marked read, shown as the only marker with
     * its panels, and the map is fitted to contact, event and own position.
     */
    public void refreshUi() {
		// Always hide, then show any screens that need to be shown
		hidePoiInfo();
		
		PoiEvent event = friend.getLastPoiEvent();
		
		if(event != null) {
			hideEmptyMessage();
		} else {
			showEmptyMessage();
		}
		
		// The event is marked read locally before MarkEventsRead runs, so a later refresh does not
		// request another zoom.
		if(event != null && event.isNew()) {
			// Mark the event as read and zoom the map to it
			event.setNew(false);
			new MarkEventsRead(event).execute(0);
			zoomMap = true;
		}
		
		// Update the overlays
		List<PoiEvent> currentPoiEvents = new ArrayList<PoiEvent>();
		
		if(event != null && !event.isIgnored()) {
			currentPoiEvents.add(event);
			showPoiInfo(event);
		}
		
		poiOverlay.setPoiEvents(currentPoiEvents);
		
		// Leaves pin mode: the result overlay is shown and the custom pin overlay hidden.
		showPoiOverlay();
		
		tabBar.deselectTabs();
		
		// zoomMap is cleared before zooming, so each request zooms once and later refreshes keep
		// the user's map position.
		if(canRefreshMap && zoomMap && event != null) {
			zoomMap = false;
			
			List<Location> zoomLocations = friendsOverlay.getLocations();
			
			zoomLocations.addAll(poiOverlay.getLocations());
			
			Location myLocation = myLocationOverlay.getLocation();
			if(myLocation != null) {
				zoomLocations.add(myLocation);
			}

			mapView.zoomToLocations(zoomLocations);
		}
	}
	
	/**
	 * Replaces the overlay's single item with the freshly cached contact, or closes the screen if
	 * the contact is no longer cached.
	 */
	private void refreshEchoAndFriendOverlay() {
		friend = EchoCache.getInstance().getEchoById(echoId);
		
		if(friend == null) {
			finish();
		} else {
			List<Echo> friends = new ArrayList<Echo>();
			friends.add(friend);
			friendsOverlay.setEchoItems(friends);
		}
	}
	
	/*
	 * POI Marker/Action Listener methods
	 */
	@Override
	public void onPoiClicked(PoiEvent event) {
		// A tapped marker becomes current. A missing address starts a lookup, which also cancels a
		// running category search.
		currentEvent = event;
		
		if(TextUtils.isEmpty(event.getLocationAddress())) {
			startAddressSearch(event);
		}
		
		// A custom pin tapped while in pin mode is selected. The tooltip appears only on the first
		// such tap ever, because the preference is set straight after.
		if(event.getMeetingPlaceType().equals("Custom") && customPoiOverlay.getVisibility() == View.VISIBLE) {
			customPoiOverlay.setSelected(true);
			
			if(!EchoPreferencesManager.getPoiTooltipShown()) {
				showTooltip();
				
				EchoPreferencesManager.setPoiTooltipShown(true);
			}
		}
		
		showPoiInfo(event);
	}
	
	/**
	 * Builds a pin event for this contact at the tapped coordinates with fixed type strings, makes
	 * it current and shows its panels. The address is filled in later through onAddressFound.
	 */
	@Override
	public PoiEvent createCustomPoi(double latitude, double longitude) {
		PoiEvent newEvent = new PoiEvent();
		
		newEvent.setLatitude(latitude);
		newEvent.setLongitude(longitude);
		newEvent.setEchoId(friend.getId());
		newEvent.setName(getString(R.string.meet_custom_poi_name));
		newEvent.setMessageType("dropPin");
		newEvent.setMeetingPlaceType("Custom");
		newEvent.setMeetingPlaceMethod("SimpleGeo");
		
		currentEvent = newEvent;
		
		startAddressSearch(newEvent);
		
		showPoiInfo(newEvent);
		
		return newEvent;
	}
	
	@Override
	public void onCustomPoiMoved(PoiEvent event) {
		// The old address no longer matches the new position, so it is cleared. Panels show
		// without an address until the new lookup returns.
		event.setLocationAddress(null);
		startAddressSearch(event);
		
		showPoiInfo(event);
	}
	
	/**
	 * Requires a current event. Storing it as the contact's last event lets refreshUi show it as
	 * an outgoing suggestion before the request is sent.
	 */
	public void suggestPoi(String message) {
		currentEvent.setMessageType("outSuggest");
		currentEvent.setMessage(message);
		friend.setLastPoiEvent(currentEvent);
		refreshUi();
		
		ServiceHelper.getInstance().sendRequest(new SuggestMeetingPlaceCallback(this, friend, currentEvent));
	}
	
	/**
	 * Opens directions from own position to the event in the maps app, targeted by explicit class
	 * name. Does nothing while own position is unknown.
	 */
	public void showRoute(final PoiEvent event) {
		Location current = LocationServiceHelper.getInstance().getLocation();
		
		if(current != null) {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
					Uri.parse("http://maps.google.com/maps?" +
					"saddr="+current.getLatitude()+","+current.getLongitude()+"&daddr="+event.getLatitude()+","+event.getLongitude()));
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			startActivity(intent);
		}
	}
	
	/*
	 * TabBar Listener methods
	 */
	@Override
	public void onTabChanged(View v) {
		// Every tab change clears the empty message, the panels and the keyboard. Category tabs
		// search by type; the custom tab enters pin mode. The search tab clears results and opens
		// the search panel for the current event.
		hideEmptyMessage();
		hidePoiInfo();
		UiUtils.hideKeyboard(this, searchEditText);
		
		switch (v.getId()) {
		case R.id.drinks_tab:
			startPoiSearch("Drinks", null);
			showPoiOverlay();
			break;
		case R.id.food_tab:
			startPoiSearch("Food", null);
			showPoiOverlay();
			break;
		case R.id.coffee_tab:
			startPoiSearch("Coffee", null);
			showPoiOverlay();
			break;
		case R.id.custom_tab:
			stopRunningTasks();
			showCustomPoiOverlay();
			break;
		case R.id.search_tab:
			stopRunningTasks();
			poiOverlay.setPoiEvents(new ArrayList<PoiEvent>());
			showPoiOverlay();
			meetSearchLayout.showPoiInfo(this, currentEvent);
			break;
		}
		mapView.invalidate();
	}
	
	public View getFooterContainer() {
		return poiInfoContainer;
	}
	
	public boolean showCustomAnimation() {
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Hides this screen's overlays before handing navigation to the parent activity.
		searchingToast.setVisibility(View.GONE);
		hideEmptyMessage();
		getParent().onBackPressed();
	}
	
	/*
	 * POI Search Listener methods
	 */
	@Override
	public void onSearchComplete(List<PoiEvent> pois) {
		// The task is finished, so its reference is dropped before the results are handled. An
		// empty list shows a failure toast and leaves the overlay empty.
		poiSearchTask = null;
		searchingToast.hide();

		if (pois.size() == 0) {
			Toast.makeText(this, R.string.toast_poi_search_failed,
					Toast.LENGTH_SHORT).show();
		}

		// Results are tagged with this contact's id and "searchResult" so the panels can treat
		// them as search hits.
		for (PoiEvent event : pois) {
			event.setEchoId(friend.getId());
			event.setMessageType("searchResult");
		}
		
		poiOverlay.setPoiEvents(pois);
	}
	
	/*
	 * Address Search Listener methods
	 */
	@Override
	public void onAddressFound(String address) {
		// The address is written into whichever event is current when the result arrives, and that
		// event's panels are redrawn.
		if(currentEvent != null) {
			currentEvent.setLocationAddress(address);
			showPoiInfo(currentEvent);
		}
	}
	
	/*
	 * Dismiss tooltip, if shown
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch anywhere closes the tooltip; the touch itself is still handled normally.
		if(tooltipPopup.isShowing()) {
			tooltipPopup.dismiss();
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	/*
	 * Dialog methods
	 */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
        // Shown from the receiver when the server status says the recipient is unsupported or
        // unregistered. args carries that status, and SmsDialogHelper.oldApiError chooses between
        // the two dialogs.
        case 1234:
            if (SmsDialogHelper.oldApiError(args)) {
                // dialog stating that recipient is not on a new android version
            	String format = getString(R.string.old_api_custom_poi_dialog);
            	// MessageFormat fills the contact's first name into both the dialog text and the
            	// SMS body.
            	String message = MessageFormat.format(format, friend.getFirstName());
            	
                String smsBody = getString(R.string.old_api_custom_poi_sms);
                smsBody = MessageFormat.format(smsBody, friend.getFirstName());
                dialog = SmsDialogHelper.createOldApiDialog(this,
                        friend.getNumber(), message,
                        smsBody);
            } else {
                // prompt user to send an SMS
                dialog = SmsDialogHelper.createUserNotRegisteredDialog(this, friend);
            }
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
	
	void showPoiInfo(final PoiEvent event) {
		// Only these four panels get the event; the search and description panels are not updated
		// here.
		suggestLayout.showPoiInfo(this, event);
		acceptLayout.showPoiInfo(this, event);
		routeLayout.showPoiInfo(this, event);
		waitLayout.showPoiInfo(this, event);
	}
	
	void hidePoiInfo() {
		suggestLayout.getLayout().setVisibility(View.GONE);
		acceptLayout.getLayout().setVisibility(View.GONE);
		routeLayout.getLayout().setVisibility(View.GONE);
		waitLayout.getLayout().setVisibility(View.GONE);
		meetSearchLayout.getLayout().setVisibility(View.GONE);
		
		// descriptionLayout exists only in landscape, hence the null check.
		if(descriptionLayout != null) {
			descriptionLayout.getLayout().setVisibility(View.GONE);
		}
	}
	
	/**
	 * Clears old markers and searches by type or free text within the current map centre, corners
	 * and radius. Results arrive in onSearchComplete.
	 */
	void startPoiSearch(String type, String text) {
		stopRunningTasks();
		hidePoiInfo();
		
		searchingToast.showText(R.string.toast_searching, false);
		poiOverlay.setPoiEvents(new ArrayList<PoiEvent>());
		
		PoiSearchCallback callback = new PoiSearchCallback(this, mapView.getMapCenter(), mapView.getTopLeftCorner(), mapView.getBottomRight(),
				mapView.getRadius(), type, text);
		
		poiSearchTask = new EchoClientAsyncTask();
		poiSearchTask.execute(callback);
	}
	
	private void startAddressSearch(PoiEvent event) {
		// Also cancels any category search, so picking a place stops a pending search.
		stopRunningTasks();
		
		addressSearchTask = new FindAddressAsyncTask(this, event.getLatitude(), event.getLongitude(), 0);
		addressSearchTask.execute();
	}

	/**
	 * Each reference is nulled after cancelling, so repeated calls do nothing beyond hiding the
	 * toast.
	 */
	private void stopRunningTasks() {
		if(poiSearchTask != null) {
			poiSearchTask.cancel(true);
			poiSearchTask = null;
		}
		
		if(addressSearchTask != null) {
			addressSearchTask.cancel(true);
			addressSearchTask = null;
		}
		
		searchingToast.hide();
	}
	
	private void showCustomPoiOverlay() {
		// Pin mode and result mode are exclusive: exactly one of the two overlays is visible.
		customPoiOverlay.setVisibility(View.VISIBLE);
		poiOverlay.setVisibility(View.GONE);
		mapView.invalidate();
	}
	
	private void showPoiOverlay() {
		customPoiOverlay.setVisibility(View.GONE);
		poiOverlay.setVisibility(View.VISIBLE);
		mapView.invalidate();
	}
	
	private void hideEmptyMessage() {
		emptyMessage.setVisibility(View.GONE);
		emptyMessageBg.setVisibility(View.GONE);
	}
	
	private void showEmptyMessage() {
		emptyMessage.setVisibility(View.VISIBLE);
		emptyMessageBg.setVisibility(View.VISIBLE);
	}
	
	private void showTooltip() {
		tooltipPopup.setBackgroundDrawable(null);
		View content = getLayoutInflater().inflate(R.layout.meet_tooltip, null);
		tooltipPopup.setContentView(content);
		
		int width = (int) Utils.pxToDp(TOOLTIP_WINDOW_WIDTH);
		int height = (int) Utils.pxToDp(TOOLTIP_WINDOW_HEIGHT);
		
		// Centres the tooltip above the pin top, with the map's on-screen top added to y. Example:
		// converted size 200×100, pin top (300, 250), map top 50 and converted margin 3 give x=200
		// and y=250-100+50-3=197.
		Point p = customPoiOverlay.getCustomPoiTopCenter();
		Rect mapRect = new Rect();
		mapView.getGlobalVisibleRect(mapRect);
		
		int x = p.x - width / 2;
		int y = p.y - height + mapRect.top - (int) Utils.pxToDp(TOOLTIP_MARGIN);
		
		tooltipPopup.showAtLocation(content, Gravity.TOP | Gravity.LEFT, x, y);
		// Sets the final position and size after showing.
		tooltipPopup.update(x, y, width, height);
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tooltipPopup.isShowing()) {
					tooltipPopup.dismiss();
				}
			}
		});
	}
	
	private class MeetBroadcastReceiver extends EchoUpdatedBroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When the status reports the recipient as unsupported or unregistered, dialog 1234 is
			// shown with that status. The screen is refreshed in every case.
			if (intent.getAction().equals("poiSent")) {
				String status = intent.getStringExtra("networkStatus");
                if (ServerStatus.recipientNotSupported(status) || ServerStatus.recipientNotRegistered(status)) {
                    Bundle args = new Bundle();
                    args.putString("networkStatus", status);
                    showDialog(1234, args);
                }
                refreshUi();
			} else {
				// "checkMessages" and any other action go to the parent receiver.
				super.onReceive(context, intent);
			}
		}
		
		@Override
		public void onEventReceived(ArrayList<EchoEventHolder> newEvents) {
			for (EchoEventHolder holder : newEvents) {
				// Events about this contact reload it and redraw the map. A type-2 event also
				// rebuilds the panels and ends the loop; "updateTitle" is sent in every case.
				if (holder.echo.getId() == echoId) {
					refreshEchoAndFriendOverlay();
					mapView.invalidate();

					if (holder.event.getEventType() == 2) {
						refreshUi();
						
						break;
					}
				}
			}
			
			sendBroadcast(new Intent("updateTitle"));
		}
		
		@Override
		public void onEchoUpdated(ArrayList<Echo> updatedEchoes) {
			for (Echo echo : updatedEchoes) {
				// Each matching entry reloads the contact and rebuilds the screen, so a duplicated
				// contact triggers repeated refreshes.
				if (echo.getId() == echoId) {
					refreshEchoAndFriendOverlay();
					refreshUi();
				}
			}
		}
	}
}
