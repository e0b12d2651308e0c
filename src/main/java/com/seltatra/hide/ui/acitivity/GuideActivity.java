/*
 * Shows the PIN guide layout. Its button, when the layout has one, logs the tap, asks the vault to
 * start PIN setup with false and closes the guide. The window is flagged secure, and resume and
 * pause are reported to the lifecycle tracker.
 */
package com.seltatra.hide.ui.acitivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.app.calculator.vault.hider.R;
import com.seltatra.lifecycle.ActivityTracker;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.hider.vault.VaultProvider;

public class GuideActivity extends AppCompatActivity {
    private static final String LOG_TAG = "GuideActivity";
    View button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_pin);
        button = findViewById(R.id.button);
        // The click handler is attached only when the layout contains R.id.button; without it the
        // screen has no way forward but Back.
        if(button!=null) button.setOnClickListener(v -> {
            Logger.log(LOG_TAG,"button onclick");
            VaultProvider.getInstance().startPinSetup(this, false);
            finish();
        });
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.getInstance(this).onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.getInstance(this).onActivityPaused(this);
    }
}
