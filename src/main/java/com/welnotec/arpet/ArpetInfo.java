/*
 * Adds nothing, so it carries only the inherited facesinfo_ array.
 */
package com.welnotec.arpet;

import com.welnotec.videoprocessor.VideoInfo;

public class ArpetInfo extends VideoInfo {
}
