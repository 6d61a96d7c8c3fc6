package com.talvetra.moment.config;

/**
 * Single callback with no arguments, so it signals the event without any result.
 */
public interface MRecorderActions$OnBarenessCheckListener {
		void onBarenessChecked();
	}
