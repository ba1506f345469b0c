package com.cy.oihp.data;

import java.io.Serializable;

/**
 * secnods keeps its spelling, since the field name is the serialized key.
 */
public class YanzhengmaData implements Serializable {

	/**
	 * secnods : 256
	 */
	
	public int secnods;

}
