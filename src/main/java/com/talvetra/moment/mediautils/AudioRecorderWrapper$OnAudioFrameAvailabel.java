package com.talvetra.moment.mediautils;

import com.core.glcore.config.PacketData;

/**
 * Receives each frame read from the microphone.
 */
public interface AudioRecorderWrapper$OnAudioFrameAvailabel {
    void onAudioFrameAvailable(PacketData frame);
}
