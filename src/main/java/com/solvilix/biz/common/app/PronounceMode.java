/*
 * Three pronunciation choices: muted, UK or US.
 */
package com.solvilix.biz.common.app;

public enum PronounceMode {
    MUTE,
    UK,
    US
}
