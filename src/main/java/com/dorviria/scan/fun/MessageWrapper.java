/*
 * Carries the payload of one handler message from a background thread to ScanMessageHandler. Its
 * package-visible fields are copied once from a MessageWrapperBuilder.
 */
package com.dorviria.scan.fun;

import com.dorviria.scan.bean.MNFace;
import com.dorviria.scan.bean.MNImage;

import java.io.Serializable;
import java.util.List;

final class MessageWrapper implements Serializable {

    private Object tag;

    boolean matchCache;


    MNImage image;
    List<MNFace> faces;
    int featureId;
    MNFace face;

    MessageWrapper(MessageWrapperBuilder builder) {
        this.tag = builder.tag;
        this.matchCache = builder.matchCache;
        this.image = builder.image;
        this.faces = builder.faces;
        this.featureId = builder.featureId;
        this.face = builder.face;
    }

}
