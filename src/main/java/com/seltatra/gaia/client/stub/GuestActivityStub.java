/*
 * The host activity that receives a guest launch; its starting intent carries the guest's own
 * intent and a user id as extras. onCreate reports the guest's package and user to
 * AppLaunchMonitor when the guest intent names a component. Without a component, it finishes at
 * once and reports nothing. The nested Guest0 to Guest63 classes add no behavior, and give 64
 * distinct class names for the same code.
 */
package com.seltatra.gaia.client.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.AppLaunchMonitor;

/**
 * The host activity a guest activity is started in: one per stub process, {@code Guest<N>} runs in
 * {@code :guest<N>}. It carries the guest intent and user and tells the launcher the guest opened.
 */
public class GuestActivityStub extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run even on the early-finish path below, or the framework fails the
        // activity for the missing super call.
        super.onCreate(savedInstanceState);
        // Null when the extra is absent, which leads to the finish below.
        Intent guestIntent = getIntent().getParcelableExtra(GaiaConstants.ExtraKeys.INTENT_KEY);
        // A missing user id defaults to 0.
        int userId = getIntent().getIntExtra(GaiaConstants.ExtraKeys.USER_ID_KEY, 0);
        // Without an explicit component there is no guest package name to report, so the activity
        // closes right away.
        if (guestIntent == null || guestIntent.getComponent() == null) {
            finish();
            return;
        }
        // Only the component's package name is passed on, together with the user id; the guest's
        // activity class itself is not started by this code.
        AppLaunchMonitor.notifyAppOpened(this, guestIntent.getComponent().getPackageName(), userId);
    }

    /**
     * Guest0 through Guest63 inherit everything unchanged; each index N has its own class,
     * Guest<N>.
     */
    public static class Guest0 extends GuestActivityStub {}
    public static class Guest1 extends GuestActivityStub {}
    public static class Guest2 extends GuestActivityStub {}
    public static class Guest3 extends GuestActivityStub {}
    public static class Guest4 extends GuestActivityStub {}
    public static class Guest5 extends GuestActivityStub {}
    public static class Guest6 extends GuestActivityStub {}
    public static class Guest7 extends GuestActivityStub {}
    public static class Guest8 extends GuestActivityStub {}
    public static class Guest9 extends GuestActivityStub {}
    public static class Guest10 extends GuestActivityStub {}
    public static class Guest11 extends GuestActivityStub {}
    public static class Guest12 extends GuestActivityStub {}
    public static class Guest13 extends GuestActivityStub {}
    public static class Guest14 extends GuestActivityStub {}
    public static class Guest15 extends GuestActivityStub {}
    public static class Guest16 extends GuestActivityStub {}
    public static class Guest17 extends GuestActivityStub {}
    public static class Guest18 extends GuestActivityStub {}
    public static class Guest19 extends GuestActivityStub {}
    public static class Guest20 extends GuestActivityStub {}
    public static class Guest21 extends GuestActivityStub {}
    public static class Guest22 extends GuestActivityStub {}
    public static class Guest23 extends GuestActivityStub {}
    public static class Guest24 extends GuestActivityStub {}
    public static class Guest25 extends GuestActivityStub {}
    public static class Guest26 extends GuestActivityStub {}
    public static class Guest27 extends GuestActivityStub {}
    public static class Guest28 extends GuestActivityStub {}
    public static class Guest29 extends GuestActivityStub {}
    public static class Guest30 extends GuestActivityStub {}
    public static class Guest31 extends GuestActivityStub {}
    public static class Guest32 extends GuestActivityStub {}
    public static class Guest33 extends GuestActivityStub {}
    public static class Guest34 extends GuestActivityStub {}
    public static class Guest35 extends GuestActivityStub {}
    public static class Guest36 extends GuestActivityStub {}
    public static class Guest37 extends GuestActivityStub {}
    public static class Guest38 extends GuestActivityStub {}
    public static class Guest39 extends GuestActivityStub {}
    public static class Guest40 extends GuestActivityStub {}
    public static class Guest41 extends GuestActivityStub {}
    public static class Guest42 extends GuestActivityStub {}
    public static class Guest43 extends GuestActivityStub {}
    public static class Guest44 extends GuestActivityStub {}
    public static class Guest45 extends GuestActivityStub {}
    public static class Guest46 extends GuestActivityStub {}
    public static class Guest47 extends GuestActivityStub {}
    public static class Guest48 extends GuestActivityStub {}
    public static class Guest49 extends GuestActivityStub {}
    public static class Guest50 extends GuestActivityStub {}
    public static class Guest51 extends GuestActivityStub {}
    public static class Guest52 extends GuestActivityStub {}
    public static class Guest53 extends GuestActivityStub {}
    public static class Guest54 extends GuestActivityStub {}
    public static class Guest55 extends GuestActivityStub {}
    public static class Guest56 extends GuestActivityStub {}
    public static class Guest57 extends GuestActivityStub {}
    public static class Guest58 extends GuestActivityStub {}
    public static class Guest59 extends GuestActivityStub {}
    public static class Guest60 extends GuestActivityStub {}
    public static class Guest61 extends GuestActivityStub {}
    public static class Guest62 extends GuestActivityStub {}
    /**
     * Guest63 is the highest index; no class exists for 64 or above.
     */
    public static class Guest63 extends GuestActivityStub {}
}
