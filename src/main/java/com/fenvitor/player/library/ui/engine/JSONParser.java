package com.fenvitor.player.library.ui.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns a station layout, as the API's JSON object map, into a tree of UIObjects: every JSON object
 * becomes a UIObject, every array a List, every other value stays as it is.
 */
public class JSONParser {

    public static UIObject parseJSON(Map<String, Object> map) {
        UIObject uiObject = new UIObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            uiObject.addAttribute(new UIAttribute(entry.getKey(), parseValue(entry.getValue())));
        }
        return uiObject;
    }

    @SuppressWarnings("unchecked")
    private static Object parseValue(Object value) {
        if (value instanceof Map) {
            return parseJSON((Map<String, Object>) value);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                list.add(parseValue(item));
            }
            return list;
        }
        return value;
    }
}
