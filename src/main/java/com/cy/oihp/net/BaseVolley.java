/*
 * Wraps one shared Volley RequestQueue for the app's network calls. It builds GET, DELETE, form
 * POST, JSON POST and multipart upload requests, each with the same default headers and its own
 * retry policy. The perform* methods first check connectivity through the stored Context, then
 * wrap the caller's listener in a CancelListener, record the request in mCacheRequest under its
 * URL, and enqueue it. CancelListener removes that entry when a response or error arrives,
 * forwards the result to the caller, and may show a toast. The endpoint methods further down build
 * a form map or a JSON string and hand it to performPostRequest, performGetRequest or
 * performJsonRequest.
 */
package com.cy.oihp.net;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cy.oihp.Const;
import com.cy.oihp.Oranger;
import com.cy.oihp.data.DeviceTestData;
import com.cy.oihp.data.JiuZhenRen;
import com.cy.oihp.data.MyMedcineData;
import com.cy.oihp.data.ProfileUpdateData;
import com.cy.oihp.data.Result;
import com.cy.oihp.data.UpLoadData;
import com.cy.oihp.data.User;
import com.cy.oihp.data.UserData;
import com.cy.oihp.data.WeiXinInfo;
import com.cy.oihp.data.WeiXinToken;
import com.cy.oihp.data.YanzhengmaData;
import com.cy.oihp.data.YinsiFuwuXieyiData;
import com.cy.oihp.data.ZhuxiaoResultData;
import com.cy.oihp.utils.JsonUtils;
import com.cy.oihp.utils.Preferences;
import com.cy.oihp.utils.Utils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采用volley异步访问封装类
 * 
 */
public class BaseVolley {
    /**
     * Log tag for Log.e and Logger calls in this class.
     */
    private static final String TAG = BaseVolley.class.getSimpleName();
    
    /**
     * Singleton created lazily by getInstance; every later caller shares it, along with its queue
     * and its in-flight map.
     */
    private static BaseVolley instance;
    
    /**
     * Backoff used only by the upload builders: DefaultRetryPolicy adds timeout times multiplier
     * on each retry, so 20000 ms grows to 60000 ms and then 180000 ms across the two retries.
     */
    private static final float BACKOFF_MULT = 2f;

    private static final int TIMEOUT_MS = 20000;
    /**
     * With REQUEST_BACKOFF_MULT of 1 and one retry, GET, POST, DELETE and JSON requests wait
     * 120000 ms on the first try and 240000 ms on the retry.
     */
    private static final int GET_TIMEOUT_MS = 120000;
    private static final int POST_TIMEOUT_MS = 120000;
    private static final int MAX_RETRIES = 2;
    private static final int POST_MAX_RETRIES = 1;
    private static final int GET_MAX_RETRIES = 1;
    private static final float REQUEST_BACKOFF_MULT = 1f;

    /**
     * Created once in the constructor; every request built here is added to this queue.
     */
    protected RequestQueue mRequestQueue;
    private ImageLoader imageLoader; 

    /**
     * In-flight requests keyed by URL: put just before enqueueing and removed by CancelListener on
     * completion. A second request to the same URL replaces the first entry, and whichever
     * finishes first removes it.
     */
    private HashMap<String, Request<?> > mCacheRequest = new HashMap<String, Request<?>>();
    
    private int requestCount = 0;
    /**
     * Used for the connectivity check and for toasts; when null, the perform* methods skip the
     * network check and enqueue directly.
     */
    private Context context;
    
    /**
     * The queue is built on the application-wide Oranger.S_CONTEXT, not on the passed context.
     * ServerUrls goes in as HurlStack's URL rewriter, so every URL passes through it before the
     * connection opens.
     */
    public BaseVolley(Context context) {
        this.context = context;
        if(null == mRequestQueue){
        	//请求队列最大上下文
            mRequestQueue = Volley.newRequestQueue(Oranger.S_CONTEXT, new HurlStack(new ServerUrls()));
        }
        /** 开始执行队列 */
        mRequestQueue.start();
    }

    /**
     * 获取request queue 实例
   * @param context
   * @return BaseVolley
   */
    public static BaseVolley getInstance(Context context) {
        // Double-checked locking; only the context from the first call is kept, and contexts
        // passed on later calls are ignored.
        if(instance == null){
            synchronized (BaseVolley.class) {
                if(instance == null){
                    instance = new BaseVolley(context);
                }
            }
        }
        return instance;

    }

