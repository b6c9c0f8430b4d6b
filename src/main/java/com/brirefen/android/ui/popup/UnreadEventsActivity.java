package com.brirefen.android.ui.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brirefen.android.R;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoEventHolder;
import com.brirefen.android.model.Event;
import com.brirefen.android.ui.person.PersonTabActivity;
import com.brirefen.android.utils.EchoCache;
import com.brirefen.android.widget.EventsAdapter;
import com.brirefen.android.widget.utils.EventComparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Every unread event of every friend, newest first, in the inbox's row style. A row opens that
 * friend's page on the tab of the event. Opened from the title bar's unread count.
 */
public class UnreadEventsActivity extends Activity implements AdapterView.OnItemClickListener {

	private EventsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unread_events_activity);

		List<EchoEventHolder> unreadEvents = new ArrayList<EchoEventHolder>();
		for (Echo echo : EchoCache.getInstance().getEchoes()) {
			for (Event event : echo.getUnreadEvents()) {
				EchoEventHolder holder = new EchoEventHolder();
				holder.echo = echo;
				holder.event = event;
				unreadEvents.add(holder);
			}
		}
		Collections.sort(unreadEvents, new Comparator<EchoEventHolder>() {
			@Override
			public int compare(EchoEventHolder holder1, EchoEventHolder holder2) {
				return EventComparators.getReverseDateComparator().compare(holder1.event, holder2.event);
			}
		});

		adapter = new EventsAdapter(this, unreadEvents) {};
		ListView listView = (ListView) findViewById(R.id.unread_events_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EchoEventHolder holder = adapter.getItem(position);
		// As in the inbox: a friend who is not in the contacts is first offered to them.
		if (DialogActivity.showContactSuggestionPopup(this, holder.echo)) {
			return;
		}
		Intent intent = new Intent(this, PersonTabActivity.class);
		intent.putExtra(PersonTabActivity.EXTRA_ECHO_ID, holder.echo.getId());
		intent.putExtra(PersonTabActivity.EXTRA_EVENT_TYPE, holder.event.getEventType());
		startActivity(intent);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Slides back up the way it came in (top_in).
		overridePendingTransition(0, R.anim.top_out);
	}
}
