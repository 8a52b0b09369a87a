package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * The artwork found for what is playing now.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ArtWorkInfo {
    private String image;

    public String getImage() {
        return image;
    }
}
