/*
 * Lists the album folders found under the configured root directory and lets the user open, delete
 * or create them, or launch import and camera capture into the camera directory. Each refresh runs
 * FolderLoadTask on a background pool. Its result is diffed against the current list, stored as
 * the new list and handed to AlbumFolderAdapter. Refresh runs on every resume, on swipe, and on
 * every return from a launched activity. The albumFolders field is the shared state that refresh
 * replaces and that open, delete and create read or extend. Any unfinished previous load is
 * cancelled before a new one starts and when the screen is destroyed. Storage permission is
 * requested once at creation.
 */
package com.lanrelor.ngallery.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.DiffUtil;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrelor.ngallery.GalleryLauncher;
import com.lanrelor.ngallery.R;
import com.lanrelor.ngallery.listener.ItemClickListener;
import com.lanrelor.ngallery.util.FileUtils;
import com.lanrelor.ngallery.util.KeyboardUtils;
import com.lanrelor.ngallery.util.Logger;
import com.seltatra.util.TagUtils;
import com.lanrelor.ngallery.model.AlbumFile;
import com.lanrelor.ngallery.model.AlbumFolder;
import com.lanrelor.ngallery.task.FolderLoadTask;
import com.lanrelor.ngallery.ui.adapter.AlbumFolderAdapter;
import com.lanrelor.ngallery.ui.decoration.DividerItemDecoration;
import com.lanrelor.ngallery.ui.widget.floatingbutton.FloatingActionsMenu;
import com.seltatra.lib.permission.PermissionHelper;
import com.seltatra.lib.permission.PermissionUnit;

import java.io.File;
import java.util.ArrayList;

public class AlbumActivity extends AppCompatActivity {

    /**
     * Tag passed to Logger so this screen's debug lines can be told apart.
     */
    private static final String TAG = TagUtils.getTag(AlbumActivity.class);
    private SwipeRefreshLayout refreshLayout;
    private Toolbar toolbar;

    private View emptyView;

    private AlbumFolderAdapter albumAdapter;
    /**
     * Starts as an empty list rather than null, so the size checks and DiffUtil's old-list size
     * work before the first load finishes.
     */
    private ArrayList<AlbumFolder> albumFolders = new ArrayList<>();

    private PopupMenu popupMenu;

    private AlertDialog newAlbumDialog;

    private FloatingActionsMenu floatingMenu;

    /**
     * Latest folder load, kept so refreshAlbums and onDestroy can cancel it while it is
     * unfinished.
     */
    private FolderLoadTask scanTask;

    private AlertDialog deleteDialog;

    private CameraLauncher cameraLauncher;

