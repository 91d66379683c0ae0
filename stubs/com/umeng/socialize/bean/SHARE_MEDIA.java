// Stand-in for Umeng Share SDK (com.umeng.socialize.bean.SHARE_MEDIA): the share/sign-in targets
// the app names, each with the package of the app that serves it.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq"),
    SINA("com.sina.weibo");

    private final String appPackage;

    SHARE_MEDIA(String appPackage) {
        this.appPackage = appPackage;
    }

    /** Package name of the app that handles this target. */
    public String getAppPackage() {
        return appPackage;
    }
}
