/*
 * Holds the shared ObjectDetector, built once when the JVM first initializes this class.
 */
package com.core.glcore.cv;

class ObjectDetectorHolder {
    static  ObjectDetector sInstance = new ObjectDetector();

    private ObjectDetectorHolder() {

    }

}
