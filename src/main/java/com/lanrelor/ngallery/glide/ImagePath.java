/*
 * Marks a path as a still image, so Glide reads it through PathModelLoader.
 */
package com.lanrelor.ngallery.glide;

public class ImagePath extends PathHolder {

    public ImagePath(String path) {
        super(path);
    }
}
