/*
 * Shows a given list of album files in a four-column grid and lets the user check them one by one
 * or all at once before confirming. The list arrives through newInstance's arguments and is the
 * same object that EditAdapter displays. Each AlbumFile's checked flag therefore drives the cell
 * overlays, while this fragment keeps selectedFiles in step with those flags. Every change ends in
 * refreshState, which updates the counter and the confirm button. Confirm passes selectedFiles to
 * the host's AlbumSelectionListener and pops the back stack, while cancel clears the list and
 * pops.
 */
package com.lanrelor.ngallery.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanrelor.ngallery.R;
import com.lanrelor.ngallery.listener.ItemClickListener;
import com.lanrelor.ngallery.helper.ItemDecorationFactory;
import com.lanrelor.ngallery.util.Logger;
import com.seltatra.util.TagUtils;
import com.lanrelor.ngallery.util.ScreenUtils;
import com.lanrelor.ngallery.model.AlbumFile;
import com.lanrelor.ngallery.ui.adapter.EditAdapter;

import java.util.ArrayList;

public class ImportChoiceFragment extends Fragment {
    private static final String TAG = TagUtils.getTag(ImportChoiceFragment.class);
    private static final String ALBUM_FILES_KEY = "ARG_ALBUMFILES";
    private static final String GALLERY_KEY = "ARG_GALLEY";
    /**
     * Number of grid columns; also the divisor in the cell width computation.
     */
    private static final int GRID_SPAN_COUNT = 4;
    private AlbumSelectionListener listener;
    private TextView selectedCountView;
    private TextView cancelView;
    private TextView selectAllView;
    private TextView unselectAllView;
    private Button confirmButton;
    /**
     * Files to choose from, read from the arguments in onCreate and handed to the adapter as the
     * same list object.
     */
    private ArrayList<AlbumFile> albumFiles;
    /**
     * Files currently checked; each handler updates it together with the files' checked flags.
     */
    private ArrayList<AlbumFile> selectedFiles;
    private EditAdapter adapter;
    private String galleryPath;

