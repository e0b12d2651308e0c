/*
 * Feeds a grid of album files to a RecyclerView, using one cell layout for images and another for
 * videos, all forced to the height given at construction. The view type comes from each file's
 * media type, both when holders are created and again in onBindViewHolder, which casts the holder
 * to the matching class. Each holder draws its thumbnail through MediaLoader, picking the
 * encrypted or plain loader for the file. A selection overlay and check mark are shown only while
 * the file is checked. Clicks and long clicks go to one ItemClickListener with the adapter
 * position, which indexes files directly.
 */
package com.lanrelor.ngallery.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrelor.ngallery.R;
import com.lanrelor.ngallery.listener.ItemClickListener;
import com.lanrelor.ngallery.helper.MediaLoader;
import com.lanrelor.ngallery.model.AlbumFile;
import com.seltatra.util.TagUtils;

import java.util.List;

public class EditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = TagUtils.getTag(EditAdapter.class);
    /**
     * The caller's list object itself; changes the caller makes to its files show on the next
     * rebind.
     */
    private List<AlbumFile> files;
    private LayoutInflater inflater;
    private Context context;
    private ItemClickListener itemListener;
    /**
     * Height forced onto every cell's layout params in the holder constructors.
     */
    private int itemHeight;

    public EditAdapter(Context context, int itemHeight, ItemClickListener listener) {
        inflater = LayoutInflater.from(context);
        this.itemHeight = itemHeight;
        this.itemListener = listener;
        this.context = context;
    }

    public void setFiles(List<AlbumFile> files) {
        this.files = files;
        // Full rebind, since the whole list may have changed.
        super.notifyDataSetChanged();
    }

    /**
     * Flips one file's checked flag in place and rebinds only that cell. The index is a list
     * index, which equals the adapter position because there is no header.
     */
    public void toggleChecked(int index) {
        AlbumFile file = files.get(index);
        if (file.isChecked()) {
            file.setChecked(false);
        } else {
            file.setChecked(true);
        }
        files.set(index, file);
        notifyItemChanged(index);
    }


    @Override
    public int getItemViewType(int position) {
        // Type 1 for images and 2 for everything else; onCreateViewHolder and onBindViewHolder
        // both rely on these two values.
        AlbumFile file = files.get(position);
        // media type 1 is shown as an image cell, everything else as a video cell
        return file.getMediaType() == AlbumFile.TYPE_IMAGE ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            holder = new ImageViewHolder(inflater.inflate(R.layout.layout_edit_item_image, parent, false), itemHeight, itemListener);
        } else {
            holder = new VideoViewHolder(inflater.inflate(R.layout.layout_edit_item_video, parent, false), itemHeight, itemListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder");
        // The type is recomputed from the data, so the cast below matches the holder that
        // onCreateViewHolder built for the same type.
        int viewType = getItemViewType(position);
        Log.d(TAG, "onBindViewHolder viewType: " + viewType);
        switch (viewType) {
            case 1:
                ImageViewHolder imageHolder = (ImageViewHolder) holder;
                imageHolder.bind(files.get(position));
                break;
            case 2:
                VideoViewHolder videoHolder = (VideoViewHolder) holder;
                videoHolder.bind(files.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // With no list set, there are no cells.
        return null == files ? 0 : files.size();
    }

    /**
     * Image cell, used for every file that getItemViewType marks as type 1.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private ImageView thumbView;
        private TextView coverView;
        private ImageView checkView;
        private final ItemClickListener listener;
        private final int itemHeight;

        ImageViewHolder(View itemView, int height, ItemClickListener listener) {
            super(itemView);
            // Layout params exist because the layout was inflated with the parent as root; setting
            // the height here fixes the cell size before the first layout.
            itemView.getLayoutParams().height = height;
            Log.d(TAG, "ImageViewHolder itemView height:" + height);
            itemHeight = height;
            this.listener = listener;
            thumbView = (ImageView) itemView.findViewById(R.id.iv_album_content_image_ed);
            coverView = (TextView) itemView.findViewById(R.id.cover_area_selected);
            checkView = (ImageView) itemView.findViewById(R.id.iv_photo_selected_check);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(AlbumFile file) {
            // Both visibility states are set explicitly, so a recycled holder never keeps the
            // previous file's overlay.
            if (!file.isChecked()) {
                coverView.setVisibility(View.GONE);
                checkView.setVisibility(View.GONE);
            } else {
                coverView.setVisibility(View.VISIBLE);
                checkView.setVisibility(View.VISIBLE);
            }
            // Encrypted images go through the encrypted loader, plain ones through the normal
            // image loader.
            if (file.isEncrypted()) {
                MediaLoader.loadEncryptedImage(thumbView, file.getPath(), false);
            } else {
                MediaLoader.loadImage(thumbView, file.getPath(), false);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Reports the adapter position, which indexes files directly.
                listener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(v, getAdapterPosition());
            }
            // Not consuming the long press lets the normal click handling still run.
            return false;
        }
    }

    /**
     * Video cell; unlike the image cell it also has a duration label, which bind leaves untouched.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView thumbView;
        private TextView durationView;
        private TextView coverView;
        private ImageView checkView;
        private final ItemClickListener listener;
        private final int itemHeight;

        VideoViewHolder(View itemView, int height, ItemClickListener listener) {
            super(itemView);
            // Same height override as the image cell, so both kinds of cell line up in the grid.
            itemView.getLayoutParams().height = height;
            itemHeight = height;
            this.listener = listener;
            thumbView = (ImageView) itemView.findViewById(R.id.iv_album_content_image);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration);
            coverView = (TextView) itemView.findViewById(R.id.cover_area_ed);
            checkView = (ImageView) itemView.findViewById(R.id.iv_photo_selected_ed);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        void bind(AlbumFile file) {
            // Encrypted videos get their thumbnail through the encrypted-video loader. Plain
            // videos go through the video loader.
            if (file.isEncrypted()) {
                MediaLoader.loadEncryptedVideo(thumbView, file.getPath(), false);
            } else {
                MediaLoader.loadVideo(thumbView, file.getPath(), false);
            }
            // As in the image cell, both states are set explicitly because holders are recycled.
            if (!file.isChecked()) {
                coverView.setVisibility(View.GONE);
                checkView.setVisibility(View.GONE);
            } else {
                coverView.setVisibility(View.VISIBLE);
                checkView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Reports the adapter position, which indexes files directly.
                listener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(v, getAdapterPosition());
            }
            // The long press is left unconsumed, as in the image cell.
            return false;
        }
    }
}
