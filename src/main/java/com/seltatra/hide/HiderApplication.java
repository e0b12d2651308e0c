/*
 * Sets up the app when its process starts: preferences first, then the container's server
 * environment, then the vault with its lock log and its task label and icon, then the ad networks.
 * Last comes the gallery, whose files live in a gallery folder under the app's files directory,
 * kept secure and tied to the vault provider.
 */
package com.seltatra.hide;

import android.app.Application;

import com.app.calculator.vault.hider.R;
import com.lanrelor.ngallery.GalleryConfig;
import com.lanrelor.ngallery.GalleryLauncher;
import com.seltatra.gaia.server.internal.ServerEnvironment;
import com.seltatra.hide.adloader.AdNetworkInitializer;
import com.seltatra.hide.util.PrefsHelper;
import com.seltatra.hider.vault.VaultProvider;
import com.seltatra.hider.vault.guard.LockLog;

import java.io.File;

/**
 * The app's process start: creates the app's parts and sets them going.
 */
public class HiderApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PrefsHelper.init(this);
        ServerEnvironment.start(this);
        VaultProvider.getInstance().register(this, new LockLog());
        VaultProvider.getInstance().setTaskDescription(this, R.string.app_name, R.mipmap.ic_launcher);
        AdNetworkInitializer.init(this);
        GalleryLauncher.init(GalleryConfig.builder(this)
                .setRootPath(new File(getFilesDir(), "gallery").getPath()).setSecure(true).build(), VaultProvider.getInstance());
    }
}
