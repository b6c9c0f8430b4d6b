/*
 * Sends text messages through the platform SMS manager and passes one password from one thread to
 * another. sendInvitation and sendWakeup both go through sendMsg, which splits the text and sends
 * it as one multipart message. setPassword stores a value under passwordMutex and wakes a thread
 * blocked in waitPassword. waitPassword returns at once if a value is already stored, so the two
 * calls may happen in either order.
 */
package com.brirefen.android.registration.utils;

import java.util.ArrayList;

import android.telephony.SmsManager;

import com.brirefen.android.EchoApp;
import com.brirefen.android.R;

public class SmsService
{
    static String tag = SmsService.class.getSimpleName();

    /**
     * Holds a value from setPassword until a waitPassword call takes it; read and written only
     * while holding passwordMutex.
     */
    private static String password;

    private static Object passwordMutex = new Object();

    /**
     * Sends the message as a multipart sms.
     */
    public static void sendMsg(String toMobileNo, String msg)
    {
        SmsManager sms = SmsManager.getDefault();
        // Splits text longer than one SMS into parts, so the multipart send carries the whole
        // message.
        ArrayList<String> messages = sms.divideMessage(msg);
        sms.sendMultipartTextMessage(toMobileNo, null, messages, null, null);
    }

    public static void sendInvitation(String toMobileNo, String invitationParameter)
    {
        sendMsg(toMobileNo, invitationParameter);
    }

    public static void sendWakeup(String toMobileNo)
    {
        String wakeup_sms = EchoApp.getInstance().getString(R.string.wakeup_sms);
        sendMsg(toMobileNo, wakeup_sms);
    }

    public static String waitPassword()
    {
        String result;
        synchronized (passwordMutex)
        {
            // The wait lasts at most five minutes (300000 ms) in total, however often the thread
            // is woken.
            long deadline = System.currentTimeMillis() + 5 * 60 * 1000;
            try
            {
                long remaining;
                // Checks again after each wakeup, because wait can return before a value is set;
                // recomputing remaining keeps the deadline fixed.
                while (password == null && (remaining = deadline - System.currentTimeMillis()) > 0)
                {
                    passwordMutex.wait(remaining);
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            result = password;
            // Clearing after the read hands each value to one caller only; a null result means
            // nothing arrived before the deadline.
            password = null;
        }

        return result;
    }

    public static void setPassword(String pass)
    {
        synchronized (passwordMutex)
        {
            password = pass;
            // Wakes a single waiting thread.
            passwordMutex.notify();
        }
    }
}
