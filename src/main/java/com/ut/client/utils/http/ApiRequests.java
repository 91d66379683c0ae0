/*
 * Maps each server action to a relative path and hands it to ApiRequest.get or ApiRequest.post,
 * together with the class the reply should be read into and the caller's callback. Reads use get
 * with a ResultCallback. Actions that change something use post with a ParamsCallback: collect add
 * and delete, check code, the login calls and the VIP order. The methods keep no state and return
 * nothing, so results reach the caller only through the callback. Ids are joined into the path by
 * string concatenation.
 */
package com.ut.client.utils.http;

import android.content.Context;

/**
 * The endpoints of the app's server. Lists take page/size from the callback's prepareRequest;
 * calls that change something post the fields of the callback's buildParams.
 */
public class ApiRequests {

    public static void fetchRecommendCategories(Context context, Class<?> clazz, ApiRequest.ResultCallback callback) {
        ApiRequest.get(context, "category/recommend", clazz, callback);
    }

    public static void fetchCategoryList(Context context, Class<?> clazz, ApiRequest.ResultCallback callback) {
        ApiRequest.get(context, "category/list", clazz, callback);
    }

    /**
     * The numeric id becomes one path segment, e.g. categoryId 7 gives "category/7/templets".
     */
    public static void fetchCategoryTemplets(Context context, long categoryId, Class<?> clazz, ApiRequest.ResultCallback callback) {
        ApiRequest.get(context, "category/" + categoryId + "/templets", clazz, callback);
    }

    public static void fetchNewTemplets(Context context, Class<?> clazz, ApiRequest.ResultCallback callback) {
        ApiRequest.get(context, "templet/new", clazz, callback);
    }

    public static void fetchRecommendTemplets(Context context, Class<?> clazz, ApiRequest.ResultCallback callback) {
        ApiRequest.get(context, "templet/recommend", clazz, callback);
    }

    public static void fetchAllTemplets(Context context, Class<?> clazz, ApiRequest.ResultCallback callback) {
        ApiRequest.get(context, "templet/all", clazz, callback);
    }

    /**
     * The id is concatenated as given; a null templetId produces the path "templet/null" rather
     * than an exception here.
     */
    public static void fetchTemplet(Context context, String templetId, Class<?> clazz, ApiRequest.ResultCallback callback) {
        ApiRequest.get(context, "templet/" + templetId, clazz, callback);
    }

    /**
     * Same shape as the category call but keyed by author, e.g. authorId 12 gives
     * "author/12/templets".
     */
    public static void fetchAuthorTemplets(Context context, long authorId, Class<?> clazz, ApiRequest.ResultCallback callback) {
        ApiRequest.get(context, "author/" + authorId + "/templets", clazz, callback);
    }

    /** The signed-in user's collected templets. */
    public static void fetchUserTemplets(Context context, Class<?> clazz, ApiRequest.ResultCallback callback) {
        ApiRequest.get(context, "user/collects", clazz, callback);
    }

    /**
     * Add and delete share the "user/collects/{templetId}" prefix and differ only in the trailing
     * action segment; both are POSTs.
     */
    public static void addCollect(Context context, String templetId, Class<?> clazz, ApiRequest.ParamsCallback callback) {
        ApiRequest.post(context, "user/collects/" + templetId + "/add", clazz, callback);
    }

    public static void deleteCollect(Context context, String templetId, Class<?> clazz, ApiRequest.ParamsCallback callback) {
        ApiRequest.post(context, "user/collects/" + templetId + "/delete", clazz, callback);
    }

    /**
     * listId is a String and is placed in the path unchanged, e.g. "music/list/" followed by the
     * id.
     */
    public static void fetchMusicList(Context context, String listId, Class<?> clazz, ApiRequest.ResultCallback callback) {
        ApiRequest.get(context, "music/list/" + listId, clazz, callback);
    }

    public static void sendCheckCode(Context context, Class<?> clazz, ApiRequest.ParamsCallback callback) {
        ApiRequest.post(context, "login/checkcode", clazz, callback);
    }

    /**
     * Mobile login and platform login are separate endpoints; both post whatever fields the
     * callback supplies.
     */
    public static void loginMobile(Context context, Class<?> clazz, ApiRequest.ParamsCallback callback) {
        ApiRequest.post(context, "login/mobile", clazz, callback);
    }

    public static void loginPlatform(Context context, Class<?> clazz, ApiRequest.ParamsCallback callback) {
        ApiRequest.post(context, "login/platform", clazz, callback);
    }

    public static void fetchVipPrice(Context context, Class<?> clazz, ApiRequest.ResultCallback callback) {
        ApiRequest.get(context, "vip/prices", clazz, callback);
    }

    public static void buyVip(Context context, Class<?> clazz, ApiRequest.ParamsCallback callback) {
        ApiRequest.post(context, "vip/orders", clazz, callback);
    }

    public static void fetchAppVersion(Context context, Class<?> clazz, ApiRequest.ResultCallback callback) {
        ApiRequest.get(context, "app/version", clazz, callback);
    }

    /** For MainActivity.fetchConfigData (ConfigResponse). */
    public static void fetchConfig(Context context, Class<?> clazz, ApiRequest.ResultCallback callback) {
        ApiRequest.get(context, "app/config", clazz, callback);
    }
}
