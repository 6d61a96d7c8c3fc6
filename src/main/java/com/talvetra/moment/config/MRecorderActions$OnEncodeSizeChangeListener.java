package com.talvetra.moment.config;

/**
 * Reports the encode size, with width first and height second.
 */
public interface MRecorderActions$OnEncodeSizeChangeListener {
		void onEncodeSizeSet(final int width, final int height);
	}
