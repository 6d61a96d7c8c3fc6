/*
 * Serializable bean for one tracked face: a numeric track id, a string track id and the people it
 * was matched against.
 */
package com.dorviria.scan.net.bean;

import java.io.Serializable;
import java.util.List;

public class Face implements Serializable {

    private int trackId;

    private String uniqueTrackId;

    /**
     * May be null until set; the getter returns this list itself.
     */
    private List<People> peoples;

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public String getUniqueTrackId() {
        return uniqueTrackId;
    }

    public void setUniqueTrackId(String uniqueTrackId) {
        this.uniqueTrackId = uniqueTrackId;
    }

    public List<People> getPeoples() {
        return peoples;
    }

    public void setPeoples(List<People> peoples) {
        this.peoples = peoples;
    }
}
