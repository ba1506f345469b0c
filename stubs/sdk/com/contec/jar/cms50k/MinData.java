/*
 * Stand-in for the oximeter vendor SDK com.contec.jar.cms50k, which no registry here serves:
 * only the members that the app calls, written from its callers. Step data: the app asks the oximeter
 * only for SpO2 points and ECG records (single data types 0 and 3), so nothing fills it.
 */
package com.contec.jar.cms50k;

import java.util.ArrayList;

public class MinData {
    public byte[] mStartDate;
    public ArrayList<byte[]> mMinDataList;
}
