/*
 * Holds the string names used to talk to the SOAP messaging service through ksoap2. The callbacks
 * in this package pass its METHOD values to their WsCallbackWithPassword constructors as operation
 * names. They use its PROPERTY and nested-interface values as keys for SoapObject.addProperty, and
 * its TYPE and status values as property contents. The nested interfaces group the keys for one
 * operation or message kind. Sub-interfaces inherit the shared Message keys, so a name like
 * LiveLocationMessage.INDOOR_VENUE reaches up through LocationMessage.
 */
package com.brirefen.android.client;

public class SoapConstants {
   /**
    * Namespace and endpoint for the service; neither is referenced by the callbacks shown here.
    */
   public static String SERVICE_NAMESPACE = "http://messaging.example/";
   public static String SERVICE_URL = "https://api12.messaging.example/Messaging.asmx?WSDL;ConnectionTimeout=10000";

   /**
    * Operation names for registration and profile calls; each value must match the service's
    * operation name exactly.
    */
   public static String METHOD_REGISTRATION_PROFILE = "Profile";

   public static String METHOD_REGISTRATION_PASSWORD_CHANGE_REQUEST = "PasswordChangeRequest";
   public static String METHOD_REGISTRATION_TYPE_CHECK = "RegistrationTypeCheck";
   public static String METHOD_REGISTRATION_GET_NUMBER_2 = "RegistrationGetNumber2";
   public static String METHOD_REGISTRATION_REQUEST = "RegistrationRequest";
   public static String METHOD_REGISTRATION_SET_SMS_NAME = "SetSMSName";
   public static String METHOD_REGISTRATION_REQUEST_CALL = "RegistrationRequestCall";
   public static String METHOD_REGISTRATION_SET_AVATAR = "AvatarSet";
   public static String METHOD_REGISTRATION_SET_ANDROID_TOKEN = "SetiAndroidToken";

   /**
    * Keys for a meeting-place search request and for reading its results, where LOCATION_ITEMS
    * names the list of returned places.
    */
   public interface PoiSearch {
      final static String METHOD = "SearchMeetingPlace";
      final static String MEETING_PLACE_TYPE = "MeetingPlaceType";
      final static String MEETING_PLACE_METHOD = "MeetingPlaceMethod";
      final static String RADIUS = "Radius";
      final static String TOP_COORDINATE = "TopCoordinate";
      final static String LEFT_COORDINATE = "LeftCoordinate";
      final static String BOTTOM_COORDINATE = "BottomCoordinate";
      final static String RIGHT_COORDINATE = "RightCoordinate";
      final static String LATITUDE = "Latitude";
      final static String LONGITUDE = "Longitude";
      final static String CUSTOM_SEARCH_TEXT = "CustomSearchText";
      final static String NAME = "Name";
      final static String ADDRESS = "Address";
      final static String MEETING_PLACE_ID = "MeetingPlaceId";
      final static String LOCATION_ITEMS = "Location_Items";

   }

   /**
    * Keys common to every outgoing message kind. Interface fields are implicitly public static
    * final, and each sub-interface below inherits these keys.
    */
   public interface Message {
      final static String MESSAGE_ID = "MessageId";
      final static String MESSAGE_TYPE = "MessageType";
      final static String TO_MOBILE_NO = "ToMobileNo";
      final static String SMS_INVITATION = "InvitationParameter";
      final static String PARENT_MESSAGE_ID = "ParentMessageId";
   }
   /**
    * Keys for a message carrying a position. Latitude, longitude and accuracy are sent by the
    * callbacks as Double.toString text.
    */
   public interface LocationMessage extends Message{
      final static String METHOD = "SendMessageWithLocation";

      final static String ACCURACY = "Accuracy";
      final static String LATITUDE = "Latitude";
      final static String LONGITUDE = "Longitude";
      final static String INDOOR_VENUE = "IndoorVenue";
      final static String INDOOR_FLOOR = "IndoorFloor";
   }

   /**
    * Chat message operation; CHAT is the key for the text body.
    */
   public interface ChatMessage  extends Message{
      final static String METHOD = "SendMessageWithChat";
      final static String CHAT = "Chat";
   }

