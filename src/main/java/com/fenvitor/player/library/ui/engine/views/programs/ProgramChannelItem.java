package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * One row of a program channel page: the channel header, a day header, a stream or the loading
 * footer.
 */
public interface ProgramChannelItem {
}
