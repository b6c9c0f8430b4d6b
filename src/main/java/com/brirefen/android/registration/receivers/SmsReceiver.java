package com.brirefen.android.registration.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.brirefen.android.registration.utils.SmsService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the registration code (three lowercase letters and three digits, e.g. "pat123") out of an
 * incoming SMS and hands it to SmsService, which the signup waits on.
 */
public class SmsReceiver extends BroadcastReceiver {

    private static final Pattern CODE = Pattern.compile("\\b[a-z]{3}[0-9]{3}\\b");

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || extras.get("pdus") == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Object pdu : (Object[]) extras.get("pdus")) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, extras.getString("format"));
            if (message != null) {
                text.append(message.getMessageBody());
            }
        }
        Matcher matcher = CODE.matcher(text);
        if (matcher.find()) {
            SmsService.setPassword(matcher.group());
        }
    }
}
