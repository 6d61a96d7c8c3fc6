/*
 * Path and file helpers rooted at an "E30" folder on external storage, with subfolders for video
 * (.mp4), photo (.jpg), image and internal engine files, plus byte reading, deletion by name and
 * lookup of a pet model's position. generateVideoFile, generatePhotoPathDir, generateEnginePath
 * and uploadFile create their directory before returning; getVideoFile only builds the path.
 * isNewXEngineEsInstalled links a version stored through SPHelper to the path from
 * generateEnginePath. getPetPosition reads params.txt and params.json with org.json and passes the
 * resolved model name to XE3DEngine.
 */
package com.dorviria.e30_func.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.dorviria.scan.utils.FileUtil;
import com.dorviria.scan.utils.Utils;
import com.dorviria.xeengine.XE3DEngine;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class E30FileUtil {
    /**
     * Computed once when the class loads, so later calls keep the storage root seen at that
     * moment.
     */
    private static final String PATH_BASE = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
            "E30";
    private static final String PATH_INTERNAL = PATH_BASE + File.separator +
            "internal";
    public static final String KEY_INTERNAL_VERSION = "key_internal_version";
    public static final int VERSION_INTERNAL = 181009;

    /**
     * Returns null only when the storage root is empty. Creation errors are ignored, so the
     * returned File may not exist on disk.
     */
    public static File generateVideoFile(String path) {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (TextUtils.isEmpty(rootPath)) {
            return null;
        }
        String dirPath = rootPath + File.separator + "E30" + File.separator + "video";
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // For example, path "clip1" gives <root>/E30/video/clip1.mp4, created empty if absent.
        File videoFile = new File(dirPath, path + ".mp4");
        if (!videoFile.exists()) {
            try {
                videoFile.createNewFile();
            } catch (IOException ignored) {
            }
        }
        return videoFile;
    }

    public static File getVideoFile(String path) {
        // Points at the same location as generateVideoFile but creates neither the directory nor
        // the file.
        String dirPath = PATH_BASE + File.separator + "video";
        return new File(dirPath, path + ".mp4");
    }

    public static String generatePhotoPathDir(){
        File dir = new File(PATH_BASE + File.separator + "photo");
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String generatePhotoPath(String name){
        String path = generatePhotoPathDir();
        if(TextUtils.isEmpty(path)){
            return null;
        }
        // For example, name "shot" gives <root>/E30/photo/shot.jpg; only the directory is created.
        return new File(path, name + ".jpg").getAbsolutePath();
    }


    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean isNewXEngineEsInstalled() {
        boolean result = false;
        // The version is only read here; a missing key yields 0.
        int version = SPHelper.getInstance().getInt(KEY_INTERNAL_VERSION, 0);
        // generateEnginePath creates the internal directory, so on an outdated version that
        // directory is created and then deleted below.
        String path = generateEnginePath();

        // Any stored version below VERSION_INTERNAL, including the default 0, wipes the whole
        // internal directory and returns false.
        if (version == 0 || version < VERSION_INTERNAL) {
            File fPath = new File(PATH_INTERNAL);
            if (fPath.exists()) {
                FileUtil.deleteDir(fPath);
            }
        } else if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            result = true;
        }
        return result;
    }

    public static String generateEnginePath() {
        File file = new File(PATH_INTERNAL);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Only the parent directory is created; the engine file itself is expected to be written
        // elsewhere.
        File engineFile = new File(PATH_INTERNAL, "internal");

        return engineFile.getAbsolutePath();
    }

    public static File uploadFile(String path){
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (TextUtils.isEmpty(rootPath)) {
            return null;
        }
        String dirPath = rootPath + File.separator + "E30"  + File.separator + "image";
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Only the image directory is created; the name is used as given, with no extension added.
        File imageFile = new File(dirPath, path);
        return imageFile;
    }


    public static void deleteFile(String dirPath, String fileName) {
        if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(fileName)) {
            return;
        }
        File dirFile = new File(dirPath);
        // A missing directory is created, after which it is empty and nothing is deleted.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File deleteFile = null;
        File[] files = dirFile.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                // Only the first exact name match is deleted, and the result of delete is ignored.
                if (TextUtils.equals(file.getName(), fileName)) {
                    deleteFile = file;
                    break;
                }
            }
            if (deleteFile != null) {
                deleteFile.delete();
            }
        }
    }

    public static byte[] getBytes(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return getBytes(new File(path));
    }

    public static byte[] getBytes(File file) {
        byte[] buffer = null;
        FileInputStream fis = null;
        if (file != null) {
            // The buffer is sized from file.length() cast to int; on an IOException the unfilled
            // buffer is still returned. A null File returns null.
            buffer = new byte[(int) file.length()];
            try {
                fis = new FileInputStream(file);
                fis.read(buffer);//读取到buffer里
            } catch (IOException e) {
            } finally {
                Utils.closeStream(fis);
            }
        }
        return buffer;
    }

    /**
     * petUri names a directory whose params.txt holds an "itemList". The first item with layerType
     * "3d" gives a folder, and that folder's params.json gives models[0].name. Any JSON or file
     * error returns null.
     */
    public static float[] getPetPosition(String petUri) {
        // 萌宠加载
        float[] result = null;
        if (!TextUtils.isEmpty(petUri)) {
            File parentFile = new File(petUri);
            String name3D = null;
            try {
                // 获取模型名字
                JSONObject paramsObj = null;
                if (parentFile.exists() && parentFile.isDirectory()) {
                    File configFile = new File(parentFile, "params.txt");
                    if (configFile.exists()) {
                        String configFormat = FileUtil.readStr(configFile);
                        paramsObj = new JSONObject(configFormat);
                    }
                }

                if (paramsObj != null) {
                    JSONArray jsonArray = paramsObj.getJSONArray("itemList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject.getString("layerType").equals("3d")) {
                            name3D = jsonObject.getString("folder");
                            break;
                        }
                    }
                }

                if (name3D != null && !name3D.equals("")) {
                    // If the folder is missing, the folder name itself is passed to the engine as
                    // the actor name.
                    File file3D = new File(parentFile, name3D);
                    if (file3D.exists() && file3D.isDirectory()) {
                        File paramsFile = new File(file3D, "params.json");
                        JSONObject jsonObject = new JSONObject(FileUtil.readStr(paramsFile));
                        // The model name replaces the folder name before the engine lookup.
                        name3D = jsonObject.getJSONArray("models").getJSONObject(0).getString("name");
                    }
                }

                if (name3D != null) {
                    result = XE3DEngine.getInstance().getActorLocationFrame(name3D);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }
}
