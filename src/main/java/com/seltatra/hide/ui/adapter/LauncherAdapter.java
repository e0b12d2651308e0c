/*
 * Holds a single list that mixes app cells with marker items for the header and footer rows, so
 * RecyclerView positions, drag moves and lookups all share the same indices. The markers are two
 * RowItem instances recognised by identity in getItemViewType. Their rows are empty FrameLayouts,
 * and the real header or footer view is moved into them at bind time. On a GridLayoutManager the
 * rows span the full width while each app takes one column. addItem keeps a trailing "+" cell
 * after new apps and before the footer.
 */
package com.seltatra.hide.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.calculator.vault.hider.R;
import com.seltatra.hide.bean.AddAppItem;
import com.seltatra.hide.bean.AppInfoImportedGuest;
import com.seltatra.hide.bean.GuestAppItem;
import com.seltatra.hide.bean.ImportedAppItem;
import com.seltatra.hide.bean.LauncherItem;
import com.seltatra.hide.ui.acitivity.MainActivity;
import com.seltatra.hide.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The main grid: a header row (the tools), the app cells, a footer row (the ads). getItems()
 * holds the header and footer too, so an adapter position indexes it directly.
 */
public class LauncherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** findItems: leave out the cells of apps still installing. */
    public static final int EXCLUDE_IMPORTING = 1;
    /** findItems: leave out the cells of installed apps. */
    public static final int EXCLUDE_GUESTS = 2;

    private static final int TYPE_APP = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;

    private final Context context;
    private final MainActivity.ItemClickListener listener;
    /**
     * Callers indexing this list must count the header marker at index 0 when a header is set.
     */
    private final List<LauncherItem> items = new ArrayList<>();
    private View headerView;
    private View footerView;

    /**
     * Marker type for the header and footer rows; it reports itself as not movable.
     */
    private static class RowItem extends LauncherItem {
        @Override
        public boolean isMovable() {
            return false;
        }
    }

    /**
     * Two distinct instances, so getItemViewType tells header from footer by reference.
     */
    private final RowItem headerItem = new RowItem();
    private final RowItem footerItem = new RowItem();

    public LauncherAdapter(Context context, MainActivity.ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public List<LauncherItem> getItems() {
        return items;
    }

    /**
     * A marker is added only for a view set earlier. The header and footer views themselves are
     * kept across calls.
     */
    public void setItems(ArrayList<LauncherItem> apps) {
        items.clear();
        if (headerView != null) {
            items.add(headerItem);
        }
        items.addAll(apps);
        if (footerView != null) {
            items.add(footerItem);
        }
        notifyDataSetChanged();
    }

    /**
     * Each call inserts one more marker at index 0, so this is meant to be called once.
     */
    public void addHeaderView(View view) {
        headerView = view;
        items.add(0, headerItem);
        notifyItemInserted(0);
    }

    public void addFooterView(View view) {
        footerView = view;
        items.add(footerItem);
        notifyItemInserted(items.size() - 1);
    }

    public void moveItem(int from, int to) {
        // Remove, then insert at the target index. Moving from 2 to 5 takes the item out, which
        // shifts items 3..5 down by one, then reinserts it at 5. That matches what
        // notifyItemMoved(2, 5) tells the view.
        items.add(to, items.remove(from));
        notifyItemMoved(from, to);
    }

    public void addItem(LauncherItem item) {
        // Start before the footer marker when there is one. E.g. [header, A, +, footer] has size
        // 4, so position starts at 3; index 2 holds the "+" cell, so position drops to 2, giving
        // [header, A, new, +, footer].
        int position = footerView != null ? items.size() - 1 : items.size();
        // the "+" cell stays last
        if (position > 0 && items.get(position - 1) instanceof AddAppItem) {
            position--;
        }
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void replaceItem(int position, LauncherItem item) {
        // position is a raw list index, so it counts the header marker.
        items.set(position, item);
        notifyItemChanged(position);
    }

    public void removeItem(LauncherItem item) {
        int position = items.indexOf(item);
        if (position >= 0) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void updateItem(LauncherItem item) {
        int position = items.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /** The install of the package ended: a cell still waiting for it means it failed, drop it. */
    public void onInstallFinished(String packageName) {
        // The iterator allows removal while walking. Every installing cell for the package is
        // removed, and each removal triggers a full redraw.
        for (Iterator<LauncherItem> it = items.iterator(); it.hasNext(); ) {
            LauncherItem item = it.next();
            if (item instanceof ImportedAppItem && item.getPackageName().equals(packageName)) {
                it.remove();
                notifyDataSetChanged();
            }
        }
    }

    public void refreshPackage(String packageName) {
        for (int i = 0; i < items.size(); i++) {
            // equals is called on the argument, so an item whose getPackageName returns null just
            // does not match. The argument itself must not be null.
            if (packageName.equals(items.get(i).getPackageName())) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * excludeFlags is a bit set. EXCLUDE_IMPORTING | EXCLUDE_GUESTS (3) skips both kinds, and 0
     * returns every cell with the package, whatever its type.
     */
    public List<LauncherItem> findItems(String packageName, int excludeFlags) {
        List<LauncherItem> found = new ArrayList<>();
        for (LauncherItem item : items) {
            if (!packageName.equals(item.getPackageName())
                    || ((excludeFlags & EXCLUDE_IMPORTING) != 0 && item instanceof ImportedAppItem)
                    || ((excludeFlags & EXCLUDE_GUESTS) != 0 && item instanceof GuestAppItem)) {
                continue;
            }
            found.add(item);
        }
        return found;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is installed only if the layout manager is already a GridLayoutManager
        // when the adapter attaches.
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) lm;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header and footer rows take the full span count, and each app cell takes one
                    // column.
                    return getItemViewType(position) == TYPE_APP ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        LauncherItem item = items.get(position);
        // Comparison is by identity, so no app item is taken for a row even if its equals would
        // match a marker.
        return item == headerItem ? TYPE_HEADER : item == footerItem ? TYPE_FOOTER : TYPE_APP;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_APP) {
            return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.item_launcher_app, parent, false));
        }
        // Header and footer both get an empty full-width frame here. Their real view is put in at
        // bind time.
        FrameLayout row = new FrameLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RowViewHolder) {
            View view = getItemViewType(position) == TYPE_HEADER ? headerView : footerView;
            FrameLayout row = (FrameLayout) holder.itemView;
            // A view can have only one parent, so the header or footer view is detached from
            // whatever row held it before and moved into this one. If it is already in this row,
            // nothing changes.
            if (view.getParent() != row) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                row.removeAllViews();
                row.addView(view);
            }
            return;
        }
        final AppViewHolder appHolder = (AppViewHolder) holder;
        final LauncherItem item = items.get(position);
        appHolder.icon.setImageDrawable(item.icon);
        appHolder.name.setText(item.getName());
        // The hidden label shows for installed container apps whose package is not installed on
        // the phone. INVISIBLE keeps the label's space, so cells keep the same size.
        boolean hidden = item instanceof AppInfoImportedGuest && !AppUtils.isInstalledOnPhone(context, item.getPackageName());
        appHolder.hidden.setEnabled(hidden);
        appHolder.hidden.setVisibility(hidden ? View.VISIBLE : View.INVISIBLE);
        // Installing cells are drawn at half opacity. Alpha is set on every bind so a recycled
        // holder does not carry over the previous value.
        appHolder.itemView.setAlpha(item instanceof ImportedAppItem ? 0.5f : 1f);
        appHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(appHolder.getAdapterPosition(), item, v);
            }
        });
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        /**
         * The cell's starting background color, captured only when the layout's background is a
         * ColorDrawable; otherwise it stays 0.
         */
        public int backgroundColor;
        final ImageView icon;
        final TextView name;
        final TextView hidden;

        AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.cell_icon);
            name = itemView.findViewById(R.id.cell_name);
            hidden = itemView.findViewById(R.id.isHiden);
            if (itemView.getBackground() instanceof ColorDrawable) {
                backgroundColor = ((ColorDrawable) itemView.getBackground()).getColor();
            }
        }
    }

    static class RowViewHolder extends RecyclerView.ViewHolder {
        RowViewHolder(View itemView) {
            super(itemView);
        }
    }
}
