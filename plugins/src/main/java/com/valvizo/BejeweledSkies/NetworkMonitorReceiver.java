/*
 * Tracks whether an active network exists and what kind it is, in static state, and reports the
 * state to a Unity object by name. registerNetworkMonitor records the target object and function
 * and reads the initial state, but sends nothing. After that, each connectivity broadcast to
 * onReceive re-reads the state, and it calls Unity only when the connected flag flips.
 * getNetworkStatus and isNetworkReachable read the same shared status field.
 */
package com.valvizo.BejeweledSkies;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.UnityPlayer;

/**
 * Broadcast receiver that tracks network connectivity and reports changes to Unity.
 */

public class NetworkMonitorReceiver extends BroadcastReceiver {

    /**
     * getNetworkStatus returns these ordinals, so the listed order is the integer contract with
     * callers.
     */
    public enum NetworkMonitorStatus {
        Unknown,    // 0
        Wifi,       // 1
        Data3G,     // 2
        None        // 3
    }

    /**
     * Stays Unknown only until the first updateNetworkStatus call, which always sets Wifi, Data3G
     * or None.
     */
    static NetworkMonitorStatus status = NetworkMonitorStatus.Unknown;


    static String objectName;
    static String funcName;
    /**
     * Starts false, so the first update finding a network counts as a change.
     */
    static boolean isConnected;


    /**
     * The result of the initial update is ignored, so a network present at registration is not
     * reported until it later drops.
     */
    public static void registerNetworkMonitor(final Context context, final String objectName_, final String funcName_)
    {
        objectName = objectName_;
        funcName = funcName_;

        // Get initial network status and if some network link exists, set connected to true
        updateNetworkStatus(context);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        /**
         * There's a chance that the network status can fluctuate extremely fast. For that reason,
         * we only send out a sendMessage call with the current network status when the connected
         * bool value changes.
         */

        boolean connectionStatusChange = updateNetworkStatus(context);

        // A switch between Wifi and Data3G leaves isConnected true and so sends no message.
        if (connectionStatusChange)
        {
            notifyCallbackObject();
        }
    }


    public static boolean isNetworkReachable() {
        // True only for Wifi or Data3G.
        return ((status != NetworkMonitorStatus.None) && (status != NetworkMonitorStatus.Unknown));
    }

    public static int getNetworkStatus(final Context context, boolean update) {
        if (update) {
            updateNetworkStatus(context);
        }
        // Without update, this returns the last cached value, which may be stale or still Unknown
        // (0).
        return status.ordinal();
    }

    public static void notifyCallbackObject()
    {
        if (objectName != null && funcName != null)
        {
            UnityPlayer.UnitySendMessage(objectName, funcName, stringFromNetworkReachabilityStatus(status));
        }
    }

    private static boolean updateNetworkStatus(final Context context)
    {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();

        // Kept so the caller can tell whether connectivity flipped, not just whether the type
        // changed.
        boolean previousValue = isConnected;

        if (info != null) {

            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                status = NetworkMonitorStatus.Data3G;
                isConnected = true;
            }
            else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                status = NetworkMonitorStatus.Wifi;
                isConnected = true;
            }
            else {
                // Other connection types, for example ethernet, are reported as None and as not
                // connected.
                status = NetworkMonitorStatus.None;
                isConnected = false;
            }
        }
        else {
            status = NetworkMonitorStatus.None;
            isConnected = false;
        }

        return isConnected != previousValue;
    }

    private static String stringFromNetworkReachabilityStatus(NetworkMonitorStatus status)
    {
        switch (status)
        {
            case  None:
                return "NetworkReachabilityNone";

            case Data3G:
                return "NetworkReachability3G";

            case Wifi:
                return "NetworkReachabilityWifi";

            // Reached only for Unknown, because the other three constants are handled above.
            default:
                return "NetworkReachabilityUnknown";
        }
    }
}
