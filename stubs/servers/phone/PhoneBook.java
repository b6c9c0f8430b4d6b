// Stand-in for the phone's contacts provider (ContactsContract, authority com.android.contacts),
// registered with Robolectric as the phone's: the phone book that apps read through the content
// resolver. It keeps its contacts in an SQLite database: a contact (one raw contact each) with the
// display name (sorted regardless of case, as a phone lists them) and photo that its data rows
// give, and its phone numbers. It answers the queries of contacts, raw contacts, data rows (one by
// id, the photo among them), phone numbers, the owner's own card and its photo (empty here) and
// the phone lookup by number (numbers compared as the phone compares them); it takes inserts of raw
// contacts and their data rows, and tells the observers of Contacts.CONTENT_URI of each change, as
// a phone does.
package phone;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import org.robolectric.Robolectric;

public class PhoneBook extends ContentProvider {
    private static final int CONTACTS = 1, CONTACT = 2, RAW_CONTACTS = 3, RAW_CONTACT = 4, DATA = 5, DATUM = 6, PHONES = 7,
            LOOKUP = 8, PROFILE = 9;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URIS.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        URIS.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
        URIS.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        URIS.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_CONTACT);
        URIS.addURI(ContactsContract.AUTHORITY, "data", DATA);
        URIS.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        URIS.addURI(ContactsContract.AUTHORITY, "data/#", DATUM);
        URIS.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", LOOKUP);
        URIS.addURI(ContactsContract.AUTHORITY, "profile", PROFILE);
        URIS.addURI(ContactsContract.AUTHORITY, "profile/photo", PROFILE);
    }

    private SQLiteDatabase db;

    /** A new, empty phone book, registered as the phone's contacts provider. */
    public static PhoneBook install() {
        return Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT COLLATE NOCASE, photo_id INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data15 BLOB)");
        // The owner's own card (Profile, and its photo), which this phone's owner has not filled in.
        db.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY, display_name TEXT, photo_id INTEGER, data15 BLOB)");
        db.execSQL("CREATE VIEW raw_contacts AS SELECT _id, _id AS contact_id, display_name FROM contacts");
        db.execSQL("CREATE VIEW data_view AS SELECT data._id AS _id, raw_contact_id, raw_contact_id AS contact_id, mimetype, data1, data15,"
                + " display_name, photo_id FROM data JOIN contacts ON contacts._id = raw_contact_id");
        db.execSQL("CREATE VIEW phones AS SELECT * FROM data_view WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    /**
     * Adds a contact as the contacts app does (a raw contact, then its name, photo and number
     * rows). photoColor: the colour of its photo, 0 for none. The contact's uri.
     */
    public Uri add(String name, int photoColor, String... numbers) {
        ContentResolver resolver = getContext().getContentResolver();
        long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        insertData(resolver, id, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name);
        if (photoColor != 0) {
            ContentValues values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, id);
            values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            values.put(Photo.PHOTO, phone.Phone.picture(photoColor));
            resolver.insert(Data.CONTENT_URI, values);
        }
        for (String number : numbers) {
            insertData(resolver, id, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, number);
        }
        return ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
    }

    private static void insertData(ContentResolver resolver, long rawContactId, String mimeType, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, mimeType);
        values.put(column, value);
        resolver.insert(Data.CONTENT_URI, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        switch (URIS.match(uri)) {
            case CONTACT:
                selection = byId(uri, selection);
                // fall through
            case CONTACTS:
                table = "contacts";
                break;
            case RAW_CONTACT:
                selection = byId(uri, selection);
                // fall through
            case RAW_CONTACTS:
                table = "raw_contacts";
                break;
            case DATUM:
                selection = byId(uri, selection);
                // fall through
            case DATA:
                table = "data_view";
                break;
            case PHONES:
                table = "phones";
                break;
            case PROFILE:
                table = "profile";
                break;
            case LOOKUP:
                return lookup(uri.getLastPathSegment(), projection);
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private static String byId(Uri uri, String selection) {
        String id = "_id = " + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? id : id + " AND (" + selection + ")";
    }

    /** PhoneLookup: the contacts with a number that the phone takes for this one. */
    private Cursor lookup(String number, String[] projection) {
        String[] columns = projection != null ? projection
                : new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_ID, PhoneLookup.NUMBER };
        MatrixCursor result = new MatrixCursor(columns);
        try (Cursor phones = db.rawQuery("SELECT contact_id AS _id, display_name, photo_id, data1 AS number FROM phones", null)) {
            while (phones.moveToNext()) {
                if (!PhoneNumberUtils.compare(number, phones.getString(3))) continue;
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = phones.getString(phones.getColumnIndexOrThrow(columns[i]));
                }
                result.addRow(row);
            }
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (URIS.match(uri)) {
            case RAW_CONTACTS:
                id = db.insert("contacts", "display_name", new ContentValues());
                break;
            case DATA:
                id = db.insert("data", null, values);
                // The contact shows the name and photo of its raw contact's rows.
                String rawContact = values.getAsString(Data.RAW_CONTACT_ID);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))) {
                    db.execSQL("UPDATE contacts SET display_name = ? WHERE _id = ?",
                            new Object[] { values.getAsString(StructuredName.DISPLAY_NAME), rawContact });
                } else if (Photo.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))) {
                    db.execSQL("UPDATE contacts SET photo_id = ? WHERE _id = ?", new Object[] { id, rawContact });
                }
                break;
            default:
                throw new UnsupportedOperationException("No insert into " + uri);
        }
        getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No update of " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No delete of " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
