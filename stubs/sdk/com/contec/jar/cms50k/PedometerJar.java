/*
 * Stand-in for the oximeter vendor SDK com.contec.jar.cms50k, which no registry here serves:
 * only the members that the app calls, written from its callers. SKELETON: to be filled in.
 */
package com.contec.jar.cms50k;

import java.util.ArrayList;

public class PedometerJar {
    public ArrayList<byte[]> getmPedometerDataDayList() {
        return null;
    }
}
