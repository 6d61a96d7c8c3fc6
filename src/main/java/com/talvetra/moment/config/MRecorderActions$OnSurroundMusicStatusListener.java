package com.talvetra.moment.config;

import com.talvetra.moment.recorder.MomoRecorder;

/**
 * The method name starts uppercase, so implementations must match it exactly.
 */
public interface MRecorderActions$OnSurroundMusicStatusListener {
		void OnSurroundMusicStatus(final MomoRecorder recorder, final int state, final int file_path);
	}
