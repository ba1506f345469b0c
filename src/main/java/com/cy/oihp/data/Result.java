/*
 * Generic server response envelope carrying a numeric code, a message and a typed data payload,
 * plus extra integer flags. isSuccess and needLogin both compare serverCode against fixed
 * constants, so callers can branch on the code before reading data.
 */
package com.cy.oihp.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Result<T> implements Serializable {

    /**
     * The fixed serialVersionUID keeps Java serialization compatible when fields are added.
     */
    protected static final long serialVersionUID = -3857660513682424679L;

    public static final int SUCCESS = 200;
    /**
     * 204 does not count as success in isSuccess.
     */
    public static final int NODTA = 204;

    /**
     * Gson fills serverCode from the JSON key code, so the Java field can be renamed without
     * changing the wire format.
     */
    @SerializedName("code")
    public int serverCode;
    public String msg;
    public T data;
    public String api;
    public String vtype;
    public int more;
    public int request;
    public int exitcode;
    public int isToast;

    /**
     * True only when the code is exactly 200; every other code returns false.
     */
    public boolean isSuccess() {
        return serverCode == SUCCESS;
    }

    /**
     * True only when the code is 401, the LOGIN_INVALID value.
     */
    public boolean needLogin() {
        return serverCode == ErrorCode.LOGIN_INVALID;
    }

    /**
     * Known error codes for comparing with serverCode; 5000 and 5001 lie outside the range of HTTP
     * status codes.
     */
    public static class ErrorCode {

        public static final int NETWORK_ERROR = 5001;
        public static final int UNKNOWN_ERROR = 5000;
        public static final int SMS_FREQUENT = 416;
        public static final int SMS_INVALID = 415;
        public static final int ALREADY_REQUEST = 417;
        public static final int ALREADY_ADDED = 418;
        public static final int NO_USER = 411;
        public static final int USER_EXISTS = 410;
        public static final int USER_NAME_OR_PASSWORD_INVALID = 412;
        public static final int SERVER_ERROR = 400;
        public static final int LOGIN_INVALID = 401;
        public static final int UNAUTHORIZED = 403;
    }

}
