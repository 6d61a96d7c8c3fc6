/*
 * Adds a detect_all_ switch, off by default, to the shared BaseParams fields.
 */
package com.welnotec.handgesture;

import com.welnotec.BaseParams;

public class HandGestureParams extends BaseParams{
    public boolean detect_all_ = false;
}
