/*
 * Result holder; each row is its own array, so rows may differ in length.
 */
package com.welnotec.bodylandmark;

import com.welnotec.MMJoint;

public class BodyLandmarkPostInfo {
    /**
     * One array of joints per person found; null before the first frame.
     */
    public MMJoint[][] multi_person_;
}
