package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * Footer row shown while the next page of streams loads.
 */
public class LoadingItem implements ProgramChannelItem {
}
