package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * A news category; two categories are equal when their ids are.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class NewsCategory {
    private long id;

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NewsCategory && ((NewsCategory) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
