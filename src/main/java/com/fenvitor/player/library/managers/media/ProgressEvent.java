package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * The playing entry's position, in seconds (the unit of Stream.getDuration()).
 */
public class ProgressEvent {
    private final Stream entry;
    private final int progress;

    public ProgressEvent(Stream entry, int progress) {
        this.entry = entry;
        this.progress = progress;
    }

    public Stream getEntry() {
        return entry;
    }

    public int getProgress() {
        return progress;
    }
}
