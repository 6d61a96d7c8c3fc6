/*
 * Adds no fields; it passes only the BaseParams settings.
 */
package com.welnotec.objectdetect;

import com.welnotec.BaseParams;

public class ObjectDetectParams extends BaseParams {
}
