/*
 * Builds the parameters for each device call of the app, covering binding, unbinding, listing,
 * status and several measurement uploads, and hands them to one BaseVolley object that delivers
 * the parsed reply or error to the caller's listener. Every method that builds a request first
 * passes a new User to baseVolley.validateUser. On false it reports a LOGIN_INVALID MyVolleyError
 * to the listener and sends nothing. Otherwise it adds the user's oauth_token and
 * oauth_token_secret, to the form or, in uploadSpo2Le, to the URL query. Each reply is parsed into
 * the class passed along with the request.
 */
package com.cy.oihp.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.cy.oihp.Const;
import com.cy.oihp.data.Device.DeviceStatus;
import com.cy.oihp.data.DeviceAllData;
import com.cy.oihp.data.DeviceData;
import com.cy.oihp.data.DeviceSP10AllData;
import com.cy.oihp.data.DeviceTestData;
import com.cy.oihp.data.KeyValueData;
import com.cy.oihp.data.NewResponseDeviceData;
import com.cy.oihp.data.ResponseDeviceData;
import com.cy.oihp.data.Result;
import com.cy.oihp.data.User;
import com.cy.oihp.utils.JsonUtils;
import com.cy.oihp.utils.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class DeviceApi {

	/**
	 * Obtained from BaseVolley.getInstance in the constructor; every request of this class is sent
	 * through it.
	 */
	BaseVolley baseVolley = null;

	public DeviceApi(Context context) {
		baseVolley = BaseVolley.getInstance(context);
	}

	/*
	 * 绑定设备
	 */
	public void registerDevice(DeviceData data,
			BaseVolley.ResponseListener<DeviceData> responseListener) {
		// The token fields read below come from this same User object after validateUser has
		// accepted it.
		User user = new User();
		if (!baseVolley.validateUser(user)) {
			// The error goes to the listener and the method returns at once, so no request is
			// sent.
			responseListener.onErrorResponse(new MyVolleyError(Result.ErrorCode.LOGIN_INVALID));
			return;
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("oauth_token", user.oauthToken);
		paramMap.put("oauth_token_secret", user.oauthTokenSecret);
		paramMap.put("sn", data.sn);
		paramMap.put("name", data.name);
		paramMap.put("brand_id", data.deviceBrand);
		// String concatenation turns deviceType into its text form, so a type of 3 is sent as "3".
		paramMap.put("type_id", data.deviceType + "");
		String url = "https://server.example/device/register";
		baseVolley.performPostRequest(url, paramMap, responseListener,
				DeviceData.class);
	}

	/*
	 * 解绑设备
	 */
	public void unBindDevice(String did,
			BaseVolley.ResponseListener<Result> responseListener) {
		User user = new User();
		if (!baseVolley.validateUser(user)) {
			responseListener.onErrorResponse(new MyVolleyError(Result.ErrorCode.LOGIN_INVALID));
			return;
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("oauth_token", user.oauthToken);
		paramMap.put("oauth_token_secret", user.oauthTokenSecret);
		paramMap.put("did", did);
		// The device id appears twice: once in the URL path and once as the did form field.
		String url = String
				.format("https://server.example/device/detail/%s", did);
		// The request still goes through performPostRequest, and DELETE travels only as the
		// ordinary _method form field alongside the tokens.
		paramMap.put("_method", "DELETE");
		baseVolley.performPostRequest(url, paramMap, responseListener,
				Result.class);
	}


	/*
	 * 上传 Wrist 数据
	 */
	public void uploadSpo2(String did, DeviceAllData data,
			BaseVolley.ResponseListener<KeyValueData[]> responseListener) {
		// Shorthand for the full overload with both times 0, so the form carries collect_time "0"
		// and upload_time "0".
		uploadSpo2(did, 0, 0, data, responseListener);
	}

	public void uploadSpo2(String did, long collect_time, long delay_time,
			DeviceAllData data,
			BaseVolley.ResponseListener<KeyValueData[]> responseListener) {
		User user = new User();
		if (!baseVolley.validateUser(user)) {
			responseListener.onErrorResponse(new MyVolleyError(Result.ErrorCode.LOGIN_INVALID));
			return;
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("oauth_token", user.oauthToken);
		paramMap.put("oauth_token_secret", user.oauthTokenSecret);
		// The whole DeviceAllData object is serialized by JsonUtils into one JSON string under the
		// data key.
		paramMap.put("data", JsonUtils.toJson(data));
		paramMap.put("collect_time", "" + collect_time);
		// Integer division truncates, so a delay_time of 2500 is sent as upload_time "2", and
		// anything below 1000 is sent as "0".
		paramMap.put("upload_time", "" + (delay_time / 1000));
		String url = String.format("https://server.example/device/alldata2/%s", did);
		baseVolley.performPostRequest(url, paramMap, responseListener,
				KeyValueData[].class);
	}

	/**
	 * 上传Le数据
	 */
	public void uploadSpo2Le(String did, DeviceAllData data,
			BaseVolley.ResponseListener<KeyValueData[]> responseListener) {
		User user = new User();
		if (!baseVolley.validateUser(user)) {
			responseListener.onErrorResponse(new MyVolleyError(Result.ErrorCode.LOGIN_INVALID));
			return;
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		// Unlike uploadSpo2, the tokens are placed in the URL query by String.format exactly as
		// they are, and the form holds only data, with no collect_time or upload_time.
		paramMap.put("data", JsonUtils.toJson(data));
		String url = String
				.format("https://server.example/device/alldata2/%s?oauth_token=%s&oauth_token_secret=%s",
						did, user.oauthToken, user.oauthTokenSecret);
		baseVolley.performPostRequest(url, paramMap, responseListener,
				KeyValueData[].class);
	}

	/*
	 * SP10 数据上传
	 */
	public void uploadSp10(String did, String uid, DeviceTestData data,
			BaseVolley.ResponseListener<ResponseDeviceData> responseListener) {
		// Delegates to uploadSP10String with both times 0; this uploadSp10 takes DeviceTestData
		// and is a separate method from uploadSP10 below, which takes DeviceSP10AllData.
		uploadSP10String(did, uid, 0, 0, data, responseListener);
	}

	/**
	 * SP10 数据上传
	 * 
	 */
	public void uploadSP10(String did, long collect_time, long delay_time,
			DeviceSP10AllData data,
			BaseVolley.ResponseListener<KeyValueData[]> responseListener) {
		User user = new User();
		if (!baseVolley.validateUser(user)) {
			responseListener.onErrorResponse(new MyVolleyError(Result.ErrorCode.LOGIN_INVALID));
			return;
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("oauth_token", user.oauthToken);
		paramMap.put("oauth_token_secret", user.oauthTokenSecret);
		// Same form and URL as the five-argument uploadSpo2; only the serialized object is a
		// DeviceSP10AllData.
		paramMap.put("data", JsonUtils.toJson(data));
		paramMap.put("collect_time", "" + collect_time);
		paramMap.put("upload_time", "" + (delay_time / 1000));
		String url = String.format("https://server.example/device/alldata2/%s", did);
		baseVolley.performPostRequest(url, paramMap, responseListener,
				KeyValueData[].class);
	}

	public void uploadSpo2ByJson(DeviceData data,
			BaseVolley.ResponseListener<Void> listener) {
		User user = new User();
		if (!baseVolley.validateUser(user)) {
			listener.onErrorResponse(new MyVolleyError(Result.ErrorCode.LOGIN_INVALID));
			return;
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("oauth_token", user.oauthToken);
		paramMap.put("oauth_token_secret", user.oauthTokenSecret);
		// The times are sent as the text of data.startTime and data.endtTime, and data.data is
		// serialized with a new Gson instead of JsonUtils.
		paramMap.put("start_time", "" + data.startTime);
		paramMap.put("end_time", "" + data.endtTime);
		paramMap.put("name", data.name);
		paramMap.put("did", data.did);
		paramMap.put("data", new Gson().toJson(data.data));

		// The URL path carries no device id; the server gets the device only from the did form
		// field.
		String url = String.format("https://server.example/device/alldata2", data.did);
		baseVolley.performPostRequest(url, paramMap, listener, Void.class);

	}

	/*
	 * 获取我的设备
	 */
	public void getMyRegisterDevices(int start, int limit,
			BaseVolley.ResponseListener<DeviceData[]> listener) {
		User user = new User();
		if (!baseVolley.validateUser(user)) {
			listener.onErrorResponse(new MyVolleyError(Result.ErrorCode.LOGIN_INVALID));
			return;
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		// start and limit are sent as decimal text, so start 0 and limit 20 go out as "0" and
		// "20".
		paramMap.put("start", start + "");
		paramMap.put("limit", limit + "");
		paramMap.put("oauth_token", user.oauthToken);
		paramMap.put("oauth_token_secret", user.oauthTokenSecret);

		// the token parameters are kept out of the log
		Log.d("DeviceApi", "url = " + "https://server.example/device/mine");
		// The parameters, tokens included, go to BaseVolley.getParams together with the base URL,
		// and the string it returns is requested with GET.
		baseVolley.performGetRequest(
				BaseVolley.getParams("https://server.example/device/mine",
						paramMap), listener, DeviceData[].class);
	}

	/**
	 * 上传设备测量标准String 来自标准家庭接口
	 * 
	 */
	public void uploadSP10String(String did, String uid, long collect_time,
			long delay_time, DeviceTestData data,
			BaseVolley.ResponseListener<ResponseDeviceData> responseListener) {
		User user = new User();
		if (!baseVolley.validateUser(user)) {
			responseListener.onErrorResponse(new MyVolleyError(Result.ErrorCode.LOGIN_INVALID));
			return;
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("oauth_token", user.oauthToken);
		paramMap.put("oauth_token_secret", user.oauthTokenSecret);
		// The payload is the DeviceTestData's base64 text, sent unchanged rather than
		// JSON-serialized; body_version is fixed at 1, and uid and did both go in the form because
		// the URL carries no id.
		paramMap.put("data", data.base64);
		paramMap.put("collect_time", "" + collect_time);
		paramMap.put("upload_time", "" + (delay_time / 1000));
		paramMap.put("body_version", 1 + "");
		paramMap.put("uid", uid);
		paramMap.put("did", did);
		String url = "https://server.example/device/alldata2";
		baseVolley.performPostRequest(url, paramMap, responseListener,
				ResponseDeviceData.class);
	}

	/**
	 * 上传 数据 来自标准家庭接口
	 * 
	 * 
	 */
	public void NewuploadSP10String(String uid, String device_code,
			String device_name, String device_type, String device_version,
			String collector, long collect_time, String data_source,
			int isgizp, long delay_time, DeviceTestData data,
			BaseVolley.ResponseListener<NewResponseDeviceData> responseListener) {
		User user = new User();
		if (!baseVolley.validateUser(user)) {
			responseListener.onErrorResponse(new MyVolleyError(Result.ErrorCode.LOGIN_INVALID));
			return;
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("uid", uid);
		paramMap.put("device_code", device_code);
		paramMap.put("device_name", device_name);
		paramMap.put("device_type", device_type);
		// device_version is added only when StringUtils.isNotEmptyWithTrim accepts it; otherwise
		// the key is left out of the form rather than sent.
		if (StringUtils.isNotEmptyWithTrim(device_version)) {
			paramMap.put("device_version", device_version);
		}
		paramMap.put("collector", collector);
		paramMap.put("collect_time", "" + collect_time);
		paramMap.put("data_source", data_source);
		// isgizp is sent as decimal text, and the body below is data.base64 unchanged whatever its
		// value.
		paramMap.put("isgizp", isgizp + "");
		paramMap.put("upload_time", "" + (delay_time / 1000));
		paramMap.put("body_version", "1" + "");
		// The base64 payload goes under body here, not under data as in uploadSP10String.
		paramMap.put("body", data.base64);
		paramMap.put("oauth_token", user.oauthToken);
		paramMap.put("oauth_token_secret", user.oauthTokenSecret);
		// This variant sends no case_type and posts to NEW_DEVICE_UPLOAD_DATA, while the two
		// methods below post to NEW_DEVICE_UPLOAD_NEWDATA with a case_type.
		String url = Const.ServerUrl.NEW_DEVICE_UPLOAD_DATA;
		baseVolley.performPostRequest(url, paramMap, responseListener,
				NewResponseDeviceData.class);

	}
	
	/**
	 * 上传 数据 来自标准家庭接口
	 * 
	 * 
	 */
	public void NewuploadNewSp02String(String uid, String device_code,
			String device_name, String device_type, String device_version,
			String collector, long collect_time, String data_source,
			int isgizp, long delay_time, DeviceTestData data,
			BaseVolley.ResponseListener<NewResponseDeviceData> responseListener) {
		User user = new User();
		if (!baseVolley.validateUser(user)) {
			responseListener.onErrorResponse(new MyVolleyError(Result.ErrorCode.LOGIN_INVALID));
			return;
		}
		// Same form as NewuploadSP10String, plus a fixed case_type.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("uid", uid);
		paramMap.put("device_code", device_code);
		paramMap.put("device_name", device_name);
		paramMap.put("device_type", device_type);
		if (StringUtils.isNotEmptyWithTrim(device_version)) {
			paramMap.put("device_version", device_version);
		}
		paramMap.put("collector", collector);
		paramMap.put("collect_time", "" + collect_time);
		paramMap.put("data_source", data_source);
		paramMap.put("isgizp", isgizp + "");
		paramMap.put("upload_time", "" + (delay_time / 1000));
		paramMap.put("body_version", "1" + "");
		paramMap.put("case_type", 26+"");//新的血氧
		paramMap.put("body", data.base64);
		paramMap.put("oauth_token", user.oauthToken);
		paramMap.put("oauth_token_secret", user.oauthTokenSecret);
		String url = Const.ServerUrl.NEW_DEVICE_UPLOAD_NEWDATA;
		baseVolley.performPostRequest(url, paramMap, responseListener,
				NewResponseDeviceData.class);

	}

    /**
     * 上传 数据 来自标准家庭接口
     *
     *
     */
	public void NewuploadDuocanString(String uid, String device_code,
									   String device_name, String device_type, String device_version,
									   String collector, long collect_time, String data_source,
									   int isgizp, long delay_time, DeviceTestData data,String caseType,
									   BaseVolley.ResponseListener<NewResponseDeviceData> responseListener) {
		User user = new User();
		if (!baseVolley.validateUser(user)) {
			responseListener.onErrorResponse(new MyVolleyError(Result.ErrorCode.LOGIN_INVALID));
			return;
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("uid", uid);
		paramMap.put("device_code", device_code);
		paramMap.put("device_name", device_name);
		paramMap.put("device_type", device_type);
		if (StringUtils.isNotEmptyWithTrim(device_version)) {
			paramMap.put("device_version", device_version);
		}
		paramMap.put("collector", collector);
		paramMap.put("collect_time", "" + collect_time);
		paramMap.put("data_source", data_source);
		paramMap.put("isgizp", isgizp + "");
		paramMap.put("upload_time", "" + (delay_time / 1000));
		paramMap.put("body_version", "1" + "");
		// Unlike the fixed value in NewuploadNewSp02String, case_type comes from the caller and is
		// put into the map as given.
		paramMap.put("case_type", caseType);
		paramMap.put("body", data.base64);
		paramMap.put("oauth_token", user.oauthToken);
		paramMap.put("oauth_token_secret", user.oauthTokenSecret);
		String url = Const.ServerUrl.NEW_DEVICE_UPLOAD_NEWDATA;
		baseVolley.performPostRequest(url, paramMap, responseListener,
				NewResponseDeviceData.class);

	}

	/**
	 * 获取当前设备的状态
	 */
	public void getMyDeviceStatus(String name, String sn,
			BaseVolley.ResponseListener<DeviceStatus> listener) {
		User user = new User();
		if (!baseVolley.validateUser(user)) {
			listener.onErrorResponse(new MyVolleyError(Result.ErrorCode.LOGIN_INVALID));
			return;
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("oauth_token", user.oauthToken);
		paramMap.put("oauth_token_secret", user.oauthTokenSecret);
		paramMap.put("name", name);
		paramMap.put("sn", sn);
		String url = Const.ServerUrl.DEVICE_DEVICESTATUS;
		// As in getMyRegisterDevices, the string BaseVolley.getParams builds from the URL and the
		// map is requested with GET, and the reply is parsed as DeviceStatus for the given name
		// and sn.
		baseVolley.performGetRequest(
				BaseVolley.getParams(url, paramMap), listener, DeviceStatus.class);
	}
}
