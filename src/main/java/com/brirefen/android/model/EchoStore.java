/*
 * Keeps contacts with phone numbers ("echoes") and their location, POI and chat events in SQLite,
 * plus a separate flat list of contact phone numbers. Each save builds ContentValues: shared event
 * columns come from serializeEvent and type-specific ones from the per-type serializers. Each
 * per-type saver then picks insert or update from an id, an echo id or a message id. saveEcho and
 * saveEvent also push the object into EchoCache after writing. Reads rebuild objects from cursors
 * by column name, and setLastEventsForEchoes attaches each echo's newest events. Upgrades from
 * before version 22 move old data through OldEchoStore into freshly created tables.
 */
package com.brirefen.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirefen.android.EchoApp;
import com.brirefen.android.Profile;
import com.brirefen.android.utils.EchoCache;
import com.brirefen.android.utils.EchoPreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EchoStore extends SQLiteOpenHelper {
    private final static String DATABASE_NAME = "echoecho.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version; onUpgrade treats
     * anything below 22 as the old schema that must be migrated.
     */
    public static final int DATABASE_VERSION = 23;

    /**
     * Single handle used by every query; the constructor sets it, and onUpgrade also sets it
     * because migration calls saveEcho and saveEvent before getWritableDatabase has returned.
     */
    private SQLiteDatabase db;

    public EchoStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The app holds this store before it opens: an upgrade saves through the cache, which asks the app for its store.
        EchoApp.getInstance().setEchoStore(this);
        // Opening the database runs onCreate or onUpgrade synchronously when the file is new or
        // older than DATABASE_VERSION.
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this, the field would still be null here, because the constructor only assigns
        // it after getWritableDatabase returns, and the saves below would fail.
        this.db = db;

        if (oldVersion < 22) {
            Profile.setProfileName("");
            Profile.setPassword("");
            Profile.save();

            // Old echoes and chat events are read into memory before the old tables are dropped;
            // reversing these steps would lose them.
            List<Echo> echoes = OldEchoStore.getOldEchoesWithLocationEvents(db);
            HashMap<String, List<ChatEvent>> chatEvents = OldEchoStore.getChatEvents(db);
            OldEchoStore.dropOldTables(db);

            // The new tables must exist before saveEcho and saveEvent write into them.
            createTables(db);

            for (Echo echo : echoes) {
                saveEcho(echo);
                if (echo.getLastLocationEvent() != null) {
                    // Only the last location event per echo is carried over, which matches the
                    // one-row-per-echo rule in saveLocationEvent.
                    saveEvent(echo.getLastLocationEvent());
                }

                // Old chat events are grouped by the echo's phone number, and an echo with no
                // chats yields null.
                List<ChatEvent> chats = chatEvents.get(echo.getNumber());
                if (chats != null) {
                    for (ChatEvent chat : chats) {
                        // saveEcho has just assigned the echo's id in the new table, so each chat
                        // is relinked to that id before it is saved.
                        chat.setEchoId(echo.getId());
                        saveEvent(chat);
                    }
                }
            }
        } else {
            // CREATE TABLE IF NOT EXISTS only adds tables that are missing and leaves the columns
            // of existing tables as they are.
            createTables(db);
            EchoPreferencesManager.setRemoteSyncTime(0L);
        }
    }

    private void createTables(SQLiteDatabase db) {
        // IF NOT EXISTS lets onCreate and both upgrade branches share this method. The intPhotoUrl
        // column stores getInternalPhotoId and is read back as a long.
        db.execSQL("CREATE TABLE IF NOT EXISTS echo (id INTEGER PRIMARY KEY AUTOINCREMENT, fullName VARCHAR(64), number VARCHAR(16), is_favorite TINYINT, extPhotoUrl VARCHAR(128), intPhotoUrl VARCHAR(128), defaultPhotoId INTEGER, contactId INTEGER, isContactDialogShown TINYINT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS location_event (id INTEGER PRIMARY KEY AUTOINCREMENT, echo_id INTEGER UNSIGNED, messageId INTEGER UNSIGNED, parentId INTEGER UNSIGNED, messageType VARCHAR(32), dateCreated LONG, latitude DOUBLE, longitude DOUBLE, accuracy DOUBLE, locationAddress TEXT, locationTime LONG, hiddenLatitude DOUBLE, hiddenLongitude DOUBLE, hiddenAccuracy DOUBLE, hiddenAddress TEXT, hiddenLocationTime LONG, liveSessionStartTime LONG, liveSessionTimeout LONG, isNew TINYINT, previousMessageType VARCHAR(32), networkStatus VARCHAR(16));");
        db.execSQL("CREATE TABLE IF NOT EXISTS poi_event (id INTEGER PRIMARY KEY AUTOINCREMENT, echo_id INTEGER UNSIGNED, messageId INTEGER UNSIGNED, parentId INTEGER UNSIGNED, messageType VARCHAR(32), dateCreated LONG, latitude DOUBLE, longitude DOUBLE, locationAddress TEXT, name VARCHAR(64), meetingPlaceId INTEGER, meetingPlaceMethod VARCHAR(16), meetingPlaceType VARCHAR(16), isNew TINYINT, message TEXT, isIgnored TINYINT, networkStatus VARCHAR(16));");
        db.execSQL("CREATE TABLE IF NOT EXISTS chat_event (id INTEGER PRIMARY KEY AUTOINCREMENT, echo_id INTEGER UNSIGNED, messageId INTEGER UNSIGNED, parentId INTEGER UNSIGNED, messageType VARCHAR(32), dateCreated LONG, isNew TINYINT, message TEXT, networkStatus VARCHAR(16));");
        // echo_contact has no key, so the same phone can be stored more than once.
        db.execSQL("CREATE TABLE IF NOT EXISTS echo_contact(phone VARCHAR(16));");
    }

    @Override
    public void close() {
        // Only the cached handle is closed, and only when it is still open.
        if (db.isOpen()) {
            db.close();
        }
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public void saveEcho(Echo echo) {
        // An id of 0 marks an unsaved echo. If a row with the same number exists, its id is
        // adopted, so the save updates instead of duplicating. Example: a new echo with number
        // "555" and a stored row id 7 for "555" gets id 7 and goes to update.
        if (echo.getId() == 0) {
            Echo dbEcho = getEchoByNumber(echo.getNumber());
            if (dbEcho != null) {
                echo.setId(dbEcho.getId());
            }
        }

        ContentValues values = new ContentValues();
        values.put("fullName", echo.getFullName());
        values.put("number", echo.getNumber());
        // Boolean values are bound as 1 or 0, which getBoolean reads back.
        values.put("is_favorite", echo.isFavorite());
        values.put("extPhotoUrl", echo.getExternalPhotoUrl());
        values.put("intPhotoUrl", echo.getInternalPhotoId());
        values.put("defaultPhotoId", echo.getDefaultPhotoId());
        values.put("contactId", echo.getContactId());
        values.put("isContactDialogShown", echo.isContactDialogShown());

        if (echo.getId() == 0) {
            // insert returns the new row id, or -1 if the insert failed, and that value becomes
            // the echo's id.
            long id = db.insert("echo", null, values);

            echo.setId(id);
        } else {
            db.update("echo", values, "id=?", new String[]{Long.toString(echo.getId())});
        }

        // The cache receives the echo after its id has been set.
        EchoCache.getInstance().saveEcho(echo);
    }

    /**
     * Writes only this one column and does not touch EchoCache.
     */
    public void saveEchoDefaultPhotoId(long echoId, long defaultPhotoId) {
        ContentValues values = new ContentValues();
        values.put("defaultPhotoId", defaultPhotoId);

        db.update("echo", values, "id=?", new String[]{Long.toString(echoId)});
    }

    public void deleteEcho(Echo echo) {
        String where = "echo_id=?";
        String[] whereArgs = new String[]{Long.toString(echo.getId())};

        // Events of all three kinds are removed before the echo row itself; every event table keys
        // rows by echo_id.
        db.delete("location_event", where, whereArgs);
        db.delete("chat_event", where, whereArgs);
        db.delete("poi_event", where, whereArgs);

        where = "id=?";
        // whereArgs is reused because the echo's own id column takes the same value.
        db.delete("echo", where, whereArgs);

        EchoCache.getInstance().deleteEcho(echo);
    }

    /**
     * Shared columns go in first, then the matching subtype saver adds its columns and chooses
     * insert or update. An exception is printed and swallowed, and the event is still passed to
     * EchoCache.
     */
    public void saveEvent(Event event) {
        try {
            ContentValues values = new ContentValues();
            serializeEvent(values, event);

            if (event instanceof LocationEvent) {
                saveLocationEvent((LocationEvent) event, values);
            } else if (event instanceof PoiEvent) {
                savePoiEvent((PoiEvent) event, values);
            } else if (event instanceof ChatEvent) {
                saveChatEvent((ChatEvent) event, values);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        EchoCache.getInstance().saveEvent(event);
    }

    public void deleteEvent(Event event) {
        String tableName = "";
        // Event type codes 1, 2 and 3 select the location, POI and chat tables. EchoCache is not
        // updated here.
        switch (event.getEventType()) {
            case 1:
                tableName = "location_event";
                break;
            case 2:
                tableName = "poi_event";
                break;
            case 3:
                tableName = "chat_event";
                break;
        }

        db.delete(tableName, "id=?", new String[]{Long.toString(event.getId())});
    }

    public Echo getEchoByNumber(String number) {
        // There is no ORDER BY, so if several rows share a number, whichever row SQLite returns
        // first is used. Returns null when there is no match.
        Cursor cursor = db.query("echo",
                DBScheme.Echo.PROJECTION,
                "number=?",
                new String[]{number},
                null,
                null,
                null);

        Echo echo = null;

        if (cursor.moveToFirst()) {
            echo = buildEcho(cursor);
        }

        cursor.close();

        return echo;
    }

    public Echo getEchoWithLatestEvents(long echoId) {
        // id is the primary key, so at most one row matches. Its latest events are attached before
        // it is returned, or null is returned if there is no row.
        Cursor cursor = db.query("echo",
                DBScheme.Echo.PROJECTION,
                "id=?",
                new String[]{Long.toString(echoId)},
                null,
                null,
                null);

        List<Echo> echoes = new ArrayList<Echo>();

        while (cursor.moveToNext()) {
            Echo echo = buildEcho(cursor);
            echoes.add(echo);
        }

        cursor.close();

        setLastEventsForEchoes(echoes);

        return echoes.size() > 0 ? echoes.get(0) : null;
    }

    public List<Echo> getEchoesWithLatestEvents() {
        // Every echo is loaded in no particular order, and the whole list is then passed once to
        // setLastEventsForEchoes.
        Cursor cursor = db.query("echo",
                DBScheme.Echo.PROJECTION,
                null,
                null,
                null,
                null,
                null,
                null);

        List<Echo> echoes = new ArrayList<Echo>();

        while (cursor.moveToNext()) {
            Echo echo = buildEcho(cursor);
            echoes.add(echo);
        }

        cursor.close();

        setLastEventsForEchoes(echoes);

        return echoes;
    }

    public List<ChatEvent> getChatEvents(long echoId) {
        List<ChatEvent> chatEvents = new ArrayList<ChatEvent>();

        String selection = "echo_id=?";
        String[] selectionArgs = new String[]{Long.toString(echoId)};
        // Newest first by dateCreated, capped at 100. Example: with 150 stored chats for the echo,
        // only the 100 most recent come back.
        String orderBy = "dateCreated DESC";
        String limit = "100";
        Cursor cursor = db.query("chat_event",
                DBScheme.ChatEvent.PROJECTION,
                selection,
                selectionArgs,
                null,
                null,
                orderBy,
                limit);

        while (cursor.moveToNext()) {
            ChatEvent chatEvent = deserializeChatEvent(cursor);
            if (chatEvent != null) {
                chatEvents.add(chatEvent);
            }
        }

        cursor.close();

        return chatEvents;
    }

    public List<PoiEvent> getPoiEvents(long echoId) {
        List<PoiEvent> poiEvents = new ArrayList<PoiEvent>();

        String selection = "echo_id=?";
        String[] selectionArgs = new String[]{Long.toString(echoId)};
        // Same newest-first, 100-row cap as getChatEvents, over POI events.
        String orderBy = "dateCreated DESC";
        String limit = "100";
        Cursor cursor = db.query("poi_event",
                DBScheme.PoiEvent.PROJECTION,
                selection,
                selectionArgs,
                null,
                null,
                orderBy,
                limit);

        while (cursor.moveToNext()) {
            PoiEvent poiEvent = deserializePoiEvent(cursor);
            if (poiEvent != null) {
                poiEvents.add(poiEvent);
            }
        }

        cursor.close();

        return poiEvents;
    }

    public void saveEchoContacts(List<String> echoContacts) {
        // The whole list is replaced: all rows are deleted, then each phone is inserted. An empty
        // list leaves the table empty.
        db.delete("echo_contact", null, null);

        for (String contact : echoContacts) {
            ContentValues values = new ContentValues();
            values.put("phone", contact);

            db.insert("echo_contact", null, values);
        }
    }

    public List<String> getEchoContacts() {
        List<String> echoContacts = new ArrayList<String>();

        // No ORDER BY is given, so the order of the returned phones is not fixed by the query.
        Cursor cursor = db.query("echo_contact",
                DBScheme.EchoContact.PROJECTION,
                null,
                null,
                null,
                null,
                null);

        while (cursor.moveToNext()) {
            String phone = cursor.getString(cursor.getColumnIndex("phone"));
            echoContacts.add(phone);
        }

        cursor.close();

        return echoContacts;
    }

    private void saveLocationEvent(LocationEvent event, ContentValues values) {
        serializeLocationEvent(values, event);

        // one location event row per echo
        String[] select = {"id"};
        String selection = "echo_id=?";
        String[] selectionArgs = {Long.toString(event.getEchoId())};
        Cursor cursor = db.query("location_event", select, selection, selectionArgs, null, null, null, null);
        // Whatever id the event carried, the echo's existing row id replaces it. Example: echo 5
        // has row 12, so a new event with id 0 becomes id 12 and updates that row.
        if (cursor.moveToFirst()) {
            event.setId(cursor.getLong(0));
        }
        cursor.close();

        if (event.getId() == 0) {
            long id = db.insert("location_event", null, values);
            event.setId(id);
        } else {
            String where = "id=?";
            String[] whereArgs = {Long.toString(event.getId())};
            db.update("location_event", values, where, whereArgs);
        }
    }

    /**
     * With no id yet, a row whose messageId equals either this event's parent id or its own
     * message id (neither 0, which every unsent event has) counts as a match, and that row is
     * updated.
     */
    private void savePoiEvent(PoiEvent event, ContentValues values) {
        serializePoiEvent(values, event);

        // An event that already has an id is updated by that id, and no message-id matching is
        // done.
        if (event.getId() != 0) {
            db.update("poi_event", values, "id=?", new String[]{Long.toString(event.getId())});
        } else {
            String[] select = {"id"};
            String selection = "messageId<>0 AND (messageId=? OR messageId=?)";
            String[] selectionArgs = {Long.toString(event.getMessageParentId()), Long.toString(event.getMessageId())};

            Cursor cursor = db.query("poi_event", select, selection, selectionArgs, null, null, null);

            // Without ORDER BY, the first matching row is taken. Example: an event with messageId
            // 41 and parent 40, where row 9 has messageId 40, gets id 9 and row 9 is overwritten.
            if (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                event.setId(id);

                db.update("poi_event", values, "id=?", new String[]{Long.toString(id)});
            } else {
                long id = db.insert("poi_event", null, values);
                event.setId(id);
            }

            cursor.close();
        }
    }

    private void saveChatEvent(ChatEvent event, ContentValues values) {
        serializeChatEvent(values, event);

        // A nonzero messageId already stored in chat_event makes this event take that row's id, so
        // the same message saved twice updates one row. Example: messageId 300 stored as row 4
        // leads to an update of row 4.
        if (event.getMessageId() != 0) {
            String[] select = {"id"};
            String selection = "messageId=?";
            String[] selectionArgs = {Long.toString(event.getMessageId())};
            Cursor cursor = db.query("chat_event", select, selection, selectionArgs, null, null, null);
            if (cursor.moveToNext()) {
                event.setId(cursor.getLong(0));
            }
            cursor.close();
        }

        // With no match, or with messageId 0, the event's own id decides: 0 inserts, anything else
        // updates.
        if (event.getId() == 0) {
            long id = db.insert("chat_event", null, values);
            event.setId(id);
        } else {
            String where = "id=?";
            String[] whereArgs = {Long.toString(event.getId())};
            db.update("chat_event", values, where, whereArgs);
        }
    }

    private void setLastEventsForEchoes(List<Echo> echoes) {
        if (echoes.size() == 0) {
            return; // in this case we can't do query with IN statement
        }

        // One placeholder per echo. Example with three echoes: the selection becomes "echo_id IN
        // (? ,? ,?) " with the three ids as args, and the same args serve all three queries below.
        String[] selectionArgs = new String[echoes.size()];
        String selection = "echo_id IN (";
        for (int i = 0; i < echoes.size(); i++) {
            Echo echo = echoes.get(i);
            if (i > 0)
                selection += " ,";
            selection += "?";
            selectionArgs[i] = Long.toString(echo.getId());
        }
        selection += ") ";

        // All location rows for these echoes are read, and each row is given to the echo whose id
        // equals its echo_id.
        Cursor cursor = db.query("location_event",
                DBScheme.LocationEvent.PROJECTION,
                selection,
                selectionArgs,
                null,
                null,
                null);

        while (cursor.moveToNext()) {
            LocationEvent locationEvent = deserializeLocationEvent(cursor);
            for (Echo echo : echoes) {
                if (echo.getId() == locationEvent.getEchoId()) {
                    echo.setLastLocationEvent(locationEvent);
                    break;
                }
            }
        }

        cursor.close();

        // The subquery picks the highest id per echo, so one row per echo is returned and it is
        // that echo's newest row.
        cursor = db.query("poi_event",
                DBScheme.PoiEvent.PROJECTION,
                "id IN (SELECT MAX(id) FROM poi_event WHERE " + selection + " GROUP BY echo_id)",
                selectionArgs,
                null,
                null,
                "id DESC");

        while (cursor.moveToNext()) {
            PoiEvent poiEvent = deserializePoiEvent(cursor);

            for (Echo echo : echoes) {
                if (echo.getId() == poiEvent.getEchoId()) {
                    echo.setLastPoiEvent(poiEvent);
                    break;
                }
            }
        }

        cursor.close();

        // Only rows whose messageType is 'inChat' count as an echo's last chat. No placeholder is
        // added, so selectionArgs still lines up.
        selection += " AND messageType='inChat'";
        // The highest id per echo marks the row inserted last, not the one with the latest
        // dateCreated; an updated row keeps its original id.
        cursor = db.query("chat_event",
                DBScheme.ChatEvent.PROJECTION,
                "id IN (SELECT MAX(id) FROM chat_event WHERE " + selection + " GROUP BY echo_id)",
                selectionArgs,
                null,
                null,
                "id DESC");

        while (cursor.moveToNext()) {
            ChatEvent chatEvent = deserializeChatEvent(cursor);

            for (Echo echo : echoes) {
                if (echo.getId() == chatEvent.getEchoId()) {
                    echo.setLastChatEvent(chatEvent);
                }
            }
        }

        cursor.close();
    }

    /**
     * Columns are looked up by name, so DBScheme.Echo.PROJECTION must include every column read
     * here.
     */
    private Echo buildEcho(Cursor cursor) {
        Echo echo = new Echo();
        echo.setId(cursor.getLong(cursor.getColumnIndex("id")));
        echo.setFullName(cursor.getString(cursor.getColumnIndex("fullName")));
        echo.setNumber(cursor.getString(cursor.getColumnIndex("number")));
        echo.setFavorite(getBoolean(cursor, "is_favorite"));
        echo.setExternalPhotoUrl(cursor.getString(cursor.getColumnIndex("extPhotoUrl")));
        echo.setInternalPhotoId(cursor.getLong(cursor.getColumnIndex("intPhotoUrl")));
        echo.setDefaultPhotoId(cursor.getInt(cursor.getColumnIndex("defaultPhotoId")));
        echo.setContactId(cursor.getLong(cursor.getColumnIndex("contactId")));
        echo.setContactDialogShown(getBoolean(cursor, "isContactDialogShown"));

        return echo;
    }

    /**
     * Both the visible and the hidden location are always built from their own column sets, along
     * with the live-session fields.
     */
    private LocationEvent deserializeLocationEvent(Cursor cursor) {
        LocationEvent locationEvent = new LocationEvent();
        deserializeEvent(cursor, locationEvent);

        EchoLocation visibleLocation = new EchoLocation();
        visibleLocation.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        visibleLocation.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        visibleLocation.setAccuracy(cursor.getFloat(cursor.getColumnIndex("accuracy")));
        visibleLocation.setAddress(cursor.getString(cursor.getColumnIndex("locationAddress")));
        visibleLocation.setTime(cursor.getLong(cursor.getColumnIndex("locationTime")));
        locationEvent.setVisibleLocation(visibleLocation);

        EchoLocation hiddenLocation = new EchoLocation();
        hiddenLocation.setLatitude(cursor.getDouble(cursor.getColumnIndex("hiddenLatitude")));
        hiddenLocation.setLongitude(cursor.getDouble(cursor.getColumnIndex("hiddenLongitude")));
        hiddenLocation.setAccuracy(cursor.getFloat(cursor.getColumnIndex("hiddenAccuracy")));
        hiddenLocation.setAddress(cursor.getString(cursor.getColumnIndex("hiddenAddress")));
        hiddenLocation.setTime(cursor.getLong(cursor.getColumnIndex("hiddenLocationTime")));
        locationEvent.setHiddenLocation(hiddenLocation);

        locationEvent.setLiveSessionStartTime(cursor.getLong(cursor.getColumnIndex("liveSessionStartTime")));
        // The liveSessionTimeout column holds the value of getLiveSessionTimeoutMins.
        locationEvent.setLiveSessionTimeoutMins(cursor.getInt(cursor.getColumnIndex("liveSessionTimeout")));
        locationEvent.setPreviousMessageType(cursor.getString(cursor.getColumnIndex("previousMessageType")));

        return locationEvent;
    }

    private PoiEvent deserializePoiEvent(Cursor cursor) {
        PoiEvent poiEvent = new PoiEvent();
        deserializeEvent(cursor, poiEvent);

        poiEvent.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        poiEvent.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        poiEvent.setName(cursor.getString(cursor.getColumnIndex("name")));
        // meetingPlaceId is declared INTEGER in the table but is read back as a string.
        poiEvent.setMeetingPlaceId(cursor.getString(cursor.getColumnIndex("meetingPlaceId")));
        poiEvent.setMeetingPlaceMethod(cursor.getString(cursor.getColumnIndex("meetingPlaceMethod")));
        poiEvent.setMeetingPlaceType(cursor.getString(cursor.getColumnIndex("meetingPlaceType")));
        poiEvent.setLocationAddress(cursor.getString(cursor.getColumnIndex("locationAddress")));
        poiEvent.setMessage(cursor.getString(cursor.getColumnIndex("message")));
        poiEvent.setIgnored(getBoolean(cursor, "isIgnored"));

        return poiEvent;
    }

    private ChatEvent deserializeChatEvent(Cursor cursor) {
        ChatEvent chatEvent = new ChatEvent();
        deserializeEvent(cursor, chatEvent);

        chatEvent.setMessage(cursor.getString(cursor.getColumnIndex("message")));
        return chatEvent;
    }

    private void serializeLocationEvent(ContentValues values, LocationEvent event) {
        // An empty visible location leaves its five columns out of values. Updating the echo's row
        // then keeps the previously stored visible location, while an insert leaves those columns
        // NULL.
        if (!event.getVisibleLocation().isEmpty()) {
            values.put("latitude", event.getVisibleLocation().getLatitude());
            values.put("longitude", event.getVisibleLocation().getLongitude());
            values.put("accuracy", event.getVisibleLocation().getAccuracy());
            values.put("locationAddress", event.getVisibleLocation().getAddress());
            values.put("locationTime", event.getVisibleLocation().getTime());
        }

        values.put("hiddenLatitude", event.getHiddenLocation().getLatitude());
        values.put("hiddenLongitude", event.getHiddenLocation().getLongitude());
        values.put("hiddenAccuracy", event.getHiddenLocation().getAccuracy());
        values.put("hiddenAddress", event.getHiddenLocation().getAddress());
        values.put("hiddenLocationTime", event.getHiddenLocation().getTime());

        values.put("liveSessionStartTime", event.getLiveSessionStartTime());
        values.put("liveSessionTimeout", event.getLiveSessionTimeoutMins());
        values.put("previousMessageType", event.getPreviousMessageType());
    }

    private void serializePoiEvent(ContentValues values, PoiEvent event) {
        values.put("latitude", event.getLatitude());
        values.put("longitude", event.getLongitude());
        values.put("name", event.getName());
        values.put("meetingPlaceId", event.getMeetingPlaceId());
        values.put("meetingPlaceMethod", event.getMeetingPlaceMethod());
        values.put("meetingPlaceType", event.getMeetingPlaceType());
        values.put("locationAddress", event.getLocationAddress());
        // A null message is left out, so an update keeps the stored message. Example: re-saving a
        // POI whose message is null does not erase text saved earlier.
        if (event.getMessage() != null) {
            values.put("message", event.getMessage());
        }
        values.put("isIgnored", booleanToInt(event.isIgnored()));
    }

    private void serializeChatEvent(ContentValues values, ChatEvent chatEvent) {
        // Chat events add only the message column to the shared ones.
        values.put("message", chatEvent.getMessage());
    }

    /**
     * Reads the columns all three event tables share, so each table's projection must include
     * them.
     */
    private void deserializeEvent(Cursor cursor, Event event) {
        event.setId(cursor.getLong(cursor.getColumnIndex("id")));
        event.setEchoId(cursor.getLong(cursor.getColumnIndex("echo_id")));
        event.setMessageId(cursor.getLong(cursor.getColumnIndex("messageId")));
        event.setMessageParentId(cursor.getLong(cursor.getColumnIndex("parentId")));
        event.setMessageType(cursor.getString(cursor.getColumnIndex("messageType")));
        event.setDateCreated(cursor.getLong(cursor.getColumnIndex("dateCreated")));
        event.setNew(getBoolean(cursor, "isNew"));
        event.setNetworkStatus(cursor.getString(cursor.getColumnIndex("networkStatus")));
    }

    /**
     * id is never put, so inserts get an AUTOINCREMENT id and updates never change a row's id.
     */
    private void serializeEvent(ContentValues values, Event event) {
        values.put("echo_id", event.getEchoId());
        values.put("messageId", event.getMessageId());
        values.put("parentId", event.getMessageParentId());
        values.put("messageType", event.getMessageType());
        values.put("dateCreated", event.getDateCreated());
        values.put("isNew", booleanToInt(event.isNew()));
        values.put("networkStatus", event.getNetworkStatus());
    }

    /**
     * Any nonzero stored integer counts as true.
     */
    public static boolean getBoolean(Cursor cursor, String columnName) {
        int value = cursor.getInt(cursor.getColumnIndex(columnName));
        return value != 0;
    }

    /**
     * Stores booleans as 1 or 0, the encoding getBoolean expects.
     */
    public static int booleanToInt(boolean b) {
        return b ? 1 : 0;
    }
}
