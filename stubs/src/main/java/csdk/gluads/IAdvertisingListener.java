// Stand-in for the ads SDK (an ad service: not rebuilt): what the ads object reports.
package csdk.gluads;

public interface IAdvertisingListener {
    void onRewardReceived(Reward reward);

    void onPlacementEvent(PlacementEvent event);

    void onCustomActionReceived(CustomAction customAction);
}
