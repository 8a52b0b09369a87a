package com.fenvitor.player.library.managers.ads;

/**
 * An event of the ads stream of AdsManager: the entry changed, or an inline (VAST) ad is shown or
 * hidden.
 */
public class AdsEvent {

    public enum Type {
        CHANGE_STREAM, SHOW_INLINE_AUDIO, SHOW_INLINE_VIDEO, HIDE_INLINE_VIDEO
    }

    private final Type type;

    public AdsEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
