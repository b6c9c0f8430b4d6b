/*
 * Each screen registers its own instance, and each constructor fills exactly one of four target
 * fields. onReceive dispatches on the intent's action. The push token goes only to a Launcher. An
 * SMS failure or a C2DM message goes to the first non-null screen, checked in the order profile,
 * send-SMS, input-name. Any action or target outside those cases is ignored.
 */
package com.brirefen.android.c2dm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brirefen.android.Launcher;
import com.brirefen.android.registration.activity.RegistrationInputNameActivity;
import com.brirefen.android.registration2.activity.ProfileActivity;
import com.brirefen.android.registration2.activity.SendSmsActivity;

/**
 * Push (C2DM) and SMS results for the registration screen that registered it: the push token for
 * the Launcher, the registration SMS failing and the server's push for the screens that send it
 * (ProfileActivity, SendSmsActivity, RegistrationInputNameActivity).
 */
public class RegisterPushTokenBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_SMS_SENT = "com.brirefen.android.SMS_SENT";

    /**
     * Only the field set by the constructor is non-null, so the if/else chains below reach at most
     * one target.
     */
    private Launcher launcher;
    private ProfileActivity profileActivity;
    private SendSmsActivity sendSmsActivity;
    private RegistrationInputNameActivity inputNameActivity;

    public RegisterPushTokenBroadcastReceiver(Launcher launcher) {
        this.launcher = launcher;
    }

    public RegisterPushTokenBroadcastReceiver(ProfileActivity profileActivity) {
        this.profileActivity = profileActivity;
    }

    public RegisterPushTokenBroadcastReceiver(SendSmsActivity sendSmsActivity) {
        this.sendSmsActivity = sendSmsActivity;
    }

    public RegisterPushTokenBroadcastReceiver(RegistrationInputNameActivity inputNameActivity) {
        this.inputNameActivity = inputNameActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A receiver built for a screen skips this branch. The REGISTRATION action then matches
        // neither later branch, so the token is dropped.
        if (ACTION_REGISTRATION.equals(action) && launcher != null) {
            // The registration id is missing when C2DM answers with an "error" extra.
            launcher.onPushTokenReceived(intent.getStringExtra("registration_id"));
        } else if (ACTION_SMS_SENT.equals(action) && getResultCode() != Activity.RESULT_OK) {
            // Only a result code other than RESULT_OK gets this far, so a successful send does
            // nothing. A Launcher-built receiver ignores failures too, because all three screen
            // fields are null.
            if (profileActivity != null) {
                profileActivity.onError(ProfileActivity.ERROR_CODE_SMS_SEND_FAILED);
            } else if (sendSmsActivity != null) {
                sendSmsActivity.onError(SendSmsActivity.ERROR_CODE_SMS_SEND_FAILED);
            } else if (inputNameActivity != null) {
                inputNameActivity.onError(RegistrationInputNameActivity.ERROR_CODE_SMS_SEND_FAILED);
            }
        } else if (ACTION_RECEIVE.equals(action)) {
            // The message's extras are never read. Any C2DM message that arrives is taken as the
            // registration's confirmation.
            if (profileActivity != null) {
                profileActivity.confirmRegistration();
            } else if (sendSmsActivity != null) {
                sendSmsActivity.confirmRegistration();
            } else if (inputNameActivity != null) {
                inputNameActivity.confirmRegistration();
            }
        }
    }
}
