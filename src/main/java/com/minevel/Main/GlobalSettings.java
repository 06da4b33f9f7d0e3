/*
 * Runs once when the app process starts, before any activity, and keeps app-wide state in static
 * fields that any class can read or assign. onCreate turns on billing debug output, gives the
 * billing library its key and salt, opens the private preferences file and loads
 * assets/settings.json into a few of these fields. Only then does it build the image, action and
 * user managers, so those fields are already set when the managers are constructed. Any field not
 * set here or given an initializer keeps its Java default until other code assigns it.
 */
package com.minevel.Main;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.minevel.GenericViews.CodescanViewController;
import com.minevel.GenericViews.DataSource;
import com.minevel.GenericViews.TabBarViewController;
import com.minevel.UserManager.UserManager;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.AlarmManagerAlert;
import com.minevel.Utilities.MinevelSession;
import com.minevel.Utilities.AudioManager;
import com.minevel.Utilities.DataBaseHelper;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.MusicService;
import com.minevel.Utilities.SplashScreenDelegate;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Utilities.xActionManager;

import java.util.HashMap;

import net.robotmedia.billing.BillingController;

public class GlobalSettings extends Application
{
  public static final boolean DEBUG = true;
  public static final String    PREFS_FILE = "GlobalSettings";
  /**
   * Null until onCreate assigns it; code that runs earlier must not use it.
   */
  public static SharedPreferences sharedPreferences;

  public static String boundary = "0xKhTmLbOuNdArY";         // multipart boundary
  public static String urlSuffix = "";
  public static Intent musicServiceIntent;
  public static MusicService mediaController;

  public static SplashScreenDelegate splashActivity  = null;
  public static TabBarViewController tabBarView      = null;
  public static Intent registerAPNIntent             = null;
  public static AlarmManagerAlert alarmManagerAlert  = null;
  public static BaseActivity mainActivity;
  public static CodescanViewController codeScanActivity;           // the codescan class

  /**
   * Declared as Object, so readers must check its type before casting it to a specific view class.
   */
  public static Object currentView;                 // the currently shown view

  public static String FlurryCode;
  public static AudioManager audioManager;
  public static ImageManager imageManager;

  public static xActionManager xActionManager;
  public static ActionManager.Action storeAction = null;
  public static UserManager userManager;

  public static int cacheTimeout;

  public static HashMap<String, Object> activeViews;
  public static HashMap<String, Object> shareParams;


  public static DataBaseHelper myDbHelper;
  public static DataSource dataSource;
  public static int mainWidth, mainHeight;
  public static int splashTimeout;

  public static String appName;
  public static String appVersion;
  public static String appUrl;
  public static String appDescription;

  public static String remoteSentinel;
  public static String imageSentinel;
  public static boolean hasMultitouch;
  public static String packageName;             // the Android Manifest package name
  public static String dispatchUrl;
  public static boolean sendPostWithRequests;
  public static boolean landscapeAllowed;
  public static boolean portraitAllowed;
  public static String appId;
  public static String startView;               // the local view that SplashScreenDelegate opens

  public static float ratioForImages;
  public static String pushNotificationPayload;

  public static MinevelSession currentSession;
  public static boolean pushRequested = false;

  public static String xUrl;

  public static String spli;
  public static String adk;
  public static boolean statusBar;
  public static boolean blackStatusBar;
  public static boolean startApp;
  public static boolean deviceIsTablet;
  public static int mpc;
  public static int mppc;


  // analytics
  public static String analytics;
  public static String audid;
  public static boolean apn;
  public static String mbak;
  public static String adn;
  public static boolean isIML;

  /**
   * Starts as false, then readSettings replaces it with the value from settings.json.
   */
  public static boolean testMode = false;

  public static String commentsApiEndpoint;
  public static String userApiEndpoint;

  public static boolean currentOrientationIsLandscape;

  public static boolean billingEnabled = false;

  @Override
  public void onCreate()
  {
    // Must come first so the Application is fully set up before assets and preferences are read.
    super.onCreate();

    // run the billing library in debug mode
    BillingController.setDebug(true);

    // TODO: replace the publicKey and salt below with your own Base64 public key and SALT
    BillingController.setConfiguration(new BillingController.IConfiguration() {
      @Override
      public String getPublicKey() {
        return "YOUR_BASE64_PUBLIC_KEY";
      }

      @Override
      public byte[] getObfuscationSalt() {
        // Builds a new 20-byte array on each call.
        return new byte[20];
      }
    });

    // MODE_PRIVATE keeps the file readable only by this app; the same PREFS_FILE name must be used
    // wherever these preferences are read.
    sharedPreferences = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
    // Throws if the settings asset is missing or malformed, which stops the app from starting.
    readSettings();
    imageManager = new ImageManager();
    xActionManager = new xActionManager();
    userManager = new UserManager();
  }

  /**
   * Reads assets/settings.json into the fields of the same names.
   */
  @SuppressWarnings("unchecked")
  private void readSettings()
  {
    HashMap<String, Object> settings;
    try {
      // The HashMap cast is checked at runtime, so a JSON root that is not an object also ends up
      // in the catch below.
      settings = (HashMap<String, Object>) UtilitiesClass.readJSON(getAssets().open("settings.json"));
    } catch (Exception e) {
      throw new IllegalStateException("assets/settings.json can't be read", e);
    }
    // String.valueOf turns a missing key into the text "null" rather than a null reference.
    appId = String.valueOf(settings.get("appId"));
    // Boolean.TRUE.equals gives false for a missing key, a null value or a non-boolean value, so
    // each of these flags defaults to false.
    portraitAllowed = Boolean.TRUE.equals(settings.get("portraitAllowed"));
    landscapeAllowed = Boolean.TRUE.equals(settings.get("landscapeAllowed"));
    testMode = Boolean.TRUE.equals(settings.get("testMode"));
    // A missing key gives null, but a non-string value throws ClassCastException here, outside the
    // try, so it is not wrapped.
    dispatchUrl = (String) settings.get("dispatchUrl");
    xUrl = (String) settings.get("xUrl");
    startView = (String) settings.get("startView");
  }

}
