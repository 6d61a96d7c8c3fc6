/*
 * Stores face features as Java-serialized MNFeature objects in the mn_faces directory, one file
 * per face, named by the face's feature id plus the "_face" suffix. generateFeatureId hands out
 * those ids from a counter kept in preferences. The cache methods write the files, readCached
 * lists them through FaceFileFilter and rebuilds MNFace objects, and clear deletes them. Because
 * the id lives only in the file name, faces read back carry personId and features but no id.
 */
package com.dorviria.scan.cache;

import com.dorviria.scan.bean.MNFace;
import com.dorviria.scan.utils.FileUtil;
import com.dorviria.scan.utils.PreferenceUtil;
import com.dorviria.scan.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 本类功能是：
 * 提供特征/缓存操作接口；
 */


public class FeaturesCacheImpl implements IFeaturesCache {

    /**
     * Shared with FaceFileFilter so that writing and listing agree on the file name suffix.
     */
    final static String CACHE_FACE_END_WITH = "_face";

    @Override public int generateFeatureId() {
        int id = PreferenceUtil.get(PreferenceUtil.Keys.KEY_FEATURE_ID, 0);
        // Reads the last id (0 if none was stored) and wraps modulo 65536, so a stored 0 gives 1
        // and a stored 65535 gives 0.
        id = (id + 1) % 65536;
        PreferenceUtil.put(PreferenceUtil.Keys.KEY_FEATURE_ID, id);
        return id;
    }

    @Override public boolean cache(MNFace face) {
        boolean ret = false;
        if (face != null) {
            FileOutputStream fos = null;
            ObjectOutputStream objectOutputStream = null;
            try {
                // A later face with the same featureId, for example after the counter wraps,
                // resolves to the same file and replaces its content.
                File objectOutputStreamFile = FileUtil.getFile(MDir.mn_faces, face.featureId + CACHE_FACE_END_WITH);
                if (objectOutputStreamFile.exists() || objectOutputStreamFile.createNewFile()) {
                    MNFeature feature = new MNFeature(face.personId, face.features, face.feas);
                    fos = new FileOutputStream(objectOutputStreamFile);
                    objectOutputStream = new ObjectOutputStream(fos);
                    objectOutputStream.writeObject(feature);
                    // Set only after writeObject returns; any exception is swallowed and leaves
                    // the result false.
                    ret = true;
                }
            } catch (Exception e) {

            } finally {
                Utils.closeStream(fos);
                Utils.closeStream(objectOutputStream);
            }
        }
        return ret;
    }

    @Override public boolean cache(List<MNFace> faces) {
        if (faces == null || faces.isEmpty()) {
            return false;
        } else {
            // Stops at the first face that fails, so the faces before it stay written while the
            // method returns false.
            for (MNFace face : faces) {
                boolean ret = cache(face);
                if (!ret) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override public boolean remove(MNFace face) {
        return false;
    }

    @Override public List<MNFace> readCached() {
        List<MNFace> cachedFaces = null;
        FileInputStream fin = null;
        ObjectInputStream ois = null;
        try {
            File faceDir = FileUtil.getDir(MDir.mn_faces);
            if (faceDir != null) {
                File[] faceFiles = faceDir.listFiles(new FaceFileFilter());
                if (faceFiles != null && faceFiles.length > 0) {
                    // The list is created only when at least one matching file is found; a missing
                    // directory or no files yields null.
                    cachedFaces = new ArrayList<>();
                    for (File faceFile : faceFiles) {
                        // 关闭上一个文件的流
                        Utils.closeStream(fin);
                        Utils.closeStream(ois);
                        fin = new FileInputStream(faceFile);
                        ois = new ObjectInputStream(fin);
                        Object stored = ois.readObject();
                        // Files holding any other object type are skipped rather than failing the
                        // read.
                        if (stored != null && stored instanceof MNFeature) {
                            MNFeature feature = (MNFeature) stored;
                            MNFace cacheFace = new MNFace();
                            cacheFace.personId = feature.personId;
                            cacheFace.feas = feature.feas;
                            cacheFace.features = feature.features;
                            cachedFaces.add(cacheFace);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // One unreadable file discards everything read so far, so callers get null instead of
            // a partial list.
            cachedFaces = null;
        } finally {
            Utils.closeStream(fin);
            Utils.closeStream(ois);
        }
        return cachedFaces;
    }

    @Override public boolean clear() {
        boolean ret = true;
        try {
            File faceDir = FileUtil.getDir(MDir.mn_faces);
            if (faceDir != null) {
                File[] files = faceDir.listFiles(new FaceFileFilter());
                if (files != null) {
                    for (File f : files) {
                        // Only regular files are deleted, and deletion stops at the first file
                        // that cannot be removed.
                        if (f.isFile() && !f.delete()) {
                            ret = false;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ret = true;
        } finally {
            System.gc();
        }
        return ret;
    }
}
