/*
 * Keeps the signed-in user's profile, login token, VIP state, share, feedback and upload settings
 * as persistent values through SpUtils. Each value sits under a fixed key and is read with the App
 * instance as context. Getters cast what SpUtils.get returns and fall back to "", 0, or "0" for
 * the VIP expiry, when nothing is stored. saveLoginData and clearLoginData write and reset the
 * same nine login fields. The token alone decides whether the user counts as logged in.
 */
package com.ut.client.ui.bitmap;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.ut.client.model.response.ConfigData;
import com.ut.client.model.response.LoginData;
import com.ut.client.ui.App;
import com.ut.client.ui.activity.LoginActivity;
import com.ut.client.utils.ActivityLauncher;
import com.ut.client.utils.SpUtils;
import com.ut.client.utils.StringUtils;
import com.ut.client.utils.http.JsonUtils;

public class UserSession {

    /**
     * These strings are the storage keys; renaming one leaves values saved under the old key
     * unread by the new code.
     */
    private static String userIdKey = "USERID";
    private static String tokenKey = "TOKEN";
    private static String nicknameKey = "NICKNAME";
    private static String portraitKey = "PORTRAIT";
    private static String genderKey = "GENDER";
    private static String accountKey = "ACCOUNT";
    private static String templetIdKey = "TEMPLETID";
    private static String isVipKey = "ISVIP";
    private static String vipExpireKey = "VIPEXPIRE";
    private static String shareTitleKey = "SHARETITLE";
    private static String shareSummeryKey = "SHARESUMMERY";
    private static String shareThumbnailKey = "SHARETHUMBNAIL";
    private static String shareUrlKey = "SHAREURL";
    private static String shareItemsKey = "SHARE_ITEMS";
    private static String backgroundUrlKey = "BACKGROUNDURL";
    private static String ossEndpointKey = "OSSENDPOINT";
    private static String ossBucketKey = "OSSBUCKET";
    private static String ossAccessKeyIdKey = "OSSACCESSKEYID";
    private static String ossAccessKeySecretKey = "OSSACCESSKEYSECRET";
    private static String usageAccessTitleKey = "USAGEACCESSTITLE";
    private static String feedbackTagKey = "FEEDBACK_TAG";
    private static String userTypeKey = "USERTYPE";

    public static String getUserId() {
        // The cast expects a String; a key stored with another type would throw ClassCastException
        // here and in the other String getters.
        return (String) SpUtils.get(App.getInstance(), userIdKey, "");
    }

    public static void setUserId(String userId) {
        SpUtils.put(App.getInstance(), userIdKey, userId);
    }

    /**
     * saveLoginData and clearLoginData never touch this value, so it survives logout.
     */
    public static void setUserType(int userType) {
        SpUtils.put(App.getInstance(), userTypeKey, userType);
    }

    public static String getToken() {
        return (String) SpUtils.get(App.getInstance(), tokenKey, "");
    }

    public static void setToken(String token) {
        SpUtils.put(App.getInstance(), tokenKey, token);
    }

    public static String getNickname() {
        return (String) SpUtils.get(App.getInstance(), nicknameKey, "");
    }

    public static void setNickname(String nickname) {
        SpUtils.put(App.getInstance(), nicknameKey, nickname);
    }

    public static String getPortrait() {
        return (String) SpUtils.get(App.getInstance(), portraitKey, "");
    }

    public static void setPortrait(String portrait) {
        SpUtils.put(App.getInstance(), portraitKey, portrait);
    }

    public static String getGender() {
        return (String) SpUtils.get(App.getInstance(), genderKey, "");
    }

    public static void setGender(String gender) {
        SpUtils.put(App.getInstance(), genderKey, gender);
    }

    public static String getAccount() {
        return (String) SpUtils.get(App.getInstance(), accountKey, "");
    }

    public static void setAccount(String account) {
        SpUtils.put(App.getInstance(), accountKey, account);
    }

    public static String getTempletId() {
        return (String) SpUtils.get(App.getInstance(), templetIdKey, "");
    }

    public static void setTempletId(String templetId) {
        SpUtils.put(App.getInstance(), templetIdKey, templetId);
    }

    public static int getIsVip() {
        // The cast expects an Integer, which setIsVip stores; unboxing then yields the int.
        return (Integer) SpUtils.get(App.getInstance(), isVipKey, 0);
    }

    public static void setIsVip(int isVip) {
        SpUtils.put(App.getInstance(), isVipKey, isVip);
    }

    public static String getVipExpire() {
        // Defaults to "0", unlike the other text getters; setVipExpire turns null into "", so the
        // stored text is never null.
        return (String) SpUtils.get(App.getInstance(), vipExpireKey, "0");
    }

    public static void setVipExpire(String vipExpire) {
        SpUtils.put(App.getInstance(), vipExpireKey, StringUtils.nullToEmpty(vipExpire));
    }

    public static boolean isLoggedIn() {
        // Only the token is checked; a stored user id without a token still counts as logged out.
        return !StringUtils.isEmpty(getToken());
    }

    public static boolean checkLogin(Context context) {
        // Starting LoginActivity does not wait for the login, so when the token was empty this
        // call returns false and the caller must act again after logging in.
        if (StringUtils.isEmpty(getToken())) {
            ActivityLauncher.startActivity(context, LoginActivity.class);
        }
        return !StringUtils.isEmpty(getToken());
    }

