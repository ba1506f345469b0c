/*
 * Serializable ECG upload record holding the collection time window, device identifiers and type,
 * patient info, and a list of per-segment detail entries.
 */
package com.cy.oihp.data;

import java.io.Serializable;
import java.util.ArrayList;

public class NewDeviceECGData implements Serializable{
	public String sn_name;
	public long mStartCollectTime;
	public long mEndCollectTime;
	public String verify;
	public String did;
	public int deviceType;
	public int element_num;
	public NewPatientInfo PatientInfo;
	public ArrayList<NewDeviceECGDetailData> Data;


}
