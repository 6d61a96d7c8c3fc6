/*
 * Records a video in segments and joins them into one file, wrapping a MomoRecorder that owns the
 * camera, rendering and encoding. Each startRecording/stopRecording pair adds one VideoFragment to
 * a linked list, and its file path comes from mediaOutPath plus a timestamp, so setMediaOutPath
 * must be called before the first start. The fragment list can be trimmed, counted, summed, saved
 * to a ".bak" file beside the output path and restored from it. The static finishRecording and
 * startSplicing methods turn a list of fragment files into the final output, either by a direct
 * copy or on a MediaSplicingThread. Most other public methods pass camera, beauty, detection-model
 * and listener settings straight through to the wrapped recorder.
 */
package com.talvetra.moment.recorder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.core.glcore.camera.ICamera.ICameraDataCallback;
import com.core.glcore.camera.ICamera.onCameraSetListener;
import com.core.glcore.config.MRConfig;
import com.core.glcore.util.BodyLandHelper;
import com.core.glcore.util.FileUtil;
import com.core.glcore.util.Log4Cam;
import com.talvetra.baseutil.TextureRotationUtil;
import com.talvetra.moment.config.MRecorderActions.OnBarenessCheckListener;
import com.talvetra.moment.config.MRecorderActions.OnEncodeSizeChangeListener;
import com.talvetra.moment.config.MRecorderActions.OnErrorListener;
import com.talvetra.moment.config.MRecorderActions.OnFeatureDetectedListener;
import com.talvetra.moment.config.MRecorderActions.OnFirstFrameRenderedListener;
import com.talvetra.moment.config.MRecorderActions.OnFpsChangeListener;
import com.talvetra.moment.config.MRecorderActions.OnMMCVModelUploadListener;
import com.talvetra.moment.config.MRecorderActions.OnNewTakePhotoListener;
import com.talvetra.moment.config.MRecorderActions.OnPreparedListener;
import com.talvetra.moment.config.MRecorderActions.OnProcessProgressListener;
import com.talvetra.moment.config.MRecorderActions.OnRecordFinishedListener;
import com.talvetra.moment.config.MRecorderActions.OnRecordStartListener;
import com.talvetra.moment.config.MRecorderActions.OnRecordStoppedListener;
import com.talvetra.moment.config.MRecorderActions.OnRenderFrameListener;
import com.talvetra.moment.config.MRecorderActions.OnTakePhotoListener;
import com.talvetra.moment.mediautils.MediaSplicingThread;
import com.talvetra.moment.mediautils.VideoResolutionSelector;
import com.talvetra.moment.model.VideoFragment;
import com.talvetra.moment.util.MomentFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * 多段录制，可以多次录制成为一个视频
 */

public class MultiRecorder {

    /**
     * Background music settings stored by setBackGroundMusicPath and handed to the recorder on
     * every startRecording, so a change only affects fragments started after it.
     */
    private int mBgStartPosition;
    private int mBgEndPosition;
    private String mBgPath;

    /**
     * Fragments in recording order, oldest first. This stays null until the first fragment is
     * added or restored, which is why every reader checks for null.
     */
    LinkedList<VideoFragment> videoFragments;

    /**
     * Created once in the constructor and never replaced; every forwarding method below targets
     * this one instance.
     */
    private final MomoRecorder recorder;

    /**
     * True from a successful startRecording until the next stopRecording; it makes repeated starts
     * or stops log and return instead of reaching the recorder.
     */
    private boolean isRecording = false;
    /**
     * Template for fragment paths (see generateFragmentPath) and the base name for the ".bak"
     * fragment backup.
     */
    private String mediaOutPath;

    private OnRecordFinishedListener recordFinishedListener;

    public MultiRecorder() {
        recorder = new MomoRecorder();
    }

    private MediaSplicingThread splicingThread = null;

    private boolean isDebugDrawPointer = false;

    /**
     * The flag is stored and pushed to the recorder at once, so it applies immediately.
     */
    public void setDebugDrawPointer(boolean is) {
        isDebugDrawPointer = is;
        if (recorder != null) {
            recorder.setDrawPointerDebug(isDebugDrawPointer);
        }
    }

