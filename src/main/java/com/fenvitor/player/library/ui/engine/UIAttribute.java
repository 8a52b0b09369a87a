package com.fenvitor.player.library.ui.engine;

/**
 * One named value of a UIObject: a String, number or boolean from the layout JSON, a nested
 * UIObject, a list, or (in private params) any Java object such as a news Source.
 */
public class UIAttribute {

    private final String name;
    private final Object value;

    public UIAttribute(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public String getStringValue() {
        return getStringValue(null);
    }

    /**
     * The value as text, or the default when the value is null.
     */
    public String getStringValue(String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    /**
     * The value parsed as a colour ("FF0000" or "#FF0000"), or null when it is not one.
     */
    public Integer getColorValue() {
        return value == null ? null : Util.parseColor(value.toString());
    }
}
