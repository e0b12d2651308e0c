/*
 * Lets the user pick media from the device's album folders or from storage directories, then
 * imports the picked files into a target folder. On each resume an AlbumLoadTask reloads the
 * folder list, whose first row is a fixed header. Tapping a row opens a full-screen fragment. The
 * chosen files arrive through onAlbumFilesSelected, which runs MediaImporter, returns the imported
 * files to the caller and closes the screen.
 */
package com.lanrelor.ngallery.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.lanrelor.ngallery.GalleryLauncher;
import com.lanrelor.ngallery.R;
import com.lanrelor.ngallery.media.FileTypeUtils;
import com.lanrelor.ngallery.core.MediaImporter;
import com.lanrelor.ngallery.listener.ItemClickListener;
import com.lanrelor.ngallery.model.AlbumFile;
import com.lanrelor.ngallery.model.AlbumFolder;
import com.lanrelor.ngallery.task.AlbumLoadTask;
import com.lanrelor.ngallery.task.EncryptTask;
import com.lanrelor.ngallery.ui.adapter.AlbumFolderAdapter;
import com.lanrelor.ngallery.ui.decoration.DividerItemDecoration;
import com.lanrelor.ngallery.util.Logger;
import com.seltatra.util.TagUtils;

import java.io.File;
import java.util.ArrayList;

public class ImportMainActivity extends AppCompatActivity
        implements AlbumSelectionListener {
    private static final String TAG = TagUtils.getTag(ImportMainActivity.class);
    private SwipeRefreshLayout swipeRefresh;
    private Toolbar toolbar;
    /**
     * Current folder load; it is cancelled before a new one starts and when the screen closes.
     */
    private AlbumLoadTask folderLoadTask;
    private EncryptTask importTask;

    private AlbumFolderAdapter folderAdapter;

    /**
     * Folders from the last load; list row n after the header is element n-1.
     */
    private ArrayList<AlbumFolder> albumFolders;

    protected LoadingDialog progressDialog;

    /**
     * Target folder path from EXTRA_KEY_ALBUM_DIR. It must be present, because
     * onAlbumFilesSelected builds a File from it.
     */
    private String workDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GalleryLauncher.getConfig().isSecure()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_import_main);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.import_media_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0,
                getResources().getDimensionPixelSize(R.dimen.recycle_divider_height),
                getResources().getColor(R.color.divide_color)));

        folderAdapter = new AlbumFolderAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Row 0 is the header set below, so it opens the storage browser instead of a
                // folder. Example: tapping row 3 opens albumFolders.get(2).
                if (position==0) {
                    DirFilesFragment dirFragment = DirFilesFragment.newInstance();
                    // The fragment replaces the whole content and goes on the back stack, so Back
                    // returns to the folder list. commitAllowingStateLoss lets the transaction
                    // commit even after state has been saved.
                    getSupportFragmentManager().beginTransaction()
                            .replace(android.R.id.content,
                                    dirFragment,
                                    "list_host_dir_fragment")
                            .addToBackStack("list_host_dir_fragment:choice")
                            .commitAllowingStateLoss();
                } else {
                    AlbumFolder albumFolder = albumFolders.get(position-1);
                    ImportChoiceFragment importChoiceFragment = ImportChoiceFragment.newInstance(albumFolder.getAlbumFiles(), albumFolder.getName());
                    getSupportFragmentManager().beginTransaction()
                            .replace(android.R.id.content,
                                    importChoiceFragment,
                                    "fragment_choice")
                            .addToBackStack("fragment:choice")
                            .commitAllowingStateLoss();
                    Logger.debug(TAG, "fagment was call");
                }

            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });

        folderAdapter.setShowPreview(false);
        recyclerView.setAdapter(folderAdapter);

        swipeRefresh.setColorSchemeColors(Color.GREEN, Color.YELLOW, Color.RED);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFolders();
            }
        });

        // Inflated with no parent, this header is the row the click handler treats as position 0.
        View headerView = LayoutInflater.from(this)
                .inflate(R.layout.layout_host_internal_storage_item, null);
        folderAdapter.setHeaderView(headerView);

        progressDialog = new LoadingDialog(this,
                R.style.CustomProgressDialog);

        workDir = getIntent().getStringExtra("EXTRA_KEY_ALBUM_DIR");
    }

    @Override
    protected void onResume() {
        super.onResume();
        GalleryLauncher.getVaultHelper().checkAccess(this);
        // The list is first loaded here, not in onCreate, and it is loaded again on every later
        // resume.
        loadFolders();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (folderLoadTask != null
                && folderLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            folderLoadTask.cancel(true);
        }
        FileTypeUtils.cancelTask(importTask);
        // The cancelled import no longer hides the dialog, so it goes with the activity.
        hideProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Closing also cancels an unfinished load; onDestroy does the same if the activity ends
        // without finish.
        if (folderLoadTask != null
                && folderLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            folderLoadTask.cancel(true);
        }
    }

    private void loadFolders() {
        // The spinner stays on until onAlbumsLoaded. An unfinished earlier load is cancelled first
        // so that only one runs at a time.
        swipeRefresh.setRefreshing(true);
        if (folderLoadTask != null
                && folderLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            folderLoadTask.cancel(true);
        }
        folderLoadTask = new AlbumLoadTask(this, 2,
                new AlbumLoadTask.AlbumLoadListener() {
                    @Override
                    public void onAlbumsLoaded(ArrayList<AlbumFolder> albumFolders) {
                        swipeRefresh.setRefreshing(false);
                        ImportMainActivity.this.albumFolders = albumFolders;
                        folderAdapter.setFolders(ImportMainActivity.this.albumFolders);
                    }
                });
        folderLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList<AlbumFile>());
    }

    @Override
    public void onAlbumFilesSelected(ArrayList<AlbumFile> files) {
        // The dialog stays up until the import reports success or failure, and both outcomes close
        // this screen.
        showProgress();
        importTask = MediaImporter.importFiles(this,
                files, new File(workDir),
                new EncryptTask.EncryptListener() {
                    @Override
                    public void onEncrypted(ArrayList<AlbumFile> files) {
                        hideProgress();
                        // The launching intent is reused as the result, so it still carries
                        // EXTRA_KEY_ALBUM_DIR beside the files. GalleryActivity reads those files
                        // under EXTRA_RETURN_ALBUMFILES for request 100.
                        Intent intent = getIntent();
                        intent.putExtra("EXTRA_RETURN_ALBUMFILES",
                                files);
                        ImportMainActivity.this.setResult(Activity.RESULT_OK, intent);
                        ImportMainActivity.this.finish();
                    }

                    @Override
                    public void onEncryptFailed(ArrayList<AlbumFile> results) {
                        hideProgress();
                        // -1000 is not RESULT_OK, so GalleryActivity's handleCameraResult ignores
                        // this result.
                        ImportMainActivity.this.setResult(-1000);
                        ImportMainActivity.this.finish();
                    }
                });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void showProgress() {
        // A dialog already on screen is dismissed and shown again rather than a second one being
        // created.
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
}
