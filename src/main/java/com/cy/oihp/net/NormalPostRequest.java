/*
 * Volley sends the params map from getParams as the form-encoded POST body. The answer's bytes are
 * decoded with the charset from the response headers and handed to the listener as a String.
 * Failures go to the error listener.
 */
package com.cy.oihp.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A plain form POST whose answer is delivered as text.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class NormalPostRequest extends Request<String> {

	private final Response.Listener mListener;
	private final Map mParams;

	public NormalPostRequest(String url, Response.Listener listener,
			Response.ErrorListener errorListener, Map params) {
		// The error listener receives network failures as well as the ParseError produced below.
		super(Method.POST, url, errorListener);
		mListener = listener;
		mParams = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mParams;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// The cache headers let Volley cache the answer as the server's headers allow.
			return Response.success(new String(response.data, HttpHeaderParser.parseCharset(response.headers)),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset name in the headers becomes a ParseError for the error
			// listener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
