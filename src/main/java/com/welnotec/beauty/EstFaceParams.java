/*
 * Adds no fields, so only the BaseParams settings travel with it.
 */
package com.welnotec.beauty;

import com.welnotec.BaseParams;

public class EstFaceParams extends BaseParams {
}
