/*
 * Runs a multi-step face registration. Camera frames go through processRegisterVideoFrameBuffer to
 * MRegisterManager together with the current capture step. The manager's step callbacks arrive
 * through DispatchRegisterListener and record completed steps, captured images and on-screen
 * prompts. Each takePhoto moves the user on to the first missing side step. Once every step is
 * present, the front image is checked against the server and registered only if no person matches;
 * registerSuc then confirms a person id. initEvent must run before frames are fed, and
 * onStepFrontStart must create the step list before any step logic takes effect.
 */
package com.dorviria.e30_func.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.core.glcore.cv.MMCVInfo;
import com.dorviria.e30_func.dispatch.DispatchRegisterListener;
import com.dorviria.e30_func.listener.IRegisterCallback;
import com.dorviria.e30_func.listener.IRegisterSucCallback;
import com.dorviria.e30_func.presenter.IRegisterLayoutPresenter;
import com.dorviria.e30_func.task.MainThreadExecutor;
import com.dorviria.e30_func.utils.Logger;
import com.dorviria.e30_func.utils.RequestUtil;
import com.dorviria.e30_func.widget.LoadingView;
import com.dorviria.e30_func.widget.RegisterView;
import com.dorviria.scan.bean.MNImage;
import com.dorviria.scan.bean.MNRegisterStep;
import com.dorviria.scan.config.MRegisterScanConfig;
import com.dorviria.scan.fun.MRegisterManager;
import com.dorviria.scan.listener.OnRegisterListener;
import com.dorviria.scan.net.bean.Face;
import com.dorviria.scan.net.http.callback.AbstractCallback;
import okhttp3.Call;
import okhttp3.Response;
import com.dorviria.scan.net.listener.IProxyUploadImage;
import com.dorviria.scan.utils.JsonUtils;
import com.dorviria.scan.utils.ThreadUtils;
import com.welnotec.videoprocessor.VideoInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the view's presenter and as the register listener, so the manager's capture
 * callbacks land on the same instance that drives the view.
 */
public class RegisterLayoutPrensenterImpl implements IRegisterLayoutPresenter, OnRegisterListener {
    private MRegisterManager mRegisterManager;
    /**
     * Every view access goes through getView, and each caller returns early once the view has been
     * released.
     */
    private WeakReference<RegisterView> mView;
    /**
     * Sent with every frame. init sets it to FRONT, and onStepFrontEnd switches it to UNFRONT for
     * the side captures.
     */
    private MNRegisterStep mRegisterStep;
    /**
     * Indexed by step constant minus one, so FRONT (1) reads entry 0 and TOP (4) reads entry 3.
     */
    private String[] promoteList = new String[]{
            "请将面部对准相机",
            "向左转动，侧脸对准相机",
            "向右转动，侧脸对准相机",
            "手机向上抬一些，拍摄上方"

    };
    //用来保存注册所需图片的底层注册SDK抓取的MNImage
    HashMap<Integer, MNImage> mnImages;
    //已完成采集的步骤
    private List<Integer> steps;
    private boolean[] registerFlag = new boolean[]{
            false,
            false,
            false,
            false,
            false
    };
    private static final int NOSTEP = 0;
    private static final int FRONT = 1;
    private static final int LEFT = 2;
    private static final int RIGHT = 3;
    private static final int TOP = 4;
    private static final boolean NEED_SCAN_CHECK_BEFORE_REGISTER = true;
    /**
     * Drives both the prompt picked in onRect and the step number shown by takePhoto.
     */
    private int currentStep = FRONT;
    String registerBusinessType;
    private String receiveBusinessType;
    /**
     * lastQuality and tryCount together count how many consecutive onErrorFactRect reports fell
     * into the same error category.
     */
    private int lastQuality;
    private int tryCount;
    /**
     * Refreshed by every onRect and compared against the current time in onNoFace. It starts at 0,
     * so an onNoFace before any face always counts as timed out.
     */
    private long lastFaceTime;
    /**
     * Set only when the final takePhoto runs. After that, frames are no longer processed, further
     * takePhoto calls return, and prompts stop changing.
     */
    private boolean hasFinish = false;

    IRegisterCallback registerCallback;
    IRegisterSucCallback registerSucCallback;

