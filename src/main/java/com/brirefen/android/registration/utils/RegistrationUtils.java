/*
 * Static helpers with no instance state. The static initializer builds countryList and the MCC
 * index from COUNTRIES once, when the class loads. getMCC yields the code that
 * getCountryAndCountryCode looks up, and that lookup returns a "+code" string of the form
 * findDefaultNumber strips from the SIM number. The C2DM registration and sendSMS return at once;
 * their results arrive later as broadcasts. isServerReachable makes a blocking network call, and
 * the profile, telephony and package lookups read device data directly.
 */
package com.brirefen.android.registration.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.brirefen.android.client.SoapConstants;
import com.brirefen.android.widget.utils.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the registration screens: server reachability, the push (C2DM) token request, the
 * SIM's country, what the phone already knows of its owner, and the registration SMS.
 */
public class RegistrationUtils {

    /**
     * The C2DM sender account that the server pushes from.
     */
    public static final String C2DM_SENDER = "YOUR_C2DM_SENDER_ID";
    /**
     * Fired by the PendingIntent in sendSMS. The intent also carries the "com.brirefen.android"
     * category, so a receiver's filter must list both this action and that category to match.
     */
    public static final String ACTION_SMS_SENT = "com.brirefen.android.SMS_SENT";
    /**
     * isGoogleVoiceInstalled only checks whether this package is present.
     */
    private static final String GOOGLE_VOICE_PACKAGE = "com.google.android.apps.googlevoice";
    /**
     * Used for both the connect and the read in isServerReachable, so a server that does not
     * answer can hold the caller for roughly ten seconds to connect plus ten to read.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * Mobile country codes (MCC), country name and dialling code.
     */
    private static final String[] COUNTRIES = {
            "412|Afghanistan|93", "276|Albania|355", "603|Algeria|213", "544|American Samoa|1", "213|Andorra|376",
            "631|Angola|244", "365|Anguilla|1", "344|Antigua and Barbuda|1", "722|Argentina|54", "283|Armenia|374",
            "363|Aruba|297", "505|Australia|61", "232|Austria|43", "400|Azerbaijan|994", "364|Bahamas|1",
            "426|Bahrain|973", "470|Bangladesh|880", "342|Barbados|1", "257|Belarus|375", "206|Belgium|32",
            "702|Belize|501", "616|Benin|229", "350|Bermuda|1", "402|Bhutan|975", "736|Bolivia|591",
            "218|Bosnia and Herzegovina|387", "652|Botswana|267", "724|Brazil|55", "348|British Virgin Islands|1",
            "528|Brunei|673", "284|Bulgaria|359", "613|Burkina Faso|226", "642|Burundi|257", "456|Cambodia|855",
            "624|Cameroon|237", "302|Canada|1", "625|Cape Verde|238", "346|Cayman Islands|1",
            "623|Central African Republic|236", "622|Chad|235", "730|Chile|56", "460 461|China|86",
            "732|Colombia|57", "654|Comoros|269", "629|Congo|242", "630|Congo, Democratic Republic|243",
            "548|Cook Islands|682", "712|Costa Rica|506", "612|Cote d'Ivoire|225", "219|Croatia|385",
            "368|Cuba|53", "362|Curacao|599", "280|Cyprus|357", "230|Czech Republic|420", "238|Denmark|45",
            "638|Djibouti|253", "366|Dominica|1", "370|Dominican Republic|1", "514|East Timor|670",
            "740|Ecuador|593", "602|Egypt|20", "706|El Salvador|503", "627|Equatorial Guinea|240",
            "657|Eritrea|291", "248|Estonia|372", "636|Ethiopia|251", "750|Falkland Islands|500",
            "288|Faroe Islands|298", "542|Fiji|679", "244|Finland|358", "208|France|33",
            "547|French Polynesia|689", "628|Gabon|241", "607|Gambia|220", "282|Georgia|995", "262|Germany|49",
            "620|Ghana|233", "266|Gibraltar|350", "202|Greece|30", "290|Greenland|299", "352|Grenada|1",
            "340|Guadeloupe|590", "704|Guatemala|502", "611|Guinea|224", "632|Guinea-Bissau|245", "738|Guyana|592",
            "372|Haiti|509", "708|Honduras|504", "454|Hong Kong|852", "216|Hungary|36", "274|Iceland|354",
            "404 405 406|India|91", "510|Indonesia|62", "432|Iran|98", "418|Iraq|964", "272|Ireland|353",
            "425|Israel|972", "222|Italy|39", "338|Jamaica|1", "440 441|Japan|81", "416|Jordan|962",
            "401|Kazakhstan|7", "639|Kenya|254", "545|Kiribati|686", "467|Korea, North|850", "450|Korea, South|82",
            "419|Kuwait|965", "437|Kyrgyzstan|996", "457|Laos|856", "247|Latvia|371", "415|Lebanon|961",
            "651|Lesotho|266", "618|Liberia|231", "606|Libya|218", "295|Liechtenstein|423", "246|Lithuania|370",
            "270|Luxembourg|352", "455|Macau|853", "294|Macedonia|389", "646|Madagascar|261", "650|Malawi|265",
            "502|Malaysia|60", "472|Maldives|960", "610|Mali|223", "278|Malta|356", "551|Marshall Islands|692",
            "609|Mauritania|222", "617|Mauritius|230", "334|Mexico|52", "550|Micronesia|691", "259|Moldova|373",
            "212|Monaco|377", "428|Mongolia|976", "297|Montenegro|382", "354|Montserrat|1", "604|Morocco|212",
            "643|Mozambique|258", "414|Myanmar|95", "649|Namibia|264", "536|Nauru|674", "429|Nepal|977",
            "204|Netherlands|31", "546|New Caledonia|687", "530|New Zealand|64", "710|Nicaragua|505",
            "614|Niger|227", "621|Nigeria|234", "242|Norway|47", "422|Oman|968", "410|Pakistan|92", "552|Palau|680",
            "714|Panama|507", "537|Papua New Guinea|675", "744|Paraguay|595", "716|Peru|51", "515|Philippines|63",
            "260|Poland|48", "268|Portugal|351", "330|Puerto Rico|1", "427|Qatar|974", "647|Reunion|262",
            "226|Romania|40", "250|Russia|7", "635|Rwanda|250", "356|Saint Kitts and Nevis|1", "358|Saint Lucia|1",
            "308|Saint Pierre and Miquelon|508", "360|Saint Vincent and the Grenadines|1", "549|Samoa|685",
            "292|San Marino|378", "626|Sao Tome and Principe|239", "420|Saudi Arabia|966", "608|Senegal|221",
            "220|Serbia|381", "633|Seychelles|248", "619|Sierra Leone|232", "525|Singapore|65", "231|Slovakia|421",
            "293|Slovenia|386", "540|Solomon Islands|677", "637|Somalia|252", "655|South Africa|27",
            "659|South Sudan|211", "214|Spain|34", "413|Sri Lanka|94", "634|Sudan|249", "746|Suriname|597",
            "653|Swaziland|268", "240|Sweden|46", "228|Switzerland|41", "417|Syria|963", "466|Taiwan|886",
            "436|Tajikistan|992", "640|Tanzania|255", "520|Thailand|66", "615|Togo|228", "539|Tonga|676",
            "374|Trinidad and Tobago|1", "605|Tunisia|216", "286|Turkey|90", "438|Turkmenistan|993",
            "376|Turks and Caicos Islands|1", "641|Uganda|256", "255|Ukraine|380", "424 430 431|United Arab Emirates|971",
            "234 235|United Kingdom|44", "310 311 312 313 314 315 316|United States|1", "748|Uruguay|598",
            "434|Uzbekistan|998", "541|Vanuatu|678", "734|Venezuela|58", "452|Vietnam|84",
            "543|Wallis and Futuna|681", "421|Yemen|967", "645|Zambia|260", "648|Zimbabwe|263"};

