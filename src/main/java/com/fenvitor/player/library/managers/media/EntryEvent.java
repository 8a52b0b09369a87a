package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * What happened to the player's entry (the stream it plays), with its position in seconds then.
 */
public class EntryEvent {

    public enum State {
        /** the stream has just become the entry */
        NONE,
        PREPARING,
        STARTED,
        PAUSED,
        /** another stream replaced it */
        STOPPED,
        /** it played to its end */
        END,
        ERROR
    }

    private final Stream entry;
    private final State state;
    private final int progress;

    public EntryEvent(Stream entry, State state, int progress) {
        this.entry = entry;
        this.state = state;
        this.progress = progress;
    }

    public Stream getEntry() {
        return entry;
    }

    public State getState() {
        return state;
    }

    @Override
    public String toString() {
        return "EntryEvent{" + (entry != null ? entry.getId() : null) + " " + state + " " + progress + "s}";
    }
}
