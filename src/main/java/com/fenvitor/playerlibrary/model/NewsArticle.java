package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import java.util.List;

/**
 * An article of the station's news, with its categories.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class NewsArticle {
    private List<NewsCategory> categories;

    public List<NewsCategory> getCategories() {
        return categories;
    }
}
