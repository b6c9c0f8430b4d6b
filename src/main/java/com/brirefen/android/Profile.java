/*
 * Keeps the user's profile in static fields, so every caller shares one copy. load copies all
 * stored values from a private SharedPreferences file into the fields, and save writes them all
 * back with commit. Setters change only memory until save is called. Both methods get their
 * context from EchoApp.getInstance, so they work only after the Application's onCreate has set it.
 * Unsaved strings default to empty and the unit to miles, but profileName starts as null.
 */
package com.brirefen.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

/**
 * User profile, kept in the application's shared preferences.
 */
public class Profile {

    /**
     * Renaming this file name would leave existing saved values unread, and load would return
     * defaults.
     */
    public static final String PREFS_NAME = "com.telenavsoftware.echoecho.android.model.Profile";
    private static final String KEY_PHONE_NUMBER = "phone_number";
    private static final String KEY_COUNTRY_CODE = "country_code";
    public static final String APPLICATION_VERSION = "17e396fc-cfe1-4e83-a7a7-973f83154573";

    private static final String KEY_PASSWORD = "password";
    private static final String KEY_C2DM_REGISTRATION_ID = "c2dm_registration_id";
    private static final String KEY_DEFAULT_UNITS = "default_units";
    public static final String ACCOUNT_TYPE = "com.brirefen.android";
    public static final String ACCOUNT_NAME = "echoecho";
    public static final String PROFILE_NAME = "profile_name";
    /**
     * Stored as an int under the default_units key, and load falls back to UNIT_MILES.
     */
    public static final int UNIT_MILES = 0;
    public static final int UNIT_KM = 1;

    public static final String MAP_STATE = "map_state";
    public static final String CONTACTS_SYNC_DATE = "contacts_sync_date";
    public static final String CONTACT_SYNC_REQUIRED = "contact_sync_required";
    public static final String MIME_PROFILE = "vnd.android.cursor.item/vnd.echoecho.profile";

    private static String phoneNumber = "";
    private static String countryCode = "";
    private static String password = "";
    /**
     * No initializer, so it is null until loaded or set. Launcher treats null or empty as first
     * run and starts registration.
     */
    private static String profileName;

    private static String c2dmRegistrationId = "";
    private static String photoUrl = "http://userpics.example/userpic-100x100.png";

    private static int distanceUnit = UNIT_MILES;

  /**
   * If EchoApp has not been created yet, the context is null and this call throws
   * NullPointerException.
   */
  private static SharedPreferences getSharedPreferences() {
    Context context = EchoApp.getInstance();
    return context.getSharedPreferences(Profile.PREFS_NAME, Context.MODE_PRIVATE);
  }

  public static void load() {
    SharedPreferences setting = getSharedPreferences();
    phoneNumber = setting.getString(KEY_PHONE_NUMBER, "");
    countryCode = setting.getString(KEY_COUNTRY_CODE, "");
    password = setting.getString(KEY_PASSWORD, "");
    // The default is the current in-memory value, so a name set before load survives when no name
    // is stored. Otherwise it stays null.
    profileName = setting.getString(PROFILE_NAME, profileName);
    c2dmRegistrationId = setting.getString(KEY_C2DM_REGISTRATION_ID, "");
    distanceUnit = setting.getInt(KEY_DEFAULT_UNITS, UNIT_MILES);
  }

  public static void save() {
    SharedPreferences setting = getSharedPreferences();
    SharedPreferences.Editor editor = setting.edit();
    editor.putString(KEY_PHONE_NUMBER, phoneNumber);
    editor.putString(KEY_COUNTRY_CODE, countryCode);
    editor.putString(KEY_PASSWORD, password);
    editor.putString(PROFILE_NAME, profileName);
    editor.putString(KEY_C2DM_REGISTRATION_ID, c2dmRegistrationId);
    editor.putInt(KEY_DEFAULT_UNITS, distanceUnit);
    // commit writes synchronously on the calling thread, and its boolean result is not checked
    // here.
    editor.commit();
  }

    /**
     * Concatenates the trimmed parts and skips null or empty ones. For example, country code "7 "
     * and phone " 123" give "7123"; an empty country code gives just "123"; both empty give "".
     */
    public static String getFullPhoneNumber() {
        String number = "";
        if (!TextUtils.isEmpty(countryCode))
            number += countryCode.trim();
        if (!TextUtils.isEmpty(phoneNumber))
            number += phoneNumber.trim();
        return number;
    }

    /**
     * Build.DEVICE is the platform's device design name, not a name chosen by the user.
     */
    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getPassword() {
        return password;
    }


    public static String getProfileName() {
        return profileName;
    }

    public static String getC2dmRegistrationId() {
        return c2dmRegistrationId;
    }

    /**
     * This setter and the ones below change only the static field, and save must be called to
     * persist the change.
     */
    public static void setPassword(String password) {
        Profile.password = password;
    }

    public static void setPhoneNumber(String phoneNumber) {
        Profile.phoneNumber = phoneNumber;
    }

    public static void setCountryCode(String countryCode) {
        Profile.countryCode = countryCode;
    }

    public static void setC2dmRegistrationId(String c2dmRegistrationId) {
        Profile.c2dmRegistrationId = c2dmRegistrationId;
    }

    public static void setProfileName(String profileName) {
        Profile.profileName = profileName;
    }

    public static String getCountryCode() {
        return countryCode;
    }


    public static String getPhotoUrl() {
        return photoUrl;
    }

    public static int getDistanceUnit() {
        return distanceUnit;
    }

    /**
     * Expected to be UNIT_MILES or UNIT_KM; other values are stored as given, without any check.
     */
    public static void setDistanceUnit(int distanceUnit) {
        Profile.distanceUnit = distanceUnit;
    }



}
