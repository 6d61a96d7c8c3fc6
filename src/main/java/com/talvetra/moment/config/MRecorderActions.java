package com.talvetra.moment.config;

/**
 * Empty holder class; the listener interfaces below carry its name followed by a $ suffix.
 */
public class MRecorderActions {
}
