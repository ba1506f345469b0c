/*
 * Serializable patient and device details that each upload record carries. Every field is public
 * and also has a plain getter and setter, so callers may use either route. No accessor checks or
 * converts its value. Height, Weight, Birthday and similar values are kept as strings, while Age
 * and customer_id are ints that default to 0 when never set.
 */
package com.cy.oihp.data;

import java.io.Serializable;

public class NewPatientInfo implements Serializable {

	public String DeviceCode ;
	public String DeviceName ;
	public String Height;
	public String Weight;
	public String Gender ;
	public String Mobile ;
	/**
	 * Since Age is a primitive int, a value of 0 cannot be told apart from one that was never set.
	 */
	public int Age ;
	public String Birthday ;
	public String UserName ;
	public String PatCode ;
	public String BDT ;
	public String IsSmoke ;
	public String Scaler ;
	public String Standard ;
	public String idnumber;
	/**
	 * Its accessors keep the underscore from the field name, so renaming the field also means
	 * renaming getCustomer_id and setCustomer_id.
	 */
	public int customer_id;

	public int getCustomer_id() {
		return customer_id;
	}
	public void setCustomer_id(int customer_id) {
		this.customer_id = customer_id;
	}
	
	public String getBirthday() {
		return Birthday;
	}
	public void setBirthday(String birthday) {
		Birthday = birthday;
	}
	public String getPatCode() {
		return PatCode;
	}
	public void setPatCode(String patCode) {
		PatCode = patCode;
	}
	public String getDeviceName() {
		return DeviceName;
	}
	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}
	public String getDeviceCode() {
		return DeviceCode;
	}
	public void setDeviceCode(String deviceCode) {
		DeviceCode = deviceCode;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	public String getGender() {
		return Gender;
	}
	public void setGender(String gender) {
		Gender = gender;
	}
	public String getStandard() {
		return Standard;
	}
	public void setStandard(String standard) {
		Standard = standard;
	}
	public int getAge() {
		return Age;
	}
	public void setAge(int age) {
		Age = age;
	}
	public String getHeight() {
		return Height;
	}
	public void setHeight(String height) {
		Height = height;
	}
	public String getWeight() {
		return Weight;
	}
	public void setWeight(String weight) {
		Weight = weight;
	}
	public String getBDT() {
		return BDT;
	}
	public void setBDT(String bDT) {
		BDT = bDT;
	}
	public String getIsSmoke() {
		return IsSmoke;
	}
	public void setIsSmoke(String isSmoke) {
		IsSmoke = isSmoke;
	}
	public String getScaler() {
		return Scaler;
	}
	public void setScaler(String scaler) {
		Scaler = scaler;
	}

	/**
	 * idnumber begins with a lower-case letter, unlike the other fields, so its name-based mapping
	 * key differs in case from theirs.
	 */
	public String getIdnumber() {
		return idnumber;
	}

	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}
}
