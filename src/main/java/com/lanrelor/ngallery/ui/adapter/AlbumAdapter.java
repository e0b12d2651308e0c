/*
 * Binds a list of AlbumFile items to grid cells and forwards taps to an ItemClickListener. The
 * owner hands over the list through setItemsWithoutNotify and then calls the notify methods
 * itself, and the grid stays empty until a list is set. Each bind picks one of four MediaLoader
 * calls from the file's encrypted flag and its media type. Each holder reports its current adapter
 * position back to the listener.
 */
package com.lanrelor.ngallery.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrelor.ngallery.R;
import com.lanrelor.ngallery.helper.MediaLoader;
import com.lanrelor.ngallery.listener.ItemClickListener;
import com.lanrelor.ngallery.model.AlbumFile;

import java.util.List;

/**
 * The album grid: square thumbnail cells, videos marked. A tap reports onItemClick, a long press
 * onItemLongClick.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.CellHolder> {
    private final LayoutInflater inflater;
    /**
     * Height in pixels forced on every cell; the width is left to the layout, so a cell is square
     * only when the grid gives it that same width.
     */
    private final int itemSize;
    private final ItemClickListener listener;
    private List<AlbumFile> items;

    public AlbumAdapter(Context context, int itemSize, ItemClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.itemSize = itemSize;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list; the caller notifies the changes.
     */
    public void setItemsWithoutNotify(List<AlbumFile> items) {
        this.items = items;
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_album_item, parent, false);
        // The view was inflated against the parent with attachToRoot false, so it already carries
        // layout params from the parent that can be changed here.
        view.getLayoutParams().height = itemSize;
        return new CellHolder(view);
    }

    @Override
    public void onBindViewHolder(CellHolder holder, int position) {
        AlbumFile file = items.get(position);
        boolean video = file.getMediaType() == AlbumFile.TYPE_VIDEO;
        holder.videoMark.setVisibility(video ? View.VISIBLE : View.GONE);
        // Encrypted files go through the encrypted loaders, which gives four cases: encrypted
        // video, encrypted image, plain video and plain image.
        if (file.isEncrypted()) {
            if (video) {
                MediaLoader.loadEncryptedVideo(holder.thumbView, file.getPath(), false);
            } else {
                MediaLoader.loadEncryptedImage(holder.thumbView, file.getPath(), false);
            }
        } else if (video) {
            MediaLoader.loadVideo(holder.thumbView, file.getPath(), false);
        } else {
            MediaLoader.loadImage(holder.thumbView, file.getPath(), false);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class CellHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView thumbView;
        final View videoMark;

        CellHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.iv_album_content_image);
            videoMark = itemView.findViewById(R.id.tv_duration);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at tap time, so the listener gets the item's current
            // position even after earlier items were inserted or removed.
            listener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemLongClick(v, getAdapterPosition());
            // Returning true consumes the long press, so the same gesture does not also deliver
            // onClick.
            return true;
        }
    }
}
