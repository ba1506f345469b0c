/*
 * Serializable user record that combines tokens, profile values and a nested UserData. Here sex is
 * an int, while UserData keeps it as a string.
 */
package com.cy.oihp.data;

import java.io.Serializable;

public class User implements Serializable {

	/**
	 * token :
	 * uid :
	 * expire :
	 * name :
	 * mobile :
	 * nickname :
	 * birthday :
	 * sex : 0
	 * height : 1.7
	 * weight : 65
	 * patient_uid :
	 * user : {"id":"","uname":"","nickname":"","sex":"0","pwd":"","salt":"","avatar":"0","email":"","mobile":"","status":"1","ctime":"","mtime":""}
	 */

	public UserData user;
	public String oauthToken;
	public String oauthTokenSecret;
	public String token;
	public String uid;
	public String expire;
	public String name;
	public String mobile;
	public String nickname;
	public String birthday;
	public int sex;
	/**
	 * Height, weight and the four calibration values below are floats that read 0 when never set.
	 */
	public float height;
	public float weight;
	public float calibration_pr;
	public float calibration_mpr;
	public float calibration_dp;
	public float calibration_sp;
	public String patient_uid;
	public String telephone;



}
