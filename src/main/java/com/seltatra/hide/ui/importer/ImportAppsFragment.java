/*
 * Screen that lists installed apps for selection and import. onStart resets the import button,
 * wires it to hand adapter.getSelectedApps to the host through ImportListener, and creates an
 * ImportPresenterImpl that calls back showLoading and showApps. Selection changes from the adapter
 * enable the button and show the count. A scroll listener keeps a pinned section header in sync
 * with the list, reading titles only at even adapter positions and pushing the header up as the
 * next row reaches it.
 */
package com.seltatra.hide.ui.importer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.calculator.vault.hider.R;
import com.seltatra.hide.bean.SelectedAppInfo;
import com.seltatra.hide.contract.ImportContract;
import com.seltatra.hide.presenter.ImportPresenter;
import com.seltatra.hide.presenter.ImportPresenterImpl;
import com.seltatra.hide.utils.AppLog;
import com.seltatra.util.TagUtils;
import com.seltatra.hide.ui.adapter.AppListAdapter;
import com.seltatra.hide.ui.decoration.ItemSpacingDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ImportAppsFragment is respect to the R.layout.fragment_from_os_import_app
 * UI component
 */
public class ImportAppsFragment extends Fragment implements ImportContract.ImportView {
    private RecyclerView recyclerView;
    private AppListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private Button importButton;

    private ImportListener listener;
    private ImportPresenter presenter;
    private static final String TAG = TagUtils.getTag(ImportAppsFragment.class);

    /**
     * Both parameters are ignored and the arguments bundle stays empty.
     */
    public static ImportAppsFragment newInstance(String param1, String param2) {
        ImportAppsFragment fragment = new ImportAppsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_from_os_import_app, container, false);
        recyclerView = v.findViewById(R.id.select_app_recycler_view);
        progressBar = v.findViewById(R.id.pb_list_installed_apps);
        importButton = v.findViewById(R.id.btn_begin_import);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The decoration is kept in the view's tag so it is added only once, even if this view is
        // set up again.
        if (recyclerView.getTag() == null) {
            recyclerView.setTag(new ItemSpacingDecoration(getContext().getResources().getDimensionPixelSize(R.dimen.list_apps_on_host_divider)));
            recyclerView.addItemDecoration((ItemSpacingDecoration) recyclerView.getTag());
        }
        final LinearLayout titleArea = v.findViewById(R.id.top_idx_title_area);
        adapter = new AppListAdapter(getActivity(), new AppListAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int num) {
                importButton.setEnabled(num > 0);
                // Fills install_ds with the count, e.g. 3 selected gives "(3)"; with none the
                // suffix is empty and the button is disabled.
                importButton.setText(String.format(Locale.ENGLISH, getResources().getString(R.string.install_ds), num > 0 ? "(" + num + ")" : ""));
            }
        });
        recyclerView.setAdapter(adapter);
        final TextView indexTitle = v.findViewById(R.id.index_title);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Starts at -1 so the first scroll always counts as a change of first row.
            private int lastFirstPosition = -1;
            // Updated only on scroll state changes, so it stays 0 until the first one and the push
            // effect does nothing before then.
            int titleHeight;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                titleHeight = titleArea.getHeight();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down onto an even row shows that row's title; scrolling up onto an odd
                // row shows the title of the even row above it. For example, up from 6 to 5 shows
                // title 4, while down onto 5 or up onto 4 keeps the current text.
                if (lastFirstPosition != layoutManager.findFirstVisibleItemPosition()) {
                    int newFirst = layoutManager.findFirstVisibleItemPosition();
                    boolean goingDown = newFirst > lastFirstPosition;
                    lastFirstPosition = newFirst;
                    String title;
                    if (lastFirstPosition % 2 == 0 && goingDown) {
                        title = adapter.getSectionTitle(lastFirstPosition);
                        indexTitle.setText(title);
                    } else if (lastFirstPosition % 2 == 1 && !goingDown) {
                        title = adapter.getSectionTitle(lastFirstPosition - 1);
                        indexTitle.setText(title);
                    }
                }
                View second = layoutManager.findViewByPosition(lastFirstPosition + 1);
                if (second == null) {
                    return;
                }
                // Push effect: with titleHeight 60, an odd first row and the next row's top at 20,
                // the header moves to y = -40.
                if (second.getTop() <= titleHeight && lastFirstPosition % 2 == 1) {
                    titleArea.setY(-(titleHeight - second.getTop()));
                } else {
                    titleArea.setY(0);
                }
            }
        });
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ImportListener or attaching throws, so listener is non-null
        // between onAttach and onDetach.
        if (context instanceof ImportListener) {
            listener = (ImportListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ImportListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the button is reset and a new presenter reloads the app list
        // each time the fragment restarts.
        importButton.setEnabled(false);
        importButton.setText(getResources().getString(R.string.install_d));
        importButton.setOnClickListener(v -> {
            ArrayList<SelectedAppInfo> list = adapter.getSelectedApps();
            listener.importApps(list);
        });
        // load the installed apps from OS
        presenter = new ImportPresenterImpl(getContext(), this);
        presenter.loadApps();
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showApps(List<SelectedAppInfo> apps) {
        // apps must not be null, because its size is read before the adapter gets it.
        AppLog.log(TAG, "loadApp finish, count = " + apps.size());
        adapter.setApps(apps);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public interface ImportListener {
        /***
         * start import the selected apps
         *
         * @param list
         */
        void importApps(ArrayList<SelectedAppInfo> list);
    }
}