    /**
     * Both values go into the arguments bundle so they are restored with the fragment; the files
     * travel as parcelables.
     */
    public static ImportChoiceFragment newInstance(ArrayList<AlbumFile> files, String galleryPath) {
        ImportChoiceFragment fragment = new ImportChoiceFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ALBUM_FILES_KEY, files);
        args.putString(GALLERY_KEY, galleryPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both fields stay null.
        if (getArguments() != null) {
            albumFiles = getArguments().getParcelableArrayList(ALBUM_FILES_KEY);
            galleryPath = getArguments().getString(GALLERY_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_host_import_choice, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.editor_content);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), GRID_SPAN_COUNT));
        // The decoration's spacing also feeds the cell width computed below.
        com.lanrelor.ngallery.ui.widget.decoration.SpacingItemDecoration itemDecoration = ItemDecorationFactory.create(Color.WHITE);
        recyclerView.addItemDecoration(itemDecoration);

        selectedCountView = (TextView) view.findViewById(R.id.tv_selected_imgssss);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel_edit);
        selectAllView = (TextView) view.findViewById(R.id.tv_select_all);
        confirmButton = (Button) view.findViewById(R.id.confirm_choice);
        unselectAllView = (TextView) view.findViewById(R.id.tv_unselect_all);
        selectAllView.setClickable(true);
        cancelView.setClickable(true);
        confirmButton.setClickable(true);
        unselectAllView.setClickable(true);
        // Starts hidden; select all and unselect all swap which of the two views is visible.
        unselectAllView.setVisibility(View.GONE);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports nothing to the listener.
                selectedFiles.clear();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks every file and rebuilds selectedFiles from scratch, so files already
                // picked are not added twice. The whole grid is then rebound.
                for (AlbumFile file : albumFiles) {
                    file.setChecked(true);
                }
                selectedFiles.clear();
                selectedFiles.addAll(albumFiles);
                adapter.notifyDataSetChanged();

                selectAllView.setVisibility(View.GONE);
                unselectAllView.setVisibility(View.VISIBLE);
                refreshState();
            }
        });

        unselectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverse of select all: flags are cleared, the list is emptied, the grid is
                // rebound, and the select all view is shown again.
                for (AlbumFile file : albumFiles) {
                    file.setChecked(false);
                }
                selectedFiles.clear();
                adapter.notifyDataSetChanged();

                selectAllView.setVisibility(View.VISIBLE);
                unselectAllView.setVisibility(View.GONE);
                refreshState();
            }
        });

        // cell size: screen width minus the gaps between columns, split evenly
        int screenWidth = ScreenUtils.getScreenWidth(getActivity());
        // A 1080-pixel screen with a spacing of 4 gives (1080 - 4 * 3) / 4 = 267 pixels per cell.
        int itemWidth = (screenWidth - (itemDecoration.getSpacing() * (GRID_SPAN_COUNT - 1))) / GRID_SPAN_COUNT;
        // The width is passed as EditAdapter's item height, so the cells come out square.
        adapter = new EditAdapter(getContext(), itemWidth, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onSubItemClick(view, position);
            }

            // Long presses are ignored.
            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        recyclerView.setAdapter(adapter);
        Log.d(TAG, "onCreateView files: " + albumFiles.size());
        // The adapter keeps this same list, so flag changes made here show up on the next rebind.
        adapter.setFiles(albumFiles);

        // Must exist before refreshState below, which reads its size. The click handlers above
        // only touch it when clicked, which is after this line has run. A recreated view starts
        // from the files still checked.
        selectedFiles = new ArrayList<AlbumFile>();
        for (AlbumFile file : albumFiles) {
            if (file.isChecked()) {
                selectedFiles.add(file);
            }
        }
        refreshState();

        // Passes the selectedFiles list object itself to the host before leaving.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAlbumFilesSelected(selectedFiles);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return view;
    }

    /**
     * Rounded confirm-button background with radius 9, a 1-pixel white stroke and the given fill.
     */
    private void setRoundedBackground(View v, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(9);
        shape.setStroke(1, Color.WHITE);
        shape.setColor(color);
        v.setBackgroundDrawable(shape);
    }

    /**
     * The counter shows the number of checked files. The button shows import_slctee_title
     * formatted with that count on the choice_text_bg fill, or import_no_slct_title on
     * nothing_choice_text_bg when nothing is checked.
     */
    private void refreshState() {
        selectedCountView.setText(String.valueOf(selectedFiles.size()));

        if (selectedFiles.size() > 0) {
            setRoundedBackground(confirmButton, getResources().getColor(R.color.choice_text_bg));
            String format = getString(R.string.import_slctee_title);
            String content = String.format(format, selectedFiles.size());
            confirmButton.setText(content);
        } else {
            setRoundedBackground(confirmButton, getResources().getColor(R.color.nothing_choice_text_bg));
            confirmButton.setText(R.string.import_no_slct_title);
        }
    }

    /**
     * The position comes from the holder's getAdapterPosition and indexes albumFiles directly,
     * since the adapter shows that list with no header. The checked flag and list membership flip
     * together: a checked file is unchecked and removed, an unchecked one is checked and appended.
     */
    private void onSubItemClick(View view, int position) {
        AlbumFile file = albumFiles.get(position);
        Log.d(TAG, "onSubItemClick name:" + file.getName() + " path:" + file.getPath());
        if (file.isChecked()) {
            file.setChecked(false);
            selectedFiles.remove(file);
        } else {
            file.setChecked(true);
            selectedFiles.add(file);
        }

        // Puts the same object back at its index; the change was already made on the object
        // itself.
        albumFiles.set(position, file);
        // Rebinds just this cell so its overlay and check mark follow the new flag.
        adapter.notifyItemChanged(position);
        refreshState();
        Logger.debug(TAG, "set visible: pos = " + position);
    }

    /**
     * Does not use the uri; it only leaves the screen.
     */
    public void onUriPicked(Uri uri) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement AlbumSelectionListener, or attaching fails.
        if (context instanceof AlbumSelectionListener) {
            listener = (AlbumSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement AlbumSelectionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no reference to the old activity remains.
        listener = null;
    }
}
