/*
 * Wires the player view's transport buttons to PlayerManager and mirrors the current entry. An
 * entry event carrying a different stream calls showEntry, which stores it in the stream field and
 * sets the visibility of previous, next and the progress row. Progress events then update the bar
 * only for that same stream. The stream field is the state all the handlers read, and
 * showEntry(null) starts it out as null. clean unsubscribes from both kinds of event and drops the
 * view reference.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.List;

import rx.Subscription;

/**
 * The playback controls: play/pause (full and mini), previous and next stream of the entry's
 * channel, and the progress bar with elapsed and remaining time for entries with a duration.
 */
class PlayerViewAudioUtil {

    private PlayerView playerView;
    /**
     * Null until an entry event arrives; playSibling and the progress handler both read it.
     */
    private Stream stream;
    private View prevButton, nextButton, progressRow;
    private SeekBar progress;
    private TextView elapsedTime, remainingTime;
    private Subscription entrySubscription;
    private Subscription progressSubscription;

    PlayerViewAudioUtil(PlayerView pv) {
        this.playerView = pv;
        View view = pv.getView();
        prevButton = view.findViewById(R.id.prev_button);
        nextButton = view.findViewById(R.id.next_button);
        progressRow = view.findViewById(R.id.progress_row);
        progress = view.findViewById(R.id.video_progress);
        elapsedTime = view.findViewById(R.id.elapsed_time);
        remainingTime = view.findViewById(R.id.remaining_time);
        // progress is shown only; the player has no seeking
        progress.setEnabled(false);

        view.findViewById(R.id.play_button).setOnClickListener(v -> togglePlay());
        view.findViewById(R.id.mini_button_play).setOnClickListener(v -> togglePlay());
        prevButton.setOnClickListener(v -> playSibling(-1));
        nextButton.setOnClickListener(v -> playSibling(1));
        // Starts with no entry, which hides previous, next and the progress row until the first
        // entry event.
        showEntry(null);

        entrySubscription = PlayerManager.getInstance().subscribeToEntryEvents(event -> {
            // Events for the stream already shown are skipped, since showEntry would reset the bar
            // to zero on each of them.
            if (event != null && event.getEntry() != null && !Util.isTheSameStream(event.getEntry(), stream)) {
                showEntry(event.getEntry());
            }
        });
        progressSubscription = PlayerManager.getInstance().subscribeToProgressEvent(event -> {
            // Also requires a duration, matching the condition under which showEntry shows the
            // progress row.
            if (Util.isTheSameStream(event.getEntry(), stream) && stream.getDuration() != null) {
                // progress and duration are in seconds
                int seconds = event.getProgress();
                // With a duration of 300 and progress of 120, the bar sits at 120, elapsed reads
                // "02:00" and remaining reads "-03:00".
                progress.setProgress(seconds);
                elapsedTime.setText(DateUtils.formatElapsedTime(seconds));
                // Math.max keeps the remaining time from going negative: a progress of 310 on a
                // 300 duration shows "-00:00".
                remainingTime.setText("-" + DateUtils.formatElapsedTime(Math.max(0, stream.getDuration() - seconds)));
            }
        });
    }

    /**
     * Pauses what plays or loads; otherwise plays the last entry, or with none the station's
     * live stream.
     */
    private void togglePlay() {
        EntryEvent last = PlayerManager.getInstance().getLastEvent();
        // A started or preparing entry counts as playing, so a tap during loading pauses too.
        if (last != null && last.getEntry() != null
                && (last.getState() == EntryEvent.State.STARTED || last.getState() == EntryEvent.State.PREPARING)) {
            PlayerManager.getInstance().pause();
            return;
        }
        // Falls back to the station's live stream only when no event or no entry has been seen
        // yet.
        Stream entry = last != null && last.getEntry() != null ? last.getEntry()
                : ChannelsManager.getInstance().getLiveStream(playerView.getStationId());
        // Does nothing when the station has no live stream either.
        if (entry != null) {
            PlayerManager.getInstance().triggerPlay(entry);
        }
    }

    private void playSibling(int offset) {
        List<Stream> streams = stream.getChannel().getStreams();
        // With the current stream at index 2 of 5, offset -1 plays index 1 and offset 1 plays
        // index 3; out-of-range indexes play nothing.
        int index = Util.getIndexOfStream(streams, stream) + offset;
        if (index >= 0 && index < streams.size()) {
            PlayerManager.getInstance().triggerPlay(streams.get(index));
        }
    }

    /**
     * Previous and next show only where the channel has such a stream; the progress row only for
     * an entry with a duration.
     */
    private void showEntry(Stream entry) {
        stream = entry;
        int index = -1;
        int size = 0;
        // Live entries and entries without a channel stream list keep index -1, which hides both
        // buttons.
        if (entry != null && entry.getChannel() != null && entry.getChannel().getStreams() != null && !entry.getLive()) {
            size = entry.getChannel().getStreams().size();
            index = Util.getIndexOfStream(entry.getChannel().getStreams(), entry);
        }
        // For 4 streams, index 0 shows only next, index 3 shows only previous, and indexes 1 and 2
        // show both.
        prevButton.setVisibility(index > 0 ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(index >= 0 && index < size - 1 ? View.VISIBLE : View.INVISIBLE);
        boolean hasDuration = entry != null && !entry.getLive() && entry.getDuration() != null;
        progressRow.setVisibility(hasDuration ? View.VISIBLE : View.INVISIBLE);
        if (hasDuration) {
            // The bar's maximum is the duration in seconds, matching the seconds that progress
            // events report.
            progress.setMax(entry.getDuration().intValue());
            progress.setProgress(0);
            elapsedTime.setText(DateUtils.formatElapsedTime(0));
            remainingTime.setText("-" + DateUtils.formatElapsedTime(entry.getDuration()));
        }
    }

    void clean() {
        // Both subscriptions are created unconditionally in the constructor, so clean can
        // unsubscribe them without null checks.
        entrySubscription.unsubscribe();
        progressSubscription.unsubscribe();
        playerView = null;
    }
}
