/*
 * Mutes the ring and notification streams while saving their levels in settings, restores them
 * later, and plays the default ringtone or alarm sound through one shared MediaPlayer. Every field
 * is static and set up once by the singleton, so all callers share one audio manager, one settings
 * store and at most one player. saveAndMuteRingerAndNotification must run first: notifyStream
 * plays only when it finds a stored level above zero, and restoreRingerAndNotification writes the
 * stored levels back and then resets them to -1. In-call playback is sent through the music stream
 * at a scaled volume, and the earlier music volume and silent mode are put back when playback
 * completes, fails or is stopped.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;

import app.core.SettingsHandler;
import logging.Logger;
import app.alarm.AlarmEvent;

public class RingerVolumeControl {
	/**
	 * Created once by getInstance; the constructor also fills the static fields below, so they
	 * keep the first caller's context.
	 */
	private static RingerVolumeControl instance;
	/**
	 * Stays null if the service lookup in the constructor throws; getRingerMode and
	 * getStreamVolume retry the lookup, but the other methods use it as it is.
	 */
	private static AudioManager audioManager;
	private static SettingsHandler prefs;
    /**
     * The only live player; a new playNotification releases the previous one before replacing it.
     */
    private static MediaPlayer mediaPlayer;

    private static Context appContext;

	private RingerVolumeControl(Context context) {
		appContext = context; 
        prefs = SettingsHandler.getInstance(appContext);

        try {
            audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception ex) {
            Logger.warn("RingerVolumeControl", "Exception get audio service=" + ex.getMessage());
        }
    }

	/**
	 * Synchronized so two first calls cannot build two instances; any context passed after the
	 * first call is ignored.
	 */
	public static synchronized RingerVolumeControl getInstance(Context context) {
		if (instance == null) {
			instance = new RingerVolumeControl(context);
		}
		return instance;
	}

	private synchronized int getRingerMode() {
		if (audioManager == null) {
			audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		}
		
		return audioManager.getRingerMode();
	}

	/**
	 * Only the ring and notification streams have a settings key; every other stream gets null, so
	 * getSavedVolume returns -1 for it and saveVolume stores nothing.
	 */
	private String getVolumeKey(int streamType) {
		String volumeKey = null;
		switch (streamType) {
			case AudioManager.STREAM_RING:
				volumeKey = "ringer_volume";
				break;
			case AudioManager.STREAM_NOTIFICATION:
				volumeKey = "sms_volume";
				break;
		}
		return volumeKey;
	}

    private int getTmpSavedMusicVolume(Context context) {
        // -1 means no music volume has been saved.
        int tmp_music_volume = prefs.getInt("tmp_music_volume", -1);
        if (Logger.debugEnabled)
            Logger.debug("RingerVolumeControl", "---- getTmpSavedMusicVolume musicVolume=" + tmp_music_volume);
        return tmp_music_volume;
    }

    /**
     * Returns either the saved silent mode or -1, because playNotification stores -1 for every
     * non-silent mode; -1 is also returned if reading the setting throws.
     */
    private int getTmpSavedRingerMode(Context context) {
        try {
            int tmp_ringer_mode = prefs.getInt("tmp_ringer_mode", -1);

            Logger.debug("RingerVolumeControl", "---- getTmpSavedRingerMode ringerMode=" + tmp_ringer_mode);
            return tmp_ringer_mode;
        } catch (Exception e) {
            Logger.debug("RingerVolumeControl", "getTmpSavedRingerMode exception=" + e.getMessage());
            return -1;
        }

    }

    public synchronized int getStreamVolume(int streamType) {
        int streamVolume;
		if (audioManager == null ) {
			audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		}
		if (audioManager != null ) {
			streamVolume = audioManager.getStreamVolume(streamType);
		} else {
			// Fixed fallback level used only when the audio service cannot be obtained.
			streamVolume = 7;
		}

        return streamVolume;
	}

    private void returnFromTmpVolumeAndRingerMode(Context context) {
        Logger.debug("RingerVolumeControl", "returnFromTmpVolumeAndRingerMode");
        // A status of -1 from CallStatus skips the whole restore, leaving the music volume and
        // ringer mode as playback left them.
        if (CallStatus.getStatus() == -1) {
            Logger.debug("RingerVolumeControl", "returnFromTmpVolumeAndRingerMode. Status was turned off in the ringing time. Return.");
            return;
        }

        int requiredMusicVolume = getTmpSavedMusicVolume(context);
        // Reads the live music level so the difference to the saved one decides the step direction
        // and count.
        int realMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        try {
            adjustMusicStreamVolume(realMusicVolume, requiredMusicVolume);

            int tmpSavedRingerMode = getTmpSavedRingerMode(context);

            // The ring stream is set to 0 here whatever mode was saved; silent mode is then set
            // only when silent was the mode saved before playback.
            audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);

            if (tmpSavedRingerMode == AudioManager.RINGER_MODE_SILENT) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        } catch (Exception e) {
            Logger.error("RingerVolumeControl", "returnFromTmpVolumeAndRingerMode exception=" + e.getMessage());
        }
    }

    /**
     * Moves the music volume one step at a time, up to count steps, stopping early once the stream
     * reports the required level. Example: real 4 and required 10 give ADJUST_RAISE and count 6,
     * so at most six raises. When both are equal, count is 0 and the do-while still runs once with
     * ADJUST_SAME, then stops because --count drops to -1.
     */
    private void adjustMusicStreamVolume(int realMusicVolume, int requiredMusicVolume) {
        Logger.debug("RingerVolumeControl", "adjustMusicStreamVolume musicVolume=" + realMusicVolume + " setVolume=" + requiredMusicVolume);
        int direction = realMusicVolume < requiredMusicVolume ? AudioManager.ADJUST_RAISE : (realMusicVolume > requiredMusicVolume ? AudioManager.ADJUST_LOWER: AudioManager.ADJUST_SAME);
        int count = Math.abs(realMusicVolume - requiredMusicVolume);

        Logger.debug("RingerVolumeControl", "adjustMusicStreamVolume direction=" + direction + " count=" + count);

        int realMusicVolumeEnsure;
        do {
            audioManager.adjustStreamVolume (AudioManager.STREAM_MUSIC, direction, requiredMusicVolume);
            realMusicVolumeEnsure = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Logger.debug("RingerVolumeControl", "realMusicVolume=" + realMusicVolumeEnsure);
        } while (--count > 0 && realMusicVolumeEnsure != requiredMusicVolume);
    }

    private void saveTmpRingerMode(Context context, int ringerMode) {
        if (Logger.debugEnabled)
            Logger.debug("RingerVolumeControl", "---- saveTmpRingerMode ringerMode=" + ringerMode);
        prefs.saveInt("tmp_ringer_mode", ringerMode, true);
    }

    private void saveTmpMusicVolume(Context context, int musicVolume) {
        if (Logger.debugEnabled)
            Logger.debug("RingerVolumeControl", "---- saveTmpMusicVolume musicVolume=" + musicVolume);

        prefs.saveInt("tmp_music_volume", musicVolume, true);
    }

    /**
     * Returns the stored level for the stream, or -1 when nothing is stored, the level was already
     * restored, or the stream has no key.
     */
    public synchronized int getSavedVolume(Context context, int streamType) {
		String volumeKey = getVolumeKey(streamType);

		if (!TextUtils.isEmpty(volumeKey)) {
			int savedVolume = prefs.getInt(volumeKey, -1);
            Logger.debug("RingerVolumeControl", "---- getSavedVolume : " + volumeKey + " " + savedVolume + " for type " + streamType);
            return savedVolume;
		}
		return -1;
	}

    /**
     * When isInCall is set, the current music volume and, if silent, the ringer mode are saved
     * first so the completion, error and stop paths can put them back.
     */
    public void playNotification(final Context context, int streamType, int defaultStreamType, final boolean isLooping, final boolean isInCall) {
        Uri notificationUri;
        // Keeps the caller's stream type because streamType is replaced by STREAM_MUSIC in the
        // in-call branch, yet the player still needs the original for other playback.
        final int oldStreamType = streamType;

        if (isInCall) {
            try {
                int ringerMode = audioManager.getRingerMode();
                Logger.debug("RingerVolumeControl", "---- initMediaPlayer ringerMode=" + ringerMode);
                if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                    // Storing -1 for non-silent modes means the later restore only ever turns
                    // silent mode back on, never normal or vibrate.
                    saveTmpRingerMode(context, ringerMode);
                } else {
                    saveTmpRingerMode(context, -1);
                }

                int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                saveTmpMusicVolume(context, musicVolume);

                int ringerLevel = getSavedVolume(context, streamType);

                int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int maxVolRing = audioManager.getStreamMaxVolume(streamType);

                // Scales the saved ring level to the music stream's range using integer division.
                // Example: music maximum 15, ring maximum 7 and saved level 5 give 15*5/7 = 75/7 =
                // 10.
                int newVol = maxVol*ringerLevel / maxVolRing;

                Logger.debug("RingerVolumeControl", "MAX for Music:" + maxVol+ " Max for Notification:" + maxVolRing + " result set Volume " + newVol);

                streamType = AudioManager.STREAM_MUSIC;

                Logger.debug("RingerVolumeControl", "setStreamVolume");
                audioManager.setStreamVolume(streamType, newVol, AudioManager.FLAG_PLAY_SOUND);
            } catch (Exception e) {
                Logger.error("RingerVolumeControl", "initMediaPlayer exception=" + e.getMessage());
            }
        }

        // A null URI means there is no default sound to play, so the else branch at the end only
        // restores the in-call volumes.
        notificationUri = RingtoneManager.getActualDefaultRingtoneUri(context, defaultStreamType);
        if (Logger.debugEnabled) {
            Logger.debug("RingerVolumeControl", "notificationUri : " + notificationUri);
        }
        if (notificationUri != null) {
            try {
                // Releases any earlier player so two sounds never play at once.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                // In-call sound goes through the music stream whose volume was just set; otherwise
                // the original stream type is used.
                mediaPlayer.setAudioStreamType(isInCall ? AudioManager.STREAM_MUSIC : oldStreamType);
                mediaPlayer.setDataSource(context, notificationUri);
                // On error the player is released, in-call volumes are restored, the media service
                // is asked to finish, and the shared field is cleared so stopNotification will not
                // touch the released player.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        Logger.debug("RingerVolumeControl", "-- mediaPlayer onError : what " + what + " extra " + extra);
                        if (getMediaPlayer() != null) {
                            getMediaPlayer().release();
                        }
                        if (isInCall) {
                            returnTmpVolume(RingerVolumeControl.this, context);
                        }
                        MediaService.requestFinish(context);
                        setMediaPlayer(null);
                        return false;
                    }
                });
                // prepareAsync returns at once; playback only starts here, and only if the shared
                // field has not been cleared in the meantime.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        Logger.debug("RingerVolumeControl", "-- mediaPlayer onPrepared");
                        if (getMediaPlayer() != null) {
                            getMediaPlayer().start();
                        }
                    }
                });
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        Logger.debug("RingerVolumeControl", "-- mediaPlayer onInfo what=" + what + " extra=" + extra);
                        return false;
                    }
                });
                // A looping player never completes on its own, so it keeps sounding until
                // stopNotification releases it.
                mediaPlayer.setLooping(isLooping);
                mediaPlayer.prepareAsync();
                mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
                // Performs the same cleanup as the error listener once a non-looping sound has
                // played to its end.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Logger.debug("RingerVolumeControl", "-- mediaPlayer onCompletion. Return STREAM_MUSIC volume. Return RingerMode.");
                        if (getMediaPlayer() != null) {
                            getMediaPlayer().release();
                        }
                        if (isInCall) {
                            returnTmpVolume(RingerVolumeControl.this, context);
                        }
                        MediaService.requestFinish(context);
                        setMediaPlayer(null);
                    }
                });
            } catch (Exception e) {
                // If any setup step throws, the half-built player is released and the in-call
                // volumes are restored at once, because no listener will ever run.
                Logger.error("RingerVolumeControl", "-- Error play sound", e);
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                if (isInCall)
                    returnFromTmpVolumeAndRingerMode(context);
            }
        } else {
            if (isInCall)
                returnFromTmpVolumeAndRingerMode(context);
        }
    }

    /**
     * Static bridge that the anonymous listeners use to reach the instance's restore method.
     */
    static void returnTmpVolume(RingerVolumeControl ringerVolumeControl, Context context) {
        ringerVolumeControl.returnFromTmpVolumeAndRingerMode(context);
    }

    /**
     * volumeStream picks which stored level to check, and streamType picks which default ringtone
     * to play; playback always takes the in-call path.
     */
    synchronized void notifyStream(Context context, int volumeStream, int streamType, boolean isLooping) {
        int savedVolume = getSavedVolume(context, volumeStream);

        if (Logger.debugEnabled)
            Logger.debug("RingerVolumeControl", "---- notify streamType=" + volumeStream + " ringerType=" + streamType + " volume " + savedVolume);

        // sound only if it was previously muted
        if (savedVolume > 0) {
            notifyWithVolume(context, savedVolume, volumeStream, streamType, isLooping, true);
        }
	}

	/**
	 * Plays the default alarm sound, looping, at the alarm stream's current level, and skips the
	 * in-call music-stream handling so no temporary volumes are saved.
	 */
	public synchronized void notifyAlarm(Context context, AlarmEvent alarmEvent) {
        Logger.debug("RingerVolumeControl", "---- notifyAlarm ");

        int alarmVolume = getStreamVolume(AudioManager.STREAM_ALARM);
        Logger.debug("RingerVolumeControl", "---- notifyAlarm alarmVolume=" + alarmVolume);

        notifyWithVolume(appContext, alarmVolume, AudioManager.STREAM_ALARM, AudioManager.STREAM_ALARM, true, false);
	}

    /**
     * Audio focus is asked for on the music stream before playback; the result is only logged, and
     * playback starts even if the request is refused or throws.
     */
    synchronized void notifyWithVolume(final Context context, int savedVolume, int streamType, int ringtoneType, boolean isLooping, boolean isInCall) {
        Logger.debug("RingerVolumeControl", "---- notifyWithVolume savedVolume=" + savedVolume + " streamType=" + streamType + " ringerType=" + ringtoneType + " looping=" + isLooping + " useMusikStream=" + isInCall);
        try {
            // The listener re-requests focus after a full or transient loss, but only while the
            // shared player is actually playing; ducking and gain events are only logged.
            int audioFocusRequest = audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    Logger.debug("RingerVolumeControl", "---- AudioFocusChange : " + focusChange);
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            Logger.debug("RingerVolumeControl", "---- AudioFocusChange : AUDIOFOCUS_GAIN");
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            if (Logger.debugEnabled)
                                Logger.debug("RingerVolumeControl", "AudioFocusChange : AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            Logger.debug("RingerVolumeControl", "AudioFocusChange : AUDIOFOCUS_LOSS");
                            // falls through to the transient loss handling
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            try {
                                if (Logger.debugEnabled)
                                    Logger.debug("RingerVolumeControl", "AudioFocusChange : AUDIOFOCUS_LOSS_TRANSIENT");

                                if (getMediaPlayer() == null) {
                                    Logger.debug("RingerVolumeControl", "AUDIOFOCUS mediaPlayer == null");
                                } else {
                                    try {
                                        // isPlaying throws IllegalStateException on a released
                                        // player, which is why this call has its own catch.
                                        if (getMediaPlayer().isPlaying()) {
                                                getAudioManager().requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                                        }
                                    } catch (IllegalStateException ilex) {
                                        Logger.error("RingerVolumeControl", "AUDIOFOCUS_LOSS_TRANSIENT IllegalStateException=" + ilex.getMessage());
                                    }
                                }
                            } catch (Exception ex) {
                                Logger.debug("RingerVolumeControl", "AUDIOFOCUS_LOSS_TRANSIENT Exception: " + ex.getMessage());
                            }
                            break;
                    }
                }
            }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            Logger.debug("RingerVolumeControl", "---- requestAudioFocus result : " + audioFocusRequest);
        } catch (Exception e) {
            Logger.error("RingerVolumeControl", "notifyWithVolume exception=" + e.getMessage());
        }

        playNotification(context, streamType, ringtoneType, isLooping, isInCall);
	}

	/**
	 * Restores both streams from their stored levels; a stream whose level is -1 is left as it is.
	 */
	public synchronized void restoreRingerAndNotification() {
		Logger.debug("RingerVolumeControl", "---- restoreRingerAndNotification ringerMode=" + getRingerMode());

		restoreVolume(AudioManager.STREAM_RING);
		restoreVolume(AudioManager.STREAM_NOTIFICATION);
	}

	synchronized void restoreVolume(int volumeStream) {
		int savedVolume = getSavedVolume(appContext, volumeStream);
		Logger.debug("RingerVolumeControl", "---- restoreVolume for type " + volumeStream + " to Volume " + savedVolume);

		// -1 marks no pending restore, so a second call without a new save changes nothing.
		if (savedVolume > -1) {
			try {
				audioManager.setStreamVolume(volumeStream, savedVolume, 0);
			} catch (Exception e) {
                Logger.error("RingerVolumeControl", "---- SecurityException " + e.getMessage());
            } finally {
				// Runs even if setting the volume throws, so a stored level is used for at most
				// one restore. Example: a stored 5 is set back on the stream and replaced by -1.
				saveVolume(appContext, volumeStream, -1);
			}
		}
	}

	/**
	 * Works only in normal ringer mode; in silent or vibrate nothing is saved or muted, so later
	 * notifyStream plays nothing and restore finds -1.
	 */
	public synchronized void saveAndMuteRingerAndNotification() {
		int ringerMode = getRingerMode();
		Logger.debug("RingerVolumeControl", "---- saveAndMuteRingerAndNotification ringerMode=" + ringerMode);

		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			// Both levels are read before muting so the stored values are the levels from before
			// the mute, not 0.
			int ringVolume = getStreamVolume(AudioManager.STREAM_RING);
			int notificationVolume = getStreamVolume(AudioManager.STREAM_NOTIFICATION);

			setSilenceVolume(AudioManager.STREAM_RING);
			setSilenceVolume(AudioManager.STREAM_NOTIFICATION);

			saveVolume(appContext, AudioManager.STREAM_RING, ringVolume);
			saveVolume(appContext, AudioManager.STREAM_NOTIFICATION, notificationVolume);
		}
	}

	public synchronized void saveVolume(Context context, int volumeStream, int savedVolume) {
		String volumeKey = getVolumeKey(volumeStream);
		Logger.debug("RingerVolumeControl", "---- saveVolume : " + savedVolume + " " + volumeKey + " for type " + volumeStream);

		// Streams without a key are ignored, so only ring and notification levels are ever stored.
		if (!TextUtils.isEmpty(volumeKey)) {
			prefs.saveInt(volumeKey, savedVolume, true);
		}
	}

	synchronized void setSilenceVolume(int volumeStream) {
        Logger.debug("RingerVolumeControl", "---- setSilenceVolume for type " + volumeStream);
		try {
			audioManager.setStreamVolume(volumeStream, 0,  0);
		} catch (Exception e) {
			Logger.error("RingerVolumeControl", "setSilenceVolume Exception=" + e.getMessage(), e);
        }
	}

	/**
	 * Volumes and ringer mode are restored only when a player existed and restore is true; with no
	 * player this does nothing.
	 */
	public synchronized void stopNotification(boolean restore) {
        if (Logger.debugEnabled)
            Logger.debug("RingerVolumeControl", "---- stopNotification");

		try {
			if (mediaPlayer != null) {
				// A playing player is stopped; any player, including one still preparing, is
				// then released.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
                if (restore) {
                    returnFromTmpVolumeAndRingerMode(appContext);
                }
			}
		} catch (Exception e) {
            if (Logger.debugEnabled)
                Logger.error("RingerVolumeControl", "---- stop notification error : " + e.getMessage(), e);
		}
	}

    /**
     * Static accessors let the listener callbacks read and clear the shared player and audio
     * manager.
     */
    static AudioManager getAudioManager() {
        return audioManager;
    }

    static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    static void setMediaPlayer(MediaPlayer player) {
        mediaPlayer = player;
    }
}
