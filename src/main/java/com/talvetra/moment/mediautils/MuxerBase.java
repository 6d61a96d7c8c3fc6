package com.talvetra.moment.mediautils;

/**
 * Where an encoder could hand its packets instead of muxing them itself.
 */
public abstract class MuxerBase {
}
