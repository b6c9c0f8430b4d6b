/*
 * Holds static helpers for phone-number normalisation, display-name shortening, two-decimal
 * rounding, density scaling, storage and launcher checks. Each method is independent and keeps no
 * state except the display density, which is cached on first use. getFullMobileNo reads the user's
 * country code from Profile to complete numbers that lack one.
 */
package com.brirefen.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.telephony.PhoneNumberUtils;

import com.brirefen.android.EchoApp;
import com.brirefen.android.Profile;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.Event;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class Utils {
	
private static final String WAZE_PACKAGE_INDICATOR = "com.waze";
/**
 * Zero until the first pxToDp call, which fills it from the app's display metrics.
 */
private static float density;
	
	private static String zeroTrunkCountryCodes[] = { 
	"+93", "+355", "+213", "+244", "+54", "+374", "+61", "+43", "+994", "+880",
	"+32", "+591", "+387", "+55", "+359", "+855", "+56", "+86", "+385", "+53",
	"+243", "+593", "+20", "+291", "+251", "+358", "+33", "+49", "+233", "+91",
	"+62", "+98", "+353", "+972", "+81", "+962", "+254", "+996", "+856", "+961",
	"+218", "+370", "+389", "+60", "+373", "+976", "+382", "+212", "+264", "+977",
	"+31", "+599", "+64", "+234", "+92", "+595", "+51", "+63", "+48", "+40",
	"+966", "+381", "+232", "+421", "+386", "+27", "+82", "+94", "+249", "+597",
	"46", "+41", "+963", "+886", "+255", "+66", "+90", "+256", "+380", "+971",
	"+44", "+598", "+58", "+84", "+967", "+260", "+263",
	};
	
	private static String oneTrunkCountryCodes[] = {
		"+1", "+692", "+52", "+691",
	};

	private static String sixTrunkCountryCodes[] = {
		"36", 
	};
	
	private static String eightTrunkCountryCodes[] = {
		"+375", "+995", "+962", "+7", "+992", "+993", "+998",
	};
	
	
	/**
	 * Two nulls compare as not equal, as does a null with any string.
	 */
	public static boolean stringsAreEqual(String s1, String s2){
		return (s1!=null && s2 != null && s1.equals(s2));
	}
	
	/**
	 * Returns mobile number in full format, with a leading "+" and the country code.
	 */
	public static String getFullMobileNo(String mobileNoOriginal){
		
		// Separators are stripped first so that the prefix checks below see only digits, '+' and
		// '*'.
		String mobileNo = PhoneNumberUtils.stripSeparators(mobileNoOriginal);		 
		
		// Handle "Wildcard Numbers"
		int wildCardIndex = mobileNo.indexOf("*");
		// Only the part after the first '*' is kept, so "12*0401" becomes "0401".
		if (wildCardIndex >=0){
			mobileNo = mobileNo.substring(wildCardIndex + 1);
		}
		
		if (!mobileNo.startsWith("+")){	
			String countryCode = Profile.getCountryCode().replace("+", "");
			// With country code "+358", the input "040 123" strips to "040123", matches neither
			// this branch nor the "00" branch, loses its leading zero to "40123", and becomes
			// "+35840123".
			if (mobileNo.startsWith(countryCode)) {
				// mobileNo already has country code
				mobileNo = "+"+mobileNo;
			}else if (mobileNo.startsWith("00")){
				// International prefix "00" is replaced with "+".
				mobileNo = "+" + mobileNo.substring(2);
			}else{
				// Remove 0s from national SMS numbers
				//
				while (mobileNo.startsWith("0")){
					mobileNo = mobileNo.substring(1);
				}
				mobileNo = Profile.getCountryCode() + mobileNo;

				// Prepend '+' if it is missing, to comply with full phone number format.
				//
				if (!mobileNo.startsWith("+")){
					mobileNo = "+" + mobileNo;
				}
			}
		}
		
		return mobileNo;
	}
	

	/**
	 * A name exactly maxSize long is not returned at once, but a single word of that length comes
	 * back whole because the cut needs length above maxSize. Words after the second are dropped.
	 */
	public static String truncateName(String name, int maxSize) {		
		if (name==null){
			return "";
		}
		else{
			name = name.trim();
			if (name.length() < maxSize)
				return name;
			else{
				String fullName[] = name.split(" +");
				if (fullName.length == 1) {
					String firstName = fullName[0];
					if (firstName.length() > maxSize){
						// "Bartholomew" with maxSize 8 becomes "Barthol.", which is exactly
						// maxSize characters.
						firstName = firstName.substring(0, maxSize-1)+".";
					}
					return firstName;
				} else {
					String firstName = fullName[0];
					String lastName = fullName[1];
					// Four characters are kept back for the dot, space, initial and final dot, so
					// "Alexander Smith" with maxSize 10 gives "Alexan. S." at 10 characters.
					if (firstName.length() > maxSize-4){
						firstName = firstName.substring(0, maxSize-4)+".";
						lastName = lastName.substring(0,1);
					}else{
						lastName = lastName.substring(0,1);
					}
					return firstName+" "+lastName+".";
				}
			}
		}

	}

	public static double roundDouble(double d){
		// US symbols keep '.' as the decimal separator, so Double.valueOf can parse the result in
		// any default locale; 3.14159 formats as "3.14".
		DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		return Double.valueOf(twoDForm.format(d));
	}
	

	public static float pxToDp(float px) {
	    // Lazy cache: the density is read only once, then the argument is multiplied by it.
	    if(density == 0) density =
	            EchoApp.getInstance().getResources().getDisplayMetrics().density;

	    return px * density;
	}
	

	public static boolean canSaveToSd() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); 
	}
	
		
	
	public static boolean isDebuggable(){
		return false;
	}
	
	public static boolean locationFromFavorite(Echo echo, Event event) {
		return echo.isFavorite() && event.getMessageType().equals("inRequestLocation");
	}
	
	public static boolean isWazeInstalled(Context context){
		
		Intent i= new Intent(Intent.ACTION_MAIN,null);
		i.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> availableActivities = context.getPackageManager().queryIntentActivities(i, 0);

		// Matches the package text anywhere in the list's string form rather than checking each
		// entry's package name.
		return availableActivities.toString().contains(WAZE_PACKAGE_INDICATOR);
	}
	
}
