// Stand-in for the HTTP/download library written com.d.a (OkGo-like, on OkHttp 3.12): the parameters of a request.
package com.d.a.j;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class c_2 {
    /** Parameter name to its values, in the order they were put. */
    public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();

    /** put(key, value, isReplace...): replaces the values of key unless isReplace[0] is false. */
    public void a(String key, int value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace.length == 0 || isReplace[0]);
    }

    private void put(String key, String value, boolean replace) {
        if (key == null || value == null) {
            return;
        }
        List<String> values = urlParamsMap.get(key);
        if (values == null) {
            values = new ArrayList<>();
            urlParamsMap.put(key, values);
        }
        if (replace) {
            values.clear();
        }
        values.add(value);
    }
}
