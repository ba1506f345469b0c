package com.cy.oihp.activity;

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

import java.util.Arrays;
import java.util.Calendar;

/**
 * A device over Bluetooth LE (BluetoothLeService) that holds one recording: connects, reads the
 * recording, keeps it offline under the signed-in user's mobile (key: its start time in seconds),
 * has the device delete it, asks for the patient (MyInfoSubmit) and uploads it; the offline copy is
 * removed once the server has it. Each device screen gives the record's shape and its commands.
 *
 * Frames, both ways: [type][payload][sum], sum being the low byte of the sum of the bytes before
 * it (Utils.CalcSum). The app writes the command code (the recording's start and size), code + 1
 * (its samples), code + 2 (delete it). The device answers with the command's code | 0x80:
 * yy MM dd HH mm ss n(2 bytes, low first), n being the number of samples (0: nothing recorded);
 * then frames of samples (code + 1 | 0x80), one after another, until n are sent; and
 * code + 2 | 0x80 once deleted. A frame whose sum is wrong ends the sync.
 */
public abstract class RecordingDeviceActivity extends BaseActivity {

    private final static String TAG = "BLE";

    private final byte getSize, getData, delete;
    private final String where;
    private final int caseType, nameRes, imageRes;
    /** The record's deviceType, also the upload's device type. */
    protected final int deviceType;
    private final String finishAction;

    /** Set by the screen before initData runs here: the link's address, the device id, its name. */
    protected String address, did, name;
    /** The recording's start in seconds, and when the collection began and ended. */
    protected long startTime, mStartCollectTime, mEndCollectTime;

    private BluetoothLeService mBluetoothLeService;
    private BaseVolley volley;
    private UserData user;
    private SharedPreferences datale;
    private TextView mDeviceStatus;
    private TextView mSpo2;
    private TextView mPulseRate;
    private TextView collecttime;
    private final NewDeviceAllData allData = new NewDeviceAllData();
    private NewPatientInfo patient;
    private int mCount;
    // The sync has ended (read, empty or failed): a dropped link is then no failure.
    private boolean bDone = false;

    /**
     * command: the first of the device's three command codes; where, deviceType, caseType: how the
     * patient is asked for and the record uploaded; finishAction: a broadcast that closes the
     * screen, or null.
     */
    protected RecordingDeviceActivity(int command, String where, int deviceType, int caseType,
                                      int nameRes, int imageRes, String finishAction) {
        this.getSize = (byte) command;
        this.getData = (byte) (command + 1);
        this.delete = (byte) (command + 2);
        this.where = where;
        this.deviceType = deviceType;
        this.caseType = caseType;
        this.nameRes = nameRes;
        this.imageRes = imageRes;
        this.finishAction = finishAction;
    }

    /** A new, empty record that starts at start (startTime is set). */
    protected abstract void newRecord(Calendar start);

    /** Adds the samples of one data frame ([type][samples...][sum]); returns how many are in. */
    protected abstract int addSamples(byte[] frame);

    /** Fills in the finished record, puts it into allData, and returns its last {spo2, pulse}. */
    protected abstract int[] fillRecord(NewDeviceAllData allData);

    protected abstract void setPatient(NewPatientInfo patient);

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                finish();
                return;
            }
            mBluetoothLeService.connect(address);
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
            if (action.equals(finishAction)) {
                finish();
            } else if (BluetoothLeService.ACTION_GATT_CONNECTING.equals(action)) {
                updateStatus(R.string.device_connecting, "#88cb00", R.id.device_sync_process);
            } else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                updateStatus(R.string.device_on_line, "#2995f7", R.id.device_point_caiji_data);
                mStartCollectTime = System.currentTimeMillis();
                write(getSize);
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
        ((TextView) findViewById(R.id.device_name)).setText(nameRes);
        ((ImageView) findViewById(R.id.device_img)).setImageResource(imageRes);
    }

    @Override
    public void initData() {
        user = Preferences.getUserInfo();
        volley = BaseVolley.getInstance(this);
        ((TextView) findViewById(R.id.device_id)).setText(name);
        updateStatus(R.string.device_connecting, "#88cb00", R.id.device_sync_process);

        // Registered until the screen is destroyed: a finishing broadcast comes while the patient
        // choice is on top.
        IntentFilter filter = new IntentFilter(BluetoothLeService.ACTION_GATT_CONNECTING);
        filter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        if (finishAction != null) filter.addAction(finishAction);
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
        if (frame[0] == (byte) (getSize | 0x80)) {
            mCount = (frame[7] & 0xff) | (frame[8] & 0xff) << 8;
            if (mCount == 0) {
                stop(R.id.device_sync_nodata);
                showInfoNotify(getString(R.string.device_collect_nodata) + "...");
                return;
            }
            Calendar c = Calendar.getInstance();
            c.set(2000 + frame[1], frame[2] - 1, frame[3], frame[4], frame[5], frame[6]);
            startTime = c.getTimeInMillis() / 1000;
            newRecord(c);
            write(getData);
        } else if (frame[0] == (byte) (getData | 0x80)) {
            int got = addSamples(frame);
            showProgressNotify(getString(R.string.get_spo2_data) + " " + got + "/" + mCount + "...");
            if (got >= mCount) {
                collected();
            }
        } else if (frame[0] == (byte) (delete | 0x80)) {
            mBluetoothLeService.disconnect();
            startActivityForResult(new Intent(this, MyInfoSubmit.class).putExtra("where", where), MyInfoSubmit.REQUEST_CODE);
        }
    }

    /** All samples are in: the record is shown and kept offline, then the device deletes it. */
    private void collected() {
        bDone = true;
        mEndCollectTime = System.currentTimeMillis();
        int[] last = fillRecord(allData);
        hideView(R.id.device_point_caiji_data);
        showView(R.id.collecttime_layout);
        collecttime.setText(Utils.getTimeDifference(mStartCollectTime, mEndCollectTime));
        mSpo2.setText(last[0] + "");
        mPulseRate.setText(last[1] + "");

        datale = getSharedPreferences(user.mobile, MODE_PRIVATE);
        datale.edit().putString(startTime + "", JsonUtils.toJson(allData)).commit();
        showSuccessNotify(getString(R.string.device_collect_success) + "...");
        write(delete);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != MyInfoSubmit.REQUEST_CODE || resultCode != RESULT_OK) {
            return;
        }
        patient = (NewPatientInfo) data.getSerializableExtra("user");
        setPatient(patient);
        String json = JsonUtils.toJson(allData);
        datale.edit().putString(startTime + "", json).commit();
        DeviceTestData body = new DeviceTestData();
        try {
            body.base64 = Base64.encode(Utils.Compress.byteCompress(json.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        volley.upLoadData(patient.getCustomer_id(), deviceType, user.uname, did, name,
                (mEndCollectTime - mStartCollectTime) + "", "1", System.currentTimeMillis() + "", caseType,
                body, new UploadResult());
        showStatusLabel(R.id.device_sync_progress);
        showProgressNotify(R.string.loading);
    }

    private class UploadResult implements BaseVolley.ResponseListener<UpLoadData> {
        @Override
        public void onResponse(Result<UpLoadData> response) {
            if (response != null && response.isSuccess()) {
                datale.edit().remove(startTime + "").commit();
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