    public RegisterLayoutPrensenterImpl(RegisterView view) {
        mView = new WeakReference<>(view);
    }

    @Override
    public void init() {
        mRegisterStep = MNRegisterStep.MN_REGISTER_STEP_FRONT;
    }

    @Override
    public void initEvent() {
        // The null check makes repeated calls harmless: no second manager is created and this
        // listener is not added twice.
        if (mRegisterManager == null) {
            //初始化注册管理器
            mRegisterManager = new MRegisterManager();
            mRegisterManager.setProxyUploadImage(new IProxyUploadImage() {
                @Override
                public void proxyUploadImage(List<File> list, IProxyUploadImageNetResult iProxyUploadImageNetResult) {

                }
            });
            // The manager is handed to the dispatcher and this presenter is added as a listener,
            // so the manager's callbacks reach the methods below.
            DispatchRegisterListener.setOnRegisterListeners(mRegisterManager);
            DispatchRegisterListener.addRegisterListener(this);
        }
    }

    @Override
    public void setBusinessType(String registerBusinessType, String receiveBusinessType) {
        this.registerBusinessType = registerBusinessType;
        this.receiveBusinessType = receiveBusinessType;
    }

    @Override
    public void setRegisterCallback(IRegisterCallback registerCallback) {
        this.registerCallback = registerCallback;
    }

    @Override
    public void setRegisterSucCallback(IRegisterSucCallback registerSucCallback) {
        this.registerSucCallback = registerSucCallback;
    }

    @Override
    public void destroy() {
        // The listener is removed before the manager is cleared. The manager itself is kept, so a
        // later initEvent will not build a new one.
        DispatchRegisterListener.removeRegisterListener(this);
        if (mRegisterManager != null) {
            mRegisterManager.clearRegisterImages();
            mRegisterManager.reset();
        }
    }

    private void addView(View view, ViewGroup.LayoutParams layoutParams) {
        RegisterView rv = this.getView();
        if (rv != null && view != null && layoutParams != null) {
            rv.addView(view, layoutParams);
        }
    }

    /**
     * Does nothing until onStepFrontStart has created the list, so step ends reported before that
     * are dropped.
     */
    private void addStep(int step) {
        if (steps != null) {
            steps.add(step);
        }
    }

    @Override
    public RegisterView getView() {
        return mView == null ? null : mView.get();
    }

