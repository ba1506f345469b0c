/*
 * Shows a list of BPWColockData entries as rows of item_bpw_colock, one row per entry, each with a
 * start time, an end time and an interval in minutes. The adapter keeps the caller's list itself,
 * so changes to that list appear once the list view asks for rows again. Each row's three text
 * views are found once and kept in a ViewHolder in the view's tag, so a recycled row skips the
 * lookups.
 */
package com.cy.oihp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.oihp.R;
import com.cy.oihp.data.BPWColockData;

import java.util.ArrayList;

public class BPWColockAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BPWColockData> datalist;

    private LayoutInflater mInflator;

    public BPWColockAdapter(Context context, ArrayList<BPWColockData> datalist) {
        this.context = context;
        this.datalist = datalist;

    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int i) {
        return datalist.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is just the position, so an id follows the position rather than the entry
        // when the list changes.
        return i;
    }

    class ViewHolder {
        public TextView starttime;
        public TextView endtime;
        public TextView jiange;

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_bpw_colock, null);
            holder.starttime = (TextView) view.findViewById(R.id.starttime);
            holder.endtime = (TextView) view.findViewById(R.id.endtime);
            holder.jiange = (TextView) view.findViewById(R.id.jiange);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        BPWColockData colockData = datalist.get(i);
        String starttime = colockData.starttime;
        String endtime = colockData.endtime;
        String jiange = colockData.jiange;
        holder.starttime.setText(starttime);
        holder.endtime.setText(endtime);
        // Only the interval gets a wrapper, e.g. jiange "30" shows as "(时间间隔30分钟）".
        holder.jiange.setText("(时间间隔" + jiange + "分钟）");
        return view;
    }
}
