/*
 * Handles third-party login through the UMeng SDK for WeChat, QQ and Weibo. Each unbind method
 * deletes the SDK's stored authorization for one platform. It then starts that platform's login
 * whether the deletion succeeds or fails. A login method configures the SDK, fetches the user's
 * platform profile and pulls out an id, gender, avatar and nickname. loginWithServer then sends
 * these values to the server and stores the session on success. Every async callback returns early
 * once the inherited finishing flag is set. onActivityResult must pass results to the SDK so these
 * callbacks can arrive.
 */
package com.ut.client.ui.activity.base;

import android.content.Intent;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.ut.client.R;
import com.ut.client.model.response.LoginAccountItem;
import com.ut.client.model.response.LoginData;
import com.ut.client.model.response.LoginResponse;
import com.ut.client.ui.bitmap.UserSession;
import com.ut.client.utils.Logger;
import com.ut.client.utils.StringUtils;
import com.ut.client.utils.http.ApiRequest;
import com.ut.client.utils.http.ApiRequests;
import com.ut.client.utils.toast.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ThirdLoginBaseActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    protected void unbindQq() {

        // Success and error both lead to a fresh QQ login, so a failed removal does not block
        // login. Cancel ends the flow with no further action.
        UMShareAPI.get(this).deleteOauth(ThirdLoginBaseActivity.this, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                loginWithQq();
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                loginWithQq();

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });

    }

    @Override
    protected void initViews() {

    }

    protected void unbindWeixin() {

        // Same pattern for WeChat: success or error both continue to loginWithWeixin.
        UMShareAPI.get(ThirdLoginBaseActivity.this).deleteOauth(ThirdLoginBaseActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                loginWithWeixin();
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                loginWithWeixin();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });

    }

    protected void unbindSina() {


        // Same pattern for Weibo: success or error both continue to loginWithSina.
        UMShareAPI.get(ThirdLoginBaseActivity.this).deleteOauth(ThirdLoginBaseActivity.this, SHARE_MEDIA.SINA, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                loginWithSina();
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                loginWithSina();

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });

    }

    protected void loginWithWeixin() {

        // A new config is built on each call and applied to the SDK before the request. It asks
        // for authorization as part of fetching user info.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(activity).setShareConfig(config);

        UMShareAPI.get(ThirdLoginBaseActivity.this).getPlatformInfo(ThirdLoginBaseActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Callbacks arrive asynchronously. When the activity is already finishing, nothing
                // is shown or saved.
                if (finishing) {
                    return;
                }

                // Only the keys are logged; the values carry the platform's access tokens
                Logger.logError("onComplete: " + (data == null ? null : data.keySet()));

                if (data == null) {
                    ToastUtils.showShort(activity, "微信数据异常，请稍后再试");
                    return;
                }
                // For WeChat the user id is read from the "uid" key. Without it the flow stops
                // with a toast and never reaches the server.
                String oid = data.get("uid");

                if (StringUtils.isEmpty(oid)) {
                    ToastUtils.showShort(activity, "微信数据异常，请稍后再试");
                    return;
                }
                // The type code tells the server which platform the id is from: "2" for WeChat,
                // "3" for QQ and "4" for Weibo.
                String type = "2";

                String gender = data.get("gender");

                // Gender is mapped to a number. "男" becomes 1 and "女" becomes 2. Any other text,
                // for example "m", or a missing value stays 0.
                int genderInt = 0;
                if (!StringUtils.isEmpty(gender)) {
                    if (gender.equals("男"))
                        genderInt = 1;
                    else if (gender.equals("女"))
                        genderInt = 2;
                }
                String portrait = data.get("iconurl");
                String nickname = data.get("name");


                // nickname and portrait are passed as found, so either may be null when its key is
                // absent.
                loginWithServer(oid, type, nickname, portrait, genderInt);


            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                if (finishing) {
                    return;
                }
                Logger.logError("onError: " + t.getMessage());
                // On error or cancel, only the loading indicator is hidden. No message is shown to
                // the user.
                hideLoading();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                if (finishing) {
                    return;
                }
                Logger.logError("onCancel");
                hideLoading();
            }
        });
    }

    protected void loginWithQq() {


        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(activity).setShareConfig(config);

        UMShareAPI.get(ThirdLoginBaseActivity.this).getPlatformInfo(ThirdLoginBaseActivity.this, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                if (finishing) {
                    return;
                }

                // Only the keys are logged; the values carry the platform's access tokens
                Logger.logError("onComplete: " + (data == null ? null : data.keySet()));

                if (data == null) {
                    ToastUtils.showShort(activity, "QQ数据异常，请稍后再试");
                    return;
                }
                // QQ gives its id under "openid", not "uid" as WeChat and Weibo do.
                String oid = data.get("openid");

                if (StringUtils.isEmpty(oid)) {
                    ToastUtils.showShort(activity, "QQ数据异常，请稍后再试");
                    return;
                }
                String type = "3";

                String gender = data.get("gender");

                int genderInt = 0;
                if (!StringUtils.isEmpty(gender)) {
                    if (gender.equals("男"))
                        genderInt = 1;
                    else if (gender.equals("女"))
                        genderInt = 2;
                }
                String portrait = data.get("iconurl");
                String nickname = data.get("name");


                loginWithServer(oid, type, nickname, portrait, genderInt);


            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                if (finishing) {
                    return;
                }
                Logger.logError("onError: " + t.getMessage());
                hideLoading();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                if (finishing) {
                    return;
                }
                Logger.logError("onCancel");
                hideLoading();
            }
        });
    }


    protected void loginWithSina() {


        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        // Only the Weibo flow sets an auth type on the config.
        config.setSinaAuthType(1);

        UMShareAPI.get(activity).setShareConfig(config);

        UMShareAPI.get(ThirdLoginBaseActivity.this).getPlatformInfo(ThirdLoginBaseActivity.this, SHARE_MEDIA.SINA, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                if (finishing) {
                    return;
                }

                // Only the keys are logged; the values carry the platform's access tokens
                Logger.logError("onComplete: " + (data == null ? null : data.keySet()));

                if (data == null) {
                    ToastUtils.showShort(activity, "微博数据异常，请稍后再试");
                    return;
                }
                String oid = data.get("uid");

                if (StringUtils.isEmpty(oid)) {
                    ToastUtils.showShort(activity, "微博数据异常，请稍后再试");
                    return;
                }
                String type = "4";

                String gender = data.get("gender");

                int genderInt = 0;
                if (!StringUtils.isEmpty(gender)) {
                    if (gender.equals("男"))
                        genderInt = 1;
                    else if (gender.equals("女"))
                        genderInt = 2;
                }
                // Weibo's avatar comes from "avatar_large", while the other two platforms use
                // "iconurl".
                String portrait = data.get("avatar_large");
                String nickname = data.get("name");


                loginWithServer(oid, type, nickname, portrait, genderInt);


            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                if (finishing) {
                    return;
                }
                Logger.logError("onError: " + t.getMessage());
                hideLoading();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                if (finishing) {
                    return;
                }
                Logger.logError("onCancel");
                hideLoading();
            }
        });

    }


    /**
     * Sends the platform identity to the server. The params callback fills the request map, and
     * the result callbacks handle the reply on the activity.
     */
    private void loginWithServer(final String oid, final String type, final String nickname, final String portrait, final int gender) {

        ApiRequest.ParamsCallback paramsCallback = new ApiRequest.ParamsCallback() {
            @Override
            public HashMap<String, String> buildParams(HashMap params) {
                params.put("oid", oid);
                params.put("type", type);
                params.put("nickname", nickname);
                params.put("portrait", portrait);
                // Gender is sent as text. For example, 2 is sent as "2".
                params.put("gender", gender + "");


                return params;
            }

            @Override
            public void onSuccess(Object data) {

                if (finishing) {
                    return;
                }

                hideLoading();
                // The reply is cast to LoginResponse, the class passed to loginPlatform below.
                LoginResponse loginResponse = (LoginResponse) data;
                if (loginResponse != null) {

                    LoginData loginData = loginResponse.getData();
                    if (loginData != null) {
                        // Login succeeds only when the token is non-empty. A null response, null
                        // data or empty token each show the same login_error toast.
                        if (!StringUtils.isEmpty(loginData.getToken())) {
                            UserSession.saveLoginData(loginData);

                            if (loginData.getAccount() != null && loginData.getAccount().size() > 0) {
                                for (LoginAccountItem item : loginData.getAccount()) {
                                    if (!StringUtils.isEmpty(item.getType()) && item.getType().equals("1")) {
                                        break;
                                    }
                                }
                            }

                            // A plain String event is sent with post, not postSticky. Only
                            // subscribers that are registered at this moment receive it.
                            EventBus.getDefault().post("LOGIN_SUCCESS");

                        } else
                            ToastUtils.showShortResource(activity, R.string.login_error);

                    } else
                        ToastUtils.showShortResource(activity, R.string.login_error);

                } else
                    ToastUtils.showShortResource(activity, R.string.login_error);

            }

            @Override
            public void onError(int errorCode, String errorMsg, Object data) {
                if (finishing) {
                    return;
                }

                // A server error only hides the loading indicator. No toast is shown here.
                hideLoading();
            }
        };

        ApiRequests.loginPlatform(activity, LoginResponse.class, paramsCallback);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK receives authorization results through this call. Without it, the listeners
        // above may never be called.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


}
