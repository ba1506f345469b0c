/*
 * Serializable SpO2 upload record; unlike the SP10 record, its check flags and associate are ints
 * and its samples are Integer values.
 */
package com.cy.oihp.data;

import java.io.Serializable;
import java.util.ArrayList;

public class NewDeviceSpo2Data implements Serializable{
	public String sn_name;
	public long mStartCollectTime;
	public long mEndCollectTime;
	public String verify;
	public String did;
	public int deviceType;
	public int element_num;
	public int spo2check;
	public int pulsecheck;
	public String calibration_mpr;
	public String version;
	public int associate;
	public long start_time;
	public NewPatientInfo PatientInfo;
	public String deviceid;
	/**
	 * Raw samples as boxed Integers; the list stays null until it is assigned.
	 */
	public ArrayList<Integer> Data;




}
