/*
 * Scans for BLE devices whose names start with "SpO2" or "700W", lists them, and saves the one the
 * user taps as a JSON file for the device list to load. onResume calls scanBtLeDevice, which first
 * makes sure location permission is available; it then resets the lists, builds a fresh adapter
 * and starts a scan that a delayed task stops after SCAN_PERIOD. mLeScanCallback adds each
 * matching result to deviceSearchDataList and refreshes the adapter on the UI thread. onPause
 * cancels the timer and stops the scan. Tapping a row skips devices already in the caller's saved
 * list and otherwise calls bindDevice, which writes the file and closes the screen.
 */
package com.cy.oihp.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.cy.oihp.R;
import com.cy.oihp.adapter.MySearchUnBindAdapter;
import com.cy.oihp.bluetooth.BluetoothLeDeviceStore;
import com.cy.oihp.bluetooth.BluetoothLeScanner;
import com.cy.oihp.bluetooth.BluetoothUtils;
import com.cy.oihp.data.DeviceData;
import com.cy.oihp.data.DeviceSearchData;
import com.cy.oihp.data.DeviceSearchDataList;
import com.cy.oihp.utils.FileUtil;
import com.cy.oihp.utils.JsonUtils;
import com.cy.oihp.utils.StringUtils;
import com.cy.oihp.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public class DeviceSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener
{

    /**
     * Scan length in milliseconds: 20000 ms stops the scan 20 seconds after it starts.
     */
    private static final long SCAN_PERIOD = 20000;

    private TextView bar_title;
    private ImageView bar_bottom_line;
    private ImageView bar_left_image;
    private ListView mUnBondedDeviceList;
    private BluetoothLeDeviceStore mDeviceStore;
    private BluetoothUtils mBluetoothUtils;
    private BluetoothLeDeviceStore mBondedDeviceStore;
    private BluetoothLeScanner mScanner;
    /**
     * Saved devices passed in by the caller under "device"; taps on devices whose address matches
     * one of them are ignored.
     */
    private ArrayList<DeviceSearchData> deviceDataList;
    private MySearchUnBindAdapter mySearchUnBindAdapter;
    private TextView emptyText;
    private int ServiceDeviceTag;
    private Handler delayHandler = new Handler();
    Thread mBindThread = null;
    /**
     * Set once a device has been saved, so a second tap cannot save another.
     */
    private boolean isBinding = false;
    /** Set when the user refuses location, so that resuming does not ask again. */
    private boolean locationRefused = false;
    private ArrayList<BluetoothLeDevice> duocanliast = new ArrayList<>();
    private ArrayList<BluetoothLeDevice> matchduocanliast = new ArrayList<>();
    FileUtil fileUtil;
    private DeviceSearchDataList deviceSearchDataList = new DeviceSearchDataList();

    public DeviceSearchActivity()
    {
        fileUtil = new FileUtil(this);
    }

    @Override
    public void setContentView()
    {
        setContentView(R.layout.device_search);
    }

    @Override
    public void findIDs()
    {
        bar_title = (TextView) this.findViewById(R.id.bar_title);
        bar_left_image = (ImageView) this.findViewById(R.id.bar_left_image);
        bar_bottom_line = (ImageView) this.findViewById(R.id.bar_bottom_line);
        emptyText = (TextView) this.findViewById(R.id.search_empty);

    }

    @Override
    public void initData()
    {
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            deviceDataList = (ArrayList<DeviceSearchData>) extras.getSerializable("device");
            ServiceDeviceTag = extras.getInt("Myservice");
        }

        bar_title.setText(getResources().getString(R.string.device_search));
        bar_bottom_line.setVisibility(View.VISIBLE);
        mDeviceStore = new BluetoothLeDeviceStore(true);
        mUnBondedDeviceList = (ListView) findViewById(R.id.lv_unsearchlist);
        mUnBondedDeviceList.setOnItemClickListener(this);
        mBluetoothUtils = new BluetoothUtils(this);
        // Scan results are delivered to mLeScanCallback.
        mScanner = new BluetoothLeScanner(mLeScanCallback, mBluetoothUtils);
        mBondedDeviceStore = new BluetoothLeDeviceStore(false);
    }

    @Override
    public void setListener()
    {
        bar_left_image.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.bar_left_image:
                finish();
                break;
        }
    }

    private boolean autoBondDevice(BluetoothDevice device)
    {
        // An already-bonded device returns true at once. Otherwise a thread starts and false is
        // returned immediately, so false does not mean that pairing failed.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED)
        {
            return true;
        }
        if (mBindThread != null)
        {
            mBindThread.interrupt();
            mBindThread = null;
        }

        mBindThread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                // Times are kept in whole seconds and polling continues while the elapsed time is
                // at most 180. For example, a start at 1000 s leaves the loop once the clock reads
                // 1181 s.
                long totalTime = System.currentTimeMillis() / 1000;
                long startTime = System.currentTimeMillis() / 1000;
                boolean iniciarPareamento = false;
                // Poll the bond state for up to 180 seconds, starting the pairing once
                while ((System.currentTimeMillis() / 1000) - totalTime <= 180)
                {
                    Thread.yield();
                    int status = device.getBondState();
                    if (status == BluetoothDevice.BOND_BONDED)
                    {
                        return;
                    }
                    else if ((status == BluetoothDevice.BOND_NONE) && (!iniciarPareamento))
                    {
                        iniciarPareamento = true;
                        try
                        {
                            autoBond(device.getClass(), device);
                            createBond(device.getClass(), device);
                        }
                        catch (Exception e)
                        {

                        }
                    }
                }
                // Reached only when the 180-second window runs out; a successful bond returns
                // earlier without any notice.
                showFailureNotify(R.string.device_autobond_error_retry);
            }
        });
        // As a daemon, the polling thread does not keep the process alive.
        mBindThread.setDaemon(true);
        mBindThread.start();

        return false;
    }

    private boolean autoBond(Class btClass, BluetoothDevice device) throws Exception
    {
        // Calls setPin through reflection with the bytes of "0000" and reads the result as a
        // Boolean.
        Method autoBondMethod = btClass.getMethod("setPin", new Class[]{byte[].class});
        Boolean result = (Boolean) autoBondMethod.invoke(device, new Object[]{"0000".getBytes()});
        return result.booleanValue();
    }

    private boolean createBond(Class btClass, BluetoothDevice device) throws Exception
    {
        // Calls createBond through reflection, so any failure surfaces as an exception to the
        // caller.
        Method createBondMethod = btClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(device);
        return returnValue.booleanValue();
    }

    /**
     * 绑定设备
     */
    private boolean bindDevice(DeviceSearchData mBtDevice)
    {
        // Binding needs a usable activity, a non-null device and no earlier bind from this screen.
        if (isUsable() && mBtDevice != null && !isBinding)
        {
            String devicename = mBtDevice.getName();
            if (TextUtils.isEmpty(devicename))
            {
                devicename = mBtDevice.getName();
            }
            if (TextUtils.isEmpty(devicename))
            {
                showInfoNotify(R.string.rescan_bind_device);
                return false;
            }
            //判断需要绑定的设备是否在我要点亮的设备里面
            boolean boundNeeded = IsNeedDevice(devicename);
            if (boundNeeded)
            {
                isBinding = true;
                DeviceData deviceData = new DeviceData();
                deviceData.SetDeviceDataInfo(mBtDevice);
                // The device data is stored as JSON in a file named by its sn. Finishing returns
                // to the device list, whose onResume reloads the saved files.
                fileUtil.saveFile(JsonUtils.toJson(deviceData), deviceData.sn);
                finish();
                return true;
            }
        }
        return false;

    }

    /**
     * Without location permission it requests it, unless the user refused it on this screen, and
     * returns. Scanning resumes in onRequestPermissionsResult. A start request while already
     * scanning is ignored.
     */
    private void scanBtLeDevice(final Boolean enable)
    {
        if (Utils.BleCanBeUse(this) == false)
        {
            if (!locationRefused)
            {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
            return;
        }


        if (enable && mScanner.isScanning()) return;
        if (enable)
        {
            // The stop task is posted before the scan begins, so every started scan ends after
            // SCAN_PERIOD unless the timer is cancelled first.
            delayHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mScanner.scanLeDevice(-1, false);
                }
            }, SCAN_PERIOD);

            mDeviceStore.clear();
            matchduocanliast.clear();
            // A new list and a new adapter are created for each scan, because the adapter receives
            // its list when it is constructed.
            deviceSearchDataList = new DeviceSearchDataList();
            emptyText.setText("搜索到" + 0 + "个设备");

            boolean isBltOn = mBluetoothUtils.isBluetoothOn();
            boolean isBtLeSupported = mBluetoothUtils.isBluetoothLeSupported();

            mySearchUnBindAdapter = new MySearchUnBindAdapter(this, deviceSearchDataList, 2, deviceDataList);
            mUnBondedDeviceList.setAdapter(mySearchUnBindAdapter);

            mBluetoothUtils.askUserToEnableBluetoothIfNeeded();
            if (!isBtLeSupported)
            {
                showInfoNotify(R.string.bluetooth_ble_notsupported);
            }
            // Scanning starts only if Bluetooth was already on when checked and LE is supported.
            // Enabling Bluetooth from the prompt does not start a scan here.
            if (isBltOn && isBtLeSupported)
            {
                mScanner.scanLeDevice(-1, true);
            }
        }
        else
        {
            // Cancelling the pending stop task keeps an old timer from ending a later scan.
            delayHandler.removeCallbacksAndMessages(null);
            mScanner.scanLeDevice(-1, false);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (parent == mUnBondedDeviceList)
        {//点击搜索列表

            DeviceSearchData mBtDevice = (DeviceSearchData) mySearchUnBindAdapter.getItem(position);
            if (mBtDevice == null) return;
            boolean hasBinded = false;
            // The tapped device's address is checked against every saved device; on a match the
            // tap does nothing.
            for (int i = 0; i < deviceDataList.size(); i++)
            {
                DeviceSearchData s = deviceDataList.get(i);
                if (s.hasDevice(mBtDevice.getAddress()))
                {
                    hasBinded = true;
                    break;
                }
            }

            if (hasBinded)
            {
                return;
            }
            bindDevice(mBtDevice);
        }
    }


    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
    {

        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, final byte[] scanBytes)
        {
            Log.i("DeviceSearch", "名字：" + bluetoothDevice.getName());
            if (bluetoothDevice == null) return;

            // Matching is by name prefix, so advertisements without a name are dropped.
            if (TextUtils.isEmpty(bluetoothDevice.getName())) return;
            boolean isAdd = IsNeedDevice(bluetoothDevice.getName());
            if (!isAdd)
            {
                return;
            }


            final BluetoothLeDevice leDevice = new BluetoothLeDevice(bluetoothDevice, rssi, scanBytes, System.currentTimeMillis());
            //用于去重的
            if (mBondedDeviceStore.hasDevice(leDevice)) return;

            mDeviceStore.addDevice(leDevice);

            DeviceSearchData mBtDevice = new DeviceSearchData();
            mBtDevice.SetDeviceInfo(leDevice);
            deviceSearchDataList.addDevice(mBtDevice);
            // The counter shows the size of the list's device map after each added result.
            emptyText.setText("搜索到" + deviceSearchDataList.mDeviceMap.size() + "个设备");
            mDeviceStore.getDeviceCursor();
            if (isUsable())
            {

                // The adapter refresh is posted to the UI thread because scan results can arrive
                // on another thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mySearchUnBindAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };

    public boolean IsNeedDevice(String device)
    {
        // Blank or whitespace-only names are rejected. For example, "SpO2 1234" and "700W-A" pass,
        // while "HR-1" and "  " do not.
        if (StringUtils.isNotEmptyWithTrim(device))
        {
            if (device.startsWith("SpO2"))
            {
                return true;
            }
            else if (device.startsWith("700W"))
            {
                return true;
            }

        }
        return false;
    }

    //扫描权限
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission is rechecked through BleCanBeUse rather than grantResults. When usable, a
        // scan starts if none is running and is stopped if one is running; otherwise
        // locationRefused stops later resumes from asking again.
        if (Utils.BleCanBeUse(this) == true)
        {
            boolean enable = !mScanner.isScanning();
            scanBtLeDevice(Boolean.valueOf(enable));
        }
        else
        {
            locationRefused = true;
            Toast.makeText(this, "需要获得位置权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        boolean enable = !mScanner.isScanning();
        // A scan is started only when none is running, so resuming never restarts a scan already
        // in progress.
        if (enable) scanBtLeDevice(enable);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Cancels the stop timer, stops the scan and clears the store; the next resume builds
        // fresh lists and a fresh adapter.
        delayHandler.removeCallbacksAndMessages(null);
        mScanner.scanLeDevice(-1, false);
        mDeviceStore.clear();
    }
}
