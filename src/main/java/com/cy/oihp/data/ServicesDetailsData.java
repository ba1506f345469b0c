/*
 * Serializable service description made up of status, description and name strings.
 */
package com.cy.oihp.data;

import java.io.Serializable;

public class ServicesDetailsData implements Serializable {
	
	public String status;
	public String description;
	public String name;

}
