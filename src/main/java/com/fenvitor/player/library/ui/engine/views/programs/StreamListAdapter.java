/*
 * Adapts a channel's stream list to a RecyclerView: each row is inflated from one layout and
 * wrapped in a StreamViewHolder that receives the shared main-thread handler and the colour and
 * layout settings fixed at construction, and binding hands the stream at a position to that
 * holder.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.List;

public class StreamListAdapter extends RecyclerView.Adapter<StreamViewHolder> {
    private static final String TAG = "StreamListAdapter";

    private LayoutInflater inflator;
    private List<Stream> streams;
    /**
     * Created on the main looper and shared by every holder, which posts player-event UI updates
     * through it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private int textColor;
    private int accentColor;
    private int backgroundColor;
    private boolean showDate;
    private int downloadProgressColor;
    private int imageCornerRadius;
    private int separatorColor;

    public StreamListAdapter(Context context, Channel channel, final int backgroundColor, final int textColor, int accentColor, boolean showDate, int downloadProgressColor, int imageCornerRadius, int separatorColor) {
        inflator = LayoutInflater.from(context);
        // Row count and binding read this list directly, so its size and order define the rows.
        this.streams = channel.getStreams();

        this.textColor = textColor;
        this.accentColor = accentColor;
        this.backgroundColor = backgroundColor;
        this.showDate = showDate;
        this.downloadProgressColor = downloadProgressColor;
        this.imageCornerRadius = imageCornerRadius;
        this.separatorColor = separatorColor;
    }

    @Override
    public StreamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = inflator.inflate(R.layout.an_stream_list_entry, parent, false);
        return new StreamViewHolder(itemView, handler, backgroundColor, textColor, accentColor, showDate, downloadProgressColor, imageCornerRadius, separatorColor);
    }

    @Override
    public void onBindViewHolder(StreamViewHolder holder, int position) {
        // bind starts by cancelling the holder's previous subscriptions, so recycled rows stop
        // reacting to their old stream.
        Stream stream = streams.get(position);
        holder.bind(stream);
    }

    @Override
    public int getItemCount() {
        return streams.size();
    }
}
