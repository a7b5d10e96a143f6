/*
 * Checks that GluAdsNativeBridge forwards ad-listener callbacks to the native side with the right
 * argument order, and that destroy stops all further forwarding. ShadowGluAdsNativeBridge stands
 * in for the native methods and records each call in a static list. The bridge also rejects a
 * mismatched version string when it is constructed.
 */
package csdk.gluads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertSame;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GluAdsNativeBridgeTest {
    @Before
    public void setUp() {
        // The recorded calls are static and must be cleared, or one test's calls would leak into
        // the next.
        ShadowGluAdsNativeBridge.calls.clear();
        // The bridge asks the native side for the activity it needs to create ads.
        ShadowGluAdsNativeBridge.currentActivity = Robolectric.setupActivity(UnityPlayerActivity.class);
    }

    @Test
    public void callbacksReachTheNativeSideUntilDestroy() {
        GluAdsNativeBridge bridge = new GluAdsNativeBridge(42L, "8.4.0-0925fe1");
        // The cast works because the factory returns its own Advertising, which keeps the listener
        // it is given.
        GluAdsFactory.Advertising advertising = (GluAdsFactory.Advertising) bridge.createGluAds("", null);
        bridge.setAdvertisingListener();
        assertSame(bridge, advertising.listener);

        Map<String, Object> extra = Collections.<String, Object>singletonMap("reason", "timeout");
        advertising.listener.onRewardReceived(new Reward("r1", "rewarded", "coins", 50, "shop"));
        advertising.listener.onPlacementEvent(new PlacementEvent("interstitial", "level_end", "failed", new Exception("no fill"), extra, 7L));
        advertising.listener.onCustomActionReceived(new CustomAction("open_store"));
        bridge.destroy();
        advertising.listener.onCustomActionReceived(new CustomAction("too_late"));
        bridge.destroy();

        assertEquals(Arrays.asList(
                Arrays.<Object>asList("onRewardReceived", 42L, "r1", "shop", "coins", 50, "rewarded"),
                Arrays.<Object>asList("onPlacementEvent", 42L, "interstitial", "level_end", "failed", "no fill", extra, 7L),
                Arrays.<Object>asList("onCustomActionReceived", 42L, "open_store"),
                Arrays.<Object>asList("destroy", 42L)), ShadowGluAdsNativeBridge.calls);
        assertEquals(0, GluAdsNativeBridge.getNativeData());
    }

    @Test
    public void aMismatchedVersionThrows() {
        assertThrows(RuntimeException.class, () -> new GluAdsNativeBridge(42L, "8.3.0"));
    }
}
