/*
 * Runs one Bluetooth LE session with a single device chosen by the previous screen: it binds
 * BluetoothLeService, listens for its GATT broadcasts and writes DeviceCommand packets one at a
 * time. Each notification goes through DevicePackManager.arrangeMessage, and the returned code
 * picks the next command in a fixed chain: set time, set step time, continuous pulse, SpO2 and
 * movement fragments, a verify code, single SpO2 points, then ECG records. The decoded records are
 * turned into NewDeviceAllData on an AsyncTask and stored as JSON in SharedPreferences. The
 * continuous data is then deleted from the device and the MyInfoSubmit form opens; its result
 * triggers the compressed, Base64-encoded uploads through BaseVolley. Boolean flags shared by the
 * receiver, the status switch and the upload listeners (bSuccess, bNoData, bCanceled, bHasOldData)
 * decide which status transitions may still change the screen.
 */
package com.cy.oihp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.contec.jar.cms50k.DeviceCommand;
import com.contec.jar.cms50k.DeviceDataECG;
import com.contec.jar.cms50k.DevicePackManager;
import com.contec.jar.cms50k.MinData;
import com.cy.oihp.R;
import com.cy.oihp.bluetooth.BluetoothLeService;
import com.cy.oihp.bluetooth.BluetoothSPP;
import com.cy.oihp.data.DeviceData;
import com.cy.oihp.data.DeviceDetailData;
import com.cy.oihp.data.DeviceTestData;
import com.cy.oihp.data.NewDeviceAllData;
import com.cy.oihp.data.NewDeviceECGData;
import com.cy.oihp.data.NewDeviceECGDetailData;
import com.cy.oihp.data.NewDeviceSpo2Data;
import com.cy.oihp.data.NewPatientInfo;
import com.cy.oihp.data.ResponseDeviceData;
import com.cy.oihp.data.UpLoadData;
import com.cy.oihp.data.UserData;
import com.cy.oihp.net.BaseVolley;
import com.cy.oihp.net.DeviceApi;
import com.cy.oihp.utils.Base64;
import com.cy.oihp.utils.JsonUtils;
import com.cy.oihp.utils.Preferences;
import com.cy.oihp.utils.Utils;
import com.cy.oihp.widget.ChooseDataTypeDialog;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;

import uk.co.alt236.bluetoothlelib.util.ByteUtils;

