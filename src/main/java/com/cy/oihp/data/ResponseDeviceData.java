/*
 * Serializable response grouping seven KeyValueData fields: step, bp, pulse, spo2, FEV1, FVC and
 * PEF.
 */
package com.cy.oihp.data;

import java.io.Serializable;

public class ResponseDeviceData implements Serializable{
	
	public KeyValueData step;
	public KeyValueData bp;
	public KeyValueData pulse;
	public KeyValueData spo2;
	public KeyValueData FEV1;
	public KeyValueData FVC;
	public KeyValueData PEF;

}
