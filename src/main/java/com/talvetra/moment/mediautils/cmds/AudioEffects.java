/*
 * Built by EffectModel.fromJson, where audioSource is null if the JSON has no audioSource object
 * and audioBackgrounds is null if it has no audioBackgrounds array.
 */
package com.talvetra.moment.mediautils.cmds;

import java.util.List;

/**
 * The audio part of an edit: the volume of the media's own sound and the background music.
 */
public class AudioEffects {
    private final AudioSource audioSource;
    /**
     * The list is held as passed, not copied, so fromJson fills it through getAudioBackgrounds
     * after construction.
     */
    private final List<AudioBackground> audioBackgrounds;

    public AudioEffects(AudioSource audioSource, List<AudioBackground> audioBackgrounds) {
        this.audioSource = audioSource;
        this.audioBackgrounds = audioBackgrounds;
    }

    public AudioSource getAudioSource() {
        return audioSource;
    }

    public List<AudioBackground> getAudioBackgrounds() {
        return audioBackgrounds;
    }

    /**
     * The media's own sound; ratio 1 keeps its volume.
     */
    public static class AudioSource {
        private final float ratio;

        public AudioSource(float ratio) {
            this.ratio = ratio;
        }

        public float getRatio() {
            return ratio;
        }
    }
}
