package com.cy.oihp.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cy.oihp.R;
import com.cy.oihp.bluetooth.BluetoothLeService;
import com.cy.oihp.data.DeviceTestData;
import com.cy.oihp.data.NewDeviceAllData;
import com.cy.oihp.data.NewDeviceSpo2Data;
import com.cy.oihp.data.NewPatientInfo;
import com.cy.oihp.data.Result;
import com.cy.oihp.data.UpLoadData;
import com.cy.oihp.data.UserData;
import com.cy.oihp.net.BaseVolley;
import com.cy.oihp.utils.Base64;
import com.cy.oihp.utils.JsonUtils;
import com.cy.oihp.utils.Preferences;
import com.cy.oihp.utils.Utils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The SpO211 oximeter over Bluetooth LE (BluetoothLeService): connects, reads the SpO2 and pulse
 * recording that the device holds, keeps it offline under the signed-in user's mobile as
 * {"spos": ...} (key: its start time in seconds), has the device delete it, asks for the patient
 * (MyInfoSubmit, where "10") and uploads it (device type 17, case type 24); the offline copy is
 * removed once the server has it. Giving up in the patient choice ("receiver_action_finish_50s")
 * closes the screen.
 *
 * Frames, both ways: [type][payload][sum], sum being the low byte of the sum of the bytes before
 * it (Utils.CalcSum). The app writes 0x10 (the recording's start and size), 0x11 (its samples),
 * 0x12 (delete it). The device answers 0x90 yy MM dd HH mm ss n(2 bytes, low first), n being the
 * number of samples (0: nothing recorded); then 0x91 frames, one after another, each with up to
 * 9 samples of spo2, pulse, until n are sent; and 0x92 once deleted. A frame whose sum is wrong
 * ends the sync.
 */
public class DeviceDetail50SActivity extends BaseActivity {

    private final static String TAG = "BLE";
    private final static byte GET_SIZE = 0x10, GET_DATA = 0x11, DELETE = 0x12;
    private final static byte SIZE = (byte) 0x90, DATA = (byte) 0x91, DELETED = (byte) 0x92;

    private BluetoothDevice mCurrentDevice;
    private String mName;
    private BluetoothLeService mBluetoothLeService;
    private BaseVolley volley;
    private UserData user;
    private SharedPreferences datale;

    private TextView mDeviceStatus;
    private TextView mSpo2;
    private TextView mPulseRate;
    private TextView collecttime;

    private NewDeviceAllData allData = new NewDeviceAllData();
    private NewDeviceSpo2Data spos;
    private int mCount;
    private long mStartCollectTime;
    // The sync has ended (read, empty or failed): a dropped link is then no failure.
    private boolean bDone = false;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                finish();
                return;
            }
            mBluetoothLeService.connect(mCurrentDevice.getAddress());
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("receiver_action_finish_50s".equals(action)) {
                finish();
            } else if (BluetoothLeService.ACTION_GATT_CONNECTING.equals(action)) {
                updateStatus(R.string.device_connecting, "#88cb00", R.id.device_sync_process);
            } else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                updateStatus(R.string.device_on_line, "#2995f7", R.id.device_point_caiji_data);
                mStartCollectTime = System.currentTimeMillis();
                write(GET_SIZE);
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                if (bDone) {
                    mDeviceStatus.setText(R.string.device_off_line);
                    mDeviceStatus.setTextColor(Color.parseColor("#A8A8A8"));
                } else {
                    updateStatus(R.string.device_off_line, "#A8A8A8", R.id.device_sync_retry);
                    showFailureNotify(getString(R.string.device_connect_error) + "...");
                }
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                onFrame(intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA_RAW));
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.device_detail);
    }

    @Override
    public void findIDs() {
        mDeviceStatus = (TextView) findViewById(R.id.device_status);
        mSpo2 = (TextView) findViewById(R.id.device_spo2);
        mPulseRate = (TextView) findViewById(R.id.device_pulse_rate);
        collecttime = (TextView) findViewById(R.id.collecttime);
        ((TextView) findViewById(R.id.bar_title)).setText(R.string.sync_data);
        ((TextView) findViewById(R.id.device_name)).setText(R.string.device_4);
        ((ImageView) findViewById(R.id.device_img)).setImageResource(R.mipmap.device_50s);
    }

    @Override
    public void initData() {
        user = Preferences.getUserInfo();
        volley = BaseVolley.getInstance(this);
        mCurrentDevice = getIntent().getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        mName = getIntent().getStringExtra("EXTRA_device_name");
        ((TextView) findViewById(R.id.device_id)).setText(mName);
        updateStatus(R.string.device_connecting, "#88cb00", R.id.device_sync_process);

        // Registered until the screen is destroyed: the give-up broadcast comes while the patient
        // choice is on top.
        IntentFilter filter = new IntentFilter("receiver_action_finish_50s");
        filter.addAction(BluetoothLeService.ACTION_GATT_CONNECTING);
        filter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        registerReceiver(mReceiver, filter);
        bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void setListener() {
        findViewById(R.id.bar_left_image).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bar_left_image) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
        }
        unbindService(mServiceConnection);
        mBluetoothLeService = null;
        super.onDestroy();
    }

    /** The status text and its colour, and the one status label shown. */
    private void updateStatus(int text, String color, int label) {
        mDeviceStatus.setText(text);
        mDeviceStatus.setTextColor(Color.parseColor(color));
        showStatusLabel(label);
    }

    private void showStatusLabel(int id) {
        hideView(R.id.device_sync_process);
        hideView(R.id.device_point_caiji_data);
        hideView(R.id.device_sync_status);
        hideView(R.id.device_sync_retry);
        hideView(R.id.device_sync_nodata);
        hideView(R.id.device_sync_progress);
        showView(id);
    }

    private void write(byte command) {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.write(new byte[]{command, Utils.CalcSum(new byte[]{command})});
        }
    }

    /** Ends the sync: the label, the notice, and the link dropped. */
    private void stop(int label) {
        bDone = true;
        showStatusLabel(label);
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
        }
    }

    /** One frame from the device (see the frame format above). */
    private void onFrame(byte[] frame) {
        if (frame == null || frame.length < 2
                || Utils.CalcSum(Arrays.copyOf(frame, frame.length - 1)) != frame[frame.length - 1]) {
            Logger.t(TAG, 1).e("Bad frame: " + Arrays.toString(frame));
            stop(R.id.device_sync_retry);
            showFailureNotify(getString(R.string.device_collect_error) + getString(R.string.sync_data_error_tip));
            return;
        }
        if (frame[0] == SIZE) {
            mCount = (frame[7] & 0xff) | (frame[8] & 0xff) << 8;
            if (mCount == 0) {
                stop(R.id.device_sync_nodata);
                showInfoNotify(getString(R.string.device_collect_nodata) + "...");
                return;
            }
            Calendar c = Calendar.getInstance();
            c.set(2000 + frame[1], frame[2] - 1, frame[3], frame[4], frame[5], frame[6]);
            spos = new NewDeviceSpo2Data();
            spos.start_time = c.getTimeInMillis() / 1000;
            spos.Data = new ArrayList<Integer>();
            write(GET_DATA);
        } else if (frame[0] == DATA) {
            // Samples are stored as spo2, pulse pairs, e.g. 97,70,98,72.
            for (int i = 1; i + 1 < frame.length - 1; i += 2) {
                spos.Data.add(frame[i] & 0xff);
                spos.Data.add(frame[i + 1] & 0xff);
            }
            int got = spos.Data.size() / 2;
            showProgressNotify(getString(R.string.get_spo2_data) + " " + got + "/" + mCount + "...");
            if (got >= mCount) {
                collected();
            }
        } else if (frame[0] == DELETED) {
            mBluetoothLeService.disconnect();
            startActivityForResult(new Intent(this, MyInfoSubmit.class).putExtra("where", "10"), 1001);
        }
    }

    /** All samples are in: the record is shown and kept offline, then the device deletes it. */
    private void collected() {
        bDone = true;
        spos.mStartCollectTime = mStartCollectTime;
        spos.mEndCollectTime = System.currentTimeMillis();
        spos.did = mCurrentDevice.getAddress();
        spos.sn_name = mName;
        spos.deviceType = 17;
        spos.element_num = 2;
        allData.spos = spos;
        hideView(R.id.device_point_caiji_data);
        showView(R.id.collecttime_layout);
        collecttime.setText(Utils.getTimeDifference(spos.mStartCollectTime, spos.mEndCollectTime));
        int last = spos.Data.size() - 2;
        mSpo2.setText(spos.Data.get(last) + "");
        mPulseRate.setText(spos.Data.get(last + 1) + "");

        datale = getSharedPreferences(user.mobile, MODE_PRIVATE);
        datale.edit().putString(spos.start_time + "", JsonUtils.toJson(allData)).commit();
        showSuccessNotify(getString(R.string.device_collect_success) + "...");
        write(DELETE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1001 || resultCode != RESULT_OK) {
            return;
        }
        spos.PatientInfo = (NewPatientInfo) data.getSerializableExtra("user");
        String json = JsonUtils.toJson(allData);
        datale.edit().putString(spos.start_time + "", json).commit();
        DeviceTestData body = new DeviceTestData();
        try {
            body.base64 = Base64.encode(Utils.Compress.byteCompress(json.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        volley.upLoadData(spos.PatientInfo.getCustomer_id(), 17, user.uname, spos.did, spos.sn_name,
                (spos.mEndCollectTime - spos.mStartCollectTime) + "", "1", System.currentTimeMillis() + "", 24,
                body, new UploadResult());
        showStatusLabel(R.id.device_sync_progress);
        showProgressNotify(R.string.loading);
    }

    private class UploadResult implements BaseVolley.ResponseListener<UpLoadData> {
        @Override
        public void onResponse(Result<UpLoadData> response) {
            if (response != null && response.isSuccess()) {
                datale.edit().remove(spos.start_time + "").commit();
                showStatusLabel(R.id.device_sync_status);
                showSuccessNotify(getString(R.string.device_upload_success) + "...");
            } else {
                hideView(R.id.device_sync_progress);
                showFailureNotify(getString(R.string.device_upload_fail) + "...");
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            hideView(R.id.device_sync_progress);
            showFailureNotify(getString(R.string.device_upload_fail) + getString(R.string.upload_data_error_tip));
        }
    }
}
