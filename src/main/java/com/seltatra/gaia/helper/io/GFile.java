package com.seltatra.gaia.helper.io;

import java.io.File;

/** A file of the container's storage. */
public class GFile extends File {

    public GFile(String path) {
        super(path);
    }

    public GFile(File parent, String child) {
        super(parent, child);
    }
}
