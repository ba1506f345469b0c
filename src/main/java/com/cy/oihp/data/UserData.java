package com.cy.oihp.data;

import java.io.Serializable;

public class UserData implements Serializable {

	/**
	 * id :
	 * uname :
	 * nickname :
	 * sex : 0
	 * pwd :
	 * salt :
	 * avatar : 0
	 * email :
	 * mobile :
	 * status : 1
	 * ctime :
	 * mtime :
	 */

	public String id;
	public String uname;
	public String nickname;
	/**
	 * sex and status are strings here, though the sample shows digits. User holds sex as an int.
	 */
	public String sex;
	public String pwd;
	public String salt;
	public String avatar;
	public String email;
	public String mobile;
	public String status;
	public String ctime;
	public String mtime;
	public String wxId;
	public String idType;
	public String idCard;
	public String utype;

}
