/*
 * Result holder with one state field, filled by BarenessDetect.ProcessFrame.
 */
package com.welnotec.barenessdetect;

public class BarenessDetectInfo {
    /**
     * 1 when the frame shows bareness, 0 otherwise.
     */
    public int ret_state_;
}