    /**
   * 普通的getString 方法
   * @param url
   * @param responseListener
   * @param errorListener
   */
    public void getRequest(String url, Response.Listener responseListener, Response.ErrorListener errorListener) {
    	// Plain string GET: default retry policy, no default headers, no connectivity check, and
    	// no entry in mCacheRequest.
    	StringRequest request = new StringRequest(Request.Method.GET, url, responseListener, errorListener);
    	mRequestQueue.add(request);
    }
    
    /**
   * 普通的post 方法
   * @param url
   * @param responseListener
   * @param errorListener
   * @param params
     */
    public void postRequest(String url, Response.Listener responseListener, Response.ErrorListener errorListener, Map params) {
    	// Form POST through NormalPostRequest with the raw listeners; like getRequest it bypasses
    	// the default headers and the in-flight tracking.
    	NormalPostRequest request = new NormalPostRequest(url, responseListener, errorListener,params);
    	mRequestQueue.add(request);
    }

    /**
   * 可适配各种类型的get 方法
   * @param url
   * @param clazz
   * @param responseListener
   * @param errorListener
   */
    public void getGsonRequest(String url, Class clazz, Response.Listener responseListener, Response.ErrorListener errorListener) {
    	// GET whose body GsonRequest parses into clazz; the listeners receive that parsed object
    	// directly rather than a Result.
    	GsonRequest request = new GsonRequest(url, clazz, responseListener, errorListener);
    	mRequestQueue.add(request);
    }

    /**
   * 生成get请求
   * @param url 请求地址
   * @param clazz 转换后的接收类
   * @param listener 响应方法
   * @param <T>
   * @return
       */
    protected <T> SimpleRequest<T> genGetRequest(String url, Class<T> clazz,
            ResponseListener<T> listener) {
        // The same listener is passed as both success and error callback, which works because
        // ResponseListener extends both Volley interfaces.
        Map<String, String> headers = genDefaultHeaders(url);
        SimpleRequest<T> request = new SimpleRequest<T>(Request.Method.GET, url, headers, listener, listener, clazz);
        // Only GET requests carry this tag, so cancelling the queue by SimpleRequest.TAG affects
        // only them.
        request.setTag(SimpleRequest.TAG);
        request.setRetryPolicy(new DefaultRetryPolicy(
                GET_TIMEOUT_MS,
                GET_MAX_RETRIES,
                REQUEST_BACKOFF_MULT));
        return request;
    }

    /**
     * perform get request
   * @param url 请求地址
   * @param listener 响应方法
       */
    public <T> void performGetRequest(String url, final ResponseListener<T> listener, Class<T> clazz){
    	
        // A null context skips the offline branch entirely and lets Volley report any network
        // failure itself.
        if(context != null){
            if (!Utils.isNetworkConnected(context)) {
    			Utils.ShowToastMsg(context, "无网络连接");
    			// The error is posted instead of called directly, so callers always get the
    			// callback after this method returns.
    			answerOffline(listener);
            	return;
            }
        }

        try{
            // Wrapping the listener lets CancelListener clear the mCacheRequest entry keyed by
            // this same URL.
            SimpleRequest<T> request = genGetRequest(url, clazz ,new CancelListener<T>(url, listener));
            // Disables Volley's response cache, so each call goes to the network.
            request.setShouldCache(false);
            mCacheRequest.put(url, request);
            mRequestQueue.add(request);
        }catch (Exception e){
            // Any exception while building or enqueueing is turned into an error response with
            // code 404 instead of being thrown to the caller.
            listener.onErrorResponse(new MyVollleyError(404));
        }
    }
    
