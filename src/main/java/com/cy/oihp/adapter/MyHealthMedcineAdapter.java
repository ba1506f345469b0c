/*
 * Lists the patient's medicines from MyMedcineData, one row per entry with name, daily take time,
 * and dose joined with its unit. The adapter holds the caller's list, and Refresh tells the list
 * view to rebind after that list was changed. Rows reuse a ViewHolder kept in the view's tag.
 */
package com.cy.oihp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.oihp.R;
import com.cy.oihp.data.MyMedcineData;

import java.util.ArrayList;

public class MyHealthMedcineAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<MyMedcineData> data;
	public MyHealthMedcineAdapter(Context context,ArrayList<MyMedcineData> data){
		this.context = context;
		this.data = data;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.mymedcine_item, null);
			holder.tv_medicine_name = (TextView)convertView.findViewById(R.id.tv_medicine_name);
			holder.tv_take_dosage = (TextView)convertView.findViewById(R.id.tv_take_dosage);
			holder.tv_take_time = (TextView)convertView.findViewById(R.id.tv_take_time);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}

		holder.tv_medicine_name.setText(data.get(position).medicine_name);
		holder.tv_take_time.setText("每日"+data.get(position).take_time);
		// This is plain string joining, so a null dose or unit appears as the text "null".
		holder.tv_take_dosage.setText(data.get(position).take_dosage+data.get(position).unit);
		return convertView;
	}

	class ViewHolder{
		TextView tv_medicine_name;	//药名	药量	服用时间
		TextView tv_take_dosage;
		TextView tv_take_time;
	}
	
	/**
	 * Call after changing the shared list, so the list view rereads the count and rebinds the
	 * visible rows.
	 */
	public void Refresh(){
		this.notifyDataSetChanged();
	}
}
