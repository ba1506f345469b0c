package com.cy.oihp.data;

import java.io.Serializable;

public class YinsiFuwuXieyiData implements Serializable {

	/**
	 * mtime : 1455149858
	 * data : 这里是隐私服务内容
	 * type :
	 * ukey : PrivacyService
	 * ctime : 1455149858
	 * id : 1
	 */

	public String mtime;
	public String data;
	public String type;
	public String ukey;
	public String ctime;
	/**
	 * id is an int, while mtime and ctime are strings, as in the sample.
	 */
	public int id;

}
