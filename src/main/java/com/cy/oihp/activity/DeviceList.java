/*
 * Lists the devices saved to local files and lets the user open, delete or add one. On each
 * resume, getMyDevices reads the saved entries through FileUtil into two lists. deviceDataList is
 * passed to the search screen. deviceSearchDataList backs the RecyclerView adapter, and initview
 * then shows the empty-state search panel only when that list is empty. Tapping a row goes through
 * onItemClick to openDevice, which chooses a detail activity from the device name's prefix.
 * Deleting asks for confirmation, removes the saved file and reloads the list from storage.
 */
package com.cy.oihp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.oihp.R;
import com.cy.oihp.adapter.MySearchBindAdapter;
import com.cy.oihp.bluetooth.BluetoothLeDeviceStore;
import com.cy.oihp.bluetooth.BluetoothUtils;
import com.cy.oihp.data.DeviceData;
import com.cy.oihp.data.DeviceSearchData;
import com.cy.oihp.data.DeviceSearchDataList;
import com.cy.oihp.net.DeviceApi;
import com.cy.oihp.utils.FileUtil;
import com.cy.oihp.utils.Preferences;
import com.cy.oihp.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public class DeviceList extends BaseActivity implements MySearchBindAdapter.OnItemClickListener
{

    private TextView bar_title;
    private ImageView bar_bottom_line;
    private ImageView bar_left_image;
    private RecyclerView recyclerView;
    private MySearchBindAdapter mySearchBindAdapter;
    private BluetoothLeDeviceStore mBondedDeviceStore;
    private DeviceApi mApi = new DeviceApi(this);

    private ImageView search_device;
    private ArrayList<DeviceSearchData> deviceDataList = new ArrayList<DeviceSearchData>();
    private static final String TAG = "BLEScan";
    private RelativeLayout relativeLayout_device_search;
    private ProgressBar loading;

    private RelativeLayout rl_loading;

    private BluetoothUtils mBluetoothUtils;
    /**
     * Fixed scan record given to each BluetoothLeDevice built in openDevice, because a saved
     * device has no live advertisement to take one from; the 50S detail screen receives it as
     * extra_record.
     */
    private byte[] mScanRecord = {(byte) 0X02, (byte) 0X01, (byte) 0X06, (byte) 0X03, (byte) 0X02, (byte) 0X12, (byte) 0XFF, (byte) 0X0B, (byte) 0X09, (byte) 0X53, (byte) 0X70, (byte) 0X4F, (byte) 0X32, (byte) 0X30, (byte) 0X39, (byte) 0X30, (byte) 0X30, (byte) 0X30, (byte) 0X30, (byte) 0X00,
            (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00,
            (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00,
            (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00,
            (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00,
            (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00,
            (byte) 0X00, (byte) 0X00
    };
    private boolean isUnBinding = false;
    /**
     * Fixed signal strength for the same synthetic BluetoothLeDevice; the 50S detail screen
     * receives it as EXTRA_RSSI.
     */
    private int mRssi = -68;
    private TextView cacheDataText;
    private Handler delayHandler = new Handler();
    private int start = 0, limit = 20, size = 0;
    FileUtil fileUtil;
    private ArrayList<DeviceData> arrayList = new ArrayList<>();
    private View cacheDataLayout;
    private TextView addDeviceBtn;
    /**
     * Backing list of the adapter; it keeps the same instance for the life of the activity and is
     * emptied with Clear on reload, so the adapter built in findIDs always sees current contents
     * after notifyDataSetChanged.
     */
    private DeviceSearchDataList deviceSearchDataList = new DeviceSearchDataList();
    private String deviceID = "";

    public DeviceList()
    {
        // Created in the constructor so fileUtil exists before any lifecycle callback reads the
        // saved devices.
        fileUtil = new FileUtil(this);
    }

    @Override
    public void setContentView()
    {
        setContentView(R.layout.activity_datacollect);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @SuppressLint("WrongViewCast")
    @Override
    public void findIDs()
    {
        bar_title = (TextView) this.findViewById(R.id.bar_title);
        bar_bottom_line = (ImageView) this.findViewById(R.id.bar_bottom_line);
        bar_left_image = (ImageView) this.findViewById(R.id.bar_left_image);
        search_device = (ImageView) this.findViewById(R.id.search_device);
        relativeLayout_device_search = (RelativeLayout) this.findViewById(R.id.rl_serachdevice);
        cacheDataText = this.findViewById(R.id.submit_id);
        cacheDataLayout = this.findViewById(R.id.data_cache_layout);
        addDeviceBtn = this.findViewById(R.id.add_device);
        mBondedDeviceStore = new BluetoothLeDeviceStore(false);
        // The adapter reads deviceSearchDataList directly, so any change to that list appears only
        // after notifyDataSetChanged.
        mySearchBindAdapter = new MySearchBindAdapter(DeviceList.this, deviceSearchDataList, 1);
        recyclerView = (RecyclerView) this.findViewById(R.id.swipe_target);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mySearchBindAdapter);

        loading = (ProgressBar) this.findViewById(R.id.loading);
        rl_loading = (RelativeLayout) this.findViewById(R.id.rl_loading);

        // Above LOLLIPOP_MR1, meaning API 23 and newer, a separate indeterminate drawable replaces
        // the default spinner.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            Drawable drawable = getResources().getDrawable(R.drawable.loading_api23);
            loading.setIndeterminateDrawable(drawable);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The preferences file is named by the logged-in user's mobile number. Any stored key
        // shows the cached-data entry, and an empty file hides it.
        SharedPreferences mySharedPreferences = this.getSharedPreferences(Preferences.getUserInfo().mobile,
                Context.MODE_PRIVATE);
        Map<String, ?> map = mySharedPreferences.getAll();
        if (map.size() <= 0)
        {
            cacheDataLayout.setVisibility(View.GONE);
        }
        else
        {
            cacheDataLayout.setVisibility(View.VISIBLE);
        }
    }

    public void initview()
    {
        // The search panel is shown only when the adapter has no rows, for example right after the
        // last saved device is deleted.
        if (mySearchBindAdapter.getItemCount() > 0)
        {
            hideView(R.id.rl_serachdevice);
        }
        else
        {
            showView(R.id.rl_serachdevice);
        }
    }

    @Override
    public void initData()
    {

        bar_title.setText(getResources().getString(R.string.device_list));
        bar_bottom_line.setVisibility(View.VISIBLE);
        mBluetoothUtils = new BluetoothUtils(this);

        // Hides only the rl_loading container and leaves the ProgressBar's own visibility alone,
        // which is why showLoading sets both views.
        hideLoading();

    }

    @Override
    public void setListener()
    {
        bar_left_image.setOnClickListener(this);
        search_device.setOnClickListener(this);
        // Delete buttons in the rows go to OnDeleteDeviceListener, which finds the device through
        // the clicked view's tag.
        mySearchBindAdapter.setOnDeviceOperateListener(new OnDeleteDeviceListener());
        cacheDataText.setOnClickListener(this);
        addDeviceBtn.setOnClickListener(this);
        mySearchBindAdapter.setOnItemClickListener(this);
    }

    /**
     * 打开设备
     */
    private void openDevice(DeviceSearchData device)
    {
        Log.e(TAG, "openDevice: " + device.name);
        if (device == null) return;

        // Without Bluetooth on, the user is prompted and nothing opens; the row must be tapped
        // again after enabling.
        if (!mBluetoothUtils.isBluetoothOn())
        {
            // Bluetooth is not turned ON. Ask the user to turn it on.
            mBluetoothUtils.askUserToEnableBluetoothIfNeeded();
            return;
        }

        String devicename = device.getName();
        if (TextUtils.isEmpty(devicename))
        {
            devicename = device.getName();
        }
        // Routing depends entirely on the name prefix, so a device with no name cannot be opened.
        if (TextUtils.isEmpty(devicename))
        {
            return;
        }

        BluetoothAdapter mBluetoothAdapter = mBluetoothUtils.getBluetoothAdapter();
        // device.sn is used as the hardware address, so it must be a valid Bluetooth address
        // string for getRemoteDevice to accept it.
        BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(device.sn);

        // Wraps the remote device with the fixed RSSI, the fixed scan record and the current time,
        // so the detail screens get the same object shape that a live scan produces.
        BluetoothLeDevice leDevice = new BluetoothLeDevice(remoteDevice, mRssi, mScanRecord, System.currentTimeMillis(), device.sn, device.name);

        // Prefixes are tested in order and the first match wins. A name that matches none of the
        // four prefixes opens nothing.
        if (devicename.startsWith(DeviceData.DEVICE_1_NAME_PREFIX))
        {
            Intent intent = new Intent(DeviceList.this, DeviceDetail4SSPPlusActivity.class);
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, leDevice.getDevice());
            intent.putExtra("EXTRA_device_name", devicename);
            startActivity(intent);
        }
        else if (devicename.startsWith(DeviceData.DEVICE_2_NAME_PREFIX))
        {
            // The BLE-only screens check LE support before opening, while the first branch does
            // not.
            if (!mBluetoothUtils.isBluetoothLeSupported())
            {
                showInfoNotify(R.string.bluetooth_ble_notsupported);
                return;
            }
            Intent intent = new Intent(DeviceList.this, DeviceDetail4LeActivity.class);
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, leDevice.getDevice());
            intent.putExtra("EXTRA_device_name", devicename);
            startActivity(intent);
        }
        else if (devicename.startsWith("700W"))
        {
            Intent intent = new Intent(DeviceList.this, DeviceDetail4PhilipsActivity.class);
            // The 700W screen also receives the device address, under both "sn" and
            // "DEVICE_ADDRESS", plus the name a second time as "DEVICE_NAME".
            intent.putExtra("sn", device.getAddress());
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, leDevice.getDevice());
            intent.putExtra("EXTRA_device_name", devicename);
            intent.putExtra("DEVICE_NAME", devicename);
            intent.putExtra("DEVICE_ADDRESS", device.getAddress());

            startActivity(intent);
        }
        else if (devicename.startsWith(DeviceData.DEVICE_3_NAME_PREFIX))
        {
            if (!mBluetoothUtils.isBluetoothLeSupported())
            {
                showInfoNotify(R.string.bluetooth_ble_notsupported);
                return;
            }
            Intent intent = new Intent(DeviceList.this, DeviceDetail50SActivity.class);
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, leDevice.getDevice());
            intent.putExtra("extra_record", leDevice.getScanRecord());
            intent.putExtra(BluetoothDevice.EXTRA_RSSI, leDevice.getRssi());
            intent.putExtra("EXTRA_device_name", devicename);
            startActivity(intent);
        }
    }

    /**
     * Deletes the stored file, drops the row and then rebuilds both lists from storage, so the
     * screen reflects what remains on disk.
     */
    private void unbindDevice(DeviceSearchData mBtDevice)
    {
        String deviceName = mBtDevice.getName();
        String sn = mBtDevice.getAddress();

        // The saved file is looked up by the device address.
        FileUtil.deletefile(sn);
        deviceSearchDataList.removeDevice(mBtDevice);
        mySearchBindAdapter.notifyDataSetChanged();
        getMyDevices();
        initview();

    }

    @Override
    public void onItemClick(View view, int position)
    {
        // The position maps straight to the adapter's item.
        DeviceSearchData obj = (DeviceSearchData) mySearchBindAdapter.getItem(position);
        openDevice(obj);
    }

    private class OnDeleteDeviceListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // The device to delete comes from the clicked view's tag; with no tag, no dialog is
            // shown.
            final DeviceSearchData mBtDevice = (DeviceSearchData) v.getTag();
            if (mBtDevice == null) return;

            AlertDialog.Builder alert = new AlertDialog.Builder(DeviceList.this);
            alert.setTitle("确定删除此设备");

            alert.setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // Deletion happens only on the positive button, after the dialog is dismissed.
                    // Cancelling or the negative button leaves the device saved.
                    unbindDevice(mBtDevice);
                }
            });

            alert.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            alert.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                }
            });

            alert.create().show();

        }
    }

    private void getMyDevices()
    {
        // Cleared first so that repeated reloads never duplicate entries in the list sent to the
        // search screen.
        deviceDataList.clear();
        // A null result means there are no saved devices to load.
        if (fileUtil.getFile() == null) return;
        for (int j = 0; j < fileUtil.getFile().length; j++)
        {
            deviceDataList.add(fileUtil.getFile()[j]);
        }
        initBindedDevices(fileUtil.getFile());
    }

    private void initBindedDevices(DeviceSearchData[] deviceList)
    {
        // Each entry is added in its own try, so an entry that addDevice rejects is skipped
        // without stopping the rest.
        deviceSearchDataList.Clear();
        for (DeviceSearchData d : deviceList)
        {
            try
            {
                deviceSearchDataList.addDevice(d);
            }
            catch (Exception ex)
            {
            }
        }
        mySearchBindAdapter.notifyDataSetChanged();
        initview();
    }

    @Override
    public void onClick(View v)
    {
        // The bundle is built on every click but used only by add_device. It carries the saved
        // devices so the search screen can ignore taps on devices that are already saved.
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", deviceDataList);
        switch (v.getId())
        {
            case R.id.bar_left_image:
                finish();
                break;
            case R.id.add_device:
                startActivity(new Intent(DeviceList.this, DeviceSearchActivity.class).putExtras(bundle));

                break;
            case R.id.submit_id:
                // History opens only while the network is connected; otherwise a failure notice is
                // shown.
                if (Utils.isNetworkConnected(this))
                {
                    startActivity(new Intent(DeviceList.this, HistoryDataActivity.class));
                }
                else
                {
                    showFailureNotify(R.string.network_error);
                }
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        start = 0;
        // Reloading on every resume makes a device saved on the search screen, which finishes
        // after saving, appear when the user returns here.
        getMyDevices();
    }

    public void showLoading()
    {
        rl_loading.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
    }

    public void hideLoading()
    {
        rl_loading.setVisibility(View.GONE);
    }

}
