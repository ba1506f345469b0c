/*
 * Stand-in for a Bluetooth LE device that holds one recording, such as the SpO211 and 700W
 * oximeters (see Device). Over GATT (GattPeripheral is its radio) it speaks the small protocol that
 * RecordingDeviceActivity describes: it tells the recording's start and size, streams its samples
 * (the values of each sample in the order of channels()) a few to a frame, and empties it when
 * told to delete. The recording is made when the device is installed, begun some hours before. A
 * test may set garble, and the second frame of samples then reaches the phone with a wrong sum,
 * as on a noisy link.
 */
package com.cy.oihp.host.devices;

import android.app.Application;

import java.util.Calendar;

public abstract class RecordingDevice extends Device implements GattPeripheral.Protocol {

    private final int command, perFrame, hoursBefore;

    /** The recording's start: yy, MM, dd, HH, mm, ss. */
    public final byte[] start = new byte[6];
    public boolean garble;

    protected RecordingDevice(String name, String address, int rssi, int command, int perFrame, int hoursBefore) {
        super(name, address, rssi);
        this.command = command;
        this.perFrame = perFrame;
        this.hoursBefore = hoursBefore;
    }

    /** Makes a new recording. */
    protected abstract void record();

    /** The recording's channels, each with a value a sample, in the order they are sent. */
    protected abstract byte[][] channels();

    /** Empties the recording. */
    protected abstract void erase();

    @Override
    public void install(Application app) {
        super.install(app);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, -hoursBefore);
        c.set(Calendar.SECOND, 0);
        start[0] = (byte) (c.get(Calendar.YEAR) % 100);
        start[1] = (byte) (c.get(Calendar.MONTH) + 1);
        start[2] = (byte) c.get(Calendar.DAY_OF_MONTH);
        start[3] = (byte) c.get(Calendar.HOUR_OF_DAY);
        start[4] = (byte) c.get(Calendar.MINUTE);
        start[5] = (byte) c.get(Calendar.SECOND);
        record();
        garble = false;
        GattPeripheral.attach(device, this);
    }

    @Override
    public void onConnected(GattPeripheral link) {
    }

    @Override
    public void onCommand(GattPeripheral link, byte[] frame) {
        if (frame.length != 2 || frame[1] != frame[0]) return;
        byte[][] channels = channels();
        int n = channels[0].length;
        if (frame[0] == (byte) command) {
            link.send(frame(command | 0x80, start[0], start[1], start[2], start[3], start[4], start[5], n & 0xff, n >> 8));
        } else if (frame[0] == (byte) (command + 1)) {
            for (int at = 0; at < n; at += perFrame) {
                int[] samples = new int[channels.length * Math.min(perFrame, n - at)];
                for (int i = 0; i < samples.length; i++) {
                    samples[i] = channels[i % channels.length][at + i / channels.length];
                }
                byte[] data = frame((command + 1) | 0x80, samples);
                if (garble && at == perFrame) data[data.length - 1]++;
                link.send(data);
            }
        } else if (frame[0] == (byte) (command + 2)) {
            erase();
            link.send(frame((command + 2) | 0x80));
        }
    }

    /** type, payload, then the low byte of the sum of all before it. */
    private static byte[] frame(int type, int... payload) {
        byte[] frame = new byte[payload.length + 2];
        frame[0] = (byte) type;
        for (int i = 0; i < payload.length; i++) frame[i + 1] = (byte) payload[i];
        for (int i = 0; i < frame.length - 1; i++) frame[frame.length - 1] += frame[i];
        return frame;
    }
}
