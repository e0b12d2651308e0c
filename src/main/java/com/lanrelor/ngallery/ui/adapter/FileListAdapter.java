/*
 * Shows the children of one directory under an extra leading ".." row and passes row taps to the
 * DirFilesFragment listener. setData swaps in the child list and the directory and redraws
 * everything. Because of that leading row, adapter positions are one ahead of list indexes. The
 * listener also decides, for each file path, whether the check mark shows.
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
import com.lanrelor.ngallery.ui.DirFilesFragment;

import java.io.File;
import java.util.List;

/**
 * A directory's rows: row 0 goes up (it reports the current directory), the others report their
 * file; files show a check mark when selected.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.RowHolder> {
    private final LayoutInflater inflater;
    private final DirFilesFragment.FileBrowserListener listener;
    /**
     * The child at list index i sits at adapter position i + 1.
     */
    private List<File> children;
    private File currentDir;

    public FileListAdapter(Context context, DirFilesFragment.FileBrowserListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void setData(List<File> children, File currentDir) {
        this.children = children;
        this.currentDir = currentDir;
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(inflater.inflate(R.layout.layout_file_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // Row 0 never shows a check mark, since it stands for the step up rather than for a file.
        if (position == 0) {
            holder.nameView.setText("..");
            holder.checkView.setVisibility(View.GONE);
            return;
        }
        // Shift past the leading row: position 3 shows children.get(2).
        File file = children.get(position - 1);
        // Folders get a trailing separator, so a folder DCIM shows as DCIM/ while a file keeps its
        // plain name.
        holder.nameView.setText(file.isDirectory() ? file.getName() + File.separator : file.getName());
        holder.checkView.setVisibility(!file.isDirectory() && listener.isPathSelected(file.getAbsolutePath())
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // There are no rows until setData brings a directory; an empty directory still yields one
        // row, the ".." row.
        return currentDir == null ? 0 : children.size() + 1;
    }

    class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameView;
        final ImageView checkView;

        RowHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_file_name);
            checkView = (ImageView) itemView.findViewById(R.id.iv_file_checked);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes back while the row is being removed or the list is waiting for
            // layout, and it would index -2 into children.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onItemClicked(position == 0 ? currentDir : children.get(position - 1), position);
        }
    }
}
