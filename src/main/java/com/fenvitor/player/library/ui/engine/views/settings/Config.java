package com.fenvitor.player.library.ui.engine.views.settings;

import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * One card of the settings list: an optional section title and the UIObject of the component the
 * card hosts.
 */
public class Config {

    private String moduleName;
    private UIObject uiObject;

    public Config(String moduleName, UIObject uiObject) {
        this.moduleName = moduleName;
        this.uiObject = uiObject;
    }

    /**
     * A card without a section title.
     */
    public Config(UIObject uiObject) {
        this(null, uiObject);
    }

    public String getModuleName() {
        return moduleName;
    }

    public UIObject getUiObject() {
        return uiObject;
    }
}
