/*
 * Carries only the inherited BaseParams settings and adds none.
 */
package com.welnotec.beauty;

import com.welnotec.BaseParams;

public class ResFaceParams extends BaseParams {
}
