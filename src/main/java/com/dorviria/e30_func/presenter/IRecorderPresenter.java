/*
 * Declares what a camera screen's presenter offers its caller: lifecycle hooks named after an
 * Activity's, camera switching, video start, stop and finish, photo capture, pet loading, access
 * to the shared scan config, and hooks for the preview surface and raw frame callback.
 */
package com.dorviria.e30_func.presenter;

import android.view.SurfaceView;

import com.dorviria.e30_func.listener.ICameraDataCallback;
import com.dorviria.e30_func.listener.ITakePhotoListener;
import com.dorviria.scan.config.MRegisterScanConfig;

public interface IRecorderPresenter {
	
	void onCreate();
	
	void onPause();
	
	void onResume();
	
	void onStop();
	
	void onDestroy();

	void switchCamera();

	void startRecord();

	void stopRecord();

	void finishRecord();

	void takePhoto( ITakePhotoListener listener);
	
	void loadPet(String petPath);

	MRegisterScanConfig getRegisterScanConfig();
	
	void setCameraDataCallback(ICameraDataCallback dataCallback);

	void setFrontCameraDefault(boolean isFrontCamera);

	void setSurfaceView(SurfaceView surfaceView);
}
