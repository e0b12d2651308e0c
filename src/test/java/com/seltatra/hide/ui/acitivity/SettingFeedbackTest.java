/*
 * Robolectric tests drive the settings screen and the feedback form through their real views and
 * read the results back from ClientSettings, PrefsHelper, the image backgrounds and the latest
 * toast. Before each test, a PIN is stored and the session is certified so the vault screens open
 * normally. The feedback tests write the test server's URL into preferences before building the
 * form. They then wait on the main looper until a toast appears.
 */
package com.seltatra.hide.ui.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.calculator.vault.hider.R;
import com.seltatra.feedbackserver.FeedbackServer;
import com.seltatra.gaia.client.manager.ClientSettings;
import com.seltatra.hide.network.request.FeedbackRequest;
import com.seltatra.hide.util.PrefsHelper;
import com.seltatra.hider.vault.VaultProvider;
import com.seltatra.hider.vault.guard.GuardHolder;
import com.seltatra.hider.vault.guard.PinStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and the feedback form, with the PIN passed through the vault's own code. */
@RunWith(RobolectricTestRunner.class)
public class SettingFeedbackTest {

    private Application app;

    @Before
    public void passPin() {
        // Each test gets the application that Robolectric recreates for that test. The PIN and
        // certification below are written into it.
        app = RuntimeEnvironment.getApplication();
        PinStore.get(app).setPin("1234");
        GuardHolder.globalListener.onCertify(app);
    }

    /**
     * Returns the resource id that the ImageView's background drawable was built from. This lets
     * the tests compare backgrounds with R.mipmap ids instead of comparing drawables.
     */
    private int backgroundOf(SettingActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void notificationModesShareOneNumberingWithTheDrawer() {
        // The mode is set before the activity is built, because the selected and unselected images
        // checked next are drawn from it when the activity is created.
        ClientSettings.getInstance().setNotificationMode(ClientSettings.NOTIFICATION_EVERY);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(R.mipmap.selected, backgroundOf(activity, R.id.setting_notification_every_image));
        assertEquals(R.mipmap.unselected, backgroundOf(activity, R.id.setting_notification_total_image));

        // The clicks go total, none, every, so each one moves to a mode that differs from the
        // current one. A click that did nothing would therefore fail an assertion.
        activity.findViewById(R.id.setting_notification_total).performClick();
        assertEquals(ClientSettings.NOTIFICATION_TOTAL, ClientSettings.getInstance().getNotificationMode());
        activity.findViewById(R.id.setting_notification_none).performClick();
        assertEquals(ClientSettings.NOTIFICATION_NONE, ClientSettings.getInstance().getNotificationMode());
        activity.findViewById(R.id.setting_notification_every).performClick();
        assertEquals(ClientSettings.NOTIFICATION_EVERY, ClientSettings.getInstance().getNotificationMode());
    }

    @Test
    public void hideFromRecentsSwitchTogglesTheSharedRecentMode() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A single click turns recent mode from 0 to 1, and a second click turns it back. The
        // switch image follows the mode.
        activity.findViewById(R.id.setting_hide_from_recent_switch).performClick();
        assertEquals(1, ClientSettings.getInstance().getRecentMode());
        assertEquals(R.mipmap.on, backgroundOf(activity, R.id.setting_hide_from_recent_switch));
        activity.findViewById(R.id.setting_hide_from_recent_switch).performClick();
        assertEquals(0, ClientSettings.getInstance().getRecentMode());
    }

    @Test
    public void protectSwitchCancelKeepsProtectionAndUnprotectTurnsItOff() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The lock is turned on after the activity is built, so clicking the switch shows the
        // dialog for turning protection off.
        VaultProvider.getInstance().setLockEnabled(activity, true);
        activity.findViewById(R.id.setting_protect_switch).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog click may post its work, so the main looper is drained before the protection
        // flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefsHelper.isProtectOn());

        activity.findViewById(R.id.setting_protect_switch).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, PrefsHelper.isProtectOn());
        assertEquals(R.mipmap.off, backgroundOf(activity, R.id.setting_protect_switch));
    }

    /**
     * Builds a new form for each call, enters the text, presses submit and returns the toast text,
     * or null if no toast appears.
     */
    private String submit(String text) throws InterruptedException {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.text_feedback_content)).setText(text);
        activity.findViewById(R.id.btn_feedback_submit).performClick();
        // Polls up to 200 times with a 25 ms sleep, so it waits about 5 seconds at most. Idling
        // the main looper each time lets the request's callback post its toast.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void feedbackReachesTheServerAndSaysSent() throws Exception {
        FeedbackServer server = new FeedbackServer();
        // Points the feedback URL preference at the local test server. Because commit writes
        // synchronously, the form reads the new URL.
        PrefsHelper.prefs().edit().putString(FeedbackRequest.KEY_FEEDBACK_URL, server.getUrl()).commit();
        assertEquals("feedback sent", submit("hello vault"));
        assertEquals(1, server.getReceived().size());
        assertTrue(server.getReceived().get(0).contains("content=hello+vault"));
        // No network state is set in this test, so the network field comes from Robolectric's
        // default active network.
        assertTrue(server.getReceived().get(0).contains("network=mobile"));
        server.stop();
    }

    @Test
    public void feedbackFailsWhenTheServerIsDownOrThereIsNoNetwork() throws Exception {
        FeedbackServer server = new FeedbackServer();
        PrefsHelper.prefs().edit().putString(FeedbackRequest.KEY_FEEDBACK_URL, server.getUrl()).commit();
        // The server is stopped before submitting, so the stored URL no longer answers and the
        // request takes its failure path.
        server.stop();
        assertEquals("send feedback failed", submit("down"));

        // Clears the earlier toast. Without this, submit's loop would return the old "failed" text
        // at once instead of waiting.
        ShadowToast.reset();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the form reports the no-network failure instead of the server
        // failure.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("send feedback failed,no network", submit("offline"));
    }
}
