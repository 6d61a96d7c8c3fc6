package com.talvetra.moment.config;

import com.core.glcore.cv.MMCVInfo;

/**
 * Unlike the other listeners, this one returns a value: an MMCVInfo for the given bytes.
 */
public interface MRecorderActions$OnRenderFrameListener {
		MMCVInfo onUpdateRenderFrameInfo(byte[] mMMCVInfoByte);
	}
