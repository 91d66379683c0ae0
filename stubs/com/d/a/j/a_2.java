// Stand-in for the HTTP/download library written com.d.a (OkGo-like, on OkHttp 3.12): headers sent with every request.
package com.d.a.j;

import java.util.LinkedHashMap;
import java.util.Map;

public class a_2 {
    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    /** put(key, value) */
    public void a(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }

    public void addTo(okhttp3.Request.Builder builder) {
        for (Map.Entry<String, String> entry : headersMap.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
    }
}
