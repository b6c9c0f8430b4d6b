/*
 * Holds the column names to project when reading rows back from the store. Each nested class
 * stands for one table. Its PROJECTION array gives the columns in the order in which a cursor
 * queried with it returns them.
 */
package com.brirefen.android.model;

/**
 * Columns read back from each EchoStore table, as created in EchoStore.createTables.
 */
public class DBScheme {

    public static class Echo {
        /**
         * A cursor returns columns at these positions, so reordering the array shifts any read
         * that uses a column index.
         */
        public static final String[] PROJECTION = {"id", "fullName", "number", "is_favorite", "extPhotoUrl",
                "intPhotoUrl", "defaultPhotoId", "contactId", "isContactDialogShown"};
    }

    public static class LocationEvent {
        public static final String[] PROJECTION = {"id", "echo_id", "messageId", "parentId", "messageType",
                "dateCreated", "latitude", "longitude", "accuracy", "locationAddress", "locationTime",
                "hiddenLatitude", "hiddenLongitude", "hiddenAccuracy", "hiddenAddress", "hiddenLocationTime",
                "liveSessionStartTime", "liveSessionTimeout", "isNew", "previousMessageType", "networkStatus"};
    }

    public static class PoiEvent {
        public static final String[] PROJECTION = {"id", "echo_id", "messageId", "parentId", "messageType",
                "dateCreated", "latitude", "longitude", "locationAddress", "name", "meetingPlaceId",
                "meetingPlaceMethod", "meetingPlaceType", "isNew", "message", "isIgnored", "networkStatus"};
    }

    /**
     * Inside DBScheme this nested name hides model.ChatEvent from the same package.
     */
    public static class ChatEvent {
        public static final String[] PROJECTION = {"id", "echo_id", "messageId", "parentId", "messageType",
                "dateCreated", "isNew", "message", "networkStatus"};
    }

    /**
     * One column per row: the stored phone number.
     */
    public static class EchoContact {
        public static final String[] PROJECTION = {"phone"};
    }
}
