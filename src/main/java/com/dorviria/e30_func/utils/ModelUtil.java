/*
 * Copies face model files from the assets folder "model/" to a "model" folder on external storage
 * and returns their absolute paths. getFaceModelPath copies FD_MODEL first and FA_MODEL second, so
 * callers can rely on that order. Every call copies again and overwrites any earlier copy.
 */
package com.dorviria.e30_func.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ModelUtil {

    public static final String FD_MODEL = "face_processor.fd-model";
    public static final String FA_MODEL = "10.20180201.144329.1.fa-model";

    public static List<String> getFaceModelPath(Context context){
        List<String> pathList = new ArrayList<>();
        pathList.add(getSingleModelPath(context , FD_MODEL));
        pathList.add(getSingleModelPath(context , FA_MODEL));
        return pathList;
    }

    public static String getSingleModelPath(Context context , String modelName){
        // Returned as "" when the copy fails, so the list may contain empty strings.
        String modePath = "";
        InputStream inputStream = null;
        FileOutputStream fos = null;

        try{
            inputStream = context.getResources().getAssets().open("model/"+modelName);
            File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"model");
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            File destFile = new File(destDir, modelName);
            fos = new FileOutputStream(destFile);
            byte[] buffer = new byte[20 * 1024];
            int count = 0;
            // read returns -1 only at end of stream, so the loop copies the whole asset in chunks
            // of at most 20 KB.
            while ((count = inputStream.read(buffer)) > -1) {
                fos.write(buffer, 0, count);
                fos.flush();
            }
            // Set only after the whole copy succeeds.
            modePath = destFile.getAbsolutePath();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try{
                inputStream.close();
                fos.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return modePath;
    }
}
