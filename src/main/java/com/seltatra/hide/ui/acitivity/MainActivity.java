/*
 * Runs the launcher home screen of an app vault: a grid of hidden apps with a header row of tool
 * tiles, a footer of native ads, and a navigation drawer of settings. LauncherPresenter loads,
 * arranges, saves, imports, launches and deletes apps, and reports back through the LauncherView
 * callbacks here, which update launcherAdapter. Long-press dragging in the grid, handled by
 * DragAndDropCallback, reorders tiles and slides in a bar over the toolbar with shortcut and
 * delete drop zones. Most prompts share one dialog field and dismiss what it holds before
 * replacing it. onCreate must build the adapter before the header, footer and load request use it.
 */
package com.seltatra.hide.ui.acitivity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.calculator.vault.hider.R;
import com.seltatra.ads.loader.AdAdapter;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.ipc.BugReporterProxy;
import com.seltatra.gaia.client.manager.ClientSettings;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.remote.InstallResult;
import com.seltatra.hide.adloader.AdManager;
import com.seltatra.hide.bean.AddAppItem;
import com.seltatra.hide.bean.AppInfoImportedGuest;
import com.seltatra.hide.bean.AppInfoItem;
import com.seltatra.hide.bean.GalleryToolItem;
import com.seltatra.hide.bean.GuestAppItem;
import com.seltatra.hide.bean.ImportedAppItem;
import com.seltatra.hide.bean.LauncherItem;
import com.seltatra.hide.bean.ProtectSwitchItem;
import com.seltatra.hide.bean.MainAlbumToolItem;
import com.seltatra.hide.bean.SelectedAppInfo;
import com.seltatra.hide.bean.ShortcutAppItem;
import com.seltatra.hide.bean.PhotosToolItem;
import com.seltatra.hide.contract.launcher.LauncherView;
import com.seltatra.hide.presenter.LauncherPresenter;
import com.seltatra.hide.presenter.LauncherPresenterImpl;
import com.seltatra.hide.rx.SimpleObserver;
import com.seltatra.hide.stats.AdIntentionTracker;
import com.seltatra.hide.ui.adapter.FixFuncAdapter;
import com.seltatra.hide.ui.adapter.LauncherAdapter;
import com.seltatra.hide.ui.decoration.ItemSpacingDecoration;
import com.seltatra.hide.ui.decoration.NativeAdsSpacingDecoration;
import com.seltatra.hide.ui.floating.LjFloatButtonService;
import com.seltatra.hide.ui.importer.ImportAppsFragment;
import com.seltatra.hide.ui.widgets.tooltip.TipsPopup;
import com.seltatra.hide.utils.AppLog;
import com.seltatra.util.TagUtils;
import com.seltatra.hide.util.AppUtils;
import com.seltatra.hide.util.DialogHelper;
import com.seltatra.hide.util.LanguageHelper;
import com.seltatra.hide.util.PrefsHelper;
import com.seltatra.hide.launcher.listener.LaunchCallback;
import com.seltatra.util.PlayStoreOpener;
import com.seltatra.hider.feature.NativeAdsProvider;
import com.seltatra.hider.feature.ToolLauncher;
import com.seltatra.hider.vault.VaultProvider;
import com.seltatra.lifecycle.ActivityTracker;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
        , LauncherView, ImportAppsFragment.ImportListener {


    public static final String SHOW_ADS_FLAG = "FLAG_SHOW_ADS";
    /**
     * Preference key set to true once the first-run tutorial has started;
     * showTutorialTipsOnFirstRun returns at once while it is true.
     */
    private static final String TUTORIAL_SHOWN_KEY = "tutorial_shown";

    private static final String LOG_TAG = TagUtils.getTag(MainActivity.class);

    /**
     * Main grid of hidden apps. The list behind launcherAdapter is the one handed to the presenter
     * for saving, and the adapter also carries the tool row as a header view and the ads as a
     * footer view.
     */
    private RecyclerView launcherRecycler;
    private LauncherAdapter launcherAdapter;

    /**
     * Tool tiles shown inside the launcher header, with their own adapter and 4-column grid.
     */
    private RecyclerView fixFuncRecycler;
    private FixFuncAdapter fixFuncAdapter;

    private RecyclerView extraRecycler;

    /**
     * Loads, arranges, saves, imports, launches and deletes apps, then answers through this
     * activity's LauncherView methods.
     */
    private LauncherPresenter launcherPresenter;

    /**
     * Import screen, created on the first tap of the add tile and reused for later taps;
     * fromOsImportOpened tracks whether it is on screen.
     */
    private ImportAppsFragment fromOsImportFragment;

    /**
     * Two alternative drop bars. Area 1 holds shortcut and delete zones and is used for installed
     * imported guests; area 2 holds only a delete zone and is used for every other movable tile.
     * Their icons switch to the active drawables while a drag hovers over a zone.
     */
    private LinearLayout floatingBtnArea1;
    private LinearLayout floatingBtnArea2;
    private LinearLayout createShortcutArea1;
    private ImageView createShortcutIcon1;
    private LinearLayout deleteAppArea1;
    private ImageView deleteAppIcon1;
    private LinearLayout deleteAppArea2;
    private ImageView deleteAppIcon2;

    private Toolbar toolbar;
    private ProgressBar loadingProgress;
    /**
     * Single slot for the current prompt. Most builders dismiss whatever it holds before storing
     * the new one, and button handlers dismiss through this field.
     */
    private AlertDialog dialog;

    private NavigationView navigationView;

    /**
     * Tool tiles fed to fixFuncAdapter; refreshProtectItem later scans the same list for the
     * protection switch tile.
     */
    private ArrayList<LauncherItem> toolItems = new ArrayList<>();
    /**
     * True while the import fragment is on the back stack. onBackPressed and importApps reset it
     * when they take the fragment down.
     */
    private boolean fromOsImportOpened = false;
    /**
     * Views highlighted by the first-run tutorial: the add tile and the toolbar.
     */
    private View addAppTipTarget;
    private View lockSwitchTipTarget;
    /**
     * Vertical list of native ads inside the launcher footer.
     */
    private RecyclerView nativeAdsRecycler;

    /**
     * Compares a literal with itself through endsWith, so it returns true. As a result,
     * initFixFuncButtons skips the protection switch tile and updateMenuItem hides the protection
     * drawer item.
     */
    public boolean isHiderBuild() {
        return "com.app.calculator.vault.hider".endsWith("com.app.calculator.vault.hider");
    }

    /**
     * Setup order matters here: the window flag and the presenter come first, the layout and
     * drawer next, then the grid adapter. The header, drag helper, load request and ad footer all
     * rely on that adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps this window out of screenshots and screen recordings, and blanks its
        // thumbnail in the recent-apps list.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // Runs on every creation, so the system overlay settings screen opens again until the
        // permission is granted.
        requestOverlayPermission();

        // Built before any view because loadApps, called near the end of this method, reports back
        // through this activity's LauncherView callbacks.
        launcherPresenter = new LauncherPresenterImpl(this, this);

        silentInstallGms();

        // The chosen language applies before the screen and its drawer are inflated.
        LanguageHelper.applyLocale(this);
        setContentView(R.layout.activity_launcher);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation icon. syncState sets that icon to
        // match whether the drawer is open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the drawer icons in their own colours instead of the default
        // tint.
        navigationView.setItemIconTintList(null);

        // Fills in both titles from stored settings before the drawer is first opened.
        updateMenuItem(R.id.nav_menu_protect_on_off);
        updateMenuItem(R.id.nav_menu_hide_from_recent);


        //apps area
        launcherRecycler = (RecyclerView) findViewById(R.id.home_launcher);
        // Four tiles per row.
        launcherRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        // Grid taps go to onGuestAppLauncherClick; the position argument is dropped.
        launcherAdapter = new LauncherAdapter(this, (position, item, view) -> onGuestAppLauncherClick(item, view));
        launcherRecycler.addItemDecoration(new ItemSpacingDecoration(this, R.dimen.guest_app_divider));
        launcherRecycler.setAdapter(launcherAdapter);

        AppLog.debug(LOG_TAG, "before initFixFuncBtns");
        // Must come after launcherAdapter exists, since it attaches the tool row as the adapter's
        // header view.
        initFixFuncButtons();


        floatingBtnArea1 = (LinearLayout) findViewById(R.id.floating_btn_area1);
        floatingBtnArea2 = (LinearLayout) findViewById(R.id.floating_btn_area2);
        createShortcutArea1 = (LinearLayout) findViewById(R.id.create_shortcut_area1);
        createShortcutIcon1 = (ImageView) findViewById(R.id.create_shortcut_icon1);
        deleteAppArea1 = (LinearLayout) findViewById(R.id.delete_app_area1);
        deleteAppIcon1 = (ImageView) findViewById(R.id.delete_app_icon1);

        deleteAppArea2 = (LinearLayout) findViewById(R.id.delete_app_area2);
        deleteAppIcon2 = (ImageView) findViewById(R.id.delete_app_icon2);


        // Enables long-press dragging. The callback also shows and hides the drop bars, so it
        // needs the bar views looked up just above.
        new ItemTouchHelper(new DragAndDropCallback()).attachToRecyclerView(launcherRecycler);


        loadingProgress = (ProgressBar) findViewById(R.id.pb_loading);

        // The answer arrives through onAppsLoaded or onLoadError.
        launcherPresenter.loadApps();

        // Runs after initFixFuncButtons, so the ads become the footer once the header is in place.
        initNativeAds();
    }

    /**
     * Handles long-press drags in the launcher grid. It reorders movable tiles and picks a drop
     * bar from the dragged item. It also tracks whether the tile is over the shortcut or delete
     * zone. On release it asks to create a shortcut, asks to delete, or, when nothing moved, opens
     * the tile's tips. Its fields describe one drag at a time and are reset when a new holder
     * starts dragging.
     */
    private class DragAndDropCallback extends ItemTouchHelper.SimpleCallback {

        /**
         * Set on each drag frame by onChildDraw. canDropOver refuses swaps while either one is
         * true, and clearView reads them on release.
         */
        boolean overDeleteZone;
        boolean overShortcutZone;
        /**
         * Fixed when a drag starts and chooses bar 1 over bar 2. dragMoved records whether any
         * swap happened during the drag.
         */
        boolean isGuestDrag;
        boolean dragMoved;
        /**
         * Holder of the drag in progress. Comparing against it keeps a repeated drag-start call
         * for the same holder from resetting state, and limits clearView's release handling to
         * this drag.
         */
        RecyclerView.ViewHolder draggedHolder;
        /**
         * Reused buffer for the location lookups made on every drag frame, so no array is
         * allocated per frame.
         */
        int[] location = new int[2];


        /**
         * Allows dragging in every direction; zero swipe flags turn off swiping.
         */
        DragAndDropCallback() {
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                            | ItemTouchHelper.START | ItemTouchHelper.END,
                    0);
        }

        /**
         * Drag offset stored at the previous distance check. A pair of zeros means onChildDraw has
         * not recorded a reference yet.
         */
        private float lastTouchX = 0f;
        private float lastTouchY = 0f;

        /**
         * Latest drag offset, written by onChildDraw on each frame.
         */
        private float currentX = 1f;
        private float currentY = 1f;

        /**
         * Returns the squared distance between the latest offset and the one stored at the
         * previous call, then makes the latest the new reference, so each call measures motion
         * since the last check. Example: from (10, 5) to (13, 8) gives 9 + 9 = 18. A sum of
         * squares is never negative, so Math.abs does not change it.
         */
        private float computeMoveDistance() {
            float moveSqr =
                    (currentX - lastTouchX) * (currentX - lastTouchX) +
                            (currentY - lastTouchY) * (currentY - lastTouchY);

            lastTouchX = currentX;
            lastTouchY = currentY;

            return Math.abs(moveSqr);
        }

        /**
         * Zero flags block dragging for holders that are not app tiles and for items whose
         * isMovable is false. Any other holder gets the drag directions set in the constructor.
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            try {
                if (!(viewHolder instanceof LauncherAdapter.AppViewHolder)) {
                    return super.makeMovementFlags(0, 0);
                }

                LauncherItem item = launcherAdapter.getItems().get(viewHolder.getAdapterPosition());
                if (!item.isMovable()) {
                    return super.makeMovementFlags(0, 0);
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            return super.getMovementFlags(recyclerView, viewHolder);
        }

        /**
         * Only an AppInfoImportedGuest whose package is installed in ClientContext can be dropped
         * on the shortcut zone; null never qualifies.
         */
        private boolean isShortcutable(LauncherItem item) {
            if (item == null) {
                return false;
            }

            return ClientContext.getInstance().isPackageInstalled(item.getPackageName())
                    && item instanceof AppInfoImportedGuest;

        }

        /**
         * Swaps tiles only on small drag steps. When the squared change since the last check is
         * over 20, about 4.5 pixels, the swap is refused. Example: a step of 3 in x and 3 in y
         * gives 18 and swaps, while 5 in x gives 25 and does not. Each accepted swap saves the
         * whole list through the presenter.
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int originPosition = viewHolder.getAdapterPosition();
            int targetPosition = target.getAdapterPosition();

            if (Math.abs(computeMoveDistance()) > 20) {
                return false;
            }

            // Marks the drag as moved, so clearView does not treat the release as a long-press
            // tap.
            launcherAdapter.moveItem(originPosition, targetPosition);
            dragMoved = true;
            launcherPresenter.saveApps(launcherAdapter.getItems());
            return true;
        }

        /**
         * Swiping is disabled, so there is nothing to handle.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // A long press on a tile starts the drag without any extra handle.
            return true;
        }

        /**
         * Fires when a drag starts or ends. Only the start of a drag on a new app holder resets
         * dragMoved and shrinks the tile to 80 percent. It also slides in the bar that matches the
         * item and hides the other bar.
         */
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (viewHolder instanceof LauncherAdapter.AppViewHolder) {
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    if (draggedHolder != viewHolder) {
                        draggedHolder = viewHolder;
                        dragMoved = false;
                        viewHolder.itemView.setScaleX(0.8f);
                        viewHolder.itemView.setScaleY(0.8f);

                        final LauncherAdapter.AppViewHolder appHolder = (LauncherAdapter.AppViewHolder) viewHolder;

                        LauncherItem draggedItem = launcherAdapter.getItems().get(appHolder.getAdapterPosition());

                        // Decided once per drag; onChildDraw and clearView use it to know which
                        // bar is showing.
                        isGuestDrag = isShortcutable(draggedItem);
                        if (isShortcutable(draggedItem)) {
                            // Each bar is animated only when its visibility actually needs to
                            // change, so a bar already in place is not restarted.
                            if (floatingBtnArea1.getVisibility() == View.GONE) {
                                showBottomAction(floatingBtnArea1);
                                AppLog.debug(LOG_TAG, "hide floatingBtnWithShortcut button");
                            }
                            if (floatingBtnArea2.getVisibility() != View.GONE) {
                                hideBottomAction(floatingBtnArea2);
                                AppLog.debug(LOG_TAG, "show floatingBtn button");
                            }
                        } else {
                            if (floatingBtnArea1.getVisibility() != View.GONE) {
                                hideBottomAction(floatingBtnArea1);
                            }

                            if (floatingBtnArea2.getVisibility() == View.GONE) {
                                showBottomAction(floatingBtnArea2);
                            }
                        }


                    }
                }
            }

            // The base call keeps ItemTouchHelper's own selection handling running for every
            // state, including drag end and non-app holders.
            super.onSelectedChanged(viewHolder, actionState);


        }

        /**
         * Refuses swaps while the tile is over a drop zone, so hovering over the bar does not
         * reorder the grid. Also refuses targets whose item is not movable or has no list
         * position.
         */
        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {

            if (overShortcutZone || overDeleteZone) {
                return false;
            }
            int targetPosition;
            try {
                targetPosition = target.getAdapterPosition();
                LauncherItem targetItem = launcherAdapter.getItems().get(targetPosition);


                AppLog.debug(LOG_TAG, targetItem.toString());
                return targetItem.isMovable();
            } catch (IndexOutOfBoundsException e) {
                return false;
            }
        }

        /**
         * Called when a drag and its settle animation end. Restores the tile's size and
         * background. For this drag's own holder, it then hides the bar and acts on the zone the
         * tile was released over.
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof LauncherAdapter.AppViewHolder) {
                final LauncherAdapter.AppViewHolder appHolder = (LauncherAdapter.AppViewHolder) viewHolder;
                viewHolder.itemView.setScaleX(1f);
                viewHolder.itemView.setScaleY(1f);
                viewHolder.itemView.setBackgroundColor(appHolder.backgroundColor);
            }
            super.clearView(recyclerView, viewHolder);
            if (draggedHolder == viewHolder) {


                // The bar showing is the one onSelectedChanged chose from isGuestDrag.
                final View targetView = isGuestDrag ? floatingBtnArea1 : floatingBtnArea2;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        hideBottomAction(targetView);
                    }
                };
                // Acts only when that bar is visible. Hiding is posted 200 ms later, while the
                // confirm dialog for the chosen zone is built at once.
                if (targetView.getVisibility() == View.VISIBLE) {
                    new Handler(getMainLooper()).postDelayed(runnable, 200);
                    if (overShortcutZone) {
                        confirmCreateShortcut(viewHolder.getAdapterPosition());
                    } else if (overDeleteZone) {
                        confirmDeleteApp(viewHolder.getAdapterPosition());
                    }
                }
                // A long-press released in place, off the bar, opens the hidden app's tips.
                if (!dragMoved && !overShortcutZone && !overDeleteZone && viewHolder.getAdapterPosition() >= 0) {
                    LauncherItem item = launcherAdapter.getItems().get(viewHolder.getAdapterPosition());
                    if (item instanceof AppInfoImportedGuest) {
                        showGuestTips(item, viewHolder.itemView);
                    }
                }
                // Clearing the holder lets the next drag, even of the same tile, go through the
                // start branch of onSelectedChanged again.
                draggedHolder = null;
            }
        }

        /**
         * Runs on each drag frame. Records offsets for computeMoveDistance. While the finger is
         * down, it works out from the tile's position whether the tile is over the bar and which
         * zone, and switches the icons to show the active zone.
         */
        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            // Both zero means there is no reference yet, so the first frame's offset becomes the
            // reference for the first move check.
            if (lastTouchX == 0 && lastTouchY == 0) {
                lastTouchX = dX;
                lastTouchY = dY;
            }

            currentX = dX;
            currentY = dY;

            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                if (isCurrentlyActive) {

                    // Only used to load the zone drawables.
                    Context context = getBaseContext();

                    viewHolder.itemView.getLocationOnScreen(location);
                    // The hit test uses the tile's horizontal centre and its top edge.
                    int x = location[0] + viewHolder.itemView.getWidth() / 2;
                    int y = location[1];

                    if (isGuestDrag) {
                        floatingBtnArea1.getLocationOnScreen(location);
                        // The tile counts as over the bar once its top edge is at or above the
                        // bar's bottom edge. Example: with the bar's top at 0 and height 160, a
                        // tile top at 150 is inside and 170 is not.
                        if (y <= location[1] + floatingBtnArea1.getHeight()) {
                            deleteAppArea1.getLocationInWindow(location);
                            // Left of the delete area's left edge is the shortcut zone; from that
                            // edge rightward is the delete zone.
                            if (x < location[0]) {
                                overShortcutZone = true;
                                overDeleteZone = false;
                                createShortcutIcon1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_shortcut_active));
                                deleteAppIcon1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_delete));
                            } else {
                                overDeleteZone = true;
                                overShortcutZone = false;
                                createShortcutIcon1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_shortcut));
                                deleteAppIcon1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_delete_active));
                            }

                        } else {
                            overShortcutZone = false;
                            overDeleteZone = false;
                            createShortcutIcon1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_shortcut));
                            deleteAppIcon1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_delete));
                        }

                    } else {
                        floatingBtnArea2.getLocationOnScreen(location);
                        // Bar 2 has only a delete zone, so any position over the bar counts as
                        // delete.
                        if (y <= location[1] + floatingBtnArea2.getHeight()) {

                            deleteAppArea2.getLocationInWindow(location);
                            overDeleteZone = true;
                            overShortcutZone = false;
                            deleteAppIcon2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_delete_active));
                        } else {
                            overShortcutZone = false;
                            overDeleteZone = false;
                            deleteAppIcon2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_delete));
                        }
                    }


                }
            }

        }

        /**
         * Returning 0 turns off automatic scrolling when a tile is dragged near the list's edge.
         */
        @Override
        public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
            return 0;
        }
    }

    /**
     * Places the tips popup above the anchor when the anchor's top lies in the lower third of the
     * screen, and below it otherwise. Example: a 1920-pixel-high display gives a limit of 1280, so
     * a view at 1500 gets TOP. Any exception while measuring leaves BOTTOM.
     */
    private int getTipsGravity(View view) {
        int gravity = Gravity.BOTTOM;
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int[] location = new int[2];
            view.getLocationInWindow(location);
            if (location[1] > (dm.heightPixels * 2.0f / 3.0f)) {
                gravity = Gravity.TOP;
            }
        } catch (Exception e) {
        }
        return gravity;
    }


    /**
     * Shows a popup on a hidden app's tile with a hide or unhide action and a launch action. The
     * tile is enlarged to 1.2 while the popup is open and scaled back to 1.0 on dismiss.
     */
    private void showGuestTips(final LauncherItem item, final View anchor) {

        View tipsView = LayoutInflater.from(this).inflate(R.layout.layout_tips_when_launche_guest, null);
        final TextView hideUnhideText = (TextView) tipsView.findViewById(R.id.tv_hide_unhide);
        final TextView launchText = (TextView) tipsView.findViewById(R.id.tv_launche_guest);
        // Looks up the same view as launchText, so the launch label and its click target are one
        // view.
        TextView launchButton = (TextView) tipsView.findViewById(R.id.tv_launche_guest);

        // The dismiss listener undoes the scale-up applied to the anchor below.
        final TipsPopup tipsDialog = new TipsPopup.Builder(this).anchorView(anchor).gravity(getTipsGravity(anchor))
                .dismissOnOutsideTouch(true).dismissOnInsideTouch(false)
                .arrowColor(Color.BLACK).contentView(tipsView, 0).showArrow(false).dismissOnOutsideTouch(false)
                .animated(true).backgroundColor(Color.WHITE).onDismissListener(new TipsPopup.OnDismissListener() {
                    @Override
                    public void onDismiss(TipsPopup popup) {
                        AppUtils.scaleView(anchor, 1.2f, 1.0f);
                    }
                }).build();
        // the "isHiden" label is disabled while the app is still visible, so hiding is offered
        final boolean canHide = !((TextView) anchor.findViewById(R.id.isHiden)).isEnabled();
        // The labels come in pairs by state: the hide offer goes with launching a clone, and the
        // unhide offer with a plain launch.
        if (canHide) {
            hideUnhideText.setText(R.string.tips_btn_hide);
            launchText.setText(R.string.tips_btn_launch_clone);
        } else {
            hideUnhideText.setText(R.string.tips_btn_unhide);
            launchText.setText(R.string.tips_btn_launch);
        }

        AppUtils.scaleView(anchor, 1.0f, 1.2f);

        // Both branches close any prompt still showing before storing the new one in the shared
        // field.
        hideUnhideText.setOnClickListener(v -> {
            if (canHide) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Stored in the shared field so its own buttons, and later prompts, can dismiss
                // it.
                dialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.tips_to_hide_guest_title)
                        .setMessage(R.string.tips_to_hide_guest_msg)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.guide_3_title, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                tipsDialog.dismiss();
                                dialog.dismiss();
                                // Closes both the tips popup and this dialog before hiding the
                                // package.
                                AppUtils.hideGuestApp(MainActivity.this, item.getPackageName());
                            }
                        })
                        .create();
                // This call targets the hide confirmation button.
                AppUtils.enableButtonAfter(dialog, DialogInterface.BUTTON_POSITIVE, 6000);
                dialog.show();
            } else {
                // Unhide path: a message-only confirmation whose positive button unhides the
                // package.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                String tips = getResources().getString(R.string.tips_to_unhide_guest);
                dialog = new AlertDialog.Builder(MainActivity.this)
                        .setMessage(tips)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.launche_abi_64_app_comfirm_install, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                tipsDialog.dismiss();
                                dialog.dismiss();
                                // Closes the popup and dialog first, then unhides by the item's
                                // package name.
                                AppUtils.unhideGuestApp(MainActivity.this, item.getPackageName());
                            }
                        })
                        .create();
                dialog.show();
            }
        });

        // Closes the popup, then goes through the full launchApp checks.
        launchButton.setOnClickListener(v -> {
            tipsDialog.dismiss();
            launchApp(item);
        });

        tipsDialog.show();
    }

    /**
     * Builds a footer holding a vertical ad list, appends it to the launcher grid, and asks
     * AdManager to fill that adapter.
     */
    private void initNativeAds() {
        View footerView = LayoutInflater.from(this).inflate(R.layout.layout_launcher_native_ads_area, null, false);
        nativeAdsRecycler = (RecyclerView) footerView.findViewById(R.id.native_ads);

        AdAdapter adAdapter = NativeAdsProvider.createNativeAdAdapter(this);
        nativeAdsRecycler.setAdapter(adAdapter);

        nativeAdsRecycler.setLayoutManager(new LinearLayoutManager(this));

        // Adds the spacing between ads set by the native_ads_divider dimension.
        nativeAdsRecycler.addItemDecoration(new NativeAdsSpacingDecoration(this, R.dimen.native_ads_divider));

        launcherAdapter.addFooterView(footerView);

        AdManager.getInstance().loadAd(this, null, adAdapter);
    }

    /**
     * The add tile opens the import fragment over the whole content area, and an imported guest
     * app launches. Any other tile type does nothing.
     */
    private void onGuestAppLauncherClick(LauncherItem item, View view) {
        AppLog.debug(LOG_TAG, "onGuestAppLauncerClick ");
        if (item instanceof AddAppItem) {
            // Created once, with empty arguments, and reused for later opens.
            if (fromOsImportFragment == null) {
                fromOsImportFragment = ImportAppsFragment.newInstance("", "");
            }
            fromOsImportOpened = true;
            AppLog.debug(LOG_TAG, "onGuestAppLauncerClick 111111");
            // Adding to the back stack lets Back take the fragment down. commitAllowingStateLoss
            // lets the commit run even after the activity has saved its state.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fromOsImportFragment, "from_os_import")
                    .show(fromOsImportFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else if (item instanceof AppInfoImportedGuest) {
            launchApp(item);
        }
    }

    /**
     * Back first closes an open drawer. Otherwise the default handling runs. If the import
     * fragment was open, it is then removed explicitly and the flag is cleared. If it was not
     * open, the vault is released, since in that case Back is leaving this screen.
     */
    @Override
    public void onBackPressed() {


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
            if (fromOsImportOpened) {
                getSupportFragmentManager().beginTransaction()
                        .remove(fromOsImportFragment)
                        .commitAllowingStateLoss();
                fromOsImportOpened = false;
            } else {
                VaultProvider.getInstance().release();
            }

        }
    }

    /**
     * Each return to this screen asks for the PIN: first-time setup when none is stored, otherwise
     * an access check. It also stops the floating button service and refreshes the protection
     * entries, which another screen may have changed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!VaultProvider.getInstance().isPinSet(this)) {
            VaultProvider.getInstance().startPinSetup(this, false);
        } else {
            VaultProvider.getInstance().checkAccess(this);
        }

        // The floating button service is stopped while this screen is in front.
        ClientContext.getInstance().getContext().stopService(LjFloatButtonService.newIntent());
        refreshMenuState();
        // Paired with the onActivityPaused call in onPause, so the tracker sees each resume and
        // pause of this screen.
        ActivityTracker.getInstance(this).onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.getInstance(this).onActivityPaused(this);
    }

    /**
     * Builds the header row of tool tiles in a 4-column grid and adds it as the launcher adapter's
     * header view. Because isHiderBuild returns true, the row holds four tiles: gallery, main
     * album, photos and app info. Clicks dispatch by item type to the matching tool or action.
     */
    private void initFixFuncButtons() {

        if (!isHiderBuild()) {
            // Reached only when isHiderBuild returns false, which its literal comparison rules
            // out.
            toolItems.add(new ProtectSwitchItem(this));
        }
        toolItems.add(new GalleryToolItem(this));
        toolItems.add(new MainAlbumToolItem(this));
        toolItems.add(new PhotosToolItem(this));
        toolItems.add(new AppInfoItem(this));


        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_launcher_fix_fun_btn_erea, null, false);
        fixFuncRecycler = (RecyclerView) headerView.findViewById(R.id.fix_func_view);
        fixFuncRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        fixFuncRecycler.addItemDecoration(new ItemSpacingDecoration(this, R.dimen.guest_app_divider));
        fixFuncAdapter = new FixFuncAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, LauncherItem item, View view) {
                if (item instanceof ProtectSwitchItem) {
                    toggleProtection();
                } else if (item instanceof GalleryToolItem) {
                    ToolLauncher.openGallery(MainActivity.this);
                } else if (item instanceof MainAlbumToolItem) {
                    ToolLauncher.openMainAlbum(MainActivity.this);
                } else if (item instanceof PhotosToolItem) {
                    ToolLauncher.openPhotos(MainActivity.this);
                } else if (item instanceof AppInfoItem) {
                    // The app info tile unhides whatever package that item reports.
                    AppUtils.unhideGuestApp(MainActivity.this, item.getPackageName());
                }
            }
        });

        fixFuncRecycler.setAdapter(fixFuncAdapter);

        // Passes the shared toolItems list, the same one refreshProtectItem later scans.
        fixFuncAdapter.setItems(toolItems);

        launcherAdapter.addHeaderView(headerView);

    }

    /**
     * Removes the lock switch entry right after inflating, so the toolbar shows only the other
     * entries of R.menu.main.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.removeItem(R.id.main_activity_action_lock_switch);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        } else if (id == R.id.main_activity_action_lock_switch) {
            toggleProtection();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets one drawer item's title from stored state. Ids other than the two handled here, and
     * items missing from the menu, are ignored.
     */
    private void updateMenuItem(int menuItemId) {

        MenuItem item = navigationView.getMenu().findItem(menuItemId);
        if (item == null) {
            return;
        }
        if (menuItemId == R.id.nav_menu_protect_on_off) {
            if (isHiderBuild()) {
                item.setVisible(false);
                // hide this menu item
            } else {
                if (PrefsHelper.isProtectOn()) {
                    item.setTitle(R.string.menu_item_protect_on);
                } else {
                    item.setTitle(R.string.menu_item_protect_off);
                }
            }
        } else if (menuItemId == R.id.nav_menu_hide_from_recent) {
            // Recent mode 1 is what the hide button in toggleHideFromRecent stores, so the item
            // then offers to show the app in recents again.
            String showHide = ClientSettings.getInstance().getRecentMode() == 1 ?
                    getResources().getString(R.string.menu_item_show_recents)
                    : getResources().getString(R.string.menu_item_hide_recent);
            item.setTitle(showHide);
        }
    }

    /**
     * Dispatches a drawer tap by id. Every tap then closes the drawer and returns true, which
     * marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_menu_feedback) {
            openFeedback();
        } else if (id == R.id.nav_menu_hide_from_recent) {
            toggleHideFromRecent();
        } else if (id == R.id.nav_menu_language) {
            chooseLanguage();
        } else if (id == R.id.nav_menu_notification) {
            showNotificationSettings();
        } else if (id == R.id.nav_menu_protect_on_off) {
            toggleProtection();
        } else if (id == R.id.nav_menu_rate_us) {
            rateApp();
        } else if (id == R.id.nav_menu_reset_pin) {
            resetPin();
        } else if (id == R.id.nav_menu_contactus_facebook) {
            contactFacebook();
        } else if (id == R.id.nav_menu_contactus_whatsapp) {
            contactWhatsapp();
        } else if (id == R.id.nav_menu_contactus_qq) {
            contactQqGroup();
        }

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        return true;
    }

    private void contactQqGroup() {
        openQqQrCard("YOUR_QQ_GROUP_KEY");
    }

    /**
     * Appends the key to a percent-encoded page address inside a custom-scheme deep link. Returns
     * false when starting the activity throws, for example when no installed app handles that
     * scheme.
     */
    public boolean openQqQrCard(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + key));

        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    private void contactFacebook() {
        openUrl(getString(R.string.url_facebook_group));
    }

    private void contactWhatsapp() {
        openUrl(getString(R.string.url_whatsapp_group));
    }

    /**
     * Hands the address to any app that handles ACTION_VIEW; an exception from startActivity is
     * not caught here.
     */
    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * With protection on, shows the dialog to turn it off or reset the PIN; with it off, opens the
     * guide screen that leads to turning it on.
     */
    private void toggleProtection() {
        if (PrefsHelper.isProtectOn()) {
            showProtectDialog();
        } else {
            openGuide();
        }
    }

    /**
     * Starts PIN setup with the flag set to true; onResume passes false for first-time setup.
     */
    private void resetPin() {
        VaultProvider.getInstance().startPinSetup(this, true);
    }

    /**
     * The choice index is stored directly as the notification mode: 0 for total, 1 for every, 2
     * for none. The stored mode preselects the matching row, and the dialog closes as soon as a
     * row is chosen.
     */
    private void showNotificationSettings() {
        int checkedItem;
        String[] items = new String[]{getString(R.string.notification_total), getString(R.string.notification_every), getString(R.string.notification_none)};
        checkedItem = ClientSettings.getInstance().getNotificationMode();

        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.notification)
                .setTitle(getString(R.string.notification_title))
                .setSingleChoiceItems(items, checkedItem,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClientSettings.getInstance().setNotificationMode(which);
                                dialog.dismiss();
                            }
                        })
                .create()
                .show();

    }

    private void openFeedback() {
        startActivity(new Intent(MainActivity.this, FeedbackActivity.class));
    }

    /**
     * Turns off the automatic rate prompt before opening the store page, so tryShowRateUsDialog no
     * longer shows it.
     */
    private void rateApp() {
        PrefsHelper.setRateUsEnabled(false);
        PlayStoreOpener.openStore(this);
    }

    /**
     * Asks whether to hide or show the app in recent tasks, wording the question from the current
     * mode, where 0 asks to hide. The negative button stores 0 and the positive button stores 1,
     * and either one refreshes the drawer title.
     */
    private void toggleHideFromRecent() {

        String text = getString(ClientSettings.getInstance().getRecentMode() == 0 ? R.string.ask_for_hide : R.string.ask_for_show);
        // A local dialog, separate from the shared field, so other prompts do not dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(0)
                .setTitle(getString(R.string.hide_from_recent))
                .setMessage(text)
                .setNegativeButton(
                        getResources().getString(R.string.menu_item_show_recents),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClientSettings.getInstance().setRecentMode(0);
                                updateMenuItem(R.id.nav_menu_hide_from_recent);
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(
                        getResources().getString(R.string.menu_item_hide_recent),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClientSettings.getInstance().setRecentMode(1);
                                updateMenuItem(R.id.nav_menu_hide_from_recent);
                                dialog.dismiss();
                            }
                        }).create();
        dialog.show();
        DialogHelper.applyStyle(this, dialog);
    }

    private void chooseLanguage() {
        LanguageHelper.showLanguageDialog(this);
    }

    /**
     * Three choices: unprotect calls disableProtection, reset goes to PIN setup, and cancel only
     * closes the dialog.
     */
    private void showProtectDialog() {
        if ((this.dialog != null) && (this.dialog.isShowing())) {
            this.dialog.dismiss();
        }
        this.dialog = new AlertDialog.Builder(this)
                .setIcon(0)
                .setTitle(getResources().getString(R.string.protect_on_dialog_head_text))
                .setMessage(getResources().getString(R.string.protect_on_dialog_mesg_text))
                .setNegativeButton(getResources().getString(R.string.protect_on_dialog_unprotect), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        MainActivity.this.dialog.dismiss();
                        disableProtection();
                    }
                })

                .setNeutralButton(getResources().getString(R.string.protect_on_dialog_reset), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        MainActivity.this.dialog.dismiss();
                        resetPin();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.protect_on_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        MainActivity.this.dialog.dismiss();
                    }
                }).create();
        this.dialog.show();
        DialogHelper.applyStyle(this, this.dialog);
    }


    private void openGuide() {
        startActivity(new Intent(this, GuideActivity.class));
    }

    /**
     * Refreshes the menu right after disabling, so the drawer title and switch tile match the new
     * state without waiting for onResume.
     */
    private void disableProtection() {
        VaultProvider.getInstance().disable(this);
        refreshMenuState();
    }


    /**
     * Updates both places that show the protection state: the header tile and the drawer item.
     */
    private void refreshMenuState() {
        refreshProtectItem();
        updateMenuItem(R.id.nav_menu_protect_on_off);
    }

    /**
     * Refreshes only the first ProtectSwitchItem in toolItems; when the list holds none, nothing
     * changes.
     */
    private void refreshProtectItem() {
        for (LauncherItem item : this.toolItems) {
            if (item instanceof ProtectSwitchItem) {
                fixFuncAdapter.refreshItem(item);
                return;
            }
        }
    }


    /**
     * Called by the import fragment. A null or empty selection returns at once and leaves the
     * fragment open. Otherwise the fragment is popped off the back stack and the selection is
     * passed on for import.
     */
    @Override
    public void importApps(ArrayList<SelectedAppInfo> selectedApps) {

        if (selectedApps == null || selectedApps.isEmpty()) {
            return;
        }

        AppLog.debug(LOG_TAG, "selected app count = " + selectedApps.size());

        if (fromOsImportOpened) {
            getSupportFragmentManager().popBackStack();

            fromOsImportOpened = false;
        }

        addSelectedApps(selectedApps);

    }

    /**
     * For each selected app, scans the launcher for a tile with the same package: an imported
     * guest, or a shortcut tile that has a shortcut. The presenter is asked to import only apps
     * that are not found. Empty package names on either side never match, so a selection with an
     * empty name always reaches importApp. Example: selecting a and b with a already in the grid
     * imports only b.
     */
    private void addSelectedApps(ArrayList<SelectedAppInfo> selectedApps) {

        for (SelectedAppInfo appInfo : selectedApps) {
            boolean isInLauncher = false;
            for (LauncherItem item : launcherAdapter.getItems()) {
                if (item instanceof AppInfoImportedGuest) {
                    AppInfoImportedGuest importAppItem = ((AppInfoImportedGuest) item);

                    if (TextUtils.isEmpty(importAppItem.getPackageName())) {
                        continue;
                    }

                    if (TextUtils.isEmpty(appInfo.packageName)) {
                        continue;
                    }

                    // The scan breaks on the first true result, so after the loop this flag says
                    // whether any tile matched.
                    isInLauncher = importAppItem.getPackageName().equals(appInfo.packageName);
                    if (isInLauncher) {
                        break;
                    }
                } else if (item instanceof ShortcutAppItem) {
                    ShortcutAppItem shortcutAppItem = ((ShortcutAppItem) item);
                    // Every shortcut tile scanned has its checked flag cleared, whether or not its
                    // package matches, until the scan stops at a match.
                    shortcutAppItem.checked = false;
                    if (shortcutAppItem.getShortcut() == null) {
                        continue;
                    }
                    if (TextUtils.isEmpty(shortcutAppItem.getPackageName())) {
                        continue;
                    }

                    if (TextUtils.isEmpty(appInfo.packageName)) {
                        continue;
                    }

                    isInLauncher = shortcutAppItem.getPackageName().equals(appInfo.packageName);
                    if (isInLauncher) {
                        break;
                    }
                }
            }
            if (!isInLauncher) {
                AppLog.debug(LOG_TAG, "to add app: " + appInfo.packageName);
                launcherPresenter.importApp(appInfo);
            }
        }
    }

    /**
     * Prompts to install the 64-bit helper package. Confirming records the intent, then opens the
     * store through a market link, or through the web store page when no app resolves that link.
     */
    private void showInstall64Dialog(final String packageName) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }


        dialog = new AlertDialog.Builder(this)
                .setIcon(0)
                .setMessage(getResources().getString(R.string.launch_abi_64_app_msg))
                .setPositiveButton(R.string.launche_abi_64_app_comfirm_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AdIntentionTracker.getInstance().trackHelperInstall(MainActivity.this, packageName);
                        String id = "com.calculator.vault.hider.hider64helper";
                        Uri uri = Uri.parse("market://details?id=" + id);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        // NEW_TASK lets the store open in its own task.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (it.resolveActivity(getPackageManager()) != null) {
                            startActivity(it);
                        } else {
                            it.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + id));
                            startActivity(it);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.launche_abi_64_app_later_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        DialogHelper.applyStyle(this, dialog);
    }

    /**
     * Launch path for a tile. Guest apps first record a launch event with their ABI details, and a
     * 64-bit app without the helper installed stops at the install prompt. A package installed in
     * ClientContext with intercept mode 1 then needs confirmation; everything else launches at
     * once. Every launch passes a LaunchFailureCallback carrying the app's name.
     */
    private void launchApp(final LauncherItem item) {
        if (item instanceof GuestAppItem) {

            GuestAppItem guestAppItem = (GuestAppItem) item;

            boolean abi64HelperInstalled = ClientContext.getInstance().isPackageInstalled("com.calculator.vault.hider.hider64helper");
            // When the helper is missing, the text "null" is logged, not a null reference.
            String abi64HelperPkg = abi64HelperInstalled ? "com.calculator.vault.hider.hider64helper" : "null";

            // SUPPORTED_ABIS[0] is the device's preferred ABI on API 21 and later; older releases
            // only provide CPU_ABI.
            String deviceAbi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;

            AdIntentionTracker.getInstance().trackLaunch(this,
                    guestAppItem.getPackageName(),
                    guestAppItem.requires64Bit(),
                    guestAppItem.getAbiInfo(),
                    abi64HelperPkg,
                    deviceAbi);

            if (guestAppItem.requires64Bit() && !abi64HelperInstalled) {
                showInstall64Dialog(guestAppItem.getPackageName());
                return;
            }
        }

        String pkg = item.getPackageName();
        // Mode 1 for this package means the user must confirm before it opens.
        if (ClientContext.getInstance().isPackageInstalled(pkg)
                && PrefsHelper.getLaunchInterceptMode(pkg) == 1) {
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            String name = item.getName();
            try {
                String msg = name + " " + getResources().getString(R.string.launch_intercept_dialog_mesg_text);
                this.dialog = new AlertDialog.Builder(this)
                        .setIcon(0)
                        .setTitle(String.format(getResources().getString(R.string.launch_intercept_dialog_head_text), name))
                        .setMessage(msg)
                        .setPositiveButton(getResources().getString(R.string.launch_intercept_dialog_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                MainActivity.this.dialog.dismiss();
                                launcherPresenter.launchApp(item, new LaunchFailureCallback(item.getName()));
                            }
                        })
                        .create();
                this.dialog.show();
                DialogHelper.applyStyle(this, this.dialog);
            } catch (Exception e) {
                Logger.error(LOG_TAG, "launchApp dialog exception", e);
                launcherPresenter.launchApp(item, new LaunchFailureCallback(item.getName()));
            }
        } else {
            launcherPresenter.launchApp(item, new LaunchFailureCallback(item.getName()));
        }

    }

    /**
     * Places the bar one action bar height above its resting spot and slides it down to 0 over 500
     * ms. The toolbar is hidden at once, so the bar takes its place.
     */
    @Override
    public void showBottomAction(View target) {
        target.setTranslationY(-AppUtils.getActionBarHeight(this));
        target.setVisibility(View.VISIBLE);
        target.animate().translationY(0).setDuration(500).start();
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Slides the bar up by one action bar height over 500 ms. The bar becomes GONE and the toolbar
     * returns only when the animation ends or is cancelled, so visibility checks during the slide
     * still see VISIBLE.
     */
    @Override
    public void hideBottomAction(final View target) {
        target.setTranslationY(0);
        ObjectAnimator animator = ObjectAnimator.ofFloat(target,
                "translationY",
                0,
                -AppUtils.getActionBarHeight(this));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                target.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                target.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(500);
        animator.start();
    }

    /**
     * No work is needed when a presenter task starts or ends; loading state goes through
     * showLoading and hideLoading.
     */
    @Override
    public void onTaskStart() {
    }

    @Override
    public void onTaskEnd() {
    }

    @Override
    public void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingProgress.setVisibility(View.GONE);
    }


    /**
     * Copies the loaded items and appends the add tile, so the list always holds at least that
     * tile. The presenter then arranges the order, which is saved and shown. The rate prompt may
     * follow, and the tutorial is posted to run after the grid lays out the new items.
     */
    @Override
    public void onAppsLoaded(List<LauncherItem> items) {
        hideLoading();
        ArrayList<LauncherItem> list = new ArrayList<>();
        if (items != null && items.size() > 0) {
            list.addAll(items);
        }
        list.add(new AddAppItem(this));

        // The presenter returns the list to use; its order is what gets saved and displayed.
        list = launcherPresenter.arrangeApps(list);

        launcherPresenter.saveApps(list);

        launcherAdapter.setItems(list);

        hideLoading();


        tryShowRateUsDialog();
        // Posting waits for the grid to bind holders, which the tutorial needs to find the add
        // tile's view.
        launcherRecycler.post(this::showTutorialTipsOnFirstRun);
    }

    /**
     * Finds the first add tile with a bound view holder and starts the two-step tutorial on it and
     * the toolbar. The flag is stored before showing, so the tutorial runs once. If no holder is
     * found, the flag stays false and the next load tries again.
     */
    private void showTutorialTipsOnFirstRun() {
        if (PrefsHelper.getBoolean(this, TUTORIAL_SHOWN_KEY, false)) {
            return;
        }
        List<LauncherItem> items = launcherAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            RecyclerView.ViewHolder holder = launcherRecycler.findViewHolderForAdapterPosition(i);
            if (items.get(i) instanceof AddAppItem && holder != null) {
                addAppTipTarget = holder.itemView;
                lockSwitchTipTarget = toolbar;
                PrefsHelper.putBoolean(this, TUTORIAL_SHOWN_KEY, true);
                showTutorialTips(this, addAppTipTarget, lockSwitchTipTarget);
                return;
            }
        }
    }

    /**
     * Shows the rate prompt while it is enabled and the open count is at least 2; on the first
     * open the count check fails and nothing appears. Back cannot cancel it, so one of three
     * buttons must be chosen. Later only closes the prompt; never and yes turn it off, and yes
     * also opens the store.
     */
    private void tryShowRateUsDialog() {
        if (PrefsHelper.isRateUsEnabled() && PrefsHelper.getOpenCount() >= 2) {
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            View view = getLayoutInflater().inflate(R.layout.layout_rate_us_dialog_mesg_view, (ViewGroup) findViewById(R.id.layoute_rate_us_dialog_mesg_view));
            // Kept for the positive button, which opens the store with this activity.
            final MainActivity activity = this;
            this.dialog = new AlertDialog.Builder(this)
                    .setIcon(0)
                    .setTitle(getResources().getString(R.string.rate_us_dialog_head_text, getString(R.string.app_name)))
                    .setView(view)
                    .setNegativeButton(getResources().getString(R.string.rate_us_dialog_later), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            MainActivity.this.dialog.dismiss();
                        }
                    })
                    .setNeutralButton(getResources().getString(R.string.rate_us_dialog_never), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            MainActivity.this.dialog.dismiss();
                            PrefsHelper.setRateUsEnabled(false);
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.rate_us_dialog_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            MainActivity.this.dialog.dismiss();
                            PrefsHelper.setRateUsEnabled(false);
                            PlayStoreOpener.openStore(activity);
                        }
                    })
                    .setCancelable(false)
                    .create();
            Logger.debug(LOG_TAG, "tryShowRateUsDialog show dialog");
            // A failure while styling or showing is logged, and the screen carries on without the
            // prompt.
            try {
                DialogHelper.applyStyle(this, this.dialog);
                this.dialog.show();
            } catch (Exception e) {
                Logger.error(LOG_TAG, "tryShowRateUsDialog show dialog faild", e);
            }
        }
    }


    /**
     * Logs and reports the failure, hides the spinner, and replaces any prompt with a retry
     * dialog. Retry calls loadApps again, which reports back through onAppsLoaded or here.
     */
    @Override
    public void onLoadError(Throwable throwable) {
        Logger.error(LOG_TAG, "loadError", throwable);
        BugReporterProxy.getInstance().reportException(throwable, getPackageName(),
                "MAIN", "LOAD_ERROR", null);
        hideLoading();
        if ((this.dialog != null) && (this.dialog.isShowing())) {
            this.dialog.dismiss();
        }
        this.dialog = new AlertDialog.Builder(this)
                .setIcon(0)
                .setTitle("Load Apps Error")
                .setMessage("Unexpected error happened, please retry later!")
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        MainActivity.this.dialog.dismiss();
                        launcherPresenter.loadApps();
                    }
                }).create();
        this.dialog.show();
        DialogHelper.applyStyle(this, this.dialog);
    }

    /**
     * Puts an app tile in the grid. The first tile with the same package is replaced in place when
     * an ImportedAppItem arrives for an AppInfoImportedGuest, or an AppInfoImportedGuest arrives
     * for either type. Otherwise the tile is appended and the list saved. Example: a second
     * ImportedAppItem for a package that already has one matches no branch and is appended.
     */
    @Override
    public void addAppToLauncher(LauncherItem app) {
        AppLog.debug(LOG_TAG, "enter addAppToLauncher  ; app=", app.getPackageName());

        boolean replaced = false;
        List<LauncherItem> data = this.launcherAdapter.getItems();
        // With no item list yet, the app is dropped.
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            LauncherItem oldItem = data.get(i);
            // Tiles for other packages are skipped.
            if (!app.getPackageName().equals(oldItem.getPackageName())) {

            } else if ((app instanceof ImportedAppItem) && (oldItem instanceof AppInfoImportedGuest)) {
                replaced = true;
                launcherAdapter.replaceItem(i, app);
                break;
            } else if (((app instanceof AppInfoImportedGuest) && (oldItem instanceof ImportedAppItem)) || ((app instanceof AppInfoImportedGuest) && (oldItem instanceof AppInfoImportedGuest))) {
                replaced = true;
                launcherAdapter.replaceItem(i, app);
                break;
            }
        }
        AppLog.debug(LOG_TAG, "addAppToLauncher pkg:" + app.getPackageName() + " replace:", replaced);


        // Only the append path saves here; a replacement is not saved from this method.
        if (!replaced) {
            this.launcherAdapter.addItem(app);
            this.launcherPresenter.saveApps(this.launcherAdapter.getItems());
        }
        AppLog.debug(LOG_TAG, "addAppToLauncher leave " + app.getPackageName());

    }

    /**
     * Removes the tile, then saves the shortened list so the stored order matches the grid.
     */
    @Override
    public void removeApp(LauncherItem app) {
        this.launcherAdapter.removeItem(app);
        this.launcherPresenter.saveApps(this.launcherAdapter.getItems());
    }

    /**
     * Updates the tile for an install that finished, then stops unless the result carries an
     * error. Only the exact disk-space message shows a dialog naming the package and the error;
     * any other error is only logged. Null results and a finishing activity are ignored, so no
     * dialog is attached to a closing window.
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    public void onInstallFinished(InstallResult installResult, LauncherItem data) {
        if (installResult == null) {
            return;
        }
        if (isFinishing()) {
            return;
        }


        this.launcherAdapter.onInstallFinished(installResult.packageName);
        this.launcherAdapter.refreshPackage(installResult.packageName);

        String error = installResult.error;
        if (error == null) {
            return;
        }
        Log.d("LjDebug", "import app error: " + error);
        if (!error.equals("No enough space left on disk.")) {
            return;
        }


        this.dialog = new AlertDialog.Builder(this)
                .setIcon(0)
                .setTitle(getResources().getString(R.string.import_app_fail_dialog_head_text, installResult.packageName))
                .setMessage(getResources().getString(R.string.import_app_fail_dialog_mesg_text, installResult.error))
                .setPositiveButton(getResources().getString(R.string.import_app_fail_dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        MainActivity.this.dialog.dismiss();
                    }
                }).create();
        this.dialog.show();
        DialogHelper.applyStyle(this, this.dialog);
    }

    @Override
    public void updateApp(LauncherItem app) {
        // Passes the changed item to the adapter, which finds and redraws the matching tile.
        this.launcherAdapter.updateItem(app);
    }

    @Override
    public List<LauncherItem> findApps(String pkgName, int excludeFlags) {
        // Searches the grid's current items, so results reflect unsaved reordering as well.
        return this.launcherAdapter.findItems(pkgName, excludeFlags);
    }

    /**
     * Emits a single true on an I/O thread and observes it on the main thread, where the only
     * effect is the log line.
     */
    @Override
    public void silentInstallGms() {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            emitter.onNext(true);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver() {
            @Override
            public void onNext(Object o) {
                handleResult((Boolean) o);
            }

            public void handleResult(Boolean finished) {
                Logger.info(LOG_TAG, "silentInstallGms finished: %s", finished);
            }
        });
    }

    /**
     * Shows a fixed title and message pointing to the phone's permission settings. The dialog is
     * local, so it leaves the shared dialog field alone.
     */
    public void showLaunchFailedDialog(int error, String appName) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(0)
                .setTitle("Launch Failed")
                .setMessage("Goto Settings Permission Management of your phone and enable some permissions of 64bit support library to make it can be launched by other apps")
                .setPositiveButton(getResources().getString(R.string.import_app_fail_dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
        DialogHelper.applyStyle(this, dialog);
    }

    /**
     * Holds the tile's name from launch time and turns a launch failure report into the
     * launch-failed dialog on this activity.
     */
    public class LaunchFailureCallback implements LaunchCallback {
        private String appName;

        public LaunchFailureCallback(String appName) {
            this.appName = appName;
        }

        @Override
        public void onLaunchFailed(int error) {
            MainActivity.this.showLaunchFailedDialog(error, appName);
        }
    }

    /**
     * Looks up the item at confirm time from the position clearView passed in. Yes asks the
     * presenter to create its shortcut; No just closes.
     */
    private void confirmCreateShortcut(final int adapterPosition) {
        Log.e(LOG_TAG, "to createShortcut ");
        final LauncherItem item = launcherAdapter.getItems().get(adapterPosition);
        new AlertDialog.Builder(this)
                .setTitle("Create Shortcut")
                .setMessage("Do you want to create shortcut of " + item.getName() + "?")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> launcherPresenter.createShortcut(item))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Same flow as the shortcut prompt, but Yes asks the presenter to delete the item.
     */
    private void confirmDeleteApp(final int adapterPosition) {
        final LauncherItem item = launcherAdapter.getItems().get(adapterPosition);
        new AlertDialog.Builder(this)
                .setTitle("Delete app")
                .setMessage("Do you want to delete " + item.getName() + "?")
                .setPositiveButton(android.R.string.yes,
                        (dialog, which) -> launcherPresenter.deleteApp(item))
                .setNegativeButton(android.R.string.no,
                        null)
                .show();
    }

    /**
     * Click contract for tiles: the position, the item and the tile's view. FixFuncAdapter takes
     * it here, and the launcher adapter's lambda has the same shape.
     */
    public interface ItemClickListener {
        void onItemClick(int pos, LauncherItem app, View view);
    }

    /**
     * Three consecutive request codes, 1000 to 1002, held as mutable public statics.
     */
    public static class RequestCodes {
        public static int CODE_FIRST = 1000;
        public static int CODE_SECOND = 1001;
        public static int CODE_THIRD = 1002;
    }

    /**
     * On Android 6.0 and later, opens the overlay permission screen for this package when drawing
     * over other apps is not yet allowed. Earlier releases grant it through the manifest at
     * install.
     */
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())));
            }
        }
    }

    /**
     * Builds two highlights with the same styling, first on the toolbar for the lock switch and
     * then on the add tile, and shows them in that order. Neither can be dismissed by tapping
     * outside, so the user taps through both. Only the toolbar target is tinted.
     */
    private void showTutorialTips(Activity activity, View addAppTarget, View lockSwitchTarget) {
        TapTarget lockSwitchTip = TapTarget.forView(lockSwitchTarget, activity.getString(R.string.tips_title_lock_switch), activity.getString(R.string.tips_content_lock_switch))
                .outerCircleColor(R.color.tips_bg_lock_switch)
                .outerCircleAlpha(0.96f)
                .targetCircleColor(R.color.white)
                .textColor(R.color.white)
                .titleTextColor(R.color.white)
                .descriptionTextColor(R.color.white)
                .dimColor(R.color.black)
                .transparentTarget(false)
                .tintTarget(true)
                .textTypeface(Typeface.SANS_SERIF)
                .titleTextSize(24)
                .descriptionTextSize(15)
                .targetRadius(60)
                .drawShadow(true)
                .cancelable(false);

        TapTarget addAppTip = TapTarget.forView(addAppTarget, activity.getString(R.string.tips_title_add_app), activity.getString(R.string.tips_content_add_app))
                .outerCircleColor(R.color.tips_bg_add_apps)
                .outerCircleAlpha(0.96f)
                .targetCircleColor(R.color.white)
                .textColor(R.color.white)
                .titleTextColor(R.color.white)
                .descriptionTextColor(R.color.white)
                .dimColor(R.color.black)
                .transparentTarget(false)
                .tintTarget(false)
                .textTypeface(Typeface.SANS_SERIF)
                .titleTextSize(24)
                .descriptionTextSize(15)
                .targetRadius(60)
                .drawShadow(true)
                .cancelable(false);
        // The sequence shows its targets one after another in the order passed.
        new TapTargetSequence(activity).targets(lockSwitchTip, addAppTip).start();
    }
}
