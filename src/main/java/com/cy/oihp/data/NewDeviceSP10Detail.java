/*
 * One SP10 detail entry holding sample strings and result parameters, plus a selection flag with a
 * getter and setter.
 */
package com.cy.oihp.data;

import java.io.Serializable;
import java.util.ArrayList;

public class NewDeviceSP10Detail implements Serializable{


	public String pid;
	public long start_time;
	public String BDT;
	public String verify;
	public String element_num;
	public ArrayList<String> Data;
	public NewSP10ParamInfo Paraminfo;


	/**
	 * The field is public and also reachable through the accessors below, and both routes change
	 * the same value.
	 */
	public boolean isCheck;

	public void setCheck(boolean check) {
		isCheck = check;
	}

	public boolean isCheck() {
		return isCheck;
	}
}
