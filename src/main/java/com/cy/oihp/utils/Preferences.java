/*
 * Keeps the logged-in user's profile in the private SharedPreferences file "user_info", one string
 * key per field. saveUserInfo writes a profile and getUserInfo reads it back into a new UserData.
 * clearUserInfo empties the file, and resetUserInfo rewrites every key with what getUserInfo
 * returns. All access goes through getSharedPreferences, which needs Oranger.S_CONTEXT to be set
 * before the first call.
 */
package com.cy.oihp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.cy.oihp.Oranger;
import com.cy.oihp.data.UserData;

public class Preferences {
    private static String DEVICE = "device_";
    private static String USER = "user";
    private static String USER_INFO = "user_info";
    private static String FTP_DATA = "ftp_data";
    private static String TEMP_INFO = "temp_info";
    private static String LE_CACHE = "DEVICE_LE_";

    private static final String VALUE_DEVICE_ID = "device_id";
    private static final String VALUE_NICKNAME = "nickname";

    /**
     * These names are the keys inside the USER_INFO file. Renaming one orphans values already
     * stored on devices under the old key.
     */
    private static final String VALUE_ID = "id";// "用戶id"
    private static final String VALUE_UNAME = "uname";// "用戶账号"
    private static final String VALUE_MOBILE = "mobile";// "手机号"
    private static final String VALUE_WXID = "wxId";// "微信id"
    private static final String VALUE_EMAIL = "email";// "邮箱"
    private static final String VALUE_UTYPE = "utype";// "用户类型"
    private static final String VALUE_PWD = "pwd";// "密码"
    private static final String VALUE_SALT = "salt"; // "盐值"
    private static final String VALUE_AVATAR = "avatar";// "头像地址"
    private static final String VALUE_SEX = "sex";// "性别"
    private static final String VALUE_IDTYPE = "idType";// "证件类型"
    private static final String VALUE_IDCARD = "idCard";//  "证件号码"
    private static final String VALUE_STATUS = "status"; //"状态"
    private static final String VALUE_CTIME = "ctime"; //"创建时间"
    private static final String VALUE_MTIME = "mtime";


    @Nullable
    public static void saveUserInfo(UserData bean) {
        // A null bean leaves the stored profile untouched. putString with a null value removes
        // that key, so null fields read back as "". The password and salt are never kept on the
        // device. apply updates memory at once and writes to disk in the background.
        if (bean == null)
            return;

        getSharedPreferences(USER_INFO).edit()
                .putString(VALUE_ID, bean.id)
                .putString(VALUE_UNAME, bean.uname)
                .putString(VALUE_MOBILE, bean.mobile)
                .putString(VALUE_WXID, bean.wxId)
                .putString(VALUE_EMAIL, bean.email)
                .putString(VALUE_UTYPE, bean.utype)
                .remove(VALUE_PWD)
                .remove(VALUE_SALT)
                .putString(VALUE_NICKNAME, bean.nickname)
                .putString(VALUE_AVATAR, bean.avatar)
                .putString(VALUE_SEX, bean.sex)
                .putString(VALUE_IDTYPE, bean.idType)
                .putString(VALUE_IDCARD, bean.idCard)
                .putString(VALUE_STATUS, bean.status)
                .putString(VALUE_CTIME, bean.ctime)
                .putString(VALUE_MTIME, bean.mtime)
                .apply();
    }

    @Nullable
    public static UserData getUserInfo() {
        // Every read passes "" as the default, so a missing key becomes an empty string, never
        // null.
        SharedPreferences settings = getSharedPreferences(USER_INFO);

        String id = settings.getString(VALUE_ID, "");
        String uname = settings.getString(VALUE_UNAME, "");
        String mobile = settings.getString(VALUE_MOBILE, "");
        String wxId = settings.getString(VALUE_WXID, "");
        String email = settings.getString(VALUE_EMAIL, "");
        String utype = settings.getString(VALUE_UTYPE, "");
        // saveUserInfo removes the pwd and salt keys, so after a save these two read back as "".
        String pwd = settings.getString(VALUE_PWD, "");
        String salt = settings.getString(VALUE_SALT, "");
        String nickname = settings.getString(VALUE_NICKNAME, "");
        String avatar = settings.getString(VALUE_AVATAR, "");
        String sex = settings.getString(VALUE_SEX, "");
        String idType = settings.getString(VALUE_IDTYPE, "");
        String idCard = settings.getString(VALUE_IDCARD, "");
        String status = settings.getString(VALUE_STATUS, "");
        String ctime = settings.getString(VALUE_CTIME, "");
        String mtime = settings.getString(VALUE_MTIME, "");


        // Each call builds a fresh UserData. Even after clearUserInfo a non-null bean comes back,
        // with every field "".
        UserData bean = new UserData();

        bean.id = id;
        bean.uname = uname;
        bean.mobile = mobile;
        bean.wxId = wxId;
        bean.email = email;
        bean.utype = utype;
        bean.pwd = pwd;
        bean.salt = salt;
        bean.nickname = nickname;
        bean.avatar = avatar;
        bean.sex = sex;
        bean.idType = idType;
        bean.idCard = idCard;
        bean.status = status;
        bean.ctime = ctime;
        bean.mtime = mtime;

        return bean;
    }

    public static void clearUserInfo() {
        // clear drops every key in user_info, including keys not listed in this class. apply makes
        // the change visible to readers at once and writes to disk later.
        getSharedPreferences(USER_INFO).edit()
                .clear()
                .apply();
    }

    public static void resetUserInfo() {
        // Round trip: missing keys come back as "" and are written back as "". Afterwards every
        // listed key exists in the file, and pwd and salt are stored again with whatever
        // getUserInfo read.
        UserData bean = getUserInfo();

        getSharedPreferences(USER_INFO).edit()
                .putString(VALUE_ID, bean.id)
                .putString(VALUE_UNAME, bean.uname)
                .putString(VALUE_MOBILE, bean.mobile)
                .putString(VALUE_WXID, bean.wxId)
                .putString(VALUE_EMAIL, bean.email)
                .putString(VALUE_UTYPE, bean.utype)
                .putString(VALUE_PWD, bean.pwd)
                .putString(VALUE_SALT, bean.salt)
                .putString(VALUE_NICKNAME, bean.nickname)
                .putString(VALUE_AVATAR, bean.avatar)
                .putString(VALUE_SEX, bean.sex)
                .putString(VALUE_IDTYPE, bean.idType)
                .putString(VALUE_IDCARD, bean.idCard)
                .putString(VALUE_STATUS, bean.status)
                .putString(VALUE_CTIME, bean.ctime)
                .putString(VALUE_MTIME, bean.mtime)
                .apply();
    }


    private static SharedPreferences getSharedPreferences(String fileName) {
        // Each fileName is a separate preference file. MODE_PRIVATE keeps it readable only by this
        // app's user id.
        return Oranger.S_CONTEXT.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
