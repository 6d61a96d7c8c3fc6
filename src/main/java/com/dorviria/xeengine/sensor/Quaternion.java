/*
 * Holds a mutable quaternion that starts as the identity (1, 0, 0, 0) and is overwritten in place
 * by set, so one instance can be reused for every reading.
 */
package com.dorviria.xeengine.sensor;

/**
 * 姿态四元数 w + xi + yj + zk
 */
public class Quaternion {
    private float w = 1;
    private float x;
    private float y;
    private float z;

    public void set(float w, float x, float y, float z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getW() {
        return w;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
