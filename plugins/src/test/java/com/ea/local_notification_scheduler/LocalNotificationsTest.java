/*
 * Tests the local notification queue from end to end: scheduling through
 * LocalNotificationScheduler, firing its alarm through the shadow AlarmManager, then checking
 * where each notification ends up. Unity messages are read from UnityPlayer.messages. setUp clears
 * them along with the scheduler's static callback names, because static state would otherwise
 * carry over between tests. The first test covers delivery order and the split between a running
 * and a paused activity; the other two cover an empty queue and a missing callback.
 */
package com.ea.local_notification_scheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.valvizo.BejeweledSkies.DeepLinkController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {
    /**
     * Fixed once for the class, so every asserted trigger time is an offset from the same instant.
     */
    private static final long NOW = System.currentTimeMillis();

    private ActivityController<UnityPlayerActivity> controller;
    private Activity activity;
    private AlarmManager alarmManager;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        LocalNotificationScheduler.applicationGameObjectName = null;
        LocalNotificationScheduler.applicationHandlerFunction = null;
        // setup leaves the activity resumed, and the paused case relies on controller.pause to
        // change that.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Fires the one alarm that is armed, as the system would. */
    private void fireAlarm() throws Exception {
        // The scheduler arms every alarm with the same PendingIntent, so the one peeked is the
        // only one. Idling the main looper then runs whatever the receiver posts.
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deliversEarliestFirstToUnityInFrontAndToTheBarOtherwise() throws Exception {
        DeepLinkController.RegisterDeepLinkObject("DeepLinks");
        DeepLinkController.RegisterDeepLinkCommand("localNotification", "bejskies-android", "OnNotificationLink");
        LocalNotificationScheduler.RegisterLocalNotificationCallback(activity, "Notifications", "OnLocalNotification");
        // Scheduled out of order, the two-hour notification first. Insertion keeps the queue
        // earliest first and the alarm follows the head, so the alarm is set for NOW + 3600000.
        LocalNotificationScheduler.ScheduleLocalNotification(activity, "Later", "Second text", "Second", 2, NOW + 7200000, "game");
        LocalNotificationScheduler.ScheduleLocalNotification(activity, "Soon", "First text", "First", 1, NOW + 3600000, "game");
        assertEquals(NOW + 3600000, shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs());

        // The activity is registered and resumed, so the one-hour notification goes to Unity.
        // First comes the localNotification deep link command, with running true and category "1"
        // as text. Then comes the callback, with the subtitle as userData and the category as a
        // number.
        fireAlarm();
        assertArrayEquals(new String[] { "DeepLinks", "OnNotificationLink", "{\"running\":\"true\",\"category\":\"1\"}" }, UnityPlayer.messages.get(0));
        assertArrayEquals(new String[] { "Notifications", "OnLocalNotification", "{\"userData\":\"First text\",\"category\":1}" }, UnityPlayer.messages.get(1));
        // After delivery the alarm is re-armed for the next queued item.
        assertEquals(NOW + 7200000, shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs());

        // Once paused, the running flag is false, so the two-hour notification posts to the bar on
        // channel "game". Only one more Unity message is expected, three in all.
        controller.pause();
        fireAlarm();
        assertEquals(3, UnityPlayer.messages.size());
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Later", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Second text", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("game", notification.getChannelId());
        // Both notifications are delivered, so the stored queue is empty and no alarm is left
        // armed.
        assertTrue(LocalNotificationScheduler.LoadNotificationsFromPersistence(activity).isEmpty());
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    @Test
    public void anAlarmWithAnEmptyQueuePostsAndSendsNothing() {
        LocalNotificationScheduler.RegisterLocalNotificationCallback(activity, "Notifications", "OnLocalNotification");
        // The receiver is called directly with nothing queued; it must send no message and post
        // nothing.
        new LocalNotificationAlarmReceiver().onReceive(activity, new Intent());
        assertTrue(UnityPlayer.messages.isEmpty());
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void withoutACallbackTheGameInFrontStillGetsTheBar() throws Exception {
        // No callback is registered, because setUp cleared the names, so the notification is
        // posted to the bar even though the activity is in front.
        LocalNotificationScheduler.ScheduleLocalNotification(activity, "Soon", "First text", "First", 1, NOW + 3600000, "game");
        fireAlarm();
        assertEquals("Soon", shadowOf(notificationManager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