    /**
     * "Name(+code)" per country, in COUNTRIES' (alphabetical) order.
     */
    public static String[] countryList = new String[COUNTRIES.length];

    /**
     * Maps each MCC to its position in COUNTRIES and countryList. A country with several MCCs gets
     * one key for each, so "234" and "235" both map to the United Kingdom index.
     */
    private static final Map<String, Integer> countryIndexByMcc = new HashMap<String, Integer>();

    static {
        // The split uses "\\|" because split takes a regex. For example, "302|Canada|1" gives the
        // countryList entry "Canada(+1)" and the map key "302".
        for (int i = 0; i < COUNTRIES.length; i++) {
            String[] fields = COUNTRIES[i].split("\\|");
            countryList[i] = fields[1] + "(+" + fields[2] + ")";
            // Several MCCs are separated by spaces. If one MCC were listed twice, the later entry
            // would win.
            for (String mcc : fields[0].split(" ")) {
                countryIndexByMcc.put(mcc, i);
            }
        }
    }

    /**
     * True when the messaging server answers over HTTP at all.
     */
    public static boolean isServerReachable() {
        // Any HTTP status counts as reachable, error codes included. Only an IOException, such as
        // an unknown host, a refused connection or a timeout, gives false. The call blocks the
        // calling thread.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SoapConstants.SERVICE_URL).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Asking for the response code forces the request to go out; openConnection alone does
            // not connect.
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Asks C2DM for a push token. The answer comes as a REGISTRATION broadcast.
     */
    public static void startC2DMIDRequestService(Context context) {
        // The intent is pointed at one package so that only that service picks it up. "app" is a
        // PendingIntent that identifies this application, and "sender" names the pushing account.
        // The token is not returned here.
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage("com.google.android.gsf");
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        intent.putExtra("sender", C2DM_SENDER);
        context.startService(intent);
    }

    /**
     * The SIM's mobile country code, "-1" when there is none.
     */
    public static String getMCC(Context context) {
        // getSimOperator gives MCC followed by MNC, so "310260" yields "310". An empty string when
        // there is no SIM gives "-1", which is not in the index, so getCountryAndCountryCode falls
        // back to its defaults.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "-1";
    }

    /**
     * {name, "+code", index in countryList}; an unknown MCC gives {"", "", "0"}.
     */
    public static String[] getCountryAndCountryCode(String mcc, Context context) {
        // For example, "235" finds the United Kingdom index and returns {"United Kingdom", "+44",
        // that index}. Any MCC not in the index, "-1" included, gives the fallback, whose "0"
        // points at the first countryList entry.
        Integer index = countryIndexByMcc.get(mcc);
        if (index == null) {
            return new String[]{"", "", "0"};
        }
        // Only the index is stored, so the entry is split again to get its name and code.
        String[] fields = COUNTRIES[index].split("\\|");
        return new String[]{fields[1], "+" + fields[2], Integer.toString(index)};
    }

    /**
     * The phone owner's name from the device's own profile, "" when unknown.
     */
    public static String findDefaultName(Context context) {
        // A null cursor, an empty profile or a null name all leave the empty default.
        String name = "";
        Cursor cursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                new String[]{ContactsContract.Profile.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    /**
     * The SIM's own number without the given "+code" prefix, "" when unknown.
     */
    public static String findDefaultNumber(Context context, String countryCode) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number;
        // Reading the line number can throw SecurityException when the app lacks the phone
        // permission. That case is treated like an unknown number.
        try {
            number = telephonyManager.getLine1Number();
        } catch (SecurityException e) {
            number = null;
        }
        if (number == null) {
            return "";
        }
        // The prefix is removed only on an exact string match. "+441234567890" with "+44" gives
        // "1234567890", while a number stored without "+" comes back unchanged. An empty
        // countryCode matches every number and removes nothing.
        if (number.startsWith(countryCode)) {
            number = number.substring(countryCode.length());
        }
        return number;
    }

    public static boolean isGoogleVoiceInstalled(Context context) {
        try {
            // Any installed version counts; NameNotFoundException means the package is absent.
            // Flag 0 asks for no extra package details.
            context.getPackageManager().getPackageInfo(GOOGLE_VOICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sends the text; the result comes as an ACTION_SMS_SENT broadcast.
     */
    public static void sendSMS(Context context, String to, String text) {
        // Request code 0 and no flags, and the intent is equal on every call, so repeated sends
        // share one PendingIntent. The null delivery intent means no delivery report is asked for.
        Intent sent = new Intent(ACTION_SMS_SENT);
        sent.addCategory("com.brirefen.android");
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, sent, 0);
        SmsManager.getDefault().sendTextMessage(to, null, text, sentIntent, null);
    }

    /**
     * Shows the user's photo. Without one yet, the phone owner's profile photo becomes it.
     */
    public static void setDefaultPhoto(Context context, ImageView photoView) {
        // The file name is appended directly to Settings.ECHO_DIR. An existing file always wins,
        // so the profile photo is copied at most once.
        File photoFile = new File(Settings.ECHO_DIR + "my_photo.jpg");
        if (!photoFile.exists()) {
            // The stream is null when the profile has no photo, and decodeStream gives null for
            // undecodable data; either way nothing is written.
            InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContactsContract.Profile.CONTENT_URI);
            Bitmap photo = in == null ? null : BitmapFactory.decodeStream(in);
            if (photo != null) {
                try {
                    in.close();
                    // Creates the directory if it is missing before the file is opened.
                    new File(Settings.ECHO_DIR).mkdirs();
                    FileOutputStream out = new FileOutputStream(photoFile);
                    // Written as JPEG at full quality (100).
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (IOException e) {
                    // A failed write is only logged. The check below then decides whether anything
                    // is shown.
                    e.printStackTrace();
                }
            }
        }
        // Checked again because the copy above may have been skipped or may have failed; without
        // the file, the view keeps its current image.
        if (photoFile.exists()) {
            photoView.setImageURI(Settings.MY_PHOTO_URI);
        }
    }
}
