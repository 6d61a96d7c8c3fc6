/*
 * Runs a multi-pose face registration scan: each camera frame (NV21) is passed with a scan config
 * and a step to the RegisterScanner singleton, and the first detected face is checked for
 * placement, quality and pose. Capture works across two calls: a centred face arms do_capture_ in
 * registerparams, and a later frame that passes the checks stores one not-yet-saved pose as an
 * MNImage in a map kept until cleared. Listener callbacks report every outcome. Once four poses
 * are stored, the filtered pose is filled from the front image and onFinish fires.
 * dealRegisterFinished then writes the bitmaps to files, uploads them, attaches the returned ids
 * and sends a Base64 protobuf request whose person id goes to the result callback.
 */
package com.dorviria.scan.fun;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.dorviria.scan.bean.MNFace;
import com.dorviria.scan.bean.MNImage;
import com.dorviria.scan.bean.MNRegisterStep;
import com.dorviria.scan.cache.MDir;
import com.dorviria.scan.config.MRegisterScanConfig;
import com.dorviria.scan.listener.OnRegisterListener;
import com.dorviria.scan.net.listener.IProxyRegisterNetRequest;
import com.dorviria.scan.net.listener.IProxyUploadImage;
import com.dorviria.scan.utils.BitmapUtils;
import com.dorviria.scan.utils.FileUtil;
import com.dorviria.scan.utils.JsonUtils;
import com.dorviria.scan.utils.MUIUtils;
import com.dorviria.scan.utils.Utils;
import com.welnotec.MMFrame;
import com.welnotec.SingleFaceInfo;
import com.welnotec.faceregister.RegisterInfo;
import com.welnotec.faceregister.RegisterParams;
import com.welnotec.faceregister.SingleRegisterInfo;
import com.welnotec.videoprocessor.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MRegisterManager {

    /**
     * Fraction of half the frame size that the face centre may stray from the frame centre for
     * capture to be armed; at 0.5 the centre must lie within a quarter of the frame height and of
     * the frame width.
     */
    private static final float DEFAULT_ERROR_SCALE = 0.5f;
    /**
     * Reused across calls; its data pointer refers to the caller's buffer only while a frame is
     * processed.
     */
    private MMFrame mMFrame;
    /**
     * Created once and then mutated, so do_capture_ carries the armed-capture state from one frame
     * to the next, while capture_type_ is recomputed on every frame.
     */
    private RegisterParams registerparams;
    /**
     * Replaced with a fresh instance by every setRegisterParams call, so the value returned to the
     * caller holds only the latest frame's results.
     */
    private RegisterInfo registerInfo;
    private boolean isSkipFrame;
    /**
     * Captured images keyed by register_type_ (0 front, 1 left, 2 right, 3 bottom, 4 top, as the
     * dispatch callbacks name them); its size decides capture_type_, the side-start callback and
     * when the scan finishes.
     */
    private HashMap<Integer, MNImage> mnImages = new HashMap<>();
    /**
     * Cleared while a frame is processed; a call that arrives meanwhile returns null instead of
     * entering the scanner.
     */
    private boolean isFinishProcess = true;
    private volatile int skipFrame;
    private OnRegisterListener onRegisterListener;
    private IProxyUploadImage proxyUploadImage;
    IProxyRegisterNetRequest proxyRegisterNetRequest;
    IProxyRegisterNetRequest.IRegisterResult registerResult;
    /**
     * Overwritten from the step argument on each accepted call, and moved to a DONE value within
     * the call once the pose that stage requires has been stored.
     */
    private MNRegisterStep curScaneStep = MNRegisterStep.MN_REGISTER_STEP_NONE;

    //需过滤的类型
    private List<Integer> mFilterList = new ArrayList<>();

    public MRegisterManager() {
        // Pose type 3 is never taken from frames: seekDiff removes it from the detector's results,
        // the storing step rejects it, and onFinish fills it with a copy of the front image.
        mFilterList.add(3);
    }

    /**
     * Every callback helper checks for a null listener, so events are dropped without notice until
     * one is bound.
     */
    public void bindRegisterListener(OnRegisterListener onRegisterListener) {
        this.onRegisterListener = onRegisterListener;
    }


    /**
     * Emptying the map makes the next frame request a front capture again (capture_type_ 0) and
     * lets every pose be stored anew; scanner state is reset separately through reset().
     */
    public void clearRegisterImages() {
        if (mnImages != null && !mnImages.isEmpty()) {
            mnImages.clear();
        }
    }

    /**
     * Returns null without processing when data or config is null, a frame is still in progress,
     * or the step is a DONE step; otherwise returns this frame's RegisterInfo, even when the
     * scanner reported failure.
     */
    public VideoInfo processRegisterVideoFrameBuffer(MRegisterScanConfig config, byte[] data, MNRegisterStep step) {

        if (data == null || !isFinishProcess || config == null
                || step == MNRegisterStep.MN_REGISTER_STEP_FRONT_DONE
                || step == MNRegisterStep.MN_REGISTER_STEP_UNFRONT_DONE) {
            return null;
        }

        if (curScaneStep != step) {
            curScaneStep = step;
        }

        // The frame and parameter settings are rebuilt from config on every frame, so config
        // changes apply at once; this call also replaces registerInfo.
        setRegisterParams(config,config.featureStrict);

        isFinishProcess = false;
        processRegisterFrameResult(config, data);
        // Drops the reference so the caller's buffer is not held after the call returns.
        mMFrame.data_ptr_ = null;

        isFinishProcess = true;

        return registerInfo;
    }

    private void setRegisterParams(MRegisterScanConfig config, boolean featureStrict) {


        if (mMFrame == null) {
            mMFrame = new MMFrame();
        }

        mMFrame.width_ = config.width;
        mMFrame.height_ = config.height;
        // Row stride equals width because each luma row of an NV21 frame is width bytes long.
        mMFrame.step_ = config.width;
        mMFrame.format_ = ImageFormat.NV21;


        if (registerparams == null) {
            registerparams = new RegisterParams();
        }

        registerparams.max_faces_ = config.maxFace;

        registerparams.rotate_degree_ = config.rotateDegree;
        registerparams.restore_degree_ = config.restoreDegree;
        registerparams.fliped_show_ = config.isFrontCamera;

        registerparams.detect_single_frame_ = false;
        registerparams.save_features_ = true;
        registerparams.use_npd_ = false;
        registerparams.asynchronous_save_features_ = true;
        registerparams.feature_strict_ = featureStrict;
        registerparams.do_facedect_corp_center_ = false;

        registerparams.save_features_version_ = 1597462955;

        registerparams.debug_on_ = config.debug;

        // A new result holder each frame, so no face or register data from an earlier frame is
        // carried over.
        registerInfo = new RegisterInfo();
    }

    /**
     * Each check that fails reports to the listener and ends the frame; only the first face in
     * facesinfo_ is examined. A frame either consumes a pending capture or decides whether to arm
     * one, never both.
     */
    private void processRegisterFrameResult(MRegisterScanConfig config, byte[] data) {

        float errorScale = DEFAULT_ERROR_SCALE;

        // capture_type_ 0 asks the scanner for the front capture while nothing is stored; 1 is
        // used once any image is stored.
        if (mnImages != null && !mnImages.isEmpty()) {
            registerparams.capture_type_ = 1;
        } else {
            registerparams.capture_type_ = 0;
        }

        mMFrame.data_ptr_ = data;
        mMFrame.data_len_ = data.length;

        // Only a true result is handled; on false nothing reaches the listener.
        boolean isSuccess = RegisterScanner.getInstance().processRegisterFrame(mMFrame, registerparams, registerInfo);

        if (isSuccess) {

            //从检测中获取原始照片的人脸位置
            if (registerInfo != null && config != null) {

                SingleFaceInfo[] infos = registerInfo.facesinfo_;
                if (infos != null && infos.length > 0) {
                    SingleFaceInfo info = infos[0];
                    //人脸检测
                    if (info == null) {
                        onNoFace();
                    } else {
                        float[] rect = info.face_rect_;
                        if (rect == null || rect.length < 4) {
                            onNoFace();
                        } else {

                            float[] facesRect = new float[4];
                            // fixedFaceRect copies the raw frame coordinates into facesRect and
                            // then scales info.face_rect_ in place to view coordinates. From here
                            // on, onRect and the placement check see view coordinates, while the
                            // centring test and bitmap decode use frame coordinates.
                            fixedFaceRect(config, facesRect, info);

                            //角度
                            onRect(info);

                            // Only error type 0 together with quality 1 passes; anything else
                            // reports both values and ends the frame, leaving any armed capture
                            // pending.
                            int errorType = checkRinghtFaceRect(config.rightRect, createRectFByFloatArray(info.face_rect_));
                            if (errorType != 0 || info.features_quality_ != 1) {
                                onErrorFaceRect(errorType, info.features_quality_);
                                return;
                            } else {
                                // Five stored images means onFinish has already run (four captured
                                // poses plus the filled one), so later frames only get placement
                                // feedback.
                                if (mnImages != null && mnImages.size() == 5) {
                                    return;
                                }
                            }

                            //是否已请求抓拍
                            if (registerparams.do_capture_) {

                                // Cleared before the checks below, so a failed attempt must be
                                // re-armed by a later centred frame.
                                registerparams.do_capture_ = false;

                                if (registerInfo == null || registerInfo.register_infos_ == null) {
                                    onNoFace();
                                    return;
                                } else {
                                    SingleRegisterInfo sinRegisterInfo = null;
                                    // seekDiff removes filtered types from register_infos_ and
                                    // picks a type not yet in mnImages.
                                    sinRegisterInfo = seekDiff(registerInfo.register_infos_);
                                    if (sinRegisterInfo != null) {
                                        //修正位置
                                        RectF fixedRect = fixedRectFByArray(config, sinRegisterInfo.face_rect_);
                                        errorType = checkRinghtFaceRect(config.rightRect, fixedRect);

                                        // Called even on success, so the listener also receives
                                        // (0, 1) when the captured face is acceptable.
                                        onErrorFaceRect(errorType, sinRegisterInfo.features_quality_);
                                        if (errorType != 0 || sinRegisterInfo.features_quality_ != 1) {
                                            return;
                                        }

                                        //阶段判断
                                        if (curScaneStep == MNRegisterStep.MN_REGISTER_STEP_FRONT || curScaneStep == MNRegisterStep.MN_REGISTER_STEP_NONE) {//检测正脸阶段

                                            // The front stage (or no stage) accepts only pose type
                                            // 0.
                                            if (sinRegisterInfo.register_type_ != 0) {
                                                onNoFrontFace();
                                                return;
                                            }

                                            curScaneStep = MNRegisterStep.MN_REGISTER_STEP_FRONT_DONE;

                                        } else if (curScaneStep == MNRegisterStep.MN_REGISTER_STEP_UNFRONT) {//检测侧脸阶段
                                            // The side stage accepts any pose type except 0.
                                            if (sinRegisterInfo.register_type_ == 0) {
                                                onNoUnFrontFace();
                                                return;
                                            }

                                            curScaneStep = MNRegisterStep.MN_REGISTER_STEP_UNFRONT_DONE;
                                        }


                                        // Already-stored types, filtered types and results without
                                        // features are dropped with no callback.
                                        if (mnImages.containsKey(sinRegisterInfo.register_type_) || mFilterList.contains(sinRegisterInfo.register_type_)
                                                || sinRegisterInfo.features_ == null) {
                                            return;
                                        }

                                        MNImage image = new MNImage();
                                        image.faces = new ArrayList<>();
                                        MNFace face = new MNFace();
                                        face.trackId = sinRegisterInfo.tracking_id_;

                                        face.features_good_quality = sinRegisterInfo.features_quality_;

                                        face.features = sinRegisterInfo.features_;
                                        face.faceRect = fixedRect;
                                        face.eulerAngles = sinRegisterInfo.euler_angles_;
                                        if (config.isNeedDecodeBitamp) {
                                            // Decoding receives facesRect, the raw frame
                                            // coordinates, because data is the frame itself.
                                            image.bitmap = BitmapUtils.decodeBitmap(config, facesRect, face, data);
                                        }
                                        image.faces.add(face);

                                        // This entry is what later frames test for completion and
                                        // for choosing capture_type_.
                                        mnImages.put(sinRegisterInfo.register_type_, image);
                                        // Types outside 0 to 4 are stored but trigger no step
                                        // callback.
                                        switch (sinRegisterInfo.register_type_) {
                                            case 0:
                                                onStepFrontEnd(image);
                                                break;
                                            case 1:
                                                onStepLeftEnd(image);
                                                break;
                                            case 2:
                                                onStepRightEnd(image);
                                                break;
                                            case 3:
                                                onStepBottomEnd(image);
                                                break;
                                            case 4:
                                                onStepTopEnd(image);
                                                break;
                                        }

                                    } else {
                                        // When no unsaved pose is found, error type 4 with quality
                                        // 1 is reported; checkRinghtFaceRect itself returns only 0
                                        // to 3.
                                        onErrorFaceRect(4, 1);
                                        return;
                                    }
                                }
                            } else {//判断是否需要进行抓拍
                                // The axes are crossed: the horizontal centre is compared with
                                // half the height and the vertical centre with half the width.
                                // Example: a 640x480 frame and facesRect [100,200,300,400] give cx
                                // 200 and cy 300, so subY = |240-200| = 40 < 120 and subX =
                                // |320-300| = 20 < 160, and capture is armed.
                                final int disY = config.height / 2;
                                final int disX = config.width / 2;
                                int cx = (int) ((facesRect[0] + facesRect[2]) / 2);
                                int cy = (int) ((facesRect[1] + facesRect[3]) / 2);

                                int subY = Math.abs(disY - cx);
                                int subX = Math.abs(disX - cy);



                                if (subY < disY * errorScale && subX < disX * errorScale) {
                                    registerparams.do_capture_ = true;
                                } else {
                                    registerparams.do_capture_ = false;
                                }

                                if (registerparams.do_capture_) {
                                    //开始抓拍
                                    if (registerparams.capture_type_ == 0) {
                                        onStepFrontStart();
                                    } else if (mnImages != null && mnImages.size() == 1) {
                                        onStepSideStart();
                                    }
                                } else {
                                    // An off-centre face is reported to the listener as no face.
                                    onNoFace();
                                }

                            }

                            // The count of four is reached with poses 0, 1, 2 and 4, since 3 is
                            // filtered; onFinish adds 3 to make five, so this fires once until the
                            // map is cleared.
                            if (mnImages != null && mnImages.size() == 4) {//仅有四张图片时才回调
                                onFinish(mnImages);
                            }
                        }
                    }
                } else {
                    onNoFace();
                }
            } else {
                onNoFace();
            }
        }
    }

    /**
     * Returns null for a config with a non-positive size or a short rect. Example: a 1080x1920
     * screen and a 640x480 frame give sw 2.25 and sy 3, so [100,200,300,400] becomes
     * [225,600,675,1200].
     */
    private RectF fixedRectFByArray(MRegisterScanConfig config, float[] rect) {
        RectF realFaceRectF = null;
        if (config == null || config.width <= 0 || config.height <= 0) {
            return realFaceRectF;
        }

        float sw = MUIUtils.getScreenWidth() * 1.f / config.height;//横向缩放
        float sy = MUIUtils.getScreenHeight() * 1.f / config.width;//竖向缩放

        realFaceRectF = createRectFByFloatArray(rect);
        if (realFaceRectF == null) {
            return realFaceRectF;
        }

        realFaceRectF.left = rect[0] * sw;
        realFaceRectF.top = rect[1] * sy;
        realFaceRectF.right = rect[2] * sw;
        realFaceRectF.bottom = rect[3] * sy;

        return realFaceRectF;
    }

    /**
     * Returns null unless at least four values are present; any extra values are ignored.
     */
    private RectF createRectFByFloatArray(float[] rect) {
        RectF faceRect = null;
        if (rect != null && rect.length >= 4) {
            faceRect = new RectF();
            faceRect.left = rect[0];
            faceRect.top = rect[1];
            faceRect.right = rect[2];
            faceRect.bottom = rect[3];
        }
        return faceRect;
    }

    /**
     * 找到未保存的类型
     *
     * @param register_infos_
     */
    private SingleRegisterInfo seekDiff(HashMap<Integer, SingleRegisterInfo> register_infos_) {
        // Returns null when the map is empty or every remaining type is already stored; with
        // several unsaved types, the pick follows HashMap iteration order.
        if (register_infos_ == null || register_infos_.isEmpty()) {
            return null;
        }


        for (Integer filterType : mFilterList) {
            // Mutates the map passed in, which is registerInfo.register_infos_, so the filtered
            // entries are gone from the result returned to the caller as well.
            register_infos_.remove(filterType);
        }


        if (mnImages == null) {
            mnImages = new HashMap<>();
        }

        Iterator<Map.Entry<Integer, SingleRegisterInfo>> iterator = register_infos_.entrySet().iterator();
        Map.Entry<Integer, SingleRegisterInfo> entry = null;

        SingleRegisterInfo cur = null;
        while (iterator.hasNext()) {
            entry = iterator.next();
            int key = entry.getKey();
            if (!mnImages.containsKey(key)) {
                cur = entry.getValue();
                break;
            }
        }

        return cur;
    }

    private void onErrorFaceRect(int errorType, int quality) {
        if (onRegisterListener != null) {
            onRegisterListener.onErrorFactRect(errorType, quality);
        }
    }

    /**
     * Copies the raw rect into the caller's array, then scales info.face_rect_ in place. Zero
     * trans sizes fall back to the screen width and real screen height. Example: a 1080x2160
     * target and a 640x480 frame give sw = 1080/480 = 2.25 and sy = 2160/640 = 3.375.
     */
    private void fixedFaceRect(MRegisterScanConfig config, float[] rect, SingleFaceInfo info) {
        if (config == null || info == null) {
            return;
        }

        if (info.face_rect_ == null || info.face_rect_.length < 4) {
            return;
        }
        rect[0] = info.face_rect_[0];
        rect[1] = info.face_rect_[1];
        rect[2] = info.face_rect_[2];
        rect[3] = info.face_rect_[3];

        int transWidth = config.transWidth;
        if (transWidth == 0) {
            transWidth = MUIUtils.getScreenWidth();
        }

        int transHeight = config.transHeight;
        if (transHeight == 0) {
            transHeight = MUIUtils.getRealScreenHeight();
        }

        //坐标转换
        float sw = transWidth * 1.f / config.height;//横向缩放
        float sy = transHeight * 1.f / config.width;//竖向缩放

        // Because this scales in place, scaling again would compound; each frame's info comes from
        // a fresh RegisterInfo.
        info.face_rect_[0] *= sw;
        info.face_rect_[1] *= sy;
        info.face_rect_[2] *= sw;
        info.face_rect_[3] *= sy;


    }

    /**
     * rightRect is [left, top, right, bottom]; 0 is returned when either rect is missing or
     * rightRect is short. Code 1 means out of bounds or too big, 2 means too small. Example:
     * allowed [100,200,900,1400] is 800x1200, and a face [300,500,440,900] is 140 wide, under 200,
     * so the result is 2.
     */
    private int checkRinghtFaceRect(float[] rightRect, RectF faceRect) {
        int error = 0;
        if (rightRect == null || faceRect == null) {
            return error;
        }

        if (rightRect.length < 4) {
            return error;
        }

        if (faceRect.right > rightRect[2]) {//右侧越界
            error = 1;
        } else if (faceRect.left < rightRect[0]) {//左侧越界
            error = 1;
        } else if (faceRect.top < rightRect[1]) {//上越界
            error = 1;
        } else if (faceRect.bottom > rightRect[3]) {//下越界
            error = 1;
        } else if ((faceRect.right - faceRect.left) > (rightRect[2] - rightRect[0])) {//宽越界
            error = 1;
        } else if ((faceRect.bottom - faceRect.top) > (rightRect[3] - rightRect[1])) {//高越界
            error = 1;
        } else if ((faceRect.right - faceRect.left < (rightRect[2] - rightRect[0]) / 4) || (faceRect.bottom - faceRect.top < (rightRect[3] - rightRect[1]) / 4)) {//太小

            // Too small means under a quarter of the allowed width or height.
            error = 2;
        } else if (rightRect[0] > faceRect.left || rightRect[1] > faceRect.top
                || rightRect[2] < faceRect.right || rightRect[3] < faceRect.bottom) {
            error = 3;
        }
        return error;
    }

    private void onNoFrontFace() {
        if (onRegisterListener != null) {
            onRegisterListener.onNoFrontFace();
        }
    }

    private void onNoUnFrontFace() {
        if (onRegisterListener != null) {
            onRegisterListener.onNoUnFrontFace();
        }
    }

    private void onNoFace() {
        if (onRegisterListener != null) {
            onRegisterListener.onNoFace();
        }
    }

    /**
     * Reports only when at least three Euler angles exist; by this point the rect is already in
     * view coordinates.
     */
    private void onRect(SingleFaceInfo info) {
        if (info != null) {
            float[] eulerAngles = info.euler_angles_;
            if (eulerAngles != null && eulerAngles.length >= 3) {
                if (onRegisterListener != null) {
                    onRegisterListener.onRect(info.face_rect_,eulerAngles);
                }
            }
        }
    }

    private void onStepFrontStart() {
        if (onRegisterListener != null) {
            onRegisterListener.onStepFrontStart();
        }
    }

    private void onStepFrontEnd(final MNImage image) {
        if (onRegisterListener != null) {
            onRegisterListener.onStepFrontEnd(image);
        }
    }

    private void onStepSideStart() {
        if (onRegisterListener != null) {
            onRegisterListener.onStepSideStart();
        }
    }

    private void onStepLeftEnd(final MNImage image) {
        if (onRegisterListener != null) {
            onRegisterListener.onStepLeftEnd(image);
        }
    }


    private void onStepRightEnd(final MNImage image) {
        if (onRegisterListener != null) {
            onRegisterListener.onStepRightEnd(image);
        }
    }

    private void onStepTopEnd(final MNImage image) {
        if (onRegisterListener != null) {
            onRegisterListener.onStepTopEnd(image);
        }
    }

    private void onStepBottomEnd(final MNImage image) {
        if (onRegisterListener != null) {
            onRegisterListener.onStepBottomEnd(image);
        }
    }

    /**
     * Each filtered type gets a new MNImage that shares the front image's faces list and bitmap;
     * the front image at key 0 must be present.
     */
    private void onFinish(final HashMap<Integer, MNImage> images) {

        for (Integer filterType : mFilterList) {
            MNImage frontImage = images.get(0);
            MNImage image = new MNImage();
            image.faces = frontImage.faces;
            image.bitmap = frontImage.bitmap;
            images.put(filterType, image);
        }


        if (onRegisterListener != null) {
            onRegisterListener.onFinish(images);
        }
    }

    /**
     * Does nothing without an upload proxy or when no file was written; the register request is
     * sent only after the upload answers with ids.
     */
    public void dealRegisterFinished(final HashMap<Integer, MNImage> images) {
        if (proxyUploadImage != null) {
            List<File> files = null;
            files = saveImage(images);

            if (files == null || files.isEmpty()) {
                return;
            }
            proxyUploadImage.proxyUploadImage(files, new IProxyUploadImage.IProxyUploadImageNetResult() {
                @Override
                public void proxyUploadImageResult(String res) {

                    try {
                        // Local copies are deleted whatever the upload response is; deletion
                        // failures are ignored.
                        FileUtil.deleteDir(FileUtil.getDir(MDir.mn_images));
                    } catch (Exception e) {

                    }

                    if (proxyRegisterNetRequest != null) {

                        // Without any parsed ids, no register request is made.
                        List<String> guids = JsonUtils.parseGuid(res);
                        if (guids == null || guids.isEmpty()) {
                            return;
                        }

                        // Ids are attached before the protobuf is built, so the request carries
                        // them.
                        updateGuid(guids, images);

                        ByteString commonPb = MNImage.generateCommonPB(images);
                        if (commonPb != null) {
                            String pbString = Utils.byte2Base64(commonPb.toByteArray());
                            if (!TextUtils.isEmpty(pbString)) {
                                proxyRegisterNetRequest.proxyRequest(pbString, new IProxyRegisterNetRequest.IProxyRegisterNetResult() {
                                    @Override
                                    public void proxyRequestResult(String res) {
                                        if (registerResult != null) {
                                            // The parsed person id is passed on even when parsing
                                            // yields no value.
                                            registerResult.registerResult(JsonUtils.parsePersonId(res));
                                        }
                                    }
                                });
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * Needs at least five ids and five images, which holds after onFinish. Id i goes to key 0, 1,
     * 3, 2, 4 in turn, the same order saveImage writes files, so ids match the files when all five
     * bitmaps exist; ids beyond the fifth are ignored.
     */
    final void updateGuid(List<String> guids, HashMap<Integer, MNImage> images) {
        if (guids == null || images == null || guids.size() < 5 || images.size() < 5) {
            return;
        }

        int size = guids.size();
        for (int i = 0; i < size; i++) {
            String guid = guids.get(i);
            MNImage image = null;
            switch (i) {
                case 0:
                    image = images.get(0);
                    break;
                case 1:
                    image = images.get(1);
                    break;
                case 2:
                    image = images.get(3);
                    break;
                case 3:
                    image = images.get(2);
                    break;
                case 4:
                    image = images.get(4);
                    break;
                default:

                    break;
            }
            if (image != null) {
                image.imgId = guid;
            }
        }
    }

    /**
     * Writes in key order 0, 1, 3, 2, 4 to fixed names, so each scan overwrites the last. Images
     * without a bitmap are skipped, and an empty list results when none were decoded. Any
     * exception discards the whole list and returns null.
     */
    private List<File> saveImage(HashMap<Integer, MNImage> images) {
        if (images == null || images.isEmpty()) {
            return null;
        }

        List<File> imagePaths = null;
        int size = images.size();
        imagePaths = new ArrayList<>(size);

        try {

            MNImage image0 = images.get(0);
            if (image0 != null && image0.bitmap != null) {
                File file = FileUtil.getFile(MDir.mn_images, "image_0");
                writeFile(image0.bitmap, file);
                imagePaths.add(file);
            }
            MNImage image1 = images.get(1);
            if (image1 != null && image1.bitmap != null) {
                File file = FileUtil.getFile(MDir.mn_images, "image_1");
                writeFile(image1.bitmap, file);
                imagePaths.add(file);
            }
            MNImage image3 = images.get(3);
            if (image3 != null && image3.bitmap != null) {
                File file = FileUtil.getFile(MDir.mn_images, "image_3");
                writeFile(image3.bitmap, file);
                imagePaths.add(file);
            }

            MNImage image2 = images.get(2);
            if (image2 != null && image2.bitmap != null) {
                File file = FileUtil.getFile(MDir.mn_images, "image_2");
                writeFile(image2.bitmap, file);
                imagePaths.add(file);
            }

            MNImage image4 = images.get(4);
            if (image4 != null && image4.bitmap != null) {
                File file = FileUtil.getFile(MDir.mn_images, "image_4");
                writeFile(image4.bitmap, file);
                imagePaths.add(file);
            }
        } catch (Exception e) {
            imagePaths = null;
        }

        return imagePaths;
    }

    /**
     * Writes nothing when the bitmap cannot be converted to bytes.
     */
    private void writeFile(Bitmap bitmap, File file) {
        byte[] bytes = BitmapUtils.bitmap2Bytes(bitmap);
        if (bytes != null && file != null) {
            FileUtil.writeBytes(bytes, file);
        }
    }


    public void setProxyUploadImage(IProxyUploadImage proxyUploadImage) {
        this.proxyUploadImage = proxyUploadImage;
    }

    public void setProxyRegisterNetRequest(IProxyRegisterNetRequest proxyRegisterNetRequest) {
        this.proxyRegisterNetRequest = proxyRegisterNetRequest;
    }

    public void setRegisterResult(IProxyRegisterNetRequest.IRegisterResult registerResult) {
        this.registerResult = registerResult;
    }

    /**
     * Resets only the scanner; stored images stay until clearRegisterImages is called.
     */
    public void reset(){
        RegisterScanner.getInstance().resetRegister();
    }

    public void release(){
        RegisterScanner.getInstance().release();
    }
}
