/*
 * Holds one flag that Jackson writes straight into the field, and getOnlyOnPlay returns null when
 * the JSON leaves it out.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Restricted content of the application.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ApplicationRestriction {
    private Boolean onlyOnPlay;

    public Boolean getOnlyOnPlay() {
        return onlyOnPlay;
    }
}
