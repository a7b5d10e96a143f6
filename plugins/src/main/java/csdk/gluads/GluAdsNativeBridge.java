/*
 * Connects a native ad layer to the Java advertising object through a native context handle kept
 * in a static field. The constructor rejects a mismatched library version string and caches the
 * current activity weakly. createGluAds builds the advertising object with a Callable that asks
 * native code for the current activity on each call, and setAdvertisingListener must come after it
 * so callbacks reach this bridge. Each callback forwards to native code under the instance lock
 * unless destroy has already zeroed the handle.
 */
package csdk.gluads;

import android.app.Activity;
import android.text.TextUtils;

import csdk.gluads.util.Common;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.Callable;

public class GluAdsNativeBridge implements IAdvertisingListener {

	private WeakReference<Activity> mLastActivity;

	private IAdvertising mAdvertising;

	// native data
	private static long mNativeData;

	/**
	 * Throws RuntimeException unless the caller's version string exactly equals the one compiled
	 * in here, so a mismatched native/Java pair fails at construction.
	 */
	public GluAdsNativeBridge(long context, String version) {
		String ver = "8.4.0-0925fe1";
		if (!TextUtils.equals(ver, version))
			throw new RuntimeException("Bridge library is mismatched '" + ver + "' vs '" + version + "'");
		// Held weakly so the bridge does not keep a finished activity alive. It is the fallback
		// once the handle has been cleared.
		mLastActivity = new WeakReference<Activity>(getCurrentActivity(context));
		mNativeData = context;
	}

	public static native void setListener(long context, IAdvertisingListener adapter);
	private static native Activity getCurrentActivity(long context);
	private static native void destroy(long context);

	private static native void onPlacementEvent(long context, String type, String placement, String status, String error,
			Map<String, Object> data, long texture);
	private static native void onRewardReceived(long context, String id, String zoneId, String reward, int amount,
			String type);
	private static native void onCustomActionReceived(long context, String action);

	public static native void initNativeAdImpl(long context, boolean enabled, String serverId);
	public static native void pauseAnzu(long context);
	public static native void resumeAnzu(long context);

	public static native void initAnzuSDK(String gameID, String secretKey, boolean shouldBuildComplete,boolean shouldDisableJailbreak,boolean shouldDisabledRevengePromotionWithFourUP,boolean shouldDisableAutoRedirectionCanUserSeeOptOutButton,boolean shouldDisableSuggestedNotification,boolean shouldEnableAnzuSandboxMode);

	public static native void destroyAnzuSDK();

	public static native void disableCallTracking();

	public static native void loadNativeAd(long context, String adType, String offerType);

	public static native void discardNativeAd(long context, String uuid);

	public static native void showNativeAd(long context, String adType, String uuid);

	/**
	 * The handle is zeroed under the lock before native destroy runs, so a callback racing with
	 * destroy either completes first or sees 0 and returns. A second call does nothing.
	 */
	public void destroy() {
		synchronized (this) {
			long c = mNativeData;
			mNativeData = 0;
			if (0 != c)
				destroy(c);
		}
	}

	/**
	 * Get pointer to object in CPP
	 */
	public static long getNativeData() {
		return mNativeData;
	}

	public IAdvertising createGluAds(String server, Map<String, Object> options) {
		Callable<Activity> callable = new Callable<Activity>() {
			@Override
			public Activity call() throws Exception {
				synchronized (GluAdsNativeBridge.this) {
					// After destroy, native code cannot be asked, so the last remembered activity
					// is returned instead, which may already be null.
					if (0 == mNativeData)
						return mLastActivity.get();
					Activity a = getCurrentActivity(mNativeData);
					mLastActivity = new WeakReference<Activity>(a);
					return a;
				}
			}
		};
		mAdvertising = new GluAdsFactory().createAdvertising(callable, Common.emptyToNull(server), options);
		return mAdvertising;
	}

	/**
	 * mAdvertising is only assigned by createGluAds, so calling this first throws
	 * NullPointerException.
	 */
	public void setAdvertisingListener() {
		mAdvertising.setAdvertisingListener(this);
	}

	/**
	 * Every listener callback follows the same pattern: read the handle under the lock and drop
	 * the event when it is 0.
	 */
	@Override
	public void onRewardReceived(Reward reward) {
		synchronized (this) {
			long c = mNativeData;
			if (0 == c)
				return;

			GluAdsNativeBridge.onRewardReceived(c, reward.identifier, reward.placement, reward.item,
					reward.amount, reward.advertisementType);
		}
	}

	@Override
	public void onPlacementEvent(PlacementEvent event) {
		synchronized (this) {
			long c = mNativeData;
			if (0 == c)
				return;
			// Only the error's message crosses to native code, with null when there is no error.
			GluAdsNativeBridge.onPlacementEvent(c, event.advertisementType, event.placement, event.status,
					null == event.error ? null : event.error.getMessage(), event.extra, event.textureInfo);
		}
	}

	@Override
	public void onCustomActionReceived(CustomAction customAction) {
		synchronized (this) {
			long c = mNativeData;
			if (0 == c)
				return;
			GluAdsNativeBridge.onCustomActionReceived(c, customAction.action);
		}
	}

}
