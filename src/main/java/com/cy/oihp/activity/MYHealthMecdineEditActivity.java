/*
 * Edits one saved medication record passed in as the "data" extra. initData copies the record into
 * the name, time and dosage views and keeps its dosage, unit, id and label id in fields. The time
 * label opens a picker seeded from its "H:M" text. The dosage label opens a count dialog that
 * writes the dosage and unit fields. SaveData reads those fields together with the name and time
 * views and sends them through BaseVolley.EditMyMedcineInfo, closing the screen with RESULT_OK on
 * success.
 */
package com.cy.oihp.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cy.oihp.R;
import com.cy.oihp.data.MyMedcineAddTagData;
import com.cy.oihp.data.MyMedcineData;
import com.cy.oihp.data.Result;
import com.cy.oihp.net.BaseVolley;
import com.cy.oihp.utils.StringUtils;
import com.cy.oihp.widget.MyMedcineCountDialog;
import com.cy.oihp.widget.MyRadioGroup;
import com.cy.oihp.widget.ShowHalfTimeDialog;

import java.util.ArrayList;

//编辑我的用药
public class MYHealthMecdineEditActivity extends BaseActivity{

	private TextView title;
	private TextView tv_sure;
	private EditText et_medicine_name;
	private TextView tv_take_dosage;
	private TextView tv_take_time;
	private TextView tv_save;
	private ImageView iv_close;
	/**
	 * Built when the activity instance is constructed; the picker writes the chosen time back into
	 * the label it is given.
	 */
	private ShowHalfTimeDialog showHalfTimeDialog = new ShowHalfTimeDialog(this);
	private String inttime;
	private int inithour;
	private int intmin;
	private BaseVolley baseVolley;
	String medcinename;
	String taketime;
	/**
	 * The "mg" default is replaced in initData by the record's own unit.
	 */
	String dosage,unit="mg";
	MyMedcineCountDialog myMedcineCountDialog = null;
	/**
	 * Holds the count last parsed by the add or reduce buttons.
	 */
	double newdosage;
	/**
	 * Looked up again each time the count dialog is built, so it always refers to the open
	 * dialog's field.
	 */
	EditText et_count;
	private ArrayList<MyMedcineAddTagData> tag;
	String tagid;
	private MyMedcineData myMedcineData;
	String id;
	String medcinetag;
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_myhealtheditmedcine);
	}

	@Override
	public void findIDs() {
		findViewById(R.id.bar_left_image).setOnClickListener(this);
		title = (TextView) findViewById(R.id.bar_title);
		title.setText("编辑高血压用药");
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		et_medicine_name = (EditText) findViewById(R.id.et_medicine_name);
		tv_take_time = (TextView) findViewById(R.id.tv_take_time);
		tv_take_dosage = (TextView) findViewById(R.id.tv_take_dosage);
		tv_save = (TextView) findViewById(R.id.tv_save);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		
	}

	@Override
	public void initData() {
		tag = new ArrayList<MyMedcineAddTagData>();
		baseVolley = new BaseVolley(this);
		// All values below come from this record; id and label_id are sent back unchanged by
		// SaveData.
		myMedcineData = (MyMedcineData) getIntent().getSerializableExtra("data");
		et_medicine_name.setText(myMedcineData.medicine_name);
		tv_take_time.setText(myMedcineData.take_time);
		// Dosage and unit are joined with no space, e.g. "5" and "mg" show as "5mg".
		tv_take_dosage.setText(myMedcineData.take_dosage + myMedcineData.unit);
		dosage = myMedcineData.take_dosage;
		unit = myMedcineData.unit;
		id = myMedcineData.id;
		tagid = myMedcineData.label_id;
	}

	@Override
	public void setListener() {
		tv_sure.setOnClickListener(this);
		iv_close.setOnClickListener(this);
		tv_take_time.setOnClickListener(this);
		tv_take_dosage.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_image:
			finish();
			break;
		case R.id.tv_save:
			SaveData();
			break;
		case R.id.tv_take_dosage:
			ShowMeacineCountDialog();
			break;
		case R.id.tv_take_time:
			inttime = tv_take_time.getText().toString();
			// The text is split at its first colon, so "08:30" seeds the picker with hour 8 and
			// minute 30.
			inithour = Integer.parseInt(inttime.substring(0, inttime.indexOf(":")));
			intmin = Integer.parseInt(inttime.substring(inttime.indexOf(":") + 1));
			showHalfTimeDialog.showTimepickdialog(tv_take_time, inithour, intmin);
			break;
		}
	}
	/**
	 * Builds a new count dialog on every open, seeded from the dosage and unit fields.
	 */
	private void ShowMeacineCountDialog() {
		// Cancelling keeps the unit that the label shows.
		final String shownUnit = unit;
		myMedcineCountDialog = new MyMedcineCountDialog(this, new MyMedcineCountDialog.MedcineCountDialogListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_ok:
					// dosage keeps the raw text, while the label shows the parsed double, so "5"
					// is stored as "5" but shown as "5.0mg".
					dosage = et_count.getText().toString();
					if (StringUtils.isNotEmptyWithTrim(dosage)
							&& StringUtils.isNotEmptyWithTrim(unit)) {
						tv_take_dosage.setText(Double.parseDouble(dosage) + unit);
						myMedcineCountDialog.dismiss();
					} else {
						Toast.makeText(context, "请完善填写信息", Toast.LENGTH_SHORT).show();
					}				
					break;
				case R.id.tv_add:

					// The steps change only the dialog's count; tv_ok takes it into dosage.
					String count = et_count.getText().toString();
					if (StringUtils.isNotEmptyWithTrim(count)) {
						newdosage = Double.parseDouble(count);
						// Steps are whole units on a double, e.g. "2" becomes "3.0".
						et_count.setText((newdosage + 1) + "");
					} 
					break;
				case R.id.tv_reduce:
					count = et_count.getText().toString();
					if (StringUtils.isNotEmptyWithTrim(count)) {
						newdosage = Double.parseDouble(count);
						// A step that would land at zero or below is refused: 1 cannot go to 0,
						// but 1.5 can go to 0.5.
						if (newdosage - 1 <= 0) {
							Toast.makeText(context, "用量不得小于0", Toast.LENGTH_SHORT).show();
							return;
						}
						et_count.setText((newdosage - 1) + "");
					} 
					break;
				case R.id.tv_cancel:
					unit = shownUnit;
					myMedcineCountDialog.dismiss();
					break;
				}

			}

		});
		myMedcineCountDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				unit = shownUnit;
			}
		});
		myMedcineCountDialog.show();
		// The background and size are set after show().
		myMedcineCountDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		int height = d.getHeight(); // 高度
		int width = d.getWidth();
		WindowManager.LayoutParams layoutParams = myMedcineCountDialog
				.getWindow().getAttributes();
		// The dialog is sized at 80% of the screen width and 70% of its height, e.g. 864x1344 on a
		// 1080x1920 display.
		layoutParams.width = (int) (width * 0.8);
		layoutParams.height = (int) (height * 0.7);
		myMedcineCountDialog.getWindow().setAttributes(layoutParams);
		et_count = (EditText) myMedcineCountDialog.findViewById(R.id.et_count);
		MyRadioGroup  rg_unit = (MyRadioGroup) myMedcineCountDialog.findViewById(R.id.rg_unit);

		et_count.setText(dosage);
		// A unit outside these four leaves every radio button unchecked and unit unchanged.
		if ("mg".equals(unit)) {
			rg_unit.check(R.id.rb_mg);
			unit = "mg";
		}else if ("ml".equals(unit)){
			rg_unit.check(R.id.rb_ml);
			unit = "ml";

		}else if ("U".equals(unit)){
			rg_unit.check(R.id.rb_U);
			unit = "U";
		}else if ("万U".equals(unit)){
			rg_unit.check(R.id.rb_wanU);
			unit = "万U";
		}
		// unit is the same field SaveData sends; cancelling the dialog puts back the unit it opened
		// with.
		rg_unit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
 
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each checked button maps to one unit string.
				if (checkedId==R.id.rb_mg) {
					unit = "mg";
				}
				if (checkedId==R.id.rb_ml) {
					unit = "ml";
				}
				if (checkedId== R.id.rb_U) {
					unit = "U";
				}
				if (checkedId==R.id.rb_wanU) {
					unit = "万U";
				}
			}
		});
	}

	/**
	 * All five values must be non-blank. dosage and unit come from the fields, not from the dosage
	 * label.
	 */
	private void SaveData() {
		medcinename = et_medicine_name.getText().toString();
		taketime = tv_take_time.getText().toString();
		if (StringUtils.isNotEmptyWithTrim(medcinename)
				&& StringUtils.isNotEmptyWithTrim(taketime)
				&& StringUtils.isNotEmptyWithTrim(dosage)
				&& StringUtils.isNotEmptyWithTrim(unit)
				&& StringUtils.isNotEmptyWithTrim(tagid)) {
			// Arguments go in the order id, name, time, dosage, tag id, unit.
			baseVolley.EditMyMedcineInfo(id, medcinename, taketime, dosage, tagid, unit, new BaseVolley.ResponseListener<Object>() {
					
				@Override
				public void onResponse(Result<Object> response) {
					// Only a successful reply sets RESULT_OK and closes the screen. Otherwise the
					// screen stays open with its edits and says the save failed.
					if (response.isSuccess()) {
						showSuccessNotify("修改成功");
						setResult(RESULT_OK);
						finish();
					} else {
						showFailureNotify("修改失败");
					}
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					showFailureNotify("修改失败");
				}
			});
		} else {
			Toast.makeText(context, "请完善用药信息", Toast.LENGTH_SHORT).show();
		}
	};
}
