package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * Expandable-list item for one stream.
 */
class StreamItem extends ExpandableItem {

    private Stream stream;
    private boolean collapsedDisabled;

    StreamItem(Stream stream, boolean collapsedDisabled) {
        // The flag goes to the superclass and is also kept here so isCollapsedDisabled can return
        // it.
        super(collapsedDisabled);
        this.stream = stream;
        this.collapsedDisabled = collapsedDisabled;
    }

    public Stream getStream() {
        return stream;
    }

    @Override
    public String getDescription() {
        return stream.getDescription();
    }

    @Override
    public boolean isCollapsedDisabled() {
        return collapsedDisabled;
    }
}
