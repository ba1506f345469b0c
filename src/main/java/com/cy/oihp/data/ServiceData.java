/*
 * Serializable service payload: a string-keyed map of service entries plus one details object.
 */
package com.cy.oihp.data;

import java.io.Serializable;
import java.util.HashMap;

public class ServiceData implements Serializable {
	
	public HashMap<String, ServiceInfoData> list;
	public ServicesDetailsData details;

}
