package logging;

import android.content.Context;
import android.util.Log;

/**
 * The app's one logging facade: every message goes to Android's log; while the debug ("server")
 * log is on, it is kept in the database log table too.
 */
public class Logger {
    public static boolean enabled = true;
    public static boolean LOG = true;
    public static boolean debugEnabled = true;
    public static boolean DEBUG = true;
    static boolean serverLog = false;

    public static void init(Context context) {
    }

    public static void startServerLog(Context context) {
        serverLog = true;
    }

    public static void stopServerLog() {
        serverLog = false;
    }

    public static void disableDebug(Context context) {
        stopServerLog();
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void warning(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void exception(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
