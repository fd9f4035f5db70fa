/*
 * Holds app-wide state for the player in one Application object, which other code reaches by
 * casting the application context, as OtherStationsAdapter does to read colors, stations and the
 * default album art. At process start, onCreate builds the Urls set and then loads or creates a
 * per-device UUID kept in the "prefs" shared preferences. It then starts OneSignal and, ten
 * seconds later, logs OneSignal in under that UUID. Most other fields are left null or at plain
 * defaults here, so readers must allow for null values.
 */
package com.weltera.player;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A single instance lives for the whole process, so its public fields act as shared mutable state
 * for every screen and adapter that casts the application context to this type.
 */
public class GlobalAppClass extends Application {

    public final String DEBUG_TAG = "CIRRUSDEBUG";

    // Menu IDs
    public static final int MENU_ID_HOME = 900;
    public static final int MENU_ID_SONG_HISTORY = 901;
    public static final int MENU_ID_SONG_ALERTS = 902;
    public static final int MENU_ID_SHOUTOUT = 903;
    public static final int MENU_ID_SONG_REQUEST = 904;
    public static final int MENU_ID_PODCAST = 905;
    public static final int MENU_ID_INFO_CONTACT = 906;
    public static final int MENU_ID_OTHER_STATIONS = 907;
    public static final int MENU_ID_FACEBOOK = 908;
    public static final int MENU_ID_INSTAGRAM = 909;
    public static final int MENU_ID_THREADS = 910;
    public static final int MENU_ID_TWITTER = 911;
    public static final int MENU_ID_YOUTUBE = 912;
    public static final int MENU_ID_NEWS = 913;
    public static final int MENU_ID_SPORTS = 914;
    public static final int MENU_ID_ENTERTAINMENT = 915;
    public static final int MENU_ID_ALARM_CLOCK = 916;
    public static final int MENU_ID_SLEEP_TIMER = 917;
    public static final int MENU_ID_SHARE = 918;
    public static final int MENU_ID_PRIVACY = 919;
    public static final int MENU_ID_EXIT = 920;

    /**
     * Bounds of a block of menu IDs kept apart from the fixed 900 to 920 IDs above, so an ID in
     * this block never equals one of those.
     */
    public static final int MENU_ID_POLLING_BLOCK_START = 1000;
    public static final int MENU_ID_POLLING_BLOCK_END = 1020;

    /**
     * A wider block of 1000 IDs, from 2000 to 2999, also clear of the fixed IDs and of the 1000 to
     * 1020 block.
     */
    public static final int MENU_ID_CUSTOM_BLOCK_START = 2000;
    public static final int MENU_ID_CUSTOM_BLOCK_END = 2999;

    // permission request codes here
    public static final int NOTIFICATION_REQUEST_CODE = 789;
    /**
     * The two request codes differ, so a permission result can be matched to its request by code
     * alone.
     */
    public static final int LOCATION_REQUEST_CODE = 456;

    /**
     * Passed to OneSignal.initWithContext in onCreate.
     */
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    /**
     * Plain value holder whose package-private fields are set once by the constructor; nothing
     * passed in is checked.
     */
    public static class MenuItem {

        int groupId;
        int id;
        String label;
        int iconRes;

        public MenuItem(int groupId, int id, String label, int iconRes) {
            this.groupId = groupId;
            this.id = id;
            this.label = label;
            this.iconRes = iconRes;
        }

    }

    /**
     * Created at the start of onCreate, so it is null only before the application has been
     * created.
     */
    public Urls urls;

    public String currentFilePlaying;

    // Unique per device UUID
    public String deviceUuid;

    // in car mode
    public Boolean isInCarMode;

    // whether bed is in backup or not
    public Boolean isInBackup;

    public Boolean userIsLoggedIn;

    // colors for app screens
    public Colors colors;

    public List<Map<String,String>> customMenuItems;

    public ArrayList<Station> stations;
    public String stationInfo;
    public String stationSlogan = "";
    public String brandText;
    public String initialCallSign;
    public String callSign;
    public String authToken;
    public String currentStreamMode = "";
    public Boolean enableSongAlerts;
    public Boolean enableSongRequest;
    public Boolean enableShoutout;
    public Boolean enableStream = true;
    public Advertising ads = null;
    public Double curLat;
    public Double curLon;
    public int shoutoutMaxDuration;
    public ArrayList<SongAlertItem> currentSongAlerts;
    public Boolean enableAlarmClock;
    public Boolean enableSleepTimer;
    public Boolean enableMediaRating;
    public Boolean enableAccessControl;
    public Boolean showStationMenuFirst;
    public Boolean enableDemographics;
    public Boolean enableAppStoreLinkShare;
    /**
     * Kept as a boxed Long starting at zero, so it can be unboxed without a null check.
     */
    public Long metadataUpdateOffset = 0L;

    public String songAlertsPrefix_en;
    public String songAlertsPrefix_es;

    public String liveStreamMenuTitle;

    public String playSessionId;
    public String streamStartMode;

    public Boolean enableAlbumArt;
    public Boolean enableAlbumArtUnderAd = true;
    public Boolean enableCustomAlarmSound;
    public Boolean persistSongInfo = false;


    public String podcastViewTitle;
    public ArrayList<PodcastChannel> podcasts;

    public String otherStationsTitle;

    public String deviceType = "p";
    public String deviceOrientation = "p";

    public int currentPoll;
    public ArrayList<ListenerPoll> listenerPolls;

    public Drawable albumArtDefaultDrawable;

    public Double splashDisplayTime = 0.0;

    // tracks if user sent media rating
    public Boolean didSendMediaRating = false;
    public Boolean isSleepTimerRunning = false;

    public Boolean podcastAutoStart = false;

    public Boolean hasHostedPodcasts = false;
    /**
     * Starts at 50 unless some other code replaces it.
     */
    public int podcastLimitAuto = 50;

    @Override
    public void onCreate() {

        // The framework requires the superclass call before the application does its own setup.
        super.onCreate();

        // Built before anything else, so any later reader finds a Urls object with its constructor
        // defaults already set.
        urls = new Urls();

        Log.d(DEBUG_TAG,"GlobalAppClass onCreate");

        // get stored/generate UUID
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // check for existing unique UUID (stored uniquely per device)
        String uniqueId = prefs.getString("device_uuid",null);

        // A null from getString means no UUID has been stored yet, which happens only on the first
        // launch after install or after app data is cleared.
        if (uniqueId == null) {
            // if no previous UUID
            uniqueId = UUID.randomUUID().toString();
            editor.putString("device_uuid", uniqueId);
            // commit writes synchronously, so the new UUID is on disk before start-up continues
            // and the same value comes back on every later launch.
            editor.commit();
        } else {
            uniqueId = prefs.getString("device_uuid",null);
        }

        // Set on every start, either from the stored value or from the UUID just created.
        deviceUuid = uniqueId;
        Log.d(DEBUG_TAG,"Getting device UUID = " + deviceUuid);

        // OneSignal Initialization
        OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);
        // Must run before the logout and login calls below, which use the initialized SDK.
        OneSignal.initWithContext(this, ONESIGNAL_APP_ID);

        Log.d(DEBUG_TAG,"Waiting 10s for OneSignal initialization to complete");

        // A Handler built with no arguments binds to the current thread's looper, which is the
        // main thread in onCreate, so the callback runs there after 10000 ms.
        new Handler().postDelayed(() -> {

            // log in to OneSignal under this device's UUID
            OneSignal.logout();
            OneSignal.login(deviceUuid);

        }, 10000); // 10 second delay

    }
}
