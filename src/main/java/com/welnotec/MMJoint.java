/*
 * A plain value holder with no behaviour.
 */
package com.welnotec;

/**
 * One body key point in image coordinates with its confidence.
 */
public class MMJoint {
    public float x_;
    public float y_;
    public float score_;
}
