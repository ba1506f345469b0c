/*
 * Serializable IM account whose Gson annotations map the im_ JSON keys onto camel-case fields.
 */
package com.cy.oihp.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IMUser implements Serializable {
    public String uid;
    @SerializedName("im_username")
    public String imUserName;
    @SerializedName("im_password")
    public String imPassword;
    @SerializedName("im_nickname")
    public String imNickName;


    /**
     * True if any of uid, user name or password is null or empty; the nickname is not required.
     */
    public boolean isEmpty(){
        return TextUtils.isEmpty(uid)||
                TextUtils.isEmpty(imUserName)||
                TextUtils.isEmpty(imPassword);
    }
}
