// Stand-in for a third-party protection framework's crash reporter: it logs the crash report and
// hands the throwable on to the handler that was there before.
package util001.notification;

import android.content.Context;
import android.util.Log;

public class ErrReport {
    public static void start(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            Log.e("ErrReport", "crash in " + context.getPackageName() + " on " + thread.getName(), throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
