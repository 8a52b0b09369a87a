/*
 * Keeps the player's now-playing labels and play buttons in step with PlayerManager's entry
 * events. Every event that carries an entry restyles both play buttons from its state, but
 * showEntry runs only when the entry differs from the stored stream; it relabels, hands the entry
 * to PlayerView and swaps the artwork subscription. The stream field is shared by the event
 * handler, showEntry and the share button. clean ends both subscriptions and drops the PlayerView,
 * so it must be the last call.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ArtWorkManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Shows what plays: the entry's stream, channel and station names, the play buttons in the
 * entry's state, and for a live entry the now-playing art once ArtWorkManager has it. A new
 * entry is handed to PlayerView.showStream.
 */
class PlayerViewEntryStatusUtil {

    private PlayerView playerView;
    /**
     * Entry last passed to showEntry; null until the first event with an entry, so until then the
     * share button does nothing.
     */
    private Stream stream;
    private TextView streamName, playerStreamName, channelName, playerStationName;
    private ImageView playButton, miniPlayButton;
    private Subscription entrySubscription;
    private Subscription artWorkSubscription;

    PlayerViewEntryStatusUtil(PlayerView pv) {
        this.playerView = pv;
        View view = pv.getView();
        streamName = view.findViewById(R.id.stream_name);
        playerStreamName = view.findViewById(R.id.player_stream_name);
        channelName = view.findViewById(R.id.channel_name);
        playerStationName = view.findViewById(R.id.player_station_name);
        playButton = view.findViewById(R.id.play_button);
        miniPlayButton = view.findViewById(R.id.mini_button_play);
        view.findViewById(R.id.share_button).setOnClickListener(v -> {
            if (stream != null) {
                ShareManager.getInstance().shareStream(stream);
            }
        });

        entrySubscription = PlayerManager.getInstance().subscribeToEntryEvents(event -> {
            // Events without an entry change nothing, not even the button icons.
            if (event == null || event.getEntry() == null) {
                return;
            }
            // A state-only change such as a pause keeps the shown entry, so the labels and the
            // artwork are not redone and PlayerView.showStream is not called again.
            if (!Util.isTheSameStream(event.getEntry(), stream)) {
                showEntry(event.getEntry());
            }
            // the buttons show the action a tap does: pause while playing or loading
            boolean active = event.getState() == EntryEvent.State.STARTED || event.getState() == EntryEvent.State.PREPARING;
            int icon = active ? R.drawable.an_ic_pause : R.drawable.an_ic_play;
            playButton.setImageResource(icon);
            miniPlayButton.setImageResource(icon);
            playButton.setContentDescription(Util.getPlayImageContentDescription(event.getState()));
            miniPlayButton.setContentDescription(Util.getPlayImageContentDescription(event.getState()));
        });
    }

    private void showEntry(Stream entry) {
        // Stored first, so the next event's comparison and the share button see this entry.
        stream = entry;
        // The station is looked up by the entry's channel and falls back to the player's own
        // station when the entry has no channel or the lookup finds none.
        Station station = entry.getChannel() != null ? StationManager.getInstance().getStationForChannel(entry.getChannel().getId()) : null;
        if (station == null) {
            station = playerView.getStation();
        }
        streamName.setText(entry.getName());
        playerStreamName.setText(entry.getName());
        // Without a channel, the channel label repeats the station name.
        channelName.setText(entry.getChannel() != null ? entry.getChannel().getName() : station.getName());
        playerStationName.setText(station.getName());
        playerView.showStream(entry);

        // a live entry's art follows what it plays now; empty answers (null) come until art is
        // found
        if (artWorkSubscription != null) {
            // The previous entry's artwork is dropped first, so a late answer for it cannot
            // replace the new entry's logo; a non-live entry is then left with no artwork
            // subscription.
            artWorkSubscription.unsubscribe();
            artWorkSubscription = null;
        }
        if (entry.getLive()) {
            artWorkSubscription = ArtWorkManager.getInstance().getArtWorkInfo(entry.getName())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(info -> {
                        if (info != null && info.getImage() != null) {
                            playerView.getColorUtil().loadLogo(info.getImage());
                        }
                    }, Throwable::printStackTrace);
        }
    }

    void clean() {
        // entrySubscription is set in the constructor, so it needs no null check here.
        entrySubscription.unsubscribe();
        if (artWorkSubscription != null) {
            artWorkSubscription.unsubscribe();
        }
        playerView = null;
    }
}
