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

    private static final int SIZE_CACHE = 5;//缓存数量

    /**
     * At most five images are kept; the least recently used one is evicted first.
     */
    private LruCache<MNImage, Face> mCache = new LruCache<>(SIZE_CACHE);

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

    /**
     * The image's first face is matched against the first face of each cached image, first by
     * trackId and then by feature score above 0.45. The callback runs exactly once, with null when
     * nothing matches. Every image involved must hold at least one face.
     */
    public void get(MNImage image, OnGetCache faceCacheOnGetCache) {
        MNFace mnFace1 = image.faces.get(0);
        if (mCache != null) {
            // The loops run over a copy of the cache, so reading from it does not change the LRU
            // order of the matched entry.
            Map<MNImage, Face> map = mCache.snapshot();
            // 先按 trackId 查找
            Set<MNImage> keys = map.keySet();
            for (MNImage iMNImage : keys) {
                MNFace mnFace2 = iMNImage.faces.get(0);
                if (mnFace2.trackId == mnFace1.trackId) {
                    faceCacheOnGetCache.onGetCache(map.get(iMNImage));
                    return;
                }
            }
            // 再按特征相似度查找
            Set<MNImage> mnImages = map.keySet();
            for (MNImage iMNImage : mnImages) {
                MNFace mnFace2 = iMNImage.faces.get(0);
                // Features are extracted lazily and stored on the face, so later lookups skip the
                // extraction.
                if (mnFace1.feas == null) {
                    Logger.mark("extractFeatures1");
                    mnFace1.feas = RegisterScanner.getInstance().extractFeatures(mnFace1.features);
                    Logger.check("extractFeatures1");
                }
                if (mnFace2.feas == null) {
                    Logger.mark("extractFeatures2");
                    mnFace2.feas = RegisterScanner.getInstance().extractFeatures(mnFace2.features);
                    Logger.check("extractFeatures2");
                }
                Logger.mark("compareFeatures");
                float score = RegisterScanner.getInstance().compareFeatures(mnFace2.feas, mnFace1.feas);
                Logger.check("compareFeatures");
                if (score > SCORE_AS_THE_SAME) {
                    // The cached face takes over the new trackId, so the next lookup for this
                    // track matches in the first pass.
                    mnFace2.trackId = mnFace1.trackId;
                    Logger.d("faceCache.trackId = ", mnFace2.trackId);
                    faceCacheOnGetCache.onGetCache(map.get(iMNImage));
                    return;
                }
            }
            faceCacheOnGetCache.onGetCache(null);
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
