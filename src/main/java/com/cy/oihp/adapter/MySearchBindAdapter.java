/*
 * RecyclerView adapter that lists the devices in searchDataList.mDeviceMap. Each position maps to
 * a map entry by copying the key set into a list and indexing it, so row order follows the map's
 * iteration order. Each row's label and icon come from prefix and substring tests on the device
 * name, and the option button depends on mDeviceType, which is fixed at construction.
 * setOnDeviceOperateListener feeds the option button and setOnItemClickListener feeds the whole
 * row. Both are read only while a row binds, so rows bound earlier keep their old listeners.
 */
package com.cy.oihp.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.oihp.R;
import com.cy.oihp.data.DeviceSearchData;
import com.cy.oihp.data.DeviceSearchDataList;
import com.cy.oihp.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MySearchBindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The map is read again on every bind and count call, and the adapter keeps no copy of it.
     */
    private DeviceSearchDataList searchDataList;
    private final Activity mActivity;
    private final LayoutInflater mInflator;
    private View.OnClickListener mListener;
    /**
     * 2 shows the add text, 1 shows delete and wires mListener, and any other value leaves the
     * option button untouched.
     */
    private int mDeviceType = 0;

    public void setOnDeviceOperateListener(View.OnClickListener listener) {
        mListener = listener;
    }

    public MySearchBindAdapter(Activity activity, DeviceSearchDataList deviceSearchDataList, int deviceType) {
        searchDataList = deviceSearchDataList;
        mInflator = activity.getLayoutInflater();
        mActivity = activity;
        mDeviceType = deviceType;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.device_list_item, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        onBindItemViewHolder((MyViewHolder) holder, position);
        // A row click listener is attached only if one is set at bind time, and it reports the
        // position this row had when it was bound.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        }
    }

    private void onBindItemViewHolder(MyViewHolder myViewHolder, int position) {
        List<Object> list = new ArrayList<>();
        // The same position resolves to the same device only while the map's iteration order stays
        // the same between calls.
        for (Object key : searchDataList.mDeviceMap.keySet()) {
            list.add(key);
        }
        DeviceSearchData device = searchDataList.mDeviceMap.get(list.get(position));


        // A blank address is filled from sn when sn is non-blank. This writes into the map's own
        // device object, so later getAddress calls, including the BPW branch below, see the sn.
        if (StringUtils.isEmptyWithTrim(device.getAddress())) {
            if (StringUtils.isNotEmptyWithTrim(device.sn)) {
                device.setAddress(device.sn);
            }
        }
        String deviceName = device.getName();
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = device.getName();
        }


        // The name is the default id text; some branches below replace it.
        if (deviceName != null && deviceName.length() > 0) {
            myViewHolder.deviceId.setText(deviceName);
        } else {
            myViewHolder.deviceId.setText("");
        }

        // The first match wins. For example, "SpO211PULM" starts with SpO211 but contains PULM, so
        // the earlier PULM test gives it device_3 rather than device_4, and a name holding both
        // BPW and DC takes the BPW branch.
        if (deviceName != null && deviceName.startsWith("SpO202")) {
            myViewHolder.deviceName.setText(R.string.device_1);
            myViewHolder.deviceIcon.setImageResource(R.mipmap.unlockdeviceimage1);
        } else if (deviceName != null && deviceName.startsWith("SpO209")) {
            myViewHolder.deviceName.setText(R.string.device_2);
            myViewHolder.deviceIcon.setImageResource(R.mipmap.unlockdeviceimage2);
        } else if (deviceName != null && deviceName.contains("PULM")) {
            myViewHolder.deviceName.setText(R.string.device_3);
            myViewHolder.deviceIcon.setImageResource(R.mipmap.unlockdeviceimgge3);
        } else if (deviceName != null && deviceName.contains("700W")) {
            myViewHolder.deviceName.setText(R.string.device_philips);
            myViewHolder.deviceIcon.setImageResource(R.mipmap.device_philips_130);
        } else if (deviceName != null && deviceName.contains("BPW")) {
            myViewHolder.deviceName.setText(R.string.device_bpw);
            // BPW rows show the address, passed through GetDeleteMaoHao, instead of the name.
            myViewHolder.deviceId.setText(StringUtils.GetDeleteMaoHao(device.getAddress()));
            myViewHolder.deviceIcon.setImageResource(R.mipmap.device_bpw130);
        } else if (deviceName != null && deviceName.startsWith("SpO211")) {
            myViewHolder.deviceName.setText(R.string.device_4);
            myViewHolder.deviceIcon.setImageResource(R.mipmap.device_50s);
            // For example, "SpO211A1" shows as "PUA1"; replace swaps every occurrence, not just
            // the prefix.
            myViewHolder.deviceId.setText(deviceName.replace("SpO211", "PU"));
        } else if (deviceName != null && deviceName.contains("DC")) {
            // With ismatchDevices equal to 1, a DC name gets the DC label and icon; otherwise the
            // label depends on Head or Chest in the name.
            if (device.ismatchDevices == 1) {
                myViewHolder.deviceName.setText("DC");
                myViewHolder.deviceId.setText(deviceName);
                myViewHolder.deviceIcon.setImageResource(R.mipmap.device_duocan);
            } else {
                // Neither Head nor Chest keeps the default label and icon.
                myViewHolder.deviceName.setText("");
                myViewHolder.deviceIcon.setImageResource(R.mipmap.unlockdeviceimage2);
                // The two checks are independent, so a name containing both Head and Chest ends
                // with the CS label and the chest icon, because the Chest check runs last.
                if (deviceName.contains("Head")) {
                    myViewHolder.deviceName.setText("HS");
                    myViewHolder.deviceId.setText(deviceName);
                    myViewHolder.deviceIcon.setImageResource(R.mipmap.device_head);
                }
                if (deviceName.contains("Chest")) {
                    myViewHolder.deviceName.setText("CS");
                    myViewHolder.deviceId.setText(deviceName);
                    myViewHolder.deviceIcon.setImageResource(R.mipmap.device_chest);
                }
            }

        } else {
            // Any other name gets this default icon and no type label.
            myViewHolder.deviceName.setText("");
            myViewHolder.deviceIcon.setImageResource(R.mipmap.unlockdeviceimage2);
        }


        // Only delete mode attaches mListener; the listener gets the clicked view and can read the
        // device from its tag.
        if (mDeviceType == 2) {
            //未添加设备
            myViewHolder.deviceOption.setText(R.string.add);
        } else if (mDeviceType == 1) {
            //删除设备
            myViewHolder.deviceOption.setText(R.string.delete);
            myViewHolder.deviceOption.setTag(device);
            myViewHolder.deviceOption.setOnClickListener(mListener);
        }
    }

    @Override
    public int getItemCount() {
        return searchDataList.mDeviceMap.size();
    }

    /**
     * Uses the same key-list mapping as binding, so a position here is the same device shown in
     * that row.
     */
    public Object getItem(int position) {
        List<Object> list = new ArrayList<>();
        for (Object key : searchDataList.mDeviceMap.keySet()) {
            list.add(key);
        }
        return searchDataList.mDeviceMap.get(list.get(position));
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView deviceName;
        TextView deviceId;
        TextView deviceOption;
        ImageView deviceIcon;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.device_name);
            deviceId = itemView.findViewById(R.id.device_id);
            deviceOption = itemView.findViewById(R.id.device_option);
            deviceIcon = itemView.findViewById(R.id.device_img);

        }
    }

    /**
     * Null means rows bound from now on get no row click listener.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
