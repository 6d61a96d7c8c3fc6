/*
 * Plays one background track at a time on a single MediaPlayer, kept together with the path it was
 * opened for. Preloading or playing a different path releases the old player and prepares a new
 * one, while the same path reuses the existing player. mPaused and mStopped mirror the player's
 * state, so resume acts only after a pause and play prepares again after a stop. The volume
 * outlives players and is applied to each new one.
 */
package com.dorviria.xeengine.audio;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Background music on one MediaPlayer, for the file path the engine names.
 */
public class XEMusicPlayer {
    private static final String TAG = "XEMusicPlayer";

    private MediaPlayer mPlayer;
    private String mCurrentPath;
    private boolean mPaused;
    /** After stop() the player must be prepared again before it can start. */
    private boolean mStopped;
    private float mVolume = 1.0f;

    public void preloadBackgroundMusic(String path) {
        // With no current path, any path opens a new player.
        if (mCurrentPath == null || !mCurrentPath.equals(path)) {
            end();
            mPlayer = createPlayer(path);
            // A failed open leaves no path, so the next call tries again.
            mCurrentPath = mPlayer == null ? null : path;
        }
    }

    public void playBackgroundMusic(String path, boolean isLoop) {
        preloadBackgroundMusic(path);
        if (mPlayer == null) {
            return;
        }
        try {
            // A stopped MediaPlayer must be prepared before start, otherwise start throws.
            if (mStopped) {
                mPlayer.prepare();
                mStopped = false;
            }
            mPlayer.setLooping(isLoop);
            // Play always restarts from the beginning, even if the track is already playing.
            mPlayer.seekTo(0);
            mPlayer.start();
            mPaused = false;
        } catch (Exception e) {
            Log.e(TAG, "playBackgroundMusic: " + path, e);
        }
    }

    public void resumeBackgroundMusic() {
        if (mPlayer != null && mPaused) {
            mPlayer.start();
            mPaused = false;
        }
    }

    public void pauseBackgroundMusic() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            mPaused = true;
        }
    }

    public void stopBackgroundMusic() {
        if (mPlayer != null && !mStopped) {
            mPlayer.stop();
            mStopped = true;
            mPaused = false;
        }
    }

    public void rewindBackgroundMusic() {
        if (mPlayer != null) {
            // Replays the current path from the start and keeps its looping setting.
            playBackgroundMusic(mCurrentPath, mPlayer.isLooping());
        }
    }

    /** Music is loaded and not stopped. */
    public boolean willPlayBackgroundMusic() {
        return mPlayer != null && !mStopped;
    }

    public boolean isBackgroundMusicPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public float getBackgroundVolume() {
        return mVolume;
    }

    public void setBackgroundVolume(float volume) {
        // Clamps the volume to 0..1 and keeps it, so a player created later gets it in
        // createPlayer.
        mVolume = Math.max(0f, Math.min(1f, volume));
        if (mPlayer != null) {
            mPlayer.setVolume(mVolume, mVolume);
        }
    }

    public void end() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        mCurrentPath = null;
        mPaused = false;
        mStopped = false;
    }

    private MediaPlayer createPlayer(String path) {
        // Prepares synchronously; on any failure it releases the half-built player and returns
        // null, which callers treat as no music.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.setVolume(mVolume, mVolume);
            return player;
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + path, e);
            player.release();
            return null;
        }
    }
}