    public static void saveLoginData(LoginData loginData) {
        // The numeric id is stored as text; for example, 42 becomes "42".
        UserSession.setUserId("" + loginData.getId());
        UserSession.setToken(StringUtils.nullToEmpty(loginData.getToken()));
        UserSession.setNickname(StringUtils.nullToEmpty(loginData.getNickname()));
        UserSession.setPortrait(StringUtils.nullToEmpty(loginData.getPortrait()));
        UserSession.setGender(StringUtils.nullToEmpty(loginData.getGender()));
        // Account and templet id are stored as JSON text made by JsonUtils, so readers must parse
        // them back.
        UserSession.setAccount(JsonUtils.toJson(loginData.getAccount()));
        UserSession.setTempletId(JsonUtils.toJson(loginData.getTempletId()));
        UserSession.setIsVip(loginData.getIsVip());
        UserSession.setVipExpire(loginData.getVipExpire());
    }

    /**
     * Resets the nine fields saveLoginData writes to their getter defaults. Share, OSS, feedback,
     * usage and user type values are kept.
     */
    public static void clearLoginData() {
        UserSession.setUserId("");
        UserSession.setToken("");
        UserSession.setNickname("");
        UserSession.setPortrait("");
        UserSession.setGender("");
        UserSession.setAccount("");
        UserSession.setTempletId("");
        UserSession.setIsVip(0);
        UserSession.setVipExpire("0");
    }

    /**
     * Takes only the four share text fields from the config and stores nulls as "".
     */
    public static void saveConfigData(ConfigData data) {
        UserSession.setShareTitle(StringUtils.nullToEmpty(data.getShareTitle()));
        UserSession.setShareSummery(StringUtils.nullToEmpty(data.getShareSummery()));
        UserSession.setShareThumbnail(StringUtils.nullToEmpty(data.getShareThumbnail()));
        UserSession.setShareUrl(StringUtils.nullToEmpty(data.getShareUrl()));
    }

    public static String getShareTitle() {
        return (String) SpUtils.get(App.getInstance(), shareTitleKey, "");
    }

    public static void setShareTitle(String shareTitle) {
        SpUtils.put(App.getInstance(), shareTitleKey, shareTitle);
    }

    public static String getShareSummery() {
        return (String) SpUtils.get(App.getInstance(), shareSummeryKey, "");
    }

    public static void setShareSummery(String shareSummery) {
        SpUtils.put(App.getInstance(), shareSummeryKey, shareSummery);
    }

    public static String getShareThumbnail() {
        return (String) SpUtils.get(App.getInstance(), shareThumbnailKey, "");
    }

    public static void setShareThumbnail(String shareThumbnail) {
        SpUtils.put(App.getInstance(), shareThumbnailKey, shareThumbnail);
    }

    public static String getShareUrl() {
        return (String) SpUtils.get(App.getInstance(), shareUrlKey, "");
    }

    public static void setShareUrl(String shareUrl) {
        SpUtils.put(App.getInstance(), shareUrlKey, shareUrl);
    }

    /**
     * saveConfigData does not write this; only setShareItems changes it.
     */
    public static String getShareItems() {
        return (String) SpUtils.get(App.getInstance(), shareItemsKey, "");
    }

    public static void setShareItems(String shareItems) {
        SpUtils.put(App.getInstance(), shareItemsKey, shareItems);
    }

    public static String getFeedbackTag() {
        return (String) SpUtils.get(App.getInstance(), feedbackTagKey, "");
    }

    public static void setFeedbackTag(String feedbackTag) {
        SpUtils.put(App.getInstance(), feedbackTagKey, feedbackTag);
    }

    /**
     * The OSS values are read and written one at a time; neither the save nor the clear methods
     * touch them.
     */
    public static String getOssEndpoint() {
        return (String) SpUtils.get(App.getInstance(), ossEndpointKey, "");
    }

    public static void setOssEndpoint(String ossEndpoint) {
        SpUtils.put(App.getInstance(), ossEndpointKey, ossEndpoint);
    }

    public static String getOssBucket() {
        return (String) SpUtils.get(App.getInstance(), ossBucketKey, "");
    }

    public static void setOssBucket(String ossBucket) {
        SpUtils.put(App.getInstance(), ossBucketKey, ossBucket);
    }

    public static String getOssAccessKeyId() {
        return (String) SpUtils.get(App.getInstance(), ossAccessKeyIdKey, "");
    }

    public static void setOssAccessKeyId(String ossAccessKeyId) {
        SpUtils.put(App.getInstance(), ossAccessKeyIdKey, ossAccessKeyId);
    }

    public static String getOssAccessKeySecret() {
        return (String) SpUtils.get(App.getInstance(), ossAccessKeySecretKey, "");
    }

    public static void setOssAccessKeySecret(String ossAccessKeySecret) {
        SpUtils.put(App.getInstance(), ossAccessKeySecretKey, ossAccessKeySecret);
    }

    public static String getUsageAccessTitle() {
        return (String) SpUtils.get(App.getInstance(), usageAccessTitleKey, "");
    }

    public static void setUsageAccessTitle(String usageAccessTitle) {
        SpUtils.put(App.getInstance(), usageAccessTitleKey, usageAccessTitle);
    }

    /**
     * Maps 1 to CENTER_VERTICAL, 2 to CENTER and 3 to RIGHT | CENTER_VERTICAL. Any other value,
     * such as 0, also gives CENTER.
     */
    public static void setTextGravity(TextView textView, int align) {
        if (align == 1) {
            textView.setGravity(Gravity.CENTER_VERTICAL);
        } else if (align == 2) {
            textView.setGravity(Gravity.CENTER);
        } else if (align == 3) {
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            textView.setGravity(Gravity.CENTER);
        }
    }
}
