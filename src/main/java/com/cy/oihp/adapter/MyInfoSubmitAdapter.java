/*
 * Shows a list of person records, one row each with name, sex, age, an account-type badge and the
 * idcard value, and marks one row as selected. The selected row is kept in mSelect, which starts
 * at 0, so the first row looks selected until changeSelected moves the mark. changeSelected
 * redraws every row through notifyDataSetChanged, but only when the position really changes. Rows
 * are recycled by keeping a ViewHolder in each view's tag.
 */
package com.cy.oihp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.oihp.R;
import com.cy.oihp.data.JiuZhenRenData;

import java.util.ArrayList;

public class MyInfoSubmitAdapter extends BaseAdapter {

    /**
     * The constructor stores the caller's list itself, not a copy, and getCount and getView read
     * it directly, so the caller's edits appear after the next notifyDataSetChanged.
     */
    private ArrayList<JiuZhenRenData> jiuZhenRenDatas;
    private Context context;
    /**
     * Position drawn with the selected image; it is never checked against the list size, so a
     * value outside the list leaves every row unselected.
     */
    private int mSelect = 0;


    public MyInfoSubmitAdapter(Context context, ArrayList<JiuZhenRenData> jiuZhenRenDatas) {
        this.context = context;
        this.jiuZhenRenDatas = jiuZhenRenDatas;
    }

    @Override
    public int getCount() {
        return jiuZhenRenDatas.size();
    }

    @Override
    public JiuZhenRenData getItem(int i) {
        return jiuZhenRenDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means there is no row to recycle: inflate one and cache its child views in a
        // holder. Otherwise reuse the holder from the tag and skip the findViewById lookups.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.jiuzhenren_list_item, null);
            viewHolder.selectImage = (ImageView) view.findViewById(R.id.nomal_image);
            viewHolder.nameText = (TextView) view.findViewById(R.id.name);
            viewHolder.sexText = (TextView) view.findViewById(R.id.sex);
            viewHolder.AgeText = (TextView) view.findViewById(R.id.age);
            viewHolder.zhTypeText = (TextView) view.findViewById(R.id.zhanghao_type);
            viewHolder.sfzhText = (TextView) view.findViewById(R.id.sfzh);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Both branches set an image because a recycled row may still show the other state.
        if (mSelect == i) {
            viewHolder.selectImage.setImageResource(R.mipmap.jiuzhenren_select);
        } else {
            viewHolder.selectImage.setImageResource(R.mipmap.jiuzhenren_nomal);
        }

        JiuZhenRenData data = jiuZhenRenDatas.get(i);
        viewHolder.nameText.setText(data.name);
        // Only "0" shows 男; any other value, including an empty string, shows 女. data.sex must be
        // non-null because equals is called on it.
        if (data.sex.equals("0")) {
            viewHolder.sexText.setText("男");
        } else {
            viewHolder.sexText.setText("女");
        }
        viewHolder.AgeText.setText(data.age + "岁");
        // Only "1" gets the main-account text and background, and any other value gets the other
        // pair; the background is set in both cases so a recycled row never keeps the wrong one.
        if (data.mainaccount.equals("1")) {
            viewHolder.zhTypeText.setText("主账号");
            viewHolder.zhTypeText.setBackgroundResource(R.drawable.jiuzhenren_zhanghao_bg);
        } else {
            viewHolder.zhTypeText.setText("副账号");
            viewHolder.zhTypeText.setBackgroundResource(R.drawable.idea_circle);
        }
        viewHolder.sfzhText.setText(data.idcard);
        return view;
    }

    class ViewHolder {
        ImageView selectImage;
        TextView nameText;
        TextView sexText;
        TextView AgeText;
        TextView zhTypeText;
        TextView sfzhText;
    }

    /**
     * A call with the current position returns without a redraw. For example, with mSelect 0,
     * changeSelected(2) sets 2 and refreshes, and a second changeSelected(2) does nothing.
     */
    public void changeSelected(int position) {
        //刷新方法
        if (position != mSelect) {
            mSelect = position;
            notifyDataSetChanged();
        }
    }

}
