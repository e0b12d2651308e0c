package com.lanrelor.ngallery.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.lanrelor.ngallery.R;
import com.lanrelor.ngallery.core.MediaImporter;
import com.lanrelor.ngallery.model.AlbumFile;
import com.lanrelor.ngallery.task.EncryptTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Has the phone's camera app take a photo (KEY_INPUT_FUNCTION 0) or a video (1) into
 * KEY_INPUT_FILE_PATH, then brings it into the album (EXTRA_KEY_ALBUM_DIR) in the vault format and
 * returns it under EXTRA_RETURN_ALBUMFILES.
 */
public class CameraActivity extends Activity {

    private File outputFile;
    private File albumDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent input = getIntent();
        outputFile = new File(input.getStringExtra("KEY_INPUT_FILE_PATH"));
        albumDir = new File(input.getStringExtra("EXTRA_KEY_ALBUM_DIR"));
        if (savedInstanceState != null) {
            return;
        }
        boolean video = input.getIntExtra("KEY_INPUT_FUNCTION", 0) == 1;
        Intent capture = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        outputFile.getParentFile().mkdirs();
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".gallery.fileprovider", outputFile);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, output);
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (video) {
            capture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, input.getIntExtra("KEY_INPUT_CAMERA_QUALITY", 1));
            long duration = input.getLongExtra("KEY_INPUT_CAMERA_DURATION", Long.MAX_VALUE);
            if (duration < Integer.MAX_VALUE) {
                capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, (int) duration);
            }
            long bytes = input.getLongExtra("KEY_INPUT_CAMERA_BYTES", Long.MAX_VALUE);
            if (bytes < Long.MAX_VALUE) {
                capture.putExtra(MediaStore.EXTRA_SIZE_LIMIT, bytes);
            }
        }
        try {
            startActivityForResult(capture, input.getIntExtra("KEY_INPUT_REQUEST_CODE", 101));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_camera_app, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || !outputFile.isFile() || outputFile.length() == 0) {
            outputFile.delete();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<AlbumFile> files = new ArrayList<>();
        files.add(new AlbumFile(outputFile));
        MediaImporter.importFiles(this, files, albumDir, new EncryptTask.EncryptListener() {
            @Override
            public void onEncrypted(ArrayList<AlbumFile> newFiles) {
                Intent result = new Intent();
                result.putParcelableArrayListExtra("EXTRA_RETURN_ALBUMFILES", newFiles);
                setResult(RESULT_OK, result);
                finish();
            }

            @Override
            public void onEncryptFailed(ArrayList<AlbumFile> failedFiles) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
