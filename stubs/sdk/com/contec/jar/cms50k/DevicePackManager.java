/*
 * Stand-in for the oximeter vendor SDK com.contec.jar.cms50k, which no registry here serves:
 * only the members that the app calls, written from its callers. Decodes the oximeter's frames,
 * one notification each, into the result code that the app acts on and the readings it reads.
 * A frame is [0x80 | command answered, payload..., check] (check as in DeviceCommand):
 *   0x81 [status]: time set, 16 (status 0) or 17.  0x82 [status]: step time set, 32 or 33.
 *   0x83 [type, count lo, count hi, yy, MM, dd, HH, mm, ss]: continuous store of a type, which
 *        has data (pulse -80, SpO2 -78, movement -76) or none (-79, -77, -75); the SpO2 time
 *        is its start.
 *   0x84 [type, one byte a sample...]: continuous samples, streamed; the last one that the
 *        store announced gives -125 (pulse), -109 (SpO2) or -74 (movement), the others -126,
 *        -110 or -73.
 *   0x85 [8 bytes]: the verify code, -49.  0x86 [type]: continuous type deleted, -64, -63, -62.
 *   0x87 [type, count lo, count hi]: single data of a type, has data (SpO2 points 64, ECG 112)
 *        or none (65, 113); day steps 80/81, 5-minute steps 96/97.
 *   0x88 [0, more, yy, MM, dd, HH, mm, ss, spo2, pulse]: one SpO2 point, 66 while more follow,
 *        67 for the last; a point frame that fails its check gives 68.
 *   0x88 [3, sample count lo, hi, yy, MM, dd, HH, mm, ss, heart rate (2 bytes, 11 bits), features...]:
 *        the next ECG record's information, 117.
 *   0x88 [13, samples, 16 bits little-endian...]: ECG samples of the record; 114 until the
 *        record is complete, then 115, or 116 for the last record announced.
 * Any other frame, or one that fails its check, gives 0.
 */
package com.contec.jar.cms50k;

import java.util.ArrayList;
import java.util.Arrays;

public class DevicePackManager {

    private static final byte[] STORE_HAS = {-80, -78, -76};
    private static final byte[] STORE_EMPTY = {-79, -77, -75};
    private static final byte[] SAMPLES_MORE = {-126, -110, -73};
    private static final byte[] SAMPLES_DONE = {-125, -109, -74};
    private static final byte[] DELETED = {-64, -63, -62};

    public Spo2hData mSpo2h = new Spo2hData();
    public DeviceDataECG mEcg;
    public ArrayList<DeviceDataECG> mEcgs;
    public PedometerJar mPedometerJar;
    public ArrayList<MinData> minDatas;

    private final byte[][] samples = new byte[3][];
    private final int[] received = new int[3];
    private int ecgRecords;
    private int ecgReceived;

    public byte arrangeMessage(byte[] data, int length) {
        if (data == null || length < 2 || length > data.length) return 0;
        if (check(data, length - 1) != data[length - 1]) {
            return (byte) ((data[0] & 0xff) == 0x88 && data[1] == 0 ? 68 : 0);
        }
        byte[] p = Arrays.copyOfRange(data, 1, length - 1);
        switch (data[0] & 0xff) {
            case 0x81:
                return (byte) (p[0] == 0 ? 16 : 17);
            case 0x82:
                return (byte) (p[0] == 0 ? 32 : 33);
            case 0x83:
                return store(p);
            case 0x84:
                return continuous(p);
            case 0x85:
                mSpo2h.mCodedata = p;
                return -49;
            case 0x86:
                return p[0] >= 0 && p[0] < 3 ? DELETED[p[0]] : 0;
            case 0x87:
                return singleSize(p);
            case 0x88:
                return single(p);
            default:
                return 0;
        }
    }

    private byte store(byte[] p) {
        int type = p[0];
        if (type < 0 || type > 2) return 0;
        samples[type] = new byte[word(p, 1)];
        received[type] = 0;
        if (type == 1) {
            for (int i = 0; i < 6; i++) mSpo2h.Spo2Time[i] = p[3 + i];
        }
        publish(type);
        return samples[type].length > 0 ? STORE_HAS[type] : STORE_EMPTY[type];
    }

    private byte continuous(byte[] p) {
        int type = p[0];
        if (type < 0 || type > 2 || samples[type] == null) return 0;
        byte[] store = samples[type];
        int n = Math.min(p.length - 1, store.length - received[type]);
        System.arraycopy(p, 1, store, received[type], n);
        received[type] += n;
        return received[type] == store.length ? SAMPLES_DONE[type] : SAMPLES_MORE[type];
    }

    private void publish(int type) {
        if (type == 0) mSpo2h.PulseSegment = samples[0];
        else if (type == 1) mSpo2h.Spo2Segment = samples[1];
        else mSpo2h.MovementPoint = samples[2];
    }

    private byte singleSize(byte[] p) {
        int count = word(p, 1);
        switch (p[0]) {
            case 0:
                mSpo2h.Spo2Point = count > 0 ? new ArrayList<byte[]>() : null;
                return (byte) (count > 0 ? 64 : 65);
            case 1:
                return (byte) (count > 0 ? 80 : 81);
            case 2:
                return (byte) (count > 0 ? 96 : 97);
            case 3:
                mEcgs = new ArrayList<>();
                mEcg = null;
                ecgRecords = count;
                return (byte) (count > 0 ? 112 : 113);
            default:
                return 0;
        }
    }

    private byte single(byte[] p) {
        switch (p[0]) {
            case 0:
                if (mSpo2h.Spo2Point == null) mSpo2h.Spo2Point = new ArrayList<>();
                mSpo2h.Spo2Point.add(Arrays.copyOfRange(p, 2, p.length));
                return (byte) (p[1] != 0 ? 66 : 67);
            case 3:
                mEcg = new DeviceDataECG();
                mEcg.ECG_Data = new byte[word(p, 1) * 2];
                mEcg.Point_data = Arrays.copyOfRange(p, 3, p.length);
                ecgReceived = 0;
                if (mEcgs == null) mEcgs = new ArrayList<>();
                mEcgs.add(mEcg);
                return 117;
            case 13:
                if (mEcg == null) return 0;
                int n = Math.min(p.length - 1, mEcg.ECG_Data.length - ecgReceived);
                System.arraycopy(p, 1, mEcg.ECG_Data, ecgReceived, n);
                ecgReceived += n;
                if (ecgReceived < mEcg.ECG_Data.length) return 114;
                return (byte) (mEcgs.size() >= ecgRecords ? 116 : 115);
            default:
                return 0;
        }
    }

    private static int word(byte[] p, int at) {
        return (p[at] & 0xff) | (p[at + 1] & 0xff) << 8;
    }

    static byte check(byte[] frame, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) sum += frame[i];
        return (byte) sum;
    }
}
