/*
 * Wraps three native face engines behind one lazily created shared object: a register engine and a
 * scanner engine that share one detection model, and a features engine with its own model. Each
 * processing or feature call checks its arguments, loads the needed model on first use and then
 * forwards to the engine. These calls are synchronized on the instance, so frames, model loads and
 * release() do not interleave. Models come from app assets unless a path was set through the
 * static setters before loading.
 */
package com.dorviria.scan.fun;

import android.content.Context;
import android.text.TextUtils;

import com.dorviria.scan.app.MAppContext;
import com.dorviria.scan.utils.FileUtil;
import com.dorviria.scan.utils.Utils;
import com.welnotec.MMFrame;
import com.welnotec.facefeatures.FaceFeatures;
import com.welnotec.faceregister.FaceRegister;
import com.welnotec.faceregister.RegisterInfo;
import com.welnotec.faceregister.RegisterParams;
import com.welnotec.facescanner.FaceScanner;
import com.welnotec.facescanner.ScannerInfo;
import com.welnotec.videoprocessor.VideoParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class RegisterScanner {

    /**
     * File path for the features model; null or empty means the bundled asset is read instead.
     */
    private static String featureComparePath;

    /**
     * File path for the detection model; null or empty means the bundled asset is read instead.
     */
    private static String fdModelPath;

    private static RegisterScanner instance;
    private FaceRegister faceRegister;
    private FaceScanner faceScanner;
    private FaceFeatures faceFeatures;
    /**
     * True once both the register and scanner engines have taken the detection model; a failed
     * read leaves it false so loading is retried.
     */
    private volatile boolean isLoadedRegScanModel;
    private volatile boolean isLoadedFeaturesModel;

    private RegisterScanner() {
    }

    /**
     * Double-checked locking on the class: only a call that finds instance null inside the lock
     * builds a new object.
     */
    public static RegisterScanner getInstance() {
        if (instance == null) {
            synchronized (RegisterScanner.class) {
                if (instance == null) {
                    instance = new RegisterScanner();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing before the first register frame, since the engine is created lazily.
     */
    public void resetRegister() {
        if (faceRegister != null) {
            faceRegister.Reset();
        }
    }

    public void resetScan() {
        if (faceScanner != null) {
            faceScanner.Reset();
        }
    }

    /**
     * Resets and then frees both native engines and clears both load flags. The next processing
     * call creates the engines again and reloads the models. Synchronized like the processing
     * calls, so it waits for a frame or feature call in progress.
     */
    public synchronized void release() {
        resetRegister();
        resetScan();
        if (faceRegister != null) {
            faceRegister.Release();
        }
        if (faceScanner != null) {
            faceScanner.Release();
        }
        // Dropping the shared reference makes the next getInstance() build a fresh object.
        instance = null;
        isLoadedRegScanModel = false;
        isLoadedFeaturesModel = false;
        faceRegister = null;
        faceScanner = null;
        faceFeatures = null;
    }

    /**
     * Resets only the scanner's state; the register engine keeps its state.
     */
    public void switchCamera() {
        if (faceScanner != null) {
            faceScanner.Reset();
        }
    }

    /**
     * Throws NullPointerException for any null argument before any engine is created, then loads
     * the shared detection model if needed and returns the engine's result.
     */
    public synchronized boolean processRegisterFrame(MMFrame frame, RegisterParams regParams, RegisterInfo regInfo) {
        if (frame == null) {
            throw new NullPointerException("MMFrame is null");
        }

        if (regParams == null) {
            throw new NullPointerException("RegisterParams is null");
        }

        if (regInfo == null) {
            throw new NullPointerException("RegisterInfo is null");
        }

        // Also creates the scanner engine, since both engines take the same model bytes.
        loadRegisterModel();
        return faceRegister.ProcessFrame(frame, regParams, regInfo);
    }

    public synchronized boolean processScannerFrame(MMFrame frame, VideoParams fParams, ScannerInfo scanInfo) {
        if (frame == null) {
            throw new NullPointerException("MMFrame is null");
        }

        if (fParams == null) {
            throw new NullPointerException("FaceParams is null");
        }

        if (scanInfo == null) {
            throw new NullPointerException("ScannerInfo is null");
        }

        loadScannerModel();
        return faceScanner.ProcessFrame(frame, fParams, scanInfo);
    }

    /**
     * Same checks, model load and engine call as processScannerFrame.
     */
    public synchronized boolean processScannerBitmapFrame(MMFrame frame, VideoParams fParams, ScannerInfo scanInfo) {
        if (frame == null) {
            throw new NullPointerException("MMFrame is null");
        }

        if (fParams == null) {
            throw new NullPointerException("FaceParams is null");
        }

        if (scanInfo == null) {
            throw new NullPointerException("ScannerInfo is null");
        }

        loadScannerModel();
        return faceScanner.ProcessFrame(frame, fParams, scanInfo);
    }


    /**
     * Returns null for a null array without creating the engine.
     */
    public synchronized float[] extractFeatures(byte[] unalignedArray) {
        if (unalignedArray == null) return null;
        loadFeaturesModel();
        return faceFeatures.ExtractFeatures(unalignedArray);
    }

    /**
     * Returns 0 when either vector is null, otherwise the engine's score for the pair.
     */
    public synchronized float compareFeatures(float[] features1, float[] features2) {
        float score = 0;
        if ((features1 == null) || (features2 == null)) return score;
        loadFeaturesModel();
        score = faceFeatures.CompareFeatures(features1, features2);
        return score;
    }

    private void loadRegisterModel() {
        loadRegisterScannerModel();
    }

    private void loadScannerModel() {
        loadRegisterScannerModel();
    }

    /**
     * Creates whichever engine is missing, then reads the model bytes once and hands the same
     * array to both engines. The flag is set only after both LoadModel calls return, so an
     * IOException leaves it false and the next frame tries again.
     */
    private synchronized void loadRegisterScannerModel() {
        if (faceRegister == null) {
            faceRegister = new FaceRegister();
        }
        if (faceScanner == null) {
            faceScanner = new FaceScanner();
        }

        if (!isLoadedRegScanModel) {
            InputStream fdIs = null;

            try {
                Context context = MAppContext.getContext();
                // This NullPointerException is not caught by the IOException handler and reaches
                // the caller of the processing method.
                if (context == null) {
                    throw new NullPointerException("call MAppContext.init(Context) when app start");
                }
                byte[] model;

                if (TextUtils.isEmpty(fdModelPath)) {
                    fdIs = context.getResources().getAssets().open("face_processor.fd-model");

                    // Sizes the buffer from available() and fills it with a single read.
                    model = new byte[fdIs.available()];
                    fdIs.read(model);

                } else {
                    File file = FileUtil.newFile(fdModelPath);
                    model = FileUtil.readBytes(file);
                }

                faceRegister.LoadModel(model);
                faceScanner.LoadModel(model);
                isLoadedRegScanModel = true;
            } catch (IOException ignored) {
                // Left unloaded, so the next call tries again.
            } finally {
                // The stream stays null when the model came from a file path.
                Utils.closeStream(fdIs);
            }

        }
    }

    /**
     * Same pattern as the detection loader, for the features engine alone.
     */
    private synchronized void loadFeaturesModel() {
        if (faceFeatures == null) {
            faceFeatures = new FaceFeatures();
        }
        if (!isLoadedFeaturesModel) {
            InputStream frIs = null;

            try {
                Context context = MAppContext.getContext();
                if (context == null) {
                    throw new NullPointerException("call MAppContext.init(Context) when app start");
                }

                byte[] feamodel;
                if (TextUtils.isEmpty(featureComparePath)) {
                    frIs = context.getResources().getAssets().open("feature_compare-model");

                    feamodel = new byte[frIs.available()];
                    frIs.read(feamodel);
                } else {
                    File file = FileUtil.newFile(featureComparePath);
                    feamodel = FileUtil.readBytes(file);
                }

                faceFeatures.LoadModel(feamodel);
                isLoadedFeaturesModel = true;
            } catch (IOException ignored) {
                // Left unloaded, so the next call tries again.
            } finally {
                Utils.closeStream(frIs);
            }

        }
    }

    /**
     * Takes effect only until the features model has loaded, or after release().
     */
    public static void setFeatureComparePath(String path) {
        RegisterScanner.featureComparePath = path;
    }

    /**
     * Takes effect only until the detection model has loaded, or after release().
     */
    public static void setFdModelPath(String path) {
        RegisterScanner.fdModelPath = path;
    }
}
