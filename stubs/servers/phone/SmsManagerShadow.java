package phone;

import android.telephony.SmsManager;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Stand-in for the part of SmsManager that needs the phone's SMS service, which Robolectric does
 * not have: divideMessage cuts a text into the parts of a multipart text (153 characters each,
 * one part when it fits in 160), as the platform does for plain text. Sending stays Robolectric's
 * (PhoneNetwork carries what is sent). Registered in src/test/resources/robolectric.properties.
 */
@Implements(SmsManager.class)
public class SmsManagerShadow extends ShadowSmsManager {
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
