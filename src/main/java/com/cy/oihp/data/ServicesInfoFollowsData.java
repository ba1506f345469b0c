/*
 * Serializable follow-up record kept entirely as strings, covering times, status, score, doctor
 * and user comments, price, patient ids and the isvip flag.
 */
package com.cy.oihp.data;

import java.io.Serializable;

public class ServicesInfoFollowsData implements Serializable {

	public String follow_mtime;
	public String follow_ctime;
	public String pat_uuid;
	public String ctime;
	public String end_time;
	public String start_time;
	public String status;
	public String score;
	public String doctor_comments;
	public String follow_status;
	public String mtime;
	public String user_comments;
	public String price;
	public String pat_id;
	public String isvip;
	
	

}
