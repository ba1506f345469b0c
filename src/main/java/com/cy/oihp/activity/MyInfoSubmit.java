/*
 * Lets the user pick one patient from a list fetched from the server and returns that patient to
 * the caller. findIDs binds the adapter to the shared jiuZhenRenDatas list and calls intweights,
 * which gets the BaseVolley instance, reads the "where" extra and creates an empty NewPatientInfo.
 * initData fetches the list and preselects its first entry. Tapping a row copies that row into
 * patientInfo. The upload button returns patientInfo as the "user" extra with RESULT_OK when
 * "where" matches one of its cases. The back arrow and the back key both ask for confirmation and
 * send a "receiver_action_finish_50s" broadcast before closing.
 */
package com.cy.oihp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cy.oihp.R;
import com.cy.oihp.adapter.MyInfoSubmitAdapter;
import com.cy.oihp.data.JiuZhenRen;
import com.cy.oihp.data.JiuZhenRenData;
import com.cy.oihp.data.NewPatientInfo;
import com.cy.oihp.data.Result;
import com.cy.oihp.net.BaseVolley;
import com.cy.oihp.utils.StringUtils;

import java.util.ArrayList;

public class MyInfoSubmit extends BaseActivity implements AdapterView.OnItemClickListener {


    public static final int REQUEST_CODE=1001;
    private static final String TAG = "MyInfoSubmit";
    private TextView upLoadBtn;

    private TextView title;
    private ImageView bar_left_image;

