/*
 * Round-trips an echo and one event of each kind (location, point of interest, chat) through the
 * app's EchoStore. It then writes a database in a version 21 layout and checks that upgrading it
 * keeps a friend and a chat. The second test closes the shared store and replaces its file. It
 * therefore resets the app's store and the static EchoCache before a new EchoStore opens the old
 * file.
 */
package com.brirefen.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.brirefen.android.EchoApp;
import com.brirefen.android.utils.EchoCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EchoStoreTest {

    @Test
    public void echoAndEachKindOfEventComeBackFromTheStore() {
        EchoStore store = EchoApp.getInstance().getEchoStore();
        Echo echo = new Echo();
        echo.setNumber("+15550001");
        echo.setFullName("Ann Lee");
        echo.setFavorite(true);
        // The echo is saved first, and the events below read echo.getId() only after the save.
        store.saveEcho(echo);

        // createOutgoingEvent ties the location event to the echo. Its coordinates and 30-minute
        // live timeout are set afterwards and checked on load.
        LocationEvent location = LocationEvent.createOutgoingEvent(echo, LocationEvent.TYPE_IN_REQUEST_LIVE);
        location.getVisibleLocation().setLatitude(48.2);
        location.getVisibleLocation().setLongitude(16.4);
        location.setLiveSessionTimeoutMins(30);
        store.saveEvent(location);
        PoiEvent poi = new PoiEvent();
        poi.setEchoId(echo.getId());
        poi.setMessageType(PoiEvent.TYPE_IN_SUGGEST);
        poi.setMessageId(7);
        poi.setName("Cafe");
        store.saveEvent(poi);
        ChatEvent chat = new ChatEvent();
        chat.setEchoId(echo.getId());
        chat.setMessageType("inChat");
        chat.setMessageId(8);
        chat.setMessage("hi");
        chat.setNew(true);
        store.saveEvent(chat);

        // getEchoWithLatestEvents fills the last location, POI and chat events, which the asserts
        // read back field by field.
        Echo loaded = store.getEchoWithLatestEvents(echo.getId());
        assertEquals("Ann Lee", loaded.getFullName());
        assertTrue(loaded.isFavorite());
        assertEquals(LocationEvent.TYPE_IN_REQUEST_LIVE, loaded.getLastLocationEvent().getMessageType());
        assertEquals(16.4, loaded.getLastLocationEvent().getVisibleLocation().getLongitude(), 0);
        assertEquals(30, loaded.getLastLocationEvent().getLiveSessionTimeoutMins());
        assertEquals("Cafe", loaded.getLastPoiEvent().getName());
        assertEquals("hi", loaded.getLastChatEvent().getMessage());
        assertTrue(loaded.getLastChatEvent().isNew());
        // getChatEvents and getPoiEvents list each kind on its own, and index 0 is the single
        // event saved of that kind.
        assertEquals(Event.CHAT_EVENT, store.getChatEvents(echo.getId()).get(0).getEventType());
        assertEquals(7, store.getPoiEvents(echo.getId()).get(0).getMessageId());
    }

    /** The app starts on the store of a version before 22: the upgrade keeps its friend and chats. */
    @Test
    public void anOldStoresFriendAndChatsAreKeptOnUpgrade() {
        EchoApp app = EchoApp.getInstance();
        // The open store is closed before its file is deleted, so the old layout can be written
        // under the same name.
        app.getEchoStore().close();
        app.deleteDatabase("echoecho.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("echoecho.db"), null);
        // Sets up a minimal old layout: four columns for echoes and three for events.
        old.execSQL("CREATE TABLE echoes (to_mobile_no TEXT, display_name TEXT, date_created INTEGER, state TEXT)");
        old.execSQL("CREATE TABLE events (type TEXT, message TEXT, from_number TEXT)");
        // The old app left the state and an event's type empty (null) in places.
        old.execSQL("INSERT INTO echoes VALUES (?, ?, ?, ?)", new Object[] { "+15550001", "Ann Lee", 1, null });
        // The first event has a null type and an empty message. The second is the incoming chat
        // expected back. Both from_number values lack the + that the lookup below uses.
        old.execSQL("INSERT INTO events VALUES (?, ?, ?)", new Object[] { null, "", "15550001" });
        old.execSQL("INSERT INTO events VALUES (?, ?, ?)", new Object[] { "chat_msg_incoming", "hi", "15550001" });
        // Marking the file as version 21 makes the new EchoStore treat it as old and upgrade it.
        old.setVersion(21);
        old.close();
        // As in a new process: no store and no cache yet.
        app.setEchoStore(null);
        // The static cache is nulled by reflection so that no echo cached earlier in the process
        // answers for the new store.
        ReflectionHelpers.setStaticField(EchoCache.class, "cache", null);

        EchoStore store = new EchoStore(app);
        Echo echo = store.getEchoByNumber("+15550001");
        assertEquals("Ann Lee", echo.getFullName());
        // The upgraded chat is the echo's first chat event, found through the echo that the lookup
        // by + number returns.
        assertEquals("hi", store.getChatEvents(echo.getId()).get(0).getMessage());
    }
}
