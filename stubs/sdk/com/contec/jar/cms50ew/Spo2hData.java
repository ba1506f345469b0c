/*
 * Stand-in for the oximeter vendor SDK com.contec.jar.cms50ew, which no registry here serves:
 * only the members that the app calls, written from its callers. The readings of a
 * new-generation device: pulse and SpO2 values, one a second from Spo2Time (yy, month 1-12, day,
 * hour, minute, second), and the verify code of its handshake.
 */
package com.contec.jar.cms50ew;

public class Spo2hData {
    public byte[] Spo2Segment;
    public byte[] PulseSegment;
    public int[] Spo2Time = new int[6];
    public byte[] mCodedata;
}
