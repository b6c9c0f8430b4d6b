package com.brirefen.android.ui.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.brirefen.android.R;
import com.brirefen.android.client.ServerStatus;
import com.brirefen.android.model.Echo;
import com.brirefen.android.registration.utils.SmsService;

import java.text.MessageFormat;

/**
 * Dialogs for a message the server could not deliver: the friend's app is too old, or the friend
 * has no account. Either way the user may send the friend a text message instead.
 */
public class SmsDialogHelper {

    /**
     * True when the "networkStatus" in args says the recipient's app is too old; otherwise the
     * recipient is not registered.
     */
    public static boolean oldApiError(Bundle args) {
        return ServerStatus.recipientNotSupported(args.getString("networkStatus"));
    }

    /**
     * Shows dialogText; "remind" texts smsText to number, "close" only closes.
     */
    public static Dialog createOldApiDialog(final Activity activity, final String number, String dialogText,
            final String smsText) {
        return new AlertDialog.Builder(activity)
                .setMessage(dialogText)
                .setPositiveButton(R.string.sms_dialog_remind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendSms(activity, number, smsText);
                    }
                })
                .setNegativeButton(R.string.sms_dialog_close, null)
                .create();
    }

    /**
     * The same dialog, inviting a friend who has no account; both texts name the friend as {0}.
     */
    public static Dialog createUserNotRegisteredDialog(Activity activity, Echo friend) {
        String dialogText = MessageFormat.format(activity.getString(R.string.not_registered_dialog),
                friend.getFirstName());
        String smsText = MessageFormat.format(activity.getString(R.string.not_registered_sms),
                friend.getFirstName());
        return createOldApiDialog(activity, friend.getNumber(), dialogText, smsText);
    }

    /**
     * With an activity the user is told the text is on its way; without one (a background
     * thread) it is sent silently.
     */
    public static void sendSms(Activity activity, String number, String text) {
        if (activity != null) {
            Toast.makeText(activity, R.string.toast_sending_sms, Toast.LENGTH_SHORT).show();
        }
        SmsService.sendMsg(number, text);
    }
}
