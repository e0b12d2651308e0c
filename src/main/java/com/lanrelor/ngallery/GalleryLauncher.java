package com.lanrelor.ngallery;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.lanrelor.ngallery.ui.AlbumActivity;
import com.lanrelor.ngallery.ui.GalleryActivity;
import com.seltatra.hider.vault.VaultProvider;
import com.seltatra.hider.vault.guard.VaultGuard;

import java.io.File;

/**
 * Holds the gallery configuration and starts GalleryActivity with a command code and a working
 * directory.
 */
public final class GalleryLauncher {

    private static GalleryConfig config;
    private static VaultGuard vaultHelper;
    public static final String inputFilterVisibilityKey = "KEY_INPUT_FILTER_VISIBILITY";

    /**
     * The first config passed in is kept and later ones are ignored. The vault helper is replaced
     * on every call.
     */
    public static void init(GalleryConfig config, VaultGuard vaultHelper) {
        if (GalleryLauncher.config == null) {
            GalleryLauncher.config = config;
        }
        GalleryLauncher.vaultHelper = vaultHelper;
    }

    /** Before init, the app's shared vault guard checks access. */
    public static VaultGuard getVaultHelper() {
        if (vaultHelper == null) {
            vaultHelper = VaultProvider.getInstance();
        }
        return vaultHelper;
    }

    /**
     * Before init, a config rooted at "gallery" under the external storage root is used, since the
     * builder has no default root.
     */
    public static GalleryConfig getConfig() {
        if (config == null) {
            config = GalleryConfig.builder(null).setRootPath(
                    new File(Environment.getExternalStorageDirectory(), "gallery").getPath()).build();
        }
        return config;
    }

    public static void openGallery(Context context) {
        launch(context, 4);
    }

    public static void openAlbum(Context context) {
        launch(context, 3);
    }

    /**
     * The command is 4 from openGallery (the grid) and 3 from openAlbum (the album list). WORK_DIR
     * is the configured camera directory.
     */
    public static void launch(Context context, int command) {
        Intent intent = new Intent(context, command == 3 ? AlbumActivity.class : GalleryActivity.class);
        intent.putExtra("KEY_START_GALLEY_CMD", command);
        intent.putExtra(GalleryActivity.WORK_DIR_EXTRA, getConfig().getCameraDir().getAbsolutePath());
        context.startActivity(intent);
    }
}
