/*
 * Stand-in for the Simple Facebook library (com.sromku.simple.fb), which no registry here serves.
 * Facebook sign-in is not rebuilt: this holds only what ScoreActivity calls, so that its code runs.
 */
package com.sromku.simple.fb;

public enum Permission {
    PUBLIC_PROFILE,
    PUBLISH_ACTION;

    public enum Type {
        READ,
        PUBLISH
    }
}