    private ListView mListView;
    private MyInfoSubmitAdapter myInfoSubmitAdapter;
    /**
     * The adapter holds this same list, so filling it in place and calling notifyDataSetChanged is
     * enough to show new rows.
     */
    private ArrayList<JiuZhenRenData> jiuZhenRenDatas=new ArrayList<>();
    private BaseVolley volley;
    /**
     * Selects which branch of the upload button answers and which class its result intent names.
     */
    private String where;
    /**
     * The one object returned to the caller. Each selection overwrites it field by field rather
     * than replacing it.
     */
    private NewPatientInfo patientInfo;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_myinfosubmit);
    }

    @Override
    public void findIDs() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText("患者信息");
        bar_left_image = (ImageView) findViewById(R.id.bar_left_image);
        mListView = (ListView) findViewById(R.id.m_listview);
        myInfoSubmitAdapter = new MyInfoSubmitAdapter(this, jiuZhenRenDatas);
        mListView.setAdapter(myInfoSubmitAdapter);
        upLoadBtn = (TextView) findViewById(R.id.upload_btn);

        // volley is set here, and initData's request relies on it.
        intweights();
    }

    private void intweights() {
        volley = BaseVolley.getInstance(this);
        where = getIntent().getStringExtra("where");
        patientInfo = new NewPatientInfo();
    }

    @Override
    public void initData() {
//     加载就诊人列表
        volley.getJiuzhenRenList(new BaseVolley.ResponseListener<JiuZhenRen>() {


            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: "+error.getMessage());
                Toast.makeText(MyInfoSubmit.this, "就诊人列表获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Result<JiuZhenRen> response) {
                JiuZhenRen data=response.data;
                Log.e(TAG, "onResponse: "+data.total );
                // addAll appends, so each response adds rows to whatever the list already holds.
                jiuZhenRenDatas.addAll(data.list);
                // A positive total preselects the first row with the same copy that onItemClick
                // does, so uploading without tapping returns that row.
                if (data.total>0){
                    JiuZhenRenData jiuData=jiuZhenRenDatas.get(0);
                    patientInfo.setUserName(jiuData.name);
                    patientInfo.setBirthday(jiuData.birthday);
                    // age and id arrive as strings and are parsed to ints, while height, weight,
                    // sex and patientId are turned into strings with +"".
                    patientInfo.setAge(Integer.parseInt(jiuData.age));
                    patientInfo.setHeight(jiuData.height+"");
                    patientInfo.setWeight(jiuData.weight+"");
                    patientInfo.setMobile(jiuData.phone);
                    patientInfo.setGender(jiuData.sex+"");
                    patientInfo.setPatCode(jiuData.patientId+"");
                    patientInfo.setCustomer_id(Integer.parseInt(jiuData.id));
                    patientInfo.setIdnumber(jiuData.idcard);
                } else {
                    Toast.makeText(MyInfoSubmit.this, "无就诊人数据", Toast.LENGTH_SHORT).show();
                }
                // Called in both branches, so the list refreshes even when no patients came back.
                myInfoSubmitAdapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void setListener() {
        bar_left_image.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        upLoadBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.bar_left_image:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("确定放弃上传数据？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        // The broadcast goes out before this screen finishes.
                        Intent intent = new Intent("receiver_action_finish_50s");
                        sendBroadcast(intent);
                        // The bar button sets RESULT_CANCELED; the back-key path below finishes
                        // without setting a result code.
                        setResult(RESULT_CANCELED);

                        finish();

                    }


                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });
                // Dismissing the dialog without pressing a button does nothing, and the screen
                // stays open.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {


                    }
                });
                builder.create().show();

                break;
            case R.id.upload_btn:

                // The values map as follows: "1" names DeviceDetail4SSPPlusActivity, "2"
                // DeviceDetail4LeActivity, "4" HistoryDataActivity, "7"
                // DeviceDetail4PhilipsActivity and "10" DeviceDetail50SActivity. Any other or
                // empty value makes the button do nothing.
                if (StringUtils.isNotEmptyWithTrim(where)&&where.equals("1")){
                    // The result intent carries patientInfo under "user"; only the class it names
                    // changes from case to case.
                    setResult(RESULT_OK,new Intent(MyInfoSubmit.this,DeviceDetail4SSPPlusActivity.class).putExtra("user", patientInfo));
                    finish();
                }else if (StringUtils.isNotEmptyWithTrim(where)&&where.equals("2")){


                    setResult(RESULT_OK,new Intent(MyInfoSubmit.this,DeviceDetail4LeActivity.class).putExtra("user", patientInfo));
                    finish();
                }else if (StringUtils.isNotEmptyWithTrim(where)&&where.equals("4")){



                    setResult(RESULT_OK,new Intent(MyInfoSubmit.this, HistoryDataActivity.class).putExtra("user", patientInfo));
                    finish();
                }else if (StringUtils.isNotEmptyWithTrim(where)&&where.equals("7")){
                    setResult(RESULT_OK,new Intent(MyInfoSubmit.this,DeviceDetail4PhilipsActivity.class).putExtra("user", patientInfo));
                    finish();
                }else if (StringUtils.isNotEmptyWithTrim(where)&&where.equals("10")){
                    setResult(RESULT_OK,new Intent(MyInfoSubmit.this,DeviceDetail50SActivity.class).putExtra("user", patientInfo));
                    finish();
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Shows the same confirmation as the bar button and sends the same broadcast, but calls
        // finish without setResult.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确定放弃上传数据？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                Intent intent = new Intent("receiver_action_finish_50s");
                sendBroadcast(intent);
                finish();

            }


        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {


            }
        });
        builder.create().show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter marks row i as selected, and that row's values then replace patientInfo, so
        // the upload returns the row tapped last.
        myInfoSubmitAdapter.changeSelected(i);
        JiuZhenRenData jiuData=jiuZhenRenDatas.get(i);
        patientInfo.setUserName(jiuData.name);
        patientInfo.setBirthday(jiuData.birthday);
        patientInfo.setAge(Integer.parseInt(jiuData.age));
        patientInfo.setHeight(jiuData.height+"");
        patientInfo.setWeight(jiuData.weight+"");
        patientInfo.setMobile(jiuData.phone);
        patientInfo.setGender(jiuData.sex+"");
        patientInfo.setPatCode(jiuData.patientId+"");
        patientInfo.setCustomer_id(Integer.parseInt(jiuData.id));
        patientInfo.setIdnumber(jiuData.idcard);
    }


}
