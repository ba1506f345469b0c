/*
 * Shows five fixed profile rows (height, weight, BMI, peak pulse rate, waist), each with a title,
 * a hint, a value and a unit. A value entered through the setters takes precedence; when none is
 * set, the value comes from the MycenterPaientInfo given to the constructor. The BMI row is
 * computed inside getView from the same sources and written back through setTizhi. The setters do
 * not notify the list, so new values show only on the next rebind.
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
import com.cy.oihp.data.MycenterPaientInfo;
import com.cy.oihp.utils.StringUtils;

public class MyInfoListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Row count comes from this array; titles and descriptions are indexed by the same position
	 * and must keep the same length.
	 */
	private String[] titles = new String[] {"身高", "体重", "体质指数", "峰值脉率", "腰围"};
	private String[] descriptions = new String[] {"请输入正确的身高", "请输入正确的体重", "体重(kg)/身高(m)²", "峰值脉率范围为0-250", "脐上1cm水平"};

	//个人信息分别对应的值
	private String height = null;
	private String weight = null;
	private String tizhi = null;
	private String shuzhangya = null;
	private String shousuoya = null;
	private String mailv = null;
	private String mmailv = null;
	/**
	 * Waist alone starts empty rather than null, since its row tests for blank text instead of
	 * null.
	 */
	private String yaowei = "";
	private MycenterPaientInfo mycenterPaientInfo;
	public MyInfoListAdapter(Context context,MycenterPaientInfo myInfo) {
		mContext = context;
		mycenterPaientInfo = myInfo;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public String getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View v = convertView;
		if(convertView == null){
			v = LayoutInflater.from(mContext).inflate(R.layout.activity_myinfo_item, null);
			holder = new ViewHolder();
			holder.titleText = (TextView)v.findViewById(R.id.weight_text);
			holder.disText = (TextView)v.findViewById(R.id.weight_dis_id);
			holder.contentText = (TextView)v.findViewById(R.id.weight_id);
			holder.contentDanweiText= (TextView)v.findViewById(R.id.weight_id_danwei);
			holder.iconImage = (ImageView)v.findViewById(R.id.sex_weight_icon);
			v.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleText.setText(titles[position]);
		holder.disText.setText(descriptions[position]);

		String content = null;
		String danwei = null;
		// The BMI row hides the icon, so a recycled row shows it again first.
		holder.iconImage.setVisibility(View.VISIBLE);
		
		switch (position) {
		case 0:			//身高
			holder.iconImage.setVisibility(View.VISIBLE);
			content = getHeight()==null?mycenterPaientInfo.height:getHeight();
			danwei = "cm";
			break;
		case 1:			//体重
			
			content = getWeight()==null?mycenterPaientInfo.weight:getWeight();
			danwei = "kg";
	         break;	
		case 2:			//体质指数
			holder.iconImage.setVisibility(View.INVISIBLE);

			float h;
			float w;
			float p;
			// The numeric profile fields decide first: if either is 0 the BMI is blank, even when
			// a height or weight was entered.
			if(mycenterPaientInfo.wigh==0 || mycenterPaientInfo.high==0){
				content = "";
				danwei = null;
				break;
			}else if(getHeight()==null && getWeight()==null){
				// Height is in centimetres, e.g. high 170 and wigh 65 give 65 / (1.7 × 1.7) ≈
				// 22.49, shown as "22.5".
				h = mycenterPaientInfo.high/100.0f;
				w = mycenterPaientInfo.wigh;
				p = w / (h*h);
				content = String.format("%.1f", Float.parseFloat(""+p));
			}else{
				// Entered height and weight must be numeric text here, since Float.parseFloat
				// throws on anything else.
				if(getHeight()!=null){
					h = Float.parseFloat(getHeight())/100.0f;
				}else{
					h=0;
				}
				
				if(getHeight()!=null && getWeight()==null){
					w = mycenterPaientInfo.wigh;
					p = w / (h*h);
					content = String.format("%.1f", p);
				}else if(getHeight()==null && getWeight()!=null){
					h= mycenterPaientInfo.high/100.0f;
					w = Float.parseFloat(getWeight());
					p = w / (h*h);
					content = String.format("%.1f", p);
				}else if(getHeight()!=null && getWeight()!=null){
					w = Float.parseFloat(getWeight());
					p = w / (h*h);
					content = String.format("%.1f", p);
				}
			}
			// 0/0 yields NaN, e.g. when entered height and weight are both "0", and that value is
			// shown blank.
			if(content.equals("NaN")){
				content = "";
			}
			// The shown BMI text is stored so getTizhi returns what this row last displayed; it
			// stays null until the row has been bound once.
			setTizhi(content);
			danwei = "BMI";
			break;
		case 3:		//峰值脉率
			// The profile's calibration_mpr is turned into text by joining it with an empty
			// string.
			content = getMmailv()==null?""+mycenterPaientInfo.calibration_mpr:getMmailv();
			danwei = "次/分";
	         break;
		case 4:	//腰围
			// A blank entered waist, including the initial empty string, falls back to the
			// profile's waist, and a blank profile waist shows empty.
			if(StringUtils.isEmptyWithTrim(getYaowei())) {
				if(StringUtils.isNotEmptyWithTrim(mycenterPaientInfo.waist)) {
					content = mycenterPaientInfo.waist ;
				}else {
					content = "";	
				}				
			}else {
				content = getYaowei() ;				
			}
			danwei = "cm";
	         break;
		default:
			break;
		}
		holder.contentText.setText(content);
		holder.contentDanweiText.setText(danwei);
		return v;
	}

	class ViewHolder {
		TextView titleText;
		TextView disText;
		TextView contentText;
		TextView contentDanweiText;
		ImageView iconImage;
	}
	public void setHeight(String height) {
		this.height = height;
	}

	public String getHeight() {
		return height;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getWeight() {
		return weight;
	}

	public void setTizhi(String tizhi) {
		this.tizhi = tizhi;
	}

	public String getTizhi() {
		return tizhi;
	}

	public void setShuzhangya(String shuzhangya) {
		this.shuzhangya = shuzhangya;
	}

	public String getShuzhangya() {
		return shuzhangya;
	}

	public void setShousuoya(String shousuoya) {
		this.shousuoya = shousuoya;
	}

	public String getShousuoya() {
		return shousuoya;
	}

	public void setMailv(String mailv) {
		this.mailv = mailv;
	}

	public String getMailv() {
		return mailv;
	}

	public void setMmailv(String mmailv) {
		this.mmailv = mmailv;
	}

	public String getMmailv() {
		return mmailv;
	}

	public String getYaowei() {
		return yaowei;
	}

	public void setYaowei(String yaowei) {
		this.yaowei = yaowei;
	}
}
