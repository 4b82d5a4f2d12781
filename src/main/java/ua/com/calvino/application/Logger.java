package ua.com.calvino.application;

import android.util.Log;

/**
 * The type of App.logger; writes to android.util.Log, which any thread may call.
 */
public class Logger {

    // Level 0 is information; each level above it is one Log priority higher.
    public void log(int level, String tag, String message) {
        Log.println(Log.INFO + level, tag, message);
    }

    public void logException(Exception e) {
        Log.e("App", "Exception", e);
    }
}