public class DeviceDetail4LeActivity extends BaseActivity
        implements BluetoothSPP.OnDataReceivedListener, View.OnClickListener, BluetoothSPP.BluetoothStateListener {

    // All param
    private final static String TAG = "BLE";
    /**
     * SharedPreferences file and keys used by getLastSaveDeviceData and saveLastData to keep the
     * last dashboard values between sessions; each save rewrites all four keys.
     */
    private final static String SP_NAME_DEVICE_DATA = "device_data";
    private final static String SP_KEY_PULSE_RATE = "pulse_rate";
    private final static String SP_KEY_SPO2 = "spo2";
    private final static String SP_KEY_BLOOD_PRESSURE = "blood_pressure";
    private final static String SP_KEY_CALORIES = "calories";

    private final static String DEVICE_COLLECTED_DATA = "DEVICE_COLLECTED_DATA";

    // Time out in seconds.
    private final static int SYNC_TIMEOUT_SECONDS = 10 * 60;
    private final static int CONNECT_TIMEOUT_SECONDS = 1 * 60;
    /**
     * Used by disconnectDeviceService: 5 seconds becomes a 5000 ms delay before
     * BluetoothLeService.disconnect() is called.
     */
    private final static int DISCONNECT_DELAY_SECONDS = 5;

    /**
     * Counts reconnects made for PROCESSING_SYNCERROR and PROCESSING_RETRY. Values 0 to 4 trigger
     * another connectDeviceService, so five reconnects run in a row; at 5 the next failure resets
     * it to 0, schedules a disconnect and shows the retry label.
     */
    private int mRetry = 0;
    /**
     * Filled in onCreate with the device name, its address as did, and a deviceType taken from the
     * name prefix; the gen and upload code copies these fields into every record it builds.
     */
    private DeviceData mDeviceData = new DeviceData();

    private DeviceApi mApi = new DeviceApi(this);

    /**
     * Collects the SpO2 series, SpO2 point data and, until processAllData separates it, the ECG
     * data. onActivityResult attaches the patient info, serializes this object and uploads it as
     * the SpO2 payload.
     */
    NewDeviceAllData allData = new NewDeviceAllData();
    /**
     * Holds only the ECG part, so ECG is stored and uploaded apart from the SpO2 payload in
     * allData; its stored key is the start_time of the first ECG detail record.
     */
    NewDeviceAllData allECGData = new NewDeviceAllData();

    // View This
    private TextView mDeviceName;
    private TextView mDeviceSN;

    /**
     * Comes from the EXTRA_DEVICE parcelable; its address is what connectDeviceService passes to
     * the service.
     */
    private BluetoothDevice mCurrentDevice;
    /**
     * Set in onServiceConnected and cleared on service disconnect and in onDestroy; most command
     * writers use it without a null check, so they rely on the service being bound while a sync
     * runs.
     */
    private BluetoothLeService mBluetoothLeService;

    /**
     * Parses every notification in arrangeMessage and keeps the decoded records (mSpo2h, mEcgs,
     * mEcg, mPedometerJar, minDatas) that the gen methods read after the chain ends; one instance
     * exists per activity.
     */
    private DevicePackManager mPackManager;
    /**
     * Shared BaseVolley instance that sends both uploads in onActivityResult.
     */
    private BaseVolley volley;


    // Device
    private ImageView mDeviceImage;
    private TextView mPulseRate;
    private TextView mSpo2;
    private TextView mBloodPressure;
    private TextView mCalories;
    private TextView mDeviceStatus;
    private TextView mSyncRetry;

    // All flag
    private boolean bDeviceConnected = false;
    /**
     * True from PROCESSING_SYNC until a connect, disconnect or sync error clears it.
     */
    private boolean bDeviceTransfer = false;
    /**
     * Set only by the PROCESSING_SUCCESS branch of updateUIStatus; afterwards every branch guarded
     * by !bSuccess is skipped, so a later disconnect or error changes only the status text.
     */
    private boolean bSuccess = false;
    /**
     * Set by the PROCESSING_NODATA and PROCESSING_POINTDATA branches; like bSuccess, it marks the
     * sync as finished and freezes the guarded branches.
     */
    private boolean bNoData = false;
    /**
     * Cleared in startSyncData; when set, a disconnect hides the progress message instead of
     * showing a failure, and a success shows the retry label.
     */
    private boolean bCanceled = false;
    /**
     * Set by either upload listener on failure. While true, startSyncData, connectDeviceService
     * and startSyncDeviceData stop early and show the old-data message, so no new sync starts
     * while stored JSON is still unsent.
     */
    private boolean bHasOldData = false;
    // first resume?
    private int bFirst = 1;
    /**
     * Reset to true at the start of each sync and cleared by finishDeviceFragmentData when any
     * pulse, SpO2 or movement array is non-empty. resetDeviceData reads it to choose between
     * sending delete commands and only disconnecting.
     */
    private boolean bFragmentDataEmpty = true;
    private boolean bFragmentDataDeleted = false;
    /**
     * Reset per sync and cleared by finishDeviceSegmentData when single SpO2 points, ECG points or
     * a pedometer day list exist.
     */
    private boolean bSegmentDataEmpty = true;
    /**
     * Set when the ECG chain reports that every record is received; finishDeviceSegmentData
     * combines it with bFragmentDataEmpty to open the form directly.
     */
    private boolean bEcgDataCompleted = false;
    /**
     * When true, onBackPressed asks for confirmation instead of finishing; it becomes true when
     * the first command is about to be sent and false on disconnect, on an upload response and on
     * the ECG-only finish.
     */
    private boolean confirmOnBack=false;

    private View mProgressLayout;
    private View mdeviceSyncStatus;
    private TextView collecttime;
    private LinearLayout collecttimeLayout;
    /**
     * Wall-clock milliseconds. mStartCollectTime is stamped in startSyncDeviceData and
     * mEndCollectTime in finishDeviceDataCollect; their difference is shown on screen and sent as
     * the duration string of each upload, and mStartUploadTime is stamped when the form returns.
     */
    private long mStartUploadTime = 0;
    private long mStartCollectTime = 0;
    private long mEndUploadTime = 0;
    private long mEndCollectTime = 0;
    /**
     * Read in initWidgets; user.mobile names the SharedPreferences file for stored payloads and
     * user.uname goes into each upload.
     */
    private UserData user;

    /**
     * Result of bindService; onDestroy only unbinds when this is true.
     */
    private boolean mServiceBound;

    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        // Runs on the main thread once binding completes; it is the point where the first connect
        // is started.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Logger.t(TAG, 1).d("onServiceConnected: Bluetooth service connected.");
            // The cast assumes the service returns its LocalBinder, that is, it runs in this
            // process.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // initialize() must succeed before connect can be used; on failure finish() is called.
            if (!mBluetoothLeService.initialize()) {
                Logger.t(TAG, 1).e("onServiceConnected: Unable to initialize Bluetooth");
                finish();
            }
            Logger.t(TAG, 1).i("onServiceConnected: startSyncData");
            // Starts the connection as soon as the service is ready; startSyncData does nothing
            // when old data is pending.
            startSyncData();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.t(TAG, 1).e("onServiceDisconnected：Bluetooth service disconnected.");
            mBluetoothLeService = null;
        }
    };

    // Handles various events fired by the Service.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
    // ACTION_DATA_AVAILABLE: received data from the device.
    // This can be a result of read or notification operations.
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Delivered on the main thread, so the flag changes here and in updateUIStatus happen
            // on one thread.
            final String action = intent.getAction();
            Logger.t(TAG, 1).v("BroadcastReceiver: " + action);

            // Nothing is sent on connect alone; the command chain waits for service discovery.
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                // Sync starts once the services are discovered
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // Clearing confirmOnBack lets back leave without the dialog once the link is gone.
                confirmOnBack= false;
                updateStatus(PROCESS_STATUS.PROCESSING_DISCONNECTED,":离线");
            } else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // The connected branch of updateUIStatus sets bDeviceConnected, which the data
                // branch below needs before it forwards any bytes.
                updateStatus(PROCESS_STATUS.PROCESSING_CONNECTED);

                // Try to query data
                new Handler().postDelayed(new Runnable() {
                    // Runs 500 ms after discovery and sends the first command of the chain (set
                    // time).
                    public void run() {
                        startSyncDeviceData();
                    }
                }, 500);
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                // The characteristic UUID is only logged; the decoding does not depend on it.
                String uuid = intent.getStringExtra(BluetoothLeService.EXTRA_UUID_CHAR);
                Logger.t(TAG, 1).v("Received from uuid: " + uuid);

                final byte[] rawValue = intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA_RAW);
                // Bytes are forwarded only while bDeviceConnected is set, so notifications
                // arriving after a connecting or disconnected status, or after the delayed
                // disconnect, are dropped.
                if ((rawValue != null) && (bDeviceConnected)) {

                    Logger.t(TAG, 1).v("Received data length: " + rawValue.length);

                    // Decode data
                    onDataReceived(rawValue, rawValue.length);
                }
            } else if (BluetoothLeService.ACTION_GATT_CONNECTING.equals(action)) {
                // The service reports a new connection attempt; the connecting branch clears both
                // link flags and shows the process label.
                updateStatus(PROCESS_STATUS.PROCESSING_CONNECTING);
            }
        }
    };

    /**
     * Returns false without side effects when the service is not bound, or after showing the
     * old-data message when unsent data is pending; otherwise it clears bCanceled and requests the
     * connection.
     */
    private boolean startSyncData() {
        if (bHasOldData) {
            displayProgress(PROCESS_STATUS.PROCESSING_HASOLDDATA);
            return false;
        }
        if (mBluetoothLeService == null) {
            return false;
        }
        bCanceled = false;
        connectDeviceService();
        return true;
    }

    /**
     * Connect to device service
     */
    private boolean connectDeviceService() {
        // The same checks are repeated because updateUIStatus calls this directly when it
        // reconnects after a sync error or retry.
        if (bHasOldData) {
            displayProgress(PROCESS_STATUS.PROCESSING_HASOLDDATA);
            return false;
        }
        if (mBluetoothLeService == null) {
            return false;
        }

        // Shows the connecting status first, which resets the link flags before the new attempt.
        updateStatus(PROCESS_STATUS.PROCESSING_CONNECTING);

        // The boolean is logged and returned but no caller checks it; the outcome comes back
        // through the broadcasts handled by mGattUpdateReceiver.
        final boolean result = mBluetoothLeService.connect(mCurrentDevice.getAddress());
        Logger.t(TAG, 1).d("Connect device service, result=" + result);
        return result;
    }

    /**
     * Disconnect from device service
     */
    private boolean disconnectDeviceService() {
        // The disconnect itself is delayed by DISCONNECT_DELAY_SECONDS. bDeviceConnected is cleared
        // only when that delayed run fires.
        if (mBluetoothLeService == null) {
            return false;
        }

        // Disconnect
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The service may have been released during the 5000 ms wait, so it is checked
                // again when the delayed run fires.
                if (mBluetoothLeService != null) {
                    mBluetoothLeService.disconnect();
                }
                // Cleared on the main looper, the same thread that reads it in the receiver; each
                // caller posts its own delayed run, so several may fire.
                bDeviceConnected = false;
            }
        }, DISCONNECT_DELAY_SECONDS * 1000);

        Logger.t(TAG, 1).d("DisConnect device service");
        return true;
    }

    /**
     * Start sync from device
     */
    private void startSyncDeviceData() {
        // Set before the old-data check, so back asks for confirmation even if the sync does not
        // start.
        confirmOnBack = true;
        if (bHasOldData) {
            displayProgress(PROCESS_STATUS.PROCESSING_HASOLDDATA);
            return;
        }

        // A sync starts only if the previous one did not end in success, no data or cancel. The
        // per-sync flags are reset here because the finish logic reads them after the last reply;
        // syncTime then sends the first command.
        if ((!bSuccess) && (!bNoData) && (!bCanceled)) {
            mStartCollectTime = System.currentTimeMillis();
            bFragmentDataEmpty = true;
            bFragmentDataDeleted = false;
            bSegmentDataEmpty = true;
            bEcgDataCompleted = false;
            syncTime();
        }

    }

    /**
     * Called from uploadDeviceData once SpO2 or ECG data exists. With continuous data it starts
     * the delete chain on the device: pulse delete, then in onDataReceived an SpO2 delete, which
     * then marks success, disconnects and opens the patient form. Without it the link is only
     * scheduled to close, because finishDeviceSegmentData has already opened the form.
     */
    private void resetDeviceData() {
        if (!bFragmentDataEmpty) {
            delFragmentData(FRAGMENT_TYPE.PULSE);
            Logger.t(TAG, 1).d("删除");
        } else {
            disconnectDeviceService();
        }
    }

    /**
     * Starts the continuous-data part of the chain by asking how much pulse data the device holds.
     */
    private void startSyncDeviceFragmentData() {
        syncFragmentSize(FRAGMENT_TYPE.PULSE);
    }

    /**
     * Starts the single-record part of the chain with a size request for SpO2 points; the ECG size
     * request follows from the SpO2 replies.
     */
    private void startSyncDeviceSegmentData() {
        syncDataSize(SEGMENT_TYPE.SPO2);
    }

    private void displayProgress(PROCESS_STATUS status) {
        displayProgress(status, "");
    }

    /**
     * Maps each status to a notify style and string; the tail, such as an error hint, is placed
     * before the trailing "..." or "。". Statuses without a case show nothing.
     */
    private void displayProgress(PROCESS_STATUS status, String tail) {
        // Skips the notify once the activity is finishing, since these calls can arrive from
        // delayed runs and network callbacks.
        if (isFinishing()) return;
        switch (status) {
            case PROCESSING_SPO2:
                showProgressNotify(getString(R.string.get_spo2_data) + tail + "...");
                break;
            case PROCESSING_PULSE:
                showProgressNotify(getString(R.string.get_pulse_data) + tail + "...");
                break;
            case PROCESSING_SPO2POINT:
                showProgressNotify(getString(R.string.get_spo2point_data) + tail + "...");
                break;
            case PROCESSING_ECG:
                showProgressNotify(getString(R.string.get_ecg_data) + tail + "...");
                break;
            case PROCESSING_ECG_COMPLETED:
                showProgressNotify(getString(R.string.ecg_data_process) + tail + "...");
                break;
            case PROCESSING_MOVE:
                showProgressNotify(getString(R.string.get_move_data) + tail + "...");
                break;
            case PROCESSING_STEP:
                showProgressNotify(getString(R.string.get_step_data) + tail + "...");
                break;
            case PROCESSING_DATAGEN:
                showProgressNotify(getString(R.string.process_collect_data) + tail + "...");
                break;
            case PROCESSING_SPO2DATAGEN:
                showProgressNotify(getString(R.string.process_spo2_data) + tail + "...");
                break;
            case PROCESSING_ECGDATAGEN:
                showProgressNotify(getString(R.string.process_ecg_data) + tail + "...");
                break;
            case PROCESSING_STEPDATAGEN:
                showProgressNotify(getString(R.string.process_step_data) + tail + "...");
                break;
            case PROCESSING_UPLOADING:
                showProgressNotify(getString(R.string.upload_collect_data) + tail + "...");
                break;
            case PROCESSING_DISCONNECTED:
                // A dropped link counts as a failure only while the sync is still open; after
                // success, no data or cancel the progress message is just hidden.
                if ((!bSuccess) && (!bNoData) && (!bCanceled)) {
                    showFailureNotify(getString(R.string.device_connect_error) + tail + "...");
                } else {
                    hideProgressNotify();
                }
                break;
            case PROCESSING_ERROR:
                showFailureNotify(getString(R.string.device_collect_error) + tail + "...");
                break;
            case PROCESSING_NODATA:
                showInfoNotify(getString(R.string.device_collect_nodata) + tail + "...");
                break;
            case PROCESSING_POINTDATA:
                showSuccessNotify(getString(R.string.device_collect_completed) + tail + "...");
                break;
            case PROCESSING_SUCCESS:
                showSuccessNotify(getString(R.string.device_collect_success) + tail + "...");
                break;
            case PROCESSING_CONNECTING:
                showProgressNotify(getString(R.string.device_connect_trying) + tail + "...");
                break;
            case PROCESSING_OLDDATA:
                showProgressNotify(getString(R.string.upload_old_data) + tail + "...");
                break;
            case PROCESSING_OLDDATASUCESS:
                showSuccessNotify(getString(R.string.upload_old_data_success) + tail + "。");
                break;
            case PROCESSING_HASOLDDATA:
                showInfoNotify(getString(R.string.upload_old_data_first) + tail + "。");
                break;
            default:
                break;
        }
    }

    private void updateStatus(PROCESS_STATUS status) {
        updateStatus(status, "");
    }

    /**
     * Posts to the UI thread so callers such as the upload listeners and the delayed runs can
     * report status from any thread; the isFinishing check avoids posting to a closing screen.
     */
    private void updateStatus(final PROCESS_STATUS status, final String tail) {
        if (isFinishing()) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUIStatus(status, tail);
            }
        });

    }

    /**
     * Hides the seven status panels and then shows the one given, so exactly one of them is
     * visible when the id is among them.
     */
    private void showStatusLabel(int id) {
        hideView(R.id.device_sync_process);
        hideView(R.id.device_sync_status);
        hideView(R.id.device_sync_retry);
        hideView(R.id.device_sync_nodata);
        hideView(R.id.device_sync_point_data);
        hideView(R.id.device_sync_progress);
        hideView(R.id.device_point_caiji_data);
        showView(id);
    }

    private void updateUIStatus(PROCESS_STATUS status) {
        updateUIStatus(status, "");
    }

    /**
     * Shows the message first, then updates the status text and flags. The text and colour change
     * unconditionally, while flag and panel changes are guarded by !bSuccess && !bNoData so a
     * finished sync keeps its final panel.
     */
    private void updateUIStatus(PROCESS_STATUS status, String tail) {

        // Display message
        displayProgress(status, tail);

        switch (status) {
            case PROCESSING_CONNECTING:
                mDeviceStatus.setText(R.string.device_connecting);
                mDeviceStatus.setTextColor(Color.parseColor("#88cb00"));

                // Connection flags are cleared only while the sync is open, so a reconnect after
                // the end cannot re-enable data forwarding.
                if ((!bSuccess) && (!bNoData)) {
                    bDeviceConnected = false;
                    bDeviceTransfer = false;

                    showStatusLabel(R.id.device_sync_process);

                }
                break;
            case PROCESSING_CONNECTED:
                mDeviceStatus.setText(R.string.device_on_line);
                mDeviceStatus.setTextColor(Color.parseColor("#2995f7"));

                // This flag is what lets mGattUpdateReceiver pass notifications on to
                // onDataReceived.
                if ((!bSuccess) && (!bNoData)) {
                    bDeviceConnected = true;

                    //开始同步
                    showStatusLabel(R.id.device_point_caiji_data);

                }
                break;
            case PROCESSING_DISCONNECTED:
                mDeviceStatus.setText(R.string.device_off_line);
                mDeviceStatus.setTextColor(Color.parseColor("#A8A8A8"));

                // An unexpected drop during an open sync schedules a disconnect and offers the
                // retry panel; a cancelled sync skips this.
                if ((!bSuccess) && (!bNoData) && (!bCanceled)) {
                    bDeviceConnected = false;
                    bDeviceTransfer = false;

                    disconnectDeviceService();
                    showStatusLabel(R.id.device_sync_retry);
                }
                break;
            case PROCESSING_SYNC:
                if ((!bSuccess) && (!bNoData)) {
                    bDeviceTransfer = true;

                    showStatusLabel(R.id.device_point_caiji_data);

                }
                break;
            // Example: first failure with mRetry 0 becomes 1 and reconnects; after five failures
            // mRetry is 5, so the sixth resets it to 0, schedules a disconnect and shows the retry
            // panel.
            case PROCESSING_SYNCERROR:
                if ((!bSuccess) && (!bNoData)) {
                    bDeviceTransfer = false;
                    if (mRetry < 5) {
                        mRetry++;
                        connectDeviceService();
                    } else {
                        mRetry = 0;
                        disconnectDeviceService();
                        showStatusLabel(R.id.device_sync_retry);
                    }
                }
                break;
            // Same reconnect budget as the sync-error branch, but bDeviceTransfer is left as it
            // is.
            case PROCESSING_RETRY:
                if ((!bSuccess) && (!bNoData)) {
                    if (mRetry < 5) {
                        mRetry++;
                        connectDeviceService();
                    } else {
                        mRetry = 0;
                        disconnectDeviceService();
                        showStatusLabel(R.id.device_sync_retry);
                    }
                }
                break;
            case PROCESSING_ONLINE:
                if ((!bSuccess) && (!bNoData)) {

                    //开始自动同步
                    showStatusLabel(R.id.device_sync_process);

                }
                break;
            case PROCESSING_OFFLINE:
                if ((!bSuccess) && (!bNoData)) {
                    disconnectDeviceService();
                    showStatusLabel(R.id.device_sync_retry);
                }
                break;
            // Resets the reconnect budget, so the next manual start gets five fresh attempts.
            case PROCESSING_ERROR:
                if ((!bSuccess) && (!bNoData)) {
                    mRetry = 0;
                    disconnectDeviceService();
                    showStatusLabel(R.id.device_sync_retry);
                }
                break;
            // Marks the sync finished with nothing read, then schedules a disconnect.
            case PROCESSING_NODATA:
                if ((!bSuccess) && (!bNoData)) {
                    bNoData = true;
                    Logger.t(TAG, 1).d("no any device data");

                    showStatusLabel(R.id.device_sync_nodata);

                    disconnectDeviceService();
                }
                break;
            // Only single SpO2 points were read; this ends the sync like the no-data case,
            // including bNoData, with its own panel.
            case PROCESSING_POINTDATA:
                if ((!bSuccess) && (!bNoData)) {
                    bNoData = true;
                    Logger.t(TAG, 1).d("have device point data");
                    showStatusLabel(R.id.device_sync_point_data);

                    disconnectDeviceService();
                }
                break;
            // Sets bSuccess once; later success calls from the second upload listener or the
            // delete chain reach this branch but are skipped by the guard.
            case PROCESSING_SUCCESS://上传成功
                if ((!bSuccess) && (!bNoData)) {
                    bSuccess = true;
                    Logger.t(TAG, 1).d("upload device data successful ");

                    // A sync cancelled before success still ends on the retry panel.
                    if (bCanceled) {
                        showStatusLabel(R.id.device_sync_retry);
                    } else {
                        showStatusLabel(R.id.device_sync_status);
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the pack manager and device fields must exist before binding,
        // because onServiceConnected can start the connection right away.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_detail);

        // Manager to packet and parse message
        mPackManager = new DevicePackManager();

        //创建联网对象 Volley库
        volley = BaseVolley.getInstance(this);

        // Get the devices property info
        final Bundle extras = getIntent().getExtras();
        // The device and its name come from the launching intent; without extras these fields keep
        // their defaults.
        if (extras != null) {
            mCurrentDevice = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
            // Finishing here returns before bindService, so mServiceBound stays false and
            // onDestroy does not unbind.
            if (mCurrentDevice == null) {
                finish();
                return;
            }

            String name = mCurrentDevice.getName();
            // Falls back to a name passed by the launcher when the Bluetooth device reports none.
            if (TextUtils.isEmpty(name)) {
                name = extras.getString("EXTRA_device_name");
            }

            // Without any name the device type cannot be chosen, so the user is asked to rescan
            // and the screen closes.
            if (TextUtils.isEmpty(name)) {

                showInfoNotify(R.string.rescan_device_collect);

                finish();
                return;
            }

            mDeviceData.name = name;
            mDeviceData.did = mCurrentDevice.getAddress();
            // The type follows from the name prefix; a name matching neither prefix leaves
            // deviceType at the DeviceData default, and initWidgets then sets no model text or
            // image.
            if (name.startsWith(DeviceData.DEVICE_1_NAME_PREFIX)) {
                mDeviceData.deviceType = DeviceData.TYPE_KT_1;
            } else if (name.startsWith(DeviceData.DEVICE_2_NAME_PREFIX)) {
                mDeviceData.deviceType = DeviceData.TYPE_KT_2;
            }
        }

        // Initialize View
        showProgressNotify(R.string.loading);
        // Must run before binding: it reads the user and looks up the views that the status and
        // dashboard code write to.
        initWidgets();

        // Bind to the service
        mServiceBound = bindService(new Intent(this, BluetoothLeService.class), mServiceConnection,
                BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // bFirst pairs this unregister with the register in onResume; after the first pause it
        // becomes 2, and from then on neither call runs.
        if (bFirst == 1) {
            unregisterReceiver(mGattUpdateReceiver);
            bFirst = 2;
        }

        // Restore phone status
        if (mWakeLock != null) {
            // Each onResume acquires a fresh lock and each onPause releases the current one.
            mWakeLock.release();
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onResume() {
        super.onResume();

        if (bFirst == 1) {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }

        // Keep screen light and cpu wake
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness and ON_AFTER_RELEASE
        // keeps it on for a short time after release, so the device stays awake during a long
        // transfer.
        @SuppressWarnings("deprecation")
        int flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
        // TAG is used as the lock tag.
        mWakeLock = powerManager.newWakeLock(flags, TAG);
        mWakeLock.acquire();

    }

    /**
     * The five actions match the branches of mGattUpdateReceiver; an action left out here would
     * never reach it.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTING);

        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * BaseActivity hooks left empty; the layout, views and listeners are set up in onCreate and
     * initWidgets.
     */
    @Override
    public void setContentView() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void findIDs() {

    }

    @Override
    public void initData() {

    }

    protected void processInitTask() {

    }

    private void initWidgets() {
        // The user must be stored before this screen opens, since user.mobile and user.uname are
        // used later without null checks.
        user = Preferences.getUserInfo();
        mPulseRate = (TextView) findViewById(R.id.device_pulse_rate);
        mSpo2 = (TextView) findViewById(R.id.device_spo2);
        mBloodPressure = (TextView) findViewById(R.id.device_blood_pressure);

        mDeviceStatus = (TextView) findViewById(R.id.device_status);
        mdeviceSyncStatus= findViewById(R.id.device_sync_status);
        collecttime = (TextView) findViewById(R.id.collecttime);
        collecttimeLayout = (LinearLayout) findViewById(R.id.collecttime_layout);

        mSyncRetry = (TextView) findViewById(R.id.device_sync_retry);

        mDeviceName = (TextView) findViewById(R.id.device_name);

        mDeviceSN = (TextView) findViewById(R.id.device_id);

        mDeviceImage = (ImageView) findViewById(R.id.device_img);

        // The name (not the address) is shown in the serial-number field.
        mDeviceSN.setText(mDeviceData.name);

        // Model text and image follow the deviceType chosen in onCreate.
        if (mDeviceData.deviceType == DeviceData.TYPE_KT_1) {
            mDeviceName.setText(R.string.device_1);
            mDeviceImage.setImageResource(R.mipmap.deviceimage1);
        } else if (mDeviceData.deviceType == DeviceData.TYPE_KT_2) {
            mDeviceName.setText(R.string.device_2);
            mDeviceImage.setImageResource(R.mipmap.deviceimage2);
        }

        // title
		findViewById(R.id.bar_left_image).setOnClickListener(this);

		// The title bar's back image is the only view registered with this activity as click
		// listener.
		TextView tv = (TextView) findViewById(R.id.bar_title);
		tv.setText(R.string.sync_data);

        // Overlay layout
        mProgressLayout = (View) findViewById(R.id.device_sync_progress);
        // Shows the connecting state before the service is bound, which also clears the link
        // flags.
        updateStatus(PROCESS_STATUS.PROCESSING_CONNECTING);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_image:
                finish();
                break;
            // Only resets the reconnect budget; no connection is started here.
            case R.id.device_sync_retry:
                mRetry = 0;
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Disconnects at once here, unlike the delayed disconnectDeviceService.
        if (mBluetoothLeService != null) {
            // Disconnect
            mBluetoothLeService.disconnect();
        }

        // An activity that finished in onCreate never bound the service.
        if (mServiceBound) {
            // Unbind service
            unbindService(mServiceConnection);
        }
        mBluetoothLeService = null;
        super.onDestroy();
    }

    /**
     * First command of each sync. The case 16 reply continues with syncStepTime, case 17 reports a
     * sync error. Nothing is sent when the service is unbound, and a null packet only shows a
     * toast.
     */
    private void syncTime() {
        byte[] data = DeviceCommand.SET_TIME();
        Logger.t(TAG, 1).i("Set Device Time: " + ByteUtils.byteArrayToHexString(data));
        if (mBluetoothLeService != null) {
            if (data != null) {
                mBluetoothLeService.write(data);
            } else {
                Toast.makeText(this, "时间校对错误", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void syncStepTime() {
        // The two arguments are passed as they are to the command builder.
        byte[] data = DeviceCommand.SET_STEP_TIME(0, 24);
        Logger.t(TAG, 1).d("Set Device Step Time: " + ByteUtils.byteArrayToHexString(data));
        mBluetoothLeService.write(data);
    }

    /**
     * Asks the device for the size of one single-record type; the SPO2 and ECG types are the ones
     * requested, and the reply is handled in onDataReceived.
     */
    private void syncDataSize(SEGMENT_TYPE type) {
        byte[] data = DeviceCommand.GET_DATA_SIZE(type.value());
        mBluetoothLeService.write(data);
    }

    /**
     * Builds the paging command for one single-record type; operate START, NEXT, RETRY or END
     * selects the step. PULSE has no case, so data stays null and nothing is written.
     */
    private void syncSegmentData(SEGMENT_TYPE type, OPERATE_TYPE operate) {
        byte[] data = null;
        switch (type) {
            case SPO2:
                data = DeviceCommand.GET_SPO2_POINT(operate.value());
                break;
            case STEP_DAY:
                data = DeviceCommand.GET_STEP_DAY(operate.value());
                break;
            case STEP_MIN_DATA:
                data = DeviceCommand.GET_STEP_MIN_DATA(operate.value());
                break;
            case STEP_MIN:
                data = DeviceCommand.GET_STEP_MIN(operate.value());
                break;
            case ECG_DATA:
                data = DeviceCommand.GET_ECG_DATA(operate.value());
                break;
            case ECG:
                data = DeviceCommand.GET_ECG_INFO(operate.value());
                break;
        }
        if (data != null) {
            mBluetoothLeService.write(data);
        }
    }

    /**
     * Asks how much continuous data of one kind is stored; the reply cases in onDataReceived start
     * the transfer or skip to the next kind.
     */
    private void syncFragmentSize(FRAGMENT_TYPE type) {
        byte[] data = DeviceCommand.GET_FRAGMENT_SIZE(type.value());
        mBluetoothLeService.write(data);

    }

    /**
     * Builds the transfer command for one continuous kind; every FRAGMENT_TYPE constant has a
     * case.
     */
    private void syncFragmentData(FRAGMENT_TYPE type, OPERATE_TYPE operate) {
        byte[] data = null;
        switch (type) {
            case PULSE:
                data = DeviceCommand.GET_PULSE_FRAGMENT(operate.value());
                break;
            case SPO2:
                data = DeviceCommand.GET_SPO2_FRAGMENT(operate.value());
                break;
            case MOVE:
                data = DeviceCommand.GET_MOVE_FRAGMENT(operate.value());
                break;
        }
        if (data != null) {
            mBluetoothLeService.write(data);
        }
    }

    /**
     * Sends the delete for one continuous kind; in onDataReceived case -64 follows a pulse delete
     * with the SpO2 delete, and case -63 ends the chain.
     */
    private void delFragmentData(FRAGMENT_TYPE type) {
        byte[] data = DeviceCommand.DEL_CONTINUOUS_DATA(type.value());
        mBluetoothLeService.write(data);
        Logger.t(TAG, 1).i("发送删除指令wwwwwwwwwwwwwwwwww");
    }

    private void getSPO2VerifyCode() {
        // With SpO2 samples present the device is asked for a verify code computed over
        // Spo2Segment, and case -49 then calls finishDeviceFragmentData; otherwise that step is
        // called directly.
        if ((mPackManager.mSpo2h != null) && (mPackManager.mSpo2h.Spo2Segment != null) && (mPackManager.mSpo2h.Spo2Segment.length > 0)) {
            byte[] data = DeviceCommand.GetCode(mPackManager.mSpo2h.Spo2Segment);
            mBluetoothLeService.write(data);
        } else {
            finishDeviceFragmentData();
        }
    }

    /**
     * End of the continuous part: bFragmentDataEmpty is cleared if any of the three arrays has
     * samples, which later decides whether delete commands are sent.
     */
    private void finishDeviceFragmentData() {

        if ((mPackManager.mSpo2h != null) && (mPackManager.mSpo2h.Spo2Segment != null) && (mPackManager.mSpo2h.Spo2Segment.length > 0)) {
            bFragmentDataEmpty = false;
            Logger.t(TAG, 1).i("Get SPO2 Data verify code: " + ByteUtils.byteArrayToHexString(mPackManager.mSpo2h.mCodedata));
            // Reads Spo2Time[0] to [5], so the time array must hold six entries whenever the SpO2
            // segment is non-empty.
            Logger.t(TAG, 1).i("Get SPO2 Data time: %d %d %d %d %d %d", mPackManager.mSpo2h.Spo2Time[0], mPackManager.mSpo2h.Spo2Time[1], mPackManager.mSpo2h.Spo2Time[2], mPackManager.mSpo2h.Spo2Time[3], mPackManager.mSpo2h.Spo2Time[4], mPackManager.mSpo2h.Spo2Time[5]);
            Logger.t(TAG, 1).i("Get SPO2 Data Length: " + mPackManager.mSpo2h.Spo2Segment.length);
        }

        if ((mPackManager.mSpo2h != null) && (mPackManager.mSpo2h.PulseSegment != null) && (mPackManager.mSpo2h.PulseSegment.length > 0)) {
            bFragmentDataEmpty = false;
            Logger.t(TAG, 1).i("Get PULSE Data Length: " + mPackManager.mSpo2h.PulseSegment.length);
        }

        if ((mPackManager.mSpo2h != null) && (mPackManager.mSpo2h.MovementPoint != null) && (mPackManager.mSpo2h.MovementPoint.length > 0)) {
            bFragmentDataEmpty = false;
            Logger.t(TAG, 1).i("Get MOVE Data Length: " + mPackManager.mSpo2h.MovementPoint.length);
        }

        // 增加获取单次数据的指令
        startSyncDeviceSegmentData();
    }

    /**
     * Reached after the ECG part, from case 113 directly or 200 ms after case 116. A non-null
     * pedometer day list counts as data even when it is empty.
     */
    private void finishDeviceSegmentData() {
        if ((mPackManager.mSpo2h != null) && (mPackManager.mSpo2h.Spo2Point != null) && (mPackManager.mSpo2h.Spo2Point.size() > 0)) {
            bSegmentDataEmpty = false;
        }
        if ((mPackManager.mEcg != null) && (mPackManager.mEcg.Point_data != null) && (mPackManager.mEcg.Point_data.length > 0)) {
            bSegmentDataEmpty = false;
        }
        if ((mPackManager.mPedometerJar != null) && (mPackManager.mPedometerJar.getmPedometerDataDayList() != null)) {
            bSegmentDataEmpty = false;
        }
        // All ECG received and no continuous data: resetDeviceData will not send deletes, so the
        // form is opened here instead of at the end of the delete chain.
        if (bEcgDataCompleted && bFragmentDataEmpty) {
            confirmOnBack = false;
            finishDeviceDataCollect(PROCESS_STATUS.PROCESSING_SUCCESS);
            showStatusLabel(R.id.device_sync_status);
            showSuccessNotify(getString(R.string.device_collect_success) + "...");
            startActivityForResult(
                    new Intent(this, MyInfoSubmit.class).putExtra("where", "2"), MyInfoSubmit.REQUEST_CODE);
        }
        // With continuous data present, the else branch builds and stores the data; the form then
        // opens when the device confirms the deletes.
        if (bFragmentDataEmpty && bSegmentDataEmpty) {
            updateStatus(PROCESS_STATUS.PROCESSING_NODATA);
        } else if (!(bEcgDataCompleted && bFragmentDataEmpty)) {
            // The data was already finished above when all ECG came with no continuous data.
            finishDeviceDataCollect(PROCESS_STATUS.PROCESSING_SUCCESS);
        }
    }

    /**
     * Forwards with an empty tail.
     */
    private void finishDeviceDataCollect(PROCESS_STATUS status) {
        finishDeviceDataCollect(status, "");

    }

    /**
     * Stamps the end time and shows the elapsed collect time. Only PROCESSING_SUCCESS leads to
     * data generation and upload; other statuses only reach updateStatus, and error statuses
     * schedule a disconnect there.
     */
    private void finishDeviceDataCollect(PROCESS_STATUS status, final String tail) {
        mEndCollectTime = System.currentTimeMillis();
        collecttimeLayout.setVisibility(View.VISIBLE);
        setText(collecttime, Utils.getTimeDifference(mStartCollectTime, mEndCollectTime));
        if (status == PROCESS_STATUS.PROCESSING_SUCCESS) {
            Logger.t(TAG, 1).i("Prepare to upload device data ...");
            uploadDeviceData(tail);
        } else {
            updateStatus(status, tail);
        }
    }

    /**
     * Posts the texts to the UI thread, then stores them through a read-modify-write of the saved
     * values, so blood pressure and calories keep their stored values.
     */
    private void setSpo2DashboardData(final String spo2Avg, final String pulseAvg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSpo2.setText(spo2Avg + "");
                mPulseRate.setText(pulseAvg + "");
            }
        });

        MyDeviceData myDevice = getLastSaveDeviceData();
        myDevice.spo2 = spo2Avg + "";
        myDevice.pulseRate = pulseAvg + "";
        saveLastData(myDevice);
    }

    /**
     * Shows and stores only the calorie argument; the other saved values are kept from the last
     * read.
     */
    private void setStepDashboardData(final String stepValue, final String calorie) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCalories.setText(calorie + "");
            }
        });


        MyDeviceData myDevice = getLastSaveDeviceData();
        myDevice.calories = calorie + "";
        saveLastData(myDevice);
    }

    /**
     * Members of the BluetoothSPP listener interfaces; only the (byte[], int) overload below is
     * used, called by mGattUpdateReceiver.
     */
    @Override
    public void onServiceStateChanged(int state) {

    }

    @Override
    public void onDataReceived(byte[] data, String message) {

    }

    /**
     * Central step of the command chain. arrangeMessage decodes the notification and returns a
     * signed byte code, and each case writes the next command or finishes. Codes with no case, or
     * notifications that are only part of a packet, cause no write, so the chain waits for the
     * next notification. Any exception from parsing or writing ends the sync through
     * finishDeviceDataCollect with PROCESSING_ERROR.
     */
    @Override
    public void onDataReceived(final byte[] rawValue, int length) {
        if (rawValue == null) {
            return;
        }

        try {
            byte action = mPackManager.arrangeMessage(rawValue, length);
            // action & 0xff logs the code unsigned; case -128, for example, prints as 0x80.
            Logger.t(TAG, 1).d( "onDataReceived result: 0x%x, data: " + ByteUtils.byteArrayToHexString(rawValue), action&0xff);

            // Result codes returned by DevicePackManager.arrangeMessage
            switch (action) {
                case -128:
                    Logger.t(TAG, 1).d("单次脉搏有数据");
                    break;
                case -127:
                    Logger.t(TAG, 1).d("单次脉搏无");
                    break;
                // After the pulse transfer the SpO2 continuous size is requested next.
                case -125:
                    Logger.t(TAG, 1).i(" 脉率数据接收完毕, 开始获取血氧存储信息 ...");
                    syncFragmentSize(FRAGMENT_TYPE.SPO2);
                    break;
                // After the SpO2 transfer the chain moves straight to the verify-code step.
                case -109:
                    Logger.t(TAG, 1).i("血氧数据接收完毕， 开始获取体动存储信息 ...");
                    getSPO2VerifyCode();
                    break;
                // The verify code is stored by the pack manager (logged later as mCodedata);
                // continuous collection ends and the single-record part starts.
                case -49:
                    Logger.t(TAG, 1).i("获取血氧校验数据， 连续数据获取结束 ");
                    finishDeviceFragmentData();
                    break;
                // Repeats the current day-step page with the RETRY operation.
                case 85:
                    Logger.t(TAG, 1).i("全天计步数据接收失败");
                    syncSegmentData(SEGMENT_TYPE.STEP_DAY, OPERATE_TYPE.RETRY);
                    break;
                // 设置设备时间
                case 16:
                    // PROCESSING_SYNC marks the transfer as running before the step-time command
                    // goes out.
                    Logger.t(TAG, 1).i("设置设备时间成功，继续设置计步时间...");
                    updateStatus(PROCESS_STATUS.PROCESSING_SYNC);
                    syncStepTime();
                    break;
                // A failed time set takes the reconnect path in updateUIStatus, with the
                // time-error hint as tail.
                case 17:
                    Logger.t(TAG, 1).i("设置设备时间失败");
                    updateStatus(PROCESS_STATUS.PROCESSING_SYNCERROR, getString(R.string.adjust_time_error_tip));
                    break;
                // Cases 32 and 33 both continue with the continuous pulse request, so a failed
                // step-time set does not stop the sync.
                case 32:
                    Logger.t(TAG, 1).i("设置计步时间成功， 开始获取连续数据 ...");
                    startSyncDeviceFragmentData();
                    break;
                case 33:
                    Logger.t(TAG, 1).i("设置计步时间失败， 开始获取连续数据 ...");
                    startSyncDeviceFragmentData();
                    break;
                // Pulse data is present: the transfer starts with operate START.
                case -80:
                    Logger.t(TAG, 1).i("连续脉率有数据，开始获取脉率数据 ...");
                    displayProgress(PROCESS_STATUS.PROCESSING_PULSE);
                    syncFragmentData(FRAGMENT_TYPE.PULSE, OPERATE_TYPE.START);
                    break;
                // No pulse data: the chain skips to the SpO2 size request.
                case -79:
                    Logger.t(TAG, 1).i("连续脉率无数据, 开始获取血氧存储信息 ...");
                    syncFragmentSize(FRAGMENT_TYPE.SPO2);
                    break;
                // SpO2 data is present: its transfer starts.
                case -78:
                    Logger.t(TAG, 1).i("连续血氧有数据， 开始获取血氧数据 ...");
                    displayProgress(PROCESS_STATUS.PROCESSING_SPO2);
                    syncFragmentData(FRAGMENT_TYPE.SPO2, OPERATE_TYPE.START);
                    break;
                // No SpO2 data: the chain goes to the verify step, which skips straight to
                // finishDeviceFragmentData because the SpO2 segment is empty.
                case -77:
                    Logger.t(TAG, 1).i("连续血氧无数据， 开始获取体动存储信息 ...");
                    getSPO2VerifyCode();
                    break;
                // Movement data is present: its transfer starts; its end, like its absence, leads
                // to the verify step.
                case -76:
                    Logger.t(TAG, 1).i("连续体动有数据， 开始获取体动数据 ...");
                    displayProgress(PROCESS_STATUS.PROCESSING_MOVE);
                    syncFragmentData(FRAGMENT_TYPE.MOVE, OPERATE_TYPE.START);
                    break;
                case -75:
                    Logger.t(TAG, 1).i("连续体动无数据， 连续数据获取结束");
                    getSPO2VerifyCode();
                    break;
                case -74:
                    Logger.t(TAG, 1).i("体动数据接完毕， 连续数据获取结束 ");
                    getSPO2VerifyCode();
                    break;
                // First delete confirmed; the SpO2 delete follows, matching the order in
                // resetDeviceData.
                case -64:
                    Logger.t(TAG, 1).i("连续脉率删除成功");
                    delFragmentData(FRAGMENT_TYPE.SPO2);
                    break;
                // Last delete of the chain: success is shown, bFragmentDataDeleted set and the
                // link scheduled to close, while the form opens after 200 ms.
                case -63:
                    Logger.t(TAG, 1).i("连续血氧删除成功");
                    updateStatus(PROCESS_STATUS.PROCESSING_SUCCESS);
                    bFragmentDataDeleted = true;
                    disconnectDeviceService();
                    // disconnectDeviceService waits DISCONNECT_DELAY_SECONDS, so after this 200 ms
                    // delay the patient form opens before the link is dropped.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // 获取完所有数据，跳转到数据上传界面
                            startActivityForResult(
                                    new Intent(DeviceDetail4LeActivity.this, MyInfoSubmit.class).putExtra("where", "2"), MyInfoSubmit.REQUEST_CODE);
                        }
                    }, 200);
                    break;
                // Same ending as -63 but without scheduling a disconnect.
                case -62:
                    Logger.t(TAG, 1).i("连续体动删除成功");
                    updateStatus(PROCESS_STATUS.PROCESSING_SUCCESS);
                    bFragmentDataDeleted = true;
                    startActivityForResult(
                            new Intent(this, MyInfoSubmit.class).putExtra("where", "2"), MyInfoSubmit.REQUEST_CODE);
                    break;
                case -61:
                    Logger.t(TAG, 1).d("连续RR删除成功");
                    break;
                // Single SpO2 records exist: paging starts with START, and cases 66 and 68 both
                // request the next page with NEXT.
                case 64:
                    Logger.t(TAG, 1).i("单次血氧有数据");
                    displayProgress(PROCESS_STATUS.PROCESSING_SPO2POINT);
                    syncSegmentData(SEGMENT_TYPE.SPO2, OPERATE_TYPE.START);
                    break;
                // No single SpO2 records: the ECG size is requested right away.
                case 65:
                    Logger.t(TAG, 1).i("单次血氧无数据");
                    syncDataSize(SEGMENT_TYPE.ECG);
                    break;
                case 66:
                    Logger.t(TAG, 1).i("单次血氧接收中，继续发送命令，接收下一组数据");
                    syncSegmentData(SEGMENT_TYPE.SPO2, OPERATE_TYPE.NEXT);
                    break;
                // The END command is written first and the ECG size request follows 200 ms later,
                // so the two writes are not back to back.
                case 67:
                    Logger.t(TAG, 1).i("单次血氧数据接收完毕");
                    syncSegmentData(SEGMENT_TYPE.SPO2, OPERATE_TYPE.END);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            syncDataSize(SEGMENT_TYPE.ECG);
                        }
                    }, 200);
                    break;
                case 68:
                    Logger.t(TAG, 1).i("单次血氧数据接收失败");
                    syncSegmentData(SEGMENT_TYPE.SPO2, OPERATE_TYPE.NEXT);
                    break;
                // The day-step cases follow the same START, NEXT and END paging, and they too end
                // with the ECG size request.
                case 80:
                    Logger.t(TAG, 1).i("全天计步有数据");
                    displayProgress(PROCESS_STATUS.PROCESSING_STEP);
                    syncSegmentData(SEGMENT_TYPE.STEP_DAY, OPERATE_TYPE.START);
                    break;
                case 81:
                    Logger.t(TAG, 1).i("全天计步器无数据");
                    syncDataSize(SEGMENT_TYPE.ECG);
                    break;
                case 82:
                    Logger.t(TAG, 1).i("全天计步数据接收中，继续接收下一组数据 ");
                    syncSegmentData(SEGMENT_TYPE.STEP_DAY, OPERATE_TYPE.NEXT);
                    break;
                case 83: {
                    Logger.t(TAG, 1).i("全天计步接收完毕");
                    syncSegmentData(SEGMENT_TYPE.STEP_DAY, OPERATE_TYPE.END);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            syncDataSize(SEGMENT_TYPE.ECG);
                        }
                    }, 200);
                }
                break;
                // The five-minute step data alternates two requests: STEP_MIN for a block's header
                // and STEP_MIN_DATA for its pages, with case 99 asking for the next block after
                // 200 ms.
                case 96:
                    Logger.t(TAG, 1).i("5分钟计步有数据");
                    displayProgress(PROCESS_STATUS.PROCESSING_STEP);
                    syncSegmentData(SEGMENT_TYPE.STEP_MIN, OPERATE_TYPE.NEXT);
                    break;
                case 97:
                    Logger.t(TAG, 1).i("5分钟计步没数据, 获取心电存储信息 ...");
                    syncDataSize(SEGMENT_TYPE.ECG);
                    break;
                case 98:
                    Logger.t(TAG, 1).i("5分钟计步数据接收中，继续接收下一组数据 ");
                    syncSegmentData(SEGMENT_TYPE.STEP_MIN_DATA, OPERATE_TYPE.NEXT);
                    break;
                case 99:
                    Logger.t(TAG, 1).i("5分钟计步器数据接收完成 ");
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            syncSegmentData(SEGMENT_TYPE.STEP_MIN, OPERATE_TYPE.NEXT);
                        }
                    }, 200);
                    break;
                case 100:
                    Logger.t(TAG, 1).i("5分钟基本信息回复");
                    syncSegmentData(SEGMENT_TYPE.STEP_MIN_DATA, OPERATE_TYPE.NEXT);
                    break;
                // The last block ends this part; the ECG size request follows after 200 ms.
                case 101:
                    Logger.t(TAG, 1).i("所有5分钟计步器数据接收完成 ");
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            syncDataSize(SEGMENT_TYPE.ECG);
                        }
                    }, 200);
                    break;
                // ECG records are read one by one: ECG NEXT asks for a record header, case 117
                // answers with ECG_DATA START, case 114 with ECG_DATA NEXT, and case 115 closes
                // the record before asking for the next header.
                case 112:
                    Logger.t(TAG, 1).i("单次心电有数据");
                    displayProgress(PROCESS_STATUS.PROCESSING_ECG);
                    syncSegmentData(SEGMENT_TYPE.ECG, OPERATE_TYPE.NEXT);
                    break;
                // No ECG records: the single-record part ends at once.
                case 113:
                    Logger.t(TAG, 1).i("单次心电没数据");
                    finishDeviceSegmentData();
                    break;
                case 114:
                    Logger.t(TAG, 1).i("单次心电数据接收中 ....");
                    syncSegmentData(SEGMENT_TYPE.ECG_DATA, OPERATE_TYPE.NEXT);
                    break;
                case 115:
                    Logger.t(TAG, 1).i("单组心电信息接受完成 ....");
                    syncSegmentData(SEGMENT_TYPE.ECG_DATA, OPERATE_TYPE.END);
                    // The next header request waits 200 ms after the END write.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            syncSegmentData(SEGMENT_TYPE.ECG, OPERATE_TYPE.NEXT);
                        }
                    }, 200);

                    break;
                // All records received. bEcgDataCompleted is set before finishDeviceSegmentData
                // runs, because that method reads it to choose the finish path.
                case 116:
                    bEcgDataCompleted = true;
                    Logger.t(TAG, 1).i("全部心电接收完毕 ....");

                    displayProgress(PROCESS_STATUS.PROCESSING_ECG_COMPLETED);
                    syncSegmentData(SEGMENT_TYPE.ECG_DATA, OPERATE_TYPE.END);

                    displayProgress(PROCESS_STATUS.PROCESSING_DATAGEN);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            finishDeviceSegmentData();
                        }
                    }, 200);
                    break;
                case 117:
                    Logger.t(TAG, 1).i("单次心电基本信息返回 ....");
                    syncSegmentData(SEGMENT_TYPE.ECG_DATA, OPERATE_TYPE.START);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            // Logged at a higher level than the rest; the SDK hint goes into the error message,
            // and the error branch schedules a disconnect.
            Logger.t(TAG, 6).e(e, "SDK 处理数据错误");
            finishDeviceDataCollect(PROCESS_STATUS.PROCESSING_ERROR, getString(R.string.device_sdk_error_tip));
        }
    }

    /**
     * generate all device data
     */
    private NewDeviceAllData processAllData(String tail) {
        // Spo2 data
        displayProgress(PROCESS_STATUS.PROCESSING_SPO2DATAGEN, tail);
        // Runs on the MyAsyncTask worker thread. It builds the SpO2 series, SpO2 points and ECG
        // records from the pack manager, gives them zero placeholder patient info until the form
        // returns real values, and stores the JSON under the user's SharedPreferences file.
        NewDeviceSpo2Data spo2Data = genSpo2UploadData();
        if (spo2Data != null) {
            spo2Data.did = mDeviceData.did;
            spo2Data.sn_name = mDeviceData.name;
            spo2Data.deviceType = mDeviceData.deviceType;
            spo2Data.mStartCollectTime = mStartCollectTime;
            spo2Data.mEndCollectTime = mEndCollectTime;
        }
        allData.spo2 = spo2Data;

        // Point data is built without the time-window fields; its only later use in this code is
        // the data check in uploadDeviceData.
        DeviceDetailData spo2point = genSpo2PonitUploadData();
        if (spo2point != null) {
            spo2point.did = mDeviceData.name;
            spo2point.deviceType = mDeviceData.deviceType;

        }
        allData.spo2Point = spo2point;

        // ECG data
        displayProgress(PROCESS_STATUS.PROCESSING_ECGDATAGEN, tail);
        NewDeviceECGData ecg = genEcgPlusUploadData();
        if (ecg != null) {
            ecg.did = mDeviceData.did;
            ecg.sn_name = mDeviceData.name;
            ecg.deviceType = mDeviceData.deviceType;
            ecg.mStartCollectTime = mStartCollectTime;
            ecg.mEndCollectTime = mEndCollectTime;
        }
        allData.ecg = ecg;

        displayProgress(PROCESS_STATUS.PROCESSING_STEPDATAGEN, tail);

        // Placeholder patient info keeps the stored JSON complete; onActivityResult replaces it
        // with the form's NewPatientInfo before upload.
        if (allData.spo2 != null) {
            allData.spo2.PatientInfo = new NewPatientInfo();
            allData.spo2.PatientInfo.Gender = "0";
            allData.spo2.PatientInfo.Age = 0;
            allData.spo2.PatientInfo.Height = "0";
            allData.spo2.PatientInfo.Weight = "0";
        }

        if (allData.ecg != null) {
            allData.ecg.PatientInfo = new NewPatientInfo();
            allData.ecg.PatientInfo.Gender = "0";
            allData.ecg.PatientInfo.Age = 0;
            allData.ecg.PatientInfo.Height = "0";
            allData.ecg.PatientInfo.Weight = "0";
        }

        // The ECG record is kept in allECGData so it still exists after allData.ecg is cleared
        // below.
        if (allData.ecg != null) {
            allECGData.ecg = allData.ecg;
        }


        //保存最后的数据文件
        if ((allData.spo2 != null) || (allData.ecg != null)) {
            // datale is opened here and reused by onActivityResult and both upload listeners to
            // rewrite or remove the stored entries.
            datale = getSharedPreferences(user.mobile, MODE_PRIVATE);

            if (allData.spo2 != null) {
                //先剔除掉ecg的数据
                allData.ecg = null;
                // The key is the start time in seconds as text: a start_time of 1500000000 is
                // stored under "1500000000", and UploadResult removes that same key after a
                // successful upload.
                datale.edit().putString(allData.spo2.start_time + "", JsonUtils.toJson(allData)).commit();
            }

            if (allECGData.ecg != null) {
                // Keyed by the first ECG record's own start_time, which UploadECGResult removes on
                // success.
                datale.edit().putString(allECGData.ecg.Data.get(0).start_time + "", JsonUtils.toJson(allECGData)).commit();
            }

        }
        Logger.t(TAG, 1).d("保存数据");

        return allData;

    }

    /**
     * Upload all data
     */
    private void uploadDeviceData(NewDeviceAllData data, String tail) {
        // Runs in onPostExecute on the main thread. With SpO2 or ECG data it only shows the
        // uploading message and starts resetDeviceData; the network upload happens in
        // onActivityResult once the form returns. Without them the sync ends as point data or no
        // data.
        if ((data.spo2 != null) || (data.ecg != null)) {
            displayProgress(PROCESS_STATUS.PROCESSING_UPLOADING, tail);
            resetDeviceData();
        } else {
            if ((data.spo2Point != null)
                    && (!TextUtils.isEmpty(data.spo2Point.data))) {
                updateStatus(PROCESS_STATUS.PROCESSING_POINTDATA, tail);
            } else {
                updateStatus(PROCESS_STATUS.PROCESSING_NODATA, tail);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK continues; the request code is not checked, so any OK result reaches this
        // branch, and it needs a NewPatientInfo under the "user" extra.
        if (resultCode == RESULT_OK) {
            mStartUploadTime = System.currentTimeMillis();

            // The same NewPatientInfo object goes into both payloads, replacing the zero
            // placeholders.
            final NewPatientInfo patientInfo = (NewPatientInfo) data.getExtras().getSerializable("user");
            if (allData.spo2 != null) {
                allData.spo2.PatientInfo = patientInfo;
            }

            if (allECGData.ecg != null) {
                allECGData.ecg.PatientInfo = patientInfo;
            }

            allle = new DeviceTestData();
            //1.采用Base64压缩过的base64
            try {
                // Payload path: JSON text, then its bytes, then Utils.Compress.byteCompress, then
                // Base64.encode; the result is the only body field of DeviceTestData.
                allle.base64 = Base64.encode(Utils.Compress.byteCompress(JsonUtils.toJson(allData).getBytes()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            //保存最后的数据文件
            if (allData.spo2 != null) {
                // The stored JSON is rewritten so it now carries the real patient info under the
                // same keys.
                datale.edit().putString(allData.spo2.start_time + "", JsonUtils.toJson(allData)).commit();
            }

            if (allECGData.ecg != null) {
                datale.edit().putString(allECGData.ecg.Data.get(0).start_time + "", JsonUtils.toJson(allECGData)).commit();
            }

            // SpO2 upload: customer id from the patient info, the collect duration in ms as text,
            // the upload start time, type argument 20, and UploadResult as listener.
            if (allData.spo2 != null) {
                //上传数据
                volley.upLoadData(allData.spo2.PatientInfo.getCustomer_id(), 2, user.uname, mDeviceData.did, mDeviceData.name,
                        (mEndCollectTime - mStartCollectTime) + "", "1", mStartUploadTime + "", 20, allle, new UploadResult());
            }

            // A new DeviceTestData is built for ECG instead of changing the object already passed
            // with the SpO2 request, so both requests keep separate payloads.
            if (allECGData.ecg != null) {
                //上传数据
                allle = new DeviceTestData();
                //1.采用Base64压缩过的base64
                try {
                    allle.base64 = Base64.encode(Utils.Compress.byteCompress(JsonUtils.toJson(allECGData).getBytes()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // ECG upload uses the same fields with type argument 19 and its own listener,
                // which removes the ECG key on success.
                volley.upLoadData(allECGData.ecg.PatientInfo.getCustomer_id(), 2, user.uname, mDeviceData.did, mDeviceData.name,
                        (mEndCollectTime - mStartCollectTime) + "", "1", mStartUploadTime + "", 19,
                        allle, new UploadECGResult());
            }

            // The loading notice stays up until one of the listeners replaces it.
            showProgressNotify(R.string.loading);
        }

    }

    /**
     * Upload all device data
     */
    private void uploadDeviceData() {
        // Forwards with an empty tail.
        uploadDeviceData("");
    }

    /**
     * Upload all device data with tail params to display progress.
     */
    private void uploadDeviceData(String tail) {
        // Data generation reads the whole pack manager and writes preferences, so it runs on
        // MyAsyncTask; the result comes back in onPostExecute.
        displayProgress(PROCESS_STATUS.PROCESSING_DATAGEN, tail);

        // Read d data from device and upload to server in a thread
        new MyAsyncTask().execute(tail);
    }

    /**
     * Generate SPO2 upload data
     */
    private NewDeviceSpo2Data genSpo2UploadData() {
        // Both the SpO2 and the pulse segment must be non-empty; otherwise no SpO2 record is built
        // and the dashboard keeps its old values.
        if ((mPackManager.mSpo2h == null) || (mPackManager.mSpo2h.Spo2Segment == null) || (mPackManager.mSpo2h.Spo2Segment.length <= 0) || (mPackManager.mSpo2h.PulseSegment == null)
                || (mPackManager.mSpo2h.PulseSegment.length <= 0)) {
            Logger.t(TAG, 1).d("spo2 data is empty");
            return null;
        }

        String vcode = "";
        if (mPackManager.mSpo2h.mCodedata != null) {
            vcode = ByteUtils.byteArrayToSimpleHexString(mPackManager.mSpo2h.mCodedata);
        }

        // Calendar.set leaves the millisecond field from getInstance, and the later division by
        // 1000 drops it.
        Calendar c = Calendar.getInstance();
        int spo2_len = mPackManager.mSpo2h.Spo2Segment.length;
        int pulse_len = mPackManager.mSpo2h.PulseSegment.length;
        // Example: Spo2Time {17, 3, 5, 10, 20, 30} gives year 2017 and month index 2, that is 5
        // March 2017 10:20:30 local time. A month of 0 stays 0 instead of becoming -1.
        int year = mPackManager.mSpo2h.Spo2Time[0];
        if (year < 100) // Year like 17 in 2017
        {
            year = 2000 + year;
        }

        int month = 0;
        if (mPackManager.mSpo2h.Spo2Time[1] >= 1) {
            month = mPackManager.mSpo2h.Spo2Time[1] - 1;
        }

        c.set(year, month, mPackManager.mSpo2h.Spo2Time[2], mPackManager.mSpo2h.Spo2Time[3], mPackManager.mSpo2h.Spo2Time[4], mPackManager.mSpo2h.Spo2Time[5]);

        Logger.t(TAG, 1).i("SPO2 Data verify code: " + vcode);
        Logger.t(TAG, 1).i("SPO2 Data time: " + c.getTime());
        Logger.t(TAG, 1).i("SPO2 Data Length: %d - %d", spo2_len, pulse_len);

        StringBuilder sb = new StringBuilder();

        // Last valid values shown on the dashboard
        String spo2_str = "--";
        String pulse_str = "--";

        boolean bFirstSpo2 = true;
        // Samples are paired up to the shorter of the two segments; & 0xff reads each byte
        // unsigned, 0 to 255.
        for (int index = 0; (index < spo2_len) && (index < pulse_len); index++) {

            int spo2 = mPackManager.mSpo2h.Spo2Segment[index] & 0xff;

            int pulse = mPackManager.mSpo2h.PulseSegment[index] & 0xff;

            if (!bFirstSpo2) {
                sb.append(",");
            }

            sb.append(spo2);
            sb.append(",");
            sb.append(pulse);

            bFirstSpo2 = false;

            // Example: SpO2 {98, 97} with pulse {72, 255} builds "98,72,97,255"; only the first
            // pair has a pulse between 1 and 254, so the dashboard shows 98 and 72. An SpO2 of 100
            // or more shows "--".
            if ((pulse < 255) && (pulse > 0)) {
                spo2_str = "--";
                if (spo2 < 100) {
                    spo2_str = spo2 + "";
                }
                pulse_str = pulse + "";
            }
        }

        // Shows and saves the last valid pair, or "--" for both when no pulse value was in range.
        setSpo2DashboardData(spo2_str, pulse_str);

        NewDeviceSpo2Data data = new NewDeviceSpo2Data();

        String datas = sb.toString();
        // The text is split back into integers, so Data holds the same alternating values as a
        // list; element_num 2 means two values per sample.
        String[] split = datas.split(",");
        data.Data = new ArrayList<Integer>();

        for (int i = 0; i < split.length; i++) {
            data.Data.add(Integer.parseInt(split[i]));
        }
        data.element_num = 2;
        // this data collect time
        data.start_time = c.getTimeInMillis()/1000;
        // Empty when the device sent no verify code; otherwise mCodedata as a simple hex string.
        data.verify = vcode;
        return data;
    }

    /**
     * Generate MOVE upload data
     */
    private DeviceDetailData genMovementUploadData() {
        // Returns null in every case; its only effect is clearing bFragmentDataEmpty when movement
        // points exist.
        if ((mPackManager.mSpo2h != null) && (mPackManager.mSpo2h.MovementPoint != null) && (mPackManager.mSpo2h.MovementPoint.length > 0)) {
            bFragmentDataEmpty = false;
            Logger.t(TAG, 1).i("Upload MOVE Data Length: " + mPackManager.mSpo2h.MovementPoint.length);
        }

        return null;
    }

    /**
     * Generate SPO2 Ponit upload data
     */
    private DeviceDetailData genSpo2PonitUploadData() {

        // This dereferences mPackManager.mSpo2h directly, so it relies on the SDK having created it.
        if (mPackManager.mSpo2h.Spo2Point != null) {

            // Each point is a byte array of at least 8: bytes 0 to 5 are year, month, day, hour,
            // minute, second, byte 6 is SpO2 and byte 7 is pulse. Shorter arrays are counted but
            // add no values.
            Calendar calendar = Calendar.getInstance();

            String data_str = "";
            int ponit_count = 0;
            boolean isFirst = true;
            String spo2_str = "--";
            String pulse_str = "--";
            int spo2_value = 0;
            int pulse_value = 0;

            for (byte[] ponit : mPackManager.mSpo2h.Spo2Point) {
                ponit_count++;

                // The year byte is signed, and values below 100 get 2000 added as in
                // genSpo2UploadData.
                if (ponit.length >= 8) {
                    int year = ponit[0];
                    if (year < 100) {
                        year = 2000 + year;
                    }

                    int month = 0;
                    if (ponit[1] >= 1) {
                        month = ponit[1] - 1;
                    }

                    // Only the first valid point sets the time, so start_time is the first point's
                    // time; with no valid point it stays at the current time.
                    if (isFirst) {
                        calendar.set(year, month, ponit[2], ponit[3], ponit[4], ponit[5]);
                    }

                    // Example: a point ending in 96 and 80 appends "96,80"; two such points give
                    // "96,80,96,80".
                    spo2_value = ponit[6] & 0xff;

                    pulse_value = ponit[7] & 0xff;

                    if (!isFirst) {
                        data_str += ",";
                    }

                    // Spo2 value & pulse value
                    data_str += spo2_value + "," + pulse_value;

                    isFirst = false;

                    if ((pulse_value < 255) && (pulse_value > 0)) {
                        spo2_str = "--";

                        if (spo2_value < 100) {
                            spo2_str = spo2_value + "";
                        }

                        pulse_str = pulse_value + "";
                    }
                }

                // Called once per point, so the saved dashboard values end as the last valid pair.
                setSpo2DashboardData(spo2_str, pulse_str);
            }

            DeviceDetailData data = new DeviceDetailData();

            data.data = data_str;

            // Spo2 and pulse per point, so len=2
            data.element_num = 2;
            // Ponit number
            data.data_len = ponit_count;

            // Example: a first point at 10:00:00 with 5 points gives end_time 2 seconds after
            // start, since ponit_count / 2 uses integer division.
            data.start_time = calendar.getTimeInMillis() / 1000;

            data.end_time = calendar.getTimeInMillis() / 1000 + (ponit_count / 2);

            data.verify = null;

            Logger.t(TAG, 1).i("SPO2 Point Data: " + data_str);
            Logger.t(TAG, 1).i("SPO2 Point Data start time: " + calendar.getTime());

            return data;
        }
        return null;
    }

    /**
     * Generate ECG upload data
     */
    private DeviceDetailData genEcgUploadData() {
        // Returns null in every case.
        return null;
    }

    /**
     * Turns each DeviceDataECG into one detail record: an info header in Point_data and 16-bit
     * samples in ECG_Data. Records with a header shorter than 8 bytes or no samples are skipped,
     * while element_num counts every entry of mEcgs.
     */
    private NewDeviceECGData genEcgPlusUploadData() {
        if ((mPackManager.mEcgs == null) || (mPackManager.mEcgs.size() <= 0)) {
            return null;
        }

        NewDeviceECGData data = new NewDeviceECGData();
        data.Data = new ArrayList<NewDeviceECGDetailData>();

        // Bytes 0 to 5 of the header are the record time, 6 and 7 carry the heart rate, and bytes
        // from index 8 on become the feature text.
        int info_len = 8;
        String features = "";
        int hr = 0;

        boolean isFirst = true;
        Calendar calendar = Calendar.getInstance();
        Calendar current = Calendar.getInstance();

        String pointdata = "";
        // Each record gets a fresh detail object and sample list, so no values are carried from
        // one record to the next.
        for (DeviceDataECG ecg : mPackManager.mEcgs) {
            NewDeviceECGDetailData ecg_detail = new NewDeviceECGDetailData();
            ecg_detail.Data = new ArrayList<String>();

            byte[] ecg_info = ecg.Point_data;
            byte[] ecg_ponit = ecg.ECG_Data;

            Logger.t(TAG, 1).i("ECG Point info: " + ByteUtils.byteArrayToHexString(ecg_info));
            Logger.t(TAG, 1).i("ECG Point data: " + ByteUtils.byteArrayToHexString(ecg_ponit));

            if ((ecg_info == null) || (ecg_info.length < 8)) {
                continue;
            }

            int year = ecg_info[0];
            if (year < 100) {
                year = 2000 + year;
            }

            int month = 0;
            if (ecg_info[1] >= 1) {
                month = ecg_info[1] - 1;
            }
            // The calendar is set only from the first valid record, for the log below. Each
            // detail's start_time is its own record's time.
            if (isFirst) {
                // The first valid header also fills calendar, which is used only in the log below;
                // a time later than now is logged.
                calendar.set(year, month, ecg_info[2], ecg_info[3], ecg_info[4], ecg_info[5]);
                if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                    Logger.t(TAG, 1).i("检测时间异常：" + calendar.toString());
                }
            }
            // current is set from each record in turn, so after the loop it holds the last valid
            // record's time for the log.
            current.set(year, month, ecg_info[2], ecg_info[3], ecg_info[4], ecg_info[5]);
            long recordStartTime = current.getTimeInMillis() / 1000;

            // 心率 11bits
            hr = ((ecg_info[6] & 0xff) << 7) | (ecg_info[7] & 0xff);
            // Keeps the low 11 bits of byte 6 shifted left by 7 ORed with byte 7; example: bytes 1
            // and 44 give (1 << 7) | 44 = 172.
            hr = hr & 0x7FF;

            features = "";
            // Bytes are appended as signed decimals with no separator, so bytes 3 and -1 give
            // "3-1".
            for (int index = info_len; index < ecg_info.length; index++) {
                features += ecg_info[index];
            }

            // Data
            if (ecg_ponit == null) {
                continue;
            }

            // Little endian
            for (int index = 0; index < ecg_ponit.length; index+=2) {
                int value = 0;

                // A trailing odd byte is dropped; an array of 5 bytes yields two samples.
                if ((index + 1) >= ecg_ponit.length){
                    break;
                }

                // Low byte first: the bytes 0x10, 0x02 form 0x0210, the text "528".
                value = ((ecg_ponit[index + 1] & 0xff) << 8) | (ecg_ponit[index] & 0xff);

                pointdata = value + "";
                ecg_detail.Data.add(pointdata);
            }

            ecg_detail.Features = features;
            ecg_detail.Pulse = hr + "";
            ecg_detail.start_time = recordStartTime;

            data.Data.add(ecg_detail);
            // verify and element_num are written only when a record is added, so with no usable
            // record they keep their defaults and Data stays empty.
            data.verify = "0a4a0a00257d0c00";
            data.element_num = mPackManager.mEcgs.size();

            isFirst = false;
        }

        Logger.t(TAG, 1).i("ECG Data time: " + calendar.getTime() + " - " + current.getTime());

        // pointdata holds only the last sample appended, so this log shows a single value.
        Logger.t(TAG, 1).i("Upload ECG Point data: " + pointdata);

        return data;
    }

    /**
     * Returns null in every case.
     */
    private DeviceDetailData genPulsePiontUploadData() {
        return null;
    }

    /**
     * Generate STEP day upload data
     */
    private DeviceDetailData genStepUploadData() {
        // Builds one text line per day from pedometer day arrays of at least 7 bytes: bytes 0 to 2
        // give the date, 3 and 4 the step count and 5 and 6 the calories, each 16-bit little
        // endian.
        if ((mPackManager.mPedometerJar == null) || (mPackManager.mPedometerJar.getmPedometerDataDayList() == null)
                || (mPackManager.mPedometerJar.getmPedometerDataDayList().size() <= 0)) {
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        Calendar current = Calendar.getInstance();

        int len = 7;

        boolean isFirst = true;

        int length = 0;
        String data_str = "";
        // 步数
        String steps_str = "--";
        // 卡路里
        String calorie_str = "--";

        for (byte[] day : mPackManager.mPedometerJar.getmPedometerDataDayList()) {
            if (day != null) {
                Logger.t(TAG, 1).i( "Upload Day Step data: " + ByteUtils.byteArrayToHexString(day));

                // Shorter or null day arrays are skipped, but the dashboard update below still
                // runs for them.
                if (day.length >= len) {
                    int year = day[0];
                    if (year < 100) {
                        year = 2000 + year;
                    }

                    int month = 0;
                    if (day[1] >= 1) {
                        month = day[1] - 1;
                    }
                    // The first valid day fixes calendar, which becomes both start_time and
                    // end_time of the record.
                    if (isFirst) {
                        calendar.set(year, month, day[2], 0, 0, 0);
                        if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                            Logger.t(TAG, 1).i("检测时间异常：" + calendar.toString());
                        }
                    }
                    current.set(year, month, day[2], 0, 0, 0);

                    int steps_value = ((day[4] & 0xff) << 8) | (day[3] & 0xff);
                    // A stored 65535 is treated as 0; example: bytes 0x10, 0x27 give 0x2710 =
                    // 10000 steps.
                    if (steps_value >= 65535) {
                        steps_value = 0;
                    }
                    if (steps_value > 0) {
                        steps_str = steps_value + "";
                    }

                    // Example: bytes 0x64, 0x00 give 100 calories; "--" remains shown until some
                    // day has a non-zero value.
                    int calorie_value = ((day[6] & 0xff) << 8) | (day[5] & 0xff);
                    if (calorie_value >= 65535) {
                        calorie_value = 0;
                    }
                    if (calorie_value > 0) {
                        calorie_str = calorie_value + "";
                    }

                    if (!isFirst) {
                        Logger.t(TAG, 1).i("Day Step Next data");
                        data_str += "|";
                    }

                    // Days are separated by "|" and each holds seconds, calories and steps, e.g.
                    // "1496246400,100,10000" for a 10000-step day at local midnight.
                    data_str += (current.getTimeInMillis() / 1000) + "," + calorie_value + "," + steps_value;

                    length++;
                    isFirst = false;
                }
            }

            // The calorie text is passed as the first argument and the step text as the second.
            setStepDashboardData(calorie_str, steps_str);
        }

        setStepDashboardData(calorie_str, steps_str);

        DeviceDetailData data = new DeviceDetailData();

        data.data = data_str;

        // 步数
        data.element_num = 1;
        // 多少天
        data.data_len = length;

        // start_time and end_time are the same value: the first valid day's local midnight in
        // seconds.
        data.start_time = calendar.getTimeInMillis() / 1000;
        data.end_time = calendar.getTimeInMillis() / 1000;

        data.verify = null;

        Logger.t(TAG, 1).i("Step Day Data time: " + calendar.getTime());
        Logger.t(TAG, 1).i("Upload Step Day data: " + data_str);

        return data;
    }

    /**
     * Generate STEP minutes upload data
     */
    private DeviceDetailData genStepMinUploadData() {
        // Builds one flat list from five-minute step blocks: each MinData has a start date of at
        // least 4 bytes (year, month, day, hour) and a list of 4-byte entries holding two
        // little-endian counts.
        if ((mPackManager.minDatas == null) || (mPackManager.minDatas.size() <= 0)) {
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        Calendar current = Calendar.getInstance();

        int len = 4;

        boolean isFirst = true;

        int length = 0;
        String data_str = "";

        for (MinData min : mPackManager.minDatas) {
            if (min == null) {
                continue;
            }

            byte[] date = min.mStartDate;
            Logger.t(TAG, 1).i("Step start time: " + ByteUtils.byteArrayToHexString(date));
            // A block with a missing or short date keeps the previous time but its entries are
            // still added.
            if ((date != null) && (date.length >= len)) {
                int year = date[0];
                if (year < 100) {
                    year = 2000 + year;
                }

                int month = 0;
                if (date[1] >= 1) {
                    month = date[1] - 1;
                }
                // isFirst turns false only when an entry is appended, so start_time comes from the
                // first block that has an entry; a dated block without entries is overwritten by
                // the next one.
                if (isFirst) {
                    calendar.set(year, month, date[2], date[3], 0, 0);
                    if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                        Logger.t(TAG, 1).i("检测时间异常：" + calendar.toString());
                    }
                }
                current.set(year, month, date[2], date[3], 0, 0);
            }

            if (min.mMinDataList != null) {
                for (byte[] step : min.mMinDataList) {
                    if ((step == null) || (step.length < 4)) {
                        continue;
                    }

                    length++;

                    // A stored 65535 in either count is treated as 0.
                    int steps = ((step[1] & 0xff) << 8) | (step[0] & 0xff);
                    if (steps >= 65535) {
                        steps = 0;
                    }

                    int steps2 = ((step[3] & 0xff) << 8) | (step[2] & 0xff);
                    if (steps2 >= 65535) {
                        steps2 = 0;
                    }

                    if (!isFirst) {
                        data_str += ",";
                    }

                    // The second count is written before the first: an entry {5, 0, 10, 0} becomes
                    // "10,5"; data_len counts entries and element_num 2 means two values each.
                    data_str += steps2 + ",";
                    data_str += steps;

                    isFirst = false;
                }
            }
        }

        DeviceDetailData data = new DeviceDetailData();

        data.data = data_str;

        data.element_num = 2;
        data.data_len = length;

        data.start_time = calendar.getTimeInMillis() / 1000;
        // end_time is the start of the last dated block, not the end of its last entry.
        data.end_time = current.getTimeInMillis() / 1000;

        data.verify = null;

        Logger.t(TAG, 1).i("Step Data time: " + calendar.getTime() + " - " + current.getTime());
        Logger.t(TAG, 1).i("Upload Step data: " + data_str);

        return data;
    }

    /**
     * Holder for the saved dashboard texts; its defaults match the fallback values used when
     * reading SharedPreferences.
     */
    private class MyDeviceData {
        private String pulseRate = "0";
        private String spo2 = "0";
        private String bloodPressure = "0";
        private String calories = "0.0";
    }

    /**
     * Missing keys fall back to "0", or "0.0" for calories, so a first run shows zeros.
     */
    private MyDeviceData getLastSaveDeviceData() {
        MyDeviceData data = new MyDeviceData();
        SharedPreferences sp = getSharedPreferences(SP_NAME_DEVICE_DATA, MODE_PRIVATE);
        data.bloodPressure = sp.getString(SP_KEY_BLOOD_PRESSURE, "0");
        data.calories = sp.getString(SP_KEY_CALORIES, "0.0");
        data.pulseRate = sp.getString(SP_KEY_PULSE_RATE, "0");
        data.spo2 = sp.getString(SP_KEY_SPO2, "0");

        return data;
    }

    /**
     * apply() writes in the background; all four keys are written together so a partial update
     * keeps the other values.
     */
    private void saveLastData(MyDeviceData data) {
        getSharedPreferences(SP_NAME_DEVICE_DATA, MODE_PRIVATE).edit()
                .putString(SP_KEY_BLOOD_PRESSURE, data.bloodPressure).putString(SP_KEY_CALORIES, data.calories)
                .putString(SP_KEY_PULSE_RATE, data.pulseRate).putString(SP_KEY_SPO2, data.spo2).apply();
    }

    /**
     * Writes three response values to the dashboard on the UI thread; a null response changes
     * nothing.
     */
    private void fillResult(final ResponseDeviceData responseDeviceData) {
        if (responseDeviceData == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                mPulseRate.setText(responseDeviceData.pulse.value);
                mSpo2.setText(responseDeviceData.spo2.value);
                mBloodPressure.setText(responseDeviceData.bp.value);
            }
        });
    }

    /**
     * Lets code off the UI thread set a view's text by posting it.
     */
    private void setText(final TextView tv, final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                tv.setText(text);
            }
        });

    }

    /**
     * params[0] is the tail. doInBackground runs processAllData off the main thread and
     * onPostExecute passes the result to uploadDeviceData on the main thread; the tail field
     * written in the worker is read there, relying on AsyncTask's ordering between the two.
     */
    public class MyAsyncTask extends AsyncTask<String, Integer, NewDeviceAllData> {
        String tail = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected NewDeviceAllData doInBackground(String... params) {
            tail = params[0];
            return processAllData(tail);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(NewDeviceAllData data) {
            uploadDeviceData(data, tail);
        }
    }

    /**
     * Listener for the SpO2 upload. Success shows the success state and removes the stored SpO2
     * JSON by its start_time key; a failed response or network error sets bHasOldData, which
     * blocks further syncs while the JSON stays stored.
     */
    private class UploadResult implements BaseVolley.ResponseListener<UpLoadData> {

        @Override
        public void onResponse(com.cy.oihp.data.Result<UpLoadData> response) {
            // confirmOnBack is cleared so that back leaves without the confirm dialog.
            confirmOnBack = false;
            mEndUploadTime = System.currentTimeMillis();
            if (response != null && response.isSuccess()) {
                updateStatus(PROCESS_STATUS.PROCESSING_SUCCESS);
                showSuccessNotify(getString(R.string.device_upload_success) + "...");
                //删除已经成功上传的数据
                if (allData.spo2 != null) {
                    datale.edit().remove(allData.spo2.start_time + "").commit();
                }
            } else {
                Logger.t(TAG, 1).i(response == null ? "no response" : response.msg);
                bHasOldData = true;
                showFailureNotify(getString(R.string.device_upload_fail) + "...");
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.t(TAG, 1).i("1" + error.toString());
            mEndUploadTime = System.currentTimeMillis();
            bHasOldData = true;
            confirmOnBack = false;
            updateStatus(PROCESS_STATUS.PROCESSING_ERROR, getString(R.string.upload_data_error_tip));
        }
    }

    /**
     * Listener for the ECG upload, built like UploadResult but removing the key of the first ECG
     * record; it leaves confirmOnBack as it is.
     */
    private class UploadECGResult implements BaseVolley.ResponseListener<UpLoadData> {

        @Override
        public void onResponse(com.cy.oihp.data.Result<UpLoadData> response) {
            mEndUploadTime = System.currentTimeMillis();
            if (response != null && response.isSuccess()) {
                updateStatus(PROCESS_STATUS.PROCESSING_SUCCESS);
                showSuccessNotify(getString(R.string.device_upload_success) + "...");
                //删除已经成功上传的数据
                if (allECGData.ecg != null) {
                    datale.edit().remove(allECGData.ecg.Data.get(0).start_time + "").commit();
                }
            } else {
                Logger.t(TAG, 1).i(response == null ? "no response" : response.msg);
                bHasOldData = true;
                showFailureNotify(getString(R.string.device_upload_fail) + "...");
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.t(TAG, 1).i("2" + error.toString());
            mEndUploadTime = System.currentTimeMillis();
            bHasOldData = true;
            updateStatus(PROCESS_STATUS.PROCESSING_ERROR, getString(R.string.upload_data_error_tip));
        }
    }

    /**
     * allle is the payload object of the latest upload; datale is the user's preference file
     * opened in processAllData.
     */
    DeviceTestData allle;
    SharedPreferences datale;

    /**
     * Acquired in onResume and released in onPause.
     */
    private PowerManager.WakeLock mWakeLock;

	/**
	 * Without an active sync, back closes the screen at once; during one, a dialog asks whether to
	 * give up the upload, and only the positive button finishes.
	 */
	@Override
	public void onBackPressed() {
		if (!confirmOnBack) {
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("确定放弃上传数据？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					DeviceDetail4LeActivity.this.finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			builder.create().show();

		}
	}
	/**
	 * Choice made in ShowChooseDataTypeDialog, stored as "nosleepdata" or "sleepdata".
	 */
	private ChooseDataTypeDialog chooseDataTypeDialog;
	private String datatype;

	/**
	 * Both choices store the type and open the same MyInfoSubmit form. The dialog gets a
	 * transparent background and is sized from the display: on 1080 by 1920 it becomes 864 by
	 * 1344.
	 */
	private void ShowChooseDataTypeDialog() {
		chooseDataTypeDialog = new ChooseDataTypeDialog(this, new ChooseDataTypeDialog.ChooseDataTypeDialogListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.nosleepdata:
						datatype = "nosleepdata";
						chooseDataTypeDialog.dismiss();
						startActivityForResult(
								new Intent(DeviceDetail4LeActivity.this, MyInfoSubmit.class).putExtra("where", "2"), MyInfoSubmit.REQUEST_CODE);
						break;
					case R.id.sleepdata:
						datatype = "sleepdata";
						chooseDataTypeDialog.dismiss();
						startActivityForResult(
								new Intent(DeviceDetail4LeActivity.this, MyInfoSubmit.class).putExtra("where", "2"), MyInfoSubmit.REQUEST_CODE);
										break;
				}
			}

		});
		chooseDataTypeDialog.show();
		chooseDataTypeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Display display = getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		int width = display.getWidth();
		WindowManager.LayoutParams lp = chooseDataTypeDialog.getWindow().getAttributes();
		lp.width = (int) (width * 0.8);
		lp.height = (int) (height * 0.7);
		chooseDataTypeDialog.getWindow().setAttributes(lp);

	}


    /**
     * Statuses shared by displayProgress, which picks the message, and updateUIStatus, which
     * changes flags and panels; some appear in only one of them, such as PROCESSING_SYNC, which
     * changes only flags and panels.
     */
    public enum PROCESS_STATUS {
        PROCESSING_CONNECTING, PROCESSING_CONNECTED, PROCESSING_DISCONNECTED,

        PROCESSING_SYNC, PROCESSING_SYNCERROR,

        PROCESSING_ONLINE, PROCESSING_OFFLINE, PROCESSING_ERROR, PROCESSING_RETRY, PROCESSING_POINTDATA, PROCESSING_NODATA, PROCESSING_SUCCESS,

        PROCESSING_SPO2, PROCESSING_SPO2POINT, PROCESSING_PULSE, PROCESSING_ECG, PROCESSING_ECG_COMPLETED, PROCESSING_MOVE, PROCESSING_STEP, PROCESSING_DATAGEN, PROCESSING_UPLOADING,

        PROCESSING_SPO2DATAGEN, PROCESSING_ECGDATAGEN, PROCESSING_STEPDATAGEN,
        PROCESSING_OLDDATA, PROCESSING_HASOLDDATA, PROCESSING_OLDDATASUCESS,
    }


    /**
     * Continuous data kinds; value() is the integer passed to DeviceCommand when asking for size,
     * data or deletion.
     */
    public enum FRAGMENT_TYPE {
        PULSE(0), SPO2(1), MOVE(2);

        private int value = 0;

        private FRAGMENT_TYPE(int value) {
            this.value = value;
        }

        /**
         * Overloads the built-in valueOf(String) with a lookup by the numeric value; numbers
         * outside 0 to 2 return null.
         */
        public static FRAGMENT_TYPE valueOf(int value) {
            switch (value) {
                case 0:
                    return PULSE;
                case 1:
                    return SPO2;
                case 2:
                    return MOVE;
                default:
                    return null;
            }
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * Single-record types and their command numbers; the numbers are not contiguous, so
     * valueOf(int) returns null for 5 to 11 and anything above 13.
     */
    public enum SEGMENT_TYPE {
        SPO2(0), STEP_DAY(1), STEP_MIN(2), ECG(3), PULSE(4), STEP_MIN_DATA(12), ECG_DATA(13);

        private int value = 0;

        private SEGMENT_TYPE(int value) {
            this.value = value;
        }

        public static SEGMENT_TYPE valueOf(int value) {
            switch (value) {
                case 0:
                    return SPO2;
                case 1:
                    return STEP_DAY;
                case 2:
                    return STEP_MIN;
                case 3:
                    return ECG;
                case 4:
                    return PULSE;
                case 12:
                    return STEP_MIN_DATA;
                case 13:
                    return ECG_DATA;
                default:
                    return null;
            }
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * Paging operation passed to DeviceCommand; END carries 127, and any unlisted number maps to
     * null in valueOf(int).
     */
    public enum OPERATE_TYPE {
        START(0), NEXT(1), RETRY(2), END(127);

        private int value = 0;

        private OPERATE_TYPE(int value) {
            this.value = value;
        }

        public static OPERATE_TYPE valueOf(int value) {
            switch (value) {
                case 0:
                    return START;
                case 1:
                    return NEXT;
                case 2:
                    return RETRY;
                case 127:
                    return END;
                default:
                    return null;
            }
        }

        public int value() {
            return this.value;
        }
    }



}
