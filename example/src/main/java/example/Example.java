/*
 * Runs the plug-in once from start to end inside a Robolectric sandbox, as a JUnit test that main
 * starts, and prints each result. One activity built at the start is shared by every step. A
 * paused executor holds AsyncTask work until finish runs it and drains the main looper, so answers
 * reach Unity in step order. Some steps must stay in order: the feed server stays up until the
 * version check finishes, deep link commands are registered before the link arrives, and the
 * activity is paused between the two alarms.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import com.ea.local_notification_scheduler.LocalNotificationScheduler;
import com.facebook.AccessToken;
import com.unity3d.player.UnityPlayerActivity;
import com.valvizo.BejeweledSkies.DeepLinkController;
import com.valvizo.BejeweledSkies.NetworkMonitorReceiver;
import com.valvizo.BejeweledSkies.Plugins;
import com.valvizo.performancememory.PerformanceMemory;

import csdk.gluads.CustomAction;
import csdk.gluads.GluAdsFactory;
import csdk.gluads.GluAdsNativeBridge;
import csdk.gluads.Reward;
import csdk.gluads.ShadowGluAdsNativeBridge;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import versionfeed.VersionFeedServer;

/**
 * Plays the host's part: Android starts the game's activity, the game's Unity scripts call the
 * plug-in, the native ads code creates its bridge. It prints what each job gives back and every
 * message that reaches Unity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ShadowGluAdsNativeBridge.class)
public class Example {
    /**
     * JUnitCore runs the class under its Robolectric runner, so the Android framework is in place
     * before run starts.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Example.class);
        // Prints each failure's stack trace; the exit status is 0 only when every check passed, 1
        // otherwise.
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Prints one result as "job: value". The value goes through string concatenation, so a null
     * result prints as null rather than failing.
     */
    private static void print(String job, Object value) {
        System.out.println(job + ": " + value);
    }

    /** Lets the background work of an AsyncTask finish and its answer reach the main thread. */
    private static void finish(PausedExecutorService executor) {
        // Order matters: runAll first runs the queued background work, which posts its result to
        // the main thread, and idling the main looper then delivers it. Idling first would find
        // nothing posted yet.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // setup takes the activity through create, start and resume, so it stays in front for
        // every later step until controller.pause.
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        // A sticky battery broadcast with level 80 on scale 100 gives the battery reading a value
        // to find.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        PausedExecutorService executor = new PausedExecutorService();
        // From here on every AsyncTask runs its background work on this paused executor, which
        // does nothing until finish calls runAll.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Plugins plugins = new Plugins(activity);

        System.out.println("-- device and locale info");
        print("battery", plugins.getBatteryLevel(activity));
        print("media volume", plugins.getMediaVolume(activity));
        print("OS language", plugins.getOSLang());
        print("country", plugins.getCountryCode(activity));
        print("carrier network country", plugins.getCarrierNetworkCountryCode(activity));
        print("locale", plugins.getLocale(activity));
        print("device id", plugins.GetAndroidDeviceId(activity));
        print("device name", plugins.GetDeviceName());
        print("API level", plugins.GetAndroidAPILevel());
        print("carrier info", plugins.deviceCarrierInfo(activity));
        // The attribute is chosen by method name; PluginsTest shows that names it does not answer
        // give null.
        print("SIM operator", plugins.getTelephonyManagerAttribute(activity, "getSimOperator"));
        print("user agent", plugins.getUserAgent(activity));

        System.out.println("-- app version info");
        print("version", plugins.getVersionStringPretty());
        print("bundle id", plugins.getBundleId());
        print("build", plugins.GetBuildNumber(activity) + " " + plugins.GetBuildType(activity));

        System.out.println("-- key-value store");
        // Saved and then read back under the same key; the "0" default is returned only when the
        // key is missing.
        plugins.saveValueToRegistry(activity, "highscore", "4200");
        print("highscore", plugins.getValueFromRegistry(activity, "highscore", "0"));

        System.out.println("-- opening things");
        plugins.openSettingsApp(activity);
        // getNextStartedActivity returns and removes the next recorded intent, so each print shows
        // what the call before it started, or null if it started nothing.
        print("settings", shadowOf(activity).getNextStartedActivity());
        plugins.minimizeActivity(activity);
        print("minimize", shadowOf(activity).getNextStartedActivity());
        // With false the string is opened as a link. With true, on the next call, it is a package
        // name, and the app's own package is used so that a launch activity exists.
        print("open URL", plugins.openURL(activity, "bejskies-android://shop?item=gems", false));
        print("started", shadowOf(activity).getNextStartedActivity());
        print("open app", plugins.openURL(activity, activity.getPackageName(), true));
        print("started", shadowOf(activity).getNextStartedActivity());
        // A package that is not installed; PluginsTest expects false for such a package.
        print("can open missing app", plugins.canOpenURL(activity, "com.example.missing", true));

        System.out.println("-- formatting");
        print("currency", plugins.getCurrencyCode() + " " + plugins.getCurrencySymbol());
        print("int", plugins.formatNumberWithLocaleAwarenessInt(1234567, 0));
        print("double", plugins.formatNumberWithLocaleAwarenessDouble(1234.5, 0, true, true));

        System.out.println("-- internet check");
        print("internet", plugins.hasInternetConnection(activity));

        System.out.println("-- Facebook game request");
        AccessToken.setCurrentAccessToken(new AccessToken("example-token"));
        // The recipient list "1001, 1002" is split on commas with the spaces dropped.
        plugins.SendFacebookReqeustDialog(activity, "Social", "OnRequestSent", "Lives", "Have a life", "1001, 1002", "life", "gift");

        System.out.println("-- advertising id");
        // The lookup runs as an AsyncTask, so its answer reaches Unity only after finish.
        plugins.GetAndroidAdvertisingId(activity, "Ads", "OnAdvertisingId");
        finish(executor);

        System.out.println("-- version check");
        // Serves the feed file named by the example.feed system property, which must be given at
        // launch.
        VersionFeedServer server = new VersionFeedServer(Paths.get(System.getProperty("example.feed")), 0);
        // The server's address is stored under versionfeed.url before InitializeVersionCheck is
        // called.
        System.setProperty("versionfeed.url", server.url());
        plugins.InitializeVersionCheck(activity, 0);
        // finish lets the check's request complete while the server is still up; stopping the
        // server first would leave the request unanswered.
        finish(executor);
        server.stop();
        print("supported", plugins.IsCurrentVersionSupported());
        print("new version", plugins.IsNewVersionAvailable());
        // The dialog this call shows is fetched as the latest AlertDialog. Clicking its positive
        // button and then idling the looper lets the click handler run, and the intent it started
        // is printed.
        plugins.ShowUpgradeDialog(activity, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        print("dialog", shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        print("store", shadowOf(activity).getNextStartedActivity());

        System.out.println("-- network monitor");
        // The monitor reports only between OnResume and OnPause; PluginsTest shows no message
        // after OnPause.
        NetworkMonitorReceiver.registerNetworkMonitor(activity, "Network", "OnNetworkChanged");
        plugins.OnResume(activity);
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and then broadcasting CONNECTIVITY_ACTION acts out a lost
        // connection. Idling delivers the broadcast before the status is read.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        print("status", NetworkMonitorReceiver.getNetworkStatus(activity, false));
        plugins.OnPause(activity);

        System.out.println("-- display notch");
        print("notch", plugins.IsAndroidNotchPresent(activity) + " top " + plugins.GetTopNotchDisplay(activity)
                + " bottom " + plugins.GetBottomNotchDisplay(activity));

        System.out.println("-- deep links");
        // Each command maps a host and scheme to a Unity function. Both are registered before the
        // link arrives so that it can be matched.
        DeepLinkController.RegisterDeepLinkCommand("shop", "bejskies-android", "OnShopLink");
        DeepLinkController.RegisterDeepLinkCommand("localNotification", "bejskies-android", "OnNotificationLink");
        // Starting DeepLinkController with a VIEW intent hands it the link. No object name is set
        // yet, so the link is held.
        Robolectric.buildActivity(DeepLinkController.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bejskies-android://shop?item=gems&count=5"))).setup();
        // Registering the object sends the held link, as DeepLinkControllerTest checks.
        DeepLinkController.RegisterDeepLinkObject("DeepLinks");

        System.out.println("-- local notifications");
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Registering while the activity is resumed marks it running, so the first alarm goes to
        // Unity.
        LocalNotificationScheduler.RegisterLocalNotificationCallback(activity, "Notifications", "OnLocalNotification");
        long now = System.currentTimeMillis();
        // The two-hour notification is queued first and the one-hour one second. The queue is kept
        // earliest first and the alarm follows its head, so the alarm is set for now + 3600000.
        LocalNotificationScheduler.ScheduleLocalNotification(activity, "Lives are full", "Come back and play", "Lives", 2, now + 7200000, "game");
        LocalNotificationScheduler.ScheduleLocalNotification(activity, "Daily bonus", "Your bonus is waiting", "Bonus", 1, now + 3600000, "game");
        // Fires the one armed alarm, the one-hour notification; idling runs the delivery, and the
        // next alarm is re-armed for the two-hour one.
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing fires the lifecycle callback that clears the running flag, so the second alarm
        // posts to the notification bar.
        controller.pause();
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
            print("notification bar", notification.extras.getString(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.getString(Notification.EXTRA_TEXT));
        }

        System.out.println("-- ads bridge");
        // Set before the bridge is created, for the shadow bridge to use.
        ShadowGluAdsNativeBridge.currentActivity = activity;
        GluAdsNativeBridge bridge = new GluAdsNativeBridge(1L, "8.4.0-0925fe1");
        // createGluAds returns the advertising object, cast here so its listener can be reached.
        GluAdsFactory.Advertising advertising = (GluAdsFactory.Advertising) bridge.createGluAds("", null);
        // The listener is set before any event is fired through advertising.listener.
        bridge.setAdvertisingListener();
        advertising.listener.onRewardReceived(new Reward("reward-1", "rewarded", "coins", 50, "shop"));
        advertising.listener.onCustomActionReceived(new CustomAction("open_store"));
        bridge.destroy();

        System.out.println("-- memory probe");
        // PerformanceMemoryTest expects any value but -1 here.
        print("used memory", new PerformanceMemory().getUsedMemorySize());
    }
}
