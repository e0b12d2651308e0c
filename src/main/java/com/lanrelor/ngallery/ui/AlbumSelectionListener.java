/*
 * Callback that hands a list of selected album files to its implementer.
 */
package com.lanrelor.ngallery.ui;

import com.lanrelor.ngallery.model.AlbumFile;

import java.util.ArrayList;

public interface AlbumSelectionListener {

    void onAlbumFilesSelected(ArrayList<AlbumFile> albumFiles);

}
