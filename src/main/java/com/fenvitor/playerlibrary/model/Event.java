package com.fenvitor.playerlibrary.model;

/**
 * An app event that is tracked.
 */
public class Event {

    /**
     * The name of a tracked event.
     */
    public enum NameEnum {
        LAYOUT, PURCHASE_PREMIUM
    }
}
