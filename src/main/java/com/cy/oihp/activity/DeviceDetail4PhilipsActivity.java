package com.cy.oihp.activity;

import com.cy.oihp.R;
import com.cy.oihp.data.NewDeviceAllData;
import com.cy.oihp.data.NewDeviceFLPData;
import com.cy.oihp.data.NewDeviceFLPDetailData;
import com.cy.oihp.data.NewPatientInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The 700W sleep oximeter: the night it recorded (sleep stage, SpO2 and pulse of each epoch),
 * kept offline as {"flp": ...}, the patient asked for with MyInfoSubmit where "7", uploaded with
 * device type 15 and case type 22.
 *
 * Commands (RecordingDeviceActivity gives the frames): 0x20 start and size (answer 0xA0), 0x21
 * epochs (answers 0xA1, each with up to 6 epochs of stage (0 awake, 1 REM, 2 light, 3 deep),
 * spo2, pulse), 0x22 delete (answer 0xA2).
 */
public class DeviceDetail4PhilipsActivity extends RecordingDeviceActivity {

    private NewDeviceFLPData flp;
    private NewDeviceFLPDetailData night;

    public DeviceDetail4PhilipsActivity() {
        super(0x20, "7", 15, 22, R.string.device_philips, R.mipmap.device_philips_130, null);
    }

    @Override
    public void initData() {
        name = getIntent().getStringExtra("DEVICE_NAME");
        address = getIntent().getStringExtra("DEVICE_ADDRESS");
        did = getIntent().getStringExtra("sn");
        super.initData();
    }

    @Override
    protected void newRecord(Calendar start) {
        flp = new NewDeviceFLPData();
        flp.start_time = startTime;
        night = new NewDeviceFLPDetailData();
        night.Time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(start.getTime());
        night.DeviceCode = did;
        flp.Data.add(night);
    }

    @Override
    protected int addSamples(byte[] frame) {
        for (int i = 1; i + 2 < frame.length - 1; i += 3) {
            night.SleepStageList.add(frame[i] & 0xff);
            night.Spo2List.add(frame[i + 1] & 0xff);
            night.PulseList.add(frame[i + 2] & 0xff);
        }
        return night.Spo2List.size();
    }

    @Override
    protected int[] fillRecord(NewDeviceAllData allData) {
        flp.mStartCollectTime = mStartCollectTime;
        flp.mEndCollectTime = mEndCollectTime;
        flp.did = did;
        flp.sn_name = name;
        flp.devicename = name;
        flp.deviceType = deviceType;
        allData.flp = flp;
        return new int[]{(Integer) night.Spo2List.get(night.Spo2List.size() - 1),
                (Integer) night.PulseList.get(night.PulseList.size() - 1)};
    }

    @Override
    protected void setPatient(NewPatientInfo patient) {
        flp.PatientInfo = patient;
    }
}
