/*
 * Reads data from an older database layout into current model objects, and can drop that layout's
 * tables. getOldEchoesWithLocationEvents rebuilds one Echo per row of the echoes table, each with
 * a location event, and getChatEvents groups chat rows from the events table by phone number. Both
 * readers look up columns by name, skip any that are absent and catch every exception.
 * dropOldTables deletes the tables they query, so the reads must come first for any data to be
 * returned.
 */
package com.brirefen.android.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OldEchoStore {

    /**
     * Table and column names of the old schema must match the stored ones exactly, since
     * getColumnIndex returns -1 for a differing name and that column is then skipped.
     */
    private static final String TABLE_ECHOES = "echoes";
    public static final String ID_COLUMN = "_id";
    public static final String STATE_COLUMN = "state";
    public static final String TO_MOBILE_NO_COLUMN = "to_mobile_no";
    public static final String DISPLAY_NAME_COLUMN = "display_name"; 
    public static final String MESSAGE_ID_COLUMN = "message_id";
    public static final String AUTOECHO_COLUMN = "autoecho";

    public static final String ADD_CONTACT_COLUMN = "add_contact";
    public static final String REPLIED_COUNT_COLUMN = "replied_count";
    public static final String ADDRESS_COLUMN = "address";
    public static final String ACCURACY_COLUMN = "accuracy";
    public static final String LATITUDE_COLUMN = "latitude";
    public static final String LONGITUDE_COLUMN = "longitue";
    public static final String CONTACT_ID_COLUMN = "contact_id";
    public static final String ECHO_AGE_COLUMN = "echo_age";

    public static final String DATE_CREATED_COLUMN = "date_created";
    public static final String IS_NEW_COLUMN = "is_new";
    
    public static final String ECHO_STATE_IN = "IN_COMING";
    public static final String ECHO_STATE_OUT = "OUT_GOING";
    public static final String ECHO_STATE_PAIRED = "PAIRED";
    
    private static final String TABLE_NAME_SYSTEM = "system";
    private static final String TABLE_NAME_POI = "poi";
    private static final String TABLE_NAME_EVENTS = "events";

    /**
     * Values of the events table's type column that mark chat rows; rows of other types are
     * dropped during import.
     */
    public static final String CHAT_IN = "chat_msg_incoming";
    public static final String CHAT_OUT = "chat_msg_outgoing";

    // Events Table Columns names
    public static String EVENT_ID_COLUMN = ID_COLUMN;
    public static String EVENT_ECHO_ID_COLUMN = "echo_id";
    public static String EVENT_MESSAGE_ID_COLUMN = MESSAGE_ID_COLUMN;
    public static String EVENT_MESSAGE_COLUMN = "message";
    public static String EVENT_TYPE_COLUMN = "type";
    public static String EVENT_DATE_CREATED_COLUMN = DATE_CREATED_COLUMN;
    public static String EVENT_IS_SENT = "is_sent";
    public static String EVENT_FROM_NUMBER_COLUMN = "from_number";
    public static String EVENT_FROM_NAME = "from_name";
    
    /**
     * Rows come newest first by date_created. Each row gets a fresh Echo whose last location event
     * is filled from the same row. The echo is added only after every column is read, so a row
     * that throws partway is left out of the result.
     */
    public static List<Echo> getOldEchoesWithLocationEvents(SQLiteDatabase db) {
        List<Echo> copiedEchoes = new ArrayList<Echo>();
        Cursor c = null;
        try {

            c = db.query(TABLE_ECHOES, null, null, null, null, null, DATE_CREATED_COLUMN + " desc");
            while (c.moveToNext()) {
                Echo echo = new Echo();
                
                // Starts every imported event as inLocation; the state column below may replace
                // this with a request type.
                LocationEvent event = LocationEvent.createOutgoingEvent(echo, LocationEvent.TYPE_IN_LOCATION);
                
                int index;
    
                index = c.getColumnIndex(TO_MOBILE_NO_COLUMN);
                if (index >= 0) {
                    echo.setNumber(c.getString(index));
                }
                
                index = c.getColumnIndex(DISPLAY_NAME_COLUMN);
                if (index >= 0) {
                    echo.setFullName(c.getString(index));
                }
    
                index = c.getColumnIndex(AUTOECHO_COLUMN);
                if (index >= 0) {
                    // Only 1 counts as true; 0 or any other number gives false.
                    echo.setFavorite(c.getInt(index)==1?true:false);
                }
                
                index = c.getColumnIndex(ADD_CONTACT_COLUMN);
                if (index >= 0) {
                    echo.setContactDialogShown(c.getInt(index)==1?true:false);
                }
                
                index = c.getColumnIndex(MESSAGE_ID_COLUMN);
                if (index >= 0) {
                    event.setMessageId(c.getLong(index));
                }
                
                index = c.getColumnIndex(DATE_CREATED_COLUMN);
                if (index >= 0) {
                    event.setDateCreated(c.getLong(index));
                }
    
                // A null state matches neither value, so the event keeps inLocation.
                index = c.getColumnIndex(STATE_COLUMN);
                // IN_COMING maps to inRequestLocation and OUT_GOING to outRequestLocation; PAIRED
                // and any other value keep inLocation.
                if (index >= 0) {
                    String state = c.getString(index); 
                    if (ECHO_STATE_IN.equals(state)) {
                        event.setMessageType(LocationEvent.TYPE_IN_REQUEST_LOCATION);
                    } else if (ECHO_STATE_OUT.equals(state)) {
                        event.setMessageType(LocationEvent.TYPE_OUT_REQUEST_LOCATION);
                    }
                }
                
                // Latitude, longitude, accuracy and address from the echo row form the event's
                // visible location.
                EchoLocation visibleLocation = new EchoLocation();

                index = c.getColumnIndex(LATITUDE_COLUMN);
                if (index >= 0) {
                    visibleLocation.setLatitude(c.getDouble(index));
                }

                index = c.getColumnIndex(LONGITUDE_COLUMN);
                if (index >= 0) {
                    visibleLocation.setLongitude(c.getDouble(index));
                }
                
                index = c.getColumnIndex(ACCURACY_COLUMN);
                if (index >= 0) {
                    visibleLocation.setAccuracy(c.getFloat(index));
                }
                

                index = c.getColumnIndex(ADDRESS_COLUMN);
                if (index >= 0) {
                    visibleLocation.setAddress(c.getString(index));
                }
                
                // The date is read before this location is attached: once a non-empty visible
                // location is set, getDateCreated returns that location's own time instead of the
                // stored date.
                visibleLocation.setTime(event.getDateCreated());
                event.setVisibleLocation(visibleLocation);
                
                copiedEchoes.add(echo);
            }
            
        } catch (Exception ex) {
            // unreadable cursor or missing table: keep what was read so far

        } finally {
            if (c != null) {
                c.close();
            }
        }
        // An empty list results when the table has no rows or cannot be queried.
        return copiedEchoes;
    }
    
    /**
     * Reads every row of the events table and keeps only chat rows, converting the old chat types
     * to inChat and outChat. Within each number's list, events keep cursor order, as the query
     * sets no sort order.
     */
    public static HashMap<String, List<ChatEvent>> getChatEvents(SQLiteDatabase db) {
        HashMap<String, List<ChatEvent>> chatEventsPerNumber = new HashMap<String, List<ChatEvent>>();
        
        Cursor c = null;

        int index;
        try {
            
            c = db.query(TABLE_NAME_EVENTS, null, // columns, all
                    null, // selection
                    null, // selectionArgs,
                    null,// group by
                    null,// having
                    null);

            while (c.moveToNext()) {
                ChatEvent chat = new ChatEvent();
                
                index = c.getColumnIndex(EVENT_MESSAGE_ID_COLUMN);
                if (index >= 0) {
                    chat.setMessageId(c.getLong(index));
                }
                
                index = c.getColumnIndex(EVENT_TYPE_COLUMN);
                if (index >= 0) {
                    String type = c.getString(index);
                    if (CHAT_IN.equals(type)) {
                        chat.setMessageType("inChat");
                    } else if (CHAT_OUT.equals(type)) {
                        chat.setMessageType("outChat");
                    } else { //skip events which aren't related to chat
                        // continue moves to the next row, so the partly filled ChatEvent is
                        // discarded.
                        continue;
                    }
                }
                
                index = c.getColumnIndex(EVENT_MESSAGE_COLUMN);
                if (index >= 0) {
                    chat.setMessage(c.getString(index));
                }
                
                
                index = c.getColumnIndex(EVENT_DATE_CREATED_COLUMN);
                if (index >= 0) {
                    chat.setDateCreated(c.getLong(index));
                }
            
                index = c.getColumnIndex(EVENT_FROM_NUMBER_COLUMN);
                // Rows are grouped only when a from_number column exists; without it the map comes
                // back empty. A row with a null number is skipped.
                if (index >= 0) {
                    String number = c.getString(index);
                    if (number == null) {
                        continue;
                    }
                    // Numbers are normalised to a leading plus, so rows stored as "123" and "+123"
                    // land in the same "+123" list.
                    if (!number.startsWith("+")) {
                        number = "+" + number;
                    }
                    // The first row for a number creates its list; later rows append to it.
                    if (chatEventsPerNumber.get(number) == null) {
                        List<ChatEvent> chatEvents = new ArrayList<ChatEvent>();
                        chatEventsPerNumber.put(number, chatEvents);
                    }
                    chatEventsPerNumber.get(number).add(chat);
                }
            }
        } catch (Exception ex) {
            // unreadable cursor or missing table: keep what was read so far
    
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return chatEventsPerNumber;
    }
    
    /**
     * Deletes all four old tables; "if exists" keeps a repeat call from failing once they are
     * gone.
     */
    public static void dropOldTables(SQLiteDatabase db) {
        db.execSQL("drop table if exists " + TABLE_ECHOES);
        db.execSQL("drop table if exists " + TABLE_NAME_SYSTEM);
        db.execSQL("drop table if exists " + TABLE_NAME_POI);
        db.execSQL("drop table if exists " + TABLE_NAME_EVENTS);
    }
    
}
