/*
 * Saves a friend with three chat messages and one place suggestion, opens the friend's chat screen
 * and checks that the list holds all four, ordered by creation time. The dates are set so that an
 * order built on message ids, or on a time difference cut to int, would fail. The helper chat()
 * builds and saves each message through the app's store.
 */
package com.brirefen.android.ui.person;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.brirefen.android.EchoApp;
import com.brirefen.android.R;
import com.brirefen.android.model.ChatEvent;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.Event;
import com.brirefen.android.model.EchoStore;
import com.brirefen.android.model.PoiEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonChatActivityTest {

    @Test
    public void chatAndPlacesShowInTheOrderTheyHappened() throws Exception {
        // The friend and all events go into the app's own store, so the activity finds them by the
        // friend's id alone.
        EchoStore store = EchoApp.getInstance().getEchoStore();
        Echo friend = new Echo();
        friend.setNumber("+15550002");
        friend.setFullName("Bob Friend");
        store.saveEcho(friend);
        // A month apart: more than 2^31 ms, so the difference of the times cut to int has the wrong sign.
        long before = 1_700_000_000_000L, month = 30L * 24 * 3600 * 1000;
        // The earliest item is the one that failed to send, so a failed status does not move it
        // out of time order.
        ChatEvent failed = chat(friend, "outChat", "are you there?", 0, before, "unexpected_error");
        // Message ids that disagree with the dates, beside a place without one: one order for all.
        ChatEvent answer = chat(friend, "inChat", "yes, on my way", 7, before + month, "OK");
        // Message id 5 is lower than the answer's 7, yet this message is two months later and must
        // come last.
        ChatEvent later = chat(friend, "inChat", "here", 5, before + 3 * month, "OK");
        PoiEvent place = new PoiEvent();
        place.setEchoId(friend.getId());
        place.setMessageType(PoiEvent.TYPE_IN_SUGGEST);
        place.setName("Harbour Roasters");
        place.setMeetingPlaceType(PoiEvent.MP_COFFEE);
        // Two months after the start, the place falls between the answer and the later message, at
        // index 2.
        place.setDateCreated(before + 2 * month);
        place.setNetworkStatus("OK");
        store.saveEvent(place);

        Intent intent = new Intent(EchoApp.getInstance(), PersonChatActivity.class).putExtra(PersonChatActivity.EXTRA_ECHO_ID, friend.getId());
        PersonChatActivity chat = Robolectric.buildActivity(PersonChatActivity.class, intent).setup().get();
        ListView list = chat.findViewById(R.id.listview);
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds, idling the main looper so that results posted from
        // background loading reach the adapter, and stops as soon as four items are shown.
        while (list.getAdapter().getCount() < 4 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(4, list.getAdapter().getCount());
        assertEquals(failed.getId(), ((Event) list.getAdapter().getItem(0)).getId());
        assertEquals(answer.getId(), ((Event) list.getAdapter().getItem(1)).getId());
        // The place suggestion is checked by its class, not by its id.
        assertEquals(PoiEvent.class, list.getAdapter().getItem(2).getClass());
        assertEquals(later.getId(), ((Event) list.getAdapter().getItem(3)).getId());
    }

    /**
     * Binds the message to the friend, saves it, and returns the saved event so the assertions can
     * compare its id with the adapter's items.
     */
    private static ChatEvent chat(Echo friend, String type, String text, long messageId, long time, String status) {
        ChatEvent event = new ChatEvent();
        event.setEchoId(friend.getId());
        event.setMessageType(type);
        event.setMessage(text);
        event.setMessageId(messageId);
        event.setDateCreated(time);
        event.setNetworkStatus(status);
        EchoApp.getInstance().getEchoStore().saveEvent(event);
        return event;
    }
}
