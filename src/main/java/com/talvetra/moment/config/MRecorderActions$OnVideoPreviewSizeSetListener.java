package com.talvetra.moment.config;

/**
 * Reports the preview size, with width first and height second.
 */
public interface MRecorderActions$OnVideoPreviewSizeSetListener {
		void onPreviewSizeSet(final int width, final int height);
	}
