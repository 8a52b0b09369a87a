package com.fenvitor.player.library.ui.engine.views.news;

/**
 * Placeholder background of a preview card whose article has no image, after its source type.
 */
public enum ArticleBackground {
    NONE, FACEBOOK, TWITTER, RSS
}
