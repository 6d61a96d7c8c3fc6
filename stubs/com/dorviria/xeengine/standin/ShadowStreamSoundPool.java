// Stand-in for the device's SoundPool streams, on top of Robolectric's ShadowSoundPool (which
// records what was played): each play gets its own stream id, and pause, resume, stop and
// autoPause/autoResume change the state of the streams the way the device does.
package com.dorviria.xeengine.standin;

import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.HashMap;
import java.util.Map;

@Implements(SoundPool.class)
public class ShadowStreamSoundPool extends ShadowSoundPool {
    public enum State { PLAYING, PAUSED, AUTO_PAUSED }

    private static int lastStreamId;
    /** Live streams of every pool; a stopped stream is gone. */
    private static final Map<Integer, State> streams = new HashMap<>();
    private final Map<Integer, State> mine = new HashMap<>();

    /** The state of a stream, null once it is stopped (or never was). */
    public static synchronized State getStreamState(int streamId) {
        return streams.get(streamId);
    }

    private synchronized void set(int streamId, State state) {
        if (state == null) {
            mine.remove(streamId);
            streams.remove(streamId);
        } else {
            mine.put(streamId, state);
            streams.put(streamId, state);
        }
    }

    @Implementation
    @Override
    protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate,
                        int playerIId) {
        if (super._play(soundID, leftVolume, rightVolume, priority, loop, rate, playerIId) == 0) {
            return 0;
        }
        int streamId;
        synchronized (ShadowStreamSoundPool.class) {
            streamId = ++lastStreamId;
        }
        set(streamId, State.PLAYING);
        return streamId;
    }

    @Implementation
    protected void pause(int streamId) {
        if (mine.get(streamId) == State.PLAYING) {
            set(streamId, State.PAUSED);
        }
    }

    @Implementation
    protected void resume(int streamId) {
        if (mine.get(streamId) == State.PAUSED) {
            set(streamId, State.PLAYING);
        }
    }

    @Implementation
    protected void stop(int streamId) {
        if (mine.containsKey(streamId)) {
            set(streamId, null);
        }
    }

    @Implementation
    protected void autoPause() {
        for (Map.Entry<Integer, State> e : new HashMap<>(mine).entrySet()) {
            if (e.getValue() == State.PLAYING) {
                set(e.getKey(), State.AUTO_PAUSED);
            }
        }
    }

    @Implementation
    protected void autoResume() {
        for (Map.Entry<Integer, State> e : new HashMap<>(mine).entrySet()) {
            if (e.getValue() == State.AUTO_PAUSED) {
                set(e.getKey(), State.PLAYING);
            }
        }
    }

    @Implementation
    protected void native_release() {
        for (Integer streamId : new HashMap<>(mine).keySet()) {
            set(streamId, null);
        }
    }
}
