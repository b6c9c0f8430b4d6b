/*
 * Holds integer resource identifiers under readable names. The Type classes are public static int
 * fields set to fixed literal values. The Layout, Id, Xml and Strings classes hold final aliases
 * for R entries. For code that uses these aliases, a renamed R entry needs changing only in its
 * alias line.
 */
package com.daltato.resources;

public final class ResourceIds {
  /**
   * These fields are not final, so Java does not inline them into callers. Each use reads the
   * current value, and any code can reassign one, which then affects every later reader.
   */
  public static final class Type02 {
    /**
     * Values are fixed literals; nothing in this class computes or checks them, so uniqueness
     * across classes rests on the literals alone.
     */
    public static int id7f020000 = 2130837504;

    public static int id7f020001 = 2130837505;

    public static int id7f020002 = 2130837506;

    public static int id7f020003 = 2130837507;

    public static int id7f020004 = 2130837508;

    public static int id7f020005 = 2130837509;

    public static int id7f020006 = 2130837510;

    public static int id7f020007 = 2130837511;

    public static int id7f020008 = 2130837512;

    public static int id7f020009 = 2130837513;

    public static int id7f02000a = 2130837514;

    public static int id7f02000b = 2130837515;

    public static int id7f02000c = 2130837516;
  }

  /**
   * Fields here are declared out of numeric order, so find an identifier by its name, not by its
   * position in the list.
   */
  public static final class Type09 {
    public static int id7f09000d = 2131296269;

    public static int id7f090002 = 2131296258;

    public static int id7f090001 = 2131296257;

    public static int id7f090003 = 2131296259;

    public static int id7f090000 = 2131296256;

    public static int id7f090017 = 2131296279;

    public static int id7f090018 = 2131296280;

    public static int id7f09001b = 2131296283;

    public static int id7f09001e = 2131296286;

    public static int id7f090021 = 2131296289;

    public static int id7f09000a = 2131296266;

    public static int id7f090008 = 2131296264;

    public static int id7f090009 = 2131296265;

    public static int id7f090007 = 2131296263;

    public static int id7f09000e = 2131296270;

    public static int id7f090011 = 2131296273;

    public static int id7f09000f = 2131296271;

    public static int id7f090010 = 2131296272;

    public static int id7f090015 = 2131296277;

    public static int id7f090012 = 2131296274;

    public static int id7f09000b = 2131296267;

    public static int id7f09000c = 2131296268;

    public static int id7f090014 = 2131296276;

    public static int id7f090025 = 2131296293;

    public static int id7f090024 = 2131296292;

    public static int id7f090023 = 2131296291;

    public static int id7f090022 = 2131296290;

    public static int id7f09001a = 2131296282;

    public static int id7f090019 = 2131296281;

    public static int id7f090020 = 2131296288;

    public static int id7f09001f = 2131296287;

    public static int id7f09001d = 2131296285;

    public static int id7f09001c = 2131296284;

    public static int id7f09002b = 2131296299;

    public static int id7f090016 = 2131296278;

    public static int id7f090028 = 2131296296;

    public static int id7f090026 = 2131296294;

    public static int id7f090006 = 2131296262;

    public static int id7f090005 = 2131296261;

    public static int id7f090004 = 2131296260;

    public static int id7f090029 = 2131296297;

    public static int id7f09002a = 2131296298;

    public static int id7f090027 = 2131296295;

    public static int id7f090013 = 2131296275;
  }

  /**
   * Same pattern as Type02: non-final public static ints, each set to its own literal.
   */
  public static final class Type03 {
    public static int id7f030000 = 2130903040;

    public static int id7f030001 = 2130903041;

    public static int id7f030002 = 2130903042;

    public static int id7f030003 = 2130903043;

    public static int id7f030004 = 2130903044;

    public static int id7f030005 = 2130903045;

    public static int id7f030006 = 2130903046;

    public static int id7f030007 = 2130903047;

    public static int id7f030008 = 2130903048;

    public static int id7f030009 = 2130903049;

    public static int id7f03000a = 2130903050;

    public static int id7f03000b = 2130903051;

    public static int id7f03000c = 2130903052;

    public static int id7f03000d = 2130903053;

    public static int id7f03000e = 2130903054;
  }

  /**
   * Like the other Type classes, this holds a single non-final field.
   */
  public static final class Type08 {
    public static int id7f080000 = 2131230720;
  }

  /**
   * Also declared out of numeric order; look values up by name.
   */
  public static final class Type06 {
    public static int id7f060000 = 2131099648;

    public static int id7f060006 = 2131099654;

    public static int id7f060002 = 2131099650;

    public static int id7f060001 = 2131099649;

    public static int id7f060003 = 2131099651;

    public static int id7f060005 = 2131099653;

    public static int id7f060004 = 2131099652;
  }

  /**
   * A single non-final identifier, like the one in Type08.
   */
  public static final class Type04 {
    public static int id7f040000 = 2130968576;
  }

  /** The SDK's layouts, by the names their callers use (aapt's R). */
  public static final class Layout {
    /**
     * Each field takes its value from an R.layout entry, so callers can reference layouts through
     * these names.
     */
    public static final int loadingActivity = R.layout.sdk_loading_activity;
    /**
     * loadingStatusItem and listSelectorItem resolve to the same layout, so a change to that
     * layout shows up in both uses.
     */
    public static final int loadingStatusItem = R.layout.sdk_text_item;
    public static final int listSelectorItem = R.layout.sdk_text_item;
    public static final int loginActivity = R.layout.sdk_login_activity;
    public static final int localizerListener = R.layout.sdk_localizer_listener;
    public static final int uploadNotification = R.layout.upload_notification;
  }

  /** The views those layouts hold. */
  public static final class Id {
    /**
     * Each field aliases one R.id entry under a camel-case name; the notification fields drop the
     * upload_ prefix of their R names.
     */
    public static final int loadTitle = R.id.load_title;
    public static final int loadList = R.id.load_list;
    public static final int streamProgress = R.id.stream_progress;
    public static final int taskProgress = R.id.task_progress;
    public static final int loginButton = R.id.login_button;
    public static final int usernameField = R.id.username_field;
    public static final int passwordField = R.id.password_field;
    public static final int skipButton = R.id.skip_button;
    public static final int heading = R.id.heading;
    public static final int label = R.id.label;
    public static final int position = R.id.position;
    public static final int time = R.id.time;
    public static final int value = R.id.value;
    public static final int notificationIcon = R.id.upload_notification_icon;
    public static final int notificationTitle = R.id.upload_notification_title;
    public static final int notificationProgressText = R.id.upload_notification_progress_text;
    public static final int notificationPercent = R.id.upload_notification_percent;
    public static final int notificationProgressBar = R.id.upload_notification_progress_bar;
  }

  public static final class Xml {
    /**
     * Aliases the localizer preferences XML resource, using the same final-field pattern as
     * Layout.
     */
    public static final int localizerPreferences = R.xml.sdk_localizer_preferences;
  }

  public static final class Strings {
    /**
     * Aliases one string resource; like the other alias classes, its field is final, unlike the
     * Type classes.
     */
    public static final int buildInfo = R.string.sdk_build_info;
  }
}
