/*
 * Stand-in for the Simple Facebook library (com.sromku.simple.fb), which no registry here serves.
 * Facebook sign-in is not rebuilt: this holds only what ScoreActivity calls, so that its code runs.
 */
package com.sromku.simple.fb;

public enum Permission {
    PUBLIC_PROFILE(Type.READ),
    PUBLISH_ACTION(Type.PUBLISH);

    public enum Type {
        READ,
        PUBLISH
    }

    private final Type type;

    Permission(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
