/*
 * Routes deep-link URIs to a Unity object: each URI's scheme and then its host select a registered
 * callback name, and its query parameters are sent to that callback as a JSON object. All state is
 * static and shared by every entry point: the pending URI, the target object name and the
 * scheme-to-host-to-function table. A URI that arrives before RegisterDeepLinkObject is kept, and
 * it is processed when that registration runs. Commands must be registered before a URI is
 * processed, or the URI is discarded without a callback.
 */
package com.valvizo.BejeweledSkies;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class DeepLinkController extends Activity {
    /**
     * Pending URI; it is cleared once processed, but it stays set while no object is registered.
     */
    static Uri intentUri;

    static String objectName;

    /**
     * Keyed by scheme, then by the name given as commandName, which ProcessUri matches against the
     * URI host.
     */
    static HashMap<String, HashMap<String, String>> functionNameMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("Deeplink", "DeepLinkController created");

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        intentUri = intent.getData();

        ProcessUri();

        // Closes the activity right away, so it only hands the launch URI to ProcessUri.
        finish();
    }


    public static void ProcessUri()
    {
        // Returning here without clearing intentUri lets RegisterDeepLinkObject deliver a link
        // that came in first.
        if (intentUri == null || objectName == null)
        {
            return;
        }

        final String DEEPLINK_TAG = "Deeplink";

        String host = intentUri.getHost();
        String scheme = intentUri.getScheme();
        Log.i(DEEPLINK_TAG, "ProcessUri: " + scheme + "://" + host);

        if (functionNameMap != null && functionNameMap.containsKey(scheme))
        {
            HashMap<String, String> hostMap = functionNameMap.get(scheme);

            if (hostMap != null && hostMap.containsKey(host))
            {
                String functionName = hostMap.get(host);

                // Each distinct name appears once, and getQueryParameter returns the first value,
                // so "?a=1&a=2" yields {"a":"1"}.
                Set<String> keys = intentUri.getQueryParameterNames();

                HashMap<String, String> queryParamObject = new HashMap<>();
                for (String key : keys) {
                    String value = intentUri.getQueryParameter(key);
                    queryParamObject.put(key, value);
                }

                JSONObject jsonObject = new JSONObject(queryParamObject);
                String json = jsonObject.toString();

                CallDeepLinkCallback(functionName, json);
            }
        }

        // Reached whether or not a command matched, so an unmatched URI is dropped rather than
        // retried later.
        intentUri = null;
    }


    public static void HandleURL(String url)
    {
        HandleURL(Uri.parse(url));
    }

    public static void HandleURL(Uri uri)
    {
        intentUri = uri;
        ProcessUri();
    }

    public static void RegisterDeepLinkObject(String registerObjectName)
    {
        objectName = registerObjectName;

        // Flushes any URI that was held back because no object had been registered yet.
        ProcessUri();
    }

    public static void RegisterDeepLinkCommand(String commandName, String scheme, String function)
    {
        // The table is created lazily; a later registration with the same scheme and command
        // overwrites the earlier function.
        if (functionNameMap == null) {
            functionNameMap = new HashMap<>();
        }

        if (!functionNameMap.containsKey(scheme))
        {
            functionNameMap.put(scheme, new HashMap<String, String>());
        }

        functionNameMap.get(scheme).put(commandName, function);
    }

    public static void CallDeepLinkCallback(String functionName, String json)
    {
        // Any null argument drops the call without logging it.
        if (objectName != null && functionName != null && json != null)
        {
            Log.i("Deeplink", "CallDeepLinkCallback: " + functionName);
            UnityPlayer.UnitySendMessage(objectName, functionName, json);
        }
    }

}
