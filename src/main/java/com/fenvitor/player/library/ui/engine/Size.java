package com.fenvitor.player.library.ui.engine;

/**
 * A size from a layout: a percentage of the parent ("100%") or a number of dp ("48").
 */
public class Size {

    private final boolean percent;
    private final float value;

    public Size(String size) {
        percent = size.trim().endsWith("%");
        value = Float.parseFloat(size.trim().replace("%", ""));
    }

    /**
     * The size in pixels inside a parent of the given height in pixels.
     */
    public int toPixels(int parentPixels) {
        return percent ? (int) (parentPixels * value / 100) : Util.convertDpToPixel(value);
    }
}
