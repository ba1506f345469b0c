/*
 * Option item with an id, a name and an isselect value, all strings.
 */
package com.cy.oihp.data;

public class MyHealthOptionItemsitem {
	public String id;
	public String name;
	public String isselect;
}
