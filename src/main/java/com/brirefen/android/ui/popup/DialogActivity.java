package com.brirefen.android.ui.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.brirefen.android.EchoApp;
import com.brirefen.android.R;
import com.brirefen.android.model.Echo;
import com.brirefen.android.ui.contacts.ContactsContentObserver;
import com.brirefen.android.utils.EchoCache;

/**
 * A popup over the calling screen (the activity's own window is see-through): it offers to add
 * a friend who is not in the phone's contacts to them.
 */
public class DialogActivity extends Activity implements DialogInterface.OnClickListener {

    private static final String EXTRA_ECHO_ID = "echoId";
    private static final int ADD_CONTACT_CODE = 12345;

    private Echo echo;

    /**
     * Offers it once for each friend without a contact: the flag is saved before the popup shows.
     * Returns true when it shows the popup, and the caller then stays where it is.
     */
    public static boolean showContactSuggestionPopup(Activity activity, Echo echo) {
        if (echo.getContactId() != 0 || echo.isContactDialogShown()) {
            return false;
        }
        echo.setContactDialogShown(true);
        EchoApp.getInstance().getEchoStore().saveEcho(echo);

        Intent intent = new Intent(activity, DialogActivity.class);
        intent.putExtra(EXTRA_ECHO_ID, echo.getId());
        activity.startActivity(intent);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        echo = EchoCache.getInstance().getEchoById(getIntent().getLongExtra(EXTRA_ECHO_ID, 0));
        if (echo == null) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.add_contact_msg, echo.getFullName()))
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, this)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) {
            finish();
            return;
        }
        // The contacts app's new-contact screen, filled in with the friend's name and number.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, echo.getFullName());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, echo.getNumber());
        startActivityForResult(intent, ADD_CONTACT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // As in ContactsActivity: a saved contact is linked to the echoes that have none yet.
        if (requestCode == ADD_CONTACT_CODE && data != null) {
            new ContactsContentObserver().onContactAdded();
        }
        finish();
    }
}
