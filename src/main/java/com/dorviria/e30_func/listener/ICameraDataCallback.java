/*
 * Callback that turns a raw byte array into an MMCVInfo result.
 */
package com.dorviria.e30_func.listener;

import com.core.glcore.cv.MMCVInfo;

public interface ICameraDataCallback {

    MMCVInfo onData(byte[] data);

}
