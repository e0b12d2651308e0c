/*
 * Shows the album files passed in the launch intent as a four-column grid, lets the user check
 * them, and runs the base activity's export, move and delete flows on the checked ones. The
 * selection is kept in three forms that every click or select-all updates together: each file's
 * checked flag, checkedFiles with the checked objects, and selectedPositions with their indexes in
 * albumFiles. When a flow finishes, the screen ends. A move or delete returns RESULT_OK with the
 * positions under KEY_EIDTOR_ITEMS, a successful export returns RESULT_OK without them, and a
 * failure returns RESULT_CANCELED.
 */
package com.lanrelor.ngallery.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrelor.ngallery.R;
import com.lanrelor.ngallery.GalleryLauncher;
import com.lanrelor.ngallery.listener.ItemClickListener;
import com.lanrelor.ngallery.helper.ItemDecorationFactory;
import com.lanrelor.ngallery.util.Logger;
import com.seltatra.util.TagUtils;
import com.lanrelor.ngallery.util.ScreenUtils;
import com.lanrelor.ngallery.model.AlbumFile;
import com.lanrelor.ngallery.ui.adapter.EditAdapter;
import com.lanrelor.ngallery.ui.widget.decoration.SpacingItemDecoration;

import java.util.ArrayList;

public class EditGalleryActivity extends EditBaseActivity {

    private static final String TAG = TagUtils.getTag(EditGalleryActivity.class);

    /**
     * Holds the parcelable list of files to edit. onCreate uses it without a null check, so a
     * launch must supply it.
     */
    public static final String EXTRA_ALBUM_FILES = "ARG_ALBUM_FILES";
    /**
     * Optional index of a file to check on the first start. It reads as -1 when absent.
     */
    public static final String EXTRA_NOW_SELECT_POS = "ARG_NOW_SELECT_POS";

    private static final int SPAN_COUNT = 4;

    /**
     * The order of this list defines the positions stored in selectedPositions and returned to the
     * caller.
     */
    private ArrayList<AlbumFile> albumFiles;
    private EditAdapter adapter;

    private TextView selectedCountView;
    private TextView cancelView;
    private TextView selectAllView;
    private ImageView exportView;
    private ImageView moveView;
    private ImageView deleteView;
    private FrameLayout progressCover;

    private ArrayList<AlbumFile> checkedFiles;

