/*
 * Keeps cached Echo records in step with the device contacts. For an echo, updateEcho looks up the
 * contact by number and copies its name, photo id and contact id into the echo when any of them
 * differ. onChange runs this for every cached echo, saves the changed ones, and broadcasts
 * "checkMessages" with them. onContactAdded rechecks only echoes with contact id 0 and does not
 * broadcast.
 */
package com.brirefen.android.ui.contacts;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.text.TextUtils;

import com.brirefen.android.EchoApp;
import com.brirefen.android.model.ContactBean;
import com.brirefen.android.model.ContactsModel;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoStore;
import com.brirefen.android.utils.EchoCache;

import java.util.ArrayList;
import java.util.List;

public class ContactsContentObserver extends ContentObserver {
    private ContactsModel model = new ContactsModel();

    public ContactsContentObserver() {
        super(null);
    }

    public ContactsContentObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        EchoStore echoStore = EchoApp.getInstance().getEchoStore();
        List<Echo> echoes = EchoCache.getInstance().getEchoes();
        // Collects only the echoes that changed; the broadcast is sent only when at least one did.
        ArrayList<Echo> echoesToCheck = new ArrayList<Echo>(echoes.size());
        for (Echo echo : echoes) {
            boolean needToSave = updateEcho(echo);
            if (needToSave) {
                echoStore.saveEcho(echo);
                echoesToCheck.add(echo);
            }
        }
        if (echoesToCheck.size() > 0) {
            Intent intent = new Intent("checkMessages");
            intent.putParcelableArrayListExtra("echoes", echoesToCheck);
            EchoApp.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * When no contact matches the number, a ContactBean is built from the echo's own name and
     * number. The name then always matches, and the result depends only on that bean's photo id
     * and contact id. Returns true after copying the contact's values into the echo; the caller
     * does the save.
     */
    public boolean updateEcho(Echo echo) {
        ContactBean contact = model.getContactByPhoneNumber(echo.getNumber());
        if (contact == null) {
            contact = new ContactBean();
            contact.setName(echo.getFullName());
            contact.setNumber(echo.getNumber());
        }
        boolean needToSave;
        if (TextUtils.equals(contact.getName(), echo.getFullName())
                && echo.getInternalPhotoId() == contact.getPhotoId()
                && echo.getContactId() == contact.getContactId()) {
            needToSave = false;
        } else {
            needToSave = true;
            echo.setInternalPhotoId(contact.getPhotoId());
            echo.setContactId(contact.getContactId());
            echo.setFullName(contact.getName());
        }
        return needToSave;
    }

    public void onContactAdded() {
        EchoStore echoStore = EchoApp.getInstance().getEchoStore();
        List<Echo> echoes = EchoCache.getInstance().getEchoes();
        for (Echo echo : echoes) {
            // Contact id 0 marks echoes that are not linked to a contact; only these are rechecked
            // after an insert.
            if (echo.getContactId() == 0) {
                boolean needToSave = updateEcho(echo);
                if (needToSave) {
                    echoStore.saveEcho(echo);
                }
            }
        }
    }
}
