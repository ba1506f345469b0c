/*
 * Serializable service or contact record; Gson maps the im_username and im_nickname JSON keys onto
 * imUserName and imNickName.
 */
package com.cy.oihp.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyServiceData implements Serializable {

    public String oid;
    public String uid;
    public String email;
    public String avatar;
    public String nickname;
    public String mobile;
    public int type;
    public String status;
    @SerializedName("im_username")
    public String imUserName;
    @SerializedName("im_nickname")
    public String imNickName;
}
