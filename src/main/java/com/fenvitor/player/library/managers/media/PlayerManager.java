package com.fenvitor.player.library.managers.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.station.LiveScheduleEvent;
import com.fenvitor.player.library.managers.station.StationScheduleManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.BooleanUtil;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * Plays one stream at a time through android.media.MediaPlayer and tells what happens as EntryEvents
 * on the main thread: STOPPED for the entry it replaces, then NONE (the new entry), PREPARING,
 * STARTED, and later PAUSED, END or ERROR. A new subscriber first gets the last event. While a stream
 * plays, its position is sent every second as a ProgressEvent and kept per stream, so a recording
 * resumes where it was left. Playback lives here rather than in a view, so audio goes on when the
 * player UI is cleaned. Call-to-listen and web streams only become the entry; they are not played.
 * Must be initialized, on the main thread, before ChannelsManager (StationManager), RecordingsManager
 * and AdsManager.
 */
public class PlayerManager {
    private static final String TAG = PlayerManager.class.getSimpleName();
    private static final long PROGRESS_INTERVAL_MS = 1000;
    private static PlayerManager instance;

    public enum PlaybackLocation {LOCAL}

    private final BehaviorSubject<EntryEvent> entrySubject = BehaviorSubject.create();
    private final PublishSubject<ProgressEvent> progressSubject = PublishSubject.create();
    private final Map<String, Integer> progressByStream = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            int progress = getLastProgress();
            progressByStream.put(playerStream.getId(), progress);
            progressSubject.onNext(new ProgressEvent(playerStream, progress));
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };
    private EntryEvent lastEvent;
    private MediaPlayer mediaPlayer;
    /** the stream mediaPlayer holds; an ad may make another stream the entry meanwhile */
    private Stream playerStream;
    private boolean prepared;

    public static void initialize() {
        instance = new PlayerManager();
    }

    public static PlayerManager getInstance() {
        return instance;
    }

    /**
     * A user's play: the stream's pre-roll ad comes first, and when the ad makes the playback wait,
     * the ad flow plays the stream itself afterwards (play or playCurrent).
     */
    public void triggerPlay(Stream stream) {
        if (AdsManager.getInstance() != null && AdsManager.getInstance().showPrerollAds(stream)) {
            return;
        }
        play(stream);
    }

    /**
     * Plays the stream: resumes it when it is the one held and not playing, otherwise starts it.
     */
    public void play(Stream stream) {
        if (mediaPlayer != null && Util.isTheSameStream(playerStream, stream)) {
            if (prepared && !isStreamPlaying(stream.getId())) {
                start();
            }
            return;
        }
        Stream replaced = playerStream;
        boolean replacesEntry = replaced != null && lastEvent != null && Util.isTheSameStream(lastEvent.getEntry(), replaced)
                && lastEvent.getState() != EntryEvent.State.END && lastEvent.getState() != EntryEvent.State.ERROR;
        release();
        if (replacesEntry) {
            updateEntry(new EntryEvent(replaced, EntryEvent.State.STOPPED, getLastProgress(replaced)));
        }
        updateEntry(new EntryEvent(stream, EntryEvent.State.NONE, getLastProgress(stream)));
        if (!Util.isPlayable(stream)) {
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        playerStream = stream;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            Integer resumeAt = progressByStream.get(stream.getId());
            if (!BooleanUtil.getBooleanValue(stream.getLive()) && resumeAt != null && resumeAt > 0) {
                mp.seekTo(resumeAt * 1000);
            }
            start();
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressTick);
            progressByStream.remove(stream.getId());
            updateEntry(new EntryEvent(stream, EntryEvent.State.END, 0));
        });
        player.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "error " + what + "/" + extra + " playing " + stream.getUrl());
            onError(player, stream);
            return true;
        });
        updateEntry(new EntryEvent(stream, EntryEvent.State.PREPARING, getLastProgress(stream)));
        // finding the address may read a playlist from the network
        Observable.fromCallable(() -> getPlayableUrl(stream))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> {
                    try {
                        if (player == mediaPlayer) {
                            player.setDataSource(url);
                            player.prepareAsync();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "cannot play " + url, e);
                        onError(player, stream);
                    }
                }, throwable -> {
                    Log.e(TAG, "cannot play " + stream.getUrl(), throwable);
                    onError(player, stream);
                });
    }

    /**
     * Plays the entry again after an ad has held it.
     */
    public void playCurrent() {
        if (getEntry() != null) {
            play(getEntry());
        }
    }

    public void pause(Stream stream) {
        if (Util.isTheSameStream(playerStream, stream)) {
            pause();
        }
    }

    /**
     * Pauses whatever plays; a stream still preparing is dropped, so a later play starts it anew.
     */
    public void pause() {
        if (mediaPlayer == null) {
            return;
        }
        Stream stream = playerStream;
        if (!prepared) {
            release();
        } else if (mediaPlayer.isPlaying()) {
            handler.removeCallbacks(progressTick);
            progressByStream.put(stream.getId(), getLastProgress());
            mediaPlayer.pause();
        } else {
            return;
        }
        updateEntry(new EntryEvent(stream, EntryEvent.State.PAUSED, getLastProgress(stream)));
    }

    /**
     * Makes the event's stream the entry and sends the event.
     */
    public void updateEntry(EntryEvent event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> updateEntry(event));
            return;
        }
        Log.d(TAG, event.toString());
        lastEvent = event;
        entrySubject.onNext(event);
    }

    public EntryEvent getLastEvent() {
        return lastEvent;
    }

    public Subscription subscribeToEntryEvents(Action1<EntryEvent> action) {
        return entrySubject.subscribe(action, Throwable::printStackTrace);
    }

    public Subscription subscribeToProgressEvent(Action1<ProgressEvent> action) {
        return progressSubject.subscribe(action, Throwable::printStackTrace);
    }

    public Subscription subscribeToLiveSchedule(Action1<LiveScheduleEvent> action) {
        return StationScheduleManager.getInstance().subscribeToLiveSchedule(action);
    }

    public boolean isPlaying() {
        return lastEvent != null && lastEvent.getState() == EntryEvent.State.STARTED;
    }

    public boolean isStreamPlaying(String streamId) {
        return isEntryInState(streamId, EntryEvent.State.STARTED);
    }

    public boolean isStreamPaused(String streamId) {
        return isEntryInState(streamId, EntryEvent.State.PAUSED);
    }

    /**
     * The entry's position in seconds.
     */
    public int getLastProgress() {
        return getLastProgress(playerStream);
    }

    /**
     * The stream's position in seconds: where it plays now, or where it was left.
     */
    public int getLastProgress(Stream stream) {
        if (stream == null) {
            return 0;
        }
        if (prepared && Util.isTheSameStream(playerStream, stream)) {
            return mediaPlayer.getCurrentPosition() / 1000;
        }
        Integer progress = progressByStream.get(stream.getId());
        return progress != null ? progress : 0;
    }

    public PlaybackLocation getPlaybackLocation() {
        return PlaybackLocation.LOCAL;
    }

    /**
     * The same stream, played from its address with ads.
     */
    public Stream createAdFullStream(Stream stream) {
        Stream adFull = new Stream();
        adFull.setId(stream.getId());
        adFull.setName(stream.getName());
        adFull.setType(stream.getType());
        adFull.setLive(stream.getLive());
        adFull.setChannel(stream.getChannel());
        adFull.setUrl(stream.getUrlAdFull());
        return adFull;
    }

    private Stream getEntry() {
        return lastEvent != null ? lastEvent.getEntry() : null;
    }

    private boolean isEntryInState(String streamId, EntryEvent.State state) {
        return lastEvent != null && lastEvent.getState() == state && lastEvent.getEntry() != null
                && lastEvent.getEntry().getId() != null && lastEvent.getEntry().getId().equals(streamId);
    }

    private void start() {
        mediaPlayer.start();
        updateEntry(new EntryEvent(playerStream, EntryEvent.State.STARTED, getLastProgress()));
        handler.removeCallbacks(progressTick);
        handler.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
    }

    private void onError(MediaPlayer player, Stream stream) {
        if (player == mediaPlayer) {
            release();
            updateEntry(new EntryEvent(stream, EntryEvent.State.ERROR, 0));
        }
    }

    /**
     * Lets go of the held stream, keeping its position.
     */
    private void release() {
        if (mediaPlayer == null) {
            return;
        }
        handler.removeCallbacks(progressTick);
        if (prepared) {
            progressByStream.put(playerStream.getId(), getLastProgress());
        }
        mediaPlayer.release();
        mediaPlayer = null;
        playerStream = null;
        prepared = false;
    }

    private static String getPlayableUrl(Stream stream) {
        RecordingsManager recordingsManager = RecordingsManager.getInstance();
        if (recordingsManager != null && recordingsManager.isDownloaded(stream)) {
            return recordingsManager.getStreamFile(stream).getAbsolutePath();
        }
        String url = stream.getUrl();
        return url != null && url.toLowerCase(Locale.ENGLISH).endsWith(".pls") ? Util.findWorkingUrlForPls(url) : url;
    }
}
