package com.talvetra.moment.config;

/**
 * Receives both a display string and the integer frame count.
 */
public interface MRecorderActions$OnFpsChangeListener {
		void onFpsInfoChanged(final String infoString, final int fpsCount);
	}
