/*
 * Serializable FLP upload record holding device identity, version and collection times, patient
 * info and detail entries.
 */
package com.cy.oihp.data;

import java.io.Serializable;
import java.util.ArrayList;

public class NewDeviceFLPData implements Serializable{

	public String did;
	public String sn_name;
	public String devicename;
	public String version;
	public String sdk;
	public long start_time;
	public long mStartCollectTime;
	public long mEndCollectTime;
	public int deviceType;
	/**
	 * Both fields are created by their initializers, so they are non-null after construction,
	 * unlike in the ECG record.
	 */
	public NewPatientInfo PatientInfo=new NewPatientInfo();
	public ArrayList<NewDeviceFLPDetailData> Data=new ArrayList<>();


}
