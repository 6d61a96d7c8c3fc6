/*
 * BaseParams plus one flag, use_tracking_, which is false unless set.
 */
package com.welnotec.bodylandmark;

import com.welnotec.BaseParams;

public class BodyLandmarkParams extends BaseParams {
    public boolean use_tracking_;
}
