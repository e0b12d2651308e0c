/*
 * Holds a file path; getPath returns it trimmed of surrounding whitespace, or null.
 */
package com.lanrelor.ngallery.glide;

public class PathHolder {

    private String path;

    public PathHolder(String path) {
        this.path = path;
    }

    public String getPath() {
        return path == null ? null : path.trim();
    }
}