    @Override
    public void takePhoto() {
        RegisterView view = getView();
        if (view == null || hasFinish) {
            return;
        }
        // Checks LEFT, then RIGHT, then TOP and picks the first one not yet recorded. With steps
        // [1, 3], LEFT is missing and becomes current; with [1, 2, 3], TOP is next.
        if (steps != null) {
            if (!steps.contains(LEFT)) {
                setCurrentStep(LEFT);
                view.showScanLeftEndView();
            } else if (!steps.contains(RIGHT)) {
                setCurrentStep(RIGHT);
                view.showScanRightEndView();
            } else if (!steps.contains(TOP)) {
                setCurrentStep(TOP);
                view.showScanTopEndView();
            } else {
                // All three side steps are present. Capture is disabled and hasFinish blocks
                // re-entry before the network work starts.
                view.canTakePhoto(false);
                view.showScanFinishView();
                hasFinish = true;
                // Runs the scan check and the registration off the calling thread.
                ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW, new Runnable() {
                    @Override
                    public void run() {
                        if (NEED_SCAN_CHECK_BEFORE_REGISTER) {
                            // Uses the image stored under key FRONT - 1, that is 0, from the map
                            // that onFinish supplied. onFinish must therefore have run before the
                            // final takePhoto.
                            RequestUtil.scanRequest(mnImages.get(FRONT - 1), registerBusinessType, hashCode(), new AbstractCallback<List<Face>>() {
                                @Override
                                public List<Face> onParseResponse(Response response) {
                                    // If the body cannot be read, faces stays null, and onSucess
                                    // treats that as not registered, so a fresh registration
                                    // follows.
                                    List<Face> faces = null;
                                    try {
                                        String res = response.body().string();
                                        Logger.e("JSON_SCAN_CHECK_BEFORE_REGISTER", res);
                                        faces = JsonUtils.parseFaces(res);
                                    } catch (IOException e) {
                                    }
                                    return faces;
                                }

                                @Override
                                public void onError(Call call, Exception e) {
                                    if (registerCallback != null) {
                                        registerCallback.onFailed();
                                    }
                                }

                                @Override
                                public void onSucess(List<Face> faces) {
                                    // The user counts as already registered only when the first
                                    // returned face has a non-empty people list. Otherwise all
                                    // captured images are sent for a new registration.
                                    boolean isRegistered = faces != null && !faces.isEmpty() && faces.get(0).getPeoples() != null && !faces.get(0).getPeoples().isEmpty();
                                    Logger.e("isRegistered--" + isRegistered);
                                    if (isRegistered) {
                                        if (registerCallback != null) {
                                            // Already registered: the best-matching person id is
                                            // reported with 0 as the second argument, and no new
                                            // registration is sent.
                                            registerCallback.onSucess(RequestUtil.getMostMatchPersonId(faces), 0);
                                        }
                                    } else {//没有注册过
                                        register(mnImages);
                                    }
                                }
                            });
                        } else {
                            register(mnImages);
                        }
                    }
                });
                return;
            }
            // Shows size + 1 when the recorded count has reached the current step, otherwise the
            // current step. For example, steps [1, 3] with LEFT (2) gives 3, and steps [1, 2, 3]
            // with TOP (4) gives 4.
            view.currentStep(steps.size() >= currentStep ? steps.size() + 1 : currentStep);
        }
        Logger.e("current step == " + currentStep);
    }

    private void setCurrentStep(int step) {
        this.currentStep = step;
    }

    @Override
    public MMCVInfo processRegisterVideoFrameBuffer(MRegisterScanConfig registerScanConfig, byte[] data) {
        // Returns null when there is no manager or capture has finished. Otherwise it always
        // returns an MMCVInfo, which carries video info only when the manager produced some.
        if (mRegisterManager != null && !hasFinish) {
            VideoInfo videoCaptureInfo = mRegisterManager.processRegisterVideoFrameBuffer(registerScanConfig, data, mRegisterStep);
            MMCVInfo mmcvInfo = new MMCVInfo();
            if (videoCaptureInfo != null) {
                mmcvInfo.setVideoInfo(videoCaptureInfo);
            }
            return mmcvInfo;
        }

        return null;
    }

    Context getContext() {
        RegisterView view = getView();
        return view == null ? null : view.getContext();
    }

    @Override
    public void onErrorFactRect(int errorType, int qualityType) {
        RegisterView view = getView();
        if (view == null) {
            return;
        }
        // 0: 脸部超出取景框, 1: 光线, 2: 清晰度, 3: 其他
        int quality;
        // Out-of-frame error types 1 to 3 map to category 0. Otherwise qualityType 2 maps to 1
        // (light), 3 maps to 2 (sharpness), and anything else maps to 3.
        if (errorType == 1 || errorType == 2 || errorType == 3) {
            quality = 0;
        } else if (qualityType == 2) {
            quality = 1;
        } else if (qualityType == 3) {
            quality = 2;
        } else {
            quality = 3;
        }
        if (lastQuality == quality) {
            tryCount++;
        } else {
            tryCount = 0;
        }
        lastQuality = quality;
        // A tip appears only after more than five repeats in a row, for example the seventh
        // identical report after a change. Category 3 keeps counting but never sets a tip.
        if (tryCount > 5) {
            if (errorType == 1 || errorType == 2 || errorType == 3) {
                view.setTipText("请保持脸部在取景框内");
            } else if (qualityType == 2) {
                view.setTipText("请在光线适当的环境录入");
            } else if (qualityType == 3) {
                view.setTipText("清晰度低，请慢慢转动头部");
            }
        }
    }

    @Override
    public void onNoFace() {
        Logger.e("onNoface");
        final RegisterView view = getView();
        // The timeout is computed on the calling thread before posting: no onRect for at least
        // 2000 ms. Only then are the no-face view and disabled capture applied on the main thread.
        final boolean isTimeOut = System.currentTimeMillis() - lastFaceTime >= 2000;
        if (view != null) {
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    if (isTimeOut) {
                        view.showNoFaceView();
                        view.canTakePhoto(false);
                    }
                }
            });
        }
    }

    @Override
    public void onNoFrontFace() {
        Logger.e("onNoFrontFace");
    }

    @Override
    public void onNoUnFrontFace() {
        Logger.e("onNoUnFrontFace");
    }

    @Override
    public void onRect(float[] leftEyePos, float[] rightEyePos) {
        lastFaceTime = System.currentTimeMillis();
        RegisterView view = getView();
        if (view != null && steps != null) {
            Logger.e("onRect", "steps size::", steps.size(), "current step:", currentStep);
            // During the front step capture is always allowed. For later steps it is enabled only
            // once the manager has reported that step as recorded.
            if (currentStep == FRONT) {
                view.setPromteText(promoteList[currentStep - 1]);
                view.canTakePhoto(true);
            } else if (currentStep > FRONT) {
                if (steps.contains(currentStep)) {
                    view.canTakePhoto(true);
                    if (!hasFinish) {
                        view.setPromteText(promoteList[currentStep - 1]);
                    }
                }
            } else {
                view.canTakePhoto(false);
                if (!hasFinish) {
                    view.setPromteText(promoteList[currentStep - 1]);
                }
            }
        }

    }

    @Override
    public void onStepFrontStart() {
        // Replaces any earlier list, so a restarted front step begins again with only FRONT
        // recorded.
        steps = new ArrayList<>();
        Logger.e("onStepFrontStart");
        addStep(FRONT);
    }

    @Override
    public void onStepFrontEnd(MNImage image) {
        Logger.e("onStepFrontEnd");
        RegisterView view = getView();
        if (view != null) {
            setCurrentStep(FRONT);
            view.canTakePhoto(true);
            // Frames after this point are processed as non-front captures for the side steps.
            mRegisterStep = MNRegisterStep.MN_REGISTER_STEP_UNFRONT;
            view.showScanFrontEndView();
            view.canTakePhoto(true);
            view.currentStep(FRONT);

        }
    }

    @Override
    public void onStepSideStart() {

    }

    @Override
    public void onStepLeftEnd(MNImage image) {
        Logger.e("onStepLeftEnd");
        addStep(RIGHT);
    }

    @Override
    public void onStepRightEnd(MNImage image) {
        Logger.e("onStepRightEnd");
        addStep(LEFT);
    }

    @Override
    public void onStepBottomEnd(MNImage image) {
        Logger.e("onStepBottomEnd");
    }

    @Override
    public void onStepTopEnd(MNImage image) {
        Logger.e("onStepTopEnd");
        addStep(TOP);
    }

    @Override
    public void onFinish(HashMap<Integer, MNImage> registerImgMap) {
        Logger.e("onFinish");
        // Keeps the manager's map by reference; the final takePhoto reads the front image from it
        // and sends the whole map to register.
        this.mnImages = registerImgMap;
    }

    /**
     * Synchronized on the presenter, so concurrent calls send their registrations one at a time.
     * Both business types and the caller's callback go through unchanged.
     */
    final synchronized void register(HashMap<Integer, MNImage> map) {
        RequestUtil.register(registerBusinessType, receiveBusinessType, map, registerCallback);
    }

    @Override
    public void registerSuc(String personId, String businessType) {
        // The body parses to the "data" boolean. An empty body, a read or JSON failure, or a
        // missing field all yield false.
        RequestUtil.registerSuc(personId, businessType, new AbstractCallback<Boolean>() {
            @Override
            public Boolean onParseResponse(Response response) {
                try {
                    String res = response.body().string();
                    if (TextUtils.isEmpty(res)) {
                        return false;
                    } else {
                        JSONObject jsonObject = new JSONObject(res);
                        return jsonObject.optBoolean("data");
                    }
                } catch (IOException | JSONException e) {
                }
                return false;
            }

            @Override
            public void onError(Call call, Exception e) {
                if (registerSucCallback != null) {
                    registerSucCallback.onFailed();
                }
            }

            @Override
            public void onSucess(Boolean response) {
                Context context = getContext();
                if (context != null) {
                    // The view's context must be an Activity for this cast, so that its loading
                    // indicator can be stopped.
                    LoadingView.bindActivity((Activity) context).stopLoading();
                }
                if (registerSucCallback != null) {
                    // A false result reaches onFailed, the same as a network error.
                    if (response) {
                        registerSucCallback.onSucess();
                    } else {
                        registerSucCallback.onFailed();
                    }
                }
            }
        });
    }
}
