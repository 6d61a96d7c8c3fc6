/*
 * Base for frame processors: it holds the width, height and pixel format from setImageInfo, leaves
 * frame handling and release to subclasses, and reset reports success.
 */
package com.talvetra.moment.mediautils;

import java.nio.Buffer;

public abstract class ImageProcesser {
	
	private int mWidth = 0;
	private int mHeight = 0;
	private int mPixFormat = 0;
	
	public void setImageInfo(int width, int height, int pixFormat) {
		mWidth = width;
		mHeight = height;
		mPixFormat = pixFormat;
	}
	
	public abstract void processVideoFrame(Buffer buffer, int len, long usecTimestamp);
	
	public abstract void release();
	
	protected boolean reset() {
		return true;
	}
}
