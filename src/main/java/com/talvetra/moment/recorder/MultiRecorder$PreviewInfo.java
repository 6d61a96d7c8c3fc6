package com.talvetra.moment.recorder;

/**
 * Preview statistics handed to a cameraPreviewInfo listener. Every field stays zero until it is
 * filled in.
 */
public class MultiRecorder$PreviewInfo {
    public int cameraFps = 0;
    public int renderFPS = 0;
    public long toScreenMs = 0L;
    public long toCodecMs = 0L;
    public int inWidth = 0;
    public int inHeight = 0;
    public int realWidth = 0;
    public int realHeight = 0;
    public long aveProcessTime = 0;
    public int rotation = 0;

    public MultiRecorder$PreviewInfo() {
    }

    /**
     * One field per line, printed with its own labels, such as aveTime and scRotation.
     */
    public String toString() {
        return "cameraFps = " + this.cameraFps + "\nrenderFPS = " + this.renderFPS + "\ntoScreenMs = " + this.toScreenMs + "\ntoCodecMs = " + this.toCodecMs + "\ninWidth = " + this.inWidth + "\ninHeight = " + this.inHeight + "\nrealWidth = " + this.realWidth + "\nrealHeight = " + this.realHeight + "\naveTime = " + this.aveProcessTime + "\nscRotation = " + this.rotation;
    }
}
