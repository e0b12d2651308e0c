/*
 * A RecyclerView adapter whose items are ShowableAds kept in a private list. Subclasses only
 * choose a view type and bind each ad, because the position-based methods are final. addAd posts
 * its insertion to the main looper, so it can be called from any thread. The item appears only
 * after that post runs.
 */
package com.seltatra.ads.loader;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class AdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ShowableAd> ads = new ArrayList<>();

    public void addAd(final ShowableAd ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The first ad refreshes the whole list. Later ads are announced as a one-item
                // insert at the old size, e.g. with three ads the new one is position 3.
                if (ads.size() < 1) {
                    ads.add(ad);
                    notifyDataSetChanged();
                } else {
                    int start = ads.size();
                    ads.add(ad);
                    notifyItemRangeInserted(start, 1);
                }
            }
        });

    }

    protected abstract int getAdViewType(ShowableAd ad);

    @Override
    public final int getItemViewType(int position) {
        ShowableAd ad = ads.get(position);
        return getAdViewType(ad);
    }

    protected abstract void bindAdViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, ShowableAd ad);

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int pos) {
        bindAdViewHolder(viewHolder, ads.get(pos));
    }

    @Override
    public final int getItemCount() {
        return ads.size();
    }

    /**
     * Unlike addAd, clear changes the list on the calling thread, so it must be called on the main
     * thread.
     */
    public void clear() {
        ads.clear();
        notifyDataSetChanged();
    }
}
