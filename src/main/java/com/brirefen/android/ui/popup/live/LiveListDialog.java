/*
 * Dialog listing the echoes with active live sessions, taken from EchoCache. The list object is
 * shared with LiveListAdapter, so updates clear and refill it in place rather than replacing it.
 * It listens to LiveServiceHelper only between onStart and onStop. Tapping a row opens the person
 * screen for that echo and closes the dialog. The adapter calls back after each stop, and the
 * dialog closes once no sessions remain.
 */
package com.brirefen.android.ui.popup.live;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brirefen.android.R;
import com.brirefen.android.live.LiveListener;
import com.brirefen.android.live.LiveServiceHelper;
import com.brirefen.android.model.Echo;
import com.brirefen.android.ui.person.PersonTabActivity;
import com.brirefen.android.utils.EchoCache;

import java.util.List;

public class LiveListDialog extends Dialog implements LiveListener, LiveListAdapter.StopLiveListener {

    private LiveListAdapter adapter;
    private ListView listView;
    private List<Echo> liveSessions;

    public LiveListDialog(Context context, int theme) {
        super(context, theme);
        // Tapping outside the dialog cancels it.
        setCanceledOnTouchOutside(true);
        setTitle(R.string.live_sessions_dialog_title);
        setContentView(R.layout.live_sessions_dialog);

        liveSessions = EchoCache.getInstance().getActiveLiveEchoes();
        listView = (ListView) findViewById(R.id.live_sessions_list);
        adapter = new LiveListAdapter(getContext(), 0, liveSessions);
        adapter.setStopLiveListener(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Echo echo = adapter.getItem(position);

                Intent intent = new Intent(getContext(), PersonTabActivity.class);
                intent.putExtra("startAnimation", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The echo id extra tells the opened screen which person to show.
                intent.putExtra("eventType", 1);
                intent
                        .putExtra("echoId", echo.getId());
                getContext().startActivity(intent);

                cancel();
            }
        });
    }

    @Override
    public void onLiveEchoesUpdated() {
        // Refilling in place keeps the adapter on the same list; assigning a new list here would
        // leave the adapter showing stale rows.
        liveSessions.clear();
        liveSessions.addAll(EchoCache.getInstance().getActiveLiveEchoes());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LiveServiceHelper.getInstance().registerListener(this);
        // Refreshes right after registering, so changes made between construction and start are
        // not missed.
        onLiveEchoesUpdated();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LiveServiceHelper.getInstance().unregisterListener(this);
    }

    @Override
    public void onLiveSessionStop() {
        // Example: with one session shown, stopping it leaves a count of 0 and the dialog cancels;
        // with two it stays open.
        if (adapter.getCount() == 0) {
            cancel();
        }
    }
}
