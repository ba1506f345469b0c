/*
 * Volley JSON request that sends a caller-built string body with the given method and parses the
 * reply envelope into a Result<T>. It copies code, api, msg, more, vtype, exitcode and request,
 * and parses the data member into clazz with JsonUtils. Any failure while parsing is delivered as
 * a ParseError.
 */
package com.cy.oihp.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.cy.oihp.data.Result;
import com.cy.oihp.utils.JsonUtils;

import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class SimpleJsonReuest<T> extends JsonRequest<Result<T>> {

	private final Response.Listener<Result<T>> mListener;

	private Map<String, String> headers;
	private Class<T> clazz;

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Headers given to the constructor replace Volley's defaults entirely; a null map falls
		// back to super.getHeaders().
		if (headers != null) {
			return headers;
		}
		return super.getHeaders();
	}

	public SimpleJsonReuest(int method, String url,
			Map<String, String> headers, String requestBody,
			Response.Listener<Result<T>> listener, Response.ErrorListener errorListener,
			Class<T> claz) {
		super(method, url, requestBody, listener, errorListener);
		mListener = listener;
		this.headers = headers;
		this.clazz = claz;
	}

	@Override
	protected Response<Result<T>> parseNetworkResponse(NetworkResponse response) {
		String jsonString;
		try {
			// The body is decoded with the platform default charset, whereas SimpleRequest takes
			// the charset from the response headers.
			jsonString = new String(response.data);
			Result<T> result = new Result<T>();
			JSONObject obj = new JSONObject(jsonString);
			result.serverCode = obj.optInt("code");
			result.api = obj.optString("api");
			result.msg = obj.optString("msg");
			result.more = obj.optInt("more");
			result.vtype = obj.optString("vtype");
			result.exitcode = obj.optInt("exitcode");
			try {
				// org.json's optInt also reads numeric strings, so "-6" gives -6, while a missing
				// or non-numeric value gives 0.
				result.request = obj.optInt("request");// "request": "-6",
			} catch (Exception e) {
				result.request = 0;
			}

			// optString turns the data member into text, with an object or array becoming its JSON
			// form, which JsonUtils.fromJson then parses as clazz.
			result.data = JsonUtils.fromJson(obj.optString("data"), clazz);

			return Response.success(result,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(Result<T> response) {
		if(mListener!=null){
			mListener.onResponse(response);
			}
	}

}
