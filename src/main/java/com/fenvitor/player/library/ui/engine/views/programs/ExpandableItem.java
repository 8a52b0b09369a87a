package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * Row whose description can be expanded and collapsed. A row that cannot be collapsed always
 * shows its description, so it starts expanded.
 */
public abstract class ExpandableItem implements ProgramChannelItem {

    private boolean collapsedDisabled;
    private boolean expanded;

    public ExpandableItem(boolean collapsedDisabled) {
        this.collapsedDisabled = collapsedDisabled;
        this.expanded = collapsedDisabled;
    }

    public abstract String getDescription();

    public boolean isCollapsedDisabled() {
        return collapsedDisabled;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
