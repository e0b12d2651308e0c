package com.seltatra.gaia.client.inject;

/** A hook that can be put in place, and that tells when it was displaced. */
public interface Injectable {
    void install();

    boolean needsRestore();
}
