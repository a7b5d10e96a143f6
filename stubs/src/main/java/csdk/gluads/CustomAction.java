// Stand-in for the ads SDK (an ad service: not rebuilt): an action an ad asks the game to take.
package csdk.gluads;

public class CustomAction {
    public final String action;

    public CustomAction(String action) {
        this.action = action;
    }
}
