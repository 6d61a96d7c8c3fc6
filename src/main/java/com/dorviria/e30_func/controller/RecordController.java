/*
 * Drives a camera screen through an Android activity's lifecycle and routes each preview frame to
 * face registration or scanning on an E30ContainerView. The constructor wires the container's
 * close, switch and record buttons and its touch events. onCreate then builds a
 * RecorderPresenterImpl, hands it the preview surface and registers this object as its frame
 * callback. The start and stop methods for register and scan set flags that onData reads on every
 * frame to tune the shared MRegisterScanConfig and to pick which container method processes the
 * bytes. Subclasses supply the default camera side, output paths and the photo result handler.
 */
package com.dorviria.e30_func.controller;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.core.glcore.cv.MMCVInfo;
import com.dorviria.e30_func.helper.XEngineEventHelper;
import com.dorviria.e30_func.listener.ICameraDataCallback;
import com.dorviria.e30_func.listener.IRegisterCallback;
import com.dorviria.e30_func.listener.IRegisterSucCallback;
import com.dorviria.e30_func.listener.IScanViewOnClick;
import com.dorviria.e30_func.listener.IScannerCallback;
import com.dorviria.e30_func.listener.ITakePhotoListener;
import com.dorviria.e30_func.presenter.IRecorderPresenter;
import com.dorviria.e30_func.presenter.impl.RecorderPresenterImpl;
import com.dorviria.e30_func.widget.E30ContainerView;
import com.dorviria.e30_func.widget.LoadingView;
import com.dorviria.scan.config.MRegisterScanConfig;
import com.dorviria.scan.utils.MUIUtils;

import java.lang.ref.WeakReference;

public abstract class RecordController implements ICameraDataCallback {
    /**
     * Held weakly so the controller does not keep the activity alive; getActivity() returns null
     * once it is collected, and callers then skip their work.
     */
    private WeakReference<Activity> mActivity;

    /**
     * Null until onCreate runs with a live activity and container, so every forwarding method
     * called before that does nothing.
     */
    private IRecorderPresenter presenter;

    private WeakReference<E30ContainerView> containerView;

    /**
     * Set by startRegister and cleared by stopRegister; onData checks it before isScanner, so
     * register handling wins if both are on.
     */
    private boolean isRegister;

    private boolean isScanner;

    /**
     * Last frame passed to onData, kept as the same array reference and returned by getData.
     */
    private byte[] data;

