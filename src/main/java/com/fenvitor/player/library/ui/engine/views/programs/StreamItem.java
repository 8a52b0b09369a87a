/*
 * Wraps a Stream as an expandable list item, handing the collapse-disabled flag to ExpandableItem
 * and delegating its description to the stream.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Stream;

class StreamItem extends ExpandableItem {

    private Stream stream;

    StreamItem(Stream stream, boolean collapsedDisabled) {
        super(collapsedDisabled);
        this.stream = stream;
    }

    public Stream getStream() {
        return stream;
    }

    @Override
    public String getDescription() {
        return stream.getDescription();
    }
}
