/*
 * One ECG segment: its start time, pulse and feature text, and sample strings.
 */
package com.cy.oihp.data;

import java.io.Serializable;
import java.util.ArrayList;

public class NewDeviceECGDetailData implements Serializable{

	public long start_time;
	public String Pulse;
	public String Features;
	public ArrayList<String> Data;


}
