// Stand-in for a third-party protection framework's crash-report settings.
package util001.notification;

public class ErrUtil {
    public static int optMode;
}
