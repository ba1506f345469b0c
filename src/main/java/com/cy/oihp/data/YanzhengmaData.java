/*
 * Serializable reply holding a single int, secnods, which defaults to 0.
 */
package com.cy.oihp.data;

import java.io.Serializable;

public class YanzhengmaData implements Serializable {

	/**
	 * secnods : 256
	 */
	
	public int secnods;

}
