package com.seltatra.gaia.client.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seltatra.gaia.apps.GuestAppRepository;
import com.seltatra.gaia.client.ipc.ActivityManagerProxy;

/**
 * Target of a guest's home-screen shortcut: launches the guest named by the extras "package" and
 * "user_id" in the container, then closes.
 */
public class GuestShortcutProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = getIntent().getStringExtra("package");
        int userId = getIntent().getIntExtra("user_id", 0);
        if (packageName != null) {
            Intent intent = GuestAppRepository.getInstance().getLaunchIntent(packageName, userId);
            if (intent != null) {
                ActivityManagerProxy.getInstance().startGuestActivity(intent, userId);
            }
        }
        finish();
    }
}
