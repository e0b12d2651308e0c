package com.seltatra.gaia.helper.interfaces;

/** Progress of a long operation, 0 to 1. */
public interface ProgressListener {
    void onProgress(float progress);
}
