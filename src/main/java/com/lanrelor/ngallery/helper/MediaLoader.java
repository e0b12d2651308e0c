/*
 * Thin wrappers over GlideHelper that choose what Glide loads: a File for a plain path, the
 * ImagePath or VideoPath wrapper for a vault path, or a resource id. Each call starts a load into
 * the given view and can bypass the memory cache.
 */
package com.lanrelor.ngallery.helper;

import android.widget.ImageView;

import com.lanrelor.ngallery.glide.GlideHelper;
import com.lanrelor.ngallery.glide.ImagePath;
import com.lanrelor.ngallery.glide.VideoPath;

import java.io.File;

/**
 * Loads thumbnails into image views through Glide: plain files directly, vault files through the
 * gallery's ImagePath and VideoPath loaders.
 */
public class MediaLoader {
    public static void loadImage(ImageView view, String path, boolean skipMemoryCache) {
        // centerCrop scales the picture to fill the view, cropping whatever falls outside its
        // bounds.
        GlideHelper.with(view).load(new File(path)).skipMemoryCache(skipMemoryCache).centerCrop().into(view);
    }

    public static void loadEncryptedImage(ImageView view, String path, boolean skipMemoryCache) {
        GlideHelper.with(view).load(new ImagePath(path)).skipMemoryCache(skipMemoryCache).centerCrop().into(view);
    }

    public static void loadVideo(ImageView view, String path, boolean skipMemoryCache) {
        GlideHelper.with(view).load(new File(path)).skipMemoryCache(skipMemoryCache).centerCrop().into(view);
    }

    public static void loadEncryptedVideo(ImageView view, String path, boolean skipMemoryCache) {
        GlideHelper.with(view).load(new VideoPath(path)).skipMemoryCache(skipMemoryCache).centerCrop().into(view);
    }

    public static void loadResource(ImageView view, int resId, boolean skipMemoryCache) {
        // Unlike the path loaders, a resource is loaded without centerCrop, so it keeps the view's
        // own scale type.
        GlideHelper.with(view).load(resId).skipMemoryCache(skipMemoryCache).into(view);
    }
}
