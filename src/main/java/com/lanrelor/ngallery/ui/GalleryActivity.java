/*
 * Shows the media of one album folder as a four-column thumbnail grid and sends the user on to the
 * preview, editor, capture and import screens. onCreate resolves the folder, builds the grid and
 * starts a FolderLoadTask. That task's listener diffs the loaded files against albumFiles, the
 * list that the adapter, preview and editor all read. Results from the launched screens come back
 * through onActivityResult. Capture and import results are appended in place, and an editor result
 * that reports changes starts a fresh folder load.
 */
package com.lanrelor.ngallery.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrelor.ngallery.GalleryLauncher;
import com.lanrelor.ngallery.R;
import com.lanrelor.ngallery.media.FileTypeUtils;
import com.lanrelor.ngallery.file.MediaFileNames;
import com.lanrelor.ngallery.helper.ItemDecorationFactory;
import com.lanrelor.ngallery.listener.ItemClickListener;
import com.lanrelor.ngallery.model.AlbumFile;
import com.lanrelor.ngallery.model.AlbumFolder;
import com.lanrelor.ngallery.task.EncryptTask;
import com.lanrelor.ngallery.task.FolderLoadTask;
import com.lanrelor.ngallery.ui.adapter.AlbumAdapter;
import com.lanrelor.ngallery.ui.widget.decoration.SpacingItemDecoration;
import com.lanrelor.ngallery.ui.widget.floatingbutton.FloatingActionButton;
import com.lanrelor.ngallery.ui.widget.floatingbutton.FloatingActionsMenu;
import com.lanrelor.ngallery.util.Logger;
import com.seltatra.util.TagUtils;
import com.lanrelor.ngallery.util.ScreenUtils;
import com.seltatra.lib.permission.PermissionHelper;
import com.seltatra.lib.permission.PermissionUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class GalleryActivity extends AppCompatActivity {
    /**
     * Intent extra holding the path of the folder to show; without it the configured camera folder
     * is used.
     */
    public static final String WORK_DIR_EXTRA = "WORK_DIR";
    public static final String EXTRA_INFO_KEY = "EXTR_INFO";
    private static final String TAG = TagUtils.getTag(GalleryActivity.class);
    private static final int PERMISSION_REQUEST_CODE = 1000;
    /**
     * Static, so every instance shares one helper, which matches the system's answers by request
     * code 1000.
     */
    private static final PermissionHelper permissionRequester =
            new PermissionHelper(PERMISSION_REQUEST_CODE,
                    new PermissionUnit[]{
                            new PermissionUnit(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    R.string.perm_explain_read_storage, true),
                            new PermissionUnit(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    R.string.perm_explain_write_storage, true),
                    }
            );
    /**
     * Column count, also used in onCreate to split the screen width into thumbnail sizes.
     */
    private static final int GRID_SPAN_COUNT = 4;

    private AlbumAdapter albumAdapter;
    private Toolbar toolbar;
    private TextView messageView;
    private FloatingActionsMenu fabMenu;

    private CameraLauncher cameraLauncher;

    /**
     * Last path element of workDir, shown as the toolbar title.
     */
    private String workDirName;
    private File workDir;


    /**
     * Current folder load; refreshAlbums replaces it and onDestroy cancels it.
     */
    private  FolderLoadTask albumLoadTask;
    private  EncryptTask importTask;
    /**
     * Items shown by the grid, in adapter order; click positions index into it, and the preview
     * and editor receive it whole. Each folder load replaces it with a new list object.
     */
    private  ArrayList<AlbumFile> albumFiles = new ArrayList<AlbumFile>();

    protected LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launcher config asks for it, FLAG_SECURE keeps this window out of screenshots
        // and non-secure displays.
        if (GalleryLauncher.getConfig().isSecure()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_gallery);

        // A refused result asks again, so the user is asked until both permissions are granted or
        // refused for good. Loading is not held back waiting for the grant.
        permissionRequester.checkPermissions(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionDenied(int requestCode, PermissionHelper requestor) {
                // Refused for good: asking again would loop, so the grid works with what it has.
            }

            @Override
            public void onPermissionResult(int requestCode, PermissionHelper requestor, @NonNull String[] permissions, @NonNull int[] grantResults) {
                requestor.checkPermissions(GalleryActivity.this, this);
            }

            @Override
            public void onPermissionGranted(int requestCode, PermissionHelper requestor) {
            }
        });

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A missing extra falls back to the configured camera folder, so there is always a folder
        // to load. Example: a path ending in /Trip gives the title Trip.
        String albumDir = getIntent().getStringExtra(WORK_DIR_EXTRA);
        Logger.debug(TAG, "onCreate, workDir=" + albumDir);
        if (albumDir != null) {
            this.workDir = new File(albumDir);
        } else {
            this.workDir = GalleryLauncher.getConfig().getCameraDir();
        }
        this.workDirName = workDir.getName();
        toolbar.setTitle(workDirName);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.messageView = (TextView) findViewById(R.id.tv_message);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, GRID_SPAN_COUNT));
        SpacingItemDecoration itemDecoration = ItemDecorationFactory.create(Color.WHITE);
        recyclerView.addItemDecoration(itemDecoration);

        progressDialog = new LoadingDialog(this,
                R.style.CustomProgressDialog);

        // Each thumbnail gets an equal share of the screen width left after the three gaps between
        // four columns. Example: a 1080 px screen with 8 px spacing gives (1080 - 8*3) / 4 = 264
        // px. Integer division drops any remainder.
        int thumbnailWidth = (ScreenUtils.getScreenWidth(this) - itemDecoration.getSpacing() * (GRID_SPAN_COUNT - 1)) / GRID_SPAN_COUNT;
        // A tap opens the preview at that position, and a long press opens the editor with that
        // item preselected.
        this.albumAdapter = new AlbumAdapter(this, thumbnailWidth, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openPreview(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                openEditor(view, position);
            }
        });
        recyclerView.setAdapter(albumAdapter);

        initFabMenu();

        // First load of the folder; after this, only an editor result that reports changes loads
        // it again.
        refreshAlbums();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions
            , @NonNull int[] grantResults) {
        // Forwards the system's answer to the shared helper, which matches it by its request code.
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void finish() {
        // The result must be set before super.finish, which sends it.
        setResult(1);
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume to refresh");
        // Access is checked on every resume, including returns from the preview, editor, camera
        // and import screens; the grid is not reloaded here.
        GalleryLauncher.getVaultHelper().checkAccess(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The load task's listener reaches into this activity's fields and views, so the tasks are
        // cancelled when the activity goes away.
        FileTypeUtils.cancelTask(albumLoadTask);
        FileTypeUtils.cancelTask(importTask);
    }

    protected void showProgress() {
        // A dialog already on screen is dismissed and shown again, so repeated calls reuse the one
        // dialog.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void reset() {
    }

    private void openPreview( int position) {
        Intent intent = new Intent(this, PreviewActivity.class);
        // The preview gets the whole list plus the tapped index so it can page through every item;
        // its result returns under request code 104.
        intent.putParcelableArrayListExtra("PREVIEW_ALBUM_LIST",
                albumFiles);
        intent.putExtra("CURENT_POSITION", position);
        startActivityForResult(intent, 104);
    }

    public void openEditor(View v, int position) {
        Intent intent = new Intent(this, EditGalleryActivity.class);
        // The flag is set on the shared list entry before the list is sent, so the editor opens
        // with this item selected; handleEditResult clears it whatever the outcome.
        albumFiles.get(position).setChecked(true);
        intent.putExtra(EditGalleryActivity.EXTRA_ALBUM_FILES,
                albumFiles);
        intent.putExtra(EditGalleryActivity.EXTRA_NOW_SELECT_POS, position);
        startActivityForResult(intent, 103);
    }

    private void refreshAlbums() {
        Log.d(TAG, "refresh");

        // An unfinished load is cancelled so that two loads for this screen are not left running;
        // the new task then replaces the field.
        if (albumLoadTask != null
                && albumLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            Log.d(TAG, "refresh cancel");
            albumLoadTask.cancel(true);
        }
        albumLoadTask = new FolderLoadTask(this, albumLoadCallback);
        // THREAD_POOL_EXECUTOR runs the load alongside other AsyncTasks instead of queuing it
        // behind them on the default serial executor.
        albumLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, workDir.getAbsolutePath(), FolderLoadTask.TYPE_FOLDER);
    }

    private void initFabMenu() {
        fabMenu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
        FloatingActionButton addAlbum = (FloatingActionButton) findViewById(R.id.ft_add_album);
        // The add-album action is removed from the menu, leaving the actions wired below.
        fabMenu.removeButton(addAlbum);
        // The fab_bg overlay is visible only while the menu is expanded, and tapping it collapses
        // the menu.
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                findViewById(R.id.fab_bg).setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                findViewById(R.id.fab_bg).setVisibility(View.GONE);
            }
        });
        cameraLauncher = new CameraLauncher(this);

        findViewById(R.id.fab_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabMenu.collapse();
            }
        });
        findViewById(R.id.ft_import_video_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each action hands the current folder to CameraLauncher, then collapses the menu.
                cameraLauncher.launchImport(workDir);
                fabMenu.collapse();
            }
        });
        findViewById(R.id.ft_take_a_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraLauncher.launchPhotoCapture(workDir);
                fabMenu.collapse();
            }
        });
        findViewById(R.id.ft_take_a_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraLauncher.launchVideoCapture(workDir);
                fabMenu.collapse();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, but only Up does anything: it closes the screen.
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }

    public void takePhoto() {
        // The target path is created in the current folder before the camera screen starts.
        // Request code 101 is also sent as an extra, and the result goes to handleCameraResult.
        String filePath = MediaFileNames.createPhotoPath(workDir);
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("KEY_INPUT_REQUEST_CODE", 101);
        intent.putExtra("KEY_INPUT_FUNCTION", 0);
        intent.putExtra("KEY_INPUT_FILE_PATH", filePath);
        intent.putExtra("EXTRA_KEY_ALBUM_DIR", workDir.getPath());
        startActivityForResult(intent, 101);
    }

    public void takeVideo() {
        // no limit on recording size or duration
        final int recordingQuality = 1;
        String filePath = MediaFileNames.createVideoPath(workDir);
        Intent intent = new Intent(this, CameraActivity.class);
        // Same request shape as takePhoto but with code 102 and function value 1, plus quality and
        // recording caps.
        intent.putExtra("KEY_INPUT_REQUEST_CODE", 102);
        intent.putExtra("KEY_INPUT_FUNCTION", 1);
        intent.putExtra("KEY_INPUT_FILE_PATH", filePath);
        intent.putExtra("KEY_INPUT_CAMERA_QUALITY", recordingQuality);
        intent.putExtra("KEY_INPUT_CAMERA_DURATION", Long.MAX_VALUE);
        intent.putExtra("KEY_INPUT_CAMERA_BYTES", Long.MAX_VALUE);
        intent.putExtra("EXTRA_KEY_ALBUM_DIR", workDir.getPath());
        startActivityForResult(intent, 102);
    }

    public void importMedia() {
        Intent intent = new Intent(this, ImportMainActivity.class);
        intent.putExtra("EXTRA_KEY_ALBUM_DIR", workDir.getPath());
        // Code 100 shares handleCameraResult with the capture requests, because ImportMainActivity
        // returns its imported files under the same extra.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Codes 100 to 102 come from importMedia, takePhoto and takeVideo, and 103 and 104 from
        // openEditor and openPreview; any other code is ignored.
        switch (requestCode) {
            case 100:
            case 102:
            case 101: {
                handleCameraResult(resultCode, intent);
                break;
            }
            case 104:
            case 103: {
                handleEditResult(intent, resultCode);
                break;
            }
        }
    }

    private void handleCameraResult(int resultCode, Intent intent) {
        // A cancelled or failed capture leaves the grid unchanged.
        if (resultCode != Activity.RESULT_OK) {
            Log.d(TAG, "updateItems null returned or no RESULT_OK from cameraActivity");
            return;
        }
        final ArrayList<AlbumFile> results = intent.getParcelableArrayListExtra(
                "EXTRA_RETURN_ALBUMFILES");
        // Files already in the grid, compared with AlbumFile.equals, are dropped, so a repeated
        // result does not show an item twice.
        Iterator<AlbumFile> iter = results.iterator();
        while (iter.hasNext()) {
            AlbumFile file = iter.next();
            if (albumFiles.contains(file)) {
                iter.remove();
            }
        }

        if (results.isEmpty()) return;
        // New items go after the current ones, so the inserted range starts at the old size.
        // Example: with 10 items and 3 new files, positions 10 to 12 are notified.
        int oldCount = albumFiles.size();
        int postionStart = albumFiles.size();
        albumFiles.addAll(results);
        albumAdapter.notifyItemRangeInserted(postionStart, results.size());


        Logger.debug(TAG, "EncryptImportTask succ, finish count is "
                + results.size() + "; total=" + albumFiles.size() + "; oldSize=" + oldCount);
        Toast.makeText(this, "succussfully", Toast.LENGTH_LONG).show();
    }

    /**
     * Reloads the whole folder only when the editor reports at least one changed index. A missing
     * or empty list keeps the grid as it is. The entry openEditor checked is unchecked first.
     */
    private void handleEditResult(Intent data, int resultCode) {
        // Every entry is cleared, which also covers a return from the preview (104), where nothing
        // was checked.
        for (AlbumFile file : albumFiles) {
            file.setChecked(false);
        }
        if (data == null || resultCode != Activity.RESULT_OK) {
            Logger.debug(TAG, "onEditResult return");
            return;
        }
        ArrayList<Integer> changedIndexs = data.getIntegerArrayListExtra("KEY_EIDTOR_ITEMS");
        if (changedIndexs == null || changedIndexs.size()<1) return;
        refreshAlbums();
    }

    /**
     * Replaces the grid contents with the files of the first loaded folder. A null or empty folder
     * list leaves the grid, the hint and the dialog as they are.
     */
    private FolderLoadTask.FolderLoadListener albumLoadCallback =
            new FolderLoadTask.FolderLoadListener() {
                @Override
                public void onFoldersLoaded(ArrayList<AlbumFolder> albumFolders) {
                    if (albumFolders != null && albumFolders.size() > 0) {
                        final ArrayList<AlbumFile> newFiles = albumFolders.get(0).getAlbumFiles();
                        // The diff runs against albumFiles before that list is replaced, so the
                        // adapter gets move, insert and remove notifications for only the changed
                        // entries. Items and contents are both compared with equals, so a changed
                        // item counts as one removed and one added.
                        DiffUtil.calculateDiff(
                                new DiffUtil.Callback() {
                                    @Override
                                    public int getOldListSize() {
                                        return albumFiles.size();
                                    }

                                    @Override
                                    public int getNewListSize() {
                                        return newFiles.size();
                                    }

                                    @Override
                                    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                                        return albumFiles.get(oldItemPosition).equals(newFiles.get(newItemPosition));
                                    }

                                    @Override
                                    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                                        return albumFiles.get(oldItemPosition).equals(newFiles.get(newItemPosition));
                                    }
                                }, true)
                                .dispatchUpdatesTo(albumAdapter);
                        // The old list object is emptied, then albumFiles points at the loaded
                        // list. The adapter takes that list without another notification because
                        // the diff already sent them.
                        albumFiles.clear();
                        albumFiles = albumFolders.get(0).getAlbumFiles();
                        albumAdapter.setItemsWithoutNotify(albumFiles);
                        Log.d(TAG, "scanHideTaskCallback onSuccess");
                        View noAlbumHint = findViewById(R.id.empty_album_hint);
                        // The empty-album hint follows the size of the new list.
                        if (albumFiles.isEmpty()) {
                            noAlbumHint.setVisibility(View.VISIBLE);
                        } else {
                            noAlbumHint.setVisibility(View.GONE);
                        }
                        hideProgress();
                    }

                }

                @Override
                public void onLoadCancelled() {
                    hideProgress();
                }
            };

    private EncryptTask.EncryptListener importCallback =
            new EncryptTask.EncryptListener() {
                @Override
                public void onEncrypted(ArrayList<AlbumFile> files) {
                    // Appends encrypted files not already shown, the same way handleCameraResult
                    // does; the dialog is hidden whether or not anything was added.
                    Iterator<AlbumFile> iter = files.iterator();
                    while (iter.hasNext()) {
                        AlbumFile file = iter.next();
                        if (albumFiles.contains(file)) {
                            iter.remove();
                        }
                    }

                    hideProgress();
                    if (files.isEmpty()) return;
                    int oldCount = albumFiles.size();
                    int postionStart = albumFiles.size();
                    albumFiles.addAll(files);
                    albumAdapter.notifyItemRangeInserted(postionStart, files.size());

                    Logger.debug(TAG, "EncryptImportTask succ, finish count is "
                            + files.size() + "; total=" + albumFiles.size() + "; oldSize=" + oldCount);
                    Toast.makeText(GalleryActivity.this, "succussfully", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onEncryptFailed(ArrayList<AlbumFile> results) {
                    // A failed import only logs and hides the dialog; the grid is not touched.
                    Logger.error(TAG, "EncryptImportTask failed");
                    hideProgress();

                }
            };


}
