/*
 * Starts the app's camera screen for photo or video capture, or the import screen, each for a
 * result and each with the album directory path as an extra. The capture methods first have
 * MediaFileNames build an output path inside that directory. Results come back to the given
 * activity with request code 101 for photo, 102 for video and 100 for import.
 */
package com.lanrelor.ngallery.ui;

import android.app.Activity;
import android.content.Intent;

import com.lanrelor.ngallery.file.MediaFileNames;

import java.io.File;

public class CameraLauncher {

    private Activity activity;

    public CameraLauncher(Activity activity) {
        this.activity = activity;
    }

    public void reset() {
    }

    public void launchPhotoCapture(File albumDir){
        String outputPath = MediaFileNames.createPhotoPath(albumDir);
        Intent intent=new Intent(activity,CameraActivity.class);
        // The request code travels both as an extra and as the startActivityForResult code, and
        // both are 101 here.
        intent.putExtra("KEY_INPUT_REQUEST_CODE", 101);
        intent.putExtra("KEY_INPUT_FUNCTION", 0);
        intent.putExtra("KEY_INPUT_FILE_PATH", outputPath);
        intent.putExtra("EXTRA_KEY_ALBUM_DIR", albumDir.getPath());
        activity.startActivityForResult(intent, 101);
    }

    public void launchVideoCapture(File albumDir){
        String outputPath = MediaFileNames.createVideoPath(albumDir);
        Intent intent=new Intent(activity,CameraActivity.class);
        intent.putExtra("KEY_INPUT_REQUEST_CODE", 102);
        intent.putExtra("KEY_INPUT_FUNCTION", 1);
        intent.putExtra("KEY_INPUT_FILE_PATH", outputPath);
        intent.putExtra("KEY_INPUT_CAMERA_QUALITY", 1);
        intent.putExtra("KEY_INPUT_CAMERA_DURATION", Long.MAX_VALUE);
        intent.putExtra("KEY_INPUT_CAMERA_BYTES", Long.MAX_VALUE);
        intent.putExtra("EXTRA_KEY_ALBUM_DIR", albumDir.getPath());
        activity.startActivityForResult(intent, 102);
    }

    /**
     * Import builds no output path; only the album directory is passed.
     */
    public void launchImport(File albumDir){
        Intent intent=new Intent(activity,ImportMainActivity.class);
        intent.putExtra("EXTRA_KEY_ALBUM_DIR", albumDir.getPath());
        activity.startActivityForResult(intent, 100);
    }
}
