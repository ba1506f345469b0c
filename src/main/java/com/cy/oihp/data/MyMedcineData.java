/*
 * Serializable medicine entry with ids, name, unit, dosage and time, all kept as strings.
 */
package com.cy.oihp.data;

import java.io.Serializable;

public class MyMedcineData  implements Serializable {
	public String id;
	public String uid;
	public String label_id;
	public String medicine_name;
	public String unit;
	public String take_dosage;   //服用量
	public String take_time; //服用时间
}
