/*
 * Holds the preference file name and key strings used for the stored WeChat login and token
 * values.
 */
package com.cy.oihp.utils;

/**
 * @Description: SharedPreferences参数
 */
public class PrefParams {
    // 数据存储
    public static final String spName = "WX_SP";
    // 是否登录
    public static final String IS_AUTH_LOGIN = "is_auth_login";

    public static final String CODE = "code";

    // 存放微信openid
    public static final String WXOPENID = "wxopenid";

    public static final String ACCESS_TOKEN = "access_token";

    public static final String EXPIRES_IN = "expires_in";

    public static final String REFRESH_TOKEN = "refresh_token";
}
