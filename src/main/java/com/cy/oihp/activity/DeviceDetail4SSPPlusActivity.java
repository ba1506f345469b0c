/*
 * Runs one sync session with a Bluetooth device over BluetoothSPP. The session bonds the device,
 * connects, reads its stored SpO2 and pulse readings through a command and reply exchange, deletes
 * them on the device and uploads them. Control moves by callbacks: the bond thread posts to
 * mHandler, and service state 3 starts the date and time commands. After that, each result code
 * that DevicePackManager.arrangeMessage returns in onDataReceived picks the next command, along
 * either a fragment path (mGradeOnePlus true) or a single-record path. updateStatus and
 * displayProgress turn PROCESS_STATUS values into labels and notifications, and bSuccess and
 * bNoData, once latched, stop most later status changes. When collection ends, an AsyncTask builds
 * the record and caches it in SharedPreferences, MyInfoSubmit supplies the patient, and
 * onActivityResult sends the compressed record through BaseVolley.
 */
package com.cy.oihp.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.contec.jar.cms50ew.DeviceCommand;
import com.contec.jar.cms50ew.DeviceDataIW;
import com.contec.jar.cms50ew.DevicePackManager;
import com.cy.oihp.R;
import com.cy.oihp.bluetooth.BluetoothSPP;
import com.cy.oihp.bluetooth.BluetoothState;
import com.cy.oihp.data.DeviceData;
import com.cy.oihp.data.DeviceTestData;
import com.cy.oihp.data.NewDeviceAllData;
import com.cy.oihp.data.NewDeviceSpo2Data;
import com.cy.oihp.data.NewPatientInfo;
import com.cy.oihp.data.ResponseDeviceData;
import com.cy.oihp.data.Result;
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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

import uk.co.alt236.bluetoothlelib.util.ByteUtils;

/**
 * Registers itself in onCreate as the data, service-state and connection listener of its own
 * BluetoothSPP, so all three callback streams feed the same status handling below.
 */