   /**
    * Keys for proposing a meeting place, as sent by SuggestMeetingPlaceCallback.
    */
   public interface PoiSuggestMessage extends Message{

      final static String METHOD = "SendMessageWithMeetingPlace";

      /**
       * Value placed under MESSAGE_TYPE to mark the message as a meeting-place suggestion.
       */
      final static String TYPE_SUGGEST = "MeetingPlace";

      final static String MEETING_PLACE_TYPE = "MeetingPlaceType";
      final static String MEETING_PLACE_METHOD = "MeetingPlaceMethod";
      final static String MEETING_PLACE_ID = "MeetingPlaceId";
      final static String LOCATION_NAME = "LocationName";
      final static String LOCATION_ADDRESS = "LocationStreetAddress";
      final static String CUSTOM_SEARCH_TEXT = "CustomSearchText";
      final static String LATITUDE = "Latitude";
      final static String LONGITUDE = "Longitude";
      /**
       * The free-text note travels under the key "Chat", the same name ChatMessage uses for its
       * body.
       */
      final static String MESSAGE = "Chat";

   }

   /**
    * Accepting a meeting place is sent through the generic SendMessage operation. TYPE_ACCEPT
    * carries the same string as TYPE_MEETING_PLACE_ACCEPTED below.
    */
   public interface PoiAcceptMessage extends Message{
      final static String METHOD = "SendMessage";
      final static String TYPE_ACCEPT = "Meeting_place_Accepted";
   }

   /**
    * Live-location messages add a session timeout to the location keys. SuggestLiveCallback sends
    * it as an int number of minutes, taken from the event's live session timeout.
    */
   public interface LiveLocationMessage extends LocationMessage{
      final static String SESSION_TIMEOUT = "SessionTimeout";
   }

   /**
    * Keys used with live-location items, including per-user status and the seconds left in a
    * session.
    */
   public interface SendLiveLocation{
      final static String LOCATION_ITEMS = "LiveViewLocationItems";
      final static String SESSION_REMAIN_SECS = "SessionRemainSeconds";

      final static String USERNAME = "Username";
      final static String STATUS = "Status";
      final static String STATUS_REQUEST_ACCEPT = "Request_Accept";

      final static String LATITUDE = "Latitude";
      final static String LONGITUDE = "Longitude";
      final static String ACCURACY = "Accuracy";
      final static String DATE_CREATED = "DateCreated";
      final static String DISPLAY_NAME = "DisplayName";
   }

   /**
    * Operation and keys for reporting a client action to the service log.
    */
   public interface LogAction{

      final static String METHOD = "LogAction";

      final static String LOG_TYPE = "LogType";
      final static String VALUE = "Value";
      final static String TEMP_USER_ID = "TempUserId";
   }

   /**
    * Operation that returns a log token, read back under TOKEN.
    */
   public interface LogGetToken{

      final static String METHOD = "LogTokenGet";

      final static String TOKEN = "Token";
   }



   /**
    * Top-level property keys shared by many operations. Several repeat a nested-interface key with
    * the same text, so either constant produces the same wire name.
    */
   public final static String PROPERTY_USERNAME = "Username";
   public final static String PROPERTY_PASSWORD = "Password";
   public final static String PROPERTY_COUNTRYCODE= "CountryCode";
   public final static String PROPERTY_MOBILE_NUMBER = "MobileNumber";
   public final static String PROPERTY_DEVICE_MODEL = "DeviceModel";
   public final static String PROPERTY_DISPLAY_NAME = "DisplayName";
   public final static String PROPERTY_C2DM_TOKEN = "Token";
   public final static String PROPERTY_ANDROID_TOKEN = "AndroidToken";
   public final static String PROPERTY_AVATAR = "Avatar";
   public final static String PROPERTY_AVATAR_CHANGE_DATE = "AvatarChangeDate";
   public final static String PROPERTY_AVATAR_URL = "AvatarUrl";
   public final static String PROPERTY_APPLICATION_VERSION = "ApplicationVersion";


