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
import com.seltatra.gaia.client.ipc.GuestSettings;
import com.seltatra.hide.utils.AppLog;
import com.seltatra.hide.utils.DialogUtils;
import com.seltatra.hide.utils.NetworkUtils;
import com.seltatra.hide.utils.ProtectionSettings;
import com.seltatra.hider.vault.VaultProvider;

public class SettingActivity extends AppCompatActivity {

    public static String floatEnable = "FLOAT_ENABLE";
    private static final String LOG_TAG = AppLog.getTag(SettingActivity.class);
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

        toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_toolbar_back_menu));
        toolbarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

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
        // The lock check runs on every resume, including when returning from PIN setup or
        // feedback.
        VaultProvider.getInstance().checkLock(this);
        ActivityTracker.getInstance(this).onActivityResumed(this);
    }

    public void setupProtectSwitch() {
        final ImageView protectSwitch = (ImageView) findViewById(R.id.setting_protect_switch);
        TextView protectTitle = (TextView) findViewById(R.id.setting_protect_title);

        if (ProtectionSettings.isProtectionEnabled()) {
            protectSwitch.setBackgroundResource(R.mipmap.on);
        } else {
            protectSwitch.setBackgroundResource(R.mipmap.off);
        }
        protectSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap re-reads the stored setting instead of trusting the image, so the
                // switch follows the saved state.
                if (ProtectionSettings.isProtectionEnabled()) {
                    // Protection is already disabled before the dialog appears, so its cancel
                    // button leaves it disabled. The unprotect button repeats the same call.
                    VaultProvider.getInstance().disableProtection(SettingActivity.this);
                    protectSwitch.setBackgroundResource(R.mipmap.off);
                    showProtectDialog();
                } else {
                    // Turning the switch on only starts PIN setup, and the switch shows "on"
                    // before that setup has finished.
                    protectSwitch.setBackgroundResource(R.mipmap.on);
                    resetPin();
                }
            }
        });
    }

    private void showProtectDialog() {
        // Any earlier dialog is dismissed before the field is overwritten, so a visible dialog
        // never loses its only reference.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = new AlertDialog.Builder(SettingActivity.this).setIcon(0).setTitle(getResources().getString(R.string.protect_on_dialog_head_text)).setMessage(getResources().getString(R.string.protect_on_dialog_mesg_text))
                .setNegativeButton(getResources().getString(R.string.protect_on_dialog_unprotect), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        VaultProvider.getInstance().disableProtection(SettingActivity.this);
                    }
                })
                .setNeutralButton(getResources().getString(R.string.protect_on_dialog_reset), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        resetPin();
                    }
                }).setPositiveButton(getResources().getString(R.string.protect_on_dialog_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // This button uses the dialog field, because its parameters are arg0/arg1.
                        // The other two buttons dismiss through the callback's parameter.
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
        DialogUtils.applyStyle(this, dialog);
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
        VaultProvider.getInstance().startPinSetup(SettingActivity.this, true);
    }

    private void setupNotificationOptions() {
        int optionCode = GuestSettings.getInstance().getNotificationMode();
        final ImageView notificationTotalImage = (ImageView) findViewById(R.id.setting_notification_total_image);
        final ImageView notificationEveryImage = (ImageView) findViewById(R.id.setting_notification_every_image);
        final ImageView notificationNoneImage = (ImageView) findViewById(R.id.setting_notification_none_image);
        // 0: every notification, 1: total only, 2: none
        if (optionCode == 2) {
            notificationNoneImage.setBackgroundResource(R.mipmap.selected);
            notificationEveryImage.setBackgroundResource(R.mipmap.unselected);
            notificationTotalImage.setBackgroundResource(R.mipmap.unselected);
        } else if (optionCode == 1) {
            notificationNoneImage.setBackgroundResource(R.mipmap.unselected);
            notificationEveryImage.setBackgroundResource(R.mipmap.unselected);
            notificationTotalImage.setBackgroundResource(R.mipmap.selected);
        } else {
            notificationNoneImage.setBackgroundResource(R.mipmap.unselected);
            notificationEveryImage.setBackgroundResource(R.mipmap.selected);
            notificationTotalImage.setBackgroundResource(R.mipmap.unselected);
        }

        findViewById(R.id.setting_notification_total).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option updates all three images, so exactly one shows as selected, and
                // stores the matching code from the table above.
                notificationNoneImage.setBackgroundResource(R.mipmap.unselected);
                notificationEveryImage.setBackgroundResource(R.mipmap.unselected);
                notificationTotalImage.setBackgroundResource(R.mipmap.selected);
                GuestSettings.getInstance().setNotificationMode(1);
            }
        });
        findViewById(R.id.setting_notification_every).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationNoneImage.setBackgroundResource(R.mipmap.unselected);
                notificationEveryImage.setBackgroundResource(R.mipmap.selected);
                notificationTotalImage.setBackgroundResource(R.mipmap.unselected);
                GuestSettings.getInstance().setNotificationMode(0);
            }
        });
        findViewById(R.id.setting_notification_none).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationNoneImage.setBackgroundResource(R.mipmap.selected);
                notificationEveryImage.setBackgroundResource(R.mipmap.unselected);
                notificationTotalImage.setBackgroundResource(R.mipmap.unselected);
                GuestSettings.getInstance().setNotificationMode(2);
            }
        });
    }

    private void setupHideFromRecent() {
        final ImageView hideSwitch = (ImageView) findViewById(R.id.setting_hide_from_recent_switch);
        int hideFromRecent = GuestSettings.getInstance().getHideFromRecent();

        // 1 means hidden from recents. Any other stored value shows as off, and toggling from off
        // writes 1.
        if (hideFromRecent == 1) {
            hideSwitch.setBackgroundResource(R.mipmap.on);
        } else {
            hideSwitch.setBackgroundResource(R.mipmap.off);
        }
        hideSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored value is read on every tap, not the image, so repeated taps always
                // alternate between 0 and 1.
                if (GuestSettings.getInstance().getHideFromRecent() == 1) {
                    hideSwitch.setBackgroundResource(R.mipmap.off);
                    GuestSettings.getInstance().setHideFromRecent(0);
                } else {
                    hideSwitch.setBackgroundResource(R.mipmap.on);
                    GuestSettings.getInstance().setHideFromRecent(1);
                }
            }
        });
    }

    private void setupRate() {
        View skipStoreView = findViewById(R.id.setting_rate);
        skipStoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rate prompt is turned off as soon as the row is tapped, whether or not the
                // user goes on to rate.
                ProtectionSettings.setRatePromptEnabled(false);
                NetworkUtils.rateApp(SettingActivity.this);
            }
        });
    }

    private void setupFeedback() {
        View feedbackView = findViewById(R.id.setting_feedback);
        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is requested, so onActivityResult here only logs.
                Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class);
                startActivity(intent);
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
        AppLog.trace(LOG_TAG, requestCode + " " + resultCode + " " + data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.getInstance(this).onActivityPaused(this);
    }
}