public class DeviceDetail4SSPPlusActivity extends BaseActivity implements BluetoothSPP.OnDataReceivedListener, View.OnClickListener,
        BluetoothSPP.BluetoothStateListener, BluetoothSPP.BluetoothConnectionListener {
    private static final String TAG = "SSP-PLUS";

    private static final String DEVICE_COLLECTED_DATA = "DEVICE_COLLECTED_SPO2_DATA";

    /**
     * 连接超时时长(秒)
     */
    private static final int CONNECT_TIMEOUT_SECONDS = 60;

    /**
     * 血氧同步超时时长(秒)
     */
    private static final int SYNC_TIMEOUT_SECONDS = 5 * 60;

    /**
     * 断开连接延迟时长(秒)
     */
    private static final int DISCONNECT_DELAY_SECONDS = 5;

    /**
     * 设备数据SharedPreferences名
     */
    private static final String SP_NAME_DEVICE_DATA = "device_data";

    /**
     * Keys read by getLastSaveDeviceData from the device_data preferences; each read has its own
     * default when the key is absent.
     */
    private static final String SP_KEY_PULSE_RATE = "pulse_rate";

    private static final String SP_KEY_SPO2 = "spo2";

    private static final String SP_KEY_BLOOD_PRESSURE = "blood_pressure";

    private static final String SP_KEY_CALORIES = "calories";

    /**
     * Shared instance fetched in onCreate; onActivityResult sends the upload through it.
     */
    private BaseVolley volley;

    /**
     * Codes have a gap: 5 to 11 have no constant, so valueOf returns null for them, as it does for
     * any other unmapped number, and callers must check for null.
     */
    public enum SEGMENT_TYPE {
        SPO2(0),
        STEP_DAY(1),
        STEP_MIN(2),
        ECG(3),
        PULSE(4),
        STEP_MIN_DATA(12),
        ECG_DATA(13);

        private int value = 0;

        private SEGMENT_TYPE(int value) {
            this.value = value;
        }

        /**
         * Overloads the generated valueOf(String) with a lookup by code; for example, valueOf(12)
         * gives STEP_MIN_DATA and valueOf(7) gives null.
         */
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
     * value() is the argument to the DeviceCommand fragment query, fetch and delete builders;
     * syncFragmentData builds commands only for PULSE and SPO2.
     */
    public enum FRAGMENT_TYPE {
        PULSE(0),
        SPO2(1),
        MOVE(2);

        private int value = 0;

        private FRAGMENT_TYPE(int value) {
            this.value = value;
        }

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
     * value() is the operation argument of the pulse and SpO2 fetch commands; this class only ever
     * sends START. END is 0x7F, that is 127.
     */
    public enum OPERATE_TYPE {
        START(0),
        NEXT(1),
        RETRY(2),
        END(0x7F);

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
                case 0x7F:
                    return END;
                default:
                    return null;
            }
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * Not every constant has a case in both updateStatus and displayProgress: PROCESSING_SYNC
     * changes labels but shows no notification, while PROCESSING_UPLOADING shows a notification
     * but changes no label.
     */
    public enum PROCESS_STATUS {
        PROCESSING_CONNECTING, //连接中(2)
        PROCESSING_CONNECTED, //连接成功(3)
        PROCESSING_DISCONNECTED, //设备断开
        PROCESSING_SYNC,//同步中
        PROCESSING_SYNCERROR, //同步失败
        PROCESSING_ONLINE,//在线
        PROCESSING_OFFLINE,//离线
        PROCESSING_ERROR,
        PROCESSING_RETRY,
        PROCESSING_NODATA,
        PROCESSING_SUCCESS,
        PROCESSING_SPO2,
        PROCESSING_PULSE,
        PROCESSING_DATAGEN,
        PROCESSING_UPLOADING,
        PROCESSING_OLDDATA,
        PROCESSING_HASOLDDATA,
        PROCESSING_OLDDATASUCESS,
        PROCESSING_BONDDEVICE, // 绑定设备
    }

    /**
     * Replaced from Preferences in processAllData. Its mobile names the cache file and its uname
     * goes into the upload, so the upload depends on processAllData having run first.
     */
    private UserData user = new UserData();

    /**
     * Filled in onCreate with the name, the address as did, and a type taken from the name prefix;
     * later copied into every upload record.
     */
    private DeviceData mDeviceData = new DeviceData();

    private BluetoothSPP mBluetoothSPP;
    private BluetoothDevice mCurrentDevice;
    private BluetoothAdapter mBtAdapter;

    private View mProgressLayout;

    private TextView mDeviceName;
    private TextView mDeviceSN;
    private ImageView mDeviceImage;
    private TextView mDeviceStatus;
    private TextView mPulseRate;
    private TextView mBloodPressure;
    private TextView mSpo2;
    private View mdeviceSyncStatus;
    private TextView mSyncRetry;


    private DeviceApi mApi = new DeviceApi(this);


    /**
     * Set true on CONNECTED, and cleared on CONNECTING, on DISCONNECTED and by the delayed
     * disconnect.
     */
    private boolean bDeviceConnected = false;

    /**
     * True from PROCESSING_SYNC until a connect, a disconnect or a sync error clears it.
     */
    private boolean bDeviceTransfer = false;

    /**
     * Read only in the SUCCESS branch of updateStatus, where true shows the retry label instead of
     * the done label.
     */
    private boolean bCanceled = false;

    /**
     * Latched by the first PROCESSING_SUCCESS; together with bNoData it disables most updateStatus
     * branches and the connect-failure notice.
     */
    private boolean bSuccess = false;

    /**
     * Latched by the first PROCESSING_NODATA, with the same effect on updateStatus as bSuccess.
     */
    private boolean bNoData = false;

    /**
     * The last record built by processAllData; onActivityResult puts the patient into it, and
     * UploadResult uses its start_time as the cache key to remove.
     */
    private NewDeviceAllData allData;
    /**
     * Set when an upload fails. While it is true, startSyncData, connectDeviceService and
     * startSyncDeviceData only show the upload-old-data prompt.
     */
    private boolean bHasOldData = false;

    /**
     * A new lock is created and acquired in each onResume and released in onPause.
     */
    private PowerManager.WakeLock mWakeLock;

    private int Version;
    private ChooseDataTypeDialog chooseDataTypeDialog;
    /**
     * Set by the choose-data-type dialog to either nosleepdata or sleepdata.
     */
    private String datatype;
    /**
     * Upload body: its base64 field holds the compressed, Base64-encoded JSON of allData.
     */
    DeviceTestData allssp;
    /**
     * Per-user preferences opened in processAllData; UploadResult removes the cached record from
     * this same file, so it must already be open by then.
     */
    SharedPreferences datasp;

    /**
     * Returns true at once for a bonded device so the caller can connect now. Otherwise it
     * replaces any running bond thread with a new daemon thread and returns false. That thread
     * polls the bond state for up to 180 seconds; once bonded, and if bConnectDeviceAfterBonded is
     * set, it posts message 21 so mHandler calls connectDeviceService on the main thread.
     */
    private boolean autoBondDevice(final BluetoothDevice device, final boolean bConnectDeviceAfterBonded) {
        if (device.getBondState() == BluetoothDevice.BOND_BONDED)
            return true;

        if (mBindThread != null) {
            mBindThread.interrupt();
            mBindThread = null;
        }
        mBindThread = new Thread(new Runnable() {
            public void run() {
                boolean tryBond = false;
                // Whole seconds: the loop runs while the elapsed time is at most 60 * 3 = 180, so
                // a start at second 1000 keeps polling through second 1180.
                long timeStart = System.currentTimeMillis() / 1000;

                while (System.currentTimeMillis() / 1000 - timeStart <= 60 * 3) {
                    // There is no sleep between reads; the thread only yields, so it polls
                    // continuously until the device is bonded, the thread is interrupted or the
                    // time runs out.
                    Thread.yield();
                    // Interrupted by onStop or by a newer bond thread: this one posts nothing.
                    if (Thread.currentThread().isInterrupted()) return;

                    int bondState = device.getBondState();
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        Logger.t(TAG, 1).d("bind device success: " + device.getName());
                        if (bConnectDeviceAfterBonded) {
                            Message msg = new Message();
                            msg.what = 21;
                            mHandler.sendMessage(msg);
                        }
                        return;
                    } else if (bondState == BluetoothDevice.BOND_NONE && !tryBond) {
                        try {
                            tryBond = true;
                            Logger.t(TAG, 1).d("auto bind device " + device.getName());
                            // The PIN is set before createBond is invoked; both calls go through
                            // reflection, and any failure of either lands in the catch below.
                            autoBond(device.getClass(), device);
                            createBond(device.getClass(), device);
                        } catch (Exception e) {
                            // Fallback when reflection throws: asks BluetoothSPP to connect by
                            // address, passed as an intent extra, and logs the bond state of the
                            // device it returns.
                            Intent intent = new Intent();
                            intent.putExtra(BluetoothState.EXTRA_DEVICE_ADDRESS, device.getAddress());
                            BluetoothDevice dev = mBluetoothSPP.connect(intent);
                            Logger.t(TAG, 6).e(e, "try system bind device, bondState: " + dev.getBondState());
                        }
                    }
                }
                // Reached only when the 180 seconds run out. The error is posted to the UI thread
                // because updateStatus writes to views.
                runOnUiThread(new Runnable() {
                    public void run() {
                        updateStatus(PROCESS_STATUS.PROCESSING_ERROR, getResources().getString(R.string.device_autobond_error));
                    }
                });
            }
        });
        // Daemon flag, so this thread does not hold up the VM's exit.
        mBindThread.setDaemon(true);
        mBindThread.start();

        return false;
    }

    /**
     * Holds at most one bond thread. autoBondDevice and onStop interrupt and clear it, and onStart
     * reads null as no bonding in progress.
     */
    Thread mBindThread = null;

    /**
     * Invokes BluetoothDevice.setPin(byte[]) by reflection with the bytes of the fixed string; a
     * missing method or an invocation error is thrown to the caller.
     */
    private boolean autoBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        Method autoBondMethod = btClass.getMethod("setPin", byte[].class);
        Boolean result = (Boolean) autoBondMethod.invoke(btDevice, "0000".getBytes());
        return result;
    }

    /**
     * Invokes createBond() by reflection and unboxes its Boolean result; failures go to the catch
     * in autoBondDevice.
     */
    private boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        Method createBondMethod = btClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue;
    }

    /**
     * Order matters: the listeners and the pack manager exist before any connection. initWidgets
     * runs before startSyncData because an already bonded device goes straight to updateStatus,
     * which writes to the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_detail);

        volley = BaseVolley.getInstance(this);

        mBluetoothSPP = new BluetoothSPP(this);
        mBluetoothSPP.setOnDataReceivedListener(this);
        mBluetoothSPP.setBluetoothStateListener(this);
        mBluetoothSPP.setBluetoothConnectionListener(this);

        mPackManager = new DevicePackManager();

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        Bundle bundle = getIntent().getExtras();
        // A device may have no cached name, so EXTRA_device_name is the fallback. With neither,
        // the screen closes, since the name sets the type and the labels.
        if (bundle != null) {
            mCurrentDevice = bundle.getParcelable(BluetoothDevice.EXTRA_DEVICE);
            if (mCurrentDevice == null) {
                finish();
                return;
            }
            String name = mCurrentDevice.getName();
            if (TextUtils.isEmpty(name)) {
                name = bundle.getString("EXTRA_device_name");
            }
            if (TextUtils.isEmpty(name)) {
                finish();
                return;
            }

            mDeviceData.name = name;
            mDeviceData.did = mCurrentDevice.getAddress();
            // A name matching neither prefix leaves deviceType at DeviceData's default, and
            // initWidgets then sets no model name or image.
            if (name.startsWith(DeviceData.DEVICE_1_NAME_PREFIX)) {
                mDeviceData.deviceType = DeviceData.TYPE_KT_1;
            } else if (name.startsWith(DeviceData.DEVICE_2_NAME_PREFIX)) {
                mDeviceData.deviceType = DeviceData.TYPE_KT_2;
            }
        }
        showProgressNotify(R.string.loading);
        initWidgets();
        startSyncData();

    }

    /**
     * onStart also runs right after onCreate. If onCreate's bond thread is running, mBindThread is
     * non-null and nothing repeats; if the device is already bonded, the condition is false.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Bonding that onStop ended starts again when the screen comes back.
        if (mCurrentDevice != null && mBindThread == null
                && mCurrentDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
            startSyncData();
        }
    }

    /**
     * Each resume creates and acquires a fresh SCREEN_BRIGHT lock and onPause releases it, so the
     * screen is kept bright only while this screen is in front.
     */
    @Override
    protected void onResume() {

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        mWakeLock.acquire();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (null != mWakeLock) {
            mWakeLock.release();
        }
    }

    /**
     * Looks up the views, sets the title and device labels, and ends with CONNECTING, which also
     * shows the sync-in-progress label.
     */
    private void initWidgets() {
        mPulseRate = (TextView) findViewById(R.id.device_pulse_rate);
        mSpo2 = (TextView) findViewById(R.id.device_spo2);
        mBloodPressure = (TextView) findViewById(R.id.device_blood_pressure);
        mDeviceStatus = (TextView) findViewById(R.id.device_status);

        mdeviceSyncStatus = findViewById(R.id.device_sync_status);
        mSyncRetry = (TextView) findViewById(R.id.device_sync_retry);

        collecttime = (TextView) findViewById(R.id.collecttime);
        collecttimeLayout = (LinearLayout) findViewById(R.id.collecttime_layout);

        mDeviceName = (TextView) findViewById(R.id.device_name);
        mDeviceSN = (TextView) findViewById(R.id.device_id);
        mDeviceImage = (ImageView) findViewById(R.id.device_img);

        mDeviceSN.setText(mDeviceData.name);
        if (mDeviceData.deviceType == DeviceData.TYPE_KT_1) {
            mDeviceName.setText(R.string.device_1);
            mDeviceImage.setImageResource(R.mipmap.deviceimage1);
        } else if (mDeviceData.deviceType == DeviceData.TYPE_KT_2) {
            mDeviceName.setText(R.string.device_2);
            mDeviceImage.setImageResource(R.mipmap.deviceimage2);
        }


        findViewById(R.id.bar_left_image).setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.bar_title);
        title.setText(R.string.sync_data);

        mProgressLayout = findViewById(R.id.device_sync_progress);

        updateStatus(PROCESS_STATUS.PROCESSING_CONNECTING);
    }

    /**
     * Called from onCreate and onStart. Returns false while old data is pending or bonding is
     * still under way. Once bonded, connectDeviceService repeats the same checks (the bond check
     * then returns true at once) and starts the connection.
     */
    private boolean startSyncData() {
        if (bHasOldData) {
            displayProgress(PROCESS_STATUS.PROCESSING_HASOLDDATA);
            return false;
        } else {
            displayProgress(PROCESS_STATUS.PROCESSING_BONDDEVICE);

            if (!autoBondDevice(mCurrentDevice, true)) {
                return false;
            }

            connectDeviceService();
        }
        return true;
    }

    /**
     * Also the target of message 21, of retries and of the retry click. It sets up and starts the
     * SPP service only when it is not yet available, cancelling discovery first, then connects by
     * address; the result comes back through onServiceStateChanged.
     */
    private void connectDeviceService() {
        if (bHasOldData) {
            displayProgress(PROCESS_STATUS.PROCESSING_HASOLDDATA);
            return;
        }
        displayProgress(PROCESS_STATUS.PROCESSING_BONDDEVICE);

        if (!autoBondDevice(mCurrentDevice, true)) {
            return;
        }
        updateStatus(PROCESS_STATUS.PROCESSING_CONNECTING);
        if (!mBluetoothSPP.isServiceAvailable()) {
            if (mBtAdapter.isDiscovering()) {
                mBtAdapter.cancelDiscovery();
            }
            mBluetoothSPP.setupService();
            mBluetoothSPP.startService(false);
            mBluetoothSPP.connect(mCurrentDevice.getAddress());
        } else {
            mBluetoothSPP.connect(mCurrentDevice.getAddress());
        }
        Logger.t(TAG, 1).d("Connect device service ...");
    }

    /**
     * Posts the disconnect DISCONNECT_DELAY_SECONDS, that is 5 s, later on the main looper, and
     * returns true only when the service was available. Each call posts its own disconnect.
     */
    private boolean disconnectDeviceService() {
        if (mBluetoothSPP != null && mBluetoothSPP.isServiceAvailable()) {
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothSPP.disconnect();
                    bDeviceConnected = false;
                }
            }, DISCONNECT_DELAY_SECONDS * 1000);

            Logger.t(TAG, 1).d("DisConnect device service");
            return true;
        }
        return false;
    }

    /**
     * Runs when the service reaches state 3. Clears mGradeOnePlus so the device's reply chooses
     * the path, records the collection start and sends the date. It sends nothing once the session
     * has succeeded or found no data.
     */
    private void startSyncDeviceData() {
        mGradeOnePlus = false;
        if (bHasOldData) {
            displayProgress(PROCESS_STATUS.PROCESSING_HASOLDDATA);
        } else if (!bSuccess && !bNoData) {
            mStartCollectTime = System.currentTimeMillis();
            syncDate();
        }
    }

    private void displayProgress(PROCESS_STATUS status) {
        displayProgress(status, "");
    }

    /**
     * Maps a status to one notification, appending message and an ellipsis or full stop. Statuses
     * without a case, such as CONNECTED, SYNC or RETRY, show nothing. Returns at once while the
     * activity is finishing.
     */
    private void displayProgress(PROCESS_STATUS status, String message) {
        if (isFinishing()) {
            return;
        }
        switch (status) {
            case PROCESSING_BONDDEVICE:
                showProgressNotify(getString(R.string.device_autobond_trying) + message + "...");
                break;
            case PROCESSING_SPO2:
                showProgressNotify(getString(R.string.get_spo2_data) + message + "...");
                break;
            case PROCESSING_PULSE:
                showProgressNotify(getString(R.string.get_pulse_data) + message + "...");
                break;
            case PROCESSING_DATAGEN:
                showProgressNotify(getString(R.string.process_collect_data) + message + "...");
                break;
            case PROCESSING_UPLOADING:
                showProgressNotify(getString(R.string.upload_collect_data) + message + "...");
                break;
            // After a successful or empty session the disconnect is expected, so the progress is
            // only hidden instead of a failure being reported.
            case PROCESSING_DISCONNECTED:
                if (!bSuccess && !bNoData) {
                    showFailureNotify(getString(R.string.device_connect_error) + message + "...");
                } else {
                    hideProgressNotify();
                }
                break;
            case PROCESSING_ERROR:
                showFailureNotify(getString(R.string.device_collect_error) + message + "...");
                break;
            case PROCESSING_NODATA:
                showInfoNotify(getString(R.string.device_collect_nodata) + message + "...");
                break;
            case PROCESSING_SUCCESS:
                showSuccessNotify(getString(R.string.device_collect_success) + message + "...");
                break;
            case PROCESSING_CONNECTING:
                if (!bSuccess && !bNoData) {
                    showProgressNotify(getString(R.string.device_connect_trying) + message + "...");
                }
                break;
            case PROCESSING_OLDDATA:
                showProgressNotify(getString(R.string.upload_old_data) + message + "...");
                break;
            case PROCESSING_OLDDATASUCESS:
                showSuccessNotify(getString(R.string.upload_old_data_success) + message + "。");
                break;
            case PROCESSING_HASOLDDATA:
                showInfoNotify(getString(R.string.upload_old_data_first) + message + "。");
                break;
            default:
                break;
        }
    }

    /**
     * Hides all six sync-status views and then shows the id passed in, so callers pass one of
     * those ids.
     */
    private void showStatusLabel(int num) {
        hideView(R.id.device_sync_process);
        hideView(R.id.device_sync_status);
        hideView(R.id.device_sync_retry);
        hideView(R.id.device_sync_nodata);
        hideView(R.id.device_sync_point_data);
        hideView(R.id.device_sync_progress);

        showView(num);
    }

    /**
     * Reconnect counter shared by SYNCERROR and RETRY; reset by ERROR, by the retry click and when
     * the limit is reached.
     */
    private int mRetry = 0;
    private int FirstConnect = 0;

    private void updateStatus(PROCESS_STATUS status) {
        updateStatus(status, "");
    }

    /**
     * Shows the notification first, then updates status text, flags and labels. The connection
     * text always changes, but flag and label changes are skipped once bSuccess or bNoData is set,
     * so a disconnect after a finished session does not switch the screen to retry.
     */
    private void updateStatus(PROCESS_STATUS status, String message) {
        if (isFinishing()) {
            return;
        }
        displayProgress(status, message);
        switch (status) {
            case PROCESSING_CONNECTING:
                mDeviceStatus.setText(R.string.device_connecting);
                mDeviceStatus.setTextColor(Color.parseColor("#88cb00"));
                if (!bSuccess && !bNoData) {
                    bDeviceConnected = false;
                    bDeviceTransfer = false;
                    showStatusLabel(R.id.device_sync_process);
                }
                break;
            case PROCESSING_CONNECTED:
                mDeviceStatus.setText(R.string.device_on_line);
                mDeviceStatus.setTextColor(Color.parseColor("#2995f7"));
                if (!bSuccess && !bNoData) {
                    bDeviceConnected = true;
                    showStatusLabel(R.id.device_sync_process);
                }
                break;
            case PROCESSING_DISCONNECTED:
                mDeviceStatus.setText(R.string.device_off_line);
                mDeviceStatus.setTextColor(Color.parseColor("#A8A8A8"));
                if (!bSuccess && !bNoData) {
                    bDeviceConnected = false;
                    bDeviceTransfer = false;
                    showStatusLabel(R.id.device_sync_retry);
                }
                break;
            // Resetting mRetry gives a later retry the full five reconnects again.
            case PROCESSING_ERROR:
                if (!bSuccess && !bNoData) {
                    mRetry = 0;
                    disconnectDeviceService();
                    showStatusLabel(R.id.device_sync_retry);
                }
                break;
            case PROCESSING_OFFLINE:
                if (!bSuccess && !bNoData) {
                    disconnectDeviceService();
                    showStatusLabel(R.id.device_sync_retry);
                }
                break;
            case PROCESSING_NODATA:
                if (!bSuccess && !bNoData) {
                    bNoData = true;
                    Logger.t(TAG, 1).d("no device data");
                    showStatusLabel(R.id.device_sync_nodata);
                    setDashboardData("--", "--");
                    disconnectDeviceService();
                }
                break;
            case PROCESSING_SUCCESS:
                if (!bSuccess && !bNoData) {
                    bSuccess = true;
                    Logger.t(TAG, 1).d("upload device data successful ");
                    if (bCanceled) {
                        showStatusLabel(R.id.device_sync_retry);
                    } else {
                        showStatusLabel(R.id.device_sync_status);
                    }
                    disconnectDeviceService();
                }
                break;
            case PROCESSING_ONLINE:
                if (!bSuccess && !bNoData) {
                    showStatusLabel(R.id.device_sync_process);
                }
                break;
            case PROCESSING_SYNC:
                if (!bSuccess && !bNoData) {
                    bDeviceTransfer = true;
                    showStatusLabel(R.id.device_sync_process);
                }
                break;
            case PROCESSING_SYNCERROR:
                // Up to five reconnects: with mRetry at 0 to 4 it increments and reconnects, so
                // the sixth failure in a row (mRetry 5) resets the counter, disconnects and shows
                // the retry label.
                if (!bSuccess && !bNoData) {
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
            case PROCESSING_RETRY:
                // Same five-attempt limit as SYNCERROR, counted on the same mRetry.
                if (!bSuccess && !bNoData) {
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
            default:
                break;
        }
    }

    /**
     * A retry click starts again from zero attempts before reconnecting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_image:
                finish();
                break;
            case R.id.device_sync_retry:
                mRetry = 0;
                connectDeviceService();
                break;
            default:
                break;
        }
    }

    /**
     * Interrupts the bond thread so it posts nothing while the screen is hidden; onStart restarts
     * bonding. The SPP service is stopped and disconnected only when it is available and Bluetooth
     * is on.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mBindThread != null) {
            mBindThread.interrupt();
            mBindThread = null;
        }

        if (mBluetoothSPP != null && mBluetoothSPP.isServiceAvailable() && mBluetoothSPP.isBluetoothEnabled()) {
            mBluetoothSPP.stopService();
            mBluetoothSPP.disconnect();
        }
    }

    /**
     * Clears the deletion-failure counter shared by the delete replies.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        delTime = 0;
    }

    /**
     * Time of the last back press that showed the exit toast; onKeyDown measures its 2000 ms
     * window from it.
     */
    private long exitTime = 0;


    /**
     * Called on reply 0x18. With parsed single-record data it requests version info, answered by
     * 0x89. Without that data the session ends as no data and the elapsed collection time is
     * shown.
     */
    private void syncVersion() {
        if (mPackManager.mDeviceDataIW != null) {
            byte[] cmd = DeviceCommand.REQUEST_VERSION_INFO();
            mBluetoothSPP.send(cmd, false);
        } else {
            updateStatus(PROCESS_STATUS.PROCESSING_NODATA);
            mEndCollectTime = System.currentTimeMillis();
            collecttime.setText(Utils.getTimeDifference(mStartCollectTime, mEndCollectTime));
        }
    }

    /**
     * Sent after the time is set (reply 0xB1); the device's replies are then parsed by
     * mPackManager.
     */
    private void syncData() {
        byte[] cmd = DeviceCommand.REQUEST_DATA(0, false);
        Logger.t(TAG, 1).d("请求同步数据 : " + ByteUtils.byteArrayToHexString(cmd));
        mBluetoothSPP.send(cmd, false);
    }

    private void syncTime() {
        byte[] cmd = DeviceCommand.SET_TIME();
        Logger.t(TAG, 1).d("syncTime: " + ByteUtils.byteArrayToHexString(cmd));
        mBluetoothSPP.send(cmd, false);
    }

    /**
     * First command of a session. While oneplues is false, this date command goes out and the
     * new-style time command follows two seconds later. Whichever reply comes back, 0xB2 or
     * 0x63/0x64, decides the path.
     */
    private void syncDate() {
        byte[] cmd = DeviceCommand.SET_DATE();
        Logger.t(TAG, 1).d("syncDate: " + ByteUtils.byteArrayToHexString(cmd));
        mBluetoothSPP.send(cmd, false);
        if (oneplues == false) {
            //两秒钟后发送同步时间
            mDeviceHandler.postDelayed(new Runnable() {
                public void run() {
                    syncNewTime();

                }
            }, 2000);
        }

    }

    /**
     * Sent after the SpO2 fragment arrives (0x93), built from that segment; success, reply 0x35,
     * leads on to deletion.
     */
    private void handShakeDevice(byte[] data) {
        Logger.t(TAG, 1).d("handShakeDevice: 设备校验为：新一代设备");
        byte[] cmd = DeviceCommand.device_Handshake_new(data);
        mBluetoothSPP.send(cmd, false);

    }

    private void syncNewTime() {
        Logger.t(TAG, 1).d("syncNewTime: 新一代设备校时");
        byte[] cmd = DeviceCommand.set_time_new();
        mBluetoothSPP.send(cmd, false);

    }

    /**
     * Asks how much stored data a fragment type holds: 0x75/0x76 mean there is pulse or SpO2 data
     * to fetch, and 0x65/0x66 mean there is none.
     */
    private void syncFragmentSize(FRAGMENT_TYPE type) {
        byte[] cmd = DeviceCommand.query_Continuous_Data(type.value());
        mBluetoothSPP.send(cmd, false);
    }

    /**
     * The operation's value() goes into the command; a type without a case leaves cmd null and
     * nothing is sent.
     */
    private void syncFragmentData(FRAGMENT_TYPE type, OPERATE_TYPE operate) {
        byte[] cmd = null;
        switch (type) {
            case PULSE:
                cmd = DeviceCommand.get_Pulse_Rate(operate.value());
                break;
            case SPO2:
                cmd = DeviceCommand.get_Pulse_Oxygen(operate.value());
                break;
        }

        if (cmd != null) {
            mBluetoothSPP.send(cmd, false);
        }
    }

    /**
     * Records the end of collection and shows the elapsed time. Data counts as present if
     * single-record data exists or either fragment segment is non-empty; with none, the session
     * ends as PROCESSING_NODATA, otherwise finishDeviceDataCollect starts the upload.
     */
    private void finishDeviceFragmentData() {
        mEndCollectTime = System.currentTimeMillis();
        collecttimeLayout.setVisibility(View.VISIBLE);
        setTime(collecttime, Utils.getTimeDifference(mStartCollectTime, mEndCollectTime));
        boolean empty = true;
        if (mPackManager.mDeviceDataIW != null) {
            empty = false;
        }
        // Spo2Time is read at indexes 0 to 5, so a non-empty segment here relies on a six-element
        // time array.
        if (mPackManager.mSpo2h != null && mPackManager.mSpo2h.Spo2Segment != null && mPackManager.mSpo2h.Spo2Segment.length > 0) {
            Logger.t(TAG, 1).i("Get SPO2 Data time: %d %d %d %d %d %d", mPackManager.mSpo2h.Spo2Time[0], mPackManager.mSpo2h.Spo2Time[1]
                    , mPackManager.mSpo2h.Spo2Time[2], mPackManager.mSpo2h.Spo2Time[3]
                    , mPackManager.mSpo2h.Spo2Time[4], mPackManager.mSpo2h.Spo2Time[5]);
            Logger.t(TAG, 1).i("Get SPO2 Data Length: " + mPackManager.mSpo2h.Spo2Segment.length);
            empty = false;
        }
        if (mPackManager.mSpo2h != null && mPackManager.mSpo2h.PulseSegment != null && mPackManager.mSpo2h.PulseSegment.length > 0) {
            Logger.t(TAG, 1).i("Get PULSE Data Length: " + mPackManager.mSpo2h.PulseSegment.length);
            empty = false;
        }

        if (empty) {
            updateStatus(PROCESS_STATUS.PROCESSING_NODATA);
        } else {
            finishDeviceDataCollect(PROCESS_STATUS.PROCESSING_SUCCESS);
        }
    }

    private void finishDeviceDataCollect(PROCESS_STATUS status) {
        finishDeviceDataCollect(status, "");
    }

    /**
     * Only SUCCESS leads to an upload. The fragment path always uploads, the single-record path
     * needs a saved value list, and otherwise the session ends as no data. Every other status goes
     * straight to updateStatus.
     */
    private void finishDeviceDataCollect(PROCESS_STATUS status, String message) {
        if (status == PROCESS_STATUS.PROCESSING_SUCCESS) {
            Logger.t(TAG, 1).i("Prepare to upload device data ...");

            if (mGradeOnePlus) {
                uploadDeviceData(message);
            } else if (mPackManager.mSaveDeviceDataIW != null && mPackManager.mSaveDeviceDataIW.valueList != null) {
                Logger.t(TAG, 1).d("upload device data ...");
                uploadDeviceData(message);
            } else {
                updateStatus(PROCESS_STATUS.PROCESSING_NODATA, message);
            }
        } else {
            updateStatus(status, message);
        }
    }

    private void delFragmentData(FRAGMENT_TYPE type) {
        byte[] cmd = DeviceCommand.delete_Continuous_Data(type.value());
        mBluetoothSPP.send(cmd, false);
    }

    /**
     * The fragment path deletes pulse first; reply 0xC0 then deletes SpO2, and 0xC1 ends
     * collection. The single-record path sends one delete, answered by 0xAE on success or 0xA2 on
     * failure.
     */
    private void deleteData() {
        if (mGradeOnePlus) {
            delFragmentData(FRAGMENT_TYPE.PULSE);
        } else {
            byte[] cmd = DeviceCommand.DELETE_DATA(0, true);
            mBluetoothSPP.send(cmd, false);
            Logger.t(TAG, 1).d("deleteData: " + ByteUtils.byteArrayToHexString(cmd));
        }
    }

    /**
     * The text views are written on the UI thread, so this can be called from processAllData on
     * the background thread.
     */
    private void setDashboardData(final String spo2Value, final String pluseValue) {
        runOnUiThread(new Runnable() {
            public void run() {
                mSpo2.setText("" + spo2Value);
                mPulseRate.setText("" + pluseValue);
            }
        });

        MyDeviceData data = getLastSaveDeviceData();
        data.spo2 = "" + spo2Value;
        data.pulseRate = "" + pluseValue;
    }

    /**
     * Each of the first length bytes becomes two upper-case hex digits, masked to 0 to 255 first:
     * bytes {10, -1} with length 2 give 0AFF. It logs a running counter for each byte, and a
     * length beyond the array throws.
     */
    public static String byteArrayToHexString(byte[] bytes, int length) {
        StringBuilder builder = new StringBuilder();
        int k = 0;
        for (int j = 0; j < length; ++j) {
            Logger.t(TAG, 1).i("脉率ceshi" + k++);
            int v = bytes[j] & 0xFF;
            builder.append("0123456789ABCDEF".charAt(v >> 4));
            builder.append("0123456789ABCDEF".charAt(v & 0x0F));
        }
        return builder.toString();
    }

    /**
     * Builds a fresh MyDeviceData from the device_data preferences, with 0 or 0.0 for any missing
     * key.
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
     * Created with the activity on the main thread, so message 21 from the bond thread runs
     * connectDeviceService there.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 处理返回的消息
            if (msg.what == 21) {
                connectDeviceService();
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onDataReceived(byte[] data, String message) {
    }

    /**
     * Set on reply 0x89 and copied into the fragment path's upload version.
     */
    int mDeviceDataVersion;
    /**
     * True on the fragment path: set by 0x63, and cleared by 0xB1 and at session start. It chooses
     * the delete commands, the upload check in finishDeviceDataCollect and how processAllData
     * builds the record.
     */
    private boolean mGradeOnePlus = false;
    /**
     * Bound to the main thread at construction; delays the new-style time command by 2000 ms.
     */
    private Handler mDeviceHandler = new Handler();

    /**
     * Each received chunk goes to mPackManager, whose result code picks the next command; codes
     * with no case do nothing. Codes of 0x80 and above are cast to byte because byte is signed:
     * (byte) 0x89 is -119, while the int 0x89 is 137 and would never match. Any exception ends the
     * session as an error.
     */
    @Override
    public void onDataReceived(byte[] data, int length) {//这个是数组的长度
        try {
            if (data != null) {
                byte result = mPackManager.arrangeMessage(data, length);

                // result & 0xFF logs the code unsigned, so -119 prints as 137.
                Logger.t(TAG, 1).d("device response result  " + (result & 0xFF) + " length " + length + " 0x18 = " + (result == 0x18));
                switch (result) {
                    // Fragment path: the new-style time command succeeded, so the pulse size is
                    // queried first and SpO2 after it.
                    case 0x63:
                        Logger.t(TAG, 1).d("新一代设备同步时间成功...");
                        // SPO2----PULSE
                        mGradeOnePlus = true;
                        syncFragmentSize(FRAGMENT_TYPE.PULSE);
                        break;
                    case 0x64:
                        Logger.t(TAG, 1).d("新一代设备同步时间失败...");
                        updateStatus(PROCESS_STATUS.PROCESSING_SYNCERROR);
                        break;
                    case 0x65:
                        Logger.t(TAG, 1).d("脉率无数据, 开始获取血氧存储信息...");
                        syncFragmentSize(FRAGMENT_TYPE.SPO2);
                        break;
                    // With no SpO2 fragment either, deletion goes ahead without a handshake.
                    case 0x66:
                        Logger.t(TAG, 1).d("血氧无数据...");
                        deleteData();
                        break;
                    // Old-style handshake accepted; deletion follows.
                    case 0x20:
                        deleteData();
                        Logger.t(TAG, 1).d("握手成功...");
                        break;
                    case 0x21:
                        Logger.t(TAG, 6).e("校对时间失败");
                        updateStatus(PROCESS_STATUS.PROCESSING_SYNCERROR, getString(R.string.adjust_time_error_tip));
                        break;
                    case 0x22:
                        Logger.t(TAG, 6).e("校对日期失败");
                        updateStatus(PROCESS_STATUS.PROCESSING_SYNCERROR, getString(R.string.adjust_date_error_tip));
                        break;
                    case 0x23:
                        Logger.t(TAG, 6).e("数据同步失败");
                        updateStatus(PROCESS_STATUS.PROCESSING_SYNCERROR, getString(R.string.sync_data_error_tip));
                        break;
                    // A version above 70 gets the old-style handshake, built from the saved SpO2
                    // value, before deletion. Versions up to 70 go straight to deletion.
                    // mDeviceDataVersion is copied into the upload's version field later.
                    case (byte) 0x89:
                        mDeviceDataVersion = mPackManager.mDeviceDataIW.Version;
                        Logger.t(TAG, 1).d("获取到version" + mDeviceDataVersion);
                        if (mDeviceDataVersion > 70) {
                            byte[] cmd = DeviceCommand.device_Handshake_old(mPackManager.mSaveDeviceDataIW.getSpO2());
                            mBluetoothSPP.send(cmd, false);
                        } else {
                            deleteData();
                        }
                        break;
                    case 0x35:
                        deleteData();
                        Logger.t(TAG, 1).d("新一代设备握手成功，开始同步时间...");
                        break;
                    // Only logged; no further command is sent after this reply.
                    case 0x36:
                        Logger.t(TAG, 1).d("尝试新一代设备握手失败...");
                        break;
                    case (byte) 0x82:
                        Logger.t(TAG, 1).i(" 脉率数据接收中 ...");
                        break;
                    case (byte) 0x83:
                        Logger.t(TAG, 1).i(" 脉率数据接收完毕, 开始获取血氧存储信息 ...");
                        syncFragmentSize(FRAGMENT_TYPE.SPO2);
                        break;
                    case (byte) 0x92:
                        Logger.t(TAG, 1).i("血氧数据接收中 ...");
                        break;
                    // The received SpO2 segment is the handshake input.
                    case (byte) 0x93:
                        Logger.t(TAG, 1).i("血氧数据接收完毕 ...");
                        byte[] spo2Data = mPackManager.mSpo2h.Spo2Segment;
                        handShakeDevice(spo2Data);
                        Logger.t(TAG, 1).d("握手数据" + ByteUtils.byteArrayToHexString(spo2Data));
                        break;
                    // Single-record data has been received; its version decides the next step.
                    case 0x18:
                        Logger.t(TAG, 1).d("开始获取version");
                        syncVersion();
                        break;
                    // delTime is shared by all three delete-failure replies. At 0, 1 and 2 it
                    // retries the delete, so the fourth failure in a row opens the dialog and
                    // resets the counter.
                    case (byte) 0xA2:
                        Logger.t(TAG, 6).d("清除数据失败");
                        if (delTime < 3) {
                            Log.d(TAG, "onDataReceived: 清除数据失败");
                            deleteData();
                            delTime++;
                        } else {
                            Log.d(TAG, "onDataReceived: 不删数据上传");
                            noDelUploadData();
                            delTime = 0;
                        }
                        break;
                    // Collection ends at once and the disconnect call follows 3 s later;
                    // disconnectDeviceService adds its own 5 s, about 8 s in all.
                    case (byte) 0xAE:
                        Logger.t(TAG, 1).d("清除数据成功");
                        finishDeviceFragmentData();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                disconnectDeviceService();
                            }
                        }, 3000);
                        break;
                    // Time set on the single-record path: clears both fragment flags so later
                    // replies stay on that path, marks the session as syncing and requests the
                    // data.
                    case (byte) 0xB1:
                        Logger.t(TAG, 1).d("校对时间成功");
                        mGradeOnePlus = false;
                        oneplues = false;
                        updateStatus(PROCESS_STATUS.PROCESSING_SYNC);
                        displayProgress(PROCESS_STATUS.PROCESSING_SPO2);
                        syncData();
                        break;
                    case (byte) 0xB2:
                        Logger.t(TAG, 1).d("校对日期成功");
                        syncTime();
                        break;
                    case 0x75:
                        Logger.t(TAG, 1).d("脉率有数据...");
                        displayProgress(PROCESS_STATUS.PROCESSING_PULSE);
                        syncFragmentData(FRAGMENT_TYPE.PULSE, OPERATE_TYPE.START);
                        break;
                    case 0x76:
                        Logger.t(TAG, 1).d("血氧有数据...");
                        displayProgress(PROCESS_STATUS.PROCESSING_SPO2);
                        syncFragmentData(FRAGMENT_TYPE.SPO2, OPERATE_TYPE.START);
                        break;
                    case (byte) 0xC2:
                        Logger.t(TAG, 1).i("连续脉率删除失败");
                        if (delTime < 3) {
                            Log.d(TAG, "onDataReceived: 删除脉率失败");
                            delTime++;
                            deleteData();
                        } else {
                            Log.d(TAG, "onDataReceived: 不删脉率数据上传");
                            noDelUploadData();
                            delTime = 0;
                        }
                        break;
                    case (byte) 0xC3:
                        Logger.t(TAG, 1).i("连续血氧删除失败");
                        if (delTime < 3) {
                            Log.d(TAG, "onDataReceived: 删除血氧失败");
                            delTime++;
                            deleteData();
                        } else {
                            Log.d(TAG, "onDataReceived: 不删血氧数据上传");
                            noDelUploadData();
                            delTime = 0;
                        }
                        break;

                    case (byte) 0xC0:
                        Logger.t(TAG, 1).i("连续脉率删除成功");
                        delFragmentData(FRAGMENT_TYPE.SPO2);
                        break;
                    case (byte) 0xC1:
                        Logger.t(TAG, 1).i("连续血氧删除成功");
                        finishDeviceFragmentData();
                        break;
                }
            }
        } catch (Exception e) {
            // finishDeviceDataCollect passes non-success statuses to updateStatus, so this
            // disconnects and shows retry unless the session had already finished.
            Logger.t(TAG, 6).e(e, "SDK 处理数据错误");
            finishDeviceDataCollect(PROCESS_STATUS.PROCESSING_ERROR);
        }
    }

    public boolean test = false;

    /**
     * Deletion-failure counter; see the 0xA2 case.
     */
    private int delTime = 0;

    /**
     * Shown after repeated delete failures. Yes resets the counter and sends the delete again; No
     * skips deletion and finishes collection, so the data is uploaded while still stored on the
     * device. Cancelling does nothing, and the session sends no further command.
     */
    private void noDelUploadData() {
        //创建一个 AlertDialog 对话框, 提示用户
        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceDetail4SSPPlusActivity.this);
        builder.setTitle("是否继续删除");
        builder.setPositiveButton("是",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        delTime = 0;
                        deleteData();
                    }
                });
        builder.setNegativeButton("否",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        finishDeviceFragmentData();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the fragment path's record from the paired SpO2 and pulse segments. Returns null
     * unless both exist and are non-empty, and processAllData passes that null on, which ends the
     * session as no data.
     */
    private NewDeviceSpo2Data genSpo2UploadData() {
        String verifycode = "";
        if (mPackManager.mSpo2h == null
                || mPackManager.mSpo2h.Spo2Segment == null
                || mPackManager.mSpo2h.Spo2Segment.length <= 0
                || mPackManager.mSpo2h.PulseSegment == null
                || mPackManager.mSpo2h.PulseSegment.length <= 0) {
            Logger.t(TAG, 1).d("spo2 data is empty");
            return null;
        }

        if (mPackManager.mSpo2h.mCodedata != null)
            verifycode = ByteUtils.byteArrayToSimpleHexString(mPackManager.mSpo2h.mCodedata);

        Calendar spoTIme = Calendar.getInstance();


        int len = mPackManager.mSpo2h.Spo2Segment.length;
        int len_pul = mPackManager.mSpo2h.PulseSegment.length;
        // Years under 100 get 2000 added. The 1-based month becomes Calendar's 0-based month, with
        // 0 kept at 0 rather than -1, so a device month of 3 gives Calendar month 2.
        int year = mPackManager.mSpo2h.Spo2Time[0] < 100 ? mPackManager.mSpo2h.Spo2Time[0] + 2000 : mPackManager.mSpo2h.Spo2Time[0];
        int month = mPackManager.mSpo2h.Spo2Time[1] >= 1 ? mPackManager.mSpo2h.Spo2Time[1] - 1 : 0;
        spoTIme.set(year, month, mPackManager.mSpo2h.Spo2Time[2], mPackManager.mSpo2h.Spo2Time[3], mPackManager.mSpo2h.Spo2Time[4], mPackManager.mSpo2h.Spo2Time[5]);

        Logger.t(TAG, 1).i("SPO2 Data verify code: " + verifycode);
        Logger.t(TAG, 1).i("SPO2 Data time: " + spoTIme.getTime());
        Logger.t(TAG, 1).i("SPO2 Data Length: %d - %d", len, len_pul);

        StringBuilder builder = new StringBuilder();
        String spo2Value = "--";
        String pulseValue = "--";


        boolean first = true;
        // Pairs stop at the shorter segment and are written as spo2,pulse. For SpO2 [97, 98] and
        // pulse [70, 255] the text is 97,70,98,255 and the dashboard shows 97 and 70: the last
        // pair with a pulse from 1 to 254 wins, so 255 is skipped.
        for (int i = 0; i < len && i < len_pul; i++) {
            int spo2 = (mPackManager.mSpo2h.Spo2Segment[i] & 0xFF);
            int pulse = (mPackManager.mSpo2h.PulseSegment[i] & 0xFF);
            if (!first)
                builder.append(",");
            builder.append(spo2);
            builder.append(",");
            builder.append(pulse);
            if (pulse < 255 && pulse > 0) {
                // An SpO2 of 100 or more is shown as --.
                spo2Value = (spo2 < 100) ? "" + spo2 : "--";
                pulseValue = "" + pulse;
            }

            first = false;
        }

        // update spo2 and pulse
        setDashboardData(spo2Value, pulseValue);
        // Splitting the text back into integers gives two values per sample, matching element_num
        // 2; the example above yields four entries.
        String[] arr = builder.toString().split(",");
        NewDeviceSpo2Data spo2Data = new NewDeviceSpo2Data();
        spo2Data.Data = new ArrayList<Integer>();
        for (int i = 0; i < arr.length; i++) {
            spo2Data.Data.add(Integer.parseInt(arr[i]));
        }
        spo2Data.element_num = 2;
        // Epoch seconds of the device's start time, read in the phone's default time zone.
        spo2Data.start_time = spoTIme.getTimeInMillis() / 1000;

        spo2Data.verify = "0a4a0a00257d0c00";
        device_version = mDeviceDataVersion;
        spo2Data.version = device_version + "";
        return spo2Data;
    }

    /**
     * While false, syncDate schedules the new-style time command; reply 0xB1 sets it false.
     */
    private boolean oneplues = false;

    /**
     * Runs on MyAsyncTask's background thread. Builds the SpO2 record from whichever path
     * collected data, stamps session and device fields and default patient info, then caches the
     * JSON in preferences named by the user's mobile, keyed by start_time in seconds. Returns null
     * only when the fragment path has no paired data.
     */
    private NewDeviceAllData processAllData(String message) {
        NewDeviceSpo2Data spo2 = new NewDeviceSpo2Data();
        if (mGradeOnePlus) {
            spo2 = genSpo2UploadData();
            if (spo2 == null) {
                return null;
            }
        } else {
            // Single-record path: each value entry holds SpO2 then pulse bytes, flattened and
            // summarised for the dashboard the same way as in genSpo2UploadData.
            DeviceDataIW iw = mPackManager.mSaveDeviceDataIW;

            Calendar spoTime = Calendar.getInstance();
            Calendar current = Calendar.getInstance();

            int year = iw._Year < 100 ? iw._Year + 2000 : iw._Year;
            int month = iw._Month >= 1 ? iw._Month - 1 : 0;
            spoTime.set(year, month, iw._Day, iw._Hour, iw._Min, iw._Sec);
            current.set(year, month, iw._Day, iw._Hour, iw._Min, iw._Sec);
            // current is the start plus one second per entry, so 600 entries give an end ten
            // minutes later; it is only logged.
            current.add(Calendar.SECOND, iw.valueList.size());

            Logger.t(TAG, 1).d("Device time: " + spoTime.getTime() + ", " + current.getTime() + ", current time: " + System.currentTimeMillis());
            Logger.t(TAG, 1).d("upload data length " + iw.valueList.size());

            StringBuilder builder = new StringBuilder();
            String spo2Value = "--";
            String pulseValue = "--";


            boolean first = true;
            for (byte[] data : iw.valueList) {
                if (!first)
                    builder.append(",");
                if (data.length >= 2) {
                    int spo2Num = (data[0] & 0xFF);
                    builder.append(spo2Num);
                    builder.append(",");
                    int pulseNum = (data[1] & 0xFF);
                    builder.append(pulseNum);
                    if (pulseNum < 255 && pulseNum > 0) {
                        spo2Value = (spo2Num < 100) ? "" + spo2Num : "--";
                        pulseValue = "" + pulseNum;
                    }
                }
                first = false;
            }

            if (mPackManager.mSpo2h.mCodedata != null)
                ByteUtils.byteArrayToSimpleHexString(mPackManager.mSpo2h.mCodedata);
            // update spo2 and pulse
            setDashboardData(spo2Value, pulseValue);
            String[] arr = builder.toString().split(",");
            spo2.Data = new ArrayList<Integer>();
            for (int i = 0; i < arr.length; i++) {
                spo2.Data.add(Integer.parseInt(arr[i]));
            }
            spo2.element_num = 2;
            spo2.start_time = spoTime.getTimeInMillis() / 1000;

            spo2.verify = "0a4a0a00257d0c00";
            device_version = iw.Version;
            spo2.version = iw.Version + "";
        }
        spo2.associate = 0;
        spo2.spo2check = 0;
        spo2.pulsecheck = 0;
        spo2.calibration_mpr = "0";
        spo2.mStartCollectTime = mStartCollectTime;
        spo2.mEndCollectTime = mEndCollectTime;
        spo2.did = mDeviceData.did;
        spo2.sn_name = mDeviceData.name;
        spo2.deviceType = mDeviceData.deviceType;

        allData = new NewDeviceAllData();
        allData.spo2 = spo2;
        // These defaults stay until onActivityResult replaces PatientInfo with the submitted one.
        allData.spo2.PatientInfo = new NewPatientInfo();
        allData.spo2.PatientInfo.Gender = "0";
        allData.spo2.PatientInfo.Age = 0;
        allData.spo2.PatientInfo.Height = "0";
        allData.spo2.PatientInfo.Weight = "0";
        user = Preferences.getUserInfo();
        Log.e(TAG, "processAllData: " + user.mobile);
        datasp = getSharedPreferences(user.mobile, MODE_PRIVATE);
        // commit() writes synchronously; this runs on the background thread.
        datasp.edit().putString(allData.spo2.start_time + "", JsonUtils.toJson(allData).toString()).commit();
        return allData;
    }

    /**
     * Both callbacks clear confirmOnBack so the back key exits at once again. Only a successful
     * response removes the cached record and disconnects. A failure leaves the record stored and
     * sets bHasOldData, which blocks every new sync until old data is dealt with.
     */
    private class UploadResult implements BaseVolley.ResponseListener<UpLoadData> {

        @Override
        public void onResponse(Result<UpLoadData> response) {
            confirmOnBack = false;
            mEndUploadTime = System.currentTimeMillis();
            if (response != null && response.isSuccess()) {
                // 上传成功
                showSuccessNotify(getString(R.string.device_upload_success) + "...");
                datasp.edit().remove(allData.spo2.start_time + "").commit();
                disconnectDeviceService();
            } else {
                bHasOldData = true;
                updateStatus(PROCESS_STATUS.PROCESSING_ERROR, getString(R.string.upload_data_error_tip));
            }
        }

        @Override
        public void onErrorResponse(VolleyError ex) {
            confirmOnBack = false;
            showFailureNotify(getString(R.string.device_upload_fail) + "...");
            mEndUploadTime = System.currentTimeMillis();
            updateStatus(PROCESS_STATUS.PROCESSING_RETRY);
            // Only an error carrying a server response sets bHasOldData and shows the
            // collect-error notice; a failure with no response keeps the cached record without
            // blocking a new sync.
            if (ex != null && ex.networkResponse != null) {
                bHasOldData = true;
                updateStatus(PROCESS_STATUS.PROCESSING_ERROR, getString(R.string.upload_data_error_tip));
            }
        }
    }

    /**
     * Runs on the main thread from onPostExecute. A null record ends as no data. Otherwise the
     * session is marked successful, which latches bSuccess and schedules the disconnect, before
     * MyInfoSubmit opens; the actual upload waits for onActivityResult.
     */
    private void uploadDeviceData(NewDeviceAllData allData, String message) {
        if (allData == null || allData.spo2 == null) {
            updateStatus(PROCESS_STATUS.PROCESSING_NODATA);
        } else {
            displayProgress(PROCESS_STATUS.PROCESSING_UPLOADING);
            updateStatus(PROCESS_STATUS.PROCESSING_SUCCESS);
            startActivityForResult(new Intent(this, MyInfoSubmit.class).putExtra("where", "1"), MyInfoSubmit.REQUEST_CODE);
        }
    }

    /**
     * 信息补充页面返回后上传数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK uploads, and data must then carry the patient under the user extra; any
        // other result leaves the record cached and unsent. If compressing or encoding throws,
        // allssp is sent with base64 at its default.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            //选确定
            mStartUploadTime = System.currentTimeMillis();

            Bundle bundle = data.getExtras();
            NewPatientInfo patient = (NewPatientInfo) bundle.getSerializable("user");
            allData.spo2.PatientInfo = patient;
            Log.e(TAG, "onActivityResult: " + allData.spo2.PatientInfo.getCustomer_id());
            allssp = new DeviceTestData();
            try {
                allssp.base64 = Base64.encode(Utils.Compress.byteCompress(JsonUtils.toJson(allData).getBytes()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Collect duration is sent as end minus start in milliseconds, so 45000 means 45
            // seconds.
            volley.upLoadData(allData.spo2.PatientInfo.getCustomer_id(), DeviceData.TYPE_KT_1, user.uname, mDeviceData.did, mDeviceData.name, (mEndCollectTime - mStartCollectTime) + "", "1", mStartUploadTime + "", 3, allssp, new UploadResult());
            showProgressNotify(R.string.loading);
            Log.d(TAG, "onActivityResult: version = " + device_version);
        }
    }

    /**
     * Builds the record off the main thread; the result returns through onPostExecute.
     */
    private void uploadDeviceData(String message) {
        displayProgress(PROCESS_STATUS.PROCESSING_DATAGEN);
        new MyAsyncTask().execute(message);
    }


    /**
     * Keeps the message so onPostExecute can pass it on; doInBackground reads only the first
     * argument.
     */
    public class MyAsyncTask extends AsyncTask<String, Integer, NewDeviceAllData> {
        String mess = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected NewDeviceAllData doInBackground(String... message) {
            mess = message[0];
            return processAllData(mess);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(NewDeviceAllData result) {
            uploadDeviceData(result, mess);
        }
    }

    /**
     * Dashboard values as strings, defaulting to 0 and 0.0 like the preference reads.
     */
    private class MyDeviceData {
        private String pulseRate = "0";
        private String spo2 = "0";
        private String bloodPressure = "0";
        private String calories = "0.0"; // 精确到小数位
    }

    /**
     * Left empty; the layout and views are set up in onCreate and initWidgets.
     */
    @Override
    public void setContentView() {

    }

    @Override
    public void initData() {

    }

    protected void processInitTask() {

    }

    @Override
    public void findIDs() {
    }

    @Override
    public void setListener() {

    }

    /**
     * Only logs; the sync starts from onServiceStateChanged state 3.
     */
    @Override
    public void onDeviceConnected(String name, String address) {
        Logger.t(TAG, 1).d("onDeviceConnected");
    }

    /**
     * Goes through updateStatus, so after a finished session only the status text changes.
     */
    @Override
    public void onDeviceDisconnected() {
        bDeviceConnected = false;
        updateStatus(PROCESS_STATUS.PROCESSING_DISCONNECTED);
        Logger.t(TAG, 1).d("onDeviceDisconnected");
    }

    @Override
    public void onDeviceConnectionFailed() {
        bDeviceConnected = false;
        Logger.t(TAG, 1).e("onDeviceConnectionFailed");
        updateStatus(PROCESS_STATUS.PROCESSING_DISCONNECTED);
    }

    /**
     * True from service state 3 until state 0 or either upload callback clears it; while true,
     * onKeyDown asks for a second back press.
     */
    private boolean confirmOnBack = false;
    /**
     * Wall-clock milliseconds. Collect start and end give the duration that is shown and uploaded;
     * the upload times are recorded around the request.
     */
    private long mStartUploadTime = 0;
    private long mStartCollectTime = 0;
    private long mEndUploadTime = 0;
    private long mEndCollectTime = 0;
    private TextView collecttime;
    private LinearLayout collecttimeLayout;
    private DevicePackManager mPackManager;
    private int device_version;

    /**
     * State 3 starts the sync only while FirstConnect is 0. State 0 clears confirmOnBack so back exits
     * without the double-press prompt.
     */
    @Override
    public void onServiceStateChanged(int state) {
        Logger.t(TAG, 1).d("onServiceStateChanged: " + state);
        if (state == 0) {
            confirmOnBack = false;
            updateStatus(PROCESS_STATUS.PROCESSING_DISCONNECTED);
        }
        if (state == 2) {
            updateStatus(PROCESS_STATUS.PROCESSING_CONNECTING);
        }
        if (state == 3) {
            if (FirstConnect == 0) {
                confirmOnBack = true;
                updateStatus(PROCESS_STATUS.PROCESSING_CONNECTED);
                startSyncDeviceData();// 在连接上设备的时候用的目前
            }
        }
    }

    /**
     * Ignores null; otherwise writes pulse, SpO2 and blood pressure on the UI thread.
     */
    private void fillResult(final ResponseDeviceData result) {
        if (result == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPulseRate.setText(result.pulse.value);
                mSpo2.setText(result.spo2.value);
                mBloodPressure.setText(result.bp.value);
            }
        });
    }

    /**
     * Posts the write to the UI thread, so callers on any thread can use it.
     */
    private void setTime(final TextView textView, final String time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(time);
            }
        });
    }

    /**
     * 监听键盘回退键触发动作，退出当前Activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Without confirmOnBack the back key finishes at once and the event still goes to super.
        // With it, a press more than 2000 ms after the last toast shows the toast again, and a
        // press within 2000 ms finishes: presses 1500 ms apart exit, 2500 ms apart only toast.
        if (!confirmOnBack && keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再次点击将退出影响传输", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }

            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Records the chosen data type and opens MyInfoSubmit with the same extra and request code as
     * uploadDeviceData. The window is resized after show() to 80% by 70% of the display, so 1080
     * by 1920 becomes 864 by 1344.
     */
    private void ShowChooseDataTypeDialog() {
        chooseDataTypeDialog = new ChooseDataTypeDialog(DeviceDetail4SSPPlusActivity.this, new ChooseDataTypeDialog.ChooseDataTypeDialogListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.nosleepdata:
                        datatype = "nosleepdata";
                        chooseDataTypeDialog.dismiss();
                        startActivityForResult(new Intent(DeviceDetail4SSPPlusActivity.this, MyInfoSubmit.class).putExtra("where", "1"), MyInfoSubmit.REQUEST_CODE);
                        break;
                    case R.id.sleepdata:
                        datatype = "sleepdata";
                        chooseDataTypeDialog.dismiss();
                        startActivityForResult(new Intent(DeviceDetail4SSPPlusActivity.this, MyInfoSubmit.class).putExtra("where", "1"), MyInfoSubmit.REQUEST_CODE);
                        break;
                }
            }
        });
        chooseDataTypeDialog.show();
        chooseDataTypeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenHeight = display.getHeight();
        int screenWidth = display.getWidth();
        WindowManager.LayoutParams params = chooseDataTypeDialog.getWindow().getAttributes();
        params.width = (int) (screenWidth * 0.8);
        params.height = (int) (screenHeight * 0.7);
        chooseDataTypeDialog.getWindow().setAttributes(params);
    }
}