   /**
    * CODE and ERROR_MESSAGE name the result fields of a response.
    */
   public final static String PROPERTY_CODE = "Code";
   public final static String PROPERTY_ERROR_MESSAGE = "ErrorMessage";
   public final static String PROPERTY_SMS_NAME = "SMSName";
   public final static String PROPERTY_MCC = "MCC";

   public final static String PROPERTY_STATUS = "Status";

   public final static String PROPERTY_LIVE_VIEW_ID = "LiveViewId";
   public final static String PROPERTY_LIVE_VIEW_STATUS= "LiveViewStatus";
   public final static String PROPERTY_LIVE_VIEW_TIMEOUT= "LiveViewTimeOut";


   public final static String PROPERTY_TO_MOBILE_NO= "ToMobileNo";

   /**
    * Differs from PROPERTY_SMS_NAME only in letter case, and XML element names are case-sensitive,
    * so the two are distinct wire names.
    */
   public final static String PROPERTY_Sms_NAME = "SmsName";

   public final static String PROPERTY_DATE_CREATED= "DateCreated";

   public final static String PROPERTY_LATITUDE = "Latitude";
   public final static String PROPERTY_LONGITUDE = "Longitude";
   public final static String PROPERTY_ACCURACY = "Accuracy";

   public final static String PROPERTY_MESSAGES = "Messages";

   public final static String PROPERTY_MESSAGE_ID = "MessageId";
   /**
    * Its value, "MessageParentId", differs from Message.PARENT_MESSAGE_ID ("ParentMessageId"), so
    * the two constants are not interchangeable.
    */
   public final static String PROPERTY_PARENT_MESSAGE_ID = "MessageParentId";
   public final static String PROPERTY_MESSAGE_TYPE = "MessageType";
   public final static String PROPERTY_CHAT_MESSAGE = "Chat";
   public final static String PROPERTY_FROM_MOBILE_NUMBER = "FromMobileNo";
   public final static String PROPERTY_FROM_DISPLAY_NAME = "FromDisplayName";
   public final static String PROPERTY_MESSAGE = "Message";
   public final static String PROPERTY_PUSH_TYPE = "PushType";

   public final static String PROPERTY_MEETING_PLACE_TYPE = "MeetingPlaceType";
   public final static String PROPERTY_MEETING_PLACE_METHOD = "MeetingPlaceMethod";
   public final static String PROPERTY_MEETING_PLACE_ID = "MeetingPlaceId";
   public final static String PROPERTY_LOCATION_NAME = "LocationName";
   public final static String PROPERTY_LOCATION_STREET_ADDRESS = "LocationStreetAddress";



   public final static String PROPERTY_INDOOR_VENUE = "IndoorVenue";



   /**
    * Message-type values, as opposed to the property keys above.
    */
   public final static String TYPE_LIVE = "LiveView";
   public final static String TYPE_CHAT = "Chat";
   public final static String TYPE_CHAT_RECEIVED = "Chat_Received";
   public final static String TYPE_LOCATION = "Location";
   public final static String TYPE_MEETING_PLACE = "Meeting_place";
   public final static String TYPE_MEETING_PLACE_ACCEPTED = "Meeting_place_Accepted";

   public final static String TYPE_WHERE_ARE_YOU = "Where_Are_You";

   /**
    * Live-view status values. StopLiveCallback sends its stop status as a literal rather than a
    * constant from here.
    */
   public final static String LIVE_STATUS_SUGGEST = "Request_Waitnig";
   public final static String LIVE_STATUS_ACCEPT = "LiveView_Request_Accept";


   /**
    * Operation names for live-view and message polling calls. METHOD_LIVE_STATUS_SET is the
    * operation StopLiveCallback invokes.
    */
   public final static String METHOD_SEND_LIVE_LOCATION= "LiveViewSendLocation";
   public final static String METHOD_CLEAR_LIVE_VIEW_MESSAGES = "LiveViewMessagesClear";

   public final static String METHOD_CHECK_MESSAGES2 = "CheckMessages2" ;
   public final static String METHOD_CHECK_MESSAGES_RECEIVED = "CheckMessagesReceived";

   public final static String METHOD_ROBOT_START = "RobotStart";
   public final static String METHOD_LIVE_STATUS_SET = "LiveViewStatusSet";

}
