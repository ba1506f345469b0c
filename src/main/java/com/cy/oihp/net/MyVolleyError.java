package com.cy.oihp.net;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * errorCode stays 0 unless the int constructor is used.
 */
public class MyVolleyError extends VolleyError {

	private int errorCode;

	public MyVolleyError() {
		networkResponse = null;
	}

	public MyVolleyError(NetworkResponse response) {
		super(response);
		networkResponse = response;
	}

	public MyVolleyError(int errorCode) {
		networkResponse = null;
		this.errorCode = errorCode;
	}

	public MyVolleyError(final String exceptionMessage) {
		super(exceptionMessage);
		networkResponse = null;
	}

	public MyVolleyError(final String exceptionMessage, final Throwable reason) {
		super(exceptionMessage, reason);
		networkResponse = null;
	}

	public MyVolleyError(final Throwable cause) {
		super(cause);
		networkResponse = null;
	}

	/**
	 * This final field hides the networkResponse of VolleyError. The response constructor sets
	 * both, so code that reads it through the base type sees the same response.
	 */
	public final NetworkResponse networkResponse;

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		// 404 shows the network-unavailable text. Every other code shows the code and message.
		if (this.errorCode == 404) {
			return "当前网络不可用，请检查网络设置";
		}
		return "VolleyError [errorCode=" + errorCode + ", message="
				+ getMessage() + "]";
	}

}
