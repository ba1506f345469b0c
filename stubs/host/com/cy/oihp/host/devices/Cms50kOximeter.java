/*
 * Stand-in for the inside of the SpO209 oximeter (the cms50k protocol): what it has recorded and
 * how it answers the app's commands over its GattPeripheral. It holds a continuous recording
 * (SpO2 and pulse, one sample a second), a few SpO2 spot checks and two ECG records, made when
 * it is installed, and answers each command as the app's SDK expects (frames described in
 * com.contec.jar.cms50k.DeviceCommand and DevicePackManager): the store sizes, the samples
 * streamed in notifications of at most 20 bytes, the spot points and ECG samples one frame a
 * request, the verify code; deleting the continuous data empties it. It refuses the time while
 * told to (-Dapp.spo209.time=refuse, or refuseTime in a test).
 */
package com.cy.oihp.host.devices;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Cms50kOximeter implements GattPeripheral.Protocol {

    private static final int START = 0, NEXT = 1, RETRY = 2;
    private static final int MAX_FRAME = 20;

    /** The continuous recording: its start (yy, MM, dd, HH, mm, ss) and samples. */
    private final byte[] recordStart = new byte[6];
    public byte[] spo2;
    public byte[] pulse;
    /** Spot checks, each yy, MM, dd, HH, mm, ss, spo2, pulse. */
    public final List<byte[]> points = new ArrayList<>();
    /** ECG records, each with its information (time, heart rate, features) and samples. */
    public final List<Ecg> ecgs = new ArrayList<>();
    public boolean refuseTime = "refuse".equals(System.getProperty("app.spo209.time"));

    /** Commands heard, oldest first: one line each, such as "01 19 0c ...". */
    public final List<String> heard = new ArrayList<>();
    private int point = -1;
    private int ecg = -1;
    private int ecgChunk;

    public static class Ecg {
        public final byte[] info;
        public final int[] samples;

        public Ecg(byte[] info, int[] samples) {
            this.info = info;
            this.samples = samples;
        }
    }

    public Cms50kOximeter() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, -9);
        c.set(Calendar.SECOND, 0);
        time(c, recordStart, 0);
        spo2 = new byte[120];
        pulse = new byte[120];
        for (int i = 0; i < spo2.length; i++) {
            spo2[i] = (byte) (97 - (i / 40 == 1 ? (i % 40) / 8 : 0) + i % 2);
            pulse[i] = (byte) (68 + (i * 7) % 9);
        }
        int[][] checks = {{98, 72}, {96, 81}, {97, 76}};
        for (int[] check : checks) {
            c.add(Calendar.MINUTE, 47);
            byte[] item = new byte[8];
            time(c, item, 0);
            item[6] = (byte) check[0];
            item[7] = (byte) check[1];
            points.add(item);
        }
        ecgs.add(ecg(c, 75, new byte[]{1, 0}));
        ecgs.add(ecg(c, 150, new byte[]{2, -1}));
    }

    /** 300 samples at 150 a second: a beat every heart-rate period on a 2048 baseline. */
    private static Ecg ecg(Calendar c, int heartRate, byte[] features) {
        c.add(Calendar.MINUTE, 31);
        byte[] info = new byte[8 + features.length];
        time(c, info, 0);
        info[6] = (byte) (heartRate >> 7);
        info[7] = (byte) (heartRate & 0x7f);
        System.arraycopy(features, 0, info, 8, features.length);
        int[] samples = new int[300];
        int period = 150 * 60 / heartRate;
        for (int i = 0; i < samples.length; i++) {
            int t = i % period;
            samples[i] = 2048 + (t == 10 ? 900 : t == 9 || t == 11 ? 300 : t == 12 ? -250 : (t > 30 && t < 45) ? 120 : 0);
        }
        return new Ecg(info, samples);
    }

    private static void time(Calendar c, byte[] into, int at) {
        into[at] = (byte) (c.get(Calendar.YEAR) % 100);
        into[at + 1] = (byte) (c.get(Calendar.MONTH) + 1);
        into[at + 2] = (byte) c.get(Calendar.DAY_OF_MONTH);
        into[at + 3] = (byte) c.get(Calendar.HOUR_OF_DAY);
        into[at + 4] = (byte) c.get(Calendar.MINUTE);
        into[at + 5] = (byte) c.get(Calendar.SECOND);
    }

    @Override
    public void onConnected(GattPeripheral link) {
        point = -1;
        ecg = -1;
    }

    @Override
    public void onCommand(GattPeripheral link, byte[] c) {
        StringBuilder line = new StringBuilder();
        for (byte b : c) line.append(String.format("%02x ", b & 0xff));
        heard.add(line.toString().trim());
        if (c.length < 2 || check(c, c.length - 1) != c[c.length - 1]) return;
        switch (c[0]) {
            case 0x01:
                link.send(frame(0x81, refuseTime ? 1 : 0));
                break;
            case 0x02:
                link.send(frame(0x82, 0));
                break;
            case 0x03: {
                int n = continuous(c[1]).length;
                link.send(frame(0x83, c[1], n & 0xff, n >> 8, recordStart[0], recordStart[1], recordStart[2],
                        recordStart[3], recordStart[4], recordStart[5]));
                break;
            }
            case 0x04:
                if (c[2] == START || c[2] == RETRY) stream(link, c[1], continuous(c[1]));
                break;
            case 0x05:
                link.send(frame(0x85, verifyCode((c[1] & 0xff) | (c[2] & 0xff) << 8)));
                break;
            case 0x06:
                if (c[1] == 0) pulse = new byte[0];
                if (c[1] == 1) spo2 = new byte[0];
                link.send(frame(0x86, c[1]));
                break;
            case 0x07: {
                int n = c[1] == 0 ? points.size() : c[1] == 3 ? ecgs.size() : 0;
                if (c[1] == 3) ecg = -1;
                link.send(frame(0x87, c[1], n & 0xff, n >> 8));
                break;
            }
            case 0x08:
                single(link, c[1], c[2]);
                break;
            default:
                break;
        }
    }

    private byte[] continuous(int type) {
        return type == 0 ? pulse : type == 1 ? spo2 : new byte[0];
    }

    private void stream(GattPeripheral link, int type, byte[] samples) {
        for (int at = 0; at < samples.length; at += MAX_FRAME - 3) {
            int n = Math.min(MAX_FRAME - 3, samples.length - at);
            int[] payload = new int[n + 1];
            payload[0] = type;
            for (int i = 0; i < n; i++) payload[i + 1] = samples[at + i];
            link.send(frame(0x84, payload));
        }
    }

    /** Eight bytes: the sample count, then the sums of its SpO2 and pulse samples (3 bytes each). */
    private int[] verifyCode(int count) {
        int spo2Sum = 0, pulseSum = 0;
        for (int i = 0; i < count && i < spo2.length; i++) spo2Sum += spo2[i] & 0xff;
        for (int i = 0; i < count && i < pulse.length; i++) pulseSum += pulse[i] & 0xff;
        return new int[]{count, count >> 8, spo2Sum, spo2Sum >> 8, spo2Sum >> 16, pulseSum, pulseSum >> 8, pulseSum >> 16};
    }

    private void single(GattPeripheral link, int type, int op) {
        int step = op == START ? 0 : op == NEXT ? 1 : op == RETRY ? 0 : -1;
        if (step < 0) return;
        if (type == 0) {
            point = op == START ? 0 : point + step;
            if (point >= points.size()) return;
            byte[] p = points.get(point);
            int[] payload = new int[10];
            payload[1] = point + 1 < points.size() ? 1 : 0;
            for (int i = 0; i < 8; i++) payload[i + 2] = p[i];
            link.send(frame(0x88, payload));
        } else if (type == 3) {
            ecg = op == START ? 0 : ecg + step;
            ecgChunk = -1;
            if (ecg >= ecgs.size()) return;
            Ecg record = ecgs.get(ecg);
            int[] payload = new int[3 + record.info.length];
            payload[0] = 3;
            payload[1] = record.samples.length;
            payload[2] = record.samples.length >> 8;
            for (int i = 0; i < record.info.length; i++) payload[i + 3] = record.info[i];
            link.send(frame(0x88, payload));
        } else if (type == 13 && ecg >= 0 && ecg < ecgs.size()) {
            ecgChunk = op == START ? 0 : ecgChunk + step;
            int[] samples = ecgs.get(ecg).samples;
            int perFrame = (MAX_FRAME - 3) / 2;
            int at = ecgChunk * perFrame;
            if (at >= samples.length) return;
            int n = Math.min(perFrame, samples.length - at);
            int[] payload = new int[1 + 2 * n];
            payload[0] = 13;
            for (int i = 0; i < n; i++) {
                payload[1 + 2 * i] = samples[at + i];
                payload[2 + 2 * i] = samples[at + i] >> 8;
            }
            link.send(frame(0x88, payload));
        }
    }

    private static byte[] frame(int type, int... payload) {
        byte[] frame = new byte[payload.length + 2];
        frame[0] = (byte) type;
        for (int i = 0; i < payload.length; i++) frame[i + 1] = (byte) payload[i];
        frame[frame.length - 1] = check(frame, frame.length - 1);
        return frame;
    }

    private static byte check(byte[] frame, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) sum += frame[i];
        return (byte) sum;
    }
}
