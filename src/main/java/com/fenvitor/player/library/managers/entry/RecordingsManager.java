/*
 * Tracks stream recordings kept on local storage: downloaded copies of published recordings, and
 * personal recordings made on the device, each kept in one folder per station under the app's
 * files directory. Download state is keyed by stream URL in a status map, with one subject per
 * URL. startDownload hands the URL to DownloadManager, whose callbacks on this listener update and
 * emit the status, and refresh the station's downloaded list after a success. SharedPreferences
 * hold the opened flags behind the "new" badge, the display names of personal recordings, and the
 * dialog opt-out. initialize must run before getInstance returns anything.
 */
package com.fenvitor.player.library.managers.entry;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsUtils;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

public class RecordingsManager implements DownloadTaskListener {

    private static final String TAG = RecordingsManager.class.getSimpleName();

    /**
     * 5 days in milliseconds: 5 × 24 × 60 × 60 × 1000 = 432,000,000. The product fits in an int
     * before it is widened to long.
     */
    private static final long NEW_TIME = 5 * 24 * 60 * 60 * 1000; // 5 days
    private static final String KEY_OPENED = "recording_opened_";
    private static final String KEY_DO_NOT_SHOW_RECORDING_MESSAGE = "do_not_show_recording_message";

    private static final String RECORDINGS_DIR = "recordings/";
    private static final String PERSONAL_RECORDINGS_DIR = "personal-recordings/";

    public static final String CHANNEL_PREFIX = "personal_recordings_";
    private static final String KEY_PERSONAL_RECORDING_NAME = "personal_recording_";

    private static RecordingsManager instance;
    private File baseDir;
    private File personalBaseDir;
    private SharedPreferences sharedPreferences;
    private Subscription playerSubscription;

    /**
     * These two maps are synchronized because the ChannelsManager subscriber in
     * getDownloadedSubject writes them from a computation thread.
     */
    private Map<String, ReplaySubject<List<Channel>>> updateObservables = Collections.synchronizedMap(new HashMap<String, ReplaySubject<List<Channel>>>());
    private Map<String, List<Channel>> originalList = Collections.synchronizedMap(new HashMap<String, List<Channel>>());

    /**
     * One size-1 replay subject per station. Each new subscriber gets the latest personal
     * recordings channel at once.
     */
    private Map<String, ReplaySubject<Channel>> recordingsObservable = new HashMap<>();

    /**
     * One subject per stream URL. It is a PublishSubject, so subscribers see only statuses emitted
     * after they subscribe, not the current one.
     */
    private Map<String, Subject<RecordingStatus, RecordingStatus>> observableMap = new HashMap<>();
    private Map<String, RecordingStatus> statusMap = new HashMap<>();
    private Map<String, Stream> streamMap = new HashMap<>();

    /**
     * Seeded with STOP in the constructor. Its replay size of 1 hands each subscriber only the
     * latest status.
     */
    public ReplaySubject<PersonalRecordingStatus> recordingStatusObservable;

    SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * An event on recordingStatusObservable. progress is 0 for START and STOP and is meaningful
     * only for PROGRESS.
     */
    public static class PersonalRecordingStatus {

        public enum Action {START, STOP, PROGRESS}

        public Action action;
        public int progress;

        public PersonalRecordingStatus(Action action, int progress) {
            this.action = action;
            this.progress = progress;
        }

        public static PersonalRecordingStatus newStart() {
            return new PersonalRecordingStatus(Action.START, 0);
        }

        public static PersonalRecordingStatus newStop() {
            return new PersonalRecordingStatus(Action.STOP, 0);
        }

        public static PersonalRecordingStatus newProgress(int progress) {
            return new PersonalRecordingStatus(Action.PROGRESS, progress);
        }
    }

    /**
     * Creates both storage roots if they are missing. PlayerManager.getInstance() is called during
     * construction, so it must be usable before initialize runs.
     */
    private RecordingsManager(Context context) {
        baseDir = new File(context.getFilesDir(), RECORDINGS_DIR);
        baseDir.mkdirs();
        personalBaseDir = new File(context.getFilesDir(), PERSONAL_RECORDINGS_DIR);
        personalBaseDir.mkdirs();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        recordingStatusObservable = ReplaySubject.createWithSize(1);
        recordingStatusObservable.onNext(PersonalRecordingStatus.newStop());

        subscribeToPlayerEvents();
    }

