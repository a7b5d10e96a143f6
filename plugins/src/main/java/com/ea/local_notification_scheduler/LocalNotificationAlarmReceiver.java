/*
 * Handles each local-notification alarm by delivering the first entry of the queue that
 * LocalNotificationScheduler keeps in persistence. If the activity is running and a Unity handler
 * object and function were registered, the entry goes to Unity as JSON through UnitySendMessage.
 * Otherwise it is posted to the notification bar with icons matched to screen density. Both paths
 * pass a deep-link URL to DeepLinkController with the entry's originalId and whether the app was
 * running. The entry is then removed, the shorter queue is saved, and the alarm is set again for
 * the new head.
 */
package com.ea.local_notification_scheduler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;
import com.valvizo.BejeweledSkies.DeepLinkController;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

/**
 *  Receives the local notification alarm and posts an Android notification
 */
public class LocalNotificationAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "LocalNotificationAlarmReceiver";
    static final String GROUP_KEY_ANDROID_NOTIFS = "group_key_stars_local_notifs";

    /**
     * Each alarm delivers and removes at most one entry, the one at index 0. The next alarm is set
     * only after that entry is gone from persistence.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Get the array of notification pending in the queue.
            ArrayList<LocalNotificationData> localNotifObjList = LocalNotificationScheduler.LoadNotificationsFromPersistence(context);
            // An empty queue means there is nothing to deliver and no next alarm to set, so
            // nothing is saved or rescheduled.
            if (localNotifObjList.size() == 0) {
                Log.e(TAG, "At time of alarm, there were no persisted notifications.  Aborting operation.");
                return;
            }

            // The parameters I'll need for SendMessage.
            boolean foundAppMessageHandler = (LocalNotificationScheduler.applicationGameObjectName != null) && (LocalNotificationScheduler.applicationHandlerFunction != null);
            // A missing handler only logs, and delivery then falls through to the notification bar
            // instead of Unity.
            if (!foundAppMessageHandler) {
                Log.e(TAG, "Application local notification handler was never setup.  Call LocalNotificationScheduler.RegisterLocalNotificationCallback() before using");
            }

            // Check to see if this application is running. If so, send a message to the registered receiver.
            if (LocalNotificationScheduler.IsActivityRunning() && foundAppMessageHandler) {
                Log.d(TAG, "App is running, sending message to handler");
                // Gson turns this into a JSON object with the keys userData (the subtitle) and
                // category (the originalId) for the Unity handler.
                ReturnData returnData = new ReturnData();
                returnData.userData = localNotifObjList.get(0).subtitle;
                returnData.category = localNotifObjList.get(0).originalId;

                // Convert ReturnData to JSON string
                Gson gson = new Gson();
                String json = gson.toJson(returnData);

                // DEEPLINK
                // originalId is an int, which matches the %d placeholder.
                DeepLinkController.HandleURL(String.format("bejskies-android://localNotification?category=%d&running=true", returnData.category));

                // Send the message if everything was set up okay
                UnityPlayer.UnitySendMessage(LocalNotificationScheduler.applicationGameObjectName, LocalNotificationScheduler.applicationHandlerFunction, json);
            } else {
                // Else, the app isn't running,
                Log.d(TAG, "App is NOT running, posting message to notification bar");

                // This is the same deep link as the running path, but with running=false, and it
                // is sent before the notification is posted.
                DeepLinkController.HandleURL(String.format("bejskies-android://localNotification?category=%d&running=false", localNotifObjList.get(0).originalId));

                PostLocalNotification(context, intent, localNotifObjList.get(0));
            }

            // Dequeue the messages from persistence.
            localNotifObjList.remove(0);
            // If delivery threw earlier, this save is skipped and the entry stays queued for a
            // later load.
            LocalNotificationScheduler.SaveNotificationsToPersistence(context, localNotifObjList);

            // If there are more notifications in my queue, schedule the alarm for the earliest time.
            if (localNotifObjList.size() == 0) {
                Log.d(TAG, "No more notifications in queue.");
            } else {
                // The new head of the queue decides when the next alarm fires.
                LocalNotificationScheduler.SetAlarmForNotification(context, localNotifObjList.get(0));
            }
        } catch (Exception ex) {
            // Any failure is printed and swallowed, so the receiver returns normally and no alarm
            // is set from here.
            ex.printStackTrace();
        }
    }

    /**
     * Picks a drawable id by comparing density with the scales 1 to 4, which pair with the 24 to
     * 96 pixel names. For a small icon, the nearest scale at or below the density wins; otherwise
     * the nearest scale either way wins. At density 2.625 the small icon gets 48x48 and the large
     * icon gets 72x72, since 0.375 beats 0.625.
     */
    private int GetNotificationIcon(Context baseContext, boolean useSmallIcon, boolean getWhiteIcon) {
        String notificationIconName = null;
        DisplayMetrics metrics = baseContext.getResources().getDisplayMetrics();
        float density = metrics.density;

        float sizes[] = {1.0f, 1.5f, 2.0f, 3.0f, 4.0f};
        int matchedIndex = -1;
        float lowestScale = 99999;

        String whiteIcon[] = {"notification_icon_24x24_black", "notification_icon_36x36_black", "notification_icon_48x48_black", "notification_icon_72x72_black", "notification_icon_96x96_black"};
        String clearIcon[] = {"notification_icon_24x24", "notification_icon_36x36", "notification_icon_48x48", "notification_icon_72x72", "notification_icon_96x96"};
        String imagesMatch[] = getWhiteIcon ? whiteIcon : clearIcon;


        for (int i = 0; i < sizes.length; i++) {
            float locScale = 99999;
            if (useSmallIcon) {
                locScale = density - sizes[i];

                if (locScale >= 0) {
                    if (locScale < lowestScale) {
                        lowestScale = locScale;
                        matchedIndex = i;
                    }
                }
            } else {
                locScale = Math.abs(density - sizes[i]);

                // Strict less-than keeps the first index on a tie, so density 2.5, which is 0.5
                // from both 2.0 and 3.0, gets the 48x48 name.
                if (locScale < lowestScale) {
                    lowestScale = locScale;
                    matchedIndex = i;
                }
            }
        }

        // If there was no matching size, then just pick the smallest
        if (matchedIndex == -1) {
            Log.e(TAG, "Couldn't find appropriate density level for: " + density);
            // This is reachable only for the small icon when density is below 1.0, for example
            // 0.75.
            matchedIndex = 0;
        }

        notificationIconName = imagesMatch[matchedIndex];
        Log.d(TAG, "For scale: " + density + " I've chosen icon: " + notificationIconName);
        // getIdentifier returns 0 when no drawable of that name exists in the package.
        return baseContext.getResources().getIdentifier(notificationIconName, "drawable", baseContext.getPackageName());
    }

    private void PostLocalNotification(Context baseContext, Intent intent, LocalNotificationData localNotifData) {
        Log.d(TAG, "Posting notification: " + localNotifData.toString());

        String packageName = baseContext.getPackageName();
        Log.d(TAG, "notification packageName: " + packageName);

        Intent launcherIntent = baseContext.getPackageManager().getLaunchIntentForPackage(packageName);
        launcherIntent.setAction(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent pendingIntent = null;

        // From Android 12 a PendingIntent must state its mutability, hence FLAG_IMMUTABLE; older
        // versions cancel any existing PendingIntent for request code 0 instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(baseContext, 0, launcherIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(baseContext, 0, launcherIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        int notificationSmallIconId = GetNotificationIcon(baseContext, true, false);
        int notificationLargeIconId = GetNotificationIcon(baseContext, false, true);
        Bitmap largeIconBitmap = BitmapFactory.decodeResource(baseContext.getResources(), notificationLargeIconId);

        // Show a notification
        NotificationManager notificationManager = (NotificationManager)baseContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel comes from the queued data; from Android 8 a notification only appears if
        // that channel exists.
        Notification notification = new Notification.Builder(baseContext, localNotifData.channelId)
                .setContentTitle(localNotifData.title)
                .setContentText(localNotifData.subtitle)
                .setTicker(localNotifData.tickerText)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSmallIcon(notificationSmallIconId)
                .setLargeIcon(largeIconBitmap)
                .build();
        // With the fixed id 50, each posted notification replaces any earlier one still shown.
        notificationManager.notify(50, notification);

    }

    /**
     * This is the payload sent to Unity; its two public fields become the JSON keys.
     */
    private class ReturnData
    {
        public String userData;
        public int category;
    }
}
