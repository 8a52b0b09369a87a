package com.fenvitor.playerlibrary.model;

/**
 * An ad placed in the layout, of a given size.
 */
public class LayoutAdConfig extends AdvertisingConfig {

    /**
     * The size of a layout ad.
     */
    public enum SizeEnum {
        SMALL, MEDIUM, LARGE
    }

    private SizeEnum size;

    public SizeEnum getSize() {
        return size;
    }
}
