package com.cy.oihp.data;

public class TagData {
	
	/**
	 * {
	 * id :
	 * name : 头晕
	 * isselect :
	 * }
	 */

	public String id;
	public String name;
	/**
	 * isselect is a String rather than a boolean, so it can be null.
	 */
	public String isselect;

}
