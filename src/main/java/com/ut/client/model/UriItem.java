package com.ut.client.model;

import android.net.Uri;

/**
 * One picture slot: its uri, its file path and whether the user has set it.
 */
public class UriItem {

    private Uri uri;
    private boolean setted;
    private String path;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public boolean isSetted() {
        return setted;
    }

    public void setSetted(boolean setted) {
        this.setted = setted;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
