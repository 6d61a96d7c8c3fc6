/*
 * Declares a presenter for the register layout: set-up and tear-down, business types and
 * callbacks, handling of one raw frame with a scan config into an MMCVInfo result, reporting a
 * registered person id, photo capture, and access to its RegisterView.
 */
package com.dorviria.e30_func.presenter;

import com.core.glcore.cv.MMCVInfo;
import com.dorviria.e30_func.listener.IRegisterCallback;
import com.dorviria.e30_func.listener.IRegisterSucCallback;
import com.dorviria.e30_func.widget.RegisterView;
import com.dorviria.scan.config.MRegisterScanConfig;

public interface IRegisterLayoutPresenter {
	
	void init();
	
	void destroy();

	void initEvent();

	void setBusinessType(String registerBusinessType, String receiveBusinessType);

	void setRegisterCallback(IRegisterCallback callback);

	void setRegisterSucCallback(IRegisterSucCallback callback);
	
	MMCVInfo processRegisterVideoFrameBuffer(MRegisterScanConfig scanCofig, byte[] data);

	void registerSuc(String personId, String businessType);

	void takePhoto();

    RegisterView getView();
}