    /** Answers a request that could not be sent once its caller has returned, as Volley does. */
    private <T> void answerOffline(final ResponseListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, so the listener can touch views, as it can for
                // responses Volley delivers.
                listener.onErrorResponse(new MyVolleyError(404));
            }
        });
    }

    /**
     * Appends params as a query string, encoding only the values. Example: url "u" with {uid=7,
     * label_id=a b} gives "&uid=7&label_id=a%20b", and then "u?uid=7&label_id=a%20b"; HashMap
     * order decides the pair order. A null or empty map returns url unchanged.
     */
    public static String getParams(String url ,Map<String ,String> params){
    	if(params != null){
    		String appStr = "";
    		Set<Entry<String ,String>> set = params.entrySet();
    		Iterator<Entry<String ,String>> iterator = set.iterator();
    		while(iterator.hasNext()){
    			Entry<String,String> entry = iterator.next();
    			appStr += "&"+entry.getKey()+"="+Uri.encode(entry.getValue());
    		}
    		// replaceFirst takes a regex, but "&" is not special in one, so only the leading
    		// separator becomes "?".
    		appStr = appStr.replaceFirst("&", "?");
    		if(!TextUtils.isEmpty(appStr) ){
    			url += appStr;
    		}
    	}
		return url;
    }
    
    /**
     * Headers shared by every request built here: a JSON content type and a fixed Sign value.
     * Authorization is added only for URLs that contain "unreg".
     */
    protected Map<String, String> genDefaultHeaders(String url) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json;charset=utf-8");
        headers.put("Sign","YOUR_SIGN");
        // This is a plain substring test, so any URL containing those letters gets the token;
        // zhuxiaoZhanghu's URL matches.
        if (url.contains("unreg")) {
            headers.put("Authorization",Oranger.getInstance().getToken());
        }
        return headers;
    }
    
    protected <T> SimpleRequest<T> genDeleteRequest(String url, Class<T> clazz,
    		Map<String, String> params, ResponseListener<T> listener) {
    	
    	Map<String , String> headers = genDefaultHeaders(url);
    	// DELETE with form params; it uses the GET timeout and retry values but gets no tag.
    	SimpleRequest<T> request = new SimpleRequest<T>(Request.Method.DELETE, url, headers, params, listener, listener, clazz);
    	
    	request.setRetryPolicy(new DefaultRetryPolicy(
    			GET_TIMEOUT_MS, 
    			GET_MAX_RETRIES,        
    			REQUEST_BACKOFF_MULT));
    	return request;
    }
    
    /**
     * Unlike the public perform methods, the offline case shows no toast and calls the listener
     * synchronously, before this method returns.
     */
    protected <T> void performDeleteRequest(String url, Map<String, String> params, ResponseListener<T> listener, Class<T> clazz){
    	
    	if(context != null){
    		if (!Utils.isNetworkConnected(context)) {
    			listener.onErrorResponse(new MyVolleyError(404));
    			return;
    		}
    	}
    	
    	try{
    		// Logs the URL and params through Logger with a method-count of 1 before the request
    		// is built.
    		Logger.t(TAG, 1).d("delete request url %s\r\ndelete params %s", url,params);
    		SimpleRequest<T> request = genDeleteRequest(url, clazz, params, new CancelListener<T>(url, listener));
    		mCacheRequest.put(url, request);
    		request.setShouldCache(false);
    		mRequestQueue.add(request);
    	}catch (Exception e){
    		// Build or enqueue failures are reported here with code 400, not the 404 the other
    		// perform methods use.
    		listener.onErrorResponse(new MyVolleyError(400));
    	}
    }
    
	/**
	 * Form POST; params go to SimpleRequest as the body source, and the listener serves as both
	 * callbacks.
	 */
	protected <T> SimpleRequest<T> genPostRequest(String url,Class<T> clazz,
			Map<String, String> params, ResponseListener<T> listener) {

		Map<String, String> headers = genDefaultHeaders(url);
		SimpleRequest<T> request = new SimpleRequest<T>(Request.Method.POST, url, headers, params,
				listener, listener, clazz);

		request.setRetryPolicy(new DefaultRetryPolicy(POST_TIMEOUT_MS,
				POST_MAX_RETRIES, REQUEST_BACKOFF_MULT));
		return request;
	}
    
	/**
	 * 生成json请求
	 * @param url
	 * @param clazz
	 * @param listener
	 * @return
	 */
	protected <T> SimpleJsonReuest<T> genJsonRequest(String url, Class<T> clazz ,String json,ResponseListener<T> listener){
			
			// The JSON string is passed to SimpleJsonReuest as the POST body, with the same
			// default headers as the form requests.
			Map<String , String> headers = genDefaultHeaders(url);
			SimpleJsonReuest<T> request = new SimpleJsonReuest<T>(Request.Method.POST, url, headers, json, listener, listener, clazz);
			
			request.setRetryPolicy(new DefaultRetryPolicy(
					POST_TIMEOUT_MS, 
					POST_MAX_RETRIES, 
					REQUEST_BACKOFF_MULT));
			return request ;
	}

    /**
     * perform post request
   * @param url
   * @param json
   * @param listener
   * @param clazz
       */
	public <T> void performJsonRequest(String url, String json, final ResponseListener<T> listener, Class<T> clazz) {

        // Same offline handling as performGetRequest: a toast, then a deferred 404-coded error
        // through answerOffline.
        if(context != null){
        	if (!Utils.isNetworkConnected(context)) {
        		Utils.ShowToastMsg(context, "无网络连接");
        		answerOffline(listener);
        		return;
        	}

        }

        try{
            SimpleJsonReuest<T> request = genJsonRequest(url, clazz, json, new CancelListener<T>(url, listener));
            // Recorded before enqueueing, so the entry exists by the time CancelListener tries to
            // remove it.
            mCacheRequest.put(url, request);
            request.setShouldCache(false);
            mRequestQueue.add(request);
        }catch (Exception e){
            listener.onErrorResponse(new MyVollleyError(404));
        }
    }
    
    /**
     * perform post request
   * @param url
   * @param params
   * @param listener
   * @param clazz
       */
    public <T> void performPostRequest(String url, Map<String, String> params, final ResponseListener<T> listener, Class<T> clazz) {

        // Offline check identical to performJsonRequest; only the body format differs.
        if(context != null){
        	if (!Utils.isNetworkConnected(context)) {
        		Utils.ShowToastMsg(context, "无网络连接");
        		answerOffline(listener);
        		return;
        	}

        }

        try{
        	SimpleRequest<T> request = genPostRequest(url, clazz, params, new CancelListener<T>(url, listener));
        	mCacheRequest.put(url, request);
        	request.setShouldCache(false);
        	mRequestQueue.add(request);
        }catch (Exception e){
            listener.onErrorResponse(new MyVollleyError(404));
        }
    }


    /**
     * Same flow as performPostRequest, except that offline gives an immediate error with no toast,
     * and build failures use code 400.
     */
    public <T> void uploadPaientMes(String url, Map<String, String> params, final ResponseListener<T> listener, Class<T> clazz){

        if(context != null){
            if (!Utils.isNetworkConnected(context)) {
                listener.onErrorResponse(new MyVollleyError(404));
                return;
            }
        }

        try{
            SimpleRequest<T> request = genPostRequest(url, clazz, params, new CancelListener<T>(url, listener));
            mCacheRequest.put(url, request);
            request.setShouldCache(false);
            mRequestQueue.add(request);
        }catch (Exception e){
            listener.onErrorResponse(new MyVollleyError(400));
        }
    }
    
    /** ---------------------- end of basic method ---------------------- */
    
    public boolean validateUser(User user){
        long timestamp = System.currentTimeMillis() / 1000L;
        // Returns true only when user is non-null and both oauthToken and oauthTokenSecret are
        // non-empty; the token values are not checked further.
        if(user == null || TextUtils.isEmpty(user.oauthToken)
                || TextUtils.isEmpty(user.oauthTokenSecret)){
            return false;
        }
        return true;
    }

    public void login(String username, String password, final ResponseListener<User> listener){
        // Credentials go as form fields of a POST, and the response is parsed into User.
        String url = "https://api.clinic-app.example/users/patientlogin";
        Map<String,String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        performPostRequest(url, params, listener, User.class);
    }
    
    /**
     * 生成 upload 请求
     * @param url
     * @param clazz
     * @param param
     * @param listener
     * @return
     */
    protected <T> SimpleRequest<T> genUploadRequest(String url
    		, Class<T> clazz
    		, SimpleRequest.UploadParam param
    		, Map<String , String> params
            , ResponseListener<T> listener) {
    	
    	// Wraps the single file param in a one-element list so it shares the constructor used by
    	// genUploadsRequest.
    	Map<String , String> headers = genDefaultHeaders(url);
    	List<SimpleRequest.UploadParam> paramList = new ArrayList<SimpleRequest.UploadParam>();
    	paramList.add(param);
    	
        // 9: upload request method
        SimpleRequest<T> request = new SimpleRequest<T>(9, url, headers, paramList, params, listener, listener, clazz);
        // Uploads use the shorter 20000 ms timeout with two retries and backoff 2, unlike the
        // 120000 ms of the other requests.
        request.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, 
                MAX_RETRIES, 
                BACKOFF_MULT));
        return request;
    }
    
    protected <T> SimpleRequest<T> genUploadsRequest(String url
    		, Class<T> clazz
    		, List<SimpleRequest.UploadParam> uploadParams
    		, Map<String , String> params
            , ResponseListener<T> listener) {
    	
    	// Multi-file version of genUploadRequest; the file list and the form params are passed
    	// through unchanged.
    	Map<String , String> headers = genDefaultHeaders(url);
    	
    	// 9: upload request method
    	SimpleRequest<T> request = new SimpleRequest<T>(9, url, headers, uploadParams, params, listener, listener, clazz);
    	request.setRetryPolicy(new DefaultRetryPolicy(
    			TIMEOUT_MS, 
    			MAX_RETRIES, 
    			BACKOFF_MULT));
    	return request;
    }

    /** 修改个人资料 */
    public void updateProfile(User user, final ResponseListener<User> listener){
        // A null user fails at once with LOGIN_INVALID, called synchronously on the caller's
        // thread.
        if(user == null){
            listener.onErrorResponse(new MyVolleyError(Result.ErrorCode.LOGIN_INVALID));
            return;
        }
    	
        // uid and both tokens are put into the query string as-is, with no encoding; _method=PUT
        // appears here and again in the form params below.
        String url = String.format("https://api.clinic-app.example/users/profile/%s?oauth_token=%s&oauth_token_secret=%s&_method=PUT", user.uid, user.oauthToken, user.oauthTokenSecret);
    	
    	ProfileUpdateData ui = new ProfileUpdateData();
    	ui.birthday = user.birthday;
    	ui.calibration_dp = user.calibration_dp;
    	ui.calibration_pr = user.calibration_pr;
    	ui.calibration_mpr = user.calibration_mpr;
    	ui.calibration_sp = user.calibration_sp;
    	// district_city is always sent as null, and sex becomes its string form, so 1 becomes "1".
    	ui.district_city = null;
    	ui.height = user.height;

    	ui.weight = user.weight;
    	ui.nickname = user.nickname;
    	ui.telephone = user.telephone;
    	ui.sex  = "" + user.sex;

    	// The profile travels as one JSON string under the form field "body", not as separate
    	// fields.
    	String json = JsonUtils.toJson(ui);
    	Map<String , String> params = new HashMap<String, String>();
    	params.put("body", json);
    	params.put("_method", "PUT");

    	performPostRequest(url, params, listener, User.class);
    }


	public void EditMyMedcineInfo(String id ,String medicine_name, String take_time,
								  String take_dosage,String label_id, String unit,ResponseListener<Object> result) {
		User user = new User();
		String url = Const.ServerUrl.MEDCINE_EDIT_TAG;
		Map<String , String> params = new HashMap<String, String>();
		params.put("id" , id);
		params.put("medicine_name" , medicine_name);
		params.put("take_time" , take_time);
		params.put("take_dosage" , take_dosage);
		params.put("label_id" , label_id);
		params.put("unit" , unit);
		// The token comes from Oranger and the secret field is filled with the stored user id from
		// Preferences; the response is parsed as plain Object.
		params.put("oauth_token" , Oranger.getInstance().getToken());
		params.put("oauth_token_secret" , Preferences.getUserInfo().id);
		performPostRequest(url, params, result , Object.class);
	}


	public void ADDMyMedcine(String medicin_name, String take ,String label_id,ResponseListener<MyMedcineData[]> result) {
		User user = new User();
		String url = Const.ServerUrl.MEDCINE_ADD;
		Map<String , String> params = new HashMap<String, String>();
		// uid and both tokens are read from the User created here with new User(), not from stored
		// login data.
		params.put("uid" , user.patient_uid);
		params.put("medicine_name",medicin_name);
		params.put("take",take);
		params.put("label_id" , label_id);
		params.put("oauth_token" , user.oauthToken);
		params.put("oauth_token_secret" , user.oauthTokenSecret);
		performPostRequest(url, params, result , MyMedcineData[].class);
	}


	public void getMyMedcineList(String labelId , ResponseListener<MyMedcineData[]> result) {
		User user = new User();
		String url = Const.ServerUrl.MEDCINE_LIST;
		Map<String , String> params = new HashMap<String, String>();
		params.put("uid" , user.patient_uid);
		params.put("label_id" , labelId);
		params.put("oauth_token" , user.oauthToken);
		params.put("oauth_token_secret" , user.oauthTokenSecret);
		// GET with the params encoded into the URL by getParams; that full URL is also the
		// mCacheRequest key.
		performGetRequest(getParams(url, params), result , MyMedcineData[].class);
	}

	public void DeleteMyMedcine(String id ,ResponseListener<Object> result) {
		User user = new User();
		String url = Const.ServerUrl.MEDCINE_DELETE;
		Map<String , String> params = new HashMap<String, String>();
		params.put("id" , id);
		params.put("oauth_token" , user.oauthToken);
		params.put("oauth_token_secret" , user.oauthTokenSecret);
		// Deletion goes as a POST with the id and tokens as form fields.
		performPostRequest(url, params, result , Object.class);

	}


	public void getWxAccessToken(String code ,ResponseListener<WeiXinToken> listener){
		// code is appended without encoding, so it must already be URL-safe.
		String url = "https://api.clinic-app.example/medical/med-patient/wx_access_token?appid=YOUR_WX_APP_ID&code="+code;
		performGetRequest(url, listener, WeiXinToken.class);
	}

	public void getWxInfo(String accessToken ,String openid ,ResponseListener<WeiXinInfo> listener){
		// Direct GET to an external userinfo endpoint; accessToken and openid are appended without
		// encoding and still pass through the default headers.
		String url ="https://api.weixin.qq.com/sns/userinfo?access_token="+accessToken+"&openid="+openid;
		performGetRequest(url, listener, WeiXinInfo.class);
	}

    public void wxLogin(String code,ResponseListener<User>listener){
        String url=  "https://api.clinic-app.example/medical/med-patient/login_wx";
        // JSONObject.put only throws for invalid numbers, so with these string values the catch
        // block is not reached and the body always holds all four keys.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", "YOUR_WX_APP_ID");
            jsonObject.put("code", code);
            jsonObject.put("utype", "2");
            jsonObject.put("ctype", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        performJsonRequest( url,jsonObject.toString(),listener,User.class);
    }

	/** 获取短信验证码  */
    public void getYanzhengma(String mobile , String vtype, ResponseListener<YanzhengmaData> listener){
		String url = "https://api.clinic-app.example/nethos/core/sysuser/send_verifycode";
		// SMS code request; vtype is sent as given, alongside the fixed rtype "0".
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("rtype", "0");
			jsonObject.put("mobile", mobile);
			jsonObject.put("vtype", vtype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		performJsonRequest(url, jsonObject.toString(), listener, YanzhengmaData.class);
	}

    /**   使用验证码登录 */
    public void yangzhengmaLogin(String mobile,String vcode,String vtype,ResponseListener<User>listener){
        String url=  "https://api.clinic-app.example/nethos/core/sysuser/login_register";
        // Login-or-register with an SMS code; the response is parsed into User, like the other
        // login methods.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ctype", "1");
            jsonObject.put("mobile", mobile);
            jsonObject.put("utype", "2");
            jsonObject.put("vcode", vcode);
            jsonObject.put("vtype", vtype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        performJsonRequest( url,jsonObject.toString(),listener,User.class);
    }

	/**   使用密码登录 */
    public void mimaLogin(String mobile,String pwd,String uname,ResponseListener<User>listener){
		String url=  "https://api.clinic-app.example/nethos/core/sysuser/login";
		// Password login sends both mobile and uname, plus the same fixed ctype and utype as the
		// other logins.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ctype", "1");
			jsonObject.put("mobile", mobile);
			jsonObject.put("utype", "2");
			jsonObject.put("pwd", pwd);
			jsonObject.put("uname", uname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		performJsonRequest( url,jsonObject.toString(),listener,User.class);
	}

	/**  修改或者忘记密码 */
	public void changePwd(String mobile , String vcode ,String pwd , String vtype ,ResponseListener<Boolean> listener){
        String url = "https://api.clinic-app.example/nethos/core/sysuser/change_pwd";
        // Used both to change and to reset a password, with vtype telling the two apart; success
        // is parsed as Boolean.
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("utype","2");
            jsonObject.put("mobile",mobile);
            jsonObject.put("pwd",pwd);
            jsonObject.put("vcode",vcode);
            jsonObject.put("vtype",vtype);
        }catch (JSONException e){e.printStackTrace();}
        performJsonRequest(url,jsonObject.toString(),listener,Boolean.class);
    }

    /** 获取就诊人列表  */
    public void getJiuzhenRenList(ResponseListener<JiuZhenRen> listener){
		// Requires stored user info; the id is logged and then sent as patient_id.
		String id = Preferences.getUserInfo().id;
		Log.e(TAG, "getJiuzhenRenList: "+id);
    	String url = "https://api.clinic-app.example/medical/customer/list";
		JSONObject jsonObject = new JSONObject();
		try {
			// Asks only for page 1 with a limit of 99, so any entries past the 99th are not
			// fetched.
			jsonObject.put("page", 1);
			jsonObject.put("limit", 99);
			jsonObject.put("patient_id",id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		performJsonRequest(url, jsonObject.toString(), listener, JiuZhenRen.class);
	}

	/**上传测量结果  */
	public void upLoadData(int customer_id,int device_type,
						   String collector ,String device_code,String device_name,String collect_time,
						   String data_source,String upload_time,int case_type,DeviceTestData deviceTestData,
						   ResponseListener<UpLoadData> listener) {
		// deviceTestData must be non-null, because its base64 field becomes the "body" value;
		// isgizp and body_version are always sent as 1.
		String url = "https://api.clinic-app.example/medical/med-case/upload";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("customer_id", customer_id);
			jsonObject.put("device_code", device_code);
			jsonObject.put("device_name",device_name);
			jsonObject.put("device_type", device_type);
			jsonObject.put("collector",collector);
			jsonObject.put("collect_time", collect_time);
			jsonObject.put("data_source",data_source);
			jsonObject.put("isgizp",1);
			jsonObject.put("upload_time", upload_time);
			jsonObject.put("body_version", 1);
			jsonObject.put("case_type",case_type);
			jsonObject.put("body", deviceTestData.base64);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		performJsonRequest(url, jsonObject.toString(), listener, UpLoadData.class);
	}

	/*****  注销账户  ******/
	public void zhuxiaoZhanghu(ResponseListener<ZhuxiaoResultData> listener){
		UserData userData = Preferences.getUserInfo();
		// This URL contains "unreg", so genDefaultHeaders adds the Authorization token to this
		// request.
		String url= "https://api.clinic-app.example/medical/med-patient/unreg";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid",userData.id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		performJsonRequest(url, jsonObject.toString(), listener, ZhuxiaoResultData.class);
	}

	/*****  获取隐私服务协议地址  ******/
	public void getYinsiFuwuXieyi(String ukey,ResponseListener<YinsiFuwuXieyiData> listener){
		// Sends the given ukey with the fixed type "front"; the reply is parsed into
		// YinsiFuwuXieyiData.
		String url = "https://api.clinic-app.example/nethos/core/config/get";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ukey",ukey);
			jsonObject.put("type","front");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		performJsonRequest(url, jsonObject.toString(), listener, YinsiFuwuXieyiData.class);
	}

    /**
     * Lets one object act as both Volley callbacks, with success typed as Result<T> so the server
     * code and message come with the data.
     */
    public interface ResponseListener<T> extends Response.Listener<Result<T>>, Response.ErrorListener{
    }


    /**
     * Inner class, so it reaches the outer mCacheRequest and context. Offline errors sent through
     * answerOffline bypass it, so they produce no second toast.
     */
    private class CancelListener<T> implements ResponseListener<T>{
        private final String url;
        private final ResponseListener<T> listener;

        public CancelListener(String url, ResponseListener<T> listener){
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void onResponse(Result<T> result) {

            // Removed first, so the map holds only requests still in flight, even if the caller's
            // callback throws.
            mCacheRequest.remove(url);

            if(listener != null){
                listener.onResponse(result);
            }

            // 无身份认证
            if(result.serverCode != Result.ErrorCode.LOGIN_INVALID){
                if(result.serverCode != Result.SUCCESS){
                    if(result.isToast != 1){
                        if(result.data != null) {
                            Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
	        
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            // Every non-null error is toasted after the caller's callback, using the error's
            // message or a fixed fallback text when getMessage is null.
            mCacheRequest.remove(url);
            if(listener != null){
                listener.onErrorResponse(e);
            }
			if(e != null) {
				if (e.getMessage() != null) {
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
				}
			}
        }
    }

}
