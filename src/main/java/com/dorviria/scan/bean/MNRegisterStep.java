/*
 * The declared order runs: no stage, front capture, front done, non-front capture, non-front done.
 */
package com.dorviria.scan.bean;

/**
 * Stage of a registration: the caller passes FRONT, then UNFRONT; the register manager marks a
 * stage DONE once its capture is taken.
 */
public enum MNRegisterStep {
    MN_REGISTER_STEP_NONE,
    MN_REGISTER_STEP_FRONT,
    MN_REGISTER_STEP_FRONT_DONE,
    MN_REGISTER_STEP_UNFRONT,
    MN_REGISTER_STEP_UNFRONT_DONE
}
