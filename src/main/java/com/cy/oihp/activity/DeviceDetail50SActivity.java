package com.cy.oihp.activity;

import android.bluetooth.BluetoothDevice;

import com.cy.oihp.R;
import com.cy.oihp.data.DeviceData;
import com.cy.oihp.data.NewDeviceAllData;
import com.cy.oihp.data.NewDeviceSpo2Data;
import com.cy.oihp.data.NewPatientInfo;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The SpO211 oximeter: its SpO2 and pulse recording, kept offline as {"spos": ...}, the patient
 * asked for with MyInfoSubmit where "10", uploaded with device type 17 and case type 24. Giving up
 * in the patient choice ("receiver_action_finish_50s") closes the screen.
 *
 * Commands (RecordingDeviceActivity gives the frames): 0x10 start and size (answer 0x90), 0x11
 * samples (answers 0x91, each with up to 9 samples of spo2, pulse), 0x12 delete (answer 0x92).
 */
public class DeviceDetail50SActivity extends RecordingDeviceActivity {

    private NewDeviceSpo2Data spos;

    public DeviceDetail50SActivity() {
        super(0x10, "10", DeviceData.TYPE_KT_3, 24, R.string.device_4, R.mipmap.device_50s, "receiver_action_finish_50s");
    }

    @Override
    public void initData() {
        BluetoothDevice device = getIntent().getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        address = did = device.getAddress();
        name = getIntent().getStringExtra("EXTRA_device_name");
        super.initData();
    }

    @Override
    protected void newRecord(Calendar start) {
        spos = new NewDeviceSpo2Data();
        spos.start_time = startTime;
        spos.Data = new ArrayList<Integer>();
    }

    @Override
    protected int addSamples(byte[] frame) {
        // Samples are stored as spo2, pulse pairs, e.g. 97,70,98,72.
        for (int i = 1; i + 1 < frame.length - 1; i += 2) {
            spos.Data.add(frame[i] & 0xff);
            spos.Data.add(frame[i + 1] & 0xff);
        }
        return spos.Data.size() / 2;
    }

    @Override
    protected int[] fillRecord(NewDeviceAllData allData) {
        spos.mStartCollectTime = mStartCollectTime;
        spos.mEndCollectTime = mEndCollectTime;
        spos.did = did;
        spos.sn_name = name;
        spos.deviceType = deviceType;
        spos.element_num = 2;
        allData.spos = spos;
        int last = spos.Data.size() - 2;
        return new int[]{spos.Data.get(last), spos.Data.get(last + 1)};
    }

    @Override
    protected void setPatient(NewPatientInfo patient) {
        spos.PatientInfo = patient;
    }
}
