/*
 * Volley request that sends a form built from its parameter map and parses the reply envelope into
 * a Result<T>. The code, api, message, more and request keys fill the Result's fields, and the
 * data member is parsed into clazz by JsonUtils. Headers given at construction replace Volley's
 * defaults, and the shorter constructors chain to the full one with no upload list.
 */
package com.cy.oihp.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cy.oihp.data.Result;
import com.cy.oihp.utils.JsonUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 标准返回： { "code": 0, "message": "", "data": [] }
 * 
 * 
 * @param <T>
 */
public class SimpleRequest<T> extends Request<Result<T>> {

	public static final String TAG = "SimpleRequest";
	/** One file of an upload request (method 9); stock Volley has no such type. */
	public static class UploadParam {
	}
	private final Response.Listener<Result<T>> mListener;
	private final List<UploadParam> mUploadParam;
	private final Map<String, String> param;
	private Map<String, String> headers;
	private Class<T> clazz;

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		if (headers != null) {
			return headers;
		}
		return super.getHeaders();
	}

	public SimpleRequest(int method, String url, Map<String, String> headers,
			Response.Listener<Result<T>> listener, Response.ErrorListener errorListener,
			Class<T> claz) {
		// An empty map, not null, is passed here, so getParams returns an empty map for requests
		// built this way.
		this(method, url, headers, null, Collections.<String, String> emptyMap(),
				listener, errorListener, claz);
	}

	public SimpleRequest(int method, String url, Map<String, String> headers,
			Map<String, String> param, Response.Listener<Result<T>> listener,
			Response.ErrorListener errorListener, Class<T> claz) {
		this(method, url, headers, null, param, listener, errorListener, claz);
	}

	public SimpleRequest(int method, String url, Map<String, String> headers,
			List<UploadParam> uploadParams, Map<String, String> param,
			Response.Listener<Result<T>> listener, Response.ErrorListener errorListener,
			Class<T> claz) {
		super(method, url, errorListener);
		this.mUploadParam = uploadParams;
		this.mListener = listener;
		this.headers = headers;
		this.clazz = claz;
		this.param = param;
	}

	@Override
	protected Response<Result<T>> parseNetworkResponse(NetworkResponse response) {
		String jsonString;
		try {
			jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			Result<T> result = new Result<T>();
			JSONObject obj = new JSONObject(jsonString);
			result.serverCode = obj.optInt("code");
			result.api = obj.optString("api");
			// The text is read from the message key, whereas SimpleJsonReuest reads msg; vtype and
			// exitcode are not read here.
			result.msg = obj.optString("message");
			result.more = obj.optInt("more");
			try {
				result.request = obj.optInt("request");// "request": "-6",
			} catch (Exception e) {
				result.request = 0;
			}
			result.data = JsonUtils.fromJson(obj.optString("data"), clazz);
			// Any exception while decoding or parsing, invalid JSON included, is caught below and
			// delivered as a ParseError instead of a Result.
			return Response.success(result,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		// Volley form-encodes this map into the body of POST and PUT requests; a null or empty map
		// means no form body is sent.
		return param;
	}

	public List<UploadParam> getUploadParam() {
		// Null for requests built by the first two constructors.
		return mUploadParam;
	}

	/**
	 * A null listener simply drops the parsed Result.
	 */
	@Override
	protected void deliverResponse(Result<T> response) {
		if(mListener!=null){
		mListener.onResponse(response);
		}
	}
}
