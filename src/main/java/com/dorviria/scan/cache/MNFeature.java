/*
 * Each file holds one serialized instance, so these three fields and serialVersionUID define what
 * can be read back. Changing a field's name or type stops existing files restoring as they were.
 */
package com.dorviria.scan.cache;

import java.io.Serializable;
import java.util.List;

/**
 * What one "<featureId>_face" file holds: the format of the features cache on disk.
 */
class MNFeature implements Serializable {
    private static final long serialVersionUID = 1L;

    List<String> personId;
    byte[] features;
    float[] feas;

    MNFeature(List<String> personId, byte[] features, float[] feas) {
        this.personId = personId;
        this.features = features;
        this.feas = feas;
    }
}
