/*
 * Stand-in for an SpO211 pulse oximeter near the phone, advertising as "SpO211_0001" (see Device).
 * Over GATT (GattPeripheral is its radio) it speaks the small protocol that
 * DeviceDetail50SActivity describes: it holds a recording of SpO2 and pulse, one sample a second,
 * begun two hours before it is installed; it tells the recording's start and size, streams its
 * samples nine to a frame, and empties it when told to delete. A test may set garble, and the
 * second frame of samples then reaches the phone with a wrong sum, as on a noisy link.
 */
package com.cy.oihp.host.devices;

import android.app.Application;

import java.util.Calendar;

public class SpO211Device extends Device implements GattPeripheral.Protocol {

    private static final int PER_FRAME = 9;

    /** The recording: its start (yy, MM, dd, HH, mm, ss) and samples. */
    public final byte[] start = new byte[6];
    public byte[] spo2;
    public byte[] pulse;
    public boolean garble;

    public SpO211Device() {
        super("SpO211_0001", "C0:A0:11:00:00:01", -66);
    }

    @Override
    public void install(Application app) {
        super.install(app);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, -2);
        c.set(Calendar.SECOND, 0);
        start[0] = (byte) (c.get(Calendar.YEAR) % 100);
        start[1] = (byte) (c.get(Calendar.MONTH) + 1);
        start[2] = (byte) c.get(Calendar.DAY_OF_MONTH);
        start[3] = (byte) c.get(Calendar.HOUR_OF_DAY);
        start[4] = (byte) c.get(Calendar.MINUTE);
        start[5] = (byte) c.get(Calendar.SECOND);
        spo2 = new byte[150];
        pulse = new byte[150];
        for (int i = 0; i < spo2.length; i++) {
            spo2[i] = (byte) (96 + (i / 10) % 3 - (i > 60 && i < 80 ? 3 : 0));
            pulse[i] = (byte) (72 + (i * 5) % 11 - 5);
        }
        garble = false;
        GattPeripheral.attach(device, this);
    }

    @Override
    public void onConnected(GattPeripheral link) {
    }

    @Override
    public void onCommand(GattPeripheral link, byte[] command) {
        if (command.length != 2 || command[1] != command[0]) return;
        int n = spo2.length;
        switch (command[0]) {
            case 0x10:
                link.send(frame(0x90, start[0], start[1], start[2], start[3], start[4], start[5], n & 0xff, n >> 8));
                break;
            case 0x11:
                for (int at = 0; at < n; at += PER_FRAME) {
                    int[] samples = new int[2 * Math.min(PER_FRAME, n - at)];
                    for (int i = 0; i < samples.length / 2; i++) {
                        samples[2 * i] = spo2[at + i];
                        samples[2 * i + 1] = pulse[at + i];
                    }
                    byte[] frame = frame(0x91, samples);
                    if (garble && at == PER_FRAME) frame[frame.length - 1]++;
                    link.send(frame);
                }
                break;
            case 0x12:
                spo2 = new byte[0];
                pulse = new byte[0];
                link.send(frame(0x92));
                break;
            default:
                break;
        }
    }

    /** type, payload, then the low byte of the sum of all before it. */
    static byte[] frame(int type, int... payload) {
        byte[] frame = new byte[payload.length + 2];
        frame[0] = (byte) type;
        for (int i = 0; i < payload.length; i++) frame[i + 1] = (byte) payload[i];
        for (int i = 0; i < frame.length - 1; i++) frame[frame.length - 1] += frame[i];
        return frame;
    }
}
