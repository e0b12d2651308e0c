/*
 * Static helpers around a VaultGuard: a three-choice protection dialog, and a toggle that swaps
 * which of two activity components is enabled. In the dialog, disable calls guard.disable, reset
 * PIN switches the lock on and then runs the caller's ResetCallback, and cancel only dismisses.
 */
package com.seltatra.hider.vault.guard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.seltatra.resources.R;

public class GuardDialogs {
	/**
	 * Shows a dialog offering to disable the protection, reset the PIN or cancel.
	 */
	public static void showProtectionDialog(final Activity activity,final VaultGuard guard,String appName,final ResetCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(0);
		builder.setTitle(activity.getString(R.string.dialog_protection_header));
		builder.setMessage(activity.getString(R.string.dialog_protection_mesg_text, appName));
		builder.setNegativeButton(R.string.dialog_protection_disable, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				guard.disable(activity);
			}
		});
		builder.setNeutralButton(R.string.dialog_protection_reset_pin, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The lock is switched on before the callback runs, so the reset flow starts with
				// the lock enabled. The callback is called without a null check.
				guard.setLockEnabled(activity,true);
				callback.onReset();
			}
		});
		builder.setPositiveButton(R.string.dialog_protection_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	public interface ResetCallback{
		void onReset();
	}


	/**
	 * Both names are class names resolved in the application's package. With the lock on, the
	 * first component is disabled and the second enabled; with it off, the reverse. DONT_KILL_APP
	 * keeps the running process alive during the switch.
	 */
	public static void switchComponents (Context context,VaultGuard guard,String calculatorActivity,String launcherActivity) {
		PackageManager packageManager = context.getPackageManager();
		ComponentName calculatorName = new ComponentName(
				context.getApplicationContext(), calculatorActivity);
		ComponentName launcherName = new ComponentName(
				context.getApplicationContext(), launcherActivity);
		if (guard.isLockEnabled(context)) {
			packageManager.setComponentEnabledSetting(calculatorName,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
			packageManager.setComponentEnabledSetting(launcherName,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		} else {
			packageManager.setComponentEnabledSetting(launcherName,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
			packageManager.setComponentEnabledSetting(calculatorName,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		}
	}
}
