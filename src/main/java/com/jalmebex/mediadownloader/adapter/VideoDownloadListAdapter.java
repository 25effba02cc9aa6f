/*
 * Binds a list of StreamSource entries to item_video rows. Each row shows the source's description
 * and its MIME type, with a short formatted size added when the size is positive. Taps on the
 * row's download and preview views go to the VideoClickObserver, with the source and the row's
 * current adapter position. Holder looks up the four views once per inflated row, so binding only
 * sets text and listeners.
 */
package com.jalmebex.mediadownloader.adapter;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmebex.mediadownloader.R;

import app.model.StreamSource;

import java.util.List;

/**
 * Rows of the media found on a page, each with a preview and a download button.
 */
public class VideoDownloadListAdapter extends RecyclerView.Adapter<VideoDownloadListAdapter.Holder> {
    /**
     * Stored as passed in, with no copy; getItemCount and onBindViewHolder read it directly, so
     * whoever changes this list must also notify the adapter.
     */
    private final List<StreamSource> mList;
    private final VideoClickObserver mObserver;

    public VideoDownloadListAdapter(List<StreamSource> list, VideoClickObserver observer) {
        mList = list;
        mObserver = observer;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView but leaves attaching the row to the RecyclerView itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // A size of 0 or less shows only the MIME type, for example "video/mp4"; a positive size
        // adds ", " and a short size string such as one in MB.
        StreamSource source = mList.get(position);
        holder.name.setText(source.description);
        // Streams have no known size.
        holder.info.setText(source.size > 0
                ? source.mimeType + ", " + Formatter.formatShortFileSize(holder.itemView.getContext(), source.size)
                : source.mimeType);
        // getAdapterPosition is read when the tap happens, not when the row is bound, so the
        // observer gets the row's position after any moves; while the row is being removed it can
        // be NO_POSITION (-1).
        holder.download.setOnClickListener(v -> mObserver.onAdapterDownloadVideo(source, holder.getAdapterPosition()));
        holder.preview.setOnClickListener(v -> mObserver.onAdapterPreviewVideo(source, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView info;
        final View download;
        final View preview;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.itemName);
            info = v.findViewById(R.id.itemInfo);
            download = v.findViewById(R.id.itemDownload);
            preview = v.findViewById(R.id.itemPreview);
        }
    }

    public interface VideoClickObserver {
        void onAdapterDownloadVideo(StreamSource source, int position);

        void onAdapterPreviewVideo(StreamSource source, int position);
    }
}
