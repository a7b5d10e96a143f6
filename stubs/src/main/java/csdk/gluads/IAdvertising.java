// Stand-in for the ads SDK (an ad service: not rebuilt): the ads object.
package csdk.gluads;

public interface IAdvertising {
    void setAdvertisingListener(IAdvertisingListener listener);
}
