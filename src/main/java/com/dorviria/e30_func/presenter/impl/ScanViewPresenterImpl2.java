/*
 * Runs face scanning for a view. Camera frames go to a scan manager on a worker thread, and scan
 * results come back through onScanner, which draws the face box and drives a small step machine.
 * In the scan step a face is looked up first in FaceCache and then on the server. A known person
 * is reported to the callback. An unknown face moves to the register step, where a later frame of
 * the same track with good-quality features is sent for registration. mStep, mTrackId, isStrict
 * and mLastPersonId are shared by the scan callback, worker threads and network callbacks.
 * initEvent must run before stop and destroy, because it creates the scan manager and the
 * orientation watcher.
 */
package com.dorviria.e30_func.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;

import com.core.glcore.cv.MMCVInfo;
import com.dorviria.e30_func.dispatch.DispatchScannListener;
import com.dorviria.e30_func.listener.IScannerCallback;
import com.dorviria.e30_func.presenter.IScanViewPresenter;
import com.dorviria.e30_func.utils.FaceCache;
import com.dorviria.e30_func.utils.Logger;
import com.dorviria.e30_func.utils.RequestUtil;
import com.dorviria.e30_func.widget.ScanView;
import com.dorviria.scan.bean.MNFace;
import com.dorviria.scan.bean.MNImage;
import com.dorviria.scan.config.MRegisterScanConfig;
import com.dorviria.scan.fun.MScanManager;
import com.dorviria.scan.listener.OnScanListener;
import com.dorviria.scan.net.bean.Face;
import com.dorviria.scan.net.bean.People;
import com.dorviria.scan.net.http.callback.AbstractCallback;
import okhttp3.Call;
import okhttp3.Response;
import com.dorviria.scan.utils.JsonUtils;
import com.dorviria.scan.utils.ThreadUtils;
import com.welnotec.SingleFaceInfo;
import com.welnotec.videoprocessor.VideoInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts both as presenter for the view and as the scan manager's listener, since initEvent binds
 * this instance with bindScanListener.
 */
public class ScanViewPresenterImpl2 implements IScanViewPresenter, OnScanListener {
    MScanManager scanManager;
    IScannerCallback scannerCallback;
    String buniessType;//项目参数
    private static final int STEP_READY = 0;
    private static final int STEP_SCAN = 1; //扫描中
    private static final int STEP_REGISTER = 2; //准备注册图片
    private static final int STEP_STOP = 3; //停止 不接收人脸数据
    /**
     * Starts in the scan step, so the first frame whose face has features starts a lookup.
     * STEP_STOP and STEP_READY match no case in onScanner's switch, so frames that arrive in those
     * steps are ignored.
     */
    int mStep = STEP_SCAN;


    /**
     * search and register compare against this id to skip repeats, and onNoFaceDetected clears it
     * once the face has been gone long enough.
     */
    String mLastPersonId; //上一次有效的所提取的人员id 用于比较判断 是为了排重  确保回调的是不同的用户
    /**
     * Held weakly so the presenter does not keep the view alive. Every access goes through
     * getScanView, which may return null.
     */
    private WeakReference<ScanView> mView;
    /**
     * Callbacks and view calls from worker threads are posted here to run on the main thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Track id of the face that started the last search. startRegister only proceeds while
     * incoming frames keep this id.
     */
    private int mTrackId;
    private boolean requestFinished;
    /**
     * Copied into each frame's config as featureStrict. startRegister sets it, and reset and
     * register clear it.
     */
    private boolean isStrict;
    private static final int SKIP_COUNT = 15; //扫描到人员后 需要间隔一段时间才会接收下一个人员id 的回调
    private int mSkipCount = 0;
    private OrientationWatcher mOrientationWatcher;
    /**
     * Last rounded device orientation (0, 90, 180 or 270), written by the OrientationWatcher
     * listener and read by getRotate.
     */
    int mRotateDegree = 0;
    boolean mFrameDone = true;
    /**
     * Volatile because the worker thread writes it and the frame caller reads it.
     */
    volatile MMCVInfo mLastInfo;

