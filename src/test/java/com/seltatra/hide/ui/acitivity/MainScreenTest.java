/*
 * Robolectric tests of the vault's main screen and the screens, dialogs, services and container
 * launches it leads to. Before each test a 1234 PIN is set and the guard certified; small APKs are
 * installed on the phone and imported through the grid's Add cell and the import screen. Work that
 * finishes after setup is reached by idling the main looper or polling with waitFor. The guest
 * container lives as long as the JVM, so uninstallGuests removes its apps after each test, and the
 * grid is read back through the launcher adapter's items by name.
 */
package com.seltatra.hide.ui.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutManager;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.app.calculator.vault.hider.R;
import com.seltatra.gaia.GuestProcessTest;
import com.seltatra.gaia.apps.GuestAppRepository;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.ipc.ActivityManagerProxy;
import com.seltatra.gaia.guest.App;
import com.seltatra.gaia.guest.Main;
import com.seltatra.gaia.client.manager.ClientSettings;
import com.seltatra.hide.bean.AddAppItem;
import com.seltatra.hide.bean.AppInfoImportedGuest;
import com.seltatra.hide.bean.LauncherItem;
import com.seltatra.hide.ui.adapter.LauncherAdapter;
import com.seltatra.hide.ui.floating.LjFloatActionButton;
import com.seltatra.hide.ui.floating.LjFloatButtonService;
import com.seltatra.hide.util.PrefsHelper;
import com.seltatra.hider.vault.guard.GuardHolder;
import com.seltatra.hider.vault.guard.PinStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The main screen and what it opens, with the PIN passed through the vault's own code. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * A new folder per test for the APKs installOnPhone builds; JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    /**
     * Runs before every test, so each one starts with a 1234 PIN and a certified guard; overlay
     * drawing is allowed here, and floatingButtonNeedsTheOverlayPermission turns it off again.
     */
    @Before
    public void passPin() {
        ShadowSettings.setCanDrawOverlays(true);
        app = RuntimeEnvironment.getApplication();
        PinStore.get(app).setPin("1234");
        GuardHolder.globalListener.onCertify(app);
    }

    /** The container outlives a test here (one JVM), as it would not outlive the app's process. */
    @After
    public void uninstallGuests() {
        // Lists and uninstalls the guests of user 0 only.
        for (com.seltatra.gaia.remote.GuestAppInfo guest : GuestAppRepository.getInstance().getInstalledApps(0)) {
            GuestAppRepository.getInstance().uninstallPackageAsUser(guest.packageName, 0);
        }
    }

    /** Puts a small real APK with a launcher activity on the phone. */
    private void installOnPhone(String pkg, String label) throws Exception {
        // Each package gets its own temporary folder; newFolder throws if the same package is
        // installed twice in one test.
        com.seltatra.gaia.TestApks.installOnPhone(app, tmp.newFolder(pkg), pkg, label, 1);
    }

    /**
     * Polls up to 400 rounds of a 10 ms sleep plus a main-looper idle, about 4 seconds, then
     * checks the condition once more so a timeout fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Idles right after the click, so dialogs and posted work it causes exist before the next
     * assertion.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LauncherAdapter adapter(MainActivity activity) {
        return (LauncherAdapter) ((RecyclerView) activity.findViewById(R.id.home_launcher)).getAdapter();
    }

    /**
     * Keeps only imported-guest cells and the Add cell, in adapter order, so other launcher items
     * do not count; two imports give [Alpha, Beta, Add].
     */
    private static List<String> cells(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (LauncherItem item : adapter(activity).getItems()) {
            if (item instanceof AppInfoImportedGuest || item instanceof AddAppItem) {
                names.add(item.getName());
            }
        }
        return names;
    }

    /**
     * Position of the first item with exactly this name in the full item list, or -1 when there is
     * none.
     */
    private static int positionOf(MainActivity activity, String name) {
        List<LauncherItem> items = adapter(activity).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (name.equals(items.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    private MainActivity startMain() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grid fills after setup returns, so at least one cell is waited for.
        waitFor(() -> cells(activity).size() > 0);
        return activity;
    }

    private MainActivity importTwo() throws Exception {
        return importTwo("com.example.beta", "Beta");
    }

    /** Imports two phone apps, Alpha and the one given, through the "+" cell and the import screen. */
    private MainActivity importTwo(String pkg, final String label) throws Exception {
        // Both APKs are on the phone before the main screen starts and is asked to import.
        installOnPhone("com.example.alpha", "Alpha");
        installOnPhone(pkg, label);
        final MainActivity activity = startMain();
        RecyclerView grid = activity.findViewById(R.id.home_launcher);
        // Opens the import screen from the Add cell; the idle lets it be shown before the list is
        // polled for.
        grid.findViewHolderForAdapterPosition(positionOf(activity, "Add")).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> activity.findViewById(R.id.select_app_recycler_view) != null
                && activity.findViewById(R.id.select_app_recycler_view).getVisibility() == View.VISIBLE);
        RecyclerView list = activity.findViewById(R.id.select_app_recycler_view);
        // A hand measure and a layout at 480x2000 px create the nested view holders that
        // findViewHolderForAdapterPosition needs.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // Clicks the first app of the nested list at every odd position: with 4 items, those at 1
        // and 3.
        for (int section = 1; section < list.getAdapter().getItemCount(); section += 2) {
            RecyclerView apps = (RecyclerView) list.findViewHolderForAdapterPosition(section).itemView;
            apps.findViewHolderForAdapterPosition(0).itemView.performClick();
        }
        activity.findViewById(R.id.btn_begin_import).performClick();
        // Done when three cells show and the given label sits past position 0 of the items.
        waitFor(() -> cells(activity).size() == 3 && positionOf(activity, label) > 0);
        return activity;
    }

    @Test
    public void importedAppsShowInTheGridAndStayAfterRestart() throws Exception {
        MainActivity activity = importTwo();
        assertEquals("[Alpha, Beta, Add]", cells(activity).toString());
        // No fragment is left on the back stack, so the import screen has closed.
        assertFalse(activity.getSupportFragmentManager().getBackStackEntryCount() > 0);

        // A second MainActivity must read the same imports back from the container.
        MainActivity again = startMain();
        waitFor(() -> cells(again).size() == 3);
        assertEquals("[Alpha, Beta, Add]", cells(again).toString());
    }

    @Test
    public void tapOpensLoadingActivityAndTheFloatingButton() throws Exception {
        MainActivity activity = importTwo();
        RecyclerView grid = activity.findViewById(R.id.home_launcher);
        grid.findViewHolderForAdapterPosition(positionOf(activity, "Beta")).itemView.performClick();
        // LoadingActivity is started from the application context, so it is read from the
        // application's shadow.
        Intent loading = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        LoadingActivity screen = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        assertTrue(((android.widget.TextView) screen.findViewById(R.id.app_name)).getText().toString().contains("Beta"));
        // The floating-button service starts later than the loading screen, so it is polled for.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(LjFloatButtonService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * A tap on an imported app runs the app's own activity (its classes are on the test class path)
     * in place of the stub, in its process: this JVM, named as the stub process. The test creates
     * the activity as the framework would: the thread's instrumentation's newActivity, then
     * Robolectric's controller.
     */
    @Test
    public void tapRunsTheGuestsOwnActivityInItsProcess() throws Exception {
        // Saved before importing, so endGuestProcess can put it back in finally.
        Object downloadFetcher = GuestProcessTest.fetchers().get(Context.DOWNLOAD_SERVICE);
        MainActivity activity = importTwo(GuestProcessTest.GUEST, "Guest");
        // App.created is a static count shared by every test in this JVM; it is zeroed so exactly
        // one guest Application creation can be asserted.
        App.created = 0;
        // The client's process name is set to the host package plus ":guest0" for the rest of the
        // test.
        ReflectionHelpers.setField(ClientContext.get(), "mProcessName", app.getPackageName() + ":guest0");
        try {
            RecyclerView grid = activity.findViewById(R.id.home_launcher);
            grid.findViewHolderForAdapterPosition(positionOf(activity, "Guest")).itemView.performClick();
            // Setting up LoadingActivity is what makes it start the stub, which is then polled
            // for.
            Robolectric.buildActivity(LoadingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent stub = shadowOf(app).getNextStartedActivity();
            Instrumentation instrumentation = ActivityThread.currentActivityThread().getInstrumentation();
            // The stub class named in the intent goes through the thread's instrumentation, which
            // must return the guest's own Main in its place.
            Activity guest = instrumentation.newActivity(getClass().getClassLoader(), stub.getComponent().getClassName(), stub);
            ActivityController<Activity> controller = ActivityController.of(guest, stub).setup();

            ComponentName main = new ComponentName(GuestProcessTest.GUEST, GuestProcessTest.GUEST + ".Main");
            assertEquals(main, Main.created.getComponent());
            assertEquals(1, App.created);
            assertEquals(GuestProcessTest.GUEST, App.packageName);
            // The task description takes the guest's label, Guest.
            assertEquals("Guest", ((ActivityManager.TaskDescription) ReflectionHelpers.getField(guest, "mTaskDescription")).getLabel());
            IBinder token = ReflectionHelpers.getField(guest, "mToken");
            // The activity's mToken must map back to this very activity in the container's
            // records, and task 1's top activity must be the guest Main.
            assertEquals(guest, ActivityManagerProxy.getInstance().getActivityRecord(token).activity);
            assertEquals(main, ActivityManagerProxy.getInstance().getTaskInfo(1).topActivity);
            // A class outside the guest passes through newActivity unchanged.
            assertTrue(instrumentation.newActivity(getClass().getClassLoader(), MainActivity.class.getName(),
                    new Intent()) instanceof MainActivity);

            controller.pause().stop().destroy();
            // Destroying the activity removes both its record and task 1.
            assertNull(ActivityManagerProxy.getInstance().getActivityRecord(token));
            assertNull(ActivityManagerProxy.getInstance().getTaskInfo(1));
        } finally {
            // Restores the download fetcher and ends the guest process even after a failed
            // assertion.
            GuestProcessTest.endGuestProcess(downloadFetcher);
        }
    }

    /** Long-presses a cell, drags it by (dx, dy), draws a frame and releases it. */
    private static void drag(MainActivity activity, String name, float dx, float dy) {
        RecyclerView grid = activity.findViewById(R.id.home_launcher);
        View cell = grid.findViewHolderForAdapterPosition(positionOf(activity, name)).itemView;
        // The cell's centre, e.g. a 100x120 px cell at left 0, top 0 gives (50, 60).
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A full second with the finger down lets the long-press timeout elapse.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // the first move only takes the touch from the cell
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, x, y, 0));
        // The second move carries the real offset (dx, dy).
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 1050, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        // A draw pass, on a bitmap of at least 1x1 px so a zero-sized grid still gets a canvas,
        // runs before the release.
        grid.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, grid.getWidth()), Math.max(1, grid.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dropOnDeleteAndShortcutAreasActOnTheDraggedApp() throws Exception {
        MainActivity activity = importTwo();
        // dx 0 with dy -2000 drops above the grid on the left; the pinned shortcut checked below
        // shows that this is the shortcut area.
        drag(activity, "Alpha", 0, -2000);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        ShortcutManager sm = app.getSystemService(ShortcutManager.class);
        // The pinned shortcut's id is the dragged app's package name.
        assertEquals("com.example.alpha", sm.getPinnedShortcuts().get(0).getId());
        // Another second of idle before the next drag, so delayed work from the first drop has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        int width = activity.findViewById(R.id.home_launcher).getWidth();
        // dx of the grid's whole width drops on the right-hand area, which deletes; confirming
        // removes Beta from the grid and, after a restart, from the container.
        drag(activity, "Beta", width, -2000);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> cells(activity).size() == 2);
        assertEquals("[Alpha, Add]", cells(activity).toString());
        assertEquals("[Alpha, Add]", cells(startMain()).toString());
    }

    @Test
    public void headerToolsOpenTheGalleryAndTheAppInfo() throws Exception {
        MainActivity activity = startMain();
        RecyclerView tools = activity.findViewById(R.id.fix_func_view);
        tools.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tools 0 and 1 start the gallery with commands 3 and 4; tool 2 is not tapped, and tool 3
        // opens this app's details settings.
        assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("KEY_START_GALLEY_CMD", 0));
        tools.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(4, shadowOf(app).getNextStartedActivity().getIntExtra("KEY_START_GALLEY_CMD", 0));
        tools.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:" + app.getPackageName(), info.getDataString());
    }

    /**
     * Calls the activity's listener directly with the menu item, without opening the drawer.
     */
    private void selectDrawerItem(MainActivity activity, int id) {
        android.support.design.widget.NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
    }

    @Test
    public void drawerItemsChangeTheSharedSettings() throws Exception {
        final MainActivity activity = startMain();
        android.support.design.widget.NavigationView nav = activity.findViewById(R.id.nav_view);
        MenuItem recents = nav.getMenu().findItem(R.id.nav_menu_hide_from_recent);
        // The title starts as the hide text and turns into the show text once recent mode is 1.
        assertEquals(activity.getString(R.string.menu_item_hide_recent), recents.getTitle());
        selectDrawerItem(activity, R.id.nav_menu_hide_from_recent);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(1, ClientSettings.getInstance().getRecentMode());
        assertEquals(activity.getString(R.string.menu_item_show_recents), recents.getTitle());

        selectDrawerItem(activity, R.id.nav_menu_notification);
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        // List item 1 sets the every-notification mode; a new SettingActivity then shows the
        // selected icon on that row.
        shadowOf(modes.getListView()).performItemClick(1);
        assertEquals(ClientSettings.NOTIFICATION_EVERY, ClientSettings.getInstance().getNotificationMode());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(R.mipmap.selected, shadowOf(((android.widget.ImageView) settings
                .findViewById(R.id.setting_notification_every_image)).getBackground()).getCreatedFromResId());

        selectDrawerItem(activity, R.id.nav_menu_feedback);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        selectDrawerItem(activity, R.id.nav_menu_rate_us);
        // Rate us turns the prompt off and starts a view intent.
        assertFalse(PrefsHelper.isRateUsEnabled());
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    /** The drawer's "hide from recents" reaches the container's launch of a hidden app; "show" takes it back. */
    @Test
    public void hideFromRecentsMarksTheLaunchOfAHiddenApp() throws Exception {
        MainActivity activity = importTwo();
        // Pass one confirms hiding and expects FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS on the stub
        // intent; pass two answers with the negative button and expects it gone.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            selectDrawerItem(activity, R.id.nav_menu_hide_from_recent);
            click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
            RecyclerView grid = activity.findViewById(R.id.home_launcher);
            grid.findViewHolderForAdapterPosition(positionOf(activity, "Beta")).itemView.performClick();
            Robolectric.buildActivity(LoadingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent stub = shadowOf(app).getNextStartedActivity();
            // The stub carries Beta's launch intent as a parcelable extra under the container's
            // intent key.
            assertEquals("com.example.beta", ((Intent) stub.getParcelableExtra(
                    com.seltatra.gaia.GaiaConstants.ExtraKeys.INTENT_KEY)).getComponent().getPackageName());
            assertEquals(button == AlertDialog.BUTTON_POSITIVE,
                    (stub.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);
        }
    }

    /** Español from the drawer turns the drawer and the settings screen to Spanish; System brings English back. */
    @Test
    public void languageFromTheDrawerChangesTheScreensTexts() throws Exception {
        // Two texts per pass, drawer title then settings title: pass 0 picks list item 2 and
        // expects Spanish, pass 1 picks item 0 and expects English.
        String[] expected = {"Idioma", "Ajustes", "Language", "Settings"};
        MainActivity activity = startMain();
        for (int i = 0; i < 2; i++) {
            selectDrawerItem(activity, R.id.nav_menu_language);
            shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(i == 0 ? 2 : 0);
            // the next start of the app begins in the phone's language
            RuntimeEnvironment.setQualifiers("en-rUS");
            // Only a newly started screen is checked, after the qualifiers are set back to US
            // English.
            activity = startMain();
            android.support.design.widget.NavigationView nav = activity.findViewById(R.id.nav_view);
            assertEquals(expected[2 * i], nav.getMenu().findItem(R.id.nav_menu_language).getTitle().toString());
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            assertEquals(expected[2 * i + 1], ((android.widget.TextView) settings.findViewById(
                    R.id.setting_toolbar).findViewById(R.id.toolbar_title)).getText().toString());
        }
    }

    @Test
    public void floatingButtonMovesSnapsAndReturnsToTheVault() {
        ShadowSettings.setCanDrawOverlays(true);
        // Built from newIntent and given a start command, so the service adds its button to the
        // window manager.
        ServiceController<LjFloatButtonService> service = Robolectric.buildService(LjFloatButtonService.class,
                LjFloatButtonService.newIntent()).create().startCommand(0, 1);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        LjFloatActionButton button = null;
        // Keeps the last LjFloatActionButton among the window manager's views.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof LjFloatActionButton) {
                button = (LjFloatActionButton) v;
            }
        }
        assertNotNull(button);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 200, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 220, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 40, 220, 0));
        // Dragged from x 150 to 40 and released, the button snaps to the left edge at x 0.
        assertEquals(0, ((WindowManager.LayoutParams) button.getLayoutParams()).x);

        // A down and an up at the same point, x 5, make a tap, which opens the vault's home.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, 5, 220, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 5, 220, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals("com.apktool.app.hider.HOME_ACTIVITY", home.getAction());
        // The home action must resolve to MainActivity through the manifest.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(home, 0).activityInfo.name);

        service.destroy();
        // After destroy the saved x must equal half the button's origin size, compared as an int.
        assertEquals(button.getOriginSize() / 2, (int) PrefsHelper.getFloatX());
    }

    @Test
    public void floatingButtonNeedsTheOverlayPermission() {
        // With overlays denied, no button is added, and MainActivity asks for the overlay
        // permission as it starts.
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildService(LjFloatButtonService.class).create().startCommand(0, 1);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            assertFalse(v instanceof LjFloatActionButton);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void tipsPopupHidesThePhoneCopyAfterTheDelay() throws Exception {
        MainActivity activity = importTwo();
        RecyclerView grid = activity.findViewById(R.id.home_launcher);
        int position = positionOf(activity, "Alpha");
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        // a long-press released in place
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The second passes the long-press timeout; with no move before the up, the tips popup
        // opens instead of a drag.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        View tips = shadowOf(app).getLatestPopupWindow().getContentView();
        click(tips.findViewById(R.id.tv_hide_unhide));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm button starts disabled; six seconds of idle cover the delay before it is
        // enabled.
        assertFalse(confirm.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        // Confirming starts the system uninstall of Alpha's copy on the phone.
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.alpha", delete.getDataString());
    }

    @Test
    public void ratePromptComesAfterTheSecondOpenWithTheAppName() throws Exception {
        // Two counted opens before the start are enough for the rate dialog to show on this start.
        PrefsHelper.increaseOpenCount();
        PrefsHelper.increaseOpenCount();
        startMain();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Enjoying Calculator?", ((android.widget.TextView) rate.findViewById(
                android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        click(rate.getButton(AlertDialog.BUTTON_NEUTRAL));
        // The neutral button turns rate-us off.
        assertFalse(PrefsHelper.isRateUsEnabled());
    }

    @Test
    public void loadErrorOffersRetry() throws Exception {
        MainActivity activity = startMain();
        // Calls the error path directly; the positive button retries, and the list is reloaded
        // until Add shows again.
        activity.onLoadError(new IllegalStateException("broken list"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Load Apps Error", ((android.widget.TextView) dialog.findViewById(
                android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> cells(activity).contains("Add"));
    }
}
