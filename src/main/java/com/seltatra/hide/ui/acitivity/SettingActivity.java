/*
 * Builds the settings screen: vault protection switch, PIN reset, notification mode,
 * hide-from-recents, rate and feedback entries, and the version text. The protection state comes
 * from PrefsHelper and is re-read on every resume, so PIN setup or disabling done elsewhere shows
 * up on return. The notification and recents modes are read from ClientSettings once during setup,
 * and each tap writes them back. Turning protection off goes through a dialog that calls
 * VaultProvider.disable. Turning it on or resetting the PIN calls startPinSetup with true.
 */
package com.seltatra.hide.ui.acitivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.calculator.vault.hider.R;
import com.seltatra.lifecycle.ActivityTracker;
import com.seltatra.gaia.client.manager.ClientSettings;
import com.seltatra.hide.utils.AppLog;
import com.seltatra.util.TagUtils;
import com.seltatra.hide.util.DialogHelper;
import com.seltatra.hide.util.PrefsHelper;
import com.seltatra.util.PlayStoreOpener;
import com.seltatra.hider.vault.VaultProvider;

public class SettingActivity extends AppCompatActivity {

    /**
     * Preference key that LoadingActivity reads, with a default of true, to decide whether to
     * start the floating button service.
     */
    public static String floatEnable = "FLOAT_ENABLE";
    private static final String LOG_TAG = TagUtils.getTag(SettingActivity.class);
    /**
     * Holds the most recent protect dialog so a new one can dismiss it and its cancel button can
     * reach it.
     */
    AlertDialog dialog;
    Toolbar toolbar;
    ImageView toolbarIcon;
    TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_setting);

        toolbar = (Toolbar) findViewById(R.id.setting_toolbar);
        View toolbarTitleView = toolbar.findViewById(R.id.toolbar_title_view);
        toolbarIcon = (ImageView) toolbarTitleView.findViewById(R.id.toolbar_icon);
        toolbarTitle = (TextView) toolbarTitleView.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.toolbar_title_setting);

        // The back arrow is drawn in the title view's icon, not as the toolbar's navigation icon;
        // tapping it closes the screen.
        toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_toolbar_back_menu));
        toolbarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each setup step finds its own views and attaches its own listeners, so their order does
        // not matter.
        setupProtectSwitch();
        setupResetPin();
        setupNotificationOptions();
        setupHideFromRecent();
        setupRate();
        setupFeedback();
        ((TextView) findViewById(R.id.setting_app_version_content)).setText("1.5.7(20086)");
    }

    @Override
    protected void onResume() {
        super.onResume();
        VaultProvider.getInstance().checkAccess(this);
        ActivityTracker.getInstance(this).onActivityResumed(this);
        // Re-reads protection on each resume, so the switch reflects a PIN setup started from this
        // screen once it returns.
        refreshProtectSwitch();
    }

    public void setupProtectSwitch() {
        final ImageView protectSwitch = (ImageView) findViewById(R.id.setting_protect_switch);
        TextView protectTitle = (TextView) findViewById(R.id.setting_protect_title);

        // Shows the stored state before any tap.
        refreshProtectSwitch();
        protectSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsHelper.isProtectOn()) {
                    // The dialog's unprotect button turns protection off; cancel leaves it on.
                    showProtectDialog();
                } else {
                    // Turning the switch on starts PIN setup; the switch follows the stored
                    // state when this screen resumes.
                    resetPin();
                }
            }
        });
    }

    /**
     * Looks the view up on each call, so onResume and the dialog callback can use it without a
     * stored reference.
     */
    private void refreshProtectSwitch() {
        ImageView protectSwitch = (ImageView) findViewById(R.id.setting_protect_switch);
        protectSwitch.setBackgroundResource(PrefsHelper.isProtectOn() ? R.mipmap.on : R.mipmap.off);
    }

    private void showProtectDialog() {
        // Dismisses a dialog that is still showing so two protect dialogs never stack.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        // Button roles are mixed: negative turns protection off, neutral resets the PIN, and
        // positive only cancels.
        dialog = new AlertDialog.Builder(SettingActivity.this).setIcon(0).setTitle(getResources().getString(R.string.protect_on_dialog_head_text)).setMessage(getResources().getString(R.string.protect_on_dialog_mesg_text))
                .setNegativeButton(getResources().getString(R.string.protect_on_dialog_unprotect), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Refreshed here because disabling from the dialog does not pause or
                        // resume this screen.
                        VaultProvider.getInstance().disable(SettingActivity.this);
                        refreshProtectSwitch();
                    }
                })
                .setNeutralButton(getResources().getString(R.string.protect_on_dialog_reset), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Protection stays on while the PIN is reset; the switch is refreshed on
                        // the next resume.
                        resetPin();
                    }
                }).setPositiveButton(getResources().getString(R.string.protect_on_dialog_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // This button dismisses through the dialog field; the other two buttons
                        // dismiss through the callback's parameter.
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
        DialogHelper.applyStyle(this, dialog);
    }

    private void setupResetPin() {
        View resetPin = findViewById(R.id.setting_reset_pin);
        resetPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPin();
            }
        });
    }

    private void resetPin() {
        // Passes true, while GuideActivity passes false for the same call.
        VaultProvider.getInstance().startPinSetup(SettingActivity.this, true);
    }

    private void setupNotificationOptions() {
        int optionCode = ClientSettings.getInstance().getNotificationMode();
        final ImageView notificationTotalImage = (ImageView) findViewById(R.id.setting_notification_total_image);
        final ImageView notificationEveryImage = (ImageView) findViewById(R.id.setting_notification_every_image);
        final ImageView notificationNoneImage = (ImageView) findViewById(R.id.setting_notification_none_image);
        // 0: total only, 1: every notification, 2: none
        if (optionCode == 2) {
            notificationNoneImage.setBackgroundResource(R.mipmap.selected);
            notificationEveryImage.setBackgroundResource(R.mipmap.unselected);
            notificationTotalImage.setBackgroundResource(R.mipmap.unselected);
        } else if (optionCode == 0) {
            notificationNoneImage.setBackgroundResource(R.mipmap.unselected);
            notificationEveryImage.setBackgroundResource(R.mipmap.unselected);
            notificationTotalImage.setBackgroundResource(R.mipmap.selected);
        } else {
            notificationNoneImage.setBackgroundResource(R.mipmap.unselected);
            notificationEveryImage.setBackgroundResource(R.mipmap.selected);
            notificationTotalImage.setBackgroundResource(R.mipmap.unselected);
        }

        // Each row updates all three marks, then saves its mode; the images are final locals
        // captured by the three listeners.
        findViewById(R.id.setting_notification_total).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationNoneImage.setBackgroundResource(R.mipmap.unselected);
                notificationEveryImage.setBackgroundResource(R.mipmap.unselected);
                notificationTotalImage.setBackgroundResource(R.mipmap.selected);
                ClientSettings.getInstance().setNotificationMode(0);
            }
        });
        findViewById(R.id.setting_notification_every).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationNoneImage.setBackgroundResource(R.mipmap.unselected);
                notificationEveryImage.setBackgroundResource(R.mipmap.selected);
                notificationTotalImage.setBackgroundResource(R.mipmap.unselected);
                ClientSettings.getInstance().setNotificationMode(1);
            }
        });
        findViewById(R.id.setting_notification_none).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationNoneImage.setBackgroundResource(R.mipmap.selected);
                notificationEveryImage.setBackgroundResource(R.mipmap.unselected);
                notificationTotalImage.setBackgroundResource(R.mipmap.unselected);
                ClientSettings.getInstance().setNotificationMode(2);
            }
        });
    }

    private void setupHideFromRecent() {
        final ImageView hideSwitch = (ImageView) findViewById(R.id.setting_hide_from_recent_switch);
        // Mode 1 shows the switch on; any other value shows it off.
        int hideFromRecent = ClientSettings.getInstance().getRecentMode();

        if (hideFromRecent == 1) {
            hideSwitch.setBackgroundResource(R.mipmap.on);
        } else {
            hideSwitch.setBackgroundResource(R.mipmap.off);
        }
        hideSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap re-reads the stored mode rather than the image, so a stored 0 or any
                // other value becomes 1, and 1 becomes 0.
                if (ClientSettings.getInstance().getRecentMode() == 1) {
                    hideSwitch.setBackgroundResource(R.mipmap.off);
                    ClientSettings.getInstance().setRecentMode(0);
                } else {
                    hideSwitch.setBackgroundResource(R.mipmap.on);
                    ClientSettings.getInstance().setRecentMode(1);
                }
            }
        });
    }

    private void setupRate() {
        View rateView = findViewById(R.id.setting_rate);
        rateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rate prompt is turned off before the store opens, whether or not opening
                // succeeds.
                PrefsHelper.setRateUsEnabled(false);
                PlayStoreOpener.openStore(SettingActivity.this);
            }
        });
    }

    private void setupFeedback() {
        View feedbackView = findViewById(R.id.setting_feedback);
        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are only traced in the log; none is handled.
        AppLog.trace(LOG_TAG, requestCode + " " + resultCode + " " + data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the onActivityResumed call in onResume.
        ActivityTracker.getInstance(this).onActivityPaused(this);
    }
}
