/*
 * Plays short sound effects on one SoundPool that runs at most five streams at once. preloadEffect
 * loads each path once and caches its sound id. playEffect goes through preloadEffect, so a path
 * that was never preloaded is loaded on first play, and it records every stream it starts under
 * that path. The per-path stream lists are how stopAllEffects, unloadEffect and setEffectsVolume
 * reach running streams later. pauseAllEffects and resumeAllEffects rely on the pool's own
 * auto-pause instead.
 */
package com.dorviria.xeengine.audio;

import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sound effects on one SoundPool: a sound per file path, and the streams each path is playing.
 */
public class XEEffectPlayer {
    private static final int MAX_STREAMS = 5;

    private final SoundPool mSoundPool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS).build();
    /**
     * Maps each path to the id that load returned; a path appears at most once, so repeated
     * preloads never load it twice.
     */
    private final Map<String, Integer> mSoundIds = new HashMap<>();
    /**
     * Lists the streams started per path; stopEffect removes one id from every list, and
     * stopAllEffects empties the map.
     */
    private final Map<String, List<Integer>> mStreamIds = new HashMap<>();
    private float mVolume = 1.0f;

    public int preloadEffect(String path) {
        Integer soundId = mSoundIds.get(path);
        if (soundId == null) {
            // Priority argument 0. SoundPool loads asynchronously, so a play right after the first
            // load can return 0 until loading finishes.
            soundId = mSoundPool.load(path, 0);
            mSoundIds.put(path, soundId);
        }
        return soundId;
    }

    /**
     * @param pan -1 (left) .. 1 (right)
     * @param pitch playback rate, 0.5 .. 2
     * @return the stream id, 0 when the sound could not be played
     */
    public int playEffect(String path, boolean isLoop, float pitch, float pan, float gain) {
        int soundId = preloadEffect(path);
        // Pan only lowers the far side. With volume 1 and gain 1, pan 0.5 gives left 0.5 and right
        // 1; pan -1 gives left 1 and right 0.
        float left = mVolume * gain * (1 - Math.max(0f, pan));
        float right = mVolume * gain * (1 + Math.min(0f, pan));
        // Clamps the rate to 0.5..2; for example, pitch 3 plays at rate 2.
        float rate = Math.max(0.5f, Math.min(2f, pitch));
        // Priority 1; a loop value of -1 repeats until stopped, and 0 plays once.
        int streamId = mSoundPool.play(soundId, left, right, 1, isLoop ? -1 : 0, rate);
        // A zero id means no stream started, so nothing is recorded.
        if (streamId != 0) {
            List<Integer> streams = mStreamIds.get(path);
            if (streams == null) {
                streams = new ArrayList<>();
                mStreamIds.put(path, streams);
            }
            streams.add(streamId);
        }
        return streamId;
    }

    public void resumeEffect(int streamId) {
        mSoundPool.resume(streamId);
    }

    public void pauseEffect(int streamId) {
        mSoundPool.pause(streamId);
    }

    /**
     * Forgets the id under whatever path holds it; an id that was never recorded is still passed
     * to the pool.
     */
    public void stopEffect(int streamId) {
        mSoundPool.stop(streamId);
        for (List<Integer> streams : mStreamIds.values()) {
            streams.remove(Integer.valueOf(streamId));
        }
    }

    public float getEffectsVolume() {
        return mVolume;
    }

    public void setEffectsVolume(float volume) {
        // Clamps the volume to 0..1, then applies it to every recorded stream with both sides
        // equal.
        mVolume = Math.max(0f, Math.min(1f, volume));
        for (List<Integer> streams : mStreamIds.values()) {
            for (int streamId : streams) {
                mSoundPool.setVolume(streamId, mVolume, mVolume);
            }
        }
    }

    public void unloadEffect(String path) {
        // Takes the path's streams out of the map before stopping them, so none stays recorded
        // after the unload.
        List<Integer> streams = mStreamIds.remove(path);
        if (streams != null) {
            for (int streamId : streams) {
                mSoundPool.stop(streamId);
            }
        }
        Integer soundId = mSoundIds.remove(path);
        if (soundId != null) {
            mSoundPool.unload(soundId);
        }
    }

    public void pauseAllEffects() {
        // Pauses every active stream in the pool, whatever its path; resumeAllEffects resumes only
        // the streams this call paused.
        mSoundPool.autoPause();
    }

    public void resumeAllEffects() {
        mSoundPool.autoResume();
    }

    public void stopAllEffects() {
        for (List<Integer> streams : mStreamIds.values()) {
            for (int streamId : streams) {
                mSoundPool.stop(streamId);
            }
        }
        // Loaded sounds stay in mSoundIds, so later plays do not reload them.
        mStreamIds.clear();
    }

    public void end() {
        // mSoundPool is final and is released here, so the object cannot play again after end().
        mSoundPool.release();
        mSoundIds.clear();
        mStreamIds.clear();
    }
}
