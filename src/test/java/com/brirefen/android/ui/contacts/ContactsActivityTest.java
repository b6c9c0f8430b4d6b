package com.brirefen.android.ui.contacts;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirefen.android.EchoApp;
import com.brirefen.android.R;
import com.brirefen.android.model.ContactBean;
import com.brirefen.android.sync.syncadapter.ContactsSyncHelper;

import java.util.Arrays;
import java.util.Map;

import messaging.MessagingServer;
import phone.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Phone phone;
    private ContactsActivity contacts;
    private ListView list;

    /** The contacts screen over a phone book where Anna and Mary use Echo (the contacts check was just made). */
    @Before
    public void contactsScreen() throws Exception {
        phone = new Phone(app, new MessagingServer("15550100", Map.of()), "447700900001", "234");
        phone.phoneBook.add("Anna Lee", 0, "+447700900002");
        phone.phoneBook.add("Bob Hannam", 0, "+447700900003");
        phone.phoneBook.add("bella", 0, "+447700900004");
        phone.phoneBook.add("Mary Ann", 0, "+447700900005");
        EchoApp.getInstance().getEchoStore().saveEchoContacts(Arrays.asList("+447700900002", "+447700900005"));
        ContactsSyncHelper.getInstance().setRemoteSyncTime(System.currentTimeMillis());
        contacts = (ContactsActivity) phone.open(new Intent(app, ContactsActivity.class));
        list = contacts.findViewById(R.id.listview);
        phone.waitFor("the contacts", () -> list.getAdapter().getCount() == 4);
    }

    /** A name or one of its words starts with the text, in any case; the On Echo tab keeps only contacts on Echo. */
    @Test
    public void filterKeepsNamesWithAWordStartingWithTheTextOnTheChosenTab() {
        assertEquals("Anna Lee, Mary Ann", shown("ANN", null));
        assertEquals("Anna Lee, Mary Ann", shown("ann", R.id.tab_echoecho));
        assertEquals("Mary Ann", shown("m", null));
        assertEquals("Anna Lee, Mary Ann", shown("", null));
        assertEquals("bella, Bob Hannam", shown("b", R.id.tab_everyone));
    }

    /** A letter's header shows on the first of its rows only, after a filter too (fast scroll uses the same sections). */
    @Test
    public void headersStartEachLettersRows() {
        assertEquals("A Anna Lee, B bella, Bob Hannam, M Mary Ann", headed());
        ContactsAdapter adapter = (ContactsAdapter) list.getAdapter();
        assertEquals(3, adapter.getPositionForSection("#ABCDEFGHIJKLM".length() - 1));
        shown("b", null);
        assertEquals("B bella, Bob Hannam", headed());
        assertEquals(2, adapter.getPositionForSection("#ABCDEFGHIJKLM".length() - 1));
        assertEquals("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('B'), adapter.getSectionForPosition(1));
    }

    /** Types the text into the filter (and first taps the tab, when one is given); the names shown. */
    private String shown(String text, Integer tab) {
        if (tab != null) {
            contacts.findViewById(tab).performClick();
        }
        ((TextView) contacts.findViewById(R.id.filter)).setText(text);
        String[] names = new String[1];
        phone.waitFor("the filter", () -> {
            String now = names(list.getAdapter());
            boolean same = now.equals(names[0]);
            names[0] = now;
            return same;
        });
        return names[0];
    }

    private static String names(ListAdapter adapter) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.append(i == 0 ? "" : ", ").append(((ContactBean) adapter.getItem(i)).getName());
        }
        return names.toString();
    }

    /** The rows as drawn: a row's header letter before its name when the header shows. */
    private String headed() {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = row.findViewById(R.id.header);
            rows.append(i == 0 ? "" : ", ").append(header.getVisibility() == View.VISIBLE ? header.getText() + " " : "")
                    .append(((TextView) row.findViewById(R.id.name_entry)).getText());
        }
        return rows.toString();
    }
}
