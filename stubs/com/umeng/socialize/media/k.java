// Stand-in for Umeng Share SDK's web-link media (com.umeng.socialize.media.UMWeb, written `k` by
// its callers): a link with title `b`, thumbnail `a(h)` and description `a(String)`.
package com.umeng.socialize.media;

public class k {
    private final String url;
    private String title;
    private String description;
    private h thumb;

    public k(String url) {
        this.url = url;
    }

    /** Sets the title. */
    public void b(String title) {
        this.title = title;
    }

    /** Sets the thumbnail. */
    public void a(h thumb) {
        this.thumb = thumb;
    }

    /** Sets the description. */
    public void a(String description) {
        this.description = description;
    }
}
