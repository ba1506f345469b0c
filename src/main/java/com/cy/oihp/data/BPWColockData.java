/*
 * Serializable timed-measurement window as text, filled in by BaseCommondManager.ReadSPOtime.
 */
package com.cy.oihp.data;

import java.io.Serializable;

public class BPWColockData implements Serializable {
    public  String starttime;
    public  String endtime;
    public  String jiange;

}
