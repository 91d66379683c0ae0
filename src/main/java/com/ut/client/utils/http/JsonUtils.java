/*
 * Converts between Java objects and JSON text with one static Gson, and turns an org.json tree
 * into plain Java maps and lists. jsonToMap and toValue call each other, so nesting of any depth
 * is walked recursively.
 */
package com.ut.client.utils.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * JSON through one shared Gson. A null or empty text gives null.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> ArrayList<T> fromJsonList(String json, Class<T> clazz) {
        // getParameterized builds the ArrayList<clazz> type at runtime, so Gson creates elements
        // of clazz instead of generic maps.
        return GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
    }

    /**
     * Nested objects become maps and arrays lists; other values stay as org.json gives them.
     */
    public static HashMap<String, Object> jsonToMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keys go into a HashMap, so the JSON key order is not kept.
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // The JSONObject.NULL sentinel becomes Java null, so a key whose value is JSON null stays
        // in the map with a null value.
        return value == JSONObject.NULL ? null : value;
    }
}
