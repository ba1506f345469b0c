/*
 * Paged result: a total count and a list that starts empty, not null.
 */
package com.cy.oihp.data;

import java.io.Serializable;
import java.util.ArrayList;

public class JiuZhenRen implements Serializable {
	public int total;
	public ArrayList<JiuZhenRenData> list = new ArrayList<JiuZhenRenData>();
}
