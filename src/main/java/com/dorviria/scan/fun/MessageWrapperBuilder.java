/*
 * Fluent builder for MessageWrapper: each setter stores one value and returns the builder so calls
 * chain, and build copies the current values into a new wrapper. Unset fields keep Java defaults,
 * so featureId is 0 and matchCache false unless set.
 */
package com.dorviria.scan.fun;

import com.dorviria.scan.bean.MNFace;
import com.dorviria.scan.bean.MNImage;

import java.util.List;

final class MessageWrapperBuilder {

    Object tag;

    boolean matchCache;

    MNImage image;
    List<MNFace> faces;
    int featureId;
    MNFace face;


    public MessageWrapperBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    MessageWrapperBuilder matchCache(boolean matchCache) {
        this.matchCache = matchCache;
        return this;
    }

    MessageWrapperBuilder image(MNImage image) {
        this.image = image;
        return this;
    }

    MessageWrapperBuilder faces(List<MNFace> faces) {
        this.faces = faces;
        return this;
    }

    MessageWrapperBuilder featureId(int featureId) {
        this.featureId = featureId;
        return this;
    }

    MessageWrapperBuilder face(MNFace face) {
        this.face = face;
        return this;
    }

    public MessageWrapper build() {
        return new MessageWrapper(this);
    }
}
