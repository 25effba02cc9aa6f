/*
 * RecyclerView adapter that shows each bookmark's title in a cell. setList swaps in a new list and
 * redraws all cells. Each cell's click passes the bound bookmark and its current adapter position
 * to the listener given at construction.
 */
package com.jalmebex.mediadownloader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmebex.mediadownloader.R;

import app.model.Bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's bookmark cells. A tap reports the bookmark and its position.
 */
public class BookmarkGridAdapter extends RecyclerView.Adapter<BookmarkGridAdapter.Holder> {
    private final OnItemClickListener mListener;
    /**
     * Starts empty, so the grid shows no cells before the first setList.
     */
    private List<Bookmark> mList = new ArrayList<>();

    public BookmarkGridAdapter(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setList(List<Bookmark> list) {
        // The caller's list is kept as is, not copied, so later changes to it need another notify.
        mList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookmark, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Bookmark bookmark = mList.get(position);
        holder.title.setText(bookmark.title);
        // The position is read at the tap rather than at binding, so it follows later moves; it
        // can be NO_POSITION during a pending layout change.
        holder.itemView.setOnClickListener(v -> mListener.onItemClick(bookmark, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View v) {
            super(v);
            title = v.findViewById(R.id.bookmarkTitle);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Bookmark bookmark, int position);
    }
}
