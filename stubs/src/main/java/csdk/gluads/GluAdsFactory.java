// Stand-in for the ads SDK (an ad service: not rebuilt): creates an ads object that shows no ads
// and only keeps its listener, so the ad service's callbacks can be sent to it by hand.
package csdk.gluads;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.Callable;

public class GluAdsFactory {
    public IAdvertising createAdvertising(Callable<Activity> activity, String server, Map<String, Object> options) {
        return new Advertising();
    }

    public static class Advertising implements IAdvertising {
        public IAdvertisingListener listener;

        @Override
        public void setAdvertisingListener(IAdvertisingListener listener) {
            this.listener = listener;
        }
    }
}
