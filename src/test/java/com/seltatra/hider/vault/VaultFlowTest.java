/*
 * End-to-end Robolectric tests walk the vault from the launcher activity. The flows are splash to
 * guide to PIN setup to main, and splash to calculator unlock to main. They also cover the guard's
 * relocking, its protection dialog and its recents task description. All of them share the
 * process-wide VaultGuard, which is released before each test, along with the PinStore and the
 * "vault_guard" preferences. A flow step reads the activity started by the previous screen with
 * next, builds that activity itself, and pauses the splash. Later it resumes the splash and idles
 * so that it can forward to MainActivity.
 */
package com.seltatra.hider.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seltatra.hide.ui.acitivity.GuideActivity;
import com.seltatra.hider.vault.calculator.Calculator;
import com.seltatra.hider.vault.guard.GuardDialogs;
import com.seltatra.hider.vault.guard.GuardHolder;
import com.seltatra.hider.vault.guard.PinSetupActivity;
import com.seltatra.hider.vault.guard.PinStore;
import com.seltatra.hider.vault.guard.VaultGuard;
import com.seltatra.resources.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The start and the vault through the real screens, from the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultFlowTest {
    /**
     * The PIN that setPin stores and that the calculator test types to unlock.
     */
    private static final String PIN = "1357";
    private Application app;
    private VaultGuard guard;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same guard instance for every test in the process, which is why setUp releases it.
        guard = VaultProvider.getInstance();
        // The guard is one per process; each test starts a new session.
        guard.release();
    }

    // Named, not imported: these screens need other areas' code to build.
    private static final String SPLASH = "com.seltatra.hide.ui.acitivity.SplashActivity";
    private static final String MAIN = "com.seltatra.hide.ui.acitivity.MainActivity";

    /**
     * Loads the screen by class name and checks that it is an Activity. It then runs it through
     * create, start and resume. A missing class becomes an AssertionError, so it fails the test
     * without a checked exception.
     */
    private static ActivityController<? extends Activity> build(String name, Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Resolves which activity the package declares for the launcher intent and asserts that it is
     * the splash. It then starts the splash with that same intent.
     */
    private ActivityController<? extends Activity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(SPLASH, name);
        return build(name, intent);
    }

    private static Intent next(Activity activity, Class<?> expected) {
        return next(activity, expected.getName());
    }

    /**
     * Pops the next activity start recorded on the activity's shadow and asserts its target class
     * name. The start is consumed, so a later call sees the one after it.
     */
    private static Intent next(Activity activity, String expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected, intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Advances the main looper's clock by 10 seconds and runs everything due. Delayed posts, such
     * as a splash forwarding after a timeout, run within the call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /**
     * Writes the PIN and turns on lock_enabled directly in the guard's preferences, skipping the
     * setup screen. Mode 0 is MODE_PRIVATE.
     */
    private void setPin() {
        PinStore.get(app).setPin(PIN);
        app.getSharedPreferences("vault_guard", 0).edit().putBoolean("lock_enabled", true).commit();
    }

    /**
     * Idles after each key so that the calculator's posted updates land before the next key is
     * pressed.
     */
    private static void type(Activity calculator, int... keys) {
        for (int key : keys) {
            calculator.findViewById(key).performClick();
            idle();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the activity so the caller can check whether it finished, which it does on success,
     * and which message it shows.
     */
    private PinSetupActivity enterPin(Intent intent, String pin, String again) {
        PinSetupActivity setup = Robolectric.buildActivity(PinSetupActivity.class, intent).setup().get();
        ((EditText) setup.findViewById(R.id.pin_input)).setText(pin);
        ((EditText) setup.findViewById(R.id.pin_confirm)).setText(again);
        setup.findViewById(R.id.pin_ok).performClick();
        return setup;
    }

    // First run: launcher -> splash -> guide -> PIN setup -> stored, lock on, certified -> MainActivity.
    @Test
    public void firstRunSetsPinAndOpensMain() {
        ActivityController<? extends Activity> splash = launch();
        Intent guideIntent = next(splash.get(), GuideActivity.class);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        // Pausing the splash stands in for it going behind the guide. Resuming it later makes it
        // re-check the guard.
        splash.pause();
        guide.findViewById(com.app.calculator.vault.hider.R.id.button).performClick();
        assertTrue(guide.isFinishing());
        Intent setupIntent = next(guide, PinSetupActivity.class);

        // A matching pair of PINs finishes setup, stores the PIN and turns the lock on.
        assertTrue(enterPin(setupIntent, PIN, PIN).isFinishing());
        assertTrue(PinStore.get(app).verify(PIN));
        assertTrue(guard.isLockEnabled(app));

        // After setup, the resumed splash goes on to MainActivity once the looper is idled.
        splash.resume();
        idle();
        next(splash.get(), MAIN);
    }

    @Test
    public void pinSetupRefusesShortOrDifferingPins() {
        Intent intent = new Intent(app, PinSetupActivity.class);
        // "12" is refused for length. Then "1234" against "1243" is refused as a mismatch, and
        // nothing is stored.
        PinSetupActivity setup = enterPin(intent, "12", "12");
        assertFalse(setup.isFinishing());
        assertEquals(app.getString(R.string.pin_setup_error_length), text(setup, R.id.pin_message));
        setup = enterPin(intent, "1234", "1243");
        assertFalse(setup.isFinishing());
        assertEquals(app.getString(R.string.pin_setup_error_mismatch), text(setup, R.id.pin_message));
        assertFalse(PinStore.get(app).isSetup());
    }

    // A working calculator; the PIN certifies and closes it, and the splash goes on.
    @Test
    public void calculatorComputesAndUnlocksWithPin() {
        setPin();
        ActivityController<? extends Activity> splash = launch();
        Intent calcIntent = next(splash.get(), Calculator.class);
        splash.pause();
        ActivityController<Calculator> controller = Robolectric.buildActivity(Calculator.class, calcIntent).setup();
        Calculator calc = controller.get();

        // The keys 1, 2, +, 3, = leave 15 in the formula, and the clear key becomes visible after
        // a result.
        type(calc, R.id.digit_1, R.id.digit_2, R.id.op_add, R.id.digit_3, R.id.eq);
        assertEquals("15", text(calc, R.id.formula));
        assertEquals(View.VISIBLE, calc.findViewById(R.id.clr).getVisibility());
        // Rotation keeps the result and its state.
        calc = controller.recreate().get();
        assertEquals("15", text(calc, R.id.formula));

        // Dividing 7 by 0 shows the error_nan text in the result view.
        type(calc, R.id.digit_7, R.id.op_div, R.id.digit_0, R.id.eq);
        assertEquals(app.getString(R.string.error_nan), text(calc, R.id.result));

        type(calc, R.id.clr, R.id.fun_tan, R.id.digit_0, R.id.op_mul, R.id.op_sub, R.id.digit_2, R.id.eq);
        assertEquals("0", text(calc, R.id.formula));

        // A wrong PIN is just a number.
        type(calc, R.id.clr, R.id.digit_1, R.id.digit_3, R.id.digit_5, R.id.digit_8);
        assertFalse(calc.isFinishing());
        assertFalse(guard.isPassed(splash.get()));

        // Delete removes the 8 and the 7 makes 1357. The calculator finishes and certifies the
        // splash's session.
        type(calc, R.id.del, R.id.digit_7);
        assertTrue(calc.isFinishing());
        assertTrue(guard.isPassed(splash.get()));
        splash.resume();
        idle();
        next(splash.get(), MAIN);
    }

    @Test
    public void calculatorEditsFormula() {
        setPin();
        // Built with no intent, so only the editing rules are tested, not the splash hand-off.
        Calculator calc = Robolectric.buildActivity(Calculator.class).setup().get();
        // One decimal point per number, a leading × is dropped, an operator replaces the one before.
        type(calc, R.id.op_mul, R.id.digit_1, R.id.dec_point, R.id.digit_5, R.id.dec_point,
                R.id.op_add, R.id.op_div, R.id.digit_3);
        assertEquals("1.5÷3", text(calc, R.id.formula));
        // The result view previews 1.5 divided by 3 before equals is pressed.
        assertEquals("0.5", text(calc, R.id.result));
        type(calc, R.id.eq, R.id.digit_2);
        // Typing after a result starts a new formula.
        assertEquals("2", text(calc, R.id.formula));
        // A function with no argument, evaluated on its own, gives the syntax error text.
        type(calc, R.id.del, R.id.fun_tan, R.id.eq);
        assertEquals(app.getString(R.string.error_syntax), text(calc, R.id.result));
    }

    // Vault screens send an uncertified session to the calculator; home and leaving relock.
    @Test
    public void homeOrLeavingRelocks() {
        setPin();
        // Built with no intent while the session is uncertified, so the main screen sends itself
        // to the calculator.
        ActivityController<? extends Activity> main = build(MAIN, null);
        assertTrue(startedCalculator(main.get()));

        GuardHolder.globalListener.onCertify(app);
        main.pause().resume();
        assertFalse(startedCalculator(main.get()));

        // A close-system-dialogs broadcast with reason "homekey" is how the home press is
        // simulated. It is idled so the receiver runs before the resume.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        main.pause().resume();
        assertTrue(startedCalculator(main.get()));

        GuardHolder.globalListener.onCertify(app);
        // Stopping the screen drops the certification even without the home key.
        main.pause().stop();
        assertFalse(guard.isPassed(main.get()));
    }

    /**
     * Drains every recorded start, so later checks see only new ones. It reports whether any of
     * them targeted Calculator. Implicit intents without a component are skipped.
     */
    private static boolean startedCalculator(Activity activity) {
        boolean started = false;
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started |= i.getComponent() != null && Calculator.class.getName().equals(i.getComponent().getClassName());
        }
        return started;
    }

    // Reset PIN, disable and enable protection through the protection dialog.
    @Test
    public void protectionDialogDisablesOrResetsPin() {
        setPin();
        Activity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // An array, because the lambdas can only capture effectively final locals.
        boolean[] reset = {false};
        GuardDialogs.showProtectionDialog(activity, guard, "Vault", () -> reset[0] = true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button turns the lock off and leaves the session passed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(guard.isLockEnabled(activity));
        assertTrue(guard.isPassed(activity));

        GuardDialogs.showProtectionDialog(activity, guard, "Vault", () -> {
            reset[0] = true;
            guard.startPinSetup(activity, true);
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(reset[0]);
        assertTrue(guard.isLockEnabled(activity));
        Intent setup = next(activity, PinSetupActivity.class);
        // The new PIN replaces the old one, so the old PIN no longer verifies.
        enterPin(setup, "2468", "2468");
        assertTrue(PinStore.get(app).verify("2468"));
        assertFalse(PinStore.get(app).verify(PIN));
    }

    // While the lock is on, recents show the calculator's label and icon.
    @Test
    public void lockedTaskShowsCalculator() {
        setPin();
        // The label and icon resources are registered with the guard. checkAccess then applies a
        // task description to the activity.
        guard.setTaskDescription(app, com.app.calculator.vault.hider.R.string.app_name,
                com.app.calculator.vault.hider.R.mipmap.ic_launcher);
        GuardHolder.globalListener.onCertify(app);
        Activity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guard.checkAccess(activity);
        // Read by reflection from the private mTaskDescription field that Activity keeps for the
        // description it was last given.
        ActivityManager.TaskDescription description = ReflectionHelpers.getField(activity, "mTaskDescription");
        assertEquals(app.getString(R.string.calculator_label), description.getLabel());
        Bitmap icon = description.getIcon();
        assertEquals(0xFF00BCD4, icon.getPixel(0, 0));

        // With the lock off in preferences, a second checkAccess sets a description whose icon no
        // longer has the locked pixel value.
        app.getSharedPreferences("vault_guard", 0).edit().putBoolean("lock_enabled", false).commit();
        guard.setTaskDescription(app, com.app.calculator.vault.hider.R.string.app_name,
                com.app.calculator.vault.hider.R.mipmap.ic_launcher);
        guard.checkAccess(activity);
        description = ReflectionHelpers.getField(activity, "mTaskDescription");
        assertNotEquals(0xFF00BCD4, description.getIcon().getPixel(0, 0));
    }
}
