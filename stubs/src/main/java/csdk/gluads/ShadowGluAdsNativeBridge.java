// Stand-in for the game's native (C++) ads library, which implements GluAdsNativeBridge's native
// methods (a host: not rebuilt). A Robolectric shadow receives the native calls: it answers the
// game's current activity and records what reached the native side, in order.
package csdk.gluads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "csdk.gluads.GluAdsNativeBridge")
public class ShadowGluAdsNativeBridge {
    /** The activity the native side answers getCurrentActivity with. */
    public static Activity currentActivity;

    /** Each entry is the native method's name followed by its arguments. */
    public static final List<List<Object>> calls = new ArrayList<List<Object>>();

    private static synchronized void record(Object... call) {
        calls.add(Arrays.asList(call));
        System.out.println("native " + Arrays.toString(call));
    }

    @Implementation
    protected static Activity getCurrentActivity(long context) {
        return currentActivity;
    }

    @Implementation
    protected static void destroy(long context) {
        record("destroy", context);
    }

    @Implementation
    protected static void onPlacementEvent(long context, String type, String placement, String status, String error,
            Map<String, Object> data, long texture) {
        record("onPlacementEvent", context, type, placement, status, error, data, texture);
    }

    @Implementation
    protected static void onRewardReceived(long context, String id, String zoneId, String reward, int amount,
            String type) {
        record("onRewardReceived", context, id, zoneId, reward, amount, type);
    }

    @Implementation
    protected static void onCustomActionReceived(long context, String action) {
        record("onCustomActionReceived", context, action);
    }
}
