/*
 * Retimes video frames by speed ranges: each incoming pts is compared with the last kept frame,
 * the gap is scaled by the speed of the first range containing the frame, and the frame is
 * dropped, kept or repeated. Kept frames push output timestamps onto a queue that getHeadPts
 * drains, while getRepeateCnt reports the latest decision. mSync guards the timing state and
 * mTimeStampObj guards the queue, always taken in that order.
 */
package com.talvetra.moment.mediautils;

import com.talvetra.moment.mediautils.cmds.TimeRangeScale;

import java.nio.Buffer;
import java.util.LinkedList;
import java.util.List;

public class SpeedControlProcesser extends ImageProcesser {
    private static final String TAG = "SpeedControl";
    /**
     * Scaled gaps shorter than this cause the frame to be dropped.
     */
    public static int mMinFrameDuration = 1000000 / 30;
    /**
     * Each whole multiple of this in a scaled gap adds one repeat.
     */
    public static int mMaxFrameDuration = 1000000 / 15;
    private long mLastPts = -1;
    /**
     * Running output timestamp: the sum of the scaled gaps of kept frames since the last reset.
     */
    private long mAdjustPts = 0;
    private int mRepeateCnt = 0;
    private LinkedList<FrameInfo> mTimeStampQueu = new LinkedList<>();
    private Object mTimeStampObj = new Object();
    private List<TimeRangeScale> mSpeedControlList;
    private Object mSync = new Object();
    private long mStartPts = 0;

    @Override
    public void processVideoFrame(Buffer image, int len, long pts) {
        synchronized (mSync) {
            mRepeateCnt = speedControl(pts);
        }
    }

    /**
     * Clears the baseline, running timestamp and queue so that the new ranges start from a fresh
     * timeline.
     */
    public void setSpeedControlList(List<TimeRangeScale> speedList) {
        synchronized (mSync) {
            mLastPts = -1;
            mAdjustPts = 0;
            mStartPts = 0;
            synchronized (mTimeStampObj) {
                mTimeStampQueu.clear();
            }
            mSpeedControlList = speedList;
        }
    }

    /**
     * Where on the edit's timeline the pts handed in restart from (after a seek), for matching the
     * speed ranges.
     */
    public void setStartPts(long pts) {
        mStartPts = pts;
    }

    public long getAdjustPts() {
        return mAdjustPts;
    }

    public int getRepeateCnt() {
        return mRepeateCnt;
    }

    public long getHeadPts() {
        synchronized (mTimeStampObj) {
            long headPTS = -1;
            if (mTimeStampQueu.size() > 0) {
                // Removes the head entry, so each timestamp is returned only once; -1 means the
                // queue is empty.
                headPTS = mTimeStampQueu.pollFirst().pts;
            }
            return headPTS;
        }
    }

    // Returns -1 when the frame should be dropped, otherwise the number of extra frames to repeat.
    private int speedControl(long originPts) {
        int repeate = 0;
        // The first frame sets the baseline, so its delta is 0, and it is always kept.
        boolean first = mLastPts < 0;
        if (first)
            mLastPts = originPts;
        long delta = originPts - mLastPts;
        if (mSpeedControlList == null || mSpeedControlList.size() == 0) {
            // Without ranges every frame is kept unscaled, and repeate stays 0.
            mAdjustPts = mAdjustPts + delta;
            mLastPts = originPts;
            synchronized (mTimeStampObj) {
                mTimeStampQueu.offer(new FrameInfo(this, mAdjustPts));
            }
        } else {
            for (int i = 0; i < mSpeedControlList.size(); ++i) {
                if (mSpeedControlList.size() > 0) {
                    TimeRangeScale tr = mSpeedControlList.get(i);
                    // Range bounds are multiplied by 1000 and compared, inclusively, with the pts
                    // offset by mStartPts; if no range matches, delta stays unscaled.
                    if (originPts + mStartPts >= tr.getStart() * 1000L &&
                            originPts + mStartPts <= tr.getEnd() * 1000L) {
                        delta = (long) (delta * tr.getSpeed());
                        break;
                    }
                }
            }

            // With speed 0.5 and 33,333 gaps, the first scaled delta is 16,666, so the frame is
            // dropped and mLastPts is kept; the next gap is 66,666, scaled to 33,333, and that
            // frame is kept.
            if (delta >= mMinFrameDuration || first) {
                // With speed 3, 33,333 becomes 99,999, and 99,999 / 66,666 gives 1 repeat.
                repeate = (int) delta / mMaxFrameDuration;
                mAdjustPts = mAdjustPts + delta;
                mLastPts = originPts;
                int remaining = repeate;
                // Queues max(repeate, 1) timestamps spaced mMaxFrameDuration apart and ending at
                // mAdjustPts; repeate 2 queues mAdjustPts - 66,666, then mAdjustPts.
                do {
                    if (remaining > 0) {
                        remaining--;
                    }
                    synchronized (mTimeStampObj) {
                        mTimeStampQueu.offer(new FrameInfo(this, mAdjustPts - remaining * mMaxFrameDuration));
                    }
                } while (remaining > 0);
            } else {
                repeate = -1;
            }
        }
        return repeate;
    }


    @Override
    public boolean reset() {
        synchronized (mSync) {
            mLastPts = -1;
            mAdjustPts = 0;
            mStartPts = 0;
            synchronized (mTimeStampObj) {
                mTimeStampQueu.clear();
            }
            // Timing state is cleared before the parent reset runs, and the parent's result is
            // returned.
            return super.reset();
        }
    }

    @Override
    public void release() {

    }
}
