/*
 * Glide model loader for ImagePath. Each model becomes LoadData keyed by its trimmed path, and a
 * FileStreamFetcher reads the file; the factory gives Glide a new loader on each build.
 */
package com.lanrelor.ngallery.glide;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class PathModelLoader implements ModelLoader<ImagePath, InputStream> {

    @Nullable
    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(ImagePath imagePath, int width, int height, Options options) {
        // Equal trimmed paths give equal ObjectKeys, so Glide's caches reuse results across
        // distinct ImagePath objects that share a path.
        return new ModelLoader.LoadData<>(new ObjectKey(imagePath.getPath()),
                new FileStreamFetcher(imagePath.getPath()));
    }

    @Override
    public boolean handles(ImagePath imagePath) {
        // Every ImagePath is accepted.
        return true;
    }

    public static class PathModelLoaderFactory implements ModelLoaderFactory<ImagePath, InputStream> {

        @NonNull
        @Override
        public ModelLoader<ImagePath, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // The loader holds no state, so the empty teardown has nothing to release.
            return new PathModelLoader();
        }

        @Override
        public void teardown() {

        }
    }
}
