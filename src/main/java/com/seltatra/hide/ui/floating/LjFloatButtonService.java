/*
 * Started service that shows one LjFloatActionButton as a system overlay window and removes it
 * when destroyed. onStartCommand adds the button only while none exists, so repeated starts do not
 * stack buttons, and START_STICKY asks the system to restart the service. The button is sized from
 * display density, placed with its centre at the last saved position, and a tap opens the activity
 * registered for a custom action, bringing it to the front.
 */
package com.seltatra.hide.ui.floating;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.seltatra.gaia.client.core.ClientContext;

public class LjFloatButtonService extends Service {
    private LjFloatActionButton floatButton;
    private WindowManager windowManager;
    private static ClickCallback clickCallback;
    private static Drawable icon;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("LjDebug", "LjFloatButtonService onStart");
        // floatButton also stays null when the overlay permission is missing, so a later start
        // tries again.
        if(floatButton == null)
            showFloatButton();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d("LjDebug", "LjFloatButtonService hiderpopup onDestroy");
        super.onDestroy();
        // Null when the overlay permission was missing and nothing was added.
        if (floatButton != null) {
            windowManager.removeView(floatButton);
        }
    }

    private void showFloatButton() {
        // the button needs the overlay permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            return;
        }
        // Scales the base size relative to a 1.5 density; for example, density 3.0 gives 2.0 and a
        // 144 px button, and density 1.5 gives 72 px.
        float densityFactor = ClientContext.getInstance().getContext().getResources().getDisplayMetrics().density/1.5f;

        floatButton = new LjFloatActionButton(getBaseContext(), new ClickCallback() {
            @Override
            public void onClick() {
                Log.d("LjDebug", "LjFloatButtonService onClick");
                // Opens the activity by action string; REORDER_TO_FRONT brings an existing
                // instance forward, and NEW_TASK is required when starting from a service context.
                Intent intent = new Intent("com.apktool.app.hider.HOME_ACTIVITY");
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getBaseContext().startActivity(intent);
            }
        });
        floatButton.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        floatButton.setOriginSize((int)(72f*densityFactor));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.TRANSPARENT;
        params.width = floatButton.getOriginSize();
        params.height = floatButton.getOriginSize();
        // Draws the whole window at 70 percent opacity.
        params.alpha = 0.7f;

        // LEFT|TOP makes x and y offsets from the top-left corner, the same frame the button's
        // snap code writes.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // getFinalX/getFinalY return the saved centre, so half the size is subtracted to get the
        // top-left corner.
        params.x = LjFloatActionButton.getFinalX() - floatButton.getOriginSize() / 2;
        params.y = LjFloatActionButton.getFinalY() - floatButton.getOriginSize() / 2;
        // TYPE_APPLICATION_OVERLAY is the overlay type from API 26 on; older versions use
        // TYPE_SYSTEM_ALERT.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // NOT_TOUCH_MODAL and NOT_FOCUSABLE pass touches outside the button and all key input to
        // the windows beneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        windowManager.addView(floatButton, params);
    }

    /**
     * Explicit component intent with a fixed package name, so the service can be started from any
     * context in that package.
     */
    public static Intent newIntent() {
        ComponentName componentName = new ComponentName("com.app.calculator.vault.hider",
                LjFloatButtonService.class.getCanonicalName());
        Intent intent = new Intent();
        intent.setComponent(componentName);
        return intent;
    }

    public interface ClickCallback {
        void onClick();
    }
}
