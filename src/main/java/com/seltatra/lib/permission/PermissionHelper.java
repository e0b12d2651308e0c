/*
 * Runs one round of runtime permission requests for a fixed list of PermissionUnit entries and
 * reports the outcome to a PermissionCallback. checkPermissions stores the callback and collects
 * the required permissions not yet granted. It then either reports granted, reports denied, or
 * asks the system for the missing ones. The system's answer reaches the same callback once the
 * host activity forwards onRequestPermissionsResult. A static set, shared by every helper, records
 * each permission once it has been requested, so later calls can tell a lasting refusal from a
 * first ask.
 */
package com.seltatra.lib.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Asks for a set of runtime permissions. All required ones held: onPermissionGranted. One already
 * asked for and refused for good ("don't ask again"): onPermissionDenied, without asking. Else the
 * system is asked (with the explanation when the system says to show one) and its answer comes
 * through onRequestPermissionsResult as onPermissionResult.
 */
public class PermissionHelper {
    private static final Set<String> asked = new HashSet<>();
    private final int requestCode;
    private final PermissionUnit[] units;
    private PermissionCallback callback;

    public PermissionHelper(int requestCode, PermissionUnit[] units) {
        this.requestCode = requestCode;
        this.units = units;
    }

    public void checkPermissions(Activity activity, PermissionCallback callback) {
        this.callback = callback;
        List<String> missing = new ArrayList<>();
        boolean refusedForGood = false;
        for (PermissionUnit unit : units) {
            if (ContextCompat.checkSelfPermission(activity, unit.permission) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            // No rationale together with an earlier request for the same permission is taken as
            // "don't ask again". Before the first request the system also gives no rationale,
            // which is why the permission must already be in asked before it counts as refused.
            boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, unit.permission);
            if (rationale) {
                Toast.makeText(activity, unit.explainRes, Toast.LENGTH_LONG).show();
            } else if (unit.required && asked.contains(unit.permission)) {
                refusedForGood = true;
            }
            // Optional units may still get the explanation toast above, but they are never
            // requested and never count as missing.
            if (unit.required) {
                missing.add(unit.permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionGranted(requestCode, this);
        } else if (refusedForGood) {
            callback.onPermissionDenied(requestCode, this);
        } else {
            // Recorded before the request goes out, so the next checkPermissions call can spot a
            // lasting refusal of these permissions.
            asked.addAll(missing);
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == this.requestCode && callback != null) {
            callback.onPermissionResult(requestCode, this, permissions, grantResults);
        }
    }

    public interface PermissionCallback {
        void onPermissionDenied(int requestCode, PermissionHelper helper);

        void onPermissionResult(int requestCode, PermissionHelper helper, @NonNull String[] permissions,
                                @NonNull int[] grantResults);

        void onPermissionGranted(int requestCode, PermissionHelper helper);
    }
}
