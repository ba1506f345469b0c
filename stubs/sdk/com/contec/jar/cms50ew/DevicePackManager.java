/*
 * Stand-in for the oximeter vendor SDK com.contec.jar.cms50ew, which no registry here serves:
 * only the members that the app calls, written from its callers. It decodes the oximeter's
 * frames (the format is in DeviceCommand) into the reply codes that the app's protocol switch
 * reads, and keeps what they carry in mSpo2h. Bytes may arrive split or joined: they are
 * buffered, every complete frame is decoded, and the code of the last one is returned (0 while
 * no frame is complete). A frame whose checksum or length is wrong gives 0x23 (sync failed).
 * The new generation's replies are decoded; the old generation's (mDeviceDataIW) are not:
 *   0x90 time set [status]                          0: 0x63, else 0x64
 *   0x91 store [type count(2) yy mm dd hh mi ss]    pulse: 0x75, empty 0x65; SpO2: 0x76, empty 0x66
 *   0x92 pulse values [v...], 0x93 SpO2 values      0x82 / 0x92 while more are due, 0x83 / 0x93 at the count
 *   0x94 handshake [status code(4)]                 0: 0x35 (the code kept in mCodedata), else 0x36
 *   0x95 deleted [type status]                      pulse: 0xC0, failed 0xC2; SpO2: 0xC1, failed 0xC3
 */
package com.contec.jar.cms50ew;

import java.util.Arrays;

public class DevicePackManager {

    public DeviceDataIW mDeviceDataIW;
    public DeviceDataIW mSaveDeviceDataIW;
    public Spo2hData mSpo2h = new Spo2hData();

    private byte[] buffer = new byte[256];
    private int size;
    private int pulseDue;
    private int spo2Due;

    public byte arrangeMessage(byte[] data, int length) {
        if (size + length > buffer.length) buffer = Arrays.copyOf(buffer, size + length + 256);
        System.arraycopy(data, 0, buffer, size, length);
        size += length;
        byte result = 0;
        int start = 0;
        while (true) {
            while (start < size && buffer[start] != (byte) 0xAA) start++;
            if (size - start < 4) break;
            int n = buffer[start + 2] & 0xFF;
            if (size - start < n + 4) break;
            int sum = 0;
            for (int i = 1; i < n + 3; i++) sum += buffer[start + i] & 0xFF;
            byte code = 0x23;
            if ((byte) sum == buffer[start + n + 3]) {
                code = decode(buffer[start + 1] & 0xFF, Arrays.copyOfRange(buffer, start + 3, start + 3 + n));
                start += n + 4;
            } else {
                start++;
            }
            if (code != 0) result = code;
        }
        System.arraycopy(buffer, start, buffer, 0, size - start);
        size -= start;
        return result;
    }

    private byte decode(int command, byte[] p) {
        int need = command == 0x90 || command == 0x94 ? 1 : command == 0x91 ? 9 : command == 0x95 ? 2 : 0;
        if (p.length < need) return 0x23;
        switch (command) {
            case 0x90:
                if (p[0] != 0) return 0x64;
                mSpo2h = new Spo2hData();
                return 0x63;
            case 0x91:
                int count = (p[1] & 0xFF) << 8 | p[2] & 0xFF;
                if (p[0] == 0) {
                    pulseDue = count;
                    mSpo2h.PulseSegment = new byte[0];
                    return (byte) (count > 0 ? 0x75 : 0x65);
                }
                spo2Due = count;
                mSpo2h.Spo2Segment = new byte[0];
                for (int i = 0; i < 6; i++) mSpo2h.Spo2Time[i] = p[3 + i] & 0xFF;
                return (byte) (count > 0 ? 0x76 : 0x66);
            case 0x92:
                mSpo2h.PulseSegment = append(mSpo2h.PulseSegment, p, pulseDue);
                return (byte) (mSpo2h.PulseSegment.length < pulseDue ? 0x82 : 0x83);
            case 0x93:
                mSpo2h.Spo2Segment = append(mSpo2h.Spo2Segment, p, spo2Due);
                return (byte) (mSpo2h.Spo2Segment.length < spo2Due ? 0x92 : 0x93);
            case 0x94:
                if (p[0] != 0) return 0x36;
                mSpo2h.mCodedata = Arrays.copyOfRange(p, 1, p.length);
                return 0x35;
            case 0x95:
                if (p[0] == 0) return (byte) (p[1] == 0 ? 0xC0 : 0xC2);
                return (byte) (p[1] == 0 ? 0xC1 : 0xC3);
            default:
                return 0;
        }
    }

    /** The values added to the segment, up to the count that the store announced. */
    private static byte[] append(byte[] segment, byte[] values, int due) {
        if (segment == null) segment = new byte[0];
        int take = Math.max(0, Math.min(values.length, due - segment.length));
        byte[] joined = Arrays.copyOf(segment, segment.length + take);
        System.arraycopy(values, 0, joined, segment.length, take);
        return joined;
    }
}
