// Stand-in for a third-party protection framework's loader, whose native library can't be had
// here: it loads nothing.
package util001.framework;

public class load {
    public static void entry() {
    }
}
