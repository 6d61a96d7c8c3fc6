/*
 * Serializable bean for one candidate person: an id, a match score and features.
 */
package com.dorviria.scan.net.bean;

import java.io.Serializable;

public class People implements Serializable {

    private String personId;

    private double score;

    /**
     * Held as a String, not as a float array; this class does no conversion.
     */
    private String features;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }
}
