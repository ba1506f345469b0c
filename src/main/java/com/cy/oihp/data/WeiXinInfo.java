/*
 * Plain WeChat user profile record; nickname starts as an empty string rather than null, while the
 * other reference fields start as null.
 */
package com.cy.oihp.data;

public class WeiXinInfo {

	public int sex;
	public int age;
	public String nickname = "";
    public String city;// 普通用户个人资料填写的城市
    public String province;// 普通用户个人资料填写的省份
    public String country;// 国家，如中国为CN
    public String headimgurl;// 用户头像，最后一个数值代表正方形头像大小（有0、46、64、96、132数值可选，0代表640*640正方形头像），用户没有头像时该项为空
    public String[] privilege;//用户特权信息，json 数组，如微信沃卡用户为（chinaunicom）
	public String openid;
	public String unionid;

}
