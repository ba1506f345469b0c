/*
 * Lists dose slots for adding a medicine, one row per MyMedcineAddData, showing the slot number,
 * the dose with its unit and the time. Clicks on the dose and time texts all go to the one
 * listener given through setMyListener. Each clickable view carries its row's data item as its
 * tag, so the listener knows which slot to edit. The data list is a public field, so callers can
 * change it directly.
 */
package com.cy.oihp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.oihp.R;
import com.cy.oihp.data.MyMedcineAddData;
import com.cy.oihp.utils.StringUtils;

import java.util.ArrayList;

public class MyAddMedcineAdapter extends BaseAdapter {
	private Context context;
	public ArrayList<MyMedcineAddData> data;
	private OnClickListener mListener;
	public MyAddMedcineAdapter(Context context,
			ArrayList<MyMedcineAddData> data) {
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
	class ViewHolder{
		TextView tv_medcinetimes;
		TextView tv_take_dosage;
		TextView tv_usecount;
		TextView tv_usetime;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mymedcineadditem, null);
			holder.tv_medcinetimes = (TextView) convertView.findViewById(R.id.tv_medcinetimes);
			holder.tv_take_dosage = (TextView) convertView.findViewById(R.id.tv_take_dosage);
			holder.tv_usecount = (TextView) convertView.findViewById(R.id.tv_usecount);
			holder.tv_usetime = (TextView) convertView.findViewById(R.id.tv_usetime);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}		
		// Every row is bound here, a recycled one too.
		// Slot labels count from one, e.g. position 0 shows "第1次".
		holder.tv_medcinetimes.setText("第"+(position+1)+"次");
		holder.tv_usetime.setText(data.get(position).usemedcinetime);	
		// The dose shows only when count and unit both hold non-blank text, e.g. "1" and "片" give
		// "1片"; otherwise it is cleared so a recycled row does not keep an old dose.
		if(StringUtils.isNotEmptyWithTrim(data.get(position).usecount)&&StringUtils.isNotEmptyWithTrim(data.get(position).unit)){
			holder.tv_take_dosage.setText(data.get(position).usecount+data.get(position).unit);	
		} else {
			holder.tv_take_dosage.setText("");
		}
		// setMyListener must be called before the list first draws.
		holder.tv_take_dosage.setOnClickListener(mListener);
		holder.tv_usetime.setOnClickListener(mListener);
		// Tags are reset on every bind, so a recycled view points at the entry it now shows, not
		// the one it showed before.
		holder.tv_usetime.setTag(data.get(position));
		holder.tv_take_dosage.setTag(data.get(position));
		return convertView;
	}
    public void setMyListener(OnClickListener listener){
    	this.mListener = listener;
    }
}
