/*
 * Adds no fields, carrying only the inherited BaseParams settings.
 */
package com.welnotec.hairseg;

import com.welnotec.BaseParams;

public class HairSegParams extends BaseParams {
}
