/*
 * Builds an edit from a JSON file. getEffectModel reads the whole file as UTF-8 and hands the
 * parsed object to fromJson. fromJson creates VideoEffects and AudioEffects only for the sections
 * present, leaving the others null. Any read or parse failure, including a missing required key,
 * gives a null model rather than an exception.
 */
package com.talvetra.moment.mediautils.cmds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * An edit: the media to play, its video effects (cuts, speed ranges, filters) and audio effects
 * (source volume, background music). Read from a JSON file such as
 * {"mediaPath":"in.mp4","videoEffects":{"videoCuts":[{"media":"in.mp4","start":0,"end":3000}],
 * "timeRangeScales":[{"start":0,"end":1000,"speed":2}]},
 * "audioEffects":{"audioSource":{"ratio":1},"audioBackgrounds":[{"bgPath":"bg.m4a","start":0,"end":3000,"ratio":0.5}]}}.
 * Times are in milliseconds.
 */
public class EffectModel {
    private String mediaPath;
    private VideoEffects videoEffects;
    private AudioEffects audioEffects;

    public EffectModel(String mediaPath, VideoEffects videoEffects, AudioEffects audioEffects) {
        this.mediaPath = mediaPath;
        this.videoEffects = videoEffects;
        this.audioEffects = audioEffects;
    }

    /**
     * Returns null when the file cannot be read or is not a valid edit.
     */
    public static EffectModel getEffectModel(String configFile) {
        try {
            File file = new File(configFile);
            // The file length is cast to int; a missing file gives length 0, the stream
            // constructor then throws, and the result is null.
            byte[] bytes = new byte[(int) file.length()];
            try (FileInputStream in = new FileInputStream(file)) {
                int off = 0;
                // read may return fewer bytes than asked, so this loops until the array is full or
                // the stream ends.
                while (off < bytes.length) {
                    int n = in.read(bytes, off, bytes.length - off);
                    if (n < 0) break;
                    off += n;
                }
            }
            return fromJson(new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Required keys are start and end in each cut and scale, and speed in each scale; getLong and
     * getDouble throw JSONException without them. Optional keys default to media null, reverse
     * false and filterType 0.
     */
    static EffectModel fromJson(JSONObject json) throws JSONException {
        VideoEffects video = null;
        JSONObject v = json.optJSONObject("videoEffects");
        if (v != null) {
            video = new VideoEffects();
            JSONArray cuts = v.optJSONArray("videoCuts");
            for (int i = 0; cuts != null && i < cuts.length(); i++) {
                JSONObject c = cuts.getJSONObject(i);
                video.getVideoCuts().add(new VideoCut(c.optString("media", null), c.getLong("start"), c.getLong("end"), c.optBoolean("reverse")));
            }
            JSONArray scales = v.optJSONArray("timeRangeScales");
            for (int i = 0; scales != null && i < scales.length(); i++) {
                JSONObject s = scales.getJSONObject(i);
                video.getTimeRangeScales().add(new TimeRangeScale(s.getLong("start"), s.getLong("end"), (float) s.getDouble("speed")));
            }
            JSONArray filters = v.optJSONArray("videoFilters");
            for (int i = 0; filters != null && i < filters.length(); i++) {
                video.getVideoFilters().add(new VideoFilter(filters.getJSONObject(i).optInt("filterType")));
            }
        }
        AudioEffects audio = null;
        JSONObject a = json.optJSONObject("audioEffects");
        if (a != null) {
            JSONObject src = a.optJSONObject("audioSource");
            JSONArray bgs = a.optJSONArray("audioBackgrounds");
            // The background list is made only when the array exists, so an audioEffects without
            // audioBackgrounds yields a null list. The source ratio defaults to 1.0.
            audio = new AudioEffects(src == null ? null : new AudioEffects.AudioSource((float) src.optDouble("ratio", 1.0)), bgs == null ? null : new java.util.ArrayList<AudioBackground>());
            for (int i = 0; bgs != null && i < bgs.length(); i++) {
                JSONObject b = bgs.getJSONObject(i);
                // Unlike cuts, background start and end use optLong and default to 0.
                audio.getAudioBackgrounds().add(new AudioBackground(b.optString("bgPath", null), b.optLong("start"), b.optLong("end"), (float) b.optDouble("ratio", 1.0)));
            }
        }
        // mediaPath is null when the key is absent.
        return new EffectModel(json.optString("mediaPath", null), video, audio);
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public VideoEffects getVideoEffects() {
        return videoEffects;
    }

    public AudioEffects getAudioEffects() {
        return audioEffects;
    }
}
