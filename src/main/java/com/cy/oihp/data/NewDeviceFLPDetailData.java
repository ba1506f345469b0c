/*
 * One FLP detail entry with its time and device code, plus sleep-stage, SpO2 and pulse lists typed
 * as Object.
 */
package com.cy.oihp.data;

import java.io.Serializable;
import java.util.ArrayList;

public class NewDeviceFLPDetailData implements Serializable{

	public String Time;
	public String DeviceCode;
	/**
	 * Each list starts empty, not null, once the constructor runs.
	 */
	public ArrayList<Object> SleepStageList=new ArrayList<>();
	public ArrayList<Object> Spo2List=new ArrayList<>();
	public ArrayList<Object> PulseList=new ArrayList<>();


}
