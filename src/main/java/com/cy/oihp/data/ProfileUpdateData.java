package com.cy.oihp.data;

public class ProfileUpdateData{

	/**
	 * nickname :
	 * birthday :
	 * medicareno :
	 * idcardno :
	 * sex : 男
	 * height : 165.5
	 * weight : 48.5
	 * district_city : 北京
	 * calibration_pr : 0
	 * calibration_mpr : 0
	 * calibration_dp : 0
	 * calibration_sp : 0
	 */

	public String nickname;
	public String birthday;
	public String medicareno;
	public String idcardno;
	public String telephone;
	public String sex;
	/**
	 * height, weight and the calibration values are primitive floats, so an absent value reads as
	 * 0, not null.
	 */
	public float height;
	public float weight;
	public String district_city;
	public float calibration_pr;
	public float calibration_mpr;
	public float calibration_dp;
	public float calibration_sp;

}
