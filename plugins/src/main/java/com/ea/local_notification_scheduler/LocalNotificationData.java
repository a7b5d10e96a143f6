/*
 * Holds one queued local notification and converts a list of them to and from a JSON array stored
 * under a single SharedPreferences key, using Gson on the public fields.
 */
package com.ea.local_notification_scheduler;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 *  Notification Data class
 */
public class LocalNotificationData {
    private static final String TAG = "LocalNotificationData";
    public String title;
    public String subtitle;
    public String tickerText;
    public int id;
    public int originalId;
    public long epochTimeMS;

    public String activityComponentInfo;

    public String channelId;

    /**
     * All entries share this one key, so each save overwrites the whole stored queue.
     */
    public static final String notificationPrefsKey = "PeggleLocalNotificationData";

    /**
     * Appends to the caller's list rather than replacing it. A missing key parses as an empty
     * array, and JSON null elements are skipped with a log.
     */
    static public void loadNotifications(ArrayList<LocalNotificationData> localNotifObjList, SharedPreferences prefs) {
        JsonArray notificationsList = new JsonParser().parse(prefs.getString(notificationPrefsKey, "[]")).getAsJsonArray();
        Gson gson = new Gson();
        for (int i = 0; i < notificationsList.size(); i++) {
            JsonElement el = notificationsList.get(i);
            LocalNotificationData data = gson.fromJson(el, LocalNotificationData.class);
            if (data == null) {
                Log.i(TAG, "Found null LocalNotificationData at element " + i);
            } else {
                localNotifObjList.add(data);
            }
        }
    }

    /**
     * A null list is stored as an empty array. apply updates memory at once but writes to disk
     * asynchronously.
     */
    static public void saveNotifications(ArrayList<LocalNotificationData> localNotifObjList, SharedPreferences prefs) {
        SharedPreferences.Editor prefsWriter = prefs.edit();

        String prefsValue = localNotifObjList == null ? "[]" : new Gson().toJson(localNotifObjList);

        prefsWriter.putString(notificationPrefsKey, prefsValue);
        prefsWriter.apply();
    }

    @Override
    public String toString() {
        return "Notification - title " + title + " subtitle: " + subtitle + " tickerText: " + tickerText + " id: " + id + " originalId: " + originalId + " epochTimeMS: " + epochTimeMS + " ComponentInfo: " + activityComponentInfo + " ChannelID: " + channelId;
    }
}
