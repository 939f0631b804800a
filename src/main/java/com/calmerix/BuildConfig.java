package com.calmerix;

/**
 * Build constants (the Android Gradle plugin used to generate this class). DEBUG_MODE turns on the
 * app's own debug logging (TLog) and debug-only dialog details.
 */
public final class BuildConfig {
    public static final boolean DEBUG_MODE = false;
}
