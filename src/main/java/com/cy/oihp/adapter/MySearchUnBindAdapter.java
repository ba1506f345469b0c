/*
 * ListView adapter that lists the devices in searchDataList.mDeviceMap, mapping each position to
 * an entry through a list copied from the map's key set. Each row's label and icon are chosen by
 * tests on the device name. A device counts as added when its address equals the sn of some entry
 * in deviceData. Added rows show 已添加 with mListener and the device as the tag, and the rest show
 * the add text with no listener. mDeviceType is overwritten for each row in getView, so the value
 * passed to the constructor never reaches the button.
 */
package com.cy.oihp.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.oihp.R;
import com.cy.oihp.data.DeviceSearchData;
import com.cy.oihp.data.DeviceSearchDataList;
import com.cy.oihp.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MySearchUnBindAdapter extends BaseAdapter {


    private DeviceSearchDataList searchDataList;
    private final LayoutInflater mInflator;
    private View.OnClickListener mListener;
    /**
     * getView sets this to 1 or 2 before each use, so its starting value does not affect any row.
     */
    private int mDeviceType = 0;
    /**
     * Entries whose sn values are compared with each device's address; when this is null, no row
     * counts as added.
     */
    private List<DeviceSearchData> deviceData;

    public MySearchUnBindAdapter(Activity c, DeviceSearchDataList searchDataList, int deviceType, List<DeviceSearchData> deviceData) {
        super();
        mInflator = c.getLayoutInflater();
        mDeviceType = deviceType;
        this.searchDataList = searchDataList;
        this.deviceData = deviceData;
    }


    public void setOnDeviceOperateListener(View.OnClickListener listener) {
        mListener = listener;
    }


    @Override
    public int getCount() {
        return searchDataList.mDeviceMap.size();
    }

    @Override
    public Object getItem(int i) {
        List<Object> list = new ArrayList<>();
        for (Object key : searchDataList.mDeviceMap.keySet()) {
            list.add(key);
        }
        return searchDataList.mDeviceMap.get(list.get(i));
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = mInflator.inflate(R.layout.device_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
            viewHolder.deviceId = (TextView) view.findViewById(R.id.device_id);
            viewHolder.deviceOption = (TextView) view.findViewById(R.id.device_option);
            viewHolder.deviceIcon = (ImageView) view.findViewById(R.id.device_img);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Position i is the i-th key in the map's iteration order, rebuilt on every call.
        List<Object> list = new ArrayList<>();
        for (Object key : searchDataList.mDeviceMap.keySet()) {
            list.add(key);
        }
        DeviceSearchData device = searchDataList.mDeviceMap.get(list.get(position));
        // A null or empty name leaves the id blank and falls through to the default label and
        // icon.
        String deviceName = device.getName();
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = device.getName();
        }
        if (deviceName != null && deviceName.length() > 0) {
            viewHolder.deviceId.setText(deviceName);
        } else {
            viewHolder.deviceId.setText("");
        }

        // The first match wins, and 700W and BPW are prefix tests here, so "X700W" gets the
        // default branch, and "SpO211PULM" hits the PULM test before the SpO211 one.
        if (deviceName != null && deviceName.startsWith("SpO202")) {
            viewHolder.deviceName.setText(R.string.device_1);
            viewHolder.deviceIcon.setImageResource(R.mipmap.unlockdeviceimage1);
        } else if (deviceName != null && deviceName.startsWith("SpO209")) {
            viewHolder.deviceName.setText(R.string.device_2);
            viewHolder.deviceIcon.setImageResource(R.mipmap.unlockdeviceimage2);
        } else if (deviceName != null && deviceName.contains("PULM")) {
            viewHolder.deviceName.setText(R.string.device_3);
            viewHolder.deviceIcon.setImageResource(R.mipmap.unlockdeviceimgge3);
        } else if (deviceName != null && deviceName.startsWith("700W")) {
            viewHolder.deviceName.setText(R.string.device_philips);
            viewHolder.deviceIcon.setImageResource(R.mipmap.device_philips_130);
        } else if (deviceName != null && deviceName.startsWith("BPW")) {
            viewHolder.deviceName.setText(R.string.device_bpw);
            viewHolder.deviceId.setText(StringUtils.GetDeleteMaoHao(device.getAddress()));
            viewHolder.deviceIcon.setImageResource(R.mipmap.device_bpw130);
        } else if (deviceName != null && deviceName.startsWith("SpO211")) {
            viewHolder.deviceName.setText(R.string.device_4);
            viewHolder.deviceIcon.setImageResource(R.mipmap.device_50s);
            viewHolder.deviceId.setText(deviceName.replace("SpO211","PU"));
        }  else {
            viewHolder.deviceName.setText("");
            viewHolder.deviceIcon.setImageResource(R.mipmap.unlockdeviceimage2);
        }


        // Added only when tempMac is non-blank and equals the sn of some deviceData entry. For
        // example, an address "AA" against sn values ["BB", "AA"] matches at index 1 and the loop
        // stops; a blank address never counts as added.
        String tempMac = device.getAddress();
        boolean isAdd = false;
        if (deviceData != null) {
            if (StringUtils.isNotEmptyWithTrim(tempMac)) {
                for (int i = 0; i < deviceData.size(); i++) {
                    if (tempMac.equals(deviceData.get(i).sn)) {
                        isAdd = true;
                        break;
                    }
                }
            }
        }

        if (isAdd) {
            mDeviceType = 1;
        } else {
            mDeviceType = 2;
        }

        // Only added rows get mListener and carry the device as the tag, so the listener can read
        // the device from the clicked view. A recycled row loses both when it is not added.
        if (mDeviceType == 2) {
            //未添加设备
            viewHolder.deviceOption.setText(R.string.add);
            viewHolder.deviceOption.setBackgroundResource(R.drawable.idea_circle);
            // Setting any click listener, even null, makes the view clickable, so
            // setClickable(false) must come after this call.
            viewHolder.deviceOption.setOnClickListener(null);
            viewHolder.deviceOption.setClickable(false);
            viewHolder.deviceOption.setTag(null);
        } else if (mDeviceType == 1) {
            viewHolder.deviceOption.setText("已添加");
            viewHolder.deviceOption.setBackgroundResource(R.drawable.cancel_circle_bg);
            // A non-null listener makes the view clickable again, undoing the setClickable(false)
            // from a recycled row that was not added.
            viewHolder.deviceOption.setOnClickListener(mListener);
            viewHolder.deviceOption.setTag(device);
        }
        return view;
    }

    static class ViewHolder {
        TextView deviceName;
        TextView deviceId;
        TextView deviceOption;
        ImageView deviceIcon;
    }
}
