/*
 * Adds the account's full phone number and password to each request. After UI processing, a
 * wrong-credentials status clears the saved profile name and password, saves the profile, restarts
 * at Launcher and shows an error toast.
 */
package com.brirefen.android.client;

import android.content.Intent;
import android.widget.Toast;

import com.brirefen.android.EchoApp;
import com.brirefen.android.Launcher;
import com.brirefen.android.Profile;
import com.brirefen.android.R;

import org.ksoap2.serialization.SoapObject;

public class WsCallbackWithPassword extends WsCallback {

    public WsCallbackWithPassword(String method) {
        super(method);
    }

    @Override
    public void setParameters(SoapObject soapObject) {
        // The base properties come first, then Username and Password are appended.
        super.setParameters(soapObject);
        soapObject.addProperty("Username", Profile.getFullPhoneNumber());
        soapObject.addProperty("Password", Profile.getPassword());
    }

    @Override
    public void processInUi() {
        super.processInUi();
        // ServerStatus judges the status string set on this callback.
        if (ServerStatus.isWrongCredentials(getStatus())) {
            //wrong password used for this account. Clear profile and restart
            Profile.setProfileName(null);
            Profile.setPassword(null);
            Profile.save();
            Intent intent = new Intent(EchoApp.getInstance(), Launcher.class);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            EchoApp.getInstance().startActivity(intent);
            Toast.makeText(EchoApp.getInstance(), R.string.error_wrong_password, Toast.LENGTH_SHORT).show();
        }
    }
}
