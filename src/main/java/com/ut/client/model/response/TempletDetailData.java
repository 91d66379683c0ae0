/*
 * Holds the detail of one template in plain fields, each with a getter and setter that neither
 * check nor copy anything, so the number fields read 0 and the text and author fields read null
 * until set.
 */
package com.ut.client.model.response;

import com.ut.client.model.AuthorData;

/**
 * Detail of a template.
 */
public class TempletDetailData {

    /**
     * The id is a long, so values beyond the int range fit.
     */
    private long id;
    private String title;
    private String summary;
    private int duration;
    private int version;
    private String downloadUrl;
    private String demoUrl;
    /**
     * The getter returns this same AuthorData object, so changes made through it show here too.
     */
    private AuthorData author;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDemoUrl() {
        return demoUrl;
    }

    public void setDemoUrl(String demoUrl) {
        this.demoUrl = demoUrl;
    }

    public AuthorData getAuthor() {
        return author;
    }

    public void setAuthor(AuthorData author) {
        this.author = author;
    }
}
