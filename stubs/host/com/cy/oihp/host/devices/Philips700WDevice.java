/*
 * Stand-in for a 700W sleep oximeter near the phone, advertising as "700W_0001" (see Device).
 * Over GATT (GattPeripheral is its radio) it speaks the small protocol that
 * DeviceDetail4PhilipsActivity describes: it holds one night, an epoch a minute for six hours
 * begun eight hours before it is installed, each with a sleep stage (0 awake, 1 REM, 2 light,
 * 3 deep), SpO2 and pulse; it tells the night's start and size, streams its epochs six to a
 * frame, and empties it when told to delete. A test may set garble, and the second frame of
 * epochs then reaches the phone with a wrong sum, as on a noisy link.
 */
package com.cy.oihp.host.devices;

import android.app.Application;

import java.util.Calendar;

public class Philips700WDevice extends Device implements GattPeripheral.Protocol {

    private static final int PER_FRAME = 6;
    private static final int[] CYCLE = {0, 2, 2, 3, 3, 2, 1, 1, 2};

    /** The night: its start (yy, MM, dd, HH, mm, ss) and epochs. */
    public final byte[] start = new byte[6];
    public byte[] stage;
    public byte[] spo2;
    public byte[] pulse;
    public boolean garble;

    public Philips700WDevice() {
        super("700W_0001", "C0:A0:70:00:00:01", -70);
    }

    @Override
    public void install(Application app) {
        super.install(app);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, -8);
        c.set(Calendar.SECOND, 0);
        start[0] = (byte) (c.get(Calendar.YEAR) % 100);
        start[1] = (byte) (c.get(Calendar.MONTH) + 1);
        start[2] = (byte) c.get(Calendar.DAY_OF_MONTH);
        start[3] = (byte) c.get(Calendar.HOUR_OF_DAY);
        start[4] = (byte) c.get(Calendar.MINUTE);
        start[5] = (byte) c.get(Calendar.SECOND);
        int n = 6 * 60;
        stage = new byte[n];
        spo2 = new byte[n];
        pulse = new byte[n];
        for (int i = 0; i < n; i++) {
            stage[i] = (byte) CYCLE[(i / 10) % CYCLE.length];
            spo2[i] = (byte) (95 + i % 3 - (stage[i] == 1 ? 3 : 0));
            pulse[i] = (byte) (66 - 3 * stage[i] + i % 4);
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
            case 0x20:
                link.send(SpO211Device.frame(0xA0, start[0], start[1], start[2], start[3], start[4], start[5], n & 0xff, n >> 8));
                break;
            case 0x21:
                for (int at = 0; at < n; at += PER_FRAME) {
                    int[] epochs = new int[3 * Math.min(PER_FRAME, n - at)];
                    for (int i = 0; i < epochs.length / 3; i++) {
                        epochs[3 * i] = stage[at + i];
                        epochs[3 * i + 1] = spo2[at + i];
                        epochs[3 * i + 2] = pulse[at + i];
                    }
                    byte[] frame = SpO211Device.frame(0xA1, epochs);
                    if (garble && at == PER_FRAME) frame[frame.length - 1]++;
                    link.send(frame);
                }
                break;
            case 0x22:
                stage = new byte[0];
                spo2 = new byte[0];
                pulse = new byte[0];
                link.send(SpO211Device.frame(0xA2));
                break;
            default:
                break;
        }
    }
}
