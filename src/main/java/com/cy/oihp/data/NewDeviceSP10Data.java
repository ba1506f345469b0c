/*
 * Serializable SP10 upload record with device identity, collection and start/end times, check and
 * calibration strings, patient info, and a list of detail entries.
 */
package com.cy.oihp.data;

import java.io.Serializable;
import java.util.List;

public class NewDeviceSP10Data implements Serializable{
	public String sn_name;
	public long mStartCollectTime;
	public long mEndCollectTime;
	public String verify;
	public String did;
	public int deviceType;
	public int element_num;
	public String spo2check;
	public String pulsecheck;
	public String calibration_mpr;
	public String associate;
	public long start_time;
	public long end_time;
	public NewPatientInfo PatientInfo;
	public String deviceid;
	/**
	 * Declared as List rather than ArrayList, so any List implementation can be assigned.
	 */
	public List<NewDeviceSP10Detail> Data;


}
