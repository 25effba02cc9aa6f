/*
 * RecyclerView adapter that binds each MediaItem to a row with its name, a status line, a pause or
 * resume button and a delete button. Button taps call DownloadManager and then notify the adapter
 * about that row, which is rebound from the item's updated fields. The list belongs to the caller,
 * so the adapter shows whatever that list holds.
 */
package com.jalmebex.mediadownloader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmebex.mediadownloader.R;

import app.model.MediaItem;
import video.downloader.app.download.DownloadManager;

import java.util.List;

/**
 * Rows of downloads. Unfinished rows can be paused and resumed; every row can be deleted; with an
 * item listener a tap on a row opens it.
 */
public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.Holder> {
    private final List<MediaItem> mList;
    private final ItemListener mListener;

    public DownloadsAdapter(List<MediaItem> list, ItemListener listener) {
        mList = list;
        mListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MediaItem item = mList.get(position);
        holder.name.setText(item.name);
        // Status 12 (running), like any other unlisted value, falls to the default and shows
        // progress, e.g. "42%" for progress 42; a completed item shows its MIME type instead.
        switch (item.status) {
            case 10:
                holder.info.setText(R.string.paused);
                break;
            case 11:
                holder.info.setText(R.string.waiting);
                break;
            case 13:
                holder.info.setText(item.mimeType);
                break;
            case 14:
                holder.info.setText(R.string.failed);
                break;
            default:
                holder.info.setText(item.progress + "%");
        }

        // Running and waiting items pause; paused and failed ones start again.
        boolean active = item.status == 11 || item.status == 12;
        // Completed downloads have nothing to pause or resume, so the button is hidden.
        holder.pause.setVisibility(item.status == 13 ? View.GONE : View.VISIBLE);
        holder.pause.setText(active ? R.string.pause : R.string.resume);
        holder.pause.setOnClickListener(v -> {
            // active was fixed at bind time; notifyItemChanged rebinds the row so the label and
            // the action follow the new status.
            if (active)
                DownloadManager.getInstance().pause(item);
            else
                DownloadManager.getInstance().start(item);
            notifyItemChanged(holder.getAdapterPosition());
        });
        holder.delete.setOnClickListener(v -> {
            // The position is taken before deletion, and notifyItemRemoved then expects mList to
            // no longer contain the item.
            int pos = holder.getAdapterPosition();
            DownloadManager.getInstance().delete(item);
            notifyItemRemoved(pos);
        });
        // Without a listener the click handler is cleared, so a recycled row keeps no stale
        // handler.
        holder.itemView.setOnClickListener(mListener == null ? null
                : v -> mListener.onOpenDownloadItem(item, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView info;
        final Button pause;
        final View delete;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.itemName);
            info = v.findViewById(R.id.itemInfo);
            pause = v.findViewById(R.id.itemPause);
            delete = v.findViewById(R.id.itemDelete);
        }
    }

    public interface ItemListener {
        void onOpenDownloadItem(MediaItem item, int pos);
    }
}
