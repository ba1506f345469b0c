/*
 * Turns each stored JSON string into one history row showing device model, data kind, device id
 * and measurement start time. getView parses the string and walks its top-level keys. The first
 * key among spo2, plum, ecg and spos fills the row and returns it, while flp and BP fill the row
 * but keep the loop going. Sections are read either directly through org.json or by mapping them
 * with JsonUtils.fromJson onto NewDeviceECGData, NewDeviceFLPData or NewDeviceBpwData. Rows reuse
 * a ViewHolder kept in the view's tag.
 */
package com.cy.oihp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.oihp.R;
import com.cy.oihp.data.NewDeviceBpwData;
import com.cy.oihp.data.NewDeviceECGData;
import com.cy.oihp.data.NewDeviceFLPData;
import com.cy.oihp.utils.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史记录 适配
 */
public class HistoryDataAdapter extends BaseAdapter {
	private static final String TAG = "HistoryDataAdapter";
	private Context context;

	/**
	 * Each element is one serialized JSON object whose top-level key names the kind of record it
	 * holds.
	 */
	private ArrayList<String> datas;

	public HistoryDataAdapter(Context context, ArrayList<String> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public String getItem(int i) {
		return datas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	class ViewHolder {
		public TextView datatype;
		public TextView watchTypeView;
		public TextView watchIdView;
		public TextView dataTimeStartView;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_historydata,
					null);
			holder.watchTypeView = (TextView) view.findViewById(R.id.watch_type);
			holder.datatype = (TextView) view.findViewById(R.id.data_type);
			holder.watchIdView = (TextView) view.findViewById(R.id.watch_id);
			holder.dataTimeStartView = (TextView) view
					.findViewById(R.id.data_time_start);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		try {
			// The entry is parsed again on every bind; nothing parsed is kept between calls.
			JSONObject entry = new JSONObject(datas.get(i));

			Iterator keys = entry.keys();

			// A recycled row whose entry matches none of these keys keeps the texts of the entry
			// it showed before.
			while (keys.hasNext()) {
				String key = keys.next().toString();

				if (key.equals("spo2")) {
					JSONObject jsonObject = entry
							.getJSONObject("spo2");

					// spo2 times are used as milliseconds as they stand, while the other branches
					// multiply a seconds value by 1000.
					long time1 = jsonObject.getLong("mStartCollectTime");

					long time2 = jsonObject.getLong("mEndCollectTime");
					Date date1 = new Date(time1);
					Date date2 = new Date(time2);
					SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
					String time_start = sdf.format(date1);
					String time_end = sdf.format(date2);
					holder.dataTimeStartView.setText("检测时间：" + time_start);

					holder.datatype.setText("动态血氧");
					holder.watchIdView.setText("ID:"
							+ jsonObject.getString("sn_name"));

					String deviceType = jsonObject.getString("deviceType");

					// Any deviceType other than "1" or "2" leaves the model text as it was, e.g.
					// from a recycled row.
					if (deviceType.equals("1")) {

						holder.watchTypeView.setText("CMS50F");
					} else if (deviceType.equals("2")) {
						holder.watchTypeView.setText("CMS50K");
					}

					return view;

				} else if (key.equals("plum")) {

					JSONObject object = entry.getJSONObject("plum");

					JSONArray jsonArray = object.getJSONArray("Data");

					// Only the first element of Data gives the start time; an empty array makes
					// getJSONObject(0) throw JSONException, which is caught below.
					JSONObject object1 = jsonArray.getJSONObject(0);

					long start_time = object1.getLong("start_time");

					// start_time is in seconds, e.g. 60 becomes 60000 ms before being formatted as
					// month, day, hour and minute.
					Date date1 = new Date(start_time * 1000L);
					SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
					String time_start = sdf.format(date1);
					holder.dataTimeStartView.setText("检测时间：" + time_start);

					holder.watchIdView.setText("ID:"
							+ object.getString("sn_name"));
					holder.watchTypeView.setText("SP10BT");

					holder.datatype.setText("肺功能");
					return view;

				} else if (key.equals("ecg")) {

					String jsonString = entry.getJSONObject("ecg")
							.toString();

					// The ECG section is turned back into text and mapped onto NewDeviceECGData,
					// so its Data list and sn_name can be read as fields.
					NewDeviceECGData newDeviceECGData = JsonUtils.fromJson(
							jsonString, NewDeviceECGData.class);
					int size = newDeviceECGData.Data.size();
					Log.i(TAG, "size = " + size);
					// As with plum, only the first ECG record's start time is used; an empty list
					// throws IndexOutOfBoundsException, which is caught below.
					long start_time = newDeviceECGData.Data.get(0).start_time;

					Date date1 = new Date(start_time * 1000L);

					SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
					String time_start = sdf.format(date1);
					holder.dataTimeStartView.setText("检测时间：" + time_start);

					holder.watchIdView.setText("ID:" + newDeviceECGData.sn_name);
					holder.watchTypeView.setText("CMS50K");

					holder.datatype.setText("单导心电");
					return view;
				} else if (key.equals("flp")) {

					String jsonString = entry.getJSONObject("flp")
							.toString();

					NewDeviceFLPData newDeviceFLPData = JsonUtils.fromJson(
							jsonString, NewDeviceFLPData.class);

					// Unlike plum and ecg, the FLP start time is a single field of the section
					// itself rather than of a first Data element.
					long start_time = newDeviceFLPData.start_time;

					Date date1 = new Date(start_time * 1000L);

					SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
					String time_start = sdf.format(date1);
					holder.dataTimeStartView.setText("检测时间：" + time_start);

					holder.watchIdView.setText("ID:" + newDeviceFLPData.devicename);
					holder.watchTypeView.setText("PHILIPS");

					// No return here, so the loop goes on to the entry's next key, and a later
					// matching key can overwrite these texts.
					holder.datatype.setText("动态血氧");

				} else if (key.equals("BP")) {

					String jsonString = entry.getJSONObject("BP")
							.toString();

					NewDeviceBpwData newDeviceBpwData = JsonUtils.fromJson(
							jsonString, NewDeviceBpwData.class);

					long start_time = newDeviceBpwData.start_time;

					Date date1 = new Date(start_time * 1000L);

					SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
					String time_start = sdf.format(date1);
					holder.dataTimeStartView.setText("检测时间：" + time_start);

					// The BP branch writes a fixed id and model instead of reading them from the
					// record; like flp, it does not return.
					holder.watchIdView.setText("ID:BPW1");
					holder.watchTypeView.setText("血氧腕表");

					holder.datatype.setText("血氧腕表");

				} else if (key.equals("spos")) {

					JSONObject jsonObject = entry.getJSONObject("spos");

					// spos keeps its start time and sn_name directly on the section object, read
					// without a mapped class.
					long start_time = jsonObject.getLong("start_time");

					Date date1 = new Date(start_time * 1000L);

					SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");

					String time_start = sdf.format(date1);
					holder.dataTimeStartView.setText("检测时间：" + time_start);
					holder.datatype.setText("动态血氧");
					holder.watchIdView.setText("ID:"
							+ jsonObject.getString("sn_name"));
					holder.watchTypeView.setText("CMS50S");
					return view;
				}

			}

		} catch (JSONException | IndexOutOfBoundsException e) {
			// Malformed JSON, or an ECG record with no Data, is only logged; the row is still
			// returned so the list keeps one view per entry.
			e.printStackTrace();
		}

		// Reached when no returning key matched, after an flp or BP entry, or after a caught
		// exception.
		return view;
	}
}
