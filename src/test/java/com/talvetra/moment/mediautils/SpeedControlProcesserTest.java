/*
 * Feeds SpeedControlProcesser frame times 33333 µs apart and checks two things for a timeline
 * whose first range runs at 2x and whose second runs at 0.5x: the repeat count it reports after
 * each frame, and the head timestamps it hands out. A second case checks the same ranges after
 * reset and a new start time.
 */
package com.talvetra.moment.mediautils;

import static org.junit.Assert.*;

import com.talvetra.moment.mediautils.cmds.TimeRangeScale;

import org.junit.Test;

import java.util.Arrays;

public class SpeedControlProcesserTest {
    /**
     * Passes no frame data, only the times 0, 33333, 66666 and so on. It reads getRepeateCnt after
     * each call, so repeats[i] belongs to frame i.
     */
    private static int[] run(SpeedControlProcesser speed, int frames) {
        int[] repeats = new int[frames];
        for (int i = 0; i < frames; i++) {
            speed.processVideoFrame(null, 0, i * 33333L);
            repeats[i] = speed.getRepeateCnt();
        }
        return repeats;
    }

    @Test
    public void repeatsAndDropsFramesByRange() {
        SpeedControlProcesser speed = new SpeedControlProcesser();
        speed.setSpeedControlList(Arrays.asList(new TimeRangeScale(0, 200, 2f), new TimeRangeScale(201, 400, 0.5f)));
        // Slowed range: each frame stands for one doubled gap; sped-up range: every other frame goes.
        assertArrayEquals(new int[]{0, 1, 1, 1, 1, 1, 1, -1, 0, -1, 0}, run(speed, 11));
        // Head timestamps step by a doubled 33333 gap: 0, then 66666, then 133332.
        assertEquals(0, speed.getHeadPts());
        assertEquals(66666, speed.getHeadPts());
        assertEquals(133332, speed.getHeadPts());
    }

    @Test
    public void rangesFollowTheTimelineAfterASeek() {
        SpeedControlProcesser speed = new SpeedControlProcesser();
        speed.setSpeedControlList(Arrays.asList(new TimeRangeScale(0, 200, 2f), new TimeRangeScale(201, 400, 0.5f)));
        run(speed, 3);
        speed.reset();
        // With start time 250000 µs, the first frame counts as 250 ms on the timeline, inside the
        // range from 201 to 400. The pattern therefore opens with the keep and drop alternation
        // rather than the repeats of the slowed range.
        speed.setStartPts(250000);
        assertArrayEquals(new int[]{0, -1, 0}, run(speed, 3));
    }
}
