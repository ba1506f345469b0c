/*
 * Volley error that carries an int code, set only by the int constructor, and its own final
 * networkResponse; toString turns the code into a message for the user.
 */
package com.cy.oihp.net;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class MyVollleyError extends VolleyError {

	private int errorCode;

	public MyVollleyError() {
		networkResponse = null;
	}

	public MyVollleyError(NetworkResponse response) {
		networkResponse = response;
	}

	public MyVollleyError(int errorCode) {
		networkResponse = null;
		this.errorCode = errorCode;
	}

	public MyVollleyError(final String exceptionMessage) {
		super(exceptionMessage);
		networkResponse = null;
	}

	public MyVollleyError(final String exceptionMessage, final Throwable reason) {
		super(exceptionMessage, reason);
		networkResponse = null;
	}

	public MyVollleyError(final Throwable cause) {
		super(cause);
		networkResponse = null;
	}

	public final NetworkResponse networkResponse;

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		// Code 404 gives the network-unavailable text; every other code, including the default 0
		// left by the other constructors, gives the generic failure text.
		if (this.errorCode == 404) {
			return "当前网络不可用，请检查网络设置";
		} else {
			return "请求失败";
		}
	}

}
