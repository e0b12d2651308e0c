/*
 * Holds the gallery's settings, built through GalleryConfigBuilder. The builder collects the
 * context, locale, root path, directory names, secure flag and caches, and build hands it to the
 * private constructor, which turns the names into File objects. The camera and thumbnail
 * directories sit under the root path, and the export directory sits under the external storage
 * root. Whether each directory exists is only written to the log.
 */
package com.lanrelor.ngallery;

import android.content.Context;
import android.os.Environment;

import com.lanrelor.ngallery.cache.ImageCache;
import com.lanrelor.ngallery.util.FileUtils;
import com.lanrelor.ngallery.util.Logger;
import com.seltatra.util.TagUtils;

import java.io.File;
import java.util.Locale;

public class GalleryConfig {

    private static final String tag = TagUtils.getTag(GalleryConfig.class);

    private Context context;
    private Locale locale;
    private File rootDir, cameraDir, thumbnailDir, exportDir;
    private boolean secure;
    private ImageCache memoryCache, diskCache;

    public static GalleryConfigBuilder builder(Context context) {
        return new GalleryConfigBuilder(context);
    }

    private GalleryConfig(GalleryConfigBuilder builder) {
        // A null or unset locale falls back to the device default when the config is built.
        this.locale = builder.locale == null ? Locale.getDefault() : builder.locale;
        context = builder.context;
        secure = builder.secure;
        diskCache = builder.diskCache;
        memoryCache = builder.memoryCache;

        // setRootPath must be called before build, because the builder has no default root and new
        // File with a null path throws NullPointerException.
        rootDir = new File(builder.rootPath);
        boolean isExist = FileUtils.exists(rootDir);
        Logger.log(tag, "gallery", "root file is exit " + isExist);
        // For root /sdcard/gallery and the default names, cameraDir is /sdcard/gallery/main album
        // and thumbnailDir is /sdcard/gallery/.nomedia.
        cameraDir = new File(rootDir, builder.albumDir);
        isExist = FileUtils.exists(cameraDir);
        Logger.log(tag, "gallery", "camera file is exit " + isExist);
        thumbnailDir = new File(rootDir, builder.noMediaDir);
        isExist = FileUtils.exists(thumbnailDir);
        Logger.log(tag, "gallery", "thumbnail file is exit " + isExist);
        // The export directory ignores the root path, for example external storage/export with the
        // default name, which has no setter.
        exportDir = new File(Environment.getExternalStorageDirectory(), builder.exportDirName);
        isExist = FileUtils.exists(exportDir);
        Logger.log(tag, "gallery", "export file is exit " + isExist);
    }

    public File getRootDir() {
        return rootDir;
    }

    public File getCameraDir() {
        return cameraDir;
    }

    public File getThumbnailDir() {
        return thumbnailDir;
    }

    public File getExportDir() {
        return exportDir;
    }

    public boolean isSecure() {
        return secure;
    }

    public ImageCache getDiskCache() {
        return diskCache;
    }


    public ImageCache getMemoryCache() {
        return memoryCache;
    }

    public Context getContext() {
        return context;
    }


    public Locale getLocale() {
        return locale;
    }

    public static final class GalleryConfigBuilder {

        private String rootPath;
        /**
         * albumDir and noMediaDir are names resolved against the root path, and exportDirName is
         * resolved against external storage.
         */
        private String albumDir = "main album";
        private String noMediaDir = ".nomedia";
        private String exportDirName = "export";
        private Locale locale;
        private boolean secure;
        private ImageCache diskCache, memoryCache;
        private Context context;

        /**
         * The disk cache comes first in the argument order, then the memory cache.
         */
        public GalleryConfigBuilder setCaches(ImageCache diskCache, ImageCache memoryCache) {
            this.diskCache = diskCache;
            this.memoryCache = memoryCache;
            return this;
        }

        /**
         * Private, so instances come only from GalleryConfig.builder.
         */
        private GalleryConfigBuilder(Context context) {
            this.context = context;
        }

        public GalleryConfigBuilder setLocale(Locale locale) {
            this.locale = locale;
            return this;
        }

        public GalleryConfigBuilder setRootPath(String rootPath) {
            this.rootPath = rootPath;
            return this;
        }

        public GalleryConfigBuilder setAlbumDir(String dirPath) {
            this.albumDir = dirPath;
            return this;
        }

        public GalleryConfigBuilder setNoMediaDir(String dirPath) {
            this.noMediaDir = dirPath;
            return this;
        }

        public GalleryConfigBuilder setSecure(boolean secure) {
            this.secure = secure;
            return this;
        }

        /**
         * Each call makes a new GalleryConfig, which resolves the directories and logs their
         * existence again.
         */
        public GalleryConfig build() {
            return new GalleryConfig(this);
        }
    }
}
