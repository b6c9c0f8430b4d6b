/*
 * Wraps an ArrayAdapter of contacts in FakeCursor so AlphabetIndexer can read names from column 0.
 * It then checks that sections map to the new rows after the adapter's contents change and
 * onInvalidated clears the indexer's cache.
 */
package com.brirefen.android.ui.contacts;

import static org.junit.Assert.assertEquals;

import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;

import com.brirefen.android.model.ContactBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FakeCursorTest {

    /** ContactsAdapter's headers and fast scroll: sections point at the rows shown now. */
    @Test
    public void sectionsFollowTheAdaptersRowsAfterAFilter() {
        ArrayAdapter<ContactBean> adapter = new ArrayAdapter<ContactBean>(RuntimeEnvironment.getApplication(), 0);
        show(adapter, "Anna Lee", "Bob", "Bella", "Carl");
        FakeCursor cursor = new FakeCursor(adapter);
        AlphabetIndexer indexer = new AlphabetIndexer(cursor, 0, "#ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        // Section 2 is B in "#ABC…", whose first row is Bob at row 1. Row 3, Carl, falls in
        // section 3, C.
        assertEquals(1, indexer.getPositionForSection(2));
        assertEquals(3, indexer.getSectionForPosition(3));

        show(adapter, "Bob", "Carl");
        // onInvalidated drops the positions the indexer cached for the old rows.
        indexer.onInvalidated();
        assertEquals(0, indexer.getPositionForSection(2));
        assertEquals(3, indexer.getSectionForPosition(1));
        cursor.close();
    }

    private static void show(ArrayAdapter<ContactBean> adapter, String... names) {
        adapter.clear();
        for (String name : names) {
            ContactBean contact = new ContactBean();
            contact.setName(name);
            adapter.add(contact);
        }
    }
}