    /**
     * Replaces any earlier instance without unsubscribing it. clean is what releases the player
     * subscription.
     */
    public static void initialize(Context context) {
        instance = new RecordingsManager(context);
    }

    public static RecordingsManager getInstance() {
        return instance;
    }

    /**
     * Delivers status updates on the Android main thread. Errors are only printed, so a failed
     * stream ends silently for the caller.
     */
    public synchronized Subscription subscribe(Stream stream, Action1<RecordingStatus> statusAction) {
        return getObservable(stream).observeOn(AndroidSchedulers.mainThread()).subscribe(statusAction, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Reads statusMap for the URL without a null check, so the entry must already exist.
     * getObservable creates it, for example through subscribe. Only NOT_DOWNLOADED starts a
     * download, so repeated calls while downloading or after success do nothing. The stream is
     * remembered by URL so onDownloadSuccess can find it for analytics and the list refresh.
     */
    public synchronized void startDownload(Stream stream) {
        Log.d(TAG, "startDownload " + stream.getId());
        streamMap.put(stream.getUrl(), stream);
        if (statusMap.get(stream.getUrl()).status != RecordingStatus.Status.NOT_DOWNLOADED) {
            Log.d(TAG, "stream is downloaded or in progress");
            return;
        }
        getObservable(stream).onNext(new RecordingStatus(RecordingStatus.Status.DOWNLOADING, 0));
        DownloadManager.getInstance().downloadUrlToFileAsync(stream.getUrl(), getStreamFile(stream).getAbsolutePath(), this);
    }

    /**
     * Cancels only while the status is DOWNLOADING. The resulting onDownloadCancel callback resets
     * the status to NOT_DOWNLOADED.
     */
    public synchronized void stopDownload(Stream stream) {
        try {
            Log.d(TAG, "stopDownload " + stream.getId());
            if (!isDownloading(stream)) {
                Log.d(TAG, "stream is not downloading");
                return;
            }
            DownloadManager.getInstance().cancelDownload(stream.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDownloading(Stream stream) {
        return statusMap.get(stream.getUrl()) != null && statusMap.get(stream.getUrl()).status == RecordingStatus.Status.DOWNLOADING;
    }

    /**
     * Checks only the file on disk, not statusMap. A partly written download file would therefore
     * also count as downloaded.
     */
    public boolean isDownloaded(Stream stream) {
        return new File(streamDownloadPath(stream)).exists();
    }

    /**
     * Resets and emits the status before deleting, then pushes a refiltered downloaded list for
     * the stream's station.
     */
    public void deleteFile(Stream stream) {
        RecordingStatus status = new RecordingStatus(RecordingStatus.Status.NOT_DOWNLOADED, 0);
        statusMap.put(stream.getUrl(), status);
        getObservable(stream).onNext(status);
        new File(streamDownloadPath(stream)).delete();
        updateDownloadedList(StationManager.getInstance().getStationForChannel(stream.getChannel().getId()).getId());
    }

    /**
     * Deletes on a new thread, so the file may still exist when the caller continues.
     */
    private void deleteFile(final String path) {
        new Thread() {

            @Override
            public void run() {
                super.run();
                new File(path).delete();
            }
        }.start();
    }

    public File getStreamFile(Stream stream) {
        return new File(streamDownloadPath(stream));
    }

    /**
     * Before ChannelsManager has delivered a list for the station, this only makes sure the
     * subject and its subscription exist. Once a list is known, it pushes that list filtered by
     * ProgramsUtils.filterDownloaded.
     */
    private void updateDownloadedList(final String stationId) {
        if (originalList.get(stationId) == null) {
            getDownloadedSubject(stationId);
        } else {
            getDownloadedSubject(stationId).onNext(ProgramsUtils.filterDownloaded(originalList.get(stationId)));
        }
    }

    /**
     * Callback from DownloadManager. The stream can be missing from streamMap, for example after
     * the singleton is recreated, so analytics and the list refresh run only when it is found.
     */
    @Override
    public void onDownloadSuccess(String url, String filename) {
        Stream stream = streamMap.get(url);
        if (stream != null) {
            AnalyticsManager.getInstance().trackDownloadEvent(stream);
        }
        RecordingStatus status = new RecordingStatus(RecordingStatus.Status.DOWNLOADED, 0);
        statusMap.put(url, status);
        getObservable(url, filename).onNext(status);

        if (stream != null) {
            updateDownloadedList(StationManager.getInstance().getStationForChannel(stream.getChannel().getId()).getId());
        }
    }

    @Override
    public void onDownloadFailed(String url, String filename, Exception exception) {
        RecordingStatus status = new RecordingStatus(RecordingStatus.Status.NOT_DOWNLOADED, 0);
        statusMap.put(url, status);
        getObservable(url, filename).onNext(status);
    }

    @Override
    public void onDownloadProgress(String url, String filename, int progress) {
        RecordingStatus status = new RecordingStatus(RecordingStatus.Status.DOWNLOADING, progress);
        statusMap.put(url, status);
        getObservable(url, filename).onNext(status);
    }

    @Override
    public void onDownloadCancel(String url, String filename) {
        RecordingStatus status = new RecordingStatus(RecordingStatus.Status.NOT_DOWNLOADED, 0);
        statusMap.put(url, status);
        getObservable(url, filename).onNext(status);
    }

    /**
     * Unsubscribes from player events and drops the singleton. getInstance returns null until
     * initialize is called again.
     */
    public static void clean() {
        if (instance != null) {
            instance.playerSubscription.unsubscribe();
        }
        instance = null;
    }

    /**
     * Example: a non-live stream created 3 days ago and never started counts as new. At 6 days
     * old, or once the player has started it, it does not.
     */
    public boolean isNew(Stream stream) {
        return !stream.getLive() && stream.getCreationTime() != null && System.currentTimeMillis() - stream.getCreationTime().getTime() < NEW_TIME && !getOpenedRecording(stream);
    }

    private boolean getOpenedRecording(Stream stream) {
        return sharedPreferences.getBoolean(getNewIndicatorKey(stream), false);
    }

    /**
     * The creation time is part of the key, for example "recording_opened_42_1500000000000". A
     * recreated stream with the same id therefore shows as new again.
     */
    public String getNewIndicatorKey(Stream stream) {
        return KEY_OPENED + stream.getId() + (stream.getCreationTime() != null ? "_" + stream.getCreationTime().getTime() : "");
    }

    /**
     * ReplaySubject.create(1) takes only an initial capacity, so unlike createWithSize(1) it
     * replays every list it has emitted. The ChannelsManager subscription is made once per
     * station. Empty or null lists are filtered out, and errors are swallowed, so a failure only
     * stops further updates.
     */
    private ReplaySubject<List<Channel>> getDownloadedSubject(final String stationId) {
        ReplaySubject<List<Channel>> value = updateObservables.get(stationId);
        if (value == null) {
            value = ReplaySubject.create(1);
            updateObservables.put(stationId, value);

            ChannelsManager.getInstance().getObservable(stationId).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).filter(new Func1<List<Channel>, Boolean>() {
                @Override
                public Boolean call(List<Channel> channels) {
                    return channels != null && channels.size() > 0;
                }
            }).subscribe(new Action1<List<Channel>>() {
                @Override
                public void call(List<Channel> channels) {
                    // The unfiltered list is kept so later refreshes, for example after a delete,
                    // can refilter it without waiting for ChannelsManager.
                    originalList.put(stationId, channels);
                    deleteOldFiles(stationId, channels);
                    updateDownloadedList(stationId);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                }
            });
        }
        return value;
    }

    public Observable<List<Channel>> getDownloadedObservable(String id) {
        return getDownloadedSubject(id).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * On first use for a URL, the status is seeded from whether the file exists, so state survives
     * restarts without replaying old events.
     */
    private Subject<RecordingStatus, RecordingStatus> getObservable(String url, String filename) {
        Subject<RecordingStatus, RecordingStatus> subject = observableMap.get(url);
        if (subject == null) {
            subject = PublishSubject.create();
            observableMap.put(url, subject);
            if (new File(filename).exists()) {
                statusMap.put(url, new RecordingStatus(RecordingStatus.Status.DOWNLOADED, 0));
            } else {
                statusMap.put(url, new RecordingStatus(RecordingStatus.Status.NOT_DOWNLOADED, 0));
            }
        }
        return subject;
    }

    private Subject<RecordingStatus, RecordingStatus> getObservable(Stream stream) {
        return getObservable(stream.getUrl(), streamDownloadPath(stream));
    }

    /**
     * Returns 32 lowercase hex characters, two per digest byte, high nibble first. For example,
     * byte 0xA3 gives "a3". It returns null if MD5 is unavailable.
     */
    private static String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // getBytes() uses the platform default charset.
            digest.update(s.getBytes());
            byte[] hash = digest.digest();
            int len = hash.length;
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                sb.append(Character.forDigit((hash[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(hash[i] & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Normal result: <files>/recordings/<stationId>/<streamId>_<creationMillis>, or without the
     * suffix when there is no creation time. The file name deleteOldFiles keeps must match this
     * scheme exactly. Fallback files sit directly in the recordings root, so deleteOldFiles never
     * removes them.
     */
    private String streamDownloadPath(Stream stream) {
        // falls back to the hashed url when the station cannot be resolved
        String fileName = md5(stream.getUrl());
        String stationId = "";
        try {
            Channel channel = stream.getChannel();
            stationId = StationManager.getInstance().getStationForChannel(channel.getId()).getId();
            fileName = stationId + "/" + stream.getId();
            if (stream.getCreationTime() != null) {
                fileName += "_" + stream.getCreationTime().getTime();
            }
        } catch (Exception exception) {
            Log.e(TAG, "Could not obtain station for stream:" + stream.getId(), exception);
        }
        return baseDir + "/" + fileName;
    }

    /**
     * Marks a recording as opened when playback of it starts, which clears its new badge in isNew.
     */
    private void subscribeToPlayerEvents() {
        playerSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent entryEvent) {
                if (entryEvent.getEntry() != null && entryEvent.getEntry().getId() != null && entryEvent.getState() == EntryEvent.State.STARTED) {
                    sharedPreferences.edit().putBoolean(getNewIndicatorKey(entryEvent.getEntry()), true).apply();
                }
            }
        });
    }

    /**
     * Removes every entry in the station folder whose name is not the expected name of any stream
     * in the current channels. listFiles returns null when the folder does not exist, which ends
     * the method.
     */
    private void deleteOldFiles(String stationId, List<Channel> channels) {
        File dir = new File(baseDir, stationId);
        final List<String> filenames = new ArrayList<>();
        for (Channel channel : channels) {
            for (Stream stream : channel.getStreams()) {
                String name = stream.getId();
                if (stream.getCreationTime() != null) {
                    name = name + "_" + stream.getCreationTime().getTime();
                }
                filenames.add(name);
            }
        }
        File[] deletedFiles = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !filenames.contains(filename);
            }
        });
        if (deletedFiles == null) {
            return;
        }
        for (File file : deletedFiles) {
            if (!file.delete()) {
                Log.e(TAG, "Failed to delete file:" + file.getAbsolutePath());
            }
        }
    }

    /**
     * Returns null when the stream has no channel or its station is unknown. Only the path is
     * produced here; the file itself is written by whoever records to it.
     */
    public String getPathForPersonalRecording(Stream stream) {
        Channel channel = stream.getChannel();
        if (channel == null) {
            return null;
        }
        Station station = StationManager.getInstance().getStationForChannel(channel.getId());
        if (station == null) {
            return null;
        }
        File personalStationDir = new File(personalBaseDir + "/" + station.getId() + "/");
        personalStationDir.mkdirs();

        // Example name: "Morning Show - 2020-01-01 08:00:00". Its MD5 becomes the file name, and
        // the readable name is stored in preferences under that hash.
        String name = stream.getName() + " - " + dateFormat.format(new Date());
        String filename = md5(name);
        sharedPreferences.edit().putString(KEY_PERSONAL_RECORDING_NAME+filename, name).apply();

        File file = new File(personalStationDir, filename);
        Log.d(TAG, file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    private long getFileDuration(String path) throws IOException {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            // The metadata duration is in milliseconds and is returned in whole seconds, e.g. "183500"
            // becomes 183. A file without one, e.g. one still being recorded, gets 0.
            return Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            mmr.release();
        }
    }

    /**
     * Builds a synthetic channel whose id is CHANNEL_PREFIX plus the station id. Files with no
     * stored display name are skipped. Any exception is logged, and the channel is still returned
     * with the streams added so far.
     */
    public Channel getPersonalRecordingsChannel(String stationId) {
        Channel channel = new Channel();
        channel.setId(CHANNEL_PREFIX + stationId);

        channel.setStreams(new ArrayList<Stream>());
        try {
            File personalStationDir = new File(personalBaseDir + "/" + stationId + "/");
            personalStationDir.mkdirs();
            File[] files = personalStationDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    String name = sharedPreferences.getString(KEY_PERSONAL_RECORDING_NAME+file.getName(), null);
                    if (name != null) {
                        Stream stream = new Stream();
                        stream.setName(name);
                        stream.setId(file.getName());
                        stream.setChannel(channel);
                        stream.setCreationTime(new Date(file.lastModified()));
                        stream.setDuration(getFileDuration(file.getAbsolutePath()));
                        stream.setLive(false);
                        stream.setType(Stream.TypeEnum.MP3);
                        stream.setUrl(file.getAbsolutePath());
                        // Inserting at index 0 reverses the order in which listFiles returned the
                        // files.
                        channel.getStreams().add(0, stream);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error creating personal recordings channel", e);
        }
        Log.d(TAG, "created personal recordings channel for " + stationId + " with " + channel.getStreams().size() + " streams");
        return channel;
    }

    /**
     * The first call per station creates the subject and emits the current channel immediately.
     */
    public ReplaySubject<Channel> getRecordingsObservable(String stationId) {
        ReplaySubject<Channel> value = recordingsObservable.get(stationId);
        if (value == null) {
            value = ReplaySubject.createWithSize(1);
            recordingsObservable.put(stationId, value);
            updateRecordingsObservable(stationId);
        }
        return value;
    }

    /**
     * The subject must already exist, so getRecordingsObservable has to be called for the station
     * first.
     */
    public void updateRecordingsObservable(String stationId) {
        recordingsObservable.get(stationId).onNext(getPersonalRecordingsChannel(stationId));
    }

    /**
     * The file is deleted asynchronously, but the name entry is removed synchronously with commit
     * before the rebuild. The rebuilt channel skips this recording even if the file still exists.
     * The station id is the parent folder name, following the layout from
     * getPathForPersonalRecording.
     */
    public void deletePersonalRecording(Stream stream) {
        deleteFile(stream.getUrl());
        sharedPreferences.edit().remove(KEY_PERSONAL_RECORDING_NAME+stream.getId()).commit();
        String stationId = new File(stream.getUrl()).getParentFile().getName();
        Log.d(TAG, "delete personal recording " + stationId + " - " + stream.getId());
        updateRecordingsObservable(stationId);
    }

    public ReplaySubject<PersonalRecordingStatus> getRecordingStatusObservable() {
        return recordingStatusObservable;
    }

    /**
     * Shows the dialog until setDoNotShowRecordingMessage stores the opt-out flag.
     */
    public boolean isShowRecordingDialog() {
        return !sharedPreferences.getBoolean(KEY_DO_NOT_SHOW_RECORDING_MESSAGE, false);
    }

    public void setDoNotShowRecordingMessage() {
        sharedPreferences.edit().putBoolean(KEY_DO_NOT_SHOW_RECORDING_MESSAGE, true).apply();
    }

    /**
     * Part of the DownloadTaskListener contract; no view is used here.
     */
    @Override
    public void setView(View view) {
        // do nothing
    }
}
