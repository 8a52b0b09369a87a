package com.fenvitor.player.library.managers.entry;

/**
 * Download state of a stream, as published by RecordingsManager. Progress is a percentage and is
 * only meaningful while DOWNLOADING.
 */
public class RecordingStatus {

    public enum Status {NOT_DOWNLOADED, DOWNLOADING, DOWNLOADED}

    public Status status;
    public int progress;

    public RecordingStatus(Status status) {
        this(status, 0);
    }

    public RecordingStatus(Status status, int progress) {
        this.status = status;
        this.progress = progress;
    }
}
