package com.ut.client.utils;

/**
 * File names made from download urls.
 */
public class FileNameUtils {

    /**
     * The last path segment of a url without query and extension, e.g.
     * "http://h/a/font1.zip?x=1" gives "font1".
     */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name;
    }
}
