// Stand-in for the part of SmsManager that needs the phone's SMS service, which Robolectric does
// not have: divideMessage cuts a text into the parts of a multipart text (153 characters each,
// one part when it fits in 160), as the platform does for plain text. Sending stays Robolectric's,
// and each text sent is also queued in order (Robolectric keeps only the last), for PhoneNetwork to
// carry. Registered in src/test/resources/robolectric.properties.
package phone;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class SmsManagerShadow extends ShadowSmsManager {
    /** Each text sent and not carried yet, in order: { to, text, sent-intents }. */
    final Queue<Object[]> sent = new ConcurrentLinkedQueue<>();

    @Implementation
    @Override
    protected void sendTextMessage(String to, String center, String text, PendingIntent sentIntent, PendingIntent delivered) {
        super.sendTextMessage(to, center, text, sentIntent, delivered);
        sent.add(new Object[] { to, text, Collections.singletonList(sentIntent) });
    }

    @Implementation
    @Override
    protected void sendMultipartTextMessage(String to, String center, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> delivered) {
        super.sendMultipartTextMessage(to, center, parts, sentIntents, delivered);
        sent.add(new Object[] { to, String.join("", parts), sentIntents });
    }

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<>();
        int size = text.length() <= 160 ? 160 : 153;
        for (int start = 0; start < text.length(); start += size) {
            parts.add(text.substring(start, Math.min(text.length(), start + size)));
        }
        return parts;
    }
}
