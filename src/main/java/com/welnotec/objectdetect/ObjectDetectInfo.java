/*
 * Declares no fields, so instances hold nothing.
 */
package com.welnotec.objectdetect;

public class ObjectDetectInfo {
}
