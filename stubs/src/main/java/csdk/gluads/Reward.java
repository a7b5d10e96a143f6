// Stand-in for the ads SDK (an ad service: not rebuilt): a reward the player earned.
package csdk.gluads;

public class Reward {
    public final String identifier;
    public final String advertisementType;
    public final String item;
    public final int amount;
    public final String placement;

    public Reward(String identifier, String advertisementType, String item, int amount, String placement) {
        this.identifier = identifier;
        this.advertisementType = advertisementType;
        this.item = item;
        this.amount = amount;
        this.placement = placement;
    }
}
