// Stand-in for Umeng Share SDK (com.umeng.socialize.UMShareConfig): sign-in options.
package com.umeng.socialize;

public class UMShareConfig {
    private boolean needAuthOnGetUserInfo;
    private int sinaAuthType;

    /** Whether getPlatformInfo must authorise again before it reads the profile. */
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        this.needAuthOnGetUserInfo = need;
        return this;
    }

    /** How Weibo authorises: through its app or its web page. */
    public UMShareConfig setSinaAuthType(int type) {
        this.sinaAuthType = type;
        return this;
    }
}
