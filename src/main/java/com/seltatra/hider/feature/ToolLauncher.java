package com.seltatra.hider.feature;

import android.app.Activity;

import com.lanrelor.ngallery.GalleryLauncher;

/**
 * The main screen's header tools: they open the gallery vault.
 */
public class ToolLauncher {

    /** The album list. */
    public static void openGallery(Activity activity) {
        GalleryLauncher.openAlbum(activity);
    }

    /** The grid of the vault's own album. */
    public static void openMainAlbum(Activity activity) {
        GalleryLauncher.openGallery(activity);
    }

    /** The gallery again, opened on its grid. */
    public static void openPhotos(Activity activity) {
        GalleryLauncher.openGallery(activity);
    }
}
