/*
 * Holds one process-wide wrapper of the system Vibrator, made with the application context. It
 * plays a fixed pattern once or in a loop until stop() cancels it.
 */
package media;

import android.content.Context;
import android.os.Vibrator;

import logging.Logger;

/**
 * Vibration for MediaService: a repeating or single pattern, stopped on request.
 */
public class MediaPlayerManager {
    /**
     * No delay, 1000 ms of vibration, 1000 ms of pause.
     */
    private static final long[] PATTERN = new long[]{0, 1000, 1000};
    private static MediaPlayerManager instance;
    private final Vibrator vibrator;

    private MediaPlayerManager(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static synchronized MediaPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new MediaPlayerManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Looping repeats the pattern until stop(). */
    public void vibrate(Context context, boolean looping) {
        Logger.debug("MediaPlayerManager", "vibrate looping=" + looping);
        // The service can be missing; then vibrate and stop do nothing.
        if (vibrator != null) {
            // Repeat index 0 restarts the pattern from its start; -1 plays it once.
            vibrator.vibrate(PATTERN, looping ? 0 : -1);
        }
    }

    public void stop() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
