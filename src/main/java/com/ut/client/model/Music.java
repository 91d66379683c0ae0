/*
 * Holds one device music entry as four mutable fields with no checks or conversions.
 */
package com.ut.client.model;

/**
 * A music file found on the device.
 */
public class Music {

    private String name;
    /**
     * The string fields stay null and duration stays 0 until set.
     */
    private String path;
    private String pic;
    private long duration;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
