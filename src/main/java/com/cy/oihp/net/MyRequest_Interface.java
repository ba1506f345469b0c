/*
 * Retrofit interface for the sign-in service, with a form-encoded POST of a map whose reply is
 * parsed into User, and a JSON-body POST with fixed headers that returns the raw ResponseBody.
 * Each call uses an absolute URL, which Retrofit uses in place of the base URL.
 */
package com.cy.oihp.net;

import com.cy.oihp.data.User;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface MyRequest_Interface {

	
	/*
	 * post请求，普通方式
	 */
	@FormUrlEncoded
	@POST("https://server.example/nethos/core/sysuser/login_register")
	Call<User> yanzhengmaLogin(@FieldMap Map<String, String> user);
	/**
	 * @Headers: 设置请求头 有新参数sign
	 * @POST 标注该方法为POST请求方法，参数写登录接口；
	 */
	@Headers({ "Content-Type:application/json","Sign:YOUR_SIGN"})
	@POST("https://server.example/nethos/core/sysuser/send_verifycode")
	Call<ResponseBody> getYanzhengma(@Body RequestBody info);
	
	
}
