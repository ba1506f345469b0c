/*
 * Shows BPWHistoryData records as read-only rows of item_bpwdta_datalist, one row per record,
 * filling four text views from the record's TIME, SYSHSYSL, DIA and PUL fields. Views found on
 * first inflation are kept in a ViewHolder tag, so recycled rows skip the lookups.
 */
package com.cy.oihp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.oihp.R;
import com.cy.oihp.data.BPWHistoryData;

import java.util.ArrayList;

/**
 *
 * BPW 历史数据 适配
 */
public class BPWDataAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<BPWHistoryData> bpwHistoryData;
	private LayoutInflater mInflator;

	public BPWDataAdapter(Context context,
			ArrayList<BPWHistoryData> bpwHistoryData) {
		this.context = context;
		this.bpwHistoryData = bpwHistoryData;
	}

	@Override
	public int getCount() {
		return bpwHistoryData.size();
	}

	@Override
	public Object getItem(int i) {
		return bpwHistoryData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	class ViewHolder {

  		public TextView datatime;
  		public TextView datasysh;
  		public TextView datadia;
		public TextView datapul;

	}

	/**
	 * Every row reports itself disabled, so the list neither highlights nor reports clicks on any
	 * row.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_bpwdta_datalist,
					null);
 			holder.datatime = (TextView) view.findViewById(R.id.datatime);
			holder.datasysh = (TextView) view.findViewById(R.id.datasysh);
			holder.datadia = (TextView) view.findViewById(R.id.datadia);
			holder.datapul = (TextView) view.findViewById(R.id.datapul);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		BPWHistoryData dta = bpwHistoryData.get(i);

		holder.datatime.setText(dta.TIME);
		// Prefixing the empty string turns SYSHSYSL into its text form whatever its type; the
		// other three fields are passed as they are.
		holder.datasysh.setText("" + dta.SYSHSYSL);
		holder.datadia.setText(dta.DIA);
		holder.datapul.setText(dta.PUL);

		return view;
	}
}
