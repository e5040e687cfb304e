/*
 * Plays a looping new-order alert sound on the IntentService worker thread for roughly one clip
 * length, then releases the player and abandons audio focus. The sound is a raw resource named by
 * the intent's sound_file extra or by the saved notifications_sound preference. The worker thread
 * and the audio focus callback share mMediaPlayer under this object's lock, so a focus loss can
 * release the player while the worker is still sleeping.
 */
package com.torvirex.taximan;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NewOrderPlayerService extends IntentService implements AudioManager.OnAudioFocusChangeListener {

    public static final String TAG = NewOrderPlayerService.class.getSimpleName();
    private BroadcastReceiver mFinishedBroadcastReceiver;
    private MediaPlayer mMediaPlayer;

    public NewOrderPlayerService() {
        super("NewOrderPlayerService");
    }

    @Override
    public void onHandleIntent(final Intent intent) {
        // request transient audio focus
        int result = ((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // The lock keeps onAudioFocusChange from touching the player while it is being swapped and
        // started, and playback begins only when focus was granted.
        synchronized (this) {
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

            // A player still held from earlier is stopped and released before the field is
            // replaced, so it is not leaked.
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            }

            if (intent.hasExtra("sound_file")) {
                initMediaPlayer(intent.getStringExtra("sound_file"));
            } else {
                initMediaPlayer();
            }

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mMediaPlayer.seekTo(0);
                }
            });

            mMediaPlayer.start();
            mMediaPlayer.setLooping(true);
        }
        }

        // The screen is unlocked whether or not focus was granted, unless the intent sets
        // DISABLE_SCREENLOCK to true.
        if(! intent.getBooleanExtra("DISABLE_SCREENLOCK", false))
            Application.getInstance().unlockScreen();

        // When focus was denied and no player exists, focus is given back at once and the wait is
        // skipped.
        if(mMediaPlayer == null) {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
            return;
        }

        try {
            long delayMilis;
            synchronized (this) {
                // The player is checked again under the lock because a focus loss may have
                // released and nulled it after the check above.
                delayMilis = mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
            }
            // getDuration reports -1 when the length is unknown, and then the alert loops for 30
            // seconds. A 4 s clip sleeps 4000 ms, so the looping sound plays about once.
            if (delayMilis <= 0) {
                delayMilis = 30 * 1000;
            }
            Thread.sleep(delayMilis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The null check is needed because AUDIOFOCUS_LOSS may already have released the player
        // during the sleep.
        synchronized (this) {
            if (mMediaPlayer != null)
                mMediaPlayer.release();
            mMediaPlayer = null;
        }
        ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases a player that is still held if the service is destroyed before onHandleIntent
        // finishes.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(NewOrderPlayerService.this);
        try {
            localBroadcastManager.unregisterReceiver(mFinishedBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void initMediaPlayer(String soundFile) {
        Resources resources = getResources();
        // Looks the name up among the app's raw resources, and getIdentifier returns 0 when no
        // resource has that name.
        final int resourceId = resources.getIdentifier(soundFile, "raw",  getPackageName());
        mMediaPlayer = MediaPlayer.create(getApplicationContext(), resourceId);
        mMediaPlayer.setLooping(true);
    }

    protected void initMediaPlayer() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultSoundValue = getResources().getString(R.string.notifications_sound_default);
        // Uses the sound saved under notifications_sound and falls back to the default name held
        // in a string resource.
        String soundFile = sharedPref.getString("notifications_sound", defaultSoundValue);
        Resources resources = getResources();
        final int resourceId = resources.getIdentifier(soundFile, "raw",  getPackageName());
        mMediaPlayer = MediaPlayer.create(getApplicationContext(), resourceId);
        mMediaPlayer.setLooping(true);

    }

    @Override
    public synchronized void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // A permanent loss releases and nulls the player, so onHandleIntent later finds it
            // null and skips its own release.
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying())
                        mMediaPlayer.stop();
                    mMediaPlayer.release();
                }
                mMediaPlayer = null;

                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    // The player is paused rather than released, so a later AUDIOFOCUS_GAIN
                    // resumes it from the same position.
                    mMediaPlayer.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lower the volume, keep playing
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // Return the volume to normal and resume playback.
                if (mMediaPlayer != null && (!mMediaPlayer.isPlaying())) {
                    // This resumes playback after a transient pause. After a permanent loss the
                    // player is null and nothing restarts.
                    mMediaPlayer.start();
                }
                try {
                    mMediaPlayer.setVolume(1.0f, 1.0f);
                } catch (NullPointerException e) {
                    // player already released
                }
                break;
        }
    }
}
