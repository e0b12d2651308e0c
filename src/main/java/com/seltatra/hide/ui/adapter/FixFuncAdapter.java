/*
 * Binds a list of tool cells using the launcher cell layout and passes taps to the main activity's
 * ItemClickListener, together with the cell's current position and view. setItems swaps the whole
 * list and redraws everything, while refreshItem redraws the single cell found by equals.
 */
package com.seltatra.hide.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.calculator.vault.hider.R;
import com.seltatra.hide.bean.LauncherItem;
import com.seltatra.hide.ui.acitivity.MainActivity;

import java.util.ArrayList;

/**
 * The header row of tools on the main screen.
 */
public class FixFuncAdapter extends RecyclerView.Adapter<FixFuncAdapter.ToolViewHolder> {

    private final Context context;
    private final MainActivity.ItemClickListener listener;
    /**
     * Holds the caller's list itself, not a copy. Later changes to that list appear after the next
     * notify.
     */
    private ArrayList<LauncherItem> items = new ArrayList<>();

    public FixFuncAdapter(Context context, MainActivity.ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(ArrayList<LauncherItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void refreshItem(LauncherItem item) {
        // An item not in the list gives -1, and nothing is redrawn.
        int position = items.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ToolViewHolder(LayoutInflater.from(context).inflate(R.layout.item_launcher_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ToolViewHolder holder, int position) {
        final LauncherItem item = items.get(position);
        holder.icon.setImageDrawable(item.icon);
        holder.name.setText(item.getName());
        // A new listener is set on each bind, tied to the item bound at that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it reflects shifts since the bind. It is
                // -1 (NO_POSITION) while the holder is being removed.
                listener.onItemClick(holder.getAdapterPosition(), item, v);
            }
        });
    }

    static class ToolViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ToolViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.cell_icon);
            name = itemView.findViewById(R.id.cell_name);
        }
    }
}
