/*
 * Registers four numbers on a local MessagingServer, one of them the user's own, and fills the
 * phone book with numbers written in national, international and 00-prefixed forms, plus one
 * contact with none. It then runs ContactsSyncHelper.sync and waits for the store's echo contacts
 * to fill. Finally it checks that the store holds the registered numbers in + form and that
 * ContactsModel marks exactly those contacts.
 */
package com.brirefen.android.sync;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.brirefen.android.EchoApp;
import com.brirefen.android.Profile;
import com.brirefen.android.model.ContactBean;
import com.brirefen.android.model.ContactsModel;
import com.brirefen.android.sync.syncadapter.ContactsSyncHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import local.Local;
import messaging.Friend;
import messaging.MessagingServer;
import phone.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServers() {
        Local.stop();
    }

    /** sync() asks the server about every number in the phone book; the registered ones mark their contacts. */
    @Test
    public void syncMarksExactlyTheRegisteredNumbers() throws Exception {
        MessagingServer server = new MessagingServer("15550100", Map.of()).start();
        Phone phone = new Phone(app, server, "447700900001", "234");
        Friend me = new Friend(phone.network, "447700900001", "Me").register();
        Profile.setCountryCode("+44");
        Profile.setPhoneNumber("7700900001");
        // The profile holds the password the server issued at the user's own registration.
        Profile.setPassword(me.password);
        new Friend(phone.network, "447700900002", "Ada").register();
        new Friend(phone.network, "447700900004", "Charles").register();
        new Friend(phone.network, "33612345678", "Dora").register();
        phone.phoneBook.add("Ada", 0, "07700 900002");
        phone.phoneBook.add("Bob", 0, "+44 7700 900003");
        // Charles's first number is unregistered and his second is registered, and the registered
        // one is enough to mark him.
        phone.phoneBook.add("Charles", 0, "07700900005", "+447700900004");
        // Mary has no number at all and stays unmarked.
        phone.phoneBook.add("Mary", 0);
        phone.phoneBook.add("Dora", 0, "0033 6 12 34 56 78"); // dialled abroad with 00

        // Resetting the last remote sync time to 0 makes the check run now.
        ContactsSyncHelper.getInstance().setRemoteSyncTime(0);
        ContactsSyncHelper.getInstance().sync();
        phone.waitFor("the contacts check", () -> !EchoApp.getInstance().getEchoStore().getEchoContacts().isEmpty());

        // Numbers come back in + form. With the +44 country code, 07700 900002 becomes
        // +447700900002, and the 00 prefix becomes +.
        assertEquals(new HashSet<>(Arrays.asList("+447700900002", "+447700900004", "+33612345678")),
                new HashSet<>(EchoApp.getInstance().getEchoStore().getEchoContacts()));
        List<ContactBean> contacts = new ContactsModel().getEchoContacts();
        StringBuilder marked = new StringBuilder();
        for (ContactBean contact : contacts) {
            marked.append(contact.getName()).append(contact.isEchoContact() ? "+ " : " ");
        }
        // Contacts come sorted by name, so Dora precedes Mary though she was added later. A +
        // follows each marked one, and Bob's number is not registered.
        assertEquals("Ada+ Bob Charles+ Dora+ Mary ", marked.toString());
    }
}