    /**
     * Static, so every instance of the screen shares one helper and one request code.
     */
    private static int permissionRequestCode = 1000;
    /**
     * The helper is built with request code 1000, and onRequestPermissionsResult forwards results
     * back to it.
     */
    private static PermissionHelper permissionHelper = new PermissionHelper(
            permissionRequestCode,
            new PermissionUnit[]{new PermissionUnit(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    R.string.perm_explain_read_storage, true),
            new PermissionUnit(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    R.string.perm_explain_write_storage, true),
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays, including the
        // recent-apps thumbnail.
        if (GalleryLauncher.getConfig().isSecure()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Keep asking until the storage permissions are granted or refused for good
        permissionHelper.checkPermissions(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionDenied(int permissionCode, PermissionHelper permissionHelper) {
                // Refused for good: asking again would loop, so the list works with what it has.
            }

            @Override
            public void onPermissionResult(int permissionCode, PermissionHelper permissionHelper,
                          @NonNull String[] permissions, @NonNull int[] grantResults) {
                // Passes this same callback back in, so each permission result leads to another
                // check.
                permissionHelper.checkPermissions(AlbumActivity.this, this);
            }

            @Override
            public void onPermissionGranted(int permissionCode, PermissionHelper permissionHelper) {
            }
        });

        // The layout must be set before the findViewById calls that follow, or they return null.
        setContentView(R.layout.activity_album);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        emptyView = findViewById(R.id.empty_view);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.gallery_app_name);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Draws a divider of the configured height and colour between rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                0,
                getResources().getDimensionPixelSize(R.dimen.recycle_divider_height),
                getResources().getColor(R.color.divide_color)));

        // The positions the adapter reports are used directly as indexes into albumFolders.
        albumAdapter = new AlbumFolderAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openAlbum(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                showAlbumMenu(view, position);
            }
        });

        albumAdapter.setShowPreview(true);
        recyclerView.setAdapter(albumAdapter);

        refreshLayout.setColorSchemeColors(Color.GREEN,
                Color.YELLOW, Color.RED);
        // Pull-to-refresh runs the same load as onResume. The spinner is turned off in
        // onFoldersLoaded.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAlbums();
            }
        });

        initFloatingMenu();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding the helper never sees the system's answer, and the callback
        // above never runs.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Access is checked each time the screen comes back to the foreground, before the list is
        // reloaded.
        GalleryLauncher.getVaultHelper().checkAccess(this);
        // Reloads on every resume, so changes made on other screens show up here.
        refreshAlbums();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops a load that is still running so it does not outlive the screen it reports to.
        if (scanTask != null && scanTask.getStatus() != AsyncTask.Status.FINISHED) {
            scanTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow enabled in onCreate acts, by closing the screen, but every item is
        // reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void openAlbum(int position) {
        // On an empty list a tap shows a toast instead of letting get() throw.
        if (albumFolders == null
                || albumFolders.size() == 0) {
            Toast.makeText(this, R.string.no_selected, Toast.LENGTH_LONG).show();
            return;
        }

        AlbumFolder folder = albumFolders.get(position);
        Intent intent = new Intent(this, GalleryActivity.class);
        // GalleryActivity receives the folder id as its work directory. For folders created on
        // this screen the id is the absolute path.
        intent.putExtra(GalleryActivity.WORK_DIR_EXTRA, folder.getId());
        this.startActivity(intent);
    }


    /**
     * Called after each load and each successful delete, so the placeholder tracks the list's
     * size.
     */
    private void updateEmptyView() {
        if (albumFolders != null
                && albumFolders.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    private void refreshAlbums() {
        // Cancels an unfinished older scan so it is not left running alongside the new one.
        if (scanTask != null
                && scanTask.getStatus() != AsyncTask.Status.FINISHED) {
            Logger.debug(TAG, "scanHideMediaTask is running");
            scanTask.cancel(true);
        }

        scanTask = new FolderLoadTask(AlbumActivity.this, new FolderLoadTask.FolderLoadListener() {
            @Override
            public void onLoadCancelled() {

            }

            @Override
            public void onFoldersLoaded(final ArrayList<AlbumFolder> folderList) {

                // Stops the spinner started just before the task was executed.
                refreshLayout.setRefreshing(false);

                // The diff must run while albumFolders still holds the old list, because it is
                // replaced only afterwards. Move detection is on.
                DiffUtil.calculateDiff(new DiffUtil.Callback() {
                    @Override
                    public int getOldListSize() {
                        return albumFolders.size();
                    }

                    @Override
                    public int getNewListSize() {
                        return folderList.size();
                    }

                    @Override
                    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                        // Rows match only when both the id and the file count match. For example,
                        // a folder that gains one photo is treated as removed and re-inserted
                        // rather than changed.
                        return (albumFolders.get(oldItemPosition).getId().compareTo(folderList.get(newItemPosition).getId()) == 0)
                                && (albumFolders.get(oldItemPosition).getAlbumFiles().size() == folderList.get(newItemPosition).getAlbumFiles().size());
                    }

                    @Override
                    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                        return (albumFolders.get(oldItemPosition).getId().compareTo(folderList.get(newItemPosition).getId()) == 0)
                                && (albumFolders.get(oldItemPosition).getAlbumFiles().size() == folderList.get(newItemPosition).getAlbumFiles().size());

                    }
                }, true).dispatchUpdatesTo(albumAdapter);
                // Logs the old size, since the field has not been replaced yet.
                Logger.debug("refresh: size = " + albumFolders.size());
                // From here on, the new list is the one that open, delete and create work on.
                albumFolders = folderList;


                albumAdapter.updateFolders(albumFolders);
                updateEmptyView();

            }
        });

        // The spinner stays on until onFoldersLoaded. The thread-pool executor lets this scan run
        // in parallel with other AsyncTasks instead of queueing behind them on the default serial
        // executor. The task receives the root path and the directory type.
        refreshLayout.setRefreshing(true);
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, GalleryLauncher.getConfig().getRootDir().getAbsolutePath(), FolderLoadTask.TYPE_DIRECTORY);
    }

    public void showAlbumMenu(View view, final int position) {

        // The ContextThemeWrapper applies popupMenuStyle to this menu only, without changing the
        // activity theme.
        popupMenu = new PopupMenu(new ContextThemeWrapper(this, R.style.popupMenuStyle), view);

        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_on_album, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();

                // Only the delete item acts. Any other item just closes the menu.
                if (id == R.id.menu_delete_album) {
                    showDeleteAlbumDialog(position);
                }
                return true;
            }
        });
        popupMenu.show();
    }


    private void showDeleteAlbumDialog(final int position) {

        // Read when the dialog opens. Confirm then deletes this id and removes the row at this
        // same position.
        final String albumId = albumFolders.get(position).getId();

        // Keeps at most one delete dialog on screen.
        if (deleteDialog != null
                && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        // No parent is given because the builder attaches the view to the dialog.
        View rootView = inflater.inflate(R.layout.layout_dialog_confirm_delete_album, null, false);

        TextView tvCancel = (TextView) rootView.findViewById(R.id.tv_cancel_delete_album);
        tvCancel.setClickable(true);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deleteDialog is assigned below, before the dialog is shown, so it is set by the
                // time any click arrives.
                deleteDialog.dismiss();
            }
        });
        TextView tvConfirm = (TextView) rootView.findViewById(R.id.tv_comfirm_delete_album);
        tvConfirm.setClickable(true);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The folder leaves the list only when it is gone from the disk.
                if (FileUtils.deleteFolder(albumId)) {
                    albumAdapter.removeFolderAt(position);
                    updateEmptyView();
                }
                // The dialog closes whether or not the delete succeeded. On failure the row simply
                // stays.
                deleteDialog.dismiss();
            }
        });

        builder.setView(rootView);

        deleteDialog = builder.create();
        deleteDialog.show();
    }

    private void initFloatingMenu() {
        floatingMenu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
        // The fab_bg overlay is shown only while the menu is expanded, and tapping it collapses
        // the menu.
        floatingMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                findViewById(R.id.fab_bg).setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                findViewById(R.id.fab_bg).setVisibility(View.GONE);
            }
        });

        // Created once here and shared by the import, photo and video buttons.
        cameraLauncher = new CameraLauncher(this);

        findViewById(R.id.fab_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                floatingMenu.collapse();
            }
        });

        findViewById(R.id.ft_import_video_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each action targets the configured camera directory and then collapses the menu.
                // The list picks up the new files when onActivityResult refreshes it.
                cameraLauncher.launchImport(GalleryLauncher.getConfig().getCameraDir());
                floatingMenu.collapse();
            }
        });

        findViewById(R.id.ft_take_a_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraLauncher.launchPhotoCapture(GalleryLauncher.getConfig().getCameraDir());
                floatingMenu.collapse();
            }
        });

        findViewById(R.id.ft_take_a_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraLauncher.launchVideoCapture(GalleryLauncher.getConfig().getCameraDir());
                floatingMenu.collapse();
            }
        });

        findViewById(R.id.ft_add_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewAlbumDialog();
                floatingMenu.collapse();
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after any returning activity, whatever the request or result code, so imported
        // or captured files appear.
        refreshAlbums();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Opens GalleryActivity with the command under the "KEY_START_GALLEY_CMD" key, with the camera
     * directory as work directory. A null extra leaves EXTRA_INFO_KEY absent.
     */
    public void startGallery(int cmd, String extra) {
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("KEY_START_GALLEY_CMD", cmd);

        if (extra != null) {
            intent.putExtra(GalleryActivity.EXTRA_INFO_KEY, extra);
        }

        intent.putExtra(GalleryActivity.WORK_DIR_EXTRA, GalleryLauncher.getConfig().getCameraDir().getAbsolutePath());
        startActivity(intent);
    }

    /**
     * Same as startGallery, but passes the files as a parcelable list under EXTRA_INFO_KEY, again
     * only when the list is not null.
     */
    public void startGalleryWithFiles(int cmd, ArrayList<AlbumFile> files) {
        Intent intent = new Intent(this, GalleryActivity.class);

        intent.putExtra("KEY_START_GALLEY_CMD", cmd);

        if (files != null) {
            intent.putParcelableArrayListExtra(GalleryActivity.EXTRA_INFO_KEY, files);
        }

        intent.putExtra(GalleryActivity.WORK_DIR_EXTRA, GalleryLauncher.getConfig().getCameraDir().getAbsolutePath());
        startActivity(intent);
    }

    public void showNewAlbumDialog() {

        // Keeps at most one new-album dialog on screen.
        if (newAlbumDialog != null
                && newAlbumDialog.isShowing()) {
            newAlbumDialog.dismiss();
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(R.layout.layout_new_album_dialog, null, false);

        TextView tvCancel = (TextView) rootView.findViewById(R.id.tv_cancel_input_album_name);
        tvCancel.setClickable(true);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (newAlbumDialog != null
                        && newAlbumDialog.isShowing()) {
                    newAlbumDialog.dismiss();
                    // The keyboard is hidden only when the dialog was actually showing.
                    KeyboardUtils.hideKeyboard(AlbumActivity.this);
                }
            }
        });
        final EditText etAlbumName = (EditText) rootView.findViewById(R.id.et_album_name);
        TextView tvConfirm = (TextView) rootView.findViewById(R.id.tv_comfirm_input_album_name);
        tvConfirm.setClickable(true);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                KeyboardUtils.hideKeyboard(AlbumActivity.this);

                final String albumName = etAlbumName.getText().toString();
                // Rejects only an empty name. A name made only of spaces passes on to directory
                // creation.
                if (albumName == null
                        || albumName.isEmpty()) {
                    Toast.makeText(AlbumActivity.this, R.string.new_album_alert_album_name_empty, Toast.LENGTH_LONG).show();
                } else {
                    // The album is a directory under the root, named exactly as typed. For
                    // example, "Trips" becomes root/Trips.
                    final File path = new File(GalleryLauncher.getConfig().getRootDir(), albumName);
                    if (FileUtils.createDirectory(path)) {
                        Logger.debug(TAG, "create new album, name=" + albumName);

                        // Builds the row locally with zero counts, so it shows without waiting for
                        // a scan.
                        AlbumFolder newFolder = new AlbumFolder();
                        newFolder.setName(path.getName());
                        newFolder.setId(path.getAbsolutePath());
                        newFolder.setImgCount(0);
                        newFolder.setVidCount(0);
                        albumFolders.add(newFolder);
                        // The folder was appended at the end, so its index is size minus one. For
                        // example, with three folders already listed it is inserted at 3.
                        albumAdapter.notifyItemInserted(albumFolders.size() - 1);
                    }
                }

                // Closes after an empty-name toast and after any creation attempt. A failed
                // creation shows no message.
                newAlbumDialog.dismiss();
            }
        });

        // setCancelable(true) lets Back or a tap outside close it. show() returns the dialog, so
        // the field holds it for the buttons above.
        newAlbumDialog = new AlertDialog.Builder(this).setView(rootView).setCancelable(true).show();
    }
}
