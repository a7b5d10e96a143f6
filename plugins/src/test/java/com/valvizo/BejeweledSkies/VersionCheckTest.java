/*
 * Drives the update check end to end through Plugins against a local feed server, checking which
 * flags it sets, which dialog it shows, which store link the dialog opens and what it stores as
 * the known version. The feed server is started once for the whole class, and each test rewrites
 * the single feed file it serves before checking. checkVersion runs the asynchronous fetch and its
 * main-thread result to completion, so every assertion after it sees the finished check.
 */
package com.valvizo.BejeweledSkies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayerActivity;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import versionfeed.VersionFeedServer;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private static Path feed;
    private static VersionFeedServer server;

    private Activity activity;
    private Plugins plugins;

    @BeforeClass
    public static void startFeed() throws Exception {
        feed = Files.createTempFile("version", ".json");
        // Port 0 lets the system choose a free port, and url() then reports the port it chose.
        server = new VersionFeedServer(feed, 0);
        // Set before any test runs, so every check in this class fetches from this server.
        System.setProperty("versionfeed.url", server.url());
    }

    @AfterClass
    public static void stopFeed() throws Exception {
        server.stop();
        Files.deleteIfExists(feed);
    }

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        plugins = new Plugins(activity);
    }

    private static String feedJson(String latest, String minimum) {
        return "{\"Android\": {\"Enabled\": true, \"LatestVersion\": \"" + latest + "\", \"MinimumVersion\": \"" + minimum + "\","
                + " \"OverridStoreLinks\": {\"de-DE\": \"market://details?id=de\"}, \"DefaultStoreLink\": \"market://details?id=game\"}}";
    }

    /** Serves the feed (null: none) and runs the version check to its end, as the app's main thread would. */
    private void checkVersion(String json) throws Exception {
        if (json == null) {
            // A missing file makes the server answer 404, which stands for a failed fetch.
            Files.deleteIfExists(feed);
        } else {
            Files.write(feed, json.getBytes("UTF-8"));
        }
        // The paused executor holds the background fetch until runAll. It must be installed before
        // InitializeVersionCheck, or the task would run on Robolectric's default executor instead.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        plugins.InitializeVersionCheck(activity, 0);
        executor.runAll();
        // Idling the main looper delivers the task's result on the main thread, after the
        // background work has finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the version the app recorded once the player chose to update. It returns null until
     * the app records one.
     */
    private String knownVersion() {
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString("VMKnownVersion", null);
    }

    @Test
    public void newerVersionPromptOpensTheStoreAndRecordsTheVersion() throws Exception {
        checkVersion(feedJson("1.1.0", "1.0.0"));
        assertTrue(plugins.IsNewVersionAvailable());
        assertTrue(plugins.IsCurrentVersionSupported());

        plugins.ShowUpgradeDialog(activity, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update available", shadowOf(dialog).getTitle());
        assertEquals("A newer version of the game is available.", shadowOf(dialog).getMessage());
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=game", store.getDataString());
        // Opening the store records 1.1.0 as known, so the same feed gives no new-version flag on
        // the next check below.
        assertEquals("1.1.0", knownVersion());

        checkVersion(feedJson("1.1.0", "1.0.0"));
        assertFalse(plugins.IsNewVersionAvailable());
    }

    @Test
    public void belowTheMinimumTheForcedDialogShows() throws Exception {
        // Compares by number: 1.10.0 is above a current version of, say, 1.9.x, where text order
        // would put it below.
        checkVersion(feedJson("2.0.0", "1.10.0"));
        assertFalse(plugins.IsCurrentVersionSupported());
        assertTrue(plugins.IsNewVersionAvailable());

        plugins.ShowUpgradeDialog(activity, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update required", shadowOf(dialog).getTitle());
        // The forced dialog has no way to decline the update.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        // A touch outside the dialog must not dismiss it.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(dialog.isShowing());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=game", shadowOf(activity).getNextStartedActivity().getDataString());

        // Back from the store, the next call shows the required dialog again.
        plugins.ShowUpgradeDialog(activity, false);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void anEmptyFailedOrDisabledFeedClearsBothFlags() throws Exception {
        checkVersion(null);
        assertTrue(plugins.IsCurrentVersionSupported());
        assertFalse(plugins.IsNewVersionAvailable());

        // An empty body comes back with status 200 and no content, and it must be handled like a
        // missing feed.
        checkVersion("");
        assertTrue(plugins.IsCurrentVersionSupported());
        assertFalse(plugins.IsNewVersionAvailable());

        // Turns Enabled false. Neither version holds "true", so only that flag changes.
        checkVersion(feedJson("2.0.0", "1.5.0").replace("true", "false"));
        assertTrue(plugins.IsCurrentVersionSupported());
        assertFalse(plugins.IsNewVersionAvailable());
        plugins.ShowUpgradeDialog(activity, false);
        // Asserts that no dialog was created at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theLocaleOverrideLinkWinsOverTheDefault() throws Exception {
        // Passes only if the device locale matches en-US, Robolectric's default locale.
        checkVersion(feedJson("1.1.0", "1.0.0").replace("de-DE", "en-US"));
        plugins.ShowUpgradeDialog(activity, false);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=de", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void versionsOrderPartByPartAsNumbers() {
        assertTrue(new Version("1.10.0").compareTo(new Version("1.9.2")) > 0);
        // A shorter version that is a prefix of a longer one sorts before it.
        assertTrue(new Version("1.2").compareTo(new Version("1.2.1")) < 0);
        assertEquals(0, new Version("2.0.1").compareTo(new Version("2.0.1")));
        assertEquals(new Version("2.0.1"), new Version("2.0.1"));
    }
}
