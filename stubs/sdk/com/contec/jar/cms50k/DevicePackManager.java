/*
 * Stand-in for the oximeter vendor SDK com.contec.jar.cms50k, which no registry here serves:
 * only the members that the app calls, written from its callers. SKELETON: to be filled in.
 */
package com.contec.jar.cms50k;

import java.util.ArrayList;

public class DevicePackManager {

    public Spo2hData mSpo2h = new Spo2hData();
    public DeviceDataECG mEcg;
    public ArrayList<DeviceDataECG> mEcgs;
    public PedometerJar mPedometerJar;
    public ArrayList<MinData> minDatas;

    public byte arrangeMessage(byte[] data, int length) {
        return 0;
    }
}
