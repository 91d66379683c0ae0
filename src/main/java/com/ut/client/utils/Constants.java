/*
 * Collects in one place the string keys, folder and file names, numeric codes and patterns used
 * across the app. Several keys double as WorkManager unique-work names, tags and Data keys in
 * TestHomeViewModel, so a changed value changes every one of those uses.
 */
package com.ut.client.utils;

import java.util.regex.Pattern;

/**
 * 定义App中的key的常量
 *
 */

public class Constants {

    public static final String PRIVACY_POLICY_URL = "https://www.company.example/privacy.html";
    public static final String USER_URL = "https://www.company.example/user.html";
    public static final String HELP_URL = "https://www.company.example/help.html";

    public static final int TIMEOUT_SECONDS = 60;

    public static final Pattern VERSION_PATTERN = Pattern.compile("^(\\d{1,3}(\\.\\d{1,3}){0,2}).*$");

    public static final String SAMPLE_IMAGE_URL_1 = "https://image.51biaoqing.com/000/405/webp/87c96451036d49e685e2da04e2e263cf.webp";
    public static final String SAMPLE_IMAGE_URL_2 = "http://image.51biaoqing.com/000/909/webp/722354bb589a49839126085b0152b719.webp";

    public static final int HTTP_OK = 200;
    public static final int HTTP_RESET_CONTENT = 205;

    public static final int STATUS_DEFAULT = 0;

    /**
     * The network type MainActivity detects: 1 wifi, 0 mobile, -1 other, -2 until detected. Unlike
     * its neighbours it is not final, so it can be reassigned.
     */
    public static int NETWORK_TYPE = -2;

    public static final String TYPE_CODE_2 = "2";
    public static final String TYPE_CODE_3 = "3";
    public static final String TYPE_CODE_1 = "1";
    public static final String TYPE_CODE_4 = "4";

    public static final String LOGOUT_SUCCESS_EVENT = "LOGOUT_SUCCESS";
    public static final String LOGIN_SUCCESS_EVENT = "LOGIN_SUCCESS";

    public static final String HUAWEI_BRAND = "HUAWEI";
    public static final String OPPO_BRAND = "OPPO";
    public static final String VIVO_BRAND = "VIVO";
    public static final String XIAOMI_BRAND = "XIAOMI";
    public static final String HONOR_BRAND = "HONOR";

    /**
     * 相关文件夹路径
     */

    public static final String FRAMES_DIR = "frames";

    /**
     * Like FRAMES_DIR, these names carry no trailing slash. DEAL_TEMPLET_FLAG_DIR differs: it
     * already ends in one, so a name can be appended to it directly.
     */
    public static final String SAMPLE_FRAMES_DIR = "sample_frames";

    public static final String FILTER_VIDEOS_DIR = "filter_videos";

    /**
     * 相关文件名
     */
    public static final String USER_PIC_FILE_NAME = "user_pic.png";
    /**
     * A prefix only; the caller appends the rest of the file name.
     */
    public static final String PRODUCT_FILE_PREFIX = "product_";
    public static final String PNG_EXTENSION = ".png";
    public static final String JPG_EXTENSION = ".jpg";

    /**
     * Not final, so it can be changed at run time; it starts equal to JPG_EXTENSION, ".jpg".
     */
    public static String DEFAULT_JPG_EXTENSION  = JPG_EXTENSION;

    public static final String MASK_FILE_PREFIX = "mask_";

    public static final String COVER_FILE_PREFIX = "cover_";

    /**
     * Padded with a space on each side so it can be concatenated between other arguments of a
     * command string without extra separators.
     */
    public static final String FFMPEG_FILTER_COMPLEX_ARG = " -filter_complex ";

    public static final String ANIMATION_JSON_NAME = "animation.json";
    public static final String CUSTOM_JSON_NAME = "custom.json";
    public static final String RESOURCE_JSON_NAME = "resource.json";
    public static final String SNAPSHOT_JSON_NAME = "snapshot.json";
    public static final String DEAL_TEMPLET_FLAG_DIR = "deal_templet_flag/";

    public static final String FRAME_COUNT_KEY = "FRAME_COUNT";
    public static final String MY_PRODUCTS_KEY = "MY_PRODUCTS";
    public static final String LAST_LOGIN_PHONE_KEY = "LAST_LOGIN_PHONE";
    public static final String MAKE_TV_CONTENTS_KEY = "MAKE_TV_CONTENTS";

