/*
 * Stand-in for the oximeter vendor SDK com.contec.jar.cms50k, which no registry here serves:
 * only the members that the app calls, written from its callers. The continuous samples (one byte
 * each), the time of the first SpO2 sample (yy, MM, dd, HH, mm, ss), the verify code and the
 * SpO2 points, each yy, MM, dd, HH, mm, ss, spo2, pulse.
 */
package com.contec.jar.cms50k;

import java.util.ArrayList;

public class Spo2hData {
    public byte[] Spo2Segment;
    public byte[] PulseSegment;
    public byte[] MovementPoint;
    public int[] Spo2Time = new int[6];
    public byte[] mCodedata;
    public ArrayList<byte[]> Spo2Point;
}
