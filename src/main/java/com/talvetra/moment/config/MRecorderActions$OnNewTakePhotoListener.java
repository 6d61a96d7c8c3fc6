package com.talvetra.moment.config;

import android.graphics.Bitmap;

/**
 * Delivers the photo as a Bitmap, whereas OnTakePhotoListener delivers a status and an exception.
 */
public interface MRecorderActions$OnNewTakePhotoListener {
		void onTakePhotoComplete(Bitmap bitmap);
	}
