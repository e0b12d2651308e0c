/*
 * Lets the user browse directories under external storage, pick files from them, and hand the
 * picks to the host activity. onCreateView builds a list backed by FileListAdapter. Its
 * FileBrowserListener callbacks either move the listing to another directory through loadDirectory
 * or toggle a file in selectedFiles. loadDirectory runs a ListFilesTask in the background and
 * gives its result to the adapter together with the directory being shown. Confirm passes
 * selectedFiles to the host's AlbumSelectionListener and pops the back stack, while cancel empties
 * the selection and pops; onPause and onResume stop and restart the current load.
 */
package com.lanrelor.ngallery.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanrelor.ngallery.R;
import com.lanrelor.ngallery.callback.ResultCallback;
import com.lanrelor.ngallery.task.ListFilesTask;
import com.lanrelor.ngallery.util.FileUtils;
import com.lanrelor.ngallery.util.Logger;
import com.seltatra.util.TagUtils;
import com.lanrelor.ngallery.model.AlbumFile;
import com.lanrelor.ngallery.ui.adapter.FileListAdapter;
import com.lanrelor.ngallery.ui.decoration.DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirFilesFragment extends Fragment {
    private static final String TAG = TagUtils.getTag(DirFilesFragment.class);
    private ArrayList<AlbumFile> files = new ArrayList<>();
    private FileListAdapter dirAdapter;
    /**
     * Files picked so far, created in onCreateView. Entries are matched through AlbumFile equality
     * both when toggling and when the adapter asks whether a path is selected.
     */
    private ArrayList<AlbumFile> selectedFiles;
    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private AlbumSelectionListener listener;
    private TextView selectedCountView;
    private TextView cancelView;
    private Button confirmButton;
    /**
     * At most one directory load is kept. A new load or onPause cancels the previous one; onResume
     * loads loadPath again after a pause.
     */
    ListFilesTask loadTask;
    /**
     * Directory most recently requested; onResume reloads it when a pause has dropped the task.
     */
    private String loadPath;

    /**
     * The arguments bundle stays empty; the fragment takes no parameters.
     */
    public static DirFilesFragment newInstance() {
        DirFilesFragment fragment = new DirFilesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_host_dir_files, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(),
                0, getResources().getDimensionPixelSize(R.dimen.recycle_divider_height), getResources().getColor(R.color.divide_color));
        recyclerView.addItemDecoration(itemDecoration);

        selectedCountView = (TextView) view.findViewById(R.id.tv_selected_imgssss);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel_edit);
        confirmButton = (Button) view.findViewById(R.id.confirm_choice);
        cancelView.setClickable(true);
        confirmButton.setClickable(true);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is discarded rather than passed to the listener, so cancelling
                // reports nothing.
                selectedFiles.clear();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });




        dirAdapter = new FileListAdapter(getContext(), new FileBrowserListener() {
            @Override
            public boolean isPathSelected(String path) {
                // Wraps the path in a fresh AlbumFile so that List.contains can match it against
                // the picked entries through AlbumFile's equals.
                AlbumFile file = new AlbumFile(new File(path));
                if(selectedFiles.contains(file)) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onItemClicked(File clicked, int position) {
                // position 0 is the entry leading to the parent directory
                if (position == 0) {
                    // At the external storage root, position 0 leaves the browser instead of going
                    // higher, and clears the selection as cancel does. Anywhere else the listing
                    // moves to the parent: a click on /a/b loads /a.
                    if (Environment.getExternalStorageDirectory().getPath().equals(clicked.getAbsolutePath())) {
                        selectedFiles.clear();
                        getActivity().getSupportFragmentManager().popBackStack();
                        return true;
                    }
                    loadDirectory(clicked.getParent());
                } else if(FileUtils.isDirectory(clicked)) {
                    loadDirectory(clicked.getAbsolutePath());
                } else { // select or deselect
                    // Toggle: a second click on the same file removes it. Only that row is
                    // rebound, and refreshState updates the counter and the button.
                    AlbumFile file = new AlbumFile(clicked);
                    if(selectedFiles.contains(file)) {
                        selectedFiles.remove(file);
                    } else {
                        selectedFiles.add(file);
                    }
                    dirAdapter.notifyItemChanged(position);
                    refreshState();

                }
                // Every branch reports the click as handled.
                return true;
            }
        });
        recyclerView.setAdapter(dirAdapter);



        Log.d(TAG, "onCreateView files: " + files.size());

        // Created after the adapter and its handlers, which read it only when rows are bound or
        // clicked, and that happens after onCreateView returns. It must exist before refreshState,
        // which reads its size straight away.
        selectedFiles = new ArrayList<AlbumFile>();
        refreshState();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands over the selectedFiles list object itself, then pops this fragment off the
                // back stack.
                listener.onAlbumFilesSelected(selectedFiles);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // Starts at the external storage root. Because loadTask is now set, the onResume that
        // follows does not start a second load.
        loadDirectory(Environment.getExternalStorageDirectory().getPath());
        return view;
    }

    public void loadDirectory(final String path) {
        // Recorded before starting, so a pause during the load can resume the same directory.
        loadPath = path;
        // Cancels the previous load, so two quick navigations do not run two listings at once.
        if(loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask = new ListFilesTask();
        // Uses the thread-pool executor, so the load is not queued behind other AsyncTasks on the
        // default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ListFilesTask.ListFilesParams(path, new ResultCallback<List<File>>() {
            @Override
            public void onResult(int code, List<File> files) {
                // The callback does not use the result code; it gives the adapter the listing and
                // the directory it came from.
                dirAdapter.setData(files, new File(path));
            }
        }));
    }

    /**
     * Callbacks that FileListAdapter receives: a selection query for each path, and a click
     * handler given the File and its row position.
     */
    public interface FileBrowserListener {
        boolean isPathSelected(String path);

        boolean onItemClicked(File clicked, int position);
    }

    /**
     * Confirm-button background: corners of radius 9 and a 1-pixel white border around the given
     * fill colour.
     */
    private void setRoundedBackground(View v, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(9);
        shape.setStroke(1, Color.WHITE);
        shape.setColor(color);
        v.setBackgroundDrawable(shape);
    }

    /**
     * Keeps the counter and the confirm button in step with selectedFiles. With 3 picked, the
     * counter shows 3 and the button shows import_slctee_title formatted with 3 on the
     * choice_text_bg fill. With none, the button shows import_no_slct_title on
     * nothing_choice_text_bg.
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement AlbumSelectionListener fails here at attach time, not
        // later on confirm.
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
        // Dropped so the fragment keeps no reference to a detached activity.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when onPause dropped the task; on first show, onCreateView has already
        // started a load.
        if (loadTask == null && loadPath != null) {
            loadDirectory(loadPath);
        }
    }

    @Override
    public void onPause() {
        // Stops any load still running when the screen goes to the background. The reference is
        // dropped so that onResume loads the directory again.
        if(loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onPause();
    }
}
