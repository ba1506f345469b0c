/*
 * Tag record with id, uid, name and type, all as strings.
 */
package com.cy.oihp.data;

public class MyMedcineAddTagData {
	public String id;
	public String uid;
	public String name;
	public String type;
}
