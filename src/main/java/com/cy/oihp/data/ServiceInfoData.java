/*
 * Serializable service entry whose values are all strings, including its times, price and flags.
 */
package com.cy.oihp.data;

import java.io.Serializable;
import java.util.HashMap;

public class ServiceInfoData implements Serializable {

	public String doctor_uuid;
	public String service_meta_id;
	public String ts_index;
	public String end_time;
	public String status;
	public String location;
	public String start_time;
	public String ctime;
	public String mtime;
	public String price;
	public String service_type;
	public String service_id;
	public String day;
	public String is_del;
	
	/**
	 * Follow-up records keyed by string; the map stays null unless a deserializer or caller
	 * assigns it.
	 */
	public HashMap<String, ServicesInfoFollowsData> follows;

}
