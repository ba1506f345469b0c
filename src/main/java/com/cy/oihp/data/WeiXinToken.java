/*
 * Plain WeChat token reply; errcode is initialized to 0 and keeps that value when the reply has no
 * errcode.
 */
package com.cy.oihp.data;

public class WeiXinToken {

	public int errcode = 0;
	public String errmsg;

	public String access_token;
    /**
     * Held as a string, so it must be parsed before it can be compared with a time.
     */
    public String expires_in;// access_token接口调用凭证超时时间，单位（秒）
    public String refresh_token;// 用户刷新access_token
    public String openid;// 授权用户唯一标识
    public String scope;// 用户授权的作用域，使用逗号（,）分隔
    public String unionid;

}
