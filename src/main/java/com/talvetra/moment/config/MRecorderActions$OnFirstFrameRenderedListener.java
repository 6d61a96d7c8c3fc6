package com.talvetra.moment.config;

/**
 * Takes no arguments and only marks that the first frame was rendered.
 */
public interface MRecorderActions$OnFirstFrameRenderedListener {
		void onFirstFrameRendered();
	}
