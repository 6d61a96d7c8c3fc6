/*
 * Has no fields and no behaviour of its own.
 */
package com.welnotec.faceswap;

public class ImgMaskParams {
}
