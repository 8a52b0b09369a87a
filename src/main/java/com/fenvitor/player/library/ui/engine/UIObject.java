package com.fenvitor.player.library.ui.engine;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One node of a station layout: a bag of named attributes. The component's type is the attribute
 * "typename", its layout params the UIObject attribute "params"; the private params hold values
 * set from code at run time and never come from the layout.
 */
public class UIObject {

    private final Map<String, UIAttribute> attributes = new LinkedHashMap<>();
    private UIObject privateParams;

    public UIObject() {
    }

    /**
     * A node for the component named by typename, opened from parent: it takes over the parent's
     * params (see applyParentParams).
     */
    public UIObject(String typename, UIComponent parent) {
        addAttribute(new UIAttribute("typename", typename));
        applyParentParams(parent);
    }

    /**
     * Copies the parent component's params that this node does not set itself into this node's
     * params, and the parent's station id into the private params, so the opened component sees
     * the data of the component that opened it.
     */
    public void applyParentParams(UIComponent parent) {
        if (parent == null) {
            return;
        }
        UIObject params = getParams();
        if (params == null) {
            params = new UIObject();
            addAttribute(new UIAttribute("params", params));
        }
        for (UIAttribute attribute : parent.getParams().attributes.values()) {
            if (params.getAttribute(attribute.getName()) == null) {
                params.addAttribute(attribute);
            }
        }
        if (getPrivateParams().getAttribute("station_id") == null && parent.getStationId() != null) {
            getPrivateParams().addAttribute(new UIAttribute("station_id", parent.getStationId()));
        }
    }

    /**
     * Adds the attribute, replacing one of the same name.
     */
    public void addAttribute(UIAttribute attribute) {
        attributes.put(attribute.getName(), attribute);
    }

    /**
     * The attribute of that name, or null.
     */
    public UIAttribute getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * The "params" child, or null when the node has none.
     */
    public UIObject getParams() {
        UIAttribute params = getAttribute("params");
        return params != null && params.getValue() instanceof UIObject ? (UIObject) params.getValue() : null;
    }

    /**
     * Never null: made empty on first use.
     */
    public UIObject getPrivateParams() {
        if (privateParams == null) {
            privateParams = new UIObject();
        }
        return privateParams;
    }

    public String getAttributeStringValue(String name, String defaultValue) {
        UIAttribute attribute = getAttribute(name);
        return attribute == null ? defaultValue : attribute.getStringValue(defaultValue);
    }

    /**
     * A boolean value, or "true"/"false" text; anything else gives the default.
     */
    public boolean getAttributeBooleanValue(String name, boolean defaultValue) {
        UIAttribute attribute = getAttribute(name);
        Object value = attribute == null ? null : attribute.getValue();
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if ("true".equalsIgnoreCase(String.valueOf(value)) || "false".equalsIgnoreCase(String.valueOf(value))) {
            return Boolean.parseBoolean(value.toString());
        }
        return defaultValue;
    }

    /**
     * A number value, or integer text; anything else gives the default.
     */
    public int getAttributeIntValue(String name, int defaultValue) {
        UIAttribute attribute = getAttribute(name);
        Object value = attribute == null ? null : attribute.getValue();
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        Integer parsed = value == null ? null : Util.parseInteger(value.toString());
        return parsed == null ? defaultValue : parsed;
    }
}