    /**
     * Positions are kept in click order, not sorted. For example, tapping 5 and then 2 gives [5,
     * 2].
     */
    private ArrayList<Integer> selectedPositions;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_gallery);
        albumFiles = getIntent().getParcelableArrayListExtra(EXTRA_ALBUM_FILES);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.editor_content);
        progressCover = (FrameLayout) findViewById(R.id.progress_cover);
        // Hidden until lockEditor shows it over the grid.
        progressCover.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        SpacingItemDecoration itemDecoration = ItemDecorationFactory.create(Color.WHITE);
        recyclerView.addItemDecoration(itemDecoration);

        selectedCountView = (TextView) findViewById(R.id.tv_selected_imgssss);

        cancelView = (TextView)findViewById(R.id.tv_cancel_edit);
        selectAllView = (TextView)findViewById(R.id.tv_select_all);
        selectAllView.setClickable(true);
        cancelView.setClickable(true);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is rebuilt from scratch. Three files give positions [0, 1, 2] and
                // checkedFiles becomes the whole list, so tapping again gives the same result.
                selectedPositions.clear();
                int index = 0;
                for (AlbumFile file : albumFiles) {
                    file.setChecked(true);
                    selectedPositions.add(index);
                    index++;
                }
                checkedFiles.clear();
                checkedFiles.addAll(albumFiles);
                adapter.notifyDataSetChanged();
                selectedCountView.setText(String.valueOf(checkedFiles.size()));
            }
        });
        // Screen width minus the three gaps between four columns, split evenly. With width 1080
        // and spacing 4, that is (1080 - 12) / 4 = 267 pixels per cell.
        int itemSize = (ScreenUtils.getScreenWidth(this) - itemDecoration.getSpacing()*(SPAN_COUNT-1))/SPAN_COUNT;
        adapter = new EditAdapter(this, itemSize, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                AlbumFile file = albumFiles.get(position);
                if (file.isChecked()) {
                    file.setChecked(false);
                    checkedFiles.remove(file);
                    // Boxing makes remove drop the value, not the element at that index. With [2,
                    // 5], unchecking item 5 leaves [2], where remove(5) as an index would go out
                    // of range.
                    selectedPositions.remove(Integer.valueOf(position));
                } else {
                    file.setChecked(true);
                    checkedFiles.add(file);
                    selectedPositions.add(position);
                }
                albumFiles.set(position, file);
                // Only the tapped cell is rebound, and the counter shows the new number of checked
                // files.
                adapter.notifyItemChanged(position);
                selectedCountView.setText(String.valueOf(checkedFiles.size()));
                Logger.log(TAG, "set visible: pos = "+position);
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }

        });
        recyclerView.setAdapter(adapter);
        adapter.setFiles(albumFiles);

        // Both lists are created later than the listeners that use them, but still inside
        // onCreate, before any click can be delivered.
        checkedFiles = new ArrayList<>();

        selectedPositions = new ArrayList<>();

        int pos = getIntent().getIntExtra(EXTRA_NOW_SELECT_POS, -1);
        // pos must be a valid index into albumFiles. It is marked checked on the first start; a
        // recreated screen keeps the checks its files carry. Both lists follow the checks.
        if (pos >= 0 && savedInstanceState == null) {
            albumFiles.get(pos).setChecked(true);
        }
        // Both lists are rebuilt from the flags, so files that arrive already checked, as after a
        // recreate, are counted too.
        for (int i = 0; i < albumFiles.size(); i++) {
            if (albumFiles.get(i).isChecked()) {
                checkedFiles.add(albumFiles.get(i));
                selectedPositions.add(i);
            }
        }
        selectedCountView.setText(String.valueOf(checkedFiles.size()));

        bindBottomActions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Unlike the base class, it reports RESULT_CANCELED before closing, so the caller sees
            // no edit.
            setResult(RESULT_CANCELED);
            finish();
        }
        return true;
    }


    @Override
    public void onBackPressed () {
        super.onBackPressed();
    }

    private void bindBottomActions () {
        exportView = (ImageView) findViewById(R.id.export_media);
        moveView = (ImageView) findViewById(R.id.move_media);
        deleteView = (ImageView) findViewById(R.id.delete_media);

        deleteView.setClickable(true);
        exportView.setClickable(true);
        moveView.setClickable(true);

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes at once with no confirmation. With nothing checked, it still ends in
                // onDeleteSucceeded and returns RESULT_OK.
                deleteFiles(checkedFiles);
            }
        });

        moveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Move targets are the visible subfolders of the configured root folder.
                scanFolders(checkedFiles, GalleryLauncher.getConfig().getRootDir());
            }
        });

        exportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked files are exported only after the user confirms. Pressing cancel leaves
                // the screen open.
                showExportDialog(checkedFiles);
            }
        });
    }

    @Override
    protected void onExportSucceeded() {
        Toast.makeText(this, getString(R.string.export_succ), Toast.LENGTH_LONG).show();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onExportCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onMoveSucceeded() {
        // The launch intent is reused as the result, so the caller gets back the extras it sent
        // plus the positions.
        Intent resultIntent = getIntent();
        resultIntent.putIntegerArrayListExtra("KEY_EIDTOR_ITEMS", selectedPositions);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onMoveCancelled() {
        // Any failed move ends the screen with RESULT_CANCELED and no positions.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDeleteSucceeded() {
        // The positions returned are those of the checked files. The caller's list can use them to
        // drop the deleted items.
        Intent resultIntent = getIntent();
        resultIntent.putIntegerArrayListExtra("KEY_EIDTOR_ITEMS", selectedPositions);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    protected void lockEditor () {
        showProgressCover();
    }

    private void showProgressCover () {
        // Disabling the three action icons stops a second action from starting while the cover is
        // shown.
        exportView.setClickable(false);
        moveView.setClickable(false);
        deleteView.setClickable(false);
        progressCover.setVisibility(View.VISIBLE);
    }
}
