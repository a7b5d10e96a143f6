package com.ea.local_notification_scheduler;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

/**
 *  Keeps the queue of local notifications, earliest first, and arms one alarm for its head.
 *  LocalNotificationAlarmReceiver delivers the head when the alarm fires and re-arms for the next.
 */
public class LocalNotificationScheduler {
    private static final String TAG = "LocalNotificationScheduler";
    private static final String prefsName = "LocalNotificationScheduler";

    public static String applicationGameObjectName;
    public static String applicationHandlerFunction;

    private static boolean activityRunning;
    private static Application trackedApplication;

    /**
     * Called by the game while its activity is in front. From then on the scheduler follows the
     * activity's resume and pause, so IsActivityRunning tells the receiver where to deliver.
     */
    public static void RegisterLocalNotificationCallback(Activity activity, String gameObjectName, String handlerFunction) {
        applicationGameObjectName = gameObjectName;
        applicationHandlerFunction = handlerFunction;
        activityRunning = true;

        if (activity.getApplication() != trackedApplication) {
            trackedApplication = activity.getApplication();
            trackedApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityResumed(Activity a) { activityRunning = true; }
                public void onActivityPaused(Activity a) { activityRunning = false; }
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {}
                public void onActivityStarted(Activity a) {}
                public void onActivityStopped(Activity a) {}
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {}
                public void onActivityDestroyed(Activity a) {}
            });
        }
    }

    public static boolean IsActivityRunning() {
        return activityRunning;
    }

    /**
     * Queues a notification for epochTimeMS. originalId is the game's own id, which reaches the
     * game as category.
     */
    public static void ScheduleLocalNotification(Context context, String title, String subtitle, String tickerText, int originalId, long epochTimeMS, String channelId) {
        LocalNotificationData data = new LocalNotificationData();
        data.title = title;
        data.subtitle = subtitle;
        data.tickerText = tickerText;
        data.originalId = originalId;
        data.epochTimeMS = epochTimeMS;
        data.channelId = channelId;

        // A notification can only be posted to a channel that exists.
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.getNotificationChannel(channelId) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }

        ArrayList<LocalNotificationData> localNotifObjList = LoadNotificationsFromPersistence(context);
        int index = 0;
        while (index < localNotifObjList.size() && localNotifObjList.get(index).epochTimeMS <= epochTimeMS) {
            index++;
        }
        localNotifObjList.add(index, data);
        SaveNotificationsToPersistence(context, localNotifObjList);

        SetAlarmForNotification(context, localNotifObjList.get(0));
    }

    public static ArrayList<LocalNotificationData> LoadNotificationsFromPersistence(Context context) {
        ArrayList<LocalNotificationData> localNotifObjList = new ArrayList<LocalNotificationData>();
        LocalNotificationData.loadNotifications(localNotifObjList, context.getSharedPreferences(prefsName, Context.MODE_PRIVATE));
        return localNotifObjList;
    }

    public static void SaveNotificationsToPersistence(Context context, ArrayList<LocalNotificationData> localNotifObjList) {
        LocalNotificationData.saveNotifications(localNotifObjList, context.getSharedPreferences(prefsName, Context.MODE_PRIVATE));
    }

    /**
     * One alarm at a time: arming replaces the alarm set before.
     */
    public static void SetAlarmForNotification(Context context, LocalNotificationData data) {
        Log.d(TAG, "Setting alarm for: " + data.toString());
        Intent intent = new Intent(context, LocalNotificationAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, data.epochTimeMS, pendingIntent);
    }
}
