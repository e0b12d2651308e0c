/*
 * Provides the shared edit flow for gallery screens: a loading dialog, plus move, export and
 * delete actions on a list of AlbumFile items, whose outcomes reach empty hook methods that
 * subclasses override. Moving has three stages: scanFolders lists the visible subfolders of an
 * album folder on a background task, showMoveDialog lets the user pick one, and a MoveTask then
 * runs. Export asks for confirmation before an ExportTask starts. The scan, move and export tasks
 * are kept in fields so onDestroy can cancel them. The loading dialog is created in onCreate, so
 * the progress helpers rely on onCreate having run.
 */
package com.lanrelor.ngallery.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.WindowManager;

import com.lanrelor.ngallery.R;
import com.lanrelor.ngallery.GalleryLauncher;
import com.lanrelor.ngallery.callback.ResultCallback;
import com.lanrelor.ngallery.media.FileTypeUtils;
import com.seltatra.hide.util.DialogHelper;
import com.lanrelor.ngallery.util.FileUtils;
import com.lanrelor.ngallery.util.Logger;
import com.seltatra.util.TagUtils;
import com.lanrelor.ngallery.model.AlbumFile;
import com.lanrelor.ngallery.task.EncryptTask;
import com.lanrelor.ngallery.task.ExportTask;
import com.lanrelor.ngallery.task.ListFilesTask;
import com.lanrelor.ngallery.task.MoveTask;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class EditBaseActivity extends AppCompatActivity {

    private static final String TAG = TagUtils.getTag(EditBaseActivity.class);

    /**
     * Created in onCreate. showProgress and hideProgress use it without a null check.
     */
    protected LoadingDialog progressDialog;

    private MoveTask moveTask;
    private ListFilesTask scanTask;
    /**
     * Kept so the row listener can close the picker once the move has started. It is assigned from
     * show(), so it refers to the dialog on screen.
     */
    private AlertDialog moveDialog;
    private ExportTask exportTask;
    private AlertDialog exportDialog;

    @Override
    protected void onCreate (Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        // block screenshots while secure mode is on
        if (GalleryLauncher.getConfig().isSecure()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would stay attached to a dead
        // window, so it is closed first.
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Stops background work that is still pending, so its callbacks do not reach a destroyed
        // screen.
        FileTypeUtils.cancelTask(moveTask);
        FileTypeUtils.cancelTask(exportTask);
        FileTypeUtils.cancelTask(scanTask);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up button closes the screen. Every item is reported as handled, including
        // items this class does nothing with.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    protected void scanFolders (final ArrayList<AlbumFile> albumFiles, File albumDir) {
        // prepareTask is an empty hook here. It is always called with 0.
        prepareTask(0);
        // only visible subdirectories are offered as move targets
        ListFilesTask.ListFilesParams params = new ListFilesTask.ListFilesParams(albumDir.getAbsolutePath(), new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isDirectory() && (!f.getName().startsWith("."));
            }
        }, new ResultCallback<List<File>>() {
            @Override
            public void onResult(int count, @NonNull List<File> files) {
                // The picker is built first and then the spinner is closed, so there is no gap
                // with nothing on screen.
                showMoveDialog(albumFiles, files);
                hideProgress();
            }
        });
        // The spinner goes up before the scan starts, so it covers the whole listing.
        showProgress();
        scanTask = new ListFilesTask();
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }


    protected void showProgress() {
        // If the dialog is already up, it is closed and shown again, so repeated calls leave one
        // visible dialog.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The vault access check runs again each time the screen returns to the front, not only on
        // first launch.
        GalleryLauncher.getVaultHelper().checkAccess(this);
    }

    protected void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void prepareTask (int count) {

    }

    /**
     * Folder names and files share indexes, so the tapped row index picks the matching File
     * directly.
     */
    protected void showMoveDialog (final ArrayList<AlbumFile> albumFiles, final List<File> files) {

        ArrayList<String> dirNames = new ArrayList<>();
        for (File file : files) {
            dirNames.add(file.getName());
        }

        moveDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.GaiaAlertDialog)).setTitle(R.string.move_to_dialog_titile)
                .setSingleChoiceItems(dirNames.toArray(new String[dirNames.size()]), -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final File targetDir = files.get(which);
                        Logger.log(TAG, "move to " + targetDir.getAbsolutePath());
                        // Both outcomes close the spinner first. A failure is sent to
                        // onMoveCancelled, so subclasses handle a failed move and a cancelled one
                        // the same way.
                        moveTask = new MoveTask(EditBaseActivity.this, albumFiles, targetDir, new MoveTask.MoveListener() {
                            @Override
                            public void onMoved() {
                                hideProgress();
                                onMoveSucceeded();
                            }

                            @Override
                            public void onMoveFailed() {
                                hideProgress();
                                onMoveCancelled();
                            }
                        });
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        progressDialog.show();
                        // No execute parameters are passed, because the files and the target
                        // folder are given to the constructor.
                        moveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        if (moveDialog != null) {
                            moveDialog.dismiss();
                        }
                    }
                }).show();
        DialogHelper.applyStyle(this, moveDialog);
    }

    protected void onMoveCancelled() {
    }

    protected void onMoveSucceeded() {

    }

    /**
     * Starts the export after the user confirms. The source files are flagged for deletion and
     * sent to the configured export directory.
     */
    private void startExport (final ArrayList<AlbumFile> files) {
        prepareTask(0);
        // An export that has not finished is cancelled before the field is replaced, so the field
        // only tracks the newest task.
        if (exportTask != null && exportTask.getStatus() != AsyncTask.Status.FINISHED) {
            exportTask.cancel(true);
        }
        exportTask = new ExportTask(this, new ExportTask.ExportListener() {
            @Override
            public void onExported(ArrayList<AlbumFile> files) {
                hideProgress();
                onExportSucceeded();
            }

            @Override
            public void onExportFailed(ArrayList<AlbumFile> files) {
                // A failed export is reported through onExportCancelled, the same hook a cancel
                // would use.
                hideProgress();
                onExportCancelled();
            }
        });
        EncryptTask.EncryptParams params = new EncryptTask.EncryptParams();
        params.deleteSource = true;
        params.files = files;
        // The export folder is read from the config each time an export starts, not stored.
        params.destDir = GalleryLauncher.getConfig().getExportDir();
        showProgress();
        exportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    protected void showExportDialog (final ArrayList<AlbumFile> files) {
        exportDialog = new AlertDialog.Builder(this).setTitle(R.string.export_gallery_dialog_title)
                .setMessage(R.string.export_gallery_dialog_message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startExport(files);
                        // The export and its spinner start before this dialog closes.
                        exportDialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exportDialog.dismiss();
                    }
                }).create();
        exportDialog.show();
        DialogHelper.applyStyle(this, exportDialog);
    }

    protected void onExportCancelled() {
    }

    protected void onExportSucceeded() {
    }

    protected void onEditDone() {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs on the calling thread, which is the UI thread when a button triggers it.
     * onDeleteSucceeded is called once after the loop, whatever each delete did. An empty list
     * skips the loop but still reaches the hook.
     */
    protected void deleteFiles (final ArrayList<AlbumFile> files) {
        prepareTask(0);
        for (AlbumFile file : files) {
            FileUtils.delete(file.getPath());
        }
        onDeleteSucceeded();
    }

    protected void onDeleteSucceeded() {

    }
}
