/*
 * Tests the Plugins methods the game calls, each against Robolectric shadows that give known
 * input: battery, audio, telephony, settings, build fields and connectivity. Results sent to Unity
 * are read from UnityPlayer.messages, which setUp clears. tearDown restores the default locale and
 * the Facebook access token, which are process-wide and would otherwise change later tests. The
 * network tests drive changes through setActiveNetwork followed by a connectivity broadcast.
 */
package com.valvizo.BejeweledSkies;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.facebook.AccessToken;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private Activity activity;
    private Plugins plugins;

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        // setupActivity gives a resumed activity, and a new Plugins for each test keeps instance
        // state apart.
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        plugins = new Plugins(activity);
    }

    @After
    public void tearDown() {
        Locale.setDefault(Locale.US);
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * A null state means no active network at all. Otherwise a NetworkInfo of the given type and
     * state, marked available, is installed.
     */
    private void setActiveNetwork(NetworkInfo.State state, int type) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(state == null ? null
                : ShadowNetworkInfo.newInstance(null, type, 0, true, state));
    }

    @Test
    public void deviceAndLocaleInfo() {
        // Level 45 on scale 100 must read back as 0.45, so the level is divided by the scale.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Sets volume 3 on the music stream; the expected value is 3 over the stream's maximum, a
        // fraction from 0 to 1.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setNetworkCountryIso("gb");
        shadowOf(telephonyManager).setSimOperatorName("Carrier");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("Z1");

        assertEquals(0.45f, plugins.getBatteryLevel(activity), 0.0001f);
        assertEquals(3f / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), plugins.getMediaVolume(activity), 0.0001f);
        // Language, country and locale come from the default locale, en-US. The carrier network
        // country comes from telephony and is upper-cased, so gb becomes GB.
        assertEquals("en", plugins.getOSLang());
        assertEquals("US", plugins.getCountryCode(activity));
        assertEquals("GB", plugins.getCarrierNetworkCountryCode(activity));
        assertEquals("en-US", plugins.getLocale(activity));
        assertEquals("device-1", plugins.GetAndroidDeviceId(activity));
        // Manufacturer and model are joined with one space.
        assertEquals("Maker Z1", plugins.GetDeviceName());
        assertEquals(35, plugins.GetAndroidAPILevel());
        assertTrue(plugins.deviceCarrierInfo(activity));
        assertEquals("Carrier", plugins.getTelephonyManagerAttribute(activity, "getSimOperatorName"));
        // Under Robolectric the user agent is expected to be the text Unknown.
        assertEquals("Unknown", plugins.getUserAgent(activity));
    }

    @Test
    public void deviceNameAndTelephonyAttributeRules() {
        ShadowBuild.setManufacturer("Maker");
        // A model that already starts with the manufacturer, compared without case, is returned on
        // its own rather than as "Maker maker Z1".
        ShadowBuild.setModel("maker Z1");
        assertEquals("maker Z1", plugins.GetDeviceName());

        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setSimCountryIso("fr");
        shadowOf(telephonyManager).setSimOperator("20801");
        // The SIM values come back exactly as set, with no upper-casing, unlike the network
        // country above.
        assertEquals("fr", plugins.getTelephonyManagerAttribute(activity, "getSimCountryIso"));
        assertEquals("20801", plugins.getTelephonyManagerAttribute(activity, "getSimOperator"));
        // getLine1Number and an empty name both give null; only some attribute names are answered.
        assertNull(plugins.getTelephonyManagerAttribute(activity, "getLine1Number"));
        assertNull(plugins.getTelephonyManagerAttribute(activity, ""));
    }

    @Test
    public void appVersionInfoComesFromTheManifestAndStrings() {
        assertEquals("1.0.0", plugins.getVersionString());
        assertEquals(1, plugins.getVersionCode());
        // The pretty form joins name and code as "1.0.0 (1)".
        assertEquals("1.0.0 (1)", plugins.getVersionStringPretty());
        assertEquals("com.ea.gp.bejeweledskies", plugins.getBundleId());
        assertEquals("1", plugins.GetBuildNumber(activity));
        assertEquals("debug", plugins.GetBuildType(activity));
        // A string name with no resource gives an empty string.
        assertEquals("", plugins.GetLocalizedStringFromSystem(activity, "no_such_string"));
    }

    @Test
    public void keyValueStoreKeepsValues() {
        plugins.saveValueToRegistry(activity, "level", "7");
        // A fresh Plugins still reads "7", so the value is kept outside the instance.
        assertEquals("7", new Plugins(activity).getValueFromRegistry(activity, "level", "0"));
        // A missing key returns the default that was passed in.
        assertEquals("0", plugins.getValueFromRegistry(activity, "missing", "0"));
    }

    @Test
    public void opensSettingsHomeUrlsAndApps() {
        plugins.openSettingsApp(activity);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        plugins.minimizeActivity(activity);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Comparing the whole flags value checks that FLAG_ACTIVITY_NEW_TASK is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());

        // With false the string is treated as a URI and opened with ACTION_VIEW, with the URL as
        // the intent data unchanged.
        assertTrue(plugins.openURL(activity, "bejskies-android://shop?item=1", false));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("bejskies-android://shop?item=1", view.getDataString());

        // With true the string is a package name; the app's own package resolves to its launch
        // activity, UnityPlayerActivity.
        assertTrue(plugins.openURL(activity, activity.getPackageName(), true));
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void urlsAndAppsWithoutAHandlerAreNotOpened() {
        // A scheme with no handler and a package that does not exist both give false, and the null
        // check confirms that nothing was started.
        assertFalse(plugins.canOpenURL(activity, "nohandler://x", false));
        assertFalse(plugins.openURL(activity, "com.example.missing", true));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void formatsForTheDefaultLocale() {
        assertEquals("USD", plugins.getCurrencyCode());
        assertEquals("$", plugins.getCurrencySymbol());
        // In the US locale the third flag gives two decimals, 1,234.50 against 1,234.5, and the
        // fourth flag adds the currency symbol.
        assertEquals("1,234,567", plugins.formatNumberWithLocaleAwarenessInt(1234567, 0));
        assertEquals("$1,234.50", plugins.formatNumberWithLocaleAwarenessDouble(1234.5, 0, true, true));
        assertEquals("1,234.50", plugins.formatNumberWithLocaleAwarenessDouble(1234.5, 0, true, false));
        assertEquals("1,234.5", plugins.formatNumberWithLocaleAwarenessDouble(1234.5, 0, false, false));

        // Changing the default locale changes the currency and the grouping on the next call, so
        // the locale is read on every call.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("EUR", plugins.getCurrencyCode());
        assertEquals("1.234.567", plugins.formatNumberWithLocaleAwarenessInt(1234567, 0));
    }

    @Test
    public void internetCheckFollowsTheActiveNetwork() {
        setActiveNetwork(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_WIFI);
        // Connected and connecting both count as online; disconnected and no network at all do
        // not.
        assertTrue(plugins.hasInternetConnection(activity));
        setActiveNetwork(NetworkInfo.State.CONNECTING, ConnectivityManager.TYPE_MOBILE);
        assertTrue(plugins.hasInternetConnection(activity));
        setActiveNetwork(NetworkInfo.State.DISCONNECTED, ConnectivityManager.TYPE_WIFI);
        assertFalse(plugins.hasInternetConnection(activity));
        setActiveNetwork(null, 0);
        assertFalse(plugins.hasInternetConnection(activity));
    }

    @Test
    public void facebookRequestAnswersUnityOnlyWhenSignedIn() {
        // With no access token the request sends nothing to Unity.
        plugins.SendFacebookReqeustDialog(activity, "Social", "OnRequest", "Lives", "Send me a life", "1", null, "ask");
        assertTrue(UnityPlayer.messages.isEmpty());

        AccessToken.setCurrentAccessToken(new AccessToken("token"));
        plugins.SendFacebookReqeustDialog(activity, "Social", "OnRequest", "Lives", "Have a life", "1, 2 ,3", "life", "gift");
        String[] message = UnityPlayer.messages.get(0);
        assertEquals("Social", message[0]);
        assertEquals("OnRequest", message[1]);
        // The answer carries a numeric request id, and the recipients "1, 2 ,3" are split on
        // commas and trimmed into a JSON array.
        assertTrue(message[2], message[2].matches("\\{.*\"request\":\"\\d+\".*\\}"));
        assertTrue(message[2], message[2].contains("\"to\":[\"1\",\"2\",\"3\"]"));
    }

    @Test
    public void advertisingIdIsEmptyWithoutPlayServices() {
        // The id is fetched in an AsyncTask. The paused executor holds the work until runAll, and
        // idling the main looper delivers its result. Without Play services the id sent is empty.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        plugins.GetAndroidAdvertisingId(activity, "Ads", "OnAdvertisingId");
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[] { "Ads", "OnAdvertisingId", "" }, UnityPlayer.messages.get(0));
    }

    @Test
    public void networkMonitorReportsConnectedChangesWhileResumed() {
        setActiveNetwork(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_WIFI);
        // Registering sets the Unity target, and the receiver reports from OnResume on.
        NetworkMonitorReceiver.registerNetworkMonitor(activity, "Net", "OnNetwork");
        plugins.OnResume(activity);

        // Losing the network sends NetworkReachabilityNone, and the status then reads 3.
        setActiveNetwork(null, 0);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[] { "Net", "OnNetwork", "NetworkReachabilityNone" }, UnityPlayer.messages.get(0));
        assertFalse(NetworkMonitorReceiver.isNetworkReachable());
        assertEquals(3, NetworkMonitorReceiver.getNetworkStatus(activity, false));

        // After OnPause a change back to connected sends nothing, so the message count stays at
        // one.
        plugins.OnPause(activity);
        setActiveNetwork(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_WIFI);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void networkMonitorIgnoresASwitchBetweenWifiAndMobile() {
        setActiveNetwork(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_WIFI);
        NetworkMonitorReceiver.registerNetworkMonitor(activity, "Net", "OnNetwork");
        plugins.OnResume(activity);

        // Moving from Wi-Fi to mobile keeps the device reachable, so no message is sent, though
        // the status now reads 2.
        setActiveNetwork(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_MOBILE);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.messages.isEmpty());
        assertEquals(2, NetworkMonitorReceiver.getNetworkStatus(activity, false));
        assertTrue(NetworkMonitorReceiver.isNetworkReachable());
        plugins.OnPause(activity);
    }

    @Test
    public void noNotchOnTheDefaultDisplay() {
        // The default Robolectric display has no cutout, so there is no notch and both insets are
        // zero.
        assertFalse(plugins.IsAndroidNotchPresent(activity));
        assertEquals(0, plugins.GetTopNotchDisplay(activity));
        assertEquals(0, plugins.GetBottomNotchDisplay(activity));
    }
}
