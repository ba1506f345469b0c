/*
 * Serializable wrapper holding only a string-keyed map of service entries.
 */
package com.cy.oihp.data;

import java.io.Serializable;
import java.util.HashMap;

public class ServiceInfoListData implements Serializable {
	
	public HashMap<String, ServiceInfoData> list;

}
