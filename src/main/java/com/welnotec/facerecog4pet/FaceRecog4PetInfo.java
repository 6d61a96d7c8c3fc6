/*
 * Starts at -1, so it reads as not recognised until a frame succeeds.
 */
package com.welnotec.facerecog4pet;

public class FaceRecog4PetInfo {
    /**
     * 0 when a face was recognised in the frame, non-zero otherwise.
     */
    public int ret_state_ = -1;
}
