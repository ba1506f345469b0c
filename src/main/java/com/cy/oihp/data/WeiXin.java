package com.cy.oihp.data;

/**
 * EventBus event carrying the auth code of a WeChat sign-in answer to LoginActivity.
 */
public class WeiXin {

    private String code;

    public WeiXin(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
