/*
 * Only the BaseParams settings; nothing is added here.
 */
package com.welnotec.lipseg;

import com.welnotec.BaseParams;

public class ClipSegParmas extends BaseParams {
}
