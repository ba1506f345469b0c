/*
 * Serializable title and content pair, used for the DoctorDetailData contact and address lists.
 */
package com.cy.oihp.data;

import java.io.Serializable;

public class ListItemData implements Serializable {
    public String title;
    public String content;
}
