package com.seltatra.hide;

import android.app.Application;

/**
 * The app's process start: creates the app's parts and sets them going.
 */
public class HiderApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        com.seltatra.hide.util.PrefsHelper.init(this);
        com.seltatra.gaia.server.internal.ServerEnvironment.start(this);
        com.seltatra.hider.vault.VaultProvider.getInstance().register(this, new com.seltatra.hider.vault.guard.LockLog());
        com.seltatra.hider.vault.VaultProvider.getInstance().setTaskDescription(this, com.app.calculator.vault.hider.R.string.app_name, com.app.calculator.vault.hider.R.mipmap.ic_launcher);
        com.seltatra.hide.adloader.AdNetworkInitializer.init(this);
        com.lanrelor.ngallery.GalleryLauncher.init(com.lanrelor.ngallery.GalleryConfig.builder(this)
                .setRootPath(new java.io.File(getFilesDir(), "gallery").getPath()).setSecure(true).build(), com.seltatra.hider.vault.VaultProvider.getInstance());
    }
}