    public RecordController(Activity activity, E30ContainerView containerView) {
        this.mActivity = new WeakReference<>(activity);
        this.containerView = new WeakReference<>(containerView);

        // A null container skips all button and touch wiring.
        E30ContainerView container = getContainerView();
        if (container != null) {
            container.setScanViewOnClick(new IScanViewOnClick() {
                @Override
                public void clickClose(View view) {
                    Activity activity = getActivity();
                    if (activity != null) activity.finish();
                }

                @Override
                public void clickSwitch(View view) {
                    switchCamera();
                }

                @Override
                public void clickRecord(View view) {
                    // After a short toast, the file path and pet frame from the presenter are
                    // handed to the subclass's onTakePhoto.
                    Toast.makeText(view.getContext(), "take photo ", Toast.LENGTH_SHORT).show();
                    takePhoto(new ITakePhotoListener() {
                        @Override
                        public void onPhotoReady(String filePath, float[] petFrame) {
                            onTakePhoto(filePath, petFrame);
                        }
                    });
                }

            });
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only touches that XEngineEventHelper reports as a hit are forwarded and
                    // consumed; a miss returns false so the event goes on to other handlers.
                    boolean hit = XEngineEventHelper.touchHitTest(event.getX(), event.getY());
                    if (hit) {
                        XEngineEventHelper.handEvent(event);
                        return true;
                    }
                    return hit;
                }
            });


        }
    }


    public void onCreate() {
        Activity activity = getActivity();
        E30ContainerView container = getContainerView();
        if (activity == null || container == null) {
            return;
        }

        presenter = new RecorderPresenterImpl(activity,this);
        // The default camera side is passed before the presenter's own onCreate, and the preview
        // surface and frame callback are attached only after it.
        presenter.setFrontCameraDefault(frontCameraDefault());
        presenter.onCreate();
        presenter.setSurfaceView(container.getPreviewSurface());
        initEvent();

    }


    private void initEvent() {
        presenter.setCameraDataCallback(this);
    }


    public void onPause() {
        if (presenter != null) presenter.onPause();
    }

    public void onResume() {
        if (presenter != null) presenter.onResume();
    }

    public void onStop() {
        if (presenter != null) presenter.onStop();

    }

    /**
     * Tears down the presenter, then the container, then the LoadingView binding; getActivity()
     * may pass null here if the activity is already collected.
     */
    public void onDestroy() {
        if (presenter != null) presenter.onDestroy();
        E30ContainerView containerView = getContainerView();
        if (containerView != null) containerView.destroy();
        LoadingView.unBindActivity(getActivity());


    }

    /**
     * The register flag is set only when the container exists, so a missing view leaves onData in
     * its previous mode.
     */
    public void startRegister(String businessType, String receiveBusinessType, IRegisterCallback callback) {
        E30ContainerView containerView = getContainerView();
        if (containerView != null) {
            isRegister = true;
            containerView.startRegister(businessType, receiveBusinessType, callback);
        }
    }

    public void registerSuc(String personId, String businessType, IRegisterSucCallback callback) {
        E30ContainerView containerView = getContainerView();
        if (containerView != null) {
            containerView.registerSuc(personId, businessType, callback);
        }
    }

    /**
     * Clears the flag even without a container so onData stops register processing.
     */
    public void stopRegister() {
        isRegister = false;
        E30ContainerView containerView = getContainerView();
        if (containerView != null) {
            containerView.stopRegister();
        }
    }

    public void startScan(String businessType, IScannerCallback callback) {
        E30ContainerView containerView = getContainerView();
        if (containerView != null) {
            isScanner = true;
            containerView.startScan(businessType, callback);
        }
    }

    public void stopScan() {
        isScanner = false;
        E30ContainerView containerView = getContainerView();
        if (containerView != null) {
            containerView.stopScan();
        }
    }

    public void switchCamera() {
        if (presenter != null) presenter.switchCamera();
    }


    public void startRecord() {
        if (presenter != null) presenter.startRecord();
    }

    public void stopRecord() {
        if (presenter != null) presenter.stopRecord();

    }

    public void takePhoto(ITakePhotoListener takePhotoListener) {
        if (presenter != null) presenter.takePhoto(takePhotoListener);
    }

    protected abstract boolean frontCameraDefault();


    /**
     * In register or scan mode onData sets saveFeatures to true on every frame, so the value
     * written here only lasts while neither mode is active.
     */
    public void needExtractFeature(boolean extractFeature) {
        if (presenter != null) {
            presenter.getRegisterScanConfig().saveFeatures = extractFeature;
        }
    }

    final Activity getActivity() {
        return mActivity == null ? null : mActivity.get();
    }

    public abstract String recordPath();

    public abstract String takePhotoPath();

    public abstract void onTakePhoto(String filePath, float[] petFrame);

    @Override
    public MMCVInfo onData(byte[] frame) {
        this.data = frame;
        MRegisterScanConfig config = presenter.getRegisterScanConfig();
        if (config != null) {
            if (isRegister) {
                // Register mode: one face, a decoded bitmap and saved features, limited to a
                // rectangle inset by a sixth of the screen on each side.
                config.maxFace = 1;
                config.isNeedDecodeBitamp = true;
                config.saveFeatures = true;
                // Example on a 1080x1920 screen: insets 180 and 320 give rightRect {180, 320, 900,
                // 1600}; the bottom edge is the height inset times five, which matches height
                // minus inset only when the height divides evenly by six.
                int distanceScreenWidth = MUIUtils.getScreenWidth() / 6;
                int distanceScreenHeight = MUIUtils.getScreenHeight() / 6;
                config.rightRect = new float[]{
                        distanceScreenWidth,
                        distanceScreenHeight,
                        MUIUtils.getScreenWidth() - distanceScreenWidth,
                        distanceScreenHeight * 5
                };
                E30ContainerView containerView = getContainerView();
                if (containerView != null) {
                    return containerView.processRegisterVideoFrameBuffer(config, frame);
                }
            } else if (isScanner) {
                // Scan mode: one face, features saved, no bitmap decode and no match cache.
                config.matchCache=false;
                config.maxFace = 1;
                config.saveFeatures = true;
                config.isNeedDecodeBitamp = false;
                E30ContainerView containerView = getContainerView();
                if (containerView != null) {
                    return containerView.processVideoFrameBuffer(config, frame);
                }
            }
        }
        // Reached when the config is null, neither mode is on, or the container has been
        // collected.
        return null;
    }

    /**
     * Loads the pet through the presenter, then shows the container's scan photo view; that view
     * step runs even before onCreate.
     */
    public void loadPet(String petPath) {
        if (presenter != null) presenter.loadPet(petPath);
        if (getContainerView() != null)
            getContainerView().showScanTakePhoto();

    }

    private E30ContainerView getContainerView() {
        return containerView == null ? null : containerView.get();
    }

    public byte[] getData() {
        return data;
    }
}
