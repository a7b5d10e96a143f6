/*
 * Gathers device, locale, package, audio and connectivity facts and runs platform actions for the
 * game, mostly through synchronous calls that return plain values. The Facebook game request and
 * the advertising-ID lookup instead answer later, through UnitySendMessage to an object and
 * function named by the caller. The constructor caches package version data and builds a
 * connectivity receiver, which OnResume and OnPause register and unregister against the current
 * activity. Version checks pass through to a VersionManager created by InitializeVersionCheck,
 * with fixed defaults until then.
 */
package com.valvizo.BejeweledSkies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DisplayCutout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Plugins {

	private static final String TAG = "SkiesPlugin";

	// get system intent for detecting battery level
	public float getBatteryLevel(Context context) {
		// With a null receiver, registerReceiver only returns the last sticky battery broadcast
		// and registers nothing.
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		// For example, level 45 and scale 100 give 0.45; if both extras are absent, both default
		// to -1 and the result is 1.0.
		return ((float)level / (float)scale);
	}

	public String getOSLang() {
		Locale locale = Locale.getDefault();
		return locale.getLanguage().toLowerCase(locale);
	}

	public String getCountryCode(Context context) {
		// Uses the first locale in the resource configuration, which can differ from
		// Locale.getDefault() used by getOSLang.
		return context.getResources().getConfiguration().getLocales().get(0).getCountry().toUpperCase();
	}

	public String getCarrierNetworkCountryCode(Context context) {
		return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toUpperCase();
	}

	public String getLocale(Context context) {
		String language = getOSLang();
		String countryCode = getCountryCode(context);
		// For example, language "en" and country "US" give "en-US"; a locale without a country
		// gives "en-".
		return language + "-" + countryCode;
	}

	/**
	 * Filled in once by cacheVersionString from the constructor, and left at these defaults if the
	 * package lookup fails.
	 */
	private String version = "";
	private int versionCode = 0;
	private String packageName = "";
	public String getVersionString() {
		return version;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public String getVersionStringPretty() {
		// For example, version "1.4.2" with code 87 gives "1.4.2 (87)".
		return String.format("%s (%s)", getVersionString(), getVersionCode());
	}
	public String getBundleId() {
		return packageName;
	}
	// Cache the version info when our plugins object is constructed.
	private void cacheVersionString(Context context) {
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Could not get package information for running app");
		}
		if (info != null) {
			version = info.versionName;
			versionCode = info.versionCode;
			packageName = info.packageName;
		}
	}

	public void openSettingsApp(Context context) {
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		context.startActivity(intent);
	}

	public float getMediaVolume(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int musicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// For example, volume 7 of a maximum of 15 gives about 0.467.
		return ((float)musicVolume / (float)maxVolume);
	}

	public boolean hasInternetConnection(Context context){
		Log.e(TAG, "hasInternetConnection");
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
		if (ni == null) {
			Log.e(TAG, "hasInternetConnection: ni null");
			return false;
		}

		// A connection that is still being set up counts as available.
		if (!ni.isConnectedOrConnecting()) {
			Log.e(TAG, "hasInternetConnection: not connected or connecting");
			return false;
		}

		return true;
	}

    public void saveValueToRegistry(Context context, String key, String value) {
		// The preferences file is named after the package and shared with getValueFromRegistry, so
		// keys written here can be read there.
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString(key, value);
		// apply updates memory at once and writes to disk in the background, so a read right after
		// this sees the new value.
		editor.apply();
	}

    public String getValueFromRegistry(Context context, String key, String defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String strValue = prefs.getString(key, defaultValue);
		Log.d(TAG, "Registry: " + key + " - " + strValue);
		return strValue;
	}

	public void minimizeActivity(Context context)
	{
		// Opens the home screen in a new task, sending the game to the background without
		// finishing it.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public String getUserAgent(Context context)
	{
		return "Unknown";
	}

	public boolean deviceCarrierInfo(Context context)
	{
		TelephonyManager localTelephonyManager = null;
		try {
			localTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		catch (Exception e) {

		}

		// True when the telephony service object could be obtained, with any exception treated as
		// false.
		return localTelephonyManager != null;
	}

	public String getTelephonyManagerAttribute(Context context, String attribute)
	{
		TelephonyManager localTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		if (localTelephonyManager == null)
			return null;
		else if ((attribute == null) || (attribute.length() <= 0))
			return null;

		// Only these three attribute names are recognized; any other name gives null.
		if (attribute.equals("getSimCountryIso"))
			return localTelephonyManager.getSimCountryIso();
		else if (attribute.equals("getSimOperatorName"))
			return localTelephonyManager.getSimOperatorName();
		else if (attribute.equals("getSimOperator"))
			return localTelephonyManager.getSimOperator();

		return null;
	}

	public boolean canOpenURL(Context context, String url, boolean is_app)
	{
		PackageManager pm = context.getPackageManager();
		try
		{
			if (is_app)
			{
				// With is_app, url is treated as a package name; an uninstalled package throws
				// NameNotFoundException, which gives false.
				pm.getPackageInfo(url, PackageManager.GET_ACTIVITIES);
			}
			else
			{
				// non-package url
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
				// True when at least one installed activity can handle ACTION_VIEW for the URI.
				return (resInfo.size() > 0);
			}
			return true;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	public boolean openURL(Context context, String url, boolean is_app)
	{
		// check for app installed
		if (!canOpenURL(context, url, is_app))
		{
			return false;
		}
		if (is_app)
		{
			// launch android app
			PackageManager pm = context.getPackageManager();
			// An installed package can still have no launcher activity, so this null check is
			// separate from canOpenURL.
			Intent appLaunchIntent = pm.getLaunchIntentForPackage(url);
			if (appLaunchIntent == null)
			{
				return false;
			}
			context.startActivity(appLaunchIntent);
		}
		else
		{
			// go to url (either native app or browser)
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
			context.startActivity(intent);
		}
		return true;
	}

	public String getCurrencyCode()
	{
		// Depends on the default locale having a country; Currency.getInstance throws
		// IllegalArgumentException when the country is not a supported ISO 3166 code.
		return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
	}
	public String getCurrencySymbol()
	{
		return Currency.getInstance(Locale.getDefault()).getSymbol();
	}
	
	public String formatNumberWithLocaleAwarenessInt(int scored_points, int spread)
	{
		// Grouping follows the default locale, for example 1234567 becomes "1,234,567" under US
		// English.
		NumberFormat int_format = NumberFormat.getInstance();
		int_format.setGroupingUsed(true);
		return int_format.format(scored_points);
	}

	public String formatNumberWithLocaleAwarenessDouble(double amount, int spread, boolean is_currency, boolean include_symbol)
	{
		NumberFormat currency_format;

		if (is_currency)
		{
			currency_format = NumberFormat.getCurrencyInstance();

			if (!include_symbol)
			{
				// discard the currency symbol
				DecimalFormat df = (DecimalFormat)currency_format;
				DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
				symbols.setCurrencySymbol("");
				df.setDecimalFormatSymbols(symbols);
			}
		}
		else
		{
			currency_format = NumberFormat.getInstance();
		}

		return currency_format.format(amount);
	}

	public void SendFacebookReqeustDialog(final Context CurrentAppContext, final String objectName, final String funcName, String title, String text, String to, String object_id, String action_type){

		AccessToken token = AccessToken.getCurrentAccessToken();

		// Without a Facebook login, nothing is shown and no message is sent back to Unity.
		if (token != null)
		{
			GameRequestContent.Builder builder = new GameRequestContent.Builder();
			builder.setTitle(title);
			builder.setMessage(text);
			if (to != null)
			{
				// Splits on commas and the spaces around them, for example "a, b ,c" becomes [a,
				// b, c].
				String[] individual_ids = to.split("\\s*,\\s*");
				builder.setRecipients(Arrays.asList(individual_ids));
			}
			builder.setObjectId(object_id);

			if(action_type!=null)
			{
				// Any action_type containing "gift" sends; any other text asks. The raw string
				// also travels with the request as its data.
				if(action_type.indexOf("gift") >= 0)
				{
					builder.setActionType(GameRequestContent.ActionType.SEND);
				}
				else
				{
					builder.setActionType(GameRequestContent.ActionType.ASKFOR);
				}


				builder.setData(action_type);
			}

			final GameRequestContent content = builder.build();

			// The context must be an Activity, or this cast throws ClassCastException.
			final GameRequestDialog requestDialog = new GameRequestDialog((Activity)CurrentAppContext);
			// Each outcome goes to the same Unity object and function: a JSON string on success,
			// or the plain text "error" or "canceled".
			requestDialog.registerCallback(CallbackManager.Factory.create(), new FacebookCallback<GameRequestDialog.Result>()
			{
				public void onSuccess(GameRequestDialog.Result result)
				{
					HashMap<String, Object> resultObj = new HashMap<String, Object>();
					String requestID = result.getRequestId();
					if (requestID != null && !requestID.isEmpty())
					{
						resultObj.put("request", requestID);
					}
					List<String> requestRecipients = result.getRequestRecipients();
					if (requestRecipients != null) {
						resultObj.put("to", requestRecipients);
					}
					// For example {"request":"123","to":["a","b"]}; a key is left out when its
					// value is missing.
					String jsonResult = (new Gson()).toJson(resultObj);
					UnityPlayer.UnitySendMessage(objectName, funcName, jsonResult);
				}

				public void onError(FacebookException e)
				{
					UnityPlayer.UnitySendMessage(objectName, funcName, "error");
				}

				public void onCancel()
				{
					UnityPlayer.UnitySendMessage(objectName, funcName, "canceled");
				}
			});
			requestDialog.show(content);
		}
	}

	public String GetAndroidDeviceId(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public void GetAndroidAdvertisingId(final Context context, final String objectName, final String funcName)
	{
		// The lookup blocks, so it runs in doInBackground, and onPostExecute delivers the result
		// on the main thread.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				} catch (GooglePlayServicesNotAvailableException e) {
					// Google Play services is not available entirely.
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					// recoverable error connecting to Google Play services (e.g., Google Play services is disabled, missing, or out of date)
					e.printStackTrace();
				} catch (IOException e) {
					// Unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting AdvertisingId).
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				String advertId = null;
				try{
					// Limited ad tracking gives an empty ID; a null adInfo from any failure above
					// raises the caught NullPointerException and leaves null.
					advertId = adInfo.isLimitAdTrackingEnabled() ? "" : adInfo.getId();
				} catch (NullPointerException e){
					e.printStackTrace();
				}

				Log.d(TAG,"advertId is " + advertId);

				return advertId;
			}

			@Override
			protected void onPostExecute(String advertId) {
				// Unity therefore always receives a string, empty for both the limited-tracking
				// case and the failure case.
				advertId = advertId == null ? "" : advertId;
				UnityPlayer.UnitySendMessage(objectName, funcName, advertId);
			}
		}.execute();
	}

	public String GetDeviceName()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// For example, manufacturer "Maker" with model "Maker 5" gives "Maker 5", and model "M5"
		// gives "Maker M5".
		if (model.toLowerCase(Locale.getDefault()).startsWith(manufacturer.toLowerCase(Locale.getDefault()))) {
			return model;
		} else {
			return String.format("%s %s", manufacturer, model);
		}
	}

	public String GetBuildNumber(Context context) {
		return GetLocalizedStringFromSystem(context, "build_number");
	}

	public String GetBuildType(Context context) {
		return GetLocalizedStringFromSystem(context, "build_type");
	}

	public String GetLocalizedStringFromSystem(Context context, String name) {
		try
		{
			// getIdentifier returns 0 when the string resource does not exist; getString(0) then
			// throws, which is logged and gives "".
			int resource_id = context.getResources().getIdentifier(name, "string", context.getPackageName());
			return context.getResources().getString(resource_id);
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}

		return "";
	}

	//Version check pass-thru

	private VersionManager versionManager;

	/**
	 * Reads the version cached by the constructor, so it needs no further package lookup.
	 */
	public void InitializeVersionCheck(Context currentActivity, int updateType)
	{
		versionManager = new VersionManager(currentActivity, updateType, getVersionString());
	}

	public boolean IsCurrentVersionSupported()
	{
		if (versionManager != null)
		{
			return versionManager.IsCurrentVersionSupported();
		}
		// Until InitializeVersionCheck runs, the version counts as supported and no update counts
		// as available.
		return true;
	}

	public boolean IsNewVersionAvailable()
	{
		if (versionManager != null)
		{
			return versionManager.IsNewVersionAvailable();
		}
		return false;
	}

	public void ShowUpgradeDialog(Context currentActivity, boolean devicePorted)
	{
		if (versionManager != null)
		{
			versionManager.ShowUpgradeDialog(currentActivity, devicePorted);
		}
	}

	public int GetAndroidAPILevel()
	{
		return Build.VERSION.SDK_INT;
	}

	/**
	 * ---------------------------------------------------
	 * Network monitor pass thru
	 * ----------------------------------------------------
	 */

	private NetworkMonitorReceiver networkMonitorReceiver = null;
	private IntentFilter intentFilter = null;

	/**
	 * The receiver and filter are only built here; nothing receives broadcasts until OnResume
	 * registers them.
	 */
	public Plugins(Context context)
	{
		cacheVersionString(context);

		networkMonitorReceiver = new NetworkMonitorReceiver();

		intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	}

	public void OnPause(Context currentActivity)
	{
		if (networkMonitorReceiver != null)
		{
			// Calls must pair with OnResume, because unregistering a receiver that is not
			// registered throws IllegalArgumentException.
			currentActivity.unregisterReceiver(networkMonitorReceiver);
		}
	}

	public void OnResume(Context currentActivity)
	{
		if (networkMonitorReceiver != null)
		{
			// Each broadcast then reaches NetworkMonitorReceiver.onReceive, which updates its
			// shared static state.
			currentActivity.registerReceiver(networkMonitorReceiver, intentFilter);
		}
	}


	/**
	 * ---------------------------------------------------
	 * Android Notch pass thru - Min API Level must be 28 (P)
	 * ----------------------------------------------------
	 */

	public boolean IsAndroidNotchPresent(Context currentActivity)
	{
		// DisplayCutout needs API level 28; a non-null cutout counts as a notch.
		return ((Activity)currentActivity).getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null;
	}

	public int GetTopNotchDisplay(Context currentActivity)
	{
		DisplayCutout displayCutout = ((Activity)currentActivity).getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();

		if (displayCutout != null)
		{
			// The safe inset is in pixels and is the space UI should keep clear of the cutout at
			// the top.
			return displayCutout.getSafeInsetTop();
		}

		return 0;
	}

	public int GetBottomNotchDisplay(Context currentActivity)
	{
		DisplayCutout displayCutout = ((Activity)currentActivity).getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();

		if (displayCutout != null)
		{
			// Same as the top case, using the bottom inset; a device with no cutout gives 0.
			return displayCutout.getSafeInsetBottom();
		}

		return 0;
	}
}
