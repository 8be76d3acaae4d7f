package israel14.mobile.tools;

import android.app.Activity;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it to the handler that was the default before this one
 * was installed, as Android's own handler does the rest.
 */
public class IsraelTvExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "IsraelTvExceptionHandler";

    private final String activityName;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public IsraelTvExceptionHandler(Activity activity) {
        activityName = activity.getClass().getSimpleName();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The activity installs a new handler on every creation; chaining to an earlier one of
        // these would log each crash once per creation.
        if (previous instanceof IsraelTvExceptionHandler) {
            previous = ((IsraelTvExceptionHandler) previous).previousHandler;
        }
        previousHandler = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "Uncaught exception in thread " + thread.getName() + " (" + activityName + ")", throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
