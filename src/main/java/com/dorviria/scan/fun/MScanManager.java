/*
 * Runs camera frames and single bitmaps through the RegisterScanner singleton, turns each result
 * into an MNImage of MNFace objects, and hands it to the bound OnScanListener. Video frames also
 * match faces against a small shared cache of known faces (lruFaces): first by tracking id, and
 * optionally by feature similarity on a background thread. They may also forward the image to a
 * network proxy. Background reads of the persistent store and identity updates are not applied
 * directly; they post a MessageWrapper through sendMessage to ScanMessageHandler on the main
 * looper, which calls back into readLruFace, hitCached and the caches. isFinishProcess drops
 * frames that arrive while one is still being processed.
 */
package com.dorviria.scan.fun;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.RectF;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;

import com.google.protobuf.ByteString;
import com.dorviria.scan.bean.MNFace;
import com.dorviria.scan.bean.MNImage;
import com.dorviria.scan.cache.FeaturesCacheImpl;
import com.dorviria.scan.cache.IFeaturesCache;
import com.dorviria.scan.config.MRegisterScanConfig;
import com.dorviria.scan.listener.OnScanListener;
import com.dorviria.scan.net.bean.Face;
import com.dorviria.scan.net.listener.IProxyScannerNetRequest;
import com.dorviria.scan.utils.BitmapUtils;
import com.dorviria.scan.utils.JsonUtils;
import com.dorviria.scan.utils.MUIUtils;
import com.dorviria.scan.utils.ThreadUtils;
import com.dorviria.scan.utils.Utils;
import com.welnotec.MMFrame;
import com.welnotec.facescanner.ScannerInfo;
import com.welnotec.facescanner.SingleScannerInfo;
import com.welnotec.videoprocessor.VideoInfo;
import com.welnotec.videoprocessor.VideoParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MScanManager {

    /**
     * Persistent face store. It is read on background threads to fill lruFaces, and cacheFaces
     * writes lruFaces back into it.
     */
    IFeaturesCache featuresCache;
    private static final int LRU_FACE_MAX_COUNT = 5;
    private static final int LRU_SCAN_COUNT = 100;
    /**
     * Faces from video frames that matched no cached face, keyed by featureId, at most 100.
     * updatePersonIdByFeatureId looks faces up here once their identity is known.
     */
    private volatile LruCache<Integer, MNFace> lruScans = new LruCache<>(LRU_SCAN_COUNT);
    /**
     * Static, so every MScanManager shares it. Null means the persistent store has not been loaded
     * yet or was flushed by cacheFaces, and the next video result with needCache triggers a
     * reload. Holds at most 5 faces.
     */
    static volatile LruCache<Integer, MNFace> lruFaces;
    private ScannerInfo scannerInfo;
    /**
     * Maps track_face_id to a short random string so every frame of one track gets the same
     * uniqueTrackId. Entries are only ever added, so an id keeps its string for the manager's
     * lifetime.
     */
    private Map<Integer, String> trackIds = new HashMap<>();
    private Map<Integer, Boolean> trackIdsBitmaps = new HashMap<>();
    /**
     * True when no frame is being processed. Both entry points bail out while it is false, so
     * overlapping frames are dropped rather than queued.
     */
    private volatile boolean isFinishProcess = true;
    private boolean proxyFinish = true;
    private MMFrame mMFrame;
    private VideoParams faceparams;
    private OnScanListener onScanListener;
    /**
     * When true, onScanner still notifies the listener but sends no proxy request.
     */
    private boolean interrupt = false;
    /**
     * When false, video results skip both loading lruFaces and matching against it.
     */
    boolean needCache = true;
    private IProxyScannerNetRequest proxyScannerNetRequest;
    IProxyScannerNetRequest.IScannerResult scannerResult;

    private boolean isSkipFrame;
    private volatile int skipFrame;


    public void bindScanListener(OnScanListener onScanListener) {
        this.onScanListener = onScanListener;
    }


    /**
     * Flushes lruFaces into featuresCache on a background thread after ThreadUtils work is shut
     * down. The store is cleared only when at least one face exists, so an empty cache leaves
     * stored faces untouched. Setting lruFaces to null afterwards makes the next video result
     * reload it.
     */
    private void cacheFaces() {
        ThreadUtils.shutDownAll();

        if (lruFaces != null) {
            synchronized (MScanManager.class) {
                ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW, new Runnable() {
                    @Override
                    public void run() {
                        if (lruFaces != null) {
                            Map<Integer, MNFace> faceMap = lruFaces.snapshot();
                            Iterator<Map.Entry<Integer, MNFace>> entries = faceMap.entrySet().iterator();
                            boolean isFirst = false;
                            while (entries.hasNext()) {
                                Map.Entry<Integer, MNFace> entry = entries.next();
                                MNFace item = entry.getValue();
                                if (!isFirst) {
                                    featuresCache.clear();
                                    isFirst = true;
                                }
                                featuresCache.cache(item);
                            }
                            lruFaces = null;
                        }
                    }
                });
            }
        }
    }


    public MScanManager() {
        init();
    }

    private void init() {
        scannerInfo = new ScannerInfo();
        featuresCache = new FeaturesCacheImpl();

    }


    /**
     * Processes one bitmap synchronously and reports through onScanBitmap. Every rejection (busy,
     * unreadable pixels, size mismatch, detector failure) reports null, but a null bitmap returns
     * with no callback at all.
     */
    public void processScanBitmap(MRegisterScanConfig registerScanConfig, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        byte[] bytes = BitmapUtils.getArgbByte(bitmap);

        if (!isFinishProcess || bytes == null) {
            onScanBitmap(null);

        } else {
            // Set before the early returns below, so each of them has to restore it to true.
            isFinishProcess = false;
            setScanBitmapParams(registerScanConfig);
            mMFrame.data_ptr_ = bytes;
            mMFrame.data_len_ = bytes.length;

            // The buffer must hold 4 bytes per pixel. For example, a 640x480 config needs exactly
            // 640*4*480 = 1,228,800 bytes, otherwise the frame is rejected here.
            if (bytes.length != registerScanConfig.width * 4 * registerScanConfig.height) {
                isFinishProcess = true;
                onScanBitmap(null);
                return;
            }

            // Results are read back from scannerInfo, which setScanBitmapParams has just replaced
            // with a fresh instance.
            boolean result = RegisterScanner.getInstance().processScannerBitmapFrame(mMFrame, faceparams, scannerInfo);

            if (!result) {
                isFinishProcess = true;
                onScanBitmap(null);
                return;
            }

            processScannerFrameResult(registerScanConfig, bytes, true);
            isFinishProcess = true;
        }
    }

    /**
     * Builds a fresh frame and parameter set for a 4-byte-per-pixel bitmap, with single-frame
     * detection, no rotation or flip, and features always saved. Replacing scannerInfo here keeps
     * faces from an earlier call from showing up.
     */
    private void setScanBitmapParams(MRegisterScanConfig registerScanConfig) {
        mMFrame = new MMFrame();
        mMFrame.width_ = registerScanConfig.width;         // welnotec frame width
        mMFrame.height_ = registerScanConfig.height;      // welnotec frame height
        mMFrame.format_ = 4;
        mMFrame.step_ = registerScanConfig.width * 4;             // bytes per row: width * the number of bytes per pixel

        faceparams = new VideoParams();
        faceparams.max_faces_ = registerScanConfig.maxFace;
        faceparams.rotate_degree_ = 0;
        faceparams.restore_degree_ = 0;
        faceparams.fliped_show_ = false;
        faceparams.detect_single_frame_ = true;
        faceparams.save_features_ = true;
        faceparams.use_npd_ = false;
        faceparams.asynchronous_save_features_ = false;
        faceparams.asynchronous_face_detect_ = true;
        faceparams.pose_estimation_type_ = 1;
        faceparams.feature_strict_ = true;
        faceparams.save_features_version_ = 1597463022;
        faceparams.debug_on_ = registerScanConfig.debug;
        faceparams.do_facedect_corp_center_ = true;

        scannerInfo = new ScannerInfo();
    }


    /**
     * Processes one NV21 camera buffer and returns the filled scannerInfo. Returns null when an
     * input is null, a frame is still in progress, or the scanner reports failure. Faces reach the
     * listener through onScanner before this returns.
     */
    public VideoInfo processVideoFrameBuffer(MRegisterScanConfig registerScanConfig, byte[] videoBuffer) {
        if (registerScanConfig == null || videoBuffer == null) {
            return null;
        }

        if (!isFinishProcess) {
            return null;
        }

        // Parameters are rebuilt on every frame, so changes to size, rotation, camera facing or
        // saveFeatures in the config take effect immediately.
        setScannerParams(registerScanConfig, registerScanConfig.saveFeatures);

        isFinishProcess = false;
        mMFrame.data_ptr_ = videoBuffer;
        mMFrame.data_len_ = videoBuffer.length;

        boolean result = RegisterScanner.getInstance().processScannerFrame(mMFrame, faceparams, scannerInfo);
        if (!result) {
            isFinishProcess = true;
            return null;
        }

        processScannerFrameResult(registerScanConfig, videoBuffer, false);

        // Drops the frame's reference to the caller's buffer once processing is done.
        mMFrame.data_ptr_ = null;
        isFinishProcess = true;

        return scannerInfo;
    }

    private void setScannerParams(MRegisterScanConfig registerScanConfig, boolean isScanner) {
        mMFrame = new MMFrame();
        mMFrame.width_ = registerScanConfig.width;
        mMFrame.height_ = registerScanConfig.height;
        mMFrame.format_ = ImageFormat.NV21;
        // NV21 starts with a luminance plane of one byte per pixel, so the row step equals the
        // width.
        mMFrame.step_ = registerScanConfig.width;

        faceparams = new VideoParams();
        faceparams.max_faces_ = registerScanConfig.maxFace;
        faceparams.rotate_degree_ = registerScanConfig.rotateDegree;
        faceparams.restore_degree_ = registerScanConfig.restoreDegree;
        faceparams.fliped_show_ = registerScanConfig.isFrontCamera;
        faceparams.detect_single_frame_ = false;
        faceparams.save_features_ = isScanner;
        faceparams.use_npd_ = false;
        faceparams.use_mix_ = true;
        faceparams.asynchronous_save_features_ = true;
        faceparams.feature_strict_ = registerScanConfig.featureStrict;
        faceparams.pose_estimation_type_ = 1;
        faceparams.save_features_version_ = 1597463022;
        faceparams.focal_length_multiply_ = 10;
        faceparams.do_facedect_corp_center_ = true;
        // With this off, processScannerFrameResult keys faces by tracking_id_ rather than
        // face_id_.
        faceparams.track_switch_ = false;

        faceparams.constraint_euler_angles_ = new float[]{40.0f, 45.0f, 360.0f};
        faceparams.debug_on_ = registerScanConfig.debug;
        scannerInfo = new ScannerInfo();
    }


    /**
     * Turns detector output into an MNImage with one MNFace per non-null entry. isBitmap chooses
     * bitmap or video delivery and coordinate handling.
     */
    private void processScannerFrameResult(MRegisterScanConfig registerScanConfig, byte[] videoBuffer, boolean isBitmap) {
        if (scannerInfo == null) {
            if (isBitmap) {
                onScanBitmap(null);
            } else {
                onScanner(null);
            }

            return;
        }

        // One entry per detected face. Null or empty counts as no faces and is reported as a null
        // image.
        HashMap<Integer, SingleScannerInfo> infos = scannerInfo.scanner_infos_;

        if (infos == null || infos.isEmpty()) {
            if (isBitmap) {
                onScanBitmap(null);
            } else {
                onScanner(null);
            }
            return;
        }

        MNImage image = new MNImage();

        for (Map.Entry<Integer, SingleScannerInfo> entry : infos.entrySet()) {
            SingleScannerInfo info = entry.getValue();
            if (info == null) {
                continue;
            }

            if (image.faces == null) {
                image.faces = new ArrayList<>();
            }

            MNFace face = new MNFace();
            face.featureId = featuresCache.generateFeatureId();
            face.eulerAngles = info.euler_angles_;
            face.trackId = info.tracking_id_;
            face.track_face_id = faceparams.track_switch_ ? info.face_id_ : info.tracking_id_;
            String trackId = trackIds.get(face.track_face_id);
            if (TextUtils.isEmpty(trackId)) {
                // A new track gets the last 8 characters of a random 36-character UUID string. For
                // example, one ending in "4f1a9c2e7b3d" yields "9c2e7b3d".
                trackId = UUID.randomUUID().toString();
                if (trackId.length() > 8) {
                    trackId = trackId.substring(trackId.length() - 8, trackId.length());
                }
                trackIds.put(face.track_face_id, trackId);
            }
            face.uniqueTrackId = trackId;
            face.features = info.features_;
            face.landMarks_96 = info.landmarks_96_;

            // Bitmap coordinates stay in bitmap pixels, while video coordinates are scaled to the
            // screen.
            if (isBitmap) {
                face.faceRect = createRectFByFloatArray(info.face_rect_);
                face.stableRect = createRectFByFloatArray(info.stable_face_bounds_);
            } else {
                face.faceRect = fixedRectFByArray(registerScanConfig, info.face_rect_);
                face.stableRect = fixedRectFByArray(registerScanConfig, info.stable_face_bounds_);
            }
            face.features_good_quality = info.features_quality_;

            // The frame is decoded to a bitmap at most once per image, for the first face that has
            // features, and only when the config asks for it.
            if (face.features != null && image.bitmap == null) {
                if (registerScanConfig.isNeedDecodeBitamp) {
                    image.bitmap = BitmapUtils.decodeBitmap(registerScanConfig, null, null, videoBuffer);
                }
            }

            needUnregisterFront(registerScanConfig, face);
            image.faces.add(face);

        }

        if (isBitmap) {
            onScanBitmap(image);

        } else {

            // 开始读取人脸缓存
            if (lruFaces == null && needCache) {
                // lruFaces is tested again under the class lock and once more on the background
                // thread. readLruFace also ignores any load that arrives after lruFaces exists, so
                // duplicate reads posted before the first load lands are discarded.
                synchronized (MScanManager.class) {
                    if (lruFaces == null) {

                        boolean matchCache = registerScanConfig.matchCache;
                        ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW, new Runnable() {
                            @Override
                            public void run() {
                                if (lruFaces == null && needCache) {

                                    List<MNFace> faces = featuresCache.readCached();

                                    MessageWrapper wrapper = new MessageWrapperBuilder()
                                            .faces(faces)
                                            .build();
                                    sendMessage(MSG_INIT_LRU, wrapper);
                                }
                            }
                        });
                    }
                }

            }

            // Until the handler has created lruFaces, matchLruFaceCache returns null and every
            // face of this frame lands in lruScans.
            if (needCache) {
                // 与缓存人脸对比人脸身份
                hitCached(image, registerScanConfig.matchCache);
            }

            // The listener is called after matching, so faces matched by track id already carry
            // the cached personId and uniqueTrackId.
            onScanner(image);
        }

    }

    /**
     * Records an identity for a face still held in lruScans and returns it. Returns null when
     * personId is empty or the featureId is no longer there. The face enters lruFaces on the main
     * looper after background feature extraction: if lruFaces is not loaded yet, the handler loads
     * it first (MSG_UPDATE_PERSON_ID), otherwise it just inserts the face
     * (MSG_UPDATE_EXT_FEATURES).
     */
    public MNFace updatePersonIdByFeatureId(final int featureId, List<String> personId) {
        if (personId == null || personId.isEmpty()) {
            return null;
        }

        final MNFace face = lruScans.get(featureId);
        if (face == null) {
            return null;
        }
        face.personId = personId;

        synchronized (MScanManager.class) {
            ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW, new Runnable() {
                @Override
                public void run() {
                    if (lruFaces == null) {
                        List<MNFace> faces = featuresCache.readCached();
                        if (face.features != null) {
                            face.feas =
                                    RegisterScanner.getInstance().extractFeatures(face.features);
                        }
                        MessageWrapper wrapper = new MessageWrapperBuilder()
                                .faces(faces)
                                .featureId(featureId)
                                .face(face)
                                .build();

                        sendMessage(MSG_UPDATE_PERSON_ID, wrapper);
                    } else {
                        if (face.features != null) {
                            face.feas =
                                    RegisterScanner.getInstance().extractFeatures(face.features);
                        }
                        MessageWrapper wrapper = new MessageWrapperBuilder().
                                face(face)
                                .featureId(featureId)
                                .build();

                        sendMessage(MSG_UPDATE_EXT_FEATURES, wrapper);
                    }
                }
            });
        }
        // Runs at once, before the background work finishes. It removes every scan of this face's
        // track, so further updates for those featureIds return null.
        clearLruScan(face);

        return face;
    }


    /**
     * Sets meanFace only for faces that have features and exactly three Euler angles: true when
     * |angle0| <= 20 and |angle1| <= 35. For example, (10, -30, 90) gives true and (25, 0, 0)
     * gives false. The config's markMeanFace is reset on every call.
     */
    private void needUnregisterFront(MRegisterScanConfig registerScanConfig, MNFace face) {
        registerScanConfig.markMeanFace = false;

        if (face != null && face.eulerAngles != null && face.eulerAngles.length == 3 && face.features != null) {
            face.meanFace = Math.abs(face.eulerAngles[0]) <= 20
                    && Math.abs(face.eulerAngles[1]) <= 35;
        }
    }


    /**
     * A face that matches a cached face by track id replaces that cached entry, stored under the
     * new face's featureId. Any other face is kept in lruScans for a later identity update. A
     * feature match found asynchronously reaches lruFaces later through MSG_COMPARE_FEATURES.
     */
    final void hitCached(MNImage image, boolean matchCache) {
        if (image == null || image.faces == null) {
            return;
        }

        if (!image.faces.isEmpty()) {
            for (MNFace item : image.faces) {
                if (item == null) {
                    continue;
                }

                MNFace selectMNFace = matchLruFaceCache(item, matchCache);

                if (selectMNFace != null) {
                    if (lruFaces != null) {
                        lruFaces.put(selectMNFace.featureId, selectMNFace);
                    }
                } else {
                    lruScans.put(item.featureId, item);

                }
            }
        }

    }


    /**
     * Removes every lruScans entry whose trackId equals the face's. It iterates a snapshot so the
     * live cache can be changed inside the loop, and it recreates lruScans if null.
     */
    private void clearLruScan(MNFace face) {

        if (face == null) {
            return;
        }

        if (lruScans == null) {
            lruScans = new LruCache<>(LRU_SCAN_COUNT);
        }

        Map<Integer, MNFace> map = lruScans.snapshot();
        Iterator<Map.Entry<Integer, MNFace>> entries = map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, MNFace> entry = entries.next();
            MNFace item = entry.getValue();

            if (item.trackId == face.trackId) {
                lruScans.remove(entry.getKey());
            }
        }
    }


    /**
     * Returns the face synchronously only on a track-id match with a cached face, copying its
     * personId and uniqueTrackId and dropping that cached entry. A feature comparison may be
     * started in the background, but this call still returns null.
     */
    private MNFace matchLruFaceCache(MNFace face, boolean matchCache) {

        if (face == null || lruFaces == null) {
            return null;
        }

        // snapshot returns a copy of the map, so removals from it leave lruFaces unchanged, while
        // the MNFace values are the same objects as in the cache.
        final Map<Integer, MNFace> map = lruFaces.snapshot();
        Iterator<Map.Entry<Integer, MNFace>> entries = map.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry<Integer, MNFace> entry = entries.next();
            MNFace item = entry.getValue();
            if (item != null) {
                if (item.trackId == face.trackId) {
                    // set unique track id
                    face.personId = item.personId;
                    face.uniqueTrackId = item.uniqueTrackId;
                    // hitCached puts this face in the cached one's place
                    lruFaces.remove(entry.getKey());
                    return face;
                }
            }
        }

        if (matchCache) {
            final MNFace target = face;
            ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW, new Runnable() {
                @Override
                public void run() {
                    if (map == null || target == null || target.features == null) {
                        return;
                    }

                    float[] targetFeatures;

                    // Extracted features are stored in feas on both the target and the cached
                    // faces, so later comparisons reuse them.
                    if (target.feas == null) {
                        targetFeatures = RegisterScanner.getInstance().extractFeatures(target.features);
                        target.feas = targetFeatures;
                    } else {
                        targetFeatures = target.feas;
                    }

                    int identicalId = Integer.MIN_VALUE;
                    float maxScore = 0;

                    Iterator<Map.Entry<Integer, MNFace>>
                            entries = map.entrySet().iterator();

                    while (entries.hasNext()) {
                        Map.Entry<Integer, MNFace> entry = entries.next();
                        MNFace cacheFace = entry.getValue();
                        if (cacheFace == null) {
                            continue;
                        }
                        // Only cached faces whose trackId is -1 or lower take part in the feature
                        // comparison.
                        if (cacheFace.trackId > -1) {
                            // ignore
                            continue;
                        }

                        if (cacheFace.features == null) {
                            continue;
                        }

                        if (cacheFace.feas == null) {
                            float[] features =
                                    RegisterScanner.getInstance().extractFeatures(cacheFace.features);
                            cacheFace.feas = features;
                        }

                        if (cacheFace.feas == null || targetFeatures == null) {
                            continue;
                        }

                        float score = RegisterScanner.getInstance().compareFeatures(cacheFace.feas, targetFeatures);

                        // Keeps the key of the highest score, but only once a score exceeds 0.45;
                        // because maxScore only rises, any later higher score also passes. Scores
                        // 0.30, 0.52, 0.41 select the second entry, while 0.30 and 0.44 select
                        // none and leave identicalId at Integer.MIN_VALUE.
                        if (score > maxScore) {
                            identicalId = score > 0.45f ? entry.getKey() : identicalId;
                            maxScore = score;
                        }
                    }

                    // 判断是否相似
                    MNFace matchedFace = map.remove(identicalId);
                    // With no match, removing Integer.MIN_VALUE from the snapshot yields null
                    // unless a face is stored under that key.
                    if (matchedFace != null) {
                        target.personId = matchedFace.personId;
                        MessageWrapper wrapper = new MessageWrapperBuilder()
                                .face(target)
                                .build();
                        // The target keeps its own featureId, and the handler stores it under that
                        // key.
                        sendMessage(MSG_COMPARE_FEATURES, wrapper);
                    }
                }
            });

        }

        return null;
    }


    /**
     * The listener is told first on every call, including for null images. The proxy request goes
     * out only when not interrupted, every face has features, and a request object is set.
     */
    private void onScanner(MNImage image) {
        if (onScanListener != null) {
            onScanListener.onScanner(image);
        }

        if (interrupt || image == null) {
            return;
        }

        List<MNFace> faces = image.faces;

        if (faces == null || faces.isEmpty()) {
            return;
        }

        // only request when every face carries features
        boolean allHaveFeatures = true;
        for (MNFace item : faces) {
            if (item.features == null) {
                allHaveFeatures = false;
                break;
            }
        }

        if (!allHaveFeatures) {
            return;
        }

        if (proxyScannerNetRequest == null) {
            return;
        }

        List<MNImage> images = new ArrayList<>();
        images.add(image);
        // The image is wrapped in a one-element list, encoded as protobuf, then Base64. A null
        // encoding or an empty string stops the request.
        ByteString pb = MNImage.generatePostPB(images);

        if (pb == null) {
            return;
        }
        String base64 = Utils.byte2Base64(pb.toByteArray());
        if (TextUtils.isEmpty(base64)) {
            return;
        }


        proxyScannerNetRequest.proxyRequest(base64, image, new IProxyScannerNetRequest.IProxyScannerRequestNetResult() {
            @Override
            public void proxyRequestResult(String result) {
                // The reply is parsed into Face objects and passed, together with the original
                // image, to scannerResult if one is set.
                List<Face> faceList = JsonUtils.parseFaces(result);

                if (scannerResult != null) {
                    scannerResult.scannerResult(image, faceList);
                }

            }
        });

    }


    /**
     * Delivers bitmap results; the handler also calls it for MSG_SCAN_BITMAP.
     */
    final void onScanBitmap(MNImage image) {
        if (onScanListener != null) {
            onScanListener.onScanBitmap(image);
        }
    }

    public void switchCamera() {
        RegisterScanner.getInstance().switchCamera();
    }


    public void setNeedCache(boolean needCache) {
        this.needCache = needCache;
    }

    public void setInterrupt(boolean interrupt) {
        this.interrupt = interrupt;
    }

    public void setProxyScannerNetRequest(IProxyScannerNetRequest proxyScannerNetRequest) {
        this.proxyScannerNetRequest = proxyScannerNetRequest;
    }

    public void setScannerResult(IProxyScannerNetRequest.IScannerResult scannerResult) {
        this.scannerResult = scannerResult;
    }


    /**
     * Reads left, top, right and bottom from the first four values, and returns null when there
     * are fewer.
     */
    private RectF createRectFByFloatArray(float[] array) {
        if (array == null || array.length < 4) {
            return null;
        }
        RectF rectF = new RectF();
        rectF.left = array[0];
        rectF.top = array[1];
        rectF.right = array[2];
        rectF.bottom = array[3];
        return rectF;
    }

    /**
     * Maps detector coordinates to screen pixels with the frame's width and height swapped: x
     * scales by screenWidth/height and y by realScreenHeight/width. For a 1280x720 config on a
     * 1080x2340 screen, fixed_x = 1.5 and fixed_y ≈ 1.83, so a left edge of 100 becomes 150.
     * Returns null for non-positive sizes.
     */
    private RectF fixedRectFByArray(MRegisterScanConfig registerScanConfig, float[] array) {
        if (registerScanConfig == null || registerScanConfig.width <= 0 || registerScanConfig.height <= 0) {
            return null;
        }

        float fixed_x = 1.0f * MUIUtils.getScreenWidth() / registerScanConfig.height;
        float fixed_y = 1.0f * MUIUtils.getRealScreenHeight() / registerScanConfig.width;
        RectF rectF = createRectFByFloatArray(array);
        if (rectF != null) {
            rectF.left = array[0] * fixed_x;
            rectF.top = array[1] * fixed_y;
            rectF.right = array[2] * fixed_x;
            rectF.bottom = array[3] * fixed_y;
        }
        return rectF;
    }


    public void release() {
        RegisterScanner.getInstance().release();
    }


    /**
     * Creates a config holding only the bitmap's size, starting from MRegisterScanConfig.obtain().
     */
    private MRegisterScanConfig obtainScanBitmapConfig(Bitmap bitmap) {
        MRegisterScanConfig config = MRegisterScanConfig.obtain();
        config.width = bitmap.getWidth();
        config.height = bitmap.getHeight();
        return config;
    }

    /**
     * These codes must equal ScanMessageHandler's constants of the same names, because each class
     * defines its own. The handler also handles 0x01, which has no constant here.
     */
    private static final int MSG_INIT_LRU = 0x00;
    private static final int MSG_UPDATE_PERSON_ID = 0x02;
    private static final int MSG_UPDATE_EXT_FEATURES = 0x03;
    private static final int MSG_COMPARE_FEATURES = 0x04;


    private final ScanMessageHandler messageHandler = new ScanMessageHandler(this);

    /**
     * Messages go to a Handler on the main looper, so its lruFaces writes run on the main thread
     * in send order.
     */
    final void sendMessage(int what, Object object) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = object;
        messageHandler.sendMessage(message);
    }


    /**
     * Creates lruFaces only once and ignores any later call, including loads posted by duplicate
     * background reads. Stored faces get keys -1, -2, -3 and so on. Since the cache holds 5,
     * loading 7 faces keeps only keys -3 to -7.
     */
    final void readLruFace(List<MNFace> faces) {
        if (lruFaces != null) {
            return;
        }

        lruFaces = new LruCache<>(LRU_FACE_MAX_COUNT);

        if (faces == null) {
            return;
        }

        int key = -1;
        for (MNFace face : faces) {
            lruFaces.put(key, face);
            key--;
        }
    }

}
