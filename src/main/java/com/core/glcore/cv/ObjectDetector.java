/*
 * Wraps one native object detector as a shared instance. The loadModel methods lazily create the
 * detector and load a model, objectDetect runs it on a frame, and release frees it. A model loaded
 * from a path is remembered, so create can rebuild the detector and reload after release.
 */
package com.core.glcore.cv;

import android.text.TextUtils;

import com.welnotec.MMFrame;
import com.welnotec.objectdetect.ObjectDetect;
import com.welnotec.objectdetect.ObjectDetectInfo;
import com.welnotec.objectdetect.ObjectDetectParams;

public class ObjectDetector {
    private String modelPath;
    private ObjectDetect objectDetect;


    ObjectDetector() {

    }

    public static ObjectDetector getInstance() {
        return ObjectDetectorHolder.sInstance;
    }

    public boolean loadModel(String model_path){
        initObjectDetect();
        modelPath = model_path;
        return objectDetect.LoadModel(model_path);
    }

    /**
     * The bytes are not kept, so create after release will not reload this model.
     */
    public boolean loadModel(byte[] bytes){
        initObjectDetect();
        return objectDetect.LoadModel(bytes);
    }

    /**
     * Requires loadModel or create first; after release the detector is null and this call throws.
     */
    public void objectDetect(MMFrame frame, ObjectDetectParams odParams, ObjectDetectInfo odInfo){
        objectDetect.ProcessFrame(frame,odParams,odInfo);
    }




    private void initObjectDetect() {
        if (objectDetect == null) {
            objectDetect = new ObjectDetect();
        }
    }

    public void create(){
        initObjectDetect();
        if (!TextUtils.isEmpty(modelPath)) {
            loadModel(modelPath);
        }
    }

    public void release() {
        if (objectDetect != null) {
            objectDetect.Release();
            objectDetect = null;
        }
    }
}
