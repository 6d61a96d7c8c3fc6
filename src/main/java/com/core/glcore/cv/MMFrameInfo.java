/*
 * Fills one MMFrame field by field and hands it out. getFrame returns the same object every time,
 * so a later setter changes a frame already handed out, and setDataPtr stores the array itself.
 */
package com.core.glcore.cv;

import com.welnotec.MMFrame;

/**
 * Describes one camera frame and hands it to the CV wrappers as an MMFrame.
 */
public class MMFrameInfo {
    private final MMFrame frame = new MMFrame();

    public void setFormat(int format) {
        frame.format_ = format;
    }

    public void setWidth(int width) {
        frame.width_ = width;
    }

    public void setHeight(int height) {
        frame.height_ = height;
    }

    public void setDataPtr(byte[] data) {
        frame.data_ptr_ = data;
    }

    public void setDataLen(int len) {
        frame.data_len_ = len;
    }

    public void setStep_(int step) {
        frame.step_ = step;
    }

    public MMFrame getFrame() {
        return frame;
    }
}
