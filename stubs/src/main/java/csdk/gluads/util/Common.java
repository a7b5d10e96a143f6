// Stand-in for the ads SDK (an ad service: not rebuilt): its small helpers.
package csdk.gluads.util;

public class Common {
    public static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }
}
