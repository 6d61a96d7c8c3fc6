/*
 * Settings shared by all processors; each per-processor params class extends it and adds its own
 * fields.
 */
package com.welnotec;

/**
 * Parameters every processor takes: the rotation that makes the frame upright, the rotation back
 * to the shown image, and whether the shown image is mirrored.
 */
public class BaseParams {
    public int rotate_degree_;
    public int restore_degree_;
    public boolean fliped_show_;
    public boolean debug_on_;
}
