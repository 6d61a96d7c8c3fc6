/*
 * Drives AudioEngine's static background-music player and sound effects under Robolectric. Music
 * state is read back through isBackgroundMusicPlaying and willPlayBackgroundMusic, and effect
 * stream states through ShadowStreamSoundPool, keyed by the ids playEffect returns. tearDown calls
 * AudioEngine.end so player and pool state does not carry into the next test.
 */
package com.dorviria.xeengine.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorviria.xeengine.standin.ShadowStreamSoundPool;
import com.dorviria.xeengine.standin.ShadowStreamSoundPool.State;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioEngineTest {

    @After
    public void tearDown() {
        AudioEngine.end();
    }

    @Test
    public void playsPausesResumesAndStopsBackgroundMusic() {
        String path = "/sdcard/E30/music/bg.mp3";
        // Robolectric's MediaPlayer shadow opens only a data source that has media info
        // registered: here 60 s long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        AudioEngine.playBackgroundMusic(path, true);
        assertTrue(AudioEngine.isBackgroundMusicPlaying());
        AudioEngine.pauseBackgroundMusic();
        assertFalse(AudioEngine.isBackgroundMusicPlaying());
        AudioEngine.resumeBackgroundMusic();
        assertTrue(AudioEngine.isBackgroundMusicPlaying());
        AudioEngine.stopBackgroundMusic();
        assertFalse(AudioEngine.isBackgroundMusicPlaying());
        // Stopping also clears the intent to play.
        assertFalse(AudioEngine.willPlayBackgroundMusic());
        // A stopped player is prepared again before it plays.
        AudioEngine.rewindBackgroundMusic();
        assertTrue(AudioEngine.isBackgroundMusicPlaying());
    }

    @Test
    public void musicThatCannotBeOpenedDoesNotPlay() {
        // No media info is registered for this path, so the shadow player cannot open it, and the
        // test expects the engine neither to play nor to mean to play.
        AudioEngine.playBackgroundMusic("/sdcard/E30/music/missing.mp3", false);
        assertFalse(AudioEngine.isBackgroundMusicPlaying());
        assertFalse(AudioEngine.willPlayBackgroundMusic());
    }

    @Test
    public void playsPausesResumesAndStopsEffects() {
        int a = AudioEngine.playEffect("/sdcard/E30/sound/a.ogg", false, 1f, 0f, 1f);
        int b = AudioEngine.playEffect("/sdcard/E30/sound/b.ogg", true, 1f, 0f, 1f);
        // Each call returns its own stream id, which keys every state check below.
        assertNotEquals(a, b);
        assertEquals(State.PLAYING, ShadowStreamSoundPool.getStreamState(a));
        AudioEngine.pauseEffect(a);
        assertEquals(State.PAUSED, ShadowStreamSoundPool.getStreamState(a));
        AudioEngine.resumeEffect(a);
        assertEquals(State.PLAYING, ShadowStreamSoundPool.getStreamState(a));
        AudioEngine.stopEffect(a);
        // Stopping removes the stream entirely, so its state reads null rather than a stopped
        // value.
        assertNull(ShadowStreamSoundPool.getStreamState(a));

        // Only the looping stream b is still live. Pausing all marks it AUTO_PAUSED, a state
        // distinct from the PAUSED set by pauseEffect.
        AudioEngine.pauseAllEffects();
        assertEquals(State.AUTO_PAUSED, ShadowStreamSoundPool.getStreamState(b));
        AudioEngine.resumeAllEffects();
        assertEquals(State.PLAYING, ShadowStreamSoundPool.getStreamState(b));
        // Unloading by path also ends the stream that was played from that path.
        AudioEngine.unloadEffect("/sdcard/E30/sound/b.ogg");
        assertNull(ShadowStreamSoundPool.getStreamState(b));
    }
}
