/*
 * Provides static audio controls that forward each call to one music player or one effect player
 * held in static fields. Neither player exists until a method that needs it runs, because each
 * getter builds its player on first use. end() shuts down whichever players exist and clears the
 * fields, so any later call builds a new player.
 */
package com.dorviria.xeengine.audio;

public final class AudioEngine
{
	private static XEMusicPlayer musicPlayer = null;
	
	private static XEEffectPlayer effectPlayer = null;

	/**
	 * Builds the player on the first call and returns the same instance after that; once end() has
	 * cleared the field, the next call builds a new one.
	 */
	private static XEMusicPlayer getMusicPlayer()
	{
		if (musicPlayer == null)
		{
			musicPlayer = new XEMusicPlayer();
		}
		return musicPlayer;
	}
	
	/**
	 * Uses the same lazy creation as getMusicPlayer, for the effect player.
	 */
	private static XEEffectPlayer getEffectPlayer()
	{
		if (effectPlayer == null)
		{
			effectPlayer = new XEEffectPlayer();
		}
		return effectPlayer;
	}

	public static void preloadBackgroundMusic(String path)
	{
		getMusicPlayer().preloadBackgroundMusic(path);
	}
	
	public static void playBackgroundMusic(String path, boolean isLoop)
	{
		getMusicPlayer().playBackgroundMusic(path, isLoop);
	}
	
	public static void resumeBackgroundMusic()
	{
		getMusicPlayer().resumeBackgroundMusic();
	}

	public static void pauseBackgroundMusic()
	{
		getMusicPlayer().pauseBackgroundMusic();
	}

	public static void stopBackgroundMusic()
	{
		getMusicPlayer().stopBackgroundMusic();
	}

	public static void rewindBackgroundMusic()
	{
		getMusicPlayer().rewindBackgroundMusic();
	}

	public static boolean willPlayBackgroundMusic()
	{
		return getMusicPlayer().willPlayBackgroundMusic();
	}

	public static boolean isBackgroundMusicPlaying()
	{
		return getMusicPlayer().isBackgroundMusicPlaying();
	}

	public static float getBackgroundMusicVolume()
	{
		return getMusicPlayer().getBackgroundVolume();
	}

	public static void setBackgroundMusicVolume(float volume)
	{
		getMusicPlayer().setBackgroundVolume(volume);
	}


	public static void preloadEffect(String path)
	{
		getEffectPlayer().preloadEffect(path);
	}
	
	/**
	 * Passes back the int from the effect player unchanged; resumeEffect, pauseEffect and
	 * stopEffect take an int of this kind as streamId.
	 */
	public static int playEffect(String path, boolean isLoop, float pitch, float pan, float gain)
	{
		return getEffectPlayer().playEffect(path, isLoop, pitch, pan, gain);
	}
	
	public static void resumeEffect(int streamId)
	{
		getEffectPlayer().resumeEffect(streamId);
	}
	
	public static void pauseEffect(int streamId)
	{
		getEffectPlayer().pauseEffect(streamId);
	}
	
	public static void stopEffect(int streamId)
	{
		getEffectPlayer().stopEffect(streamId);
	}

	public static float getEffectsVolume()
	{
		return getEffectPlayer().getEffectsVolume();
	}

	public static void setEffectsVolume(float volume)
	{
		getEffectPlayer().setEffectsVolume(volume);
	}

	public static void unloadEffect(String path)
	{
		getEffectPlayer().unloadEffect(path);
	}

	public static void pauseAllEffects()
	{
		getEffectPlayer().pauseAllEffects();
	}

	public static void resumeAllEffects()
	{
		getEffectPlayer().resumeAllEffects();
	}

	public static void stopAllEffects()
	{
		getEffectPlayer().stopAllEffects();
	}
	
	public static void end()
	{
		// Reads the fields directly instead of using the getters, so end() never creates a player
		// just to shut it down.
		if (musicPlayer != null)
		{
			musicPlayer.end();
			// Clearing the field makes the next music call build a new player instead of reusing
			// the ended one.
			musicPlayer = null;
		}
		
		if (effectPlayer != null)
		{
			effectPlayer.end();
			effectPlayer = null;
		}
	}
}
