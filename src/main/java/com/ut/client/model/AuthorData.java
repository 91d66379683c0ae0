/*
 * Holds one author's profile as plain mutable fields, each with a getter and setter that store and
 * return the value unchanged, and nothing validates input, so null strings or negative counts pass
 * through. Every field is a primitive or a String, so the whole instance can go through Java
 * object serialization.
 */
package com.ut.client.model;

import java.io.Serializable;

/**
 * Author of a template, shown on the author page.
 */
public class AuthorData implements Serializable {

    /**
     * Fixed stream version; changing it makes data serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String nickname;
    private String portrait;
    private String summary;
    /**
     * Both counts default to 0 when never set.
     */
    private int subjectCount;
    private int makeCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getSubjectCount() {
        return subjectCount;
    }

    public void setSubjectCount(int subjectCount) {
        this.subjectCount = subjectCount;
    }

    public int getMakeCount() {
        return makeCount;
    }

    public void setMakeCount(int makeCount) {
        this.makeCount = makeCount;
    }
}
