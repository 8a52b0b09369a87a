package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * Values of the programs list attributes.
 */
public class ProgramsEnums {

    /**
     * How the programs list splits its tabs; the value is the content_type attribute text.
     */
    public enum ContentType {
        TAB_CHANNEL("tab_channel"), ALL("all"), AUDIO("audio"), VIDEO("video");

        private final String value;

        ContentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
