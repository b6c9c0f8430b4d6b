// Stand-in for the phone network around the app's phone under Robolectric, which has a SIM with a
// number and an MCC. Push (C2DM): the app's REGISTER service request is answered with a
// REGISTRATION broadcast carrying a push id made here; a push to that id arrives as a RECEIVE
// broadcast. SMS: texts the app sends through SmsManager reach their number (the messaging server,
// or another phone that keeps them), and the sent-intents report success; texts to this phone
// arrive a second later as SMS_RECEIVED broadcasts with SMS-DELIVER PDUs. Calls are heard by the
// number's owner. step() (on the main thread) moves whatever is waiting.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import messaging.MessagingServer;

import org.robolectric.shadow.api.Shadow;

public class PhoneNetwork implements MessagingServer.Carrier {
    public static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
    /** A text takes this long to reach the phone. */
    public static final long SMS_DELAY_MILLIS = 1000;

    private final Application app;
    private final MessagingServer server;
    /** This phone's number, international digits. */
    public final String number;
    /** Broadcasts on their way to the phone, each with the time it arrives. */
    private final Queue<Object[]> toPhone = new ConcurrentLinkedQueue<>();
    private final Map<String, String> pushIds = new ConcurrentHashMap<>();
    private final Map<String, String> heard = new ConcurrentHashMap<>();
    private final Set<Intent> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Random random = new Random();

    public PhoneNetwork(Application app, MessagingServer server, String number, String mcc) {
        this.app = app;
        this.server = server;
        this.number = number;
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number("+" + number);
        shadowOf(telephony).setSimOperator(mcc + "01");
        shadowOf(telephony).setNetworkOperator(mcc + "01");
        server.setCarrier(this);
    }

    /** Answers push registrations, carries the texts the app sent, delivers what waits for the phone. */
    public void step() {
        for (Intent request : shadowOf(app).getAllStartedServices()) {
            if (seen.add(request) && REGISTER.equals(request.getAction())) {
                PendingIntent sender = request.getParcelableExtra("app");
                String pkg = sender != null ? sender.getCreatorPackage() : app.getPackageName();
                String pushId = "push-" + Long.toHexString(random.nextLong());
                pushIds.put(pushId, pkg);
                say("push id " + pushId + " for " + pkg);
                deliver(0, new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(pkg).putExtra("registration_id", pushId));
            }
        }
        SmsManagerShadow sms = Shadow.extract(SmsManager.getDefault());
        for (Object[] text; (text = sms.sent.poll()) != null; ) {
            carry((String) text[0], (String) text[1], (List<PendingIntent>) text[2]);
        }
        for (Object[] arriving : toPhone) {
            if ((Long) arriving[0] <= System.currentTimeMillis() && toPhone.remove(arriving)) {
                app.sendBroadcast((Intent) arriving[1]);
            }
        }
    }

    /** The last text or call that the owner of a number read or heard. */
    public String lastHeard(String toNumber) {
        return heard.get(toNumber.replaceAll("\\D", ""));
    }

    private void carry(String to, String text, List<PendingIntent> sentIntents) {
        if (sentIntents != null) {
            for (PendingIntent sent : sentIntents) {
                try {
                    if (sent != null) sent.send(Activity.RESULT_OK);
                } catch (PendingIntent.CanceledException e) {
                    // the app no longer listens
                }
            }
        }
        if (to.replaceAll("\\D", "").equals(server.number)) {
            say("text " + number + " -> " + to + ": " + text);
            server.receiveText(number, text);
        } else {
            text(number, to, text);
        }
    }

    @Override
    public void text(String from, String to, String text) {
        say("text " + from + " -> " + to + ": " + text);
        heard.put(to.replaceAll("\\D", ""), text);
        if (to.replaceAll("\\D", "").equals(number)) {
            deliver(SMS_DELAY_MILLIS, new Intent("android.provider.Telephony.SMS_RECEIVED")
                    .putExtra("pdus", new Object[] { deliverPdu(from, text) }).putExtra("format", "3gpp"));
        }
    }

    @Override
    public void call(String to, String speech) {
        say("call to " + to + ": \"" + speech + "\"");
        heard.put(to.replaceAll("\\D", ""), speech);
    }

    @Override
    public void push(String pushId, String message) {
        String pkg = pushIds.get(pushId);
        say("push to " + pushId + (pkg == null ? " (unknown)" : "") + ": " + message);
        if (pkg != null) {
            deliver(0, new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(pkg).putExtra("message", message));
        }
    }

    private void deliver(long delayMillis, Intent broadcast) {
        toPhone.add(new Object[] { System.currentTimeMillis() + delayMillis, broadcast });
    }

    /** A 3GPP SMS-DELIVER PDU: no SMSC, international sender, UCS-2 text, time stamp now (UTC). */
    static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = from.replaceAll("\\D", "");
        pdu.write(0);
        pdu.write(0x04);
        pdu.write(digits.length());
        pdu.write(0x91);
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (digits.charAt(i) - '0'));
        }
        pdu.write(0);
        pdu.write(0x08);
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int[] stamp = { now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), 0 };
        for (int v : stamp) {
            pdu.write((v % 10) << 4 | v / 10);
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    private static void say(String what) {
        System.out.println("  [phone network] " + what);
    }
}
