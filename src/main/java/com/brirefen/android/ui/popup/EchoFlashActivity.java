package com.brirefen.android.ui.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brirefen.android.Launcher;
import com.brirefen.android.R;
import com.brirefen.android.model.ChatEvent;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.Event;
import com.brirefen.android.ui.friends.FriendsFindActivity;
import com.brirefen.android.ui.person.PersonTabActivity;
import com.brirefen.android.utils.EchoCache;

import java.util.List;

/**
 * The "flash": a small popup over whatever is on screen, telling of new messages while the app is
 * not in front (EchoApp.isTop does not count it as the app). It reads the unread events from
 * EchoCache each time it comes up, so it only needs starting. One unread event is told in full,
 * and View (Reply for a request) opens that friend's page; several are counted, and View opens
 * the map. Both go through the Launcher, as the live notification does.
 */
public class EchoFlashActivity extends Activity implements View.OnClickListener {

    private Echo echo;
    private Event event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.echo_flash_activity);
        findViewById(R.id.view_btn).setOnClickListener(this);
        findViewById(R.id.ignore_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int count = 0;
        for (Echo cachedEcho : EchoCache.getInstance().getEchoes()) {
            List<Event> unreadEvents = cachedEcho.getUnreadEvents();
            if (unreadEvents.size() > 0) {
                echo = cachedEcho;
                event = unreadEvents.get(0);
            }
            count += unreadEvents.size();
        }
        if (count == 0) {
            finish();
            return;
        }

        TextView title = (TextView) findViewById(R.id.name);
        TextView description = (TextView) findViewById(R.id.description);
        Button viewButton = (Button) findViewById(R.id.view_btn);
        if (count == 1) {
            title.setText(R.string.flash_single_message_title);
            description.setText(getDescription());
            viewButton.setText(isRequest() ? R.string.flash_reply_btn : R.string.flash_view_btn);
        } else {
            echo = null;
            title.setText(R.string.flash_multiple_messages_title);
            description.setText(getString(R.string.flash_multiple_messages_format, count));
            viewButton.setText(R.string.flash_view_btn);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_btn) {
            Intent intent = new Intent(this, Launcher.class);
            if (echo != null) {
                intent.putExtra("activityToOpen", PersonTabActivity.class.getName());
                intent.putExtra("echoId", echo.getId());
                intent.putExtra("eventType", event.getEventType());
                intent.putExtra("forceReply", isRequest());
            } else {
                intent.putExtra("activityToOpen", FriendsFindActivity.class.getName());
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    /**
     * A request the user can answer; a favourite's location request was already answered.
     */
    private boolean isRequest() {
        String messageType = event.getMessageType();
        return messageType.equals("inRequestLive")
                || (messageType.equals("inRequestLocation") && !echo.isFavorite());
    }

    private String getDescription() {
        String name = echo.getFullName();
        String messageType = event.getMessageType();
        if (messageType.equals("inLocation")) {
            return getString(R.string.flash_location_share_format, name);
        } else if (messageType.equals("inRequestLocation")) {
            return getString(echo.isFavorite() ? R.string.flash_location_request_autoreply
                    : R.string.flash_location_request_format, name);
        } else if (messageType.equals("inRequestLive")) {
            return getString(R.string.flash_live_request_format, name);
        } else if (messageType.equals("inConfirmLive")) {
            return getString(R.string.flash_live_accept_format, name);
        } else if (messageType.equals("inSuggest")) {
            return getString(R.string.flash_meet_suggest, name);
        } else if (messageType.equals("inAccept")) {
            return getString(R.string.flash_meet_accept, name);
        } else if (messageType.equals("inChat")) {
            return getString(R.string.flash_chat_format, name, ((ChatEvent) event).getMessage());
        }
        return name;
    }
}
