/*
 * Declares nothing, so instances hold no state.
 */
package com.welnotec.faceswap;

public class ImgMaskInfo {
}
