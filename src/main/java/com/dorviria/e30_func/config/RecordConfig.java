/*
 * Recording options; obtain() returns a new instance preset to the front camera.
 */
package com.dorviria.e30_func.config;

public class RecordConfig {
    public boolean isFrontCamera;

    public static RecordConfig obtain() {
        RecordConfig config = new RecordConfig();
        config.isFrontCamera=true;
        return config;
    }
}
