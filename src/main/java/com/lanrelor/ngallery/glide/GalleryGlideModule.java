/*
 * Registers the gallery's two path models with Glide. ImagePath loads into an InputStream through
 * PathModelLoader, and VideoPath loads into a Bitmap through an inline loader backed by
 * VideoFrameFetcher. The @GlideModule annotation on an AppGlideModule lets Glide's annotation
 * processor find this module and generate the typed request API.
 */
package com.lanrelor.ngallery.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

@GlideModule
public class GalleryGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.append(ImagePath.class, InputStream.class, new PathModelLoader.PathModelLoaderFactory());
        // Each build returns a fresh stateless loader, so teardown has nothing to free.
        registry.append(VideoPath.class, Bitmap.class, new ModelLoaderFactory<VideoPath, Bitmap>() {
            @NonNull
            @Override
            public ModelLoader<VideoPath, Bitmap> build(@NonNull MultiModelLoaderFactory multiFactory) {
                return new ModelLoader<VideoPath, Bitmap>() {
                    @Nullable
                    @Override
                    public ModelLoader.LoadData<Bitmap> buildLoadData(@NonNull VideoPath videoPath, int width,
                                                                      int height, @NonNull Options options) {
                        // The trimmed path is the cache key, so VideoPath objects with the same
                        // path share cached frames; width, height and options are not passed to
                        // the fetcher.
                        return new ModelLoader.LoadData<>(new ObjectKey(videoPath.getPath()),
                                new VideoFrameFetcher(videoPath.getPath()));
                    }

                    @Override
                    public boolean handles(@NonNull VideoPath videoPath) {
                        // Every VideoPath is accepted.
                        return true;
                    }
                };
            }

            @Override
            public void teardown() {

            }
        });
    }
}
