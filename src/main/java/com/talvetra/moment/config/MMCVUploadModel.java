/*
 * Holds only public fields, with no behaviour; other code fills and reads them.
 */
package com.talvetra.moment.config;

/**
 * A sampled frame saved for upload: the file, the detector's type and score.
 */
public class MMCVUploadModel {
    public float score;
    public int type;
    public String path;
}
