/*
 * Contract for a face feature store whose entries are keyed by ids from generateFeatureId, written
 * singly or in bulk, read back as a list and cleared.
 */
package com.dorviria.scan.cache;

import com.dorviria.scan.bean.MNFace;

import java.util.List;

public interface IFeaturesCache {

    /**
     * 生成特征ID（目前最多支持65536个人人脸的缓存）；
     */
    int generateFeatureId();

    boolean cache(MNFace face);

    boolean remove(MNFace face);

    boolean cache(List<MNFace> faces);

    List<MNFace> readCached();

    boolean clear();

}
