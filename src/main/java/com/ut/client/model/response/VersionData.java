/*
 * Holds the answer about the latest version in four plain fields with unchecked getters and
 * setters.
 */
package com.ut.client.model.response;

/**
 * Latest app version: isIgnore 0 means the update is forced.
 */
public class VersionData {

    /**
     * The version is kept as text; nothing here compares or parses it.
     */
    private String version;
    private String url;
    private String description;
    /**
     * An object whose isIgnore was never set reads 0, which counts as the forced case.
     */
    private int isIgnore;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIsIgnore() {
        return isIgnore;
    }

    public void setIsIgnore(int isIgnore) {
        this.isIgnore = isIgnore;
    }
}
