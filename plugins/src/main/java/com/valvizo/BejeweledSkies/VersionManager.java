/*
 * Checks a remote version feed for the running build and offers the user an upgrade dialog. The
 * constructor loads or seeds the persisted "VMKnownVersion" and starts FetchVersionInfoTask
 * against the URL chosen by the environment index. When the download finishes, its body is passed
 * to OnVersionInfoTaskFinished, which sets the unsupported and new-version flags and the store
 * link. IsCurrentVersionSupported, IsNewVersionAvailable and ShowUpgradeDialog read that shared
 * state, so they only reflect the feed once the fetch has completed. Until then they report a
 * supported build with no update.
 */
package com.valvizo.BejeweledSkies;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.MalformedInputException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionManager{
    /**
     * Downloads the feed body on a background thread and hands it to the owning manager on the UI
     * thread. SetCallbackObject must be called before execute, or the result is silently dropped.
     */
    private class FetchVersionInfoTask extends AsyncTask<String, Void, String> {

        private VersionManager versionManager;

        public void SetCallbackObject(VersionManager _versionManager){
            versionManager = _versionManager;
        }

        /**
         * Only the first URL is used. The body comes back with "\n" after every line. A status
         * other than 200 or 201, or any IOException (a malformed URL included), yields "", which
         * OnVersionInfoTaskFinished reads as having no information.
         */
        protected String doInBackground(String... _urls){
            String result = "";
            HttpURLConnection urlConnection = null;

            try{
                URL url = new URL(_urls[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-length", "0");
                urlConnection.setUseCaches(false);
                urlConnection.setAllowUserInteraction(false);
                // With both limits at 10 s, an unreachable server produces "" after roughly 10 s
                // to connect, plus up to 10 s for each stalled read.
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);

                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();

                if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED){

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    // Build the result string;
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while((line = bufferedReader.readLine()) != null){
                        sb.append(line + "\n");
                    }
                    bufferedReader.close();


                    result = sb.toString();
                    Log.d(TAG, String.format("Success with %s", result));

                }

            } catch (MalformedInputException e) {
                Log.d(TAG, String.format("MalformedInputException: %s", e.getMessage()));
            } catch (IOException e) {
                Log.d(TAG, String.format("IOException: %s", e.getMessage()));
            } finally{
                // Sitting in finally, the disconnect runs after success, after a non-OK status and
                // after an exception alike.
                if(urlConnection != null){
                    try{ urlConnection.disconnect(); }catch(Exception e){ Log.d(TAG, String.format("HttpURLConnection Disconnect Exception: %s", e.getMessage())); }
                }
            }

            return result;
        }

        /**
         * AsyncTask calls this on the UI thread, so the manager's flags are written on the same
         * thread that later builds and shows the dialog.
         */
        protected void onPostExecute(String _version){
            if(versionManager != null){
                versionManager.OnVersionInfoTaskFinished(_version);
            }
        }
    }

    /**
     * The declaration order matters because the constructor indexes values() with an int: 0 is
     * Integration, 1 Stage, 2 Live. Any other number throws ArrayIndexOutOfBoundsException.
     */
    public static enum ServerEnvironment {
        Integration,
        Stage,
        Live
    }

    private static Map<ServerEnvironment, String> VersionUrlMap;

    static{
        VersionUrlMap = new HashMap<ServerEnvironment, String>();
        // The system property versionfeed.url points Integration at a feed on this machine.
        VersionUrlMap.put(ServerEnvironment.Integration, System.getProperty("versionfeed.url", "https://game-test.example/sst/version.json"));
        VersionUrlMap.put(ServerEnvironment.Stage, "https://game-stage.example/sst/version.json");
        VersionUrlMap.put(ServerEnvironment.Live, "https://game-live.example/sst/version.json");

    }

    private final static String TAG = "VersionManager";



    private String storeURL;
    private Version curBundleVersion;
    /**
     * Holds the newest version the user has already answered a prompt about, persisted as
     * "VMKnownVersion". Keeping it stops the same newer version from prompting on every launch.
     */
    private Version knownVersion;
    private Version latestVersion;
    private Version minimumVersion;


    private AlertDialog upgradeDialog = null;

    /**
     * Both flags start false. When set together, unsupportedVersion always comes with
     * newVersionAvailabe as well.
     */
    private boolean newVersionAvailabe = false;
    private boolean unsupportedVersion = false;

    public VersionManager(Context _context, int _serverEnv, String _bundleVersion){
        curBundleVersion = new Version(_bundleVersion);

        SharedPreferences sharedPrefs = _context.getSharedPreferences(_context.getPackageName(), Context.MODE_PRIVATE);
        String knownVersionStr = sharedPrefs.getString("VMKnownVersion", null);
        // On first run the known version is seeded with the bundle version, so later launches
        // always find a stored value. For example, installing 1.2 stores "1.2".
        if(knownVersionStr == null){
            knownVersion = curBundleVersion;
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("VMKnownVersion", curBundleVersion.get());
            editor.commit();
        } else{
            Log.d(TAG, String.format("Known Version: %s", knownVersionStr));
            knownVersion = new Version(knownVersionStr);
        }

        FetchVersionInfoTask task = new FetchVersionInfoTask();
        task.SetCallbackObject(this);
        task.execute(VersionUrlMap.get(ServerEnvironment.values()[_serverEnv]));
    }

    public boolean IsCurrentVersionSupported(){ return !unsupportedVersion; }
    public boolean IsNewVersionAvailable() { return newVersionAvailabe; }

    /**
     * Returns true only when a dialog was actually created and shown. A forced call builds the
     * unsupported dialog even if the feed never loaded.
     */
    public boolean ShowUpgradeDialog(final Context _context, final boolean _isForcedUpgrade){
        // upgradeDialog is never reset to null, so once any dialog has been created only a forced
        // call, or any call while this build is unsupported, can show another one. Such a call
        // cancels the open dialog first.
        if(upgradeDialog != null){
            if(_isForcedUpgrade || unsupportedVersion)upgradeDialog.cancel();
            else return false;
        }
        else{
            // No dialog has been shown yet and there is nothing to report, so nothing is built.
            if(!newVersionAvailabe && !unsupportedVersion)return false;
        }

        final SharedPreferences.Editor editor = _context.getSharedPreferences(_context.getPackageName(), Context.MODE_PRIVATE).edit();
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        // The unsupported dialog offers only the store button and is not cancelable, so it cannot
        // be dismissed by choice.
        if(unsupportedVersion || _isForcedUpgrade){
            builder.setCancelable(false)
                .setTitle(GetLocalizedString(_context, "vm_unsupported_version_title"))
                .setMessage(GetLocalizedString(_context, "vm_unsupported_version_text"))
                .setPositiveButton(GetLocalizedString(_context, "vm_button_positive"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(storeURL));
                        _context.startActivity(intent);
                    }
                });
        } else if(newVersionAvailabe){
            // Cleared as soon as the prompt is built, so IsNewVersionAvailable reports false after
            // the user has seen it once.
            newVersionAvailabe = false;
            builder.setTitle(GetLocalizedString(_context, "vm_newer_version_title"))
                .setMessage(GetLocalizedString(_context, "vm_newer_version_text"))
                .setPositiveButton(GetLocalizedString(_context, "vm_button_positive"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Storing the latest version as known makes the check in
                        // OnVersionInfoTaskFinished skip it next time. For example, known 1.2 and
                        // latest 1.3 stores "1.3", and the next prompt only comes once the feed
                        // advertises something other than 1.3.
                        editor.putString("VMKnownVersion", latestVersion.get());
                        editor.commit();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(storeURL));
                        _context.startActivity(intent);
                    }
                })
                .setNegativeButton(GetLocalizedString(_context, "vm_button_negative"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        editor.putString("VMKnownVersion", latestVersion.get());
                        editor.commit();
                    }
                })
                .setNeutralButton(GetLocalizedString(_context, "vm_button_neutral"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        }

        upgradeDialog = builder.create();
        upgradeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // Consuming the back key means back cannot close either kind of dialog. All other
                // keys pass through to default handling.
                return (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });
        upgradeDialog.show();
        return true;
    }

    /**
     * Each early return clears both flags, so an empty body, a disabled feed or bad JSON all leave
     * the build treated as supported and up to date.
     */
    public void OnVersionInfoTaskFinished(String _versionInfo){
        Log.d(TAG, "OnVersionInfoTaskFinished");

        if(_versionInfo.isEmpty()){
            newVersionAvailabe = false;
            unsupportedVersion = false;
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(_versionInfo);

            jsonObject = jsonObject.getJSONObject("Android");
            if(jsonObject == null){
                newVersionAvailabe = false;
                unsupportedVersion = false;
                return;
            }

            if(!jsonObject.getBoolean("Enabled")){
                newVersionAvailabe = false;
                unsupportedVersion = false;
                return;
            }

            latestVersion = new Version(jsonObject.getString("LatestVersion"));
            minimumVersion = new Version(jsonObject.getString("MinimumVersion"));

            Log.d(TAG, String.format("From Server Latest: %s; Minimum: %s", latestVersion.get(), minimumVersion.get()));


            // The override key is built as language-COUNTRY, for example "en-US". A locale without
            // a country gives a key like "fr-", which only matches if the feed uses that exact
            // key.
            Locale currentLoc = Locale.getDefault();
            String currentLang = currentLoc.getLanguage().toLowerCase(currentLoc);
            String currentCountry = currentLoc.getCountry().toUpperCase(currentLoc);
            String currentLocStr = String.format("%s-%s", currentLang, currentCountry);

            JSONObject jsonOverrideStoreLinks = jsonObject.getJSONObject("OverridStoreLinks");
            if(jsonOverrideStoreLinks != null && jsonOverrideStoreLinks.has(currentLocStr)){
                storeURL = jsonOverrideStoreLinks.getString(currentLocStr);
            } else{
                storeURL = jsonObject.getString("DefaultStoreLink");
            }
            Log.d(TAG, String.format("Store URL: %s", storeURL));

            // An example trace: bundle 1.0 with minimum 1.1 sets both flags. Bundle 1.2 with
            // minimum 1.1, latest 1.3 and known 1.2 sets only newVersionAvailabe. If known were
            // already 1.3, neither flag changes. The ordering comes from Version.compareTo.
            if(curBundleVersion.compareTo(minimumVersion) < 0){
                unsupportedVersion = true;
                newVersionAvailabe = true;
            } else{
                if(!knownVersion.equals(latestVersion)){
                    if(curBundleVersion.compareTo(latestVersion) < 0){
                        newVersionAvailabe = true;
                    }
                }
            }
        }catch (JSONException e) {
            newVersionAvailabe = false;
            unsupportedVersion = false;
            Log.d(TAG, String.format("JSONException: %s", e.getMessage()));
        }
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getString(0) then throws. The catch turns
     * that into "", giving an empty title, text or button label rather than a crash.
     */
    private String GetLocalizedString(Context _context, String _stringId){
        try{
            int stringid = _context.getResources().getIdentifier(_stringId, "string", _context.getPackageName());
            return _context.getResources().getString(stringid);
        }catch(Exception ex){ return ""; }
    }
}