    public static final String DOWNLOAD_NUM_KEY = "DOWNLOAD_NUM";

    /**
     * A prefix, not a whole key; a caller appends the rest.
     */
    public static final String TEMPLET_VERSION_PREFIX = "TEMPLET_VERSION_";
    /**
     * Some key values drop an underscore that the constant name has: this one holds
     * "POP_SHOWNETSTATUS" and REQUEST_INSTALL_APK_PERMISSION_KEY holds
     * "REQUEST_INSTALLAPK_PERMISSION". Go by the value when matching data written under them.
     */
    public static final String POP_SHOW_NET_STATUS_KEY = "POP_SHOWNETSTATUS";
    public static final String DISCONNECT_TO_NET_KEY = "DISCONNECT_TO_NET";
    public static final String DARK_MODE_KEY = "DARK_MODE";

    public static final String REQUEST_INSTALL_APK_PERMISSION_KEY = "REQUEST_INSTALLAPK_PERMISSION";
    public static final String DOWNLOAD_APK_FILEPATH_KEY = "DOWNLOAD_APK_FILEPATH";

    public static final String START_TEMPLETS_ANI_KEY = "START_TEMPLETS_ANI";

    public static final String STOP_TEMPLETS_ANI_KEY = "STOP_TEMPLETS_ANI";

    /**
     * Also the unique work name and tag of the frame-processing chain in TestHomeViewModel.
     */
    public static final String DEAL_FRAMES_KEY = "DEAL_FRAMES";

    /**
     * Unique work name and tag of the decompress chain built in TestHomeViewModel.
     */
    public static final String DECOMPRESS_VIDEO_KEY = "DECOMPRESS_VIDEO";

    public static final String UNZIP_KEY = "UNZIP";

    /**
     * Unique work name and tag of the single combine request in TestHomeViewModel.
     */
    public static final String COMBINE_VIDEO_KEY = "COMBINE_VIDEO";

    public static final String GET_SAMPLE_FRAMES_KEY = "GET_SAMPLE_FRAMES";

    public static final String DELETE_TEMP_FILTER_VIDEOS_KEY = "DELETE_TEMPFILTERVIDEOS";

    public static final String MAKE_SUCCESS_KEY = "MAKE_SUCCESS";

    public static final String DELETE_MAKE_FIRST_TEMP_PICS_KEY = "DELETE_MAKEFIRST_TEMPPICS";

    public static final String LOGIN_BY_WECHAT_KEY = "LOGIN_BYWECHAT";
    public static final String LOGIN_BY_QQ_KEY = "LOGIN_BYQQ";
    public static final String LOGIN_BY_SINA_KEY = "LOGIN_BYSINA";
    public static final String TEMPLET_DETAIL_PRESS_BACK_KEY = "TEMPLET_DETAIL_PRESSBACK";
    public static final String PRODUCT_DETAIL_PRESS_BACK_KEY = "PRODUCT_DETAIL_PRESSBACK";
    public static final String REFRESH_MY_TEMPLETS_KEY = "REFRESH_MYTEMPLETS";

    public static final String VIDEO_PATH_KEY = "VIDEO_PATH";
    public static final String VIDEO_TYPE_KEY = "VIDEO_TYPE";
    public static final String VIDEO_DECOMPRESS_PATHS_KEY = "VIDEO_DECOMPRESS_PATHS";
    /**
     * Data keys for each decompress request's input, filled by buildDecompressInput.
     */
    public static final String DECOMPRESS_BITMAP_NAME_KEY = "DECOMPRESS_BITMAP_NAME";
    public static final String DECOMPRESS_DEAL_TYPE_KEY = "DECOMPRESS_DEALTYPE";
    /**
     * Filled by buildCombineInput for the frame-processing requests; the combine request itself
     * gets no input data.
     */
    public static final String COMBINE_BITMAP_DEAL_TYPE_KEY = "COMBINE_BITMAP_DEALTYPE";
    public static final String COMBINE_BITMAP_SIZE_KEY = "COMBINE_BITMAP_SIZE";
    public static final String TEMPLET_ID_KEY = "TEMPLET_ID";
    public static final String TEMPLET_FRAMERATE_KEY = "TEMPLET_FRAMERATE";

}
