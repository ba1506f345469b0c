/*
 * Stores the app's per-user and per-install settings in one private SharedPreferences file through
 * static methods. Typed getters and setters all go through the generic put/get helpers, which open
 * a fresh editor per call and mostly apply asynchronously, while putIntIme and removeAll commit
 * synchronously. The shared mSP handle is built when the class first loads, from Oranger's
 * instance, so no method may run before Oranger.onCreate has set that instance. Composite records
 * (service info, latest IM user, package info, the praise list) are spread over several keys and
 * rebuilt on read.
 */
package com.cy.oihp;

import android.content.Context;
import android.content.SharedPreferences;

import com.cy.oihp.data.IMUser;
import com.cy.oihp.data.MyServiceData;
import com.cy.oihp.data.PackageData;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalConfig {

    /**
     * Keys are opaque codes; renaming one strands any value already stored under the old key.
     */
    private static final String CONFIG_NETVERSION = "CONFIG_3013";
    private static final String CONFIG_PRAISE_ARRAY_DATA = "CONFIG_3010";
    private static final String CONFIG_PUSH_TOKEN = "CONFIG_3009";
    private static final String CONFIG_SUBUSER_DATA = "CONFIG_3012";
    private static final String CONFIG_UNREADMESSAGE_COUNT = "CONFIG_3008";
    private static final String CONFIG_UNREADMESSAGE_FORUM_COUNT = "CONFIG_3011";
    private static final String CONFIG_USER_AGE = "CONFIG_3005";
    private static final String CONFIG_USER_GENDER = "CONFIG_3004";
    private static final String CONFIG_USER_ID = "CONFIG_3007";
    private static final String CONFIG_USER_NAME = "CONFIG_3003";

    private static final String SHARED_PREFERENCES_NAME = "oranger_doctor";

    /**
     * Resolved once at class load: Oranger.getInstance() is only non-null after Oranger.onCreate
     * has run, so touching LocalConfig earlier fails during static initialization.
     */
    static Context mContext = Oranger.getInstance().getApplicationContext();
    static SharedPreferences mSP = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);


    /**
     * Always returns true; apply updates the in-memory map at once, so a following read sees the
     * value even before the file is written.
     */
    public static boolean saveUserMobile(String mobile) {

        putString(PREF_USER_MOBILE,mobile);
        return true;
    }

    public static String getUserMobile(){

        return getString(PREF_USER_MOBILE,null);

    }
    public static boolean saveUserToken(String token){
        putString(PREF_USER_TOKEN,token);
        return true;
    }
    public static String getUserToken(){

        return getString(PREF_USER_TOKEN,null);
    }
    public static boolean saveUserSecret(String secret){
        putString(PREF_USER_SECRET,secret);
        return true;
    }
    public static String getUserSecret(){

        return getString(PREF_USER_SECRET,null);
    }


    public static boolean saveUserUUID(String uuid){
        putString(PREF_USER_UUID,uuid);
        return true;

    }
    public static String getUserUUID() {
        return getString(PREF_USER_UUID,null);

    }
    public static boolean saveUserValidTime(int time){
        putInt(PREF_USER_VALID_TIME,time);
        return true;
    }
    public static int getUserValidTime() {
        return getInt(PREF_USER_VALID_TIME,0);
    }

    public static boolean saveUserDefaultTab(int defaultTab){
        putInt(PREF_USER_DEFAULT_TAB,defaultTab);
        return true;
    }
    public static  int getUserDefaultTab(){
        // Falls back to tab index 2 when no default tab has been saved.
        return getInt(PREF_USER_DEFAULT_TAB,2);
    }


    public static void putBool(String key, boolean value) {
        SharedPreferences.Editor editor = mSP.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBool(String key, boolean defaultValue) {
        return mSP.getBoolean(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = mSP.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * 同步写入整数值
     * @param key
     * @param value
     */
    public static void putIntIme(String key, int value) {
        SharedPreferences.Editor editor = mSP.edit();
        editor.putInt(key, value);
        // commit blocks until the value is written, unlike putInt's apply, so the value is on disk
        // before this method returns.
        editor.commit();
    }

    public static int getInt(String key, int defaultValue) {
        return mSP.getInt(key, defaultValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = mSP.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString(String key, String defaultValue) {
        return mSP.getString(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = mSP.edit();
        editor.putLong(key, value);
        editor.commit();
        editor.apply();
    }

    public static long getLong(String key, long defaultValue) {
        return mSP.getLong(key, defaultValue);
    }

    public static void putPushToken(String token){
        putString(CONFIG_PUSH_TOKEN, token);
    }

    public static String getPushToken(){
        // An empty string, not null, means no push token is stored.
        return getString(CONFIG_PUSH_TOKEN,"");
    }


    public static String getUsername(){
        return getString(CONFIG_USER_NAME, "");
    }

    public static void setUsername(String username){
        putString(CONFIG_USER_NAME, username);
    }

    public static int getUserId(){
        // -1 marks a user id that was never saved or was cleared by removeUserInfo.
        return getInt(CONFIG_USER_ID, -1);
    }

    public static void setUserId(int id){
        putInt(CONFIG_USER_ID, id);
    }


    /**
     * 完全清除本地缓存
     *
     * @return 是否成功写入
     */
    public static boolean removeAll() {
        SharedPreferences.Editor editor = mSP.edit();
        editor.clear();
        // commit returns false if the cleared map could not be written to disk, and that becomes
        // the result.
        return editor.commit();
    }

    public static void remove(String key) {
        SharedPreferences.Editor editor = mSP.edit();
        editor.remove(key);
        editor.apply();
    }

    public static void saveServiceInfo(MyServiceData myServiceData) {
        // A null argument leaves both stored fields as they were.
        if (myServiceData == null) return;

        putString("CUSTOMER_SERVICE_NAME", myServiceData.imUserName);
        putInt("CUSTOMER_SERVICE_TYPE", myServiceData.type);
    }

    /**
     * Never returns null: missing fields come back as an empty name and type 0.
     */
    public static MyServiceData getServiceInfo() {
        MyServiceData myServiceData = new MyServiceData();
        myServiceData.imUserName = getString("CUSTOMER_SERVICE_NAME", "");
        myServiceData.type = getInt("CUSTOMER_SERVICE_TYPE", 0);
        return myServiceData;
    }

    /**
     * Clears the session keys in one editor with a single apply; the user name, default tab, forum
     * unread count, service info, latest IM user and package info are kept.
     */
    public static void removeUserInfo() {
        SharedPreferences.Editor editor = mSP.edit();
        editor.remove(CONFIG_USER_ID);
        editor.remove(CONFIG_UNREADMESSAGE_COUNT);
        editor.remove(CONFIG_PUSH_TOKEN);
        editor.remove(CONFIG_SUBUSER_DATA);
        editor.remove(CONFIG_PRAISE_ARRAY_DATA);


        editor.remove(PREF_USER_MOBILE);
        editor.remove(PREF_USER_TOKEN);
        editor.remove(PREF_USER_SECRET);
        editor.remove(PREF_USER_UUID);
        editor.remove(PREF_USER_VALID_TIME);
        editor.apply();
    }



    /**
     * Session keys; as compile-time constants they are usable by the methods above even though
     * they are declared here.
     */
    private static final String PREF_USER_MOBILE = "CONFIG_6001";
    private static final String PREF_USER_TOKEN = "CONFIG_6002";

    private static final String PREF_USER_SECRET = "CONFIG_6003";

    private static final String PREF_USER_UUID = "CONFIG_6004";

    private static final String PREF_USER_VALID_TIME = "CONFIG_6005";
    private static final String PREF_USER_DEFAULT_TAB = "CONFIG_6006";

    /**
     * Rebuilds the liked-id list from a JSON array string, defaulting to "[]". Elements are boxed
     * Integers; if parsing fails partway, e.g. stored [4,"x"], the list returned holds only the
     * ids read before the failure, here 4.
     */
    public static LinkedList getPraiseList() {
        String list = mSP.getString(CONFIG_PRAISE_ARRAY_DATA, "[]");
        LinkedList praiseList = new LinkedList();
        try {
            JSONArray json = new JSONArray(list);
            for (int i = 0; i < json.length(); i++) {
                int val = json.getInt(i);
                praiseList.add(val);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return praiseList;
    }

    /**
     * Reads, appends and rewrites the whole array; duplicates are kept, so stored [3,7] followed
     * by addPraise(7) stores [3,7,7].
     */
    public static void addPraise(int id){
        //get

        String list = mSP.getString(CONFIG_PRAISE_ARRAY_DATA, "[]");

        //add
        JSONArray json;
        try {
            json = new JSONArray(list);
            json.put(id);
            //set
            SharedPreferences.Editor editor = mSP.edit();
            editor.putString(CONFIG_PRAISE_ARRAY_DATA, json.toString());
            editor.apply();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static int getUnReadMessageCount() {
        return getInt(CONFIG_UNREADMESSAGE_COUNT, 0);
    }

    public static int getUnReadForumMsgCount() {
        return getInt(CONFIG_UNREADMESSAGE_FORUM_COUNT, 0);
    }

    /**
     * Subtracts x from the stored unread count and floors the result at 0: stored 5 with x = 8
     * saves 0.
     */
    public static void doSubUnRead(int x) {
        int count = getUnReadMessageCount() - x;
        if (count < 0) count = 0;
        saveUnReadMessageCount(count);
    }

    public static void doAddUnRead(int x) {
        // Negating x reuses the same clamp: stored 5 with doAddUnRead(3) saves 8.
        doSubUnRead(-x);
    }


    public static void saveUnReadMessageCount(int count) {
        SharedPreferences.Editor editor = mSP.edit();
        editor.putInt(CONFIG_UNREADMESSAGE_COUNT, count);
        editor.apply();
    }

    public static String getConfigSubUserData() {
        return getString(CONFIG_SUBUSER_DATA, "");
    }

    /**
     * Packs the four strings into an IMUser and defers to the overload, so the same emptiness
     * check applies.
     */
    public static void saveLatestIMUser(String imUserName, String imNickName, String imPassword, String uid) {
        IMUser imUser = new IMUser();
        imUser.imUserName = imUserName;
        imUser.imNickName = imNickName;
        imUser.imPassword = imPassword;
        imUser.uid = uid;

        saveLatestIMUser(imUser);
    }

    public static void saveLatestIMUser(IMUser imUser) {
        // Null or empty users are skipped so they never overwrite the stored one; clearing goes
        // through resetLatestIMUser instead.
        if (imUser == null || imUser.isEmpty()) return;
        putString("latest_im_name", imUser.imUserName);
        putString("latest_im_nick", imUser.imNickName);
        putString("latest_im_pass", imUser.imPassword);
        putString("latest_im_uuid", imUser.uid);
    }

    public static IMUser getLatestIMUser() {
        IMUser imUser = new IMUser();

        imUser.imUserName = getString("latest_im_name", null);
        imUser.imNickName = getString("latest_im_nick", null);
        imUser.imPassword = getString("latest_im_pass", null);
        imUser.uid = getString("latest_im_uuid", null);

        // Missing keys read back as null; a user that IMUser.isEmpty() reports empty is returned
        // as null rather than as a blank object.
        if (imUser.isEmpty()) return null;

        return imUser;
    }

    public static void resetLatestIMUser() {
        // saveLatestIMUser ignores an empty user, so the stored one is removed key by key.
        remove("latest_im_name");
        remove("latest_im_nick");
        remove("latest_im_pass");
        remove("latest_im_uuid");
    }

    public static void savePackageInfo(PackageData data) {
        if (data == null) return;
        putString("APP_PackageName", data.getPackageName());
        putInt("APP_VersionCode", data.getVersionCode());
        putString("APP_VersionName", data.getVersionName());
        // Both times go through integer division by 1000 before storage, e.g. 1999 becomes 1;
        // getPackageInfo returns the divided values without scaling them back.
        putLong("APP_FirstInstallTime", data.getFirstInstallTime()/1000);
        putLong("APP_LastUpdateTime",data.getLastUpdateTime()/1000);
    }

    public static PackageData getPackageInfo() {
        PackageData data = new PackageData();
        data.setPackageName(getString("APP_PackageName",null));
        data.setVersionCode(getInt("APP_VersionCode",0));
        data.setVersionName(getString("APP_VersionName",null));
        data.setFirstInstallTime(getLong("APP_FirstInstallTime",0L));
        data.setLastUpdateTime(getLong("APP_LastUpdateTime",0L));

        // Returns null when PackageData.isEmpty() judges the read-back record empty, e.g. before
        // any savePackageInfo call.
        if(data.isEmpty())
            return null;

        return data;
    }

    public static boolean isOwnerChanged() {
        return getBool("APP_OWNER_CHANGED",false);
    }

    public static void setOwnerChanged(boolean changed) {
        putBool("APP_OWNER_CHANGED",changed);
    }
}