    public void setAdjustBrightnessInterval(int intervalLength) {
        if (recorder != null) {
            recorder.setAdjustBrightnessInterval(intervalLength);
        }
    }

    /**
     * Created lazily by initVideoResolutionSelector; until then the resolution getters below
     * return fixed fallback values.
     */
    public VideoResolutionSelector mResolutionSelector = null;

    public LinkedList<VideoFragment> getVideoFragments() {
        return videoFragments;
    }

    /**
     * A null fragment is logged and dropped. The list is created on first use, and appending at
     * the end lets removeLastFragment undo the newest recording.
     */
    private void addVideoFragment(VideoFragment fragment) {
        if (fragment == null) {
            Log4Cam.i("Don't insert empty object");
        } else {
            if (videoFragments == null) {
                videoFragments = new LinkedList<>();
            }
            videoFragments.addLast(fragment);
        }
    }

    /**
     * Logs every fragment path on its own line, such as "Frag0:<path>";
     * restoreFragmentsFromStorage calls it to show what was loaded.
     */
    private void dump() {
        if (videoFragments == null || videoFragments.size() == 0) {
            Log4Cam.i("ferro current content empty");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < videoFragments.size(); i++) {
            sb.append("Frag" + i + ":" + videoFragments.get(i).getVideoPath() + "\n");
        }
        Log4Cam.i("ferro current content:" + sb);
    }

    /**
     * Drops the newest entry and deletes its file; an empty or null list is a no-op, and an entry
     * with a null path is removed without touching disk.
     */
    private void removeLastFragment() {
        if (videoFragments == null || videoFragments.size() == 0)
            return;

        String path = videoFragments.getLast().getVideoPath();
        videoFragments.removeLast();
        if (path != null) {
            FileUtil.deleteFile(new File(path));
        }
    }

    /**
     * Synchronized so startRecording, which holds the same lock, never reads a half-updated path.
     */
    public synchronized void setMediaOutPath(String path) {
        mediaOutPath = path;
    }

    public synchronized void setBackGroundMusicPath(String path, int startMs, int endMs) {
        mBgPath = path;
        mBgStartPosition = startMs;
        mBgEndPosition = endMs;
    }

    /**
     * A second start while recording is only logged, but an empty output path throws before the
     * recorder is touched.
     */
    public synchronized void startRecording() {
        if (isRecording) {
            Log4Cam.e("recording is true, have you forget to stop?");
            return;
        }

        if (TextUtils.isEmpty(mediaOutPath)) {
            throw new RuntimeException("set outPath first");
        }

        // Example: with mediaOutPath "/x/video.mp4" and a clock of 12345 this yields
        // "/x/video12345.mp4".
        String path = generateFragmentPath();
        recorder.setBackGroundMusicPath(mBgPath, mBgStartPosition, mBgEndPosition);
        recorder.startRecording(path);
        // Set only after recorder.startRecording returns, so if that call throws, the flag stays
        // false and a retry is allowed.
        isRecording = true;
    }

    /**
     * Stopping when not recording is logged and ignored.
     */
    public synchronized void stopRecording() {
        if (!isRecording) {
            Log4Cam.e("recording is false, have you forget to start?");
            return;
        }

        // A null fragment from the recorder is not added, but the flag is still cleared below so
        // the next startRecording works.
        VideoFragment fragment = recorder.stopRecording();
        if (fragment != null) {
            addVideoFragment(fragment);
        }
        isRecording = false;
    }

    /**
     * Returns only paths whose files exist right now, in recording order, so fragments deleted by
     * cancelRecording are skipped; it returns an empty list rather than null when nothing was
     * recorded.
     */
    private List<String> getFragments() {
        List<String> list;
        if (videoFragments == null) {
            list = new LinkedList<>();
        } else {
            list = new ArrayList<>(videoFragments.size());
            for (int i = 0; i < videoFragments.size(); i++) {
                if (isPathExist(videoFragments.get(i).getVideoPath())) {
                    list.add(videoFragments.get(i).getVideoPath());
                }
            }
        }
        return list;
    }

