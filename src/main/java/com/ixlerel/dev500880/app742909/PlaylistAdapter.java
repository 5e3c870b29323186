/*
 * Binds rows from the playlist the screen passes in, and shows no rows while that playlist is
 * null; setPlaylist swaps it and rebinds every row. Each row shows the track's title (bold for the
 * current index), its description, and its offline status from the shared audio cache map. Taps
 * and context-menu requests go to the two listeners with the row's adapter position.
 */
package com.ixlerel.dev500880.app742909;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Shows a playlist's tracks, one row each, the current one in bold; a tap or a long press goes to the screen. */
public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onPlaylistItemClick(int index);
    }

    public interface OnItemContextMenuListener {
        void onCreateContextMenu(ContextMenu menu, int index);
    }

    private final OnItemClickListener clickListener;
    private final OnItemContextMenuListener contextMenuListener;
    private final int rowLayout;
    private Playlist playlist;

    public PlaylistAdapter(Context context, OnItemClickListener clickListener,
                           OnItemContextMenuListener contextMenuListener, Playlist playlist, int rowLayout) {
        this.clickListener = clickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public AudioItem getItem(int index) {
        return playlist != null ? playlist.getItem(index) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated from the layout id given to the constructor, which must contain
        // row_title, row_description and row_status.
        final View row = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {
        };
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time through the holder, so it matches the row's
                // current binding after the list changes. It can be RecyclerView.NO_POSITION (-1)
                // while a layout is pending.
                clickListener.onPlaylistItemClick(holder.getAdapterPosition());
            }
        });
        row.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
                contextMenuListener.onCreateContextMenu(menu, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AudioItem item = getItem(position);
        TextView title = (TextView) holder.itemView.findViewById(R.id.row_title);
        title.setText(item.title);
        // Bold marks the current track. Rows for other indexes are set back to normal, because
        // recycled views keep the style of the row they showed before.
        title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) holder.itemView.findViewById(R.id.row_description)).setText(item.description);
        AudioCacheMap cache = AudioCacheService.getCacheMap(PlayerCache.CACHE_FILE);
        // Without a cache map, every row counts as not cached.
        CacheItem cached = cache != null ? cache.getItem(item.uri) : CacheItem.empty();
        boolean downloading = cached.status == CacheItem.Status.QUEUED || cached.status == CacheItem.Status.DOWNLOADING;
        ((TextView) holder.itemView.findViewById(R.id.row_status)).setText(cached.available ? R.string.cache_status_cached
                : downloading ? R.string.cache_status_downloading : R.string.cache_status_none);
    }
}
