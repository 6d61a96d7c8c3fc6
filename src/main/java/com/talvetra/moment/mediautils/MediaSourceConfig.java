/*
 * Registry of media sources keyed by id, plus an ordered list of time ranges that name those ids,
 * each of which can be marked as reversed. Every mutation and getter locks mSync, but the getters
 * return the live collections, so a caller iterating them does so outside the lock. release calls
 * release on each registered source and empties both collections.
 */
package com.talvetra.moment.mediautils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * the group of how many gourps of video source will add
 *
 */
public class MediaSourceConfig {

    Object mSync = new Object();

    /**
     * key = mediaSource id, value = mediaSource
     */
    private Map<String, MediaSource> mSourceGroup;

    /**
     * media source work range
     */
    private List<Range> mSourceActions;

    public MediaSourceConfig() {
        mSourceActions = new ArrayList<>();

        mSourceGroup = new HashMap<>();
    }

    /**
     * A second source with the same id replaces the first without releasing it.
     */
    public void addSource(String id, MediaSource mediaSource) {
        synchronized (mSync) {
            mSourceGroup.put(id, mediaSource);
        }
    }

    public void addActions(String id, long start, long end, boolean needReverse) {
        synchronized (mSync) {
            mSourceActions.add(new Range(id, start, end, needReverse));
        }
    }

    /**
     * Same as the four-argument form with needReverse false; ranges keep insertion order,
     * duplicates are allowed, and the id is not checked against the source group.
     */
    public void addActions(String id, long start, long end) {
        synchronized (mSync) {
            mSourceActions.add(new Range(id, start, end, false));
        }
    }

    public Map<String, MediaSource> getSourceGroup() {
        synchronized (mSync) {
            return mSourceGroup;
        }
    }

    public List<Range> getSourceActions() {
        synchronized (mSync) {
            return mSourceActions;
        }
    }

    public void clearAllActions() {
        synchronized (mSync) {
            if (mSourceActions != null) {
                mSourceActions.clear();
            }
        }
    }

    /**
     * Sources are released only when both collections are non-null, which the constructor always
     * ensures; the actions are cleared in either case.
     */
    public void release() {
        synchronized (mSync) {
            if (mSourceGroup != null && mSourceActions != null) {
                Iterator<MediaSource> iterator = mSourceGroup.values().iterator();

                MediaSource source;
                while (iterator.hasNext()) {
                    source = iterator.next();
                    source.release();
                }

                mSourceGroup.clear();
            }

            if (mSourceActions != null) {
                mSourceActions.clear();
            }
        }
    }

    /**
     * One entry in the action list; mReverse is a boxed Boolean, but both constructors always give
     * it a value.
     */
    public class Range {
        public String mId;
        public long mStartPtsUs;
        public long mEndPtsUse;
        public Boolean mReverse;

        /**
         * Equivalent to the four-argument constructor with reverse set to false.
         */
        public Range(String id, long startPtsUs, long endPtsUse) {
            mId = id;
            mStartPtsUs = startPtsUs;
            mEndPtsUse = endPtsUse;
            mReverse = false;
        }

        public Range(String id, long startPtsUs, long endPtsUse, boolean reverse) {
            mId = id;
            mStartPtsUs = startPtsUs;
            mEndPtsUse = endPtsUse;
            mReverse = reverse;
        }
    }
}