    public List<String> getFragmentList() {
        return getFragments();
    }

    /**
     * Any throwable counts as "missing"; for example, a null path makes the File constructor throw
     * NullPointerException, and the result is false.
     */
    private boolean isPathExist(String path) {
        boolean isExist;
        try {
            isExist = new File(path).exists();
        } catch (Throwable t) {
            isExist = false;
        }
        return isExist;
    }

    /**
     * 请保证所有的片段都已经存在。
     */
    public static void finishRecording(List<String> recordFileList, final String outPath, String saveDir, final OnRecordFinishedListener listener, Context context) {

        // The resolution strategy is judged from the first file only, and only when a save
        // directory and context are supplied; splicing below runs either way.
        if (recordFileList != null && recordFileList.size() > 0 && saveDir != null && context != null) {
            String fileName = recordFileList.get(0);
            decideResolutionStrategy(fileName, saveDir,context);
        }

        startSplicing(recordFileList, outPath, saveDir, listener);
    }


    /**
     * Only the fragment files are deleted, on a background thread, and this returns before they
     * are gone. The thread walks a copy of the list as it is now, so fragments added later keep
     * their files. The list entries stay, so getFragmentCount and getTotalLength still count them,
     * while getFragments drops them once the files are missing.
     */
    public synchronized void cancelRecording() {
        // With no fragments there is nothing to delete and no thread is started.
        if (videoFragments == null || videoFragments.size() < 1) {
            return;
        }
        // Snapshot taken under the lock, so the background thread never iterates the live list.
        final List<VideoFragment> fragments = new ArrayList<>(videoFragments);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < fragments.size(); i++) {
                        File file = new File(fragments.get(i).getVideoPath());
                        // Any failure ends the loop silently, and the delete result is not
                        // checked, so some files may remain.
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } catch (Throwable t) {
                }
            }
        }).start();
    }

    /**
     * Takes the object lock around removeLastFragment so it cannot interleave with start/stop.
     */
    public synchronized void removeLast() {
        removeLastFragment();
    }

    /**
     * Sums getDuration over every entry, including entries whose files are gone. For example,
     * fragments of 1500 and 2500 give 4000; with no list the result is 0.
     */
    public synchronized long getTotalLength() {
        long duration = 0;
        if (videoFragments == null) {
            return duration;
        }
        for (int i = 0; i < videoFragments.size(); i++) {
            duration += videoFragments.get(i).getDuration();
        }
        return duration;
    }

    public synchronized int getFragmentCount() {
        return videoFragments == null ? 0 : videoFragments.size();
    }

    /**
     * An empty template throws, which is the same rule startRecording checks first.
     */
    private String generateFragmentPath() {
        if (TextUtils.isEmpty(mediaOutPath))
            throw new RuntimeException("mediaOutPath is null");
        // String.replace substitutes every ".mp4" in the path, not only the extension, and a path
        // without ".mp4" comes back unchanged.
        String newPath = mediaOutPath.replace(".mp4", System.currentTimeMillis() + ".mp4");
        Log4Cam.i("ferro fragment path:" + newPath);
        return newPath;
    }


    public synchronized boolean isFrontCamera() {
        return recorder.isFrontCamera();
    }

    public synchronized void setPreviewDisplay(SurfaceHolder holder) {
        recorder.setPreviewDisplay(holder);
    }

    public synchronized void setVisualSize(int mViewWidth, int mViewHeight) {
        recorder.setVisualSize(mViewWidth, mViewHeight);
    }

    // release all resource
    public synchronized void onPause() {
        // Stopping first puts the in-progress fragment into the list before the recorder releases
        // its resources.
        if (isRecording) {
            stopRecording();
        }
        recorder.release();
    }

    // 加载人脸模型
    public synchronized void loadFaceModel() {
        recorder.loadFaceModel();
    }

    // 加载gesture模型
    public synchronized void loadGestureModel(String modelPath) {
        recorder.loadGestureModel(modelPath);
    }

    public synchronized void loadSegmentModel(String modelPath) {
        recorder.loadSegmentModel(modelPath);
    }


    /**
     * 加载其他模型
     */
    public synchronized void loadBodyLandModel(boolean detectMode, String modelPath) {
        recorder.loadBodyLandModel(detectMode, modelPath);
    }


    /**
     * The rotation is derived from the Activity through TextureRotationUtil; the overload below
     * takes the degrees directly.
     */
    public synchronized boolean prepare(Activity context, MRConfig config) {
        return recorder.prepare(context, TextureRotationUtil.getRotationAngle(context), config);
    }

    public synchronized boolean prepare(Context c, int rotateDegree, MRConfig config) {
        return recorder.prepare(c, rotateDegree, config);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        recorder.setOnErrorListener(listener);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        recorder.setOnPreparedListener(listener);
    }

    public void setOnFPSChangeListener(OnFpsChangeListener listener) {
        recorder.setOnFPSChangeListener(listener);
    }

    public void setDoFaceDetect(boolean doFaceDetect) {
        recorder.setDoFaceDetect(doFaceDetect);
    }

    public void setFaceBeautiful(int level) {
        recorder.setFaceBeautiful(level);
    }

    public void setOnCameraSetListener(onCameraSetListener listener) {
        recorder.setOnCameraSetListener(listener);
    }

    public void setOnRecordStoppedListener(OnRecordStoppedListener listener) {
        recorder.setOnRecordStoppedListener(listener);
    }

    public void setOnRecordFinishedListener(OnRecordFinishedListener listener) {
        recordFinishedListener = listener;
    }

    public void startPreview() {
        recorder.startPreview();
    }

    public void addFilterToDestroy(BasicFilter filter) {
        recorder.addFilterToDestory(filter);
    }

    public void selectFaceDetectFilter(BasicFilter filter) {
        recorder.selectFaceDetectFilter(filter);
    }

    public void setFaceEyeScale(float scale) {
        recorder.setFaceEyeScale(scale);
    }

    public void setFaceThinScale(float scale) {
        recorder.setFaceThinScale(scale);
    }

    public void setAwlFaceType(int type) {
        recorder.setAwlFaceType(type);

    }

    public void setFaceWarp(boolean doFaceWarp) {
        if (recorder != null)
            recorder.setFaceWarp(doFaceWarp);
    }

    public void setSegmentDetect(boolean doSegmentDetect) {
        if (recorder != null)
            recorder.setSegmentDetect(doSegmentDetect);
    }

    public void setGestureDetector(Boolean doGestureDetector) {
        if (recorder != null) {
            recorder.setGestureDetector(doGestureDetector);
        }
    }


    /**
     * Rotation is recomputed from the Activity for the new camera; the int overload passes a
     * camera id instead.
     */
    public void switchCamera(Activity activity) {
        recorder.switchCamera(TextureRotationUtil.getRotationAngle(activity));
    }

    public void switchCamera(int cameraId) {
        recorder.switchCamera(cameraId);
    }

    public void focusOnRect(Rect rect, Camera.AutoFocusCallback callback) {
        recorder.focusOnRect(rect, callback);
    }

    /**
     * With exactly one file and a non-null outPath, the file is copied synchronously on the
     * caller's thread. Every other case, including a null or empty list, goes to
     * MediaSplicingThread, and setSplicingMediaList decides whether it can proceed.
     */
    public static void startSplicing(final List<String> recordFileList, final String outPath, String saveDir,
                                     final OnRecordFinishedListener listener) {
        if (recordFileList != null && outPath != null && recordFileList.size() > 0 && recordFileList.size() == 1) {
            try {
                // A copy failure reports onFinishError instead of throwing, so callers learn about
                // errors only through the listener.
                MomentFileUtil.copyFile(new File(recordFileList.get(0)), new File(outPath));
                if (listener != null) {
                    listener.onRecordFinished();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFinishError("生成文件错误！");
                }
            }

        } else {
            final MediaSplicingThread splicingThread = new MediaSplicingThread();


            // When the list is rejected, no thread starts and the listener gets "Media Path
            // Empty".
            if (splicingThread.setSplicingMediaList(recordFileList, outPath)) {
                splicingThread.setProcessListener(new OnProcessProgressListener() {
                    @Override
                    public void onProcessProgress(float completeRate) {
                        Log4Cam.e("ferro", "Process " + completeRate);
                        if (listener != null) {
                            // The rate is scaled to a percentage and capped. For example, 0.374
                            // becomes 37 and 1.02 becomes 102, which is clamped to 100; values
                            // below zero pass through unchanged.
                            int progress = (int) (completeRate * 100);
                            listener.onFinishingProgress((progress <= 100 ? progress : 100));
                        }
                    }

                    @Override
                    public void onProcessFinished() {
                        Log4Cam.e("ferro", "Splicing process finished !");
                        if (listener != null) {
                            // 100 is sent before onRecordFinished, so progress reaches full even
                            // if the last reported rate was below 1.
                            listener.onFinishingProgress(100);
                            listener.onRecordFinished();
                        }
                    }
                });
                splicingThread.startMediaSplicing();
            } else {
                if (listener != null) {
                    listener.onFinishError("Media Path Empty");
                }
            }
        }
    }

    /**
     * Serializes the fragment list to "<output name>.bak" in the output's directory; for example,
     * "/x/video.mp4" gives "/x/video.mp4.bak". This is not synchronized with the recording
     * methods.
     */
    public void saveFragmentsToStorage() {
        if (TextUtils.isEmpty(mediaOutPath)) {
            return;
        }
        File outFile = new File(mediaOutPath);
        File tempFile = new File(outFile.getParent(), outFile.getName() + ".bak");
        if (videoFragments != null && videoFragments.size() > 0) {
            // An ArrayList copy is written because restoreFragmentsFromStorage casts the read
            // object back to ArrayList.
            ArrayList<VideoFragment> list = new ArrayList<>(videoFragments.size());
            for (int i = 0; i < videoFragments.size(); i++) {
                list.add(videoFragments.get(i));
            }
            try {
                tempFile.createNewFile();
                MomentFileUtil.writeObjectToFile(tempFile, list);
            } catch (IOException e) {
                Log4Cam.e(e.getMessage());
            }
        } else {
            try {
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            } catch (Exception e) {
                Log4Cam.e(e.getMessage());
            }
        }
    }

    /**
     * Uses the path argument rather than mediaOutPath, so the caller must pass the same output
     * path that was in effect when saving. Restored entries are appended after any existing ones,
     * and their files are not checked here; getFragments filters missing ones later.
     */
    public void restoreFragmentsFromStorage(String path) {
        try {
            if (TextUtils.isEmpty(path)){
                return;
            }
            File outFile = new File(path);
            File tempFile = new File(outFile.getParent(), outFile.getName() + ".bak");
            if (tempFile.exists()) {
                // Unchecked cast. A file holding another type throws, and the catch below swallows
                // it, leaving the list as it was before the loop.
                ArrayList<VideoFragment> list = (ArrayList<VideoFragment>) MomentFileUtil.readObjectFromFile(tempFile);
                if (list == null || list.size() < 1) {
                    return;
                }
                if (videoFragments == null) {
                    videoFragments = new LinkedList<>();
                }
                for (int i = 0; i < list.size(); i++) {
                    videoFragments.add(list.get(i));
                }
            }
            dump();
        }catch (Throwable t){

        }
    }

    /**
     * 最后需要旋转的角度
     */
    public int getRestoreDegree() {
        // Delegates to the recorder, with 90 as the value used when there is no recorder; the same
        // applies to getRotateDegree.
        return recorder == null ? 90 : recorder.getRestoreDegree();
    }

    public int getRotateDegree() {
        return recorder == null ? 90 : recorder.getRotateDegree();
    }

    public int getCameraFPS() {
        return recorder != null ? recorder.getCameraFPS() : 0;
    }

    public int getRenderFPS() {
        return recorder != null ? recorder.getRenderFPS() : 0;
    }

    /**
     * Only the first call creates the selector; later calls with a different directory or context
     * are ignored.
     */
    public void initVideoResolutionSelector(String saveDir, Context applicationContext) {
        if (mResolutionSelector == null) {
            mResolutionSelector = new VideoResolutionSelector(saveDir, applicationContext);
        }
    }

    public int selectVideoResolution() {
        return mResolutionSelector != null ? mResolutionSelector.selectVideoResolution() : -1;
    }

    public int getResolutionGpu() {
        return mResolutionSelector != null ? mResolutionSelector.getResolutionGpu() : -1;
    }

    /**
     * Without a selector these return 2 and true, unlike the -1 fallbacks of the other resolution
     * getters.
     */
    public int VideoResolutionForGreaterKitKat() {
        return mResolutionSelector != null ? mResolutionSelector.VideoResolutionForGreaterKitKat() : 2;
    }

    public boolean isEnableFaceBeauty() {
        return mResolutionSelector != null ? mResolutionSelector.isEnableFaceBeauty() : true;
    }

    public int getFixedResolutionStrategy() {
        return mResolutionSelector != null ? mResolutionSelector.getFixedResolutionStrategy() : -1;
    }

    /**
     * Builds a new selector on every call. It runs the decision only when
     * getFixedResolutionStrategy reports -1, and prints and swallows any exception from the
     * decision step.
     */
    public static void decideResolutionStrategy(String file, String saveDir, Context context) {
        VideoResolutionSelector selector = new VideoResolutionSelector(saveDir, context);
        long start = System.currentTimeMillis();
        // A null file returns here, after the selector has already been constructed.
        if (file == null) return;
        if (selector == null || selector.getFixedResolutionStrategy() == -1) {
            try {
                selector.decideResolutionStrategy(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //拍照,视频使能拍照
    public void takePhoto(String path) {
        if (recorder != null) {
            recorder.takePhoto(path);
        }
    }

    //拍照,需要reset pause
    public void takePhotoWithResetPause(String path) {
        if (recorder != null) {
            recorder.takePhotoWithResetPause(path);
        }
    }

    public void setOnTakePhotoListener(OnTakePhotoListener listener) {
        if (recorder != null) {
            recorder.setOnTakePhotoListener(listener);
        }
    }

    public void setNewTakePhotoListener(OnNewTakePhotoListener listener) {
        if (recorder != null) {
            recorder.setNewTakePhotoListener(listener);
        }
    }

    public boolean isSupportFlashOnMode() {
        return recorder != null ? recorder.isSupportFlashOnMode() : false;
    }

    public boolean isSupportFlashAutoMode() {
        return recorder != null ? recorder.isSupportFlashAutoMode() : false;
    }

    public void setFlashMode(String modeOn) {
        if (recorder != null) {
            recorder.setFlashMode(modeOn);
        }
    }


    public void resetCamera(int desireSize) {
        if (recorder != null) {
            recorder.resetCamera(desireSize);
        }
    }

    public void setDigimonMode(boolean state, String data, String modelPath, String licenseConfig) {
        if (recorder != null) {
            recorder.setDigimonMode(state, data, modelPath, licenseConfig);
        }
    }

    public void setNeedFeatureData(boolean need) {
        if (recorder != null) {
            recorder.setNeedFeatureData(need);
        }
    }

    public void setOnFeatureDetectedListener(OnFeatureDetectedListener detectedListener) {
        if (recorder != null)
            recorder.setOnFeatureDetectedListener(detectedListener);
    }

    public void setFaceExpressionDetectSwitch(boolean isOpen) {
        if (recorder != null)
            recorder.setFaceExpressionDetectSwitch(isOpen);
    }

    public void setEncodeSizeChangeListener(OnEncodeSizeChangeListener listener) {
        if (recorder != null)
            recorder.setOnEncodeSizeChangeListener(listener);
    }

    public void setCameraDataCallback(ICameraDataCallback cameraDataCallback) {
        if (recorder != null)
            recorder.setCameraDataCallback(cameraDataCallback);
    }

    public void setPreviewInfoListener(cameraPreviewInfo listener) {
        if (recorder != null)
            recorder.setPreviewInfoListener(listener);
    }

    public void setMmcvModelUploadListener(OnMMCVModelUploadListener listener) {
        if (recorder != null)
            recorder.setMmcvModelUploadListener(listener);
    }

    public void setOnRenderFrameListener(OnRenderFrameListener listener) {
        if (recorder != null)
            recorder.setOnRenderFrameListener(listener);
    }

    public void setDataRecycleModel(String data, String model, int encryType) {
        if (recorder != null)
            recorder.setDataRecycleModel(data, model, encryType);
    }

    public void setBarenessDetectModel(String path) {
        if (recorder != null)
            recorder.setBarenessDetectModel(path);
    }

    public void setBarenessUploadImagePath(String path) {
        if (recorder != null)
            recorder.setBarenessUploadImagePath(path);
    }

    public void setOnBarenessCheckListener(OnBarenessCheckListener listener) {
        if (recorder != null)
            recorder.setOnBarenessCheckListener(listener);
    }

    public void setBarenessUploadListener(OnMMCVModelUploadListener listener) {
        if (recorder != null)
            recorder.setBarenessUploadListener(listener);
    }

    public void setOnFirstFrameRenderedListener(OnFirstFrameRenderedListener listener) {
        if (recorder != null)
            recorder.setOnFirstFrameRenderedListener(listener);
    }

    public void setFaceDetectModelPath(List<String> paths) {
        if (recorder != null)
            recorder.setFaceDetectModelPath(paths);
    }

    public void setEyeClassicSwitch(boolean isOpen) {
        if (recorder != null)
            recorder.setEyeClassicSwitch(isOpen);
    }

    public void setOnRecordingListener(OnRecordStartListener listener) {
        if (recorder != null)
            recorder.setOnRecordStartedListener(listener);
    }

    public void setRecorderSpeed(float speed) {
        if (recorder != null)
            recorder.setRecoderSpeed(speed);
    }

    public void setUseAdjustLight(boolean isUse)
    {
        if (recorder != null)
            recorder.setUseAdjustLight(isUse);
    }

    public void setUseDokiBeauty(boolean isUse) {
        if (recorder != null)
            recorder.setUseDokiBeauty(isUse);
    }


    //body warp
    public void setNeedBodyWrap(boolean needBodyWrap) {
        // Sets the global BodyLandHelper flag as well as the recorder's own setting.
        if (recorder != null) {
            BodyLandHelper.setUseBodyLand(needBodyWrap);
            recorder.setNeedBodyWrap(needBodyWrap);
        }
    }
    public void setBodyWarpWidth(float percentage) {
        if (recorder != null)
            recorder.setBodyWarpWidth(percentage);
    }

    public void setBodyWarpLegsLength(float percentage) {
        if (recorder != null)
            recorder.setBodyWarpLegsLength(percentage);
    }

    public void setBodyWarpScaleFactor(float percentage) {
        if (recorder != null)
            recorder.setBodyWarpScaleFactor(percentage);
    }

    /**
     * Callback that receives PreviewInfo snapshots; it is registered through
     * setPreviewInfoListener and invoked by the recorder.
     */
    public interface cameraPreviewInfo {
        void onCameraInfo(PreviewInfo info);
    }

    /**
     * Mutable holder whose fields are all public and start at zero; the recorder fills it for
     * cameraPreviewInfo callbacks.
     */
    public static class PreviewInfo {
        public int cameraFps = 0;
        public int renderFPS = 0;
        public long toScreenMs = 0L;
        public long toCodecMs = 0L;
        public int inWidth = 0;
        public int inHeight = 0;
        public int realWidth = 0;
        public int realHeight = 0;
        public long aveProcessTime = 0;
        public int rotation = 0;

        public PreviewInfo() {
        }

        /**
         * One "name = value" pair per line; aveProcessTime is labelled "aveTime" and rotation is
         * labelled "scRotation".
         */
        public String toString() {
            return "cameraFps = " + this.cameraFps + "\nrenderFPS = " + this.renderFPS + "\ntoScreenMs = " + this.toScreenMs + "\ntoCodecMs = " + this.toCodecMs + "\ninWidth = " + this.inWidth + "\ninHeight = " + this.inHeight + "\nrealWidth = " + this.realWidth + "\nrealHeight = " + this.realHeight + "\naveTime = " + this.aveProcessTime + "\nscRotation = " + this.rotation;
        }
    }
}
