/*
 * Chat screen for one contact, whose id arrives as an intent extra and is resolved through
 * EchoCache. The activity finishes if the contact is not in the cache. Stored chat and place
 * events are merged on a background task, sorted by creation date and then message id, and swapped
 * into the adapter. While resumed it handles broadcasts about sent messages and contact updates,
 * and redraws the list every minute; onPause stops all of these. Outgoing messages go into the
 * list as "pending" before ServiceHelper sends them, and a failed one is sent again when its row
 * is tapped.
 */
package com.brirefen.android.ui.person;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirefen.android.EchoApp;
import com.brirefen.android.R;
import com.brirefen.android.client.EchoUpdatedBroadcastReceiver;
import com.brirefen.android.client.SendChatCallback;
import com.brirefen.android.client.ServerStatus;
import com.brirefen.android.client.ServiceHelper;
import com.brirefen.android.model.ChatEvent;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoEventHolder;
import com.brirefen.android.model.Event;
import com.brirefen.android.model.MarkEventsRead;
import com.brirefen.android.model.PoiEvent;
import com.brirefen.android.ui.popup.SmsDialogHelper;
import com.brirefen.android.utils.EchoCache;
import com.brirefen.android.utils.UiUtils;
import com.brirefen.android.widget.PersonChatAdapter;
import com.google.android.maps.MapActivity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PersonChatActivity extends MapActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		TextView.OnEditorActionListener {

	public static final String EXTRA_ECHO_ID = "echoId";
	/**
	 * The what-code of the once-a-minute redraw message; onPause removes only this code.
	 */
	private static final int HANDLER_MESSAGE_ID = 1337;

	private PersonChatAdapter<Event> adapter;
	private ListView listView;
	private EditText inputText;
	private View contentView;
	private View emptyMessage;
	private ChatBroadcastReceiver broadcastReceiver;
	private LoadChatAsyncTask runningTask;

	private View chatTitleLayout;

	private Echo friend;
	private long echoId;
	/**
	 * Held while onPostExecute clears and refills the adapter.
	 */
	private final Object lock = new Object();
	/**
	 * True while the input is empty, so the chat scrolls to the bottom once at the start of each
	 * burst of typing.
	 */
	private boolean needScrollOnInput = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.person_chat_activity);
		// A missing extra gives id 0.
		echoId = getIntent().getLongExtra(EXTRA_ECHO_ID, 0);
		friend = EchoCache.getInstance().getEchoById(echoId);
		if (friend == null) {
			finish();
		}
		// The title view is only inflated in landscape; onResume places it in the parent tab
		// activity's title bar.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			chatTitleLayout = getLayoutInflater().inflate(
					R.layout.chat_title_layout, null);
		}

		listView = (ListView) findViewById(R.id.listview);
		adapter = new PersonChatAdapter<Event>(this, new ArrayList<Event>(),
				friend);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		inputText = (EditText) findViewById(R.id.input_text);
		inputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing "hi" into an empty box scrolls on 'h' and clears the flag, so 'i' does
				// not scroll; deleting back to empty sets it again.
				if (needScrollOnInput) {
					scrollChat(null);
					needScrollOnInput = false;
				}
				if (s.length() == 0) {
					needScrollOnInput = true;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		inputText.setOnEditorActionListener(this);
		findViewById(R.id.send_btn).setOnClickListener(this);

		contentView = findViewById(R.id.content_view);
		emptyMessage = findViewById(R.id.empty_msg);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Read again on each resume because the cached contact may have changed or gone while
		// paused.
		friend = EchoCache.getInstance().getEchoById(echoId);
		if (friend == null) {
			finish();
		} else {

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				((PersonTabActivity) getParent()).getTitleBar().setMiddleView(
						chatTitleLayout);
			}

			refreshUi();
			// Registered here and unregistered in onPause, so broadcasts are handled only while
			// the screen is in the foreground.
			broadcastReceiver = new ChatBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("messageSent");
			intentFilter.addAction("checkMessages");
			registerReceiver(broadcastReceiver, intentFilter);

			// Starts the redraw cycle; the handler then queues each next tick itself.
			handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_ID, 60 * 1000);
		}
	}

	/**
	 * Each tick redraws the rows and queues the next one 60 s later, so the cycle runs until
	 * onPause removes the pending message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			sendEmptyMessageDelayed(HANDLER_MESSAGE_ID, 60 * 1000);
		};
	};

	@Override
	protected void onPause() {
		super.onPause();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		if (runningTask != null) {
			// A cancelled load skips its onPostExecute work, so a result that arrives after
			// pausing does not touch the adapter.
			runningTask.cancel(true);
		}

		handler.removeMessages(HANDLER_MESSAGE_ID);

		UiUtils.hideKeyboard(this, inputText);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Posted with a 500 ms delay; selecting getCount moves the list to its end.
	 */
	public void scrollChat(View view) {
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(listView.getCount());
			}
		}, 500);
	}

	@Override
	public void onBackPressed() {
		// Back is handled by the parent tab activity, not by this child activity.
		getParent().onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:
			sendChat();
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			sendChat();
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Type 2 rows are place events and type 3 rows are chat events, going by the casts below.
		switch (adapter.getItem(position).getEventType()) {
		case 2:
			PoiEvent poiEvent = (PoiEvent) adapter.getItem(position);
			boolean alreadyShown = friend.getLastPoiEvent() != null
					&& friend.getLastPoiEvent().getId() == poiEvent.getId();
			// Only when the tapped place is the contact's latest place event and it has been
			// accepted does the parent switch to tab 2.
			if (alreadyShown && poiEvent.isAccepted()) {
				((PersonTabActivity) getParent()).setActiveTab(2);
			}
			break;
		case 3:
			ChatEvent chatEvent = (ChatEvent) adapter.getItem(position);
			// Any status other than "OK" or "local" counts as failed, and tapping the row sends it
			// again.
			if (!chatEvent.getNetworkStatus().equals("OK")
					&& !chatEvent.getNetworkStatus().equals("local")) {
				resendChat(chatEvent);
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Shown by the receiver when the recipient is unsupported or not registered. args carry
		// the network status. oldApiError picks the SMS invitation dialog, with texts built from
		// the contact's first name; otherwise the not-registered dialog is shown.
		if (id == 1234) {
			if (SmsDialogHelper.oldApiError(args)) {
				String dialogTextFormat = getString(R.string.old_api_chat_dialog);
				String dialogText = MessageFormat.format(dialogTextFormat,
						new Object[] { friend.getFirstName() });
				String smsTextFormat = getString(R.string.old_api_chat_sms);
				String smsText = MessageFormat.format(smsTextFormat,
						new Object[] { friend.getFirstName() });

				return SmsDialogHelper.createOldApiDialog(this,
						friend.getNumber(), dialogText, smsText);
			}

			return SmsDialogHelper.createUserNotRegisteredDialog(this, friend);
		}
		return super.onCreateDialog(id);
	}

	private class ChatBroadcastReceiver extends EchoUpdatedBroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "messageSent" is fully handled here; every other action goes to the base receiver.
			if (intent.getAction().equals("messageSent")) {
				String networkStatus = intent.getStringExtra("networkStatus");
				if (ServerStatus.recipientNotSupported(networkStatus)
						|| ServerStatus.recipientNotRegistered(networkStatus)) {
					Bundle args = new Bundle();
					args.putString("networkStatus", networkStatus);
					showDialog(1234, args);
				}
				refreshChat();
				return;
			}
			super.onReceive(context, intent);
		}

		@Override
		public void onEventReceived(ArrayList<EchoEventHolder> echoUpdated) {
			for (EchoEventHolder response : echoUpdated) {
				// Only updates for this chat's contact refresh the screen; the contact is read
				// from the cache again in case it was removed.
				if (response.echo.getId() != echoId) {
					continue;
				}

				friend = EchoCache.getInstance().getEchoById(echoId);
				if (friend == null) {
					finish();
					return;
				}
				refreshUi();
				break;
			}
			// Sent after every batch, even one with no event for this contact.
			sendBroadcast(new Intent("updateTitle"));
		}

		@Override
		public void onEchoUpdated(ArrayList<Echo> echo) {
			for (Echo item : echo) {
				if (item.getId() != echoId) {
					continue;
				}

				friend = EchoCache.getInstance().getEchoById(echoId);
				if (friend == null) {
					finish();
				} else {
					refreshUi();
				}
				break;
			}
		}

		@Override
		public void playNotificationSound(
				ArrayList<EchoEventHolder> echoUpdated) {
			// Chat events from the open contact are skipped. The first other event plays a sound
			// and returns. If a batch holds only this contact's chats, it vibrates for 300 ms; a
			// batch with one of those plus a place event plays the sound instead.
			for (EchoEventHolder response : echoUpdated) {
				if (response.echo.getId() == friend.getId()
						&& response.event.getEventType() == 3) {
					continue;
				}
				UiUtils.playNotificationSound();
				return;
			}
			UiUtils.vibrate(300);
		}
	}

	/**
	 * Cancels any load still running before starting a new one, so only the newest result fills
	 * the list.
	 */
	private synchronized void refreshUi() {
		if (runningTask != null) {
			runningTask.cancel(true);
		}

		adapter.setFriend(friend);
		ChatEvent lastChatEvent = friend.getLastChatEvent();
		// Opening or refreshing the chat marks the latest chat message as read, locally and
		// through MarkEventsRead.
		if (lastChatEvent != null && lastChatEvent.isNew()) {
			lastChatEvent.setNew(false);
			new MarkEventsRead(lastChatEvent)
					.execute(new Integer[] { Integer.valueOf(0) });
		}

		runningTask = new LoadChatAsyncTask();
		runningTask.execute();
	}

	private void sendChat() {
		String message = inputText.getText().toString();
		// The field is cleared even when the message is empty, in which case nothing is sent.
		inputText.setText("");

		if (!TextUtils.isEmpty(message)) {
			ChatEvent event = new ChatEvent();
			event.setMessageType("outChat");
			event.setEchoId(friend.getId());
			event.setMessage(message);
			event.setNetworkStatus("pending");
			// The pending message is shown at once; a later reload from the store replaces the
			// whole list.
			adapter.add(event);
			refreshChat();

			ServiceHelper.getInstance().sendRequest(
					new SendChatCallback(this, friend, event));
		}
	}

	private void refreshChat() {
		// An empty list shows the empty-state message and its background; otherwise the rows are
		// redrawn and the list moves to the end.
		if (listView.getCount() == 0) {
			emptyMessage.setVisibility(View.VISIBLE);
			contentView.setBackgroundColor(getResources().getColor(
					R.color.empty_msg_bg));
		} else {
			emptyMessage.setVisibility(View.INVISIBLE);
			contentView.setBackgroundColor(Color.WHITE);
			adapter.notifyDataSetChanged();
			listView.setSelection(listView.getCount());
		}
	}

	private void resendChat(ChatEvent chatEvent) {
		// Set back to "pending" so the row shows as sending, then the same event object is sent
		// again.
		chatEvent.setNetworkStatus("pending");
		adapter.notifyDataSetChanged();

		ServiceHelper.getInstance().sendRequest(
				new SendChatCallback(this, friend, chatEvent));
	}

	private class LoadChatAsyncTask extends AsyncTask<Void, Void, List<Event>> {

		@Override
		protected List<Event> doInBackground(Void... params) {
			// Runs off the UI thread and reads the friend field as it stands when the task runs.
			List<Event> events = new ArrayList<Event>();

			List<ChatEvent> chatEvents = EchoApp.getInstance().getEchoStore()
					.getChatEvents(friend.getId());
			List<PoiEvent> poiEvents = EchoApp.getInstance().getEchoStore()
					.getPoiEvents(friend.getId());
			events.addAll(chatEvents);
			events.addAll(poiEvents);

			Collections.sort(events, new ChatComparator());

			return events;
		}

		@Override
		protected void onPostExecute(List<Event> result) {
			// A cancelled task drops its result, so the list never shows an older load on top of a
			// newer one.
			if (!isCancelled()) {

				synchronized (lock) {
					adapter.clear();
					for (Event event : result) {
						adapter.add(event);
					}
				}

				refreshChat();
			}
		}
	}

	/**
	 * Sorts ascending: dates 10, 10 and 5 with ids 3, 1 and 7 give the order date 5, then the id 1
	 * event, then the id 3 event.
	 */
	private static class ChatComparator implements Comparator<Event> {
		@Override
		public int compare(Event event, Event event2) {
			// Orders by creation date, and by message id on the same date.
			int byDate = Long.compare(event.getDateCreated(), event2.getDateCreated());
			return byDate != 0 ? byDate : Long.compare(
					event.getMessageId(), event2.getMessageId());
		}
	}
}
