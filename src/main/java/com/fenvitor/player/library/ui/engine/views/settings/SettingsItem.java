package com.fenvitor.player.library.ui.engine.views.settings;

/**
 * One row of a settings card: an icon, a primary and an optional secondary text, and an arrow
 * unless hidden. A row with a url opens it when clicked.
 */
public class SettingsItem {

    public enum Type {
        TEXT
    }

    private Type type;
    private String id;
    private String primaryText;
    private String secondaryText;
    private String urlString;
    private int imageRes;
    private boolean hideArrow;

    public SettingsItem(Type type, String primaryText) {
        this.type = type;
        this.primaryText = primaryText;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public boolean isHideArrow() {
        return hideArrow;
    }

    public void setHideArrow(boolean hideArrow) {
        this.hideArrow = hideArrow;
    }
}
