package com.fenvitor.player.library.ui.engine.views.utils;

/**
 * The contract between a pager and the components it shows as pages.
 */
public class PagerView {

    /**
     * A page that needs extra room at its bottom, e.g. for a call-to-listen button.
     */
    public interface ExtraBottomView {
        boolean needExtraBottom();
    }
}
