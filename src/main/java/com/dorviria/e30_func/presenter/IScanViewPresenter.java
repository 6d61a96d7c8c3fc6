/*
 * Declares a scanner presenter that is started for a business type, turns raw frames into MMCVInfo
 * results, reports to added callbacks, and can be stopped or destroyed.
 */
package com.dorviria.e30_func.presenter;

import com.core.glcore.cv.MMCVInfo;
import com.dorviria.e30_func.listener.IScannerCallback;
import com.dorviria.scan.config.MRegisterScanConfig;

public interface IScanViewPresenter {
	
	void initEvent(String businessType);
    
	void stop();
	
	void destroy();
	
	MMCVInfo processVideoFrameBuffer(MRegisterScanConfig scanCofig, byte[] data);

	void addScannerCallback(IScannerCallback callback);
}
