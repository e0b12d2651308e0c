/*
 * Marks a path as a video, so Glide loads a frame from it.
 */
package com.lanrelor.ngallery.glide;

public class VideoPath extends PathHolder {

    public VideoPath(String path) {
        super(path);
    }
}
