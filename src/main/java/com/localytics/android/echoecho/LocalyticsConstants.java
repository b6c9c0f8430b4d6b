/*
 * String constants grouped by app screen (onboarding, the EchoEcho info section, filter layout,
 * main inbox, friend actions and meeting choices), each group sharing a prefix such as REG_ or M_,
 * with most values repeating the constant name in mixed case.
 */
package com.localytics.android.echoecho;

/**
 * Localytics constants class. Holds event names and ids.
 *
 */
public class LocalyticsConstants {
	/**
	 * Unlike the other constants, this holds the app key rather than a screen tag, and it has no
	 * group prefix.
	 */
	public static final String KEY 					= "YOUR_LOCALYTICS_APP_KEY";

	// Onboarding
	public static final String REG_SPLASH 			= "REG_Splash";
	public static final String REG_SIGNU_GET_STARTED= "REG_SignUp_GetStarted";
	public static final String REG_SIGNUP_ANIMATION = "REG_SignUp_Animation";
	public static final String REG_AUTH_SEND 		= "REG_Auth_Send";
	public static final String REG_OLD_STYLE_NUMBER = "REG_Old_Style_Number";
	public static final String REG_AUTH_CONFIRMED 	= "REG_Auth_Confirmed";
	public static final String REG_SIGNUP_NAME 		= "REG_SignUp_Name";

	// EchoEcho
	public static final String EE_INFO 				= "EE_Info";
	public static final String EE_FEEDBACK 			= "EE_Feedback";

	// FilterLayout
	public static final String FL_ADD 				= "FL_Add";
	public static final String FL_EVERYONE 			= "FL_Everyone";
	public static final String FL_ECHOECHO 			= "FL_EchoEcho";

	// MainInbox
	public static final String MAIN_INBOX 			= "Main_Inbox";
	/**
	 * The main inbox group has two entries, one for the inbox screen itself and one for the
	 * find-me action.
	 */
	public static final String MAIN_FIND_ME 		= "Main_Find_Me";


	// Friend
	/* reply
	 * chat
	 * find
	 * map
	 * delete
	 * favourite
	 * call
	 * meeting
	 */
	public static final String F_REPLY 				= "F_Reply";
	public static final String F_CHAT 				= "F_Chat";
	public static final String F_FIND 				= "F_Find";
	public static final String F_MAP 				= "F_Map";
	public static final String F_DELETE 			= "F_Delete";
	public static final String F_Favorite 			= "F_Favorite";
	public static final String F_CALL 				= "F_Call";
	public static final String F_MEETING 			= "F_Meeting";
	public static final String F_RIMIND 			= "F_Remind";



	// MakeAMeeting
	/*
	 * cafe
	 * bar
	 * food
	 * suggest
	 * accept
	 */
	public static final String M_CAFE 				= "M_Cafe";
	public static final String M_BAR 				= "M_Bar";
	public static final String M_FOOD 				= "M_Food";
	public static final String M_SUGGEST 			= "M_Suggest";
	public static final String M_ACCEPT 			= "M_Accept";

}
