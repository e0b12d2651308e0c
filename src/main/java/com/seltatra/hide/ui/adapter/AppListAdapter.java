/*
 * Shows the phone's apps grouped under first-letter titles, in rows that alternate between a title
 * and a nested four-column grid, and tracks which apps are selected. setApps fills two parallel
 * lists, titles and sections, and every adapter position maps to section position / 2. A tap flips
 * the selected flag on the shared SelectedAppInfo object. After every change the listener receives
 * the new count, which getSelectedApps recomputes.
 */
package com.seltatra.hide.ui.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.calculator.vault.hider.R;
import com.seltatra.hide.bean.SelectedAppInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The phone's apps in sections by first letter: position 2k is the title row of section k,
 * position 2k+1 its grid of apps. A tap selects or unselects an app.
 */
public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the number of selected apps after setApps and after each tap.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int num);
    }

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_BODY = 1;

    private final Activity activity;
    private final OnSelectionChangedListener listener;
    /**
     * Parallel lists: titles.get(k) heads sections.get(k), with sections in order of first
     * appearance.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<List<SelectedAppInfo>> sections = new ArrayList<>();

    public AppListAdapter(Activity activity, OnSelectionChangedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** The apps come sorted by name. */
    public void setApps(List<SelectedAppInfo> apps) {
        // LinkedHashMap keeps each section at its first app's place, so sorted input gives
        // alphabetical sections. Unsorted input [Zoom, Apple, Zip] gives Z (Zoom, Zip) before A
        // (Apple).
        Map<String, List<SelectedAppInfo>> grouped = new LinkedHashMap<>();
        for (SelectedAppInfo app : apps) {
            String title = sectionOf(app.name);
            if (!grouped.containsKey(title)) {
                grouped.put(title, new ArrayList<SelectedAppInfo>());
            }
            grouped.get(title).add(app);
        }
        titles.clear();
        sections.clear();
        titles.addAll(grouped.keySet());
        sections.addAll(grouped.values());
        notifyDataSetChanged();
        // Flags already set on the incoming apps are counted, so the first count can be nonzero.
        listener.onSelectionChanged(getSelectedApps().size());
    }

    private static String sectionOf(String name) {
        // Null or empty names and names starting with a non-letter fall under "#". E.g. "maps"
        // gives "M" and "7zip" gives "#". Non-English letters pass isLetter and get sections of
        // their own.
        char c = name == null || name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        return Character.isLetter(c) ? String.valueOf(c).toUpperCase(Locale.ENGLISH) : "#";
    }

    public String getSectionTitle(int position) {
        // Title row 2k and grid row 2k+1 both give section k's title. Positions out of range give
        // "" instead of throwing.
        int section = position / 2;
        return section >= 0 && section < titles.size() ? titles.get(section) : "";
    }

    public ArrayList<SelectedAppInfo> getSelectedApps() {
        // Walks every app in every section, and runs on each tap.
        ArrayList<SelectedAppInfo> selected = new ArrayList<>();
        for (List<SelectedAppInfo> section : sections) {
            for (SelectedAppInfo app : section) {
                if (app.selected) {
                    selected.add(app);
                }
            }
        }
        return selected;
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions are titles and odd ones grids, matching a count of twice the number of
        // sections.
        return position % 2 == 0 ? TYPE_TITLE : TYPE_BODY;
    }

    @Override
    public int getItemCount() {
        return titles.size() * 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_TITLE) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_import_section_title, parent, false)) {
            };
        }
        // Each grid row is its own RecyclerView with four columns. Nested scrolling is off so that
        // the outer list handles the scrolling.
        RecyclerView grid = (RecyclerView) inflater.inflate(R.layout.item_import_section_body, parent, false);
        grid.setLayoutManager(new GridLayoutManager(activity, 4));
        grid.setNestedScrollingEnabled(false);
        return new RecyclerView.ViewHolder(grid) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Grid rows get a fresh SectionAdapter on each bind, so a recycled grid shows the new
        // section's apps.
        if (getItemViewType(position) == TYPE_TITLE) {
            ((TextView) holder.itemView).setText(getSectionTitle(position));
        } else {
            ((RecyclerView) holder.itemView).setAdapter(new SectionAdapter(sections.get(position / 2)));
        }
    }

    private class SectionAdapter extends RecyclerView.Adapter<AppHolder> {
        private final List<SelectedAppInfo> apps;

        SectionAdapter(List<SelectedAppInfo> apps) {
            this.apps = apps;
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        @NonNull
        @Override
        public AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AppHolder(LayoutInflater.from(activity).inflate(R.layout.item_import_app, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final AppHolder holder, int position) {
            // This is the same object held in sections, so flipping its flag here is what
            // getSelectedApps sees.
            final SelectedAppInfo app = apps.get(position);
            holder.icon.setImageDrawable(app.icon);
            holder.name.setText(app.name);
            holder.check.setImageResource(app.selected ? R.mipmap.selected : R.mipmap.unselected);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.selected = !app.selected;
                    // The position is read at click time rather than taken from the bind, so it
                    // stays correct if the holder has moved since.
                    notifyItemChanged(holder.getAdapterPosition());
                    listener.onSelectionChanged(getSelectedApps().size());
                }
            });
        }
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final ImageView check;
        final TextView name;

        AppHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.import_app_icon);
            check = itemView.findViewById(R.id.import_app_check);
            name = itemView.findViewById(R.id.import_app_name);
        }
    }
}
