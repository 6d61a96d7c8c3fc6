/*
 * Data only: nothing checks that the fields agree.
 */
package com.welnotec;

/**
 * One image handed to the native processors: format_ 17 is NV21 (step_ = width_, the Y plane
 * first), 4 is RGBA (step_ = width_ * 4).
 */
public class MMFrame {
    public int width_;
    public int height_;
    public int format_;
    public int step_;
    public byte[] data_ptr_;
    /**
     * For 640x480, NV21 needs 460800 bytes and RGBA needs 1228800.
     */
    public int data_len_;
}
