package com.cy.oihp.net;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Wraps a Retrofit client whose calls are declared in MyRequest_Interface.
 */
public class MyRequest {
	private static volatile MyRequest instance = null;
	private static final String TAG = "MyRequest";
	private Retrofit retrofit;
	private MyRequest_Interface requestApi;

	public MyRequest() {
		// Absolute URLs in the interface annotations are used as-is. Only relative paths resolve
		// against this base.
		retrofit = new Retrofit.Builder()
				.baseUrl("https://server.example")
				// 设置服务器路径
				.addConverterFactory(GsonConverterFactory.create())
				// 设置数据解析器
				.build();
		requestApi = retrofit.create(MyRequest_Interface.class);
	}

	/**
	 * The shared instance is created lazily. The lock is taken only while instance is still null;
	 * instance is volatile, so no thread sees it before it is fully built.
	 */
	public static MyRequest getInstance() {
		if (instance == null) {
			synchronized (MyRequest.class) {
				if (instance == null) {
					instance = new MyRequest();
				}
			}
		}
		return instance;
	}

	public void getYanzhengma(String phoneNumber,Callback<ResponseBody> callback) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("rtype", "1");
		paramMap.put("mobile", phoneNumber);
		paramMap.put("vtype", "logreg");
		// The body is JSON built from rtype, mobile and vtype.
		JSONObject jsObj = new JSONObject(paramMap);
		String JSONstr = jsObj.toString();// 将JSONObject对象转换为String类型
		RequestBody body = RequestBody
				.create(MediaType.parse("Content-Type, application/json"),
						JSONstr);
		Call<ResponseBody> call = requestApi.getYanzhengma(body);
		// enqueue returns at once. Retrofit delivers the callback on the Android main thread.
		call.enqueue(callback);
	}


}
