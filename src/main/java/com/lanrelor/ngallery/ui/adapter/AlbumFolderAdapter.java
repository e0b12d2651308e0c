/*
 * Feeds a RecyclerView with one row per album folder, optionally preceded by a single header view
 * that the caller supplies. Every position-dependent method shifts by one while the header is
 * present, so adapter position p maps to folders index p - 1. Each folder row shows the name, the
 * image and video counts, and a cover that MediaLoader draws from the folder's last file. The
 * loader is chosen by whether that file is encrypted and whether it is an image or a video. Clicks
 * on rows and on the header go to one ItemClickListener with the raw adapter position.
 */
package com.lanrelor.ngallery.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrelor.ngallery.R;
import com.lanrelor.ngallery.listener.ItemClickListener;
import com.lanrelor.ngallery.media.FileTypeUtils;
import com.lanrelor.ngallery.helper.MediaLoader;
import com.lanrelor.ngallery.util.Logger;
import com.seltatra.util.TagUtils;
import com.lanrelor.ngallery.model.AlbumFile;
import com.lanrelor.ngallery.model.AlbumFolder;

import java.util.List;

public class AlbumFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = TagUtils.getTag(AlbumFolderAdapter.class);
    /**
     * Null until setFolders or updateFolders is called; getItemCount treats null as no folder
     * rows.
     */
    private List<AlbumFolder> folders;
    private LayoutInflater inflater;
    private Context context;
    private boolean showPreview = true;
    private ItemClickListener itemListener;
    /**
     * Optional header; while set, it occupies position 0.
     */
    private View headerView;

    public AlbumFolderAdapter(Context context, ItemClickListener listener) {
        inflater = LayoutInflater.from(context);
        this.itemListener = listener;
        this.context = context;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Full refresh, because every folder row moves by one position when a header appears or
        // goes away.
        notifyDataSetChanged();
    }

    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
    }

    public void setFolders(List<AlbumFolder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list without notifying, so the RecyclerView shows the new list only after a
     * later notify call.
     */
    public void updateFolders(List<AlbumFolder> folders) {
        this.folders = folders;
    }

    /**
     * pos is the list index. With a header set, the folder's row sits one adapter position lower.
     */
    public void removeFolderAt(int pos) {
        folders.remove(pos);
        notifyItemRemoved(headerView != null ? pos + 1 : pos);
    }

    /**
     * Type 3 marks the header at position 0, and type 1 marks every folder row.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        if (headerView != null && position == 0) {
            type = 3;
        } else {
            type = 1;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.debug(TAG, "onCreateViewHolder");
        RecyclerView.ViewHolder holder;
        // Any type other than 1 gets a HeaderViewHolder wrapping the one headerView instance.
        if (viewType == 1) {
            holder = new FolderViewHolder(inflater.inflate(R.layout.layout_gallery_folder, parent, false), itemListener);
        } else {
            holder = new HeaderViewHolder(headerView, itemListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header is set up in its holder's constructor, so only folder rows need binding here.
        if (!(holder instanceof HeaderViewHolder)) {
            int pos;
            if (headerView != null) {
                // Removes the header offset: with a header, position 3 reads folders.get(2).
                pos = position - 1;
            } else {
                pos = position;
            }
            AlbumFolder folder = folders.get(pos);
            FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
            folderViewHolder.nameView.setText(folder.getName());
            // For example, 3 images and 1 video give "3 photos, 1 videos".
            String content = String.format("%d photos, %d videos",
                    folder.getImgCount(), folder.getVidCount());
            folderViewHolder.statView.setText(content);
            Logger.debug(TAG, "onBindViewHolder, name=" + folder.getName());
            if (folder.getAlbumFiles().size() > 0) {
                // the last file of the folder is used as its cover
                AlbumFile albumFile = folder.getAlbumFiles().get(folder.getAlbumFiles().size() - 1);
                String path = albumFile.getPath();
                // For encrypted files, FileTypeUtils chooses between the encrypted image loader
                // and the encrypted video loader. The duration label is shown only for video.
                if (albumFile.isEncrypted()) {
                    if (FileTypeUtils.isEncryptedImage(path)) {
                        MediaLoader.loadEncryptedImage(folderViewHolder.coverView, path, false);
                        folderViewHolder.durationView.setVisibility(View.GONE);
                    } else {
                        MediaLoader.loadEncryptedVideo(folderViewHolder.coverView, path, false);
                        folderViewHolder.durationView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An unencrypted file is treated as video only when the image check rejects
                    // its path.
                    if (!FileTypeUtils.isImage(path)) {
                        MediaLoader.loadVideo(folderViewHolder.coverView, path, false);
                        folderViewHolder.durationView.setVisibility(View.VISIBLE);
                    } else {
                        MediaLoader.loadImage(folderViewHolder.coverView, path, false);
                        folderViewHolder.durationView.setVisibility(View.GONE);
                    }
                }
            } else {
                // A folder with no files gets the placeholder icon and no duration label.
                folderViewHolder.durationView.setVisibility(View.GONE);
                MediaLoader.loadResource(folderViewHolder.coverView, R.mipmap.ic_empty_album_preview, false);
            }
        }
    }

    @Override
    public int getItemCount() {
        int count;
        // The header adds one row: 5 folders with a header give 6, a header alone gives 1, and
        // nothing set gives 0.
        if (folders != null && headerView != null) {
            count = folders.size() + 1;
            Logger.debug(TAG, "getItemCount= " + folders.size());
        } else if (folders != null && headerView == null) {
            count = folders.size();
        } else if (folders == null && headerView != null) {
            count = 1;
        } else {
            count = 0;
        }
        return count;
    }

    /**
     * Holds one folder row's views and forwards clicks and long clicks to the shared listener.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView coverView;
        private TextView nameView;
        private TextView statView;
        private TextView durationView;
        private ItemClickListener listener;

        FolderViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_album_folder_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_album_folder_name);
            statView = (TextView) itemView.findViewById(R.id.tv_album_folder_stat_info);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration_folder_cover);
            this.listener = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Reports the adapter position, which includes the header offset; the listener
                // must subtract 1 while a header is set.
                listener.onItemClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(v, getAdapterPosition());
            }
            // Returning false leaves the long press unconsumed, so the view's normal click
            // handling may still follow.
            return false;
        }
    }

    /**
     * Wraps the caller's header view and reports clicks on it with its adapter position.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(final View itemView, final ItemClickListener listener) {
            super(itemView);
            itemView.setClickable(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the folder rows, this calls the listener without a null check.
                    listener.onItemClick(itemView, getAdapterPosition());
                }
            });
        }
    }
}
