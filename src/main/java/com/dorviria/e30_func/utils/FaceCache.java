/*
 * Process-wide singleton, created through a holder class, that remembers up to five image-to-Face
 * results and finds the cached Face for a new image's first face. get first matches on trackId,
 * then compares features extracted by RegisterScanner and fills the feas fields of both faces on
 * demand. The result reaches the caller synchronously through OnGetCache, with null when nothing
 * matches.
 */
package com.dorviria.e30_func.utils;

import android.util.LruCache;

import com.dorviria.scan.bean.MNFace;
import com.dorviria.scan.bean.MNImage;
import com.dorviria.scan.fun.RegisterScanner;
import com.dorviria.scan.net.bean.Face;

import java.util.Map;
import java.util.Set;

/**
 * 人脸缓存
 */
public class FaceCache {

    /**
     * LruCache's default sizeOf counts entries, so five images are kept and the least recently
     * used one is evicted.
     */
    private static final int SIZE_CACHE = 5;//缓存数量

    private LruCache<MNImage, Face> mCache = new LruCache<>(SIZE_CACHE);

    /**
     * A match needs a score strictly above 0.45.
     */
    private static final float SCORE_AS_THE_SAME = 0.45f;

    private FaceCache() {
    }

    public static FaceCache getInstance() {
        return Holder.sInstance;
    }

    public void put(MNImage mnImage, Face face) {
        mCache.put(mnImage, face);
    }

    public int size() {
        return mCache.snapshot().size();
    }

    public void get(MNImage image, OnGetCache callback) {
        // Only the first face of each image is compared, so images passed here must contain at
        // least one face.
        MNFace face = image.faces.get(0);
        if (mCache != null) {
            // snapshot is a copy, so reading it does not refresh LRU order and later puts do not
            // disturb the loops.
            Map<MNImage, Face> map = mCache.snapshot();
            // 先按 trackId 查找
            Set<MNImage> keys = map.keySet();
            for (MNImage cachedImage : keys) {
                MNFace cachedFace = cachedImage.faces.get(0);
                if (cachedFace.trackId == face.trackId) {
                    callback.onGetCache(map.get(cachedImage));
                    return;
                }
            }
            // 再按特征相似度查找
            Set<MNImage> mnImages = map.keySet();
            for (MNImage cachedImage : mnImages) {
                MNFace cachedFace = cachedImage.faces.get(0);
                if (face.feas == null) {
                    Logger.mark("extractFeatures1");
                    // Extracted features are stored on the MNFace, so each face is extracted at
                    // most once across calls.
                    face.feas = RegisterScanner.getInstance().extractFeatures(face.features);
                    Logger.check("extractFeatures1");
                }
                if (cachedFace.feas == null) {
                    Logger.mark("extractFeatures2");
                    cachedFace.feas = RegisterScanner.getInstance().extractFeatures(cachedFace.features);
                    Logger.check("extractFeatures2");
                }
                Logger.mark("compareFeatures");
                float score = RegisterScanner.getInstance().compareFeatures(cachedFace.feas, face.feas);
                Logger.check("compareFeatures");
                if (score > SCORE_AS_THE_SAME) {
                    // The cached face takes the new trackId, so the next image from the same track
                    // matches in the first loop without feature comparison.
                    cachedFace.trackId = face.trackId;
                    Logger.d("faceCache.trackId = ", cachedFace.trackId);
                    callback.onGetCache(map.get(cachedImage));
                    return;
                }
            }
            // Reached only after both loops fail, so the callback runs exactly once per get.
            callback.onGetCache(null);
        }
    }

    public void release() {
        if (mCache != null) {
            mCache.evictAll();
        }
    }

    private static class Holder {
        static FaceCache sInstance = new FaceCache();

        private Holder() {
        }
    }

    public interface OnGetCache {
        void onGetCache(Face face);
    }

}
