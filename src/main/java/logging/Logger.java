/*
 * Routes every log call, whatever its name, to one write method that prints to Android's log at
 * the matching priority. A static serverLog flag decides whether the same line also goes to
 * WriteLogService. init loads the flag from the "db_server_log" setting, and startServerLog and
 * stopServerLog switch it. appContext is stored whenever the flag can turn on, so it is set before
 * any enqueue.
 */
package logging;

import android.content.Context;
import android.util.Log;

import app.core.SettingsHandler;

import com.zalneren.callsautoresponder.service.WriteLogService;

/**
 * The app's one logging facade: every message goes to Android's log; while the debug ("server")
 * log is on, it is kept in the database log table too.
 */
public class Logger {
    public static boolean enabled = true;
    public static boolean LOG = true;
    public static boolean debugEnabled = true;
    public static boolean DEBUG = true;
    /**
     * Only init and startServerLog turn this on, and both set appContext first.
     */
    static boolean serverLog = false;
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        serverLog = SettingsHandler.getInstance(context).getBoolean("db_server_log", false);
    }

    public static void startServerLog(Context context) {
        appContext = context.getApplicationContext();
        // Turns the copy on for this process without saving it, so a later init takes the
        // setting's value again.
        serverLog = true;
    }

    public static void stopServerLog() {
        serverLog = false;
    }

    public static void disableDebug(Context context) {
        stopServerLog();
    }

    public static void log(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void v(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public static void warning(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    public static void exception(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    /** To Android's log; while the server log is on, to the database log table too. */
    private static void write(int priority, String tag, String msg, Throwable t) {
        // A null message prints as "null"; a throwable adds its stack trace on a new line.
        Log.println(priority, tag, t == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(t));
        // The database copy gets tag and message only, never the stack trace.
        if (serverLog) WriteLogService.enqueueLog(appContext, tag + ": " + msg);
    }
}
