package com.cy.oihp.data;

import java.io.Serializable;

/**
 * code is an int here, whereas UpLoadData holds its code as a String.
 */
public class ZhuxiaoResultData implements Serializable {

	/**
	 * code : 200
	 * msg : del msg success
	 */
	
	public int code;
	public String msg;

}
