/*
 * Patient profile record that mixes string fields with the int fields sex, wigh and high; height
 * and weight are separate string fields.
 */
package com.cy.oihp.data;

public class MycenterPaientInfo {
	
	public String patient_uid;
	public String uuid;
	public String patcode;
	public String realname;
	public int sex;
	public String birthday;
	public String height;
	public String idnumber;
	public String weight;
	public int wigh;
	public String avatar;
	public String waist;
	public String bmi;
	public String is_smoke;
    public String smoke_year;
    public String smoke_count;
    public String calibration_mpr;
    public String country;
    public String mobile;
    public String ctime;
    public String mtime;
    public int high;
}
