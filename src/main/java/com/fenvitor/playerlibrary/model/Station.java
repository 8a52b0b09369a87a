/*
 * A read-only station record that Jackson fills through its private fields, including the nested
 * Images object; no field has a setter.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * A radio station: its name, call-in phone, images and whether its recordings may be downloaded.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Station {
    /**
     * The station's artwork URLs.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Images {
        /**
         * Either URL stays null when the JSON's images object lacks it.
         */
        private String logo;
        private String poster;

        public String getLogo() {
            return logo;
        }

        public String getPoster() {
            return poster;
        }
    }

    private String id;
    private String name;
    private String phone;
    /**
     * This is null when the JSON has no images object, so getImages().getLogo() needs a null check
     * first.
     */
    private Images images;
    /**
     * This is a Boolean that is null when absent, so each caller decides what null means.
     */
    private Boolean downloadsDisabled;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public Images getImages() {
        return images;
    }

    public Boolean getDownloadsDisabled() {
        return downloadsDisabled;
    }
}
