// Stand-in for the ads SDK (an ad service: not rebuilt): something that happened at a placement.
package csdk.gluads;

import java.util.Map;

public class PlacementEvent {
    public final String advertisementType;
    public final String placement;
    public final String status;
    public final Throwable error;
    public final Map<String, Object> extra;
    public final long textureInfo;

    public PlacementEvent(String advertisementType, String placement, String status, Throwable error,
            Map<String, Object> extra, long textureInfo) {
        this.advertisementType = advertisementType;
        this.placement = placement;
        this.status = status;
        this.error = error;
        this.extra = extra;
        this.textureInfo = textureInfo;
    }
}
