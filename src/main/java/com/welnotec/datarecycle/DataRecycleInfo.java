/*
 * Output of DataRecycle.ProcessFrame: a byte buffer, a type and a score.
 */
package com.welnotec.datarecycle;

public class DataRecycleInfo {
    public byte[] datum_buf_;
    public int type_;
    public float score_;
}
