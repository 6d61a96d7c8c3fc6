package com.talvetra.moment.config;

/**
 * Has three callbacks, and implementers must provide all of them, including onDataRecycleCalled.
 */
public interface MRecorderActions$OnMMCVModelUploadListener {
		void onMMCVModelUploadListener(final MMCVUploadModel model);

		void onMMCVCheckStatus(int status);

		void onDataRecycleCalled();
	}