    public ScanViewPresenterImpl2(ScanView view) {
        mView = new WeakReference<>(view);
    }


    //项目的功能参数
    @Override
    public void initEvent(String businessType) {
        this.buniessType = businessType;
        // The manager is created only once, so calling initEvent again keeps the existing manager
        // and its listener binding.
        if (scanManager == null) {
            this.scanManager = new MScanManager();
            this.scanManager.bindScanListener(this);
        }
        // A new watcher is built on every call, using the activity taken from the view's context.
        mOrientationWatcher = new OrientationWatcher(getActivity());
        mOrientationWatcher.setOrientationChangedListener(new OrientationWatcher.OnOrientationChangedListener() {
            @Override
            public void onOrientationChanged(int degrees) {
                Logger.d("orientation....." + degrees);
                mRotateDegree = degrees;
            }
        });
        // The watcher is enabled only when the device can report orientation. Otherwise
        // mRotateDegree stays at its last value, which starts at 0.
        if (mOrientationWatcher.canDetectOrientation()) {
            mOrientationWatcher.enable();
        } else {
            Logger.e(this.getClass().getName(), "Can't Detect Orientation");
        }
    }


    @Override
    public void stop() {
        // Depends on initEvent having created scanManager.
        this.scanManager.release();
    }

    @Override
    public void destroy() {
        // Stops orientation updates and releases the shared FaceCache singleton, so cached faces
        // are gone after this.
        mOrientationWatcher.disable();
        FaceCache.getInstance().release();
    }
    @Override
    public void addScannerCallback(IScannerCallback scannerCallback){
        this.scannerCallback = scannerCallback;
    }
    @Override
    public MMCVInfo processVideoFrameBuffer(final MRegisterScanConfig config, final byte[] data) {
        MMCVInfo mmcvInfo = null;
        if (scanManager != null) {
            // Strict mode from the register step goes into the config that the native processing
            // reads.
            config.featureStrict = isStrict;
            // The rotation comes only from the device orientation through getRotate.
            config.rotateDegree = getRotate(config.isFrontCamera);
            config.restoreDegree =  90;
            Logger.d("config.rotateDegree == >",config.rotateDegree);
            // Only one frame is processed at a time. The flag is cleared on the calling thread and
            // set again on the worker, so frames that arrive while a frame is in flight are
            // skipped. The caller gets the result of the last finished frame.
            if (mFrameDone) {
                mFrameDone = false;
                ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW, new Runnable() {
                    @Override
                    public void run() {
                        Logger.mark("processVideoFrameBuffer");
                        // A null VideoInfo is treated as a frame with no faces.
                        VideoInfo videoInfo = scanManager.processVideoFrameBuffer(config, data);
                        SingleFaceInfo
                                [] facesinfo_ = videoInfo != null ? videoInfo.facesinfo_ : new SingleFaceInfo[0];
                        if(facesinfo_.length>0){
                            Logger.d("欧拉角---》",facesinfo_[0].euler_angles_[0],"--",facesinfo_[0].euler_angles_[1],"---",facesinfo_[0].euler_angles_[2]);
                        }
                        Logger.check("processVideoFrameBuffer");
                        // An MMCVInfo is stored even when videoInfo is null, so after the first
                        // frame finishes the caller gets a non-null, possibly empty, result.
                        MMCVInfo info = new MMCVInfo();
                        if (videoInfo != null) {
                            info.setVideoInfo(videoInfo);
                        }
                        mLastInfo = info;
                        mFrameDone = true;
                    }
                });

            }
            // Until the first worker run finishes this is null, and after that it may be one or
            // more frames old.
            mmcvInfo = mLastInfo;

        }
        return mmcvInfo;
    }




    /**
     * 根据底层角度 +90 度 才是上层 ui 应该旋转的角度
     */
    private int getRotate(boolean isFrontCamera) {
        // Adds 90 degrees to the device orientation, wrapping at 360. For example, 0 gives 90, 90
        // gives 180 and 270 gives 0. The default branch only covers values the watcher never
        // reports, because it rounds modulo 360.
        int rotate =90;
        switch (mRotateDegree) {
            case 0:
                rotate = 90;
                break;
            case 90:
                rotate = 180;
                break;
            case 180:
                rotate = 270;
                break;
            case 270:
                rotate = 0;
                break;
            default:
                rotate = 0;
                break;
        }
        return rotate;
    }

    /**
     * 无脸的时候 根据skipCount 来控制 人员回调的间隔
     */
    private void onNoFaceDetected(){
        // Counting only starts after a person has been reported. Once a person has been reported,
        // the counter passes SKIP_COUNT on the 16th call. That clears mLastPersonId, so the same
        // person can be reported again, and onSucess(null) is posted to signal that the face has
        // left.
        if (!TextUtils.isEmpty(mLastPersonId)) {
            mSkipCount++;
            if (mSkipCount > SKIP_COUNT ) {
                if(scannerCallback!=null){
                    mLastPersonId = null;
                    mSkipCount = 0;

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            scannerCallback.onSucess(null);
                        }
                    });

                }
            }

        }
    }
    @Override
    public void onScanner(final MNImage image) {
        // A null image is handled like an empty face list: the square is hidden and the frame
        // counts toward the no-face interval.
        if (image == null) {
            ScanView scanView = getScanView();
            if (scanView != null) scanView.setDrawSquare(false);
            onNoFaceDetected();
            return;
        }
        List<MNFace> faces = image.faces;
        if (faces == null || faces.isEmpty()) {
            ScanView scanView = getScanView();
            if (scanView != null) scanView.setDrawSquare(false);
            onNoFaceDetected();
            return;
        } else{
            // Trims image.faces in place to its first face, so search, startRegister and register,
            // which all read faces.get(0), work on this face.
            while (faces.size() > 1) {
                faces.remove(faces.size() - 1);
            }
            MNFace face = faces.get(0);
            ScanView scanView = getScanView();
            // The step logic runs only while the view is still alive. Frames that arrive after the
            // view is collected are dropped.
            if (scanView != null) {
                if(face.faceRect!=null){
                    scanView.setDrawSquare(true);
                    scanView.drawRect(face.faceRect);
                }
                // A face without features cannot be matched or registered, so it counts as a
                // no-face frame even though its box is drawn.
                if(face.features==null){
                    onNoFaceDetected();
                    return;
                }

                switch (mStep) {
                    case STEP_SCAN:
                        search(image);
                        break;
                    case STEP_REGISTER:
                        startRegister(image);
                        break;
                }
            }
        }


    }
    private void startRegister(MNImage image){
        // A different trackId means another face entered during registration, so the machine goes
        // back to scanning. For the same track, the first frame only turns strict mode on, and the
        // next frame, processed with featureStrict set, is registered. That takes at least two
        // frames.
        if(image.faces.get(0).trackId!=mTrackId){
            Logger.d("alalalal===开始注册 人脸换了 .reset");
            reset();
        }else{
            if(isStrict){
                register(image);
            }else{
                isStrict = true;
            }
        }

    }
    private void reset(){
        mStep = STEP_SCAN;
        isStrict = false;
        // Hides the progress that requestFromServer showed for the unknown face.
        cancelProgress();
    }

    private void search(final MNImage image){
        // Moving to STEP_STOP before the async lookup keeps later frames from starting a second
        // search for the same face.
        mStep = STEP_STOP;

        mTrackId = image.faces.get(0).trackId;
        Logger.d("mTrackId===",mTrackId);
        Logger.d("alalalal======>search  "+ Thread.currentThread().getName());
        ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW_LOCAL, new Runnable() {
            @Override
            public void run() {
                // On a cache hit the best-matching person id is taken. If it equals the last
                // reported id, no callback is made, and either way the step returns to scan. On a
                // miss the server is queried, and the step stays STOP until its reply.
                FaceCache.getInstance().get(image, new FaceCache.OnGetCache() {
                    @Override
                    public void onGetCache(Face face) {
                        Logger.d("alalalal===cached got ->"+face);
                        if(face!=null){
                            if(scannerCallback!=null){
                                String personId = null;
                                if(face.getPeoples()!=null && !face.getPeoples().isEmpty()){
                                    personId = RequestUtil.getMostMatchPersonId(face);
                                }
                                if(personId!=null && personId.equals(mLastPersonId)){
                                    //确保回调的是不同的用户
                                }else{
                                    final List<Face> list = new ArrayList<>();
                                    list.add(face);
                                    mLastPersonId = personId;
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scannerCallback.onSucess(list);
                                        }
                                    });
                                }
                            }
                            mStep = STEP_SCAN;
                        }else{
                            requestFromServer(image);
                        }
                    }
                });

            }
        });

    }
    /**
     * Shows progress and asks the server to identify the face. The reply decides whether the
     * machine goes back to scan or moves to register.
     */
    final void requestFromServer(final MNImage image){
        final ScanView scanView = getScanView();
        showProgress();
        Logger.d("alalalal===requestFromServer");
        RequestUtil.scanRequest(image,buniessType, hashCode(), new AbstractCallback<List<Face>>() {
            @Override
            public List<Face> onParseResponse(Response response) {
                List<Face> faces = null;
                try {
                    // If reading the body fails, null is returned, which the success check below
                    // treats as no person.
                    faces = JsonUtils.parseFaces(response.body().string());
                } catch (IOException e) {
                }
                return faces;
            }

            @Override
            public void onError(Call call, Exception e) {
                // scanView was captured when the request started, so failure is reported only if
                // the view existed then. mLastPersonId is cleared so the next match is reported
                // even for the same person.
                if(scanView!=null){
                    cancelProgress();
                    if(scannerCallback!=null){
                        mLastPersonId = null;
                        scannerCallback.onFailed();
                    }
                }
                Logger.d("alalalal===requestFromServer error");
                // Waiting 2000 ms before going back to scan keeps the same face from being queried
                // again at once after an error.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mStep = STEP_SCAN;
                    }
                },2000);
            }

            @Override
            public void onSucess(List<Face> result) {
                // A result with no or an empty people list counts as an unregistered face.
                boolean havePerson = result !=null && !result.isEmpty() && result.get(0).getPeoples()!=null && !result.get(0).getPeoples().isEmpty();
                // A recognized face is cached so later sightings skip the server, and its id
                // becomes mLastPersonId to suppress duplicate reports from the cache.
                if(havePerson){
                    if(scanView!=null){
                        cancelProgress();
                        FaceCache.getInstance().put(image,result.get(0));
                        if(scannerCallback!=null){
                            mLastPersonId = RequestUtil.getMostMatchPersonId(result);
                            scannerCallback.onSucess(result);
                        }
                        mStep = STEP_SCAN;
                    }
                    Logger.d("alalalal===requestFromServer 已经注册过 缓存大小： "+ FaceCache.getInstance().size());
                }else{
                    Logger.d("alalalal===requestFromServer 已经未注册过 ");
                    //继续注册
                    mStep = STEP_REGISTER;
                }
            }
        });
    }
    /**
     * Shows the progress indicator on the view from any thread, by posting the call to the main
     * thread.
     */
    private void showProgress(){
        // These may be called from worker threads, so the view is touched only on the main looper,
        // and it is looked up again when the runnable runs and skipped once it is gone.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ScanView scanView = getScanView();
                if (scanView != null) scanView.playProgress();
            }
        });
    }
    /**
     * Hides the progress indicator from any thread, by posting the call to the main thread.
     */
    final void cancelProgress(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ScanView scanView = getScanView();
                if (scanView != null) scanView.cancelProgress();
            }
        });
    }
    private void register(final MNImage image){
        /*
        * 判断人脸是否够好
        * */
        if(image.faces.get(0).features_good_quality==1){
            // A single image keyed 0 and a one-entry name list make the request register exactly
            // one face.
            final Map<Integer, MNImage> map = new HashMap<>();
            final List<String> names = new ArrayList<>();
            names.add("0000");
            map.put(0,image);
            // Stops frame handling during the request and clears strict mode so that later frames
            // go back to non-strict processing.
            mStep = STEP_STOP;
            isStrict = false;
            showProgress();
            Logger.d("alalalal===开始注册  ");
            ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW, new Runnable() {
                @Override
                public void run() {
                    RequestUtil.getPersonId(buniessType, names, map, new AbstractCallback<String>() {
                        @Override
                        public String onParseResponse(Response response) {
                            String personId = null;
                            if(response!=null){
                                try {
                                    personId = JsonUtils.parsePersonId(response.body().string());
                                } catch (IOException e) {
                                }
                            }
                            return personId;
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // On failure the machine goes straight back to scanning. mLastPersonId
                            // is left unchanged.
                            mStep = STEP_SCAN;
                            cancelProgress();
                            if(scannerCallback!=null){
                                scannerCallback.onFailed();
                            }
                        }

                        @Override
                        public void onSucess(String result) {
                            Logger.d("alalalal===注册成功 onSucess");

                            // Builds a Face locally from the returned id, with score 1.0, and
                            // caches it. The next sighting then hits the cache, and because
                            // mLastPersonId matches, it does not report the same person again.
                            cancelProgress();
                            if(scannerCallback!=null){
                                List<Face> faces = new ArrayList<>();
                                Face face = new Face();
                                MNFace mnFace = image.faces.get(0);
                                face.setTrackId(mnFace.trackId);
                                face.setUniqueTrackId(mnFace.uniqueTrackId);
                                List<People> peoples = new ArrayList<>();
                                People people = new People();
                                people.setPersonId(result);
                                people.setScore(1.0);
                                people.setFeatures("");
                                peoples.add(people);
                                face.setPeoples(peoples);
                                faces.add(face);
                                mLastPersonId = result;
                                mStep = STEP_SCAN;
                                FaceCache.getInstance().put(image,face);
                                scannerCallback.onSucess(faces);
                            }

                        }
                    });
                }
            });

        }
    }


    @Override
    public void onScanBitmap(MNImage image) {
        // Bitmap results are not handled here and go to the dispatcher.
        DispatchScannListener.dispatchOnScanBitmap(image);
    }

    ScanView getScanView() {
        return mView == null ? null : mView.get();
    }

    Activity getActivity() {
        ScanView scanView = getScanView();
        // Assumes the view's context is an Activity, since the cast would fail otherwise.
        return scanView == null ? null : (Activity) scanView.getContext();
    }

    /**
     * Rounds raw sensor angles to quadrants and calls the listener only when the quadrant changes.
     */
    static class OrientationWatcher extends OrientationEventListener {

        OnOrientationChangedListener orientationChangedListener;
        private int oldOrientation = 0;

        public OrientationWatcher(Context context) {
            super(context);
        }

        /**
         * The rate argument is passed to OrientationEventListener as the sensor delay.
         */
        public OrientationWatcher(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // ORIENTATION_UNKNOWN, reported for example when the device lies flat, is ignored, so
            // the last quadrant stays in effect.
            if (orientation == ORIENTATION_UNKNOWN)
            return;

            // 四舍五入到最近的 90 度
            int newOrientation = ((orientation + 45) / 90 * 90) % 360;
            // Calls the listener only when the quadrant changes, so small sensor jitter inside a
            // quadrant does not trigger it.
            if(newOrientation!=oldOrientation){
                oldOrientation = newOrientation;
                if (orientationChangedListener != null) {
                    orientationChangedListener.onOrientationChanged(oldOrientation);
                }
                Log.e("janedoe", "rotation is " + newOrientation);
            }

        }


        public void setOrientationChangedListener(OnOrientationChangedListener orientationChangedListener) {
            this.orientationChangedListener = orientationChangedListener;
        }


        interface OnOrientationChangedListener {
            void onOrientationChanged(int newOrientation);
        }
    }
}
