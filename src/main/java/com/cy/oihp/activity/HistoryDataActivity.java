/*
 * Lists the measurement records saved on the device for the signed-in user, and lets the user
 * upload or delete them. onStart rebuilds two parallel lists, record JSON and preference keys,
 * from the SharedPreferences file named after the user's mobile number. Tapping a row parses the
 * record, picks its device sub-object into recordData and opens MyInfoSubmit. onActivityResult
 * then attaches the returned patient, compresses and Base64-encodes the whole record, and uploads
 * it through BaseVolley. On success, UploadResult deletes the record from both the file and the
 * lists. A long press deletes a record after confirmation, a status broadcast of 0 removes the
 * last tapped row, and the screen closes once the list is empty.
 */
package com.cy.oihp.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cy.oihp.R;
import com.cy.oihp.adapter.HistoryDataAdapter;
import com.cy.oihp.data.DeviceTestData;
import com.cy.oihp.data.NewDeviceAllData;
import com.cy.oihp.data.NewDeviceECGData;
import com.cy.oihp.data.NewDeviceSpo2Data;
import com.cy.oihp.data.NewPatientInfo;
import com.cy.oihp.data.Result;
import com.cy.oihp.data.UpLoadData;
import com.cy.oihp.data.UserData;
import com.cy.oihp.net.BaseVolley;
import com.cy.oihp.net.DeviceApi;
import com.cy.oihp.utils.Base64;
import com.cy.oihp.utils.JsonUtils;
import com.cy.oihp.utils.Preferences;
import com.cy.oihp.utils.Utils;
import com.cy.oihp.widget.ChooseDataTypeDialog;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史数据
 */

public class HistoryDataActivity extends BaseActivity implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    private TextView title;
    private ImageView barLeftImage;
    private ImageView barBottomLine;
    private ListView mListView;
    /**
     * listItems and keys are parallel: index i of one matches index i of the other, so every add
     * or remove must touch both at the same index.
     */
    private ArrayList<String> listItems = new ArrayList<String>();
    private ArrayList<String> keys = new ArrayList<String>();
    /**
     * Built in findIDs over listItems, so each change to listItems is followed by
     * notifyDataSetChanged.
     */
    private HistoryDataAdapter mAdapter;
    /**
     * Index of the last tapped row. StatusReceiver removes this index when its broadcast arrives;
     * UploadResult keeps the key of the row that it uploads, since rows may move meanwhile.
     */
    private int position;
    /**
     * Opened in onStart from the file named after the user's mobile number. The delete, upload and
     * broadcast paths all write through it.
     */
    private SharedPreferences preferences;
    /**
     * Raw JSON of the tapped row, parsed again when the user confirms the upload.
     */
    private String recordJson;
    private DeviceApi mApi = new DeviceApi(this);
    /**
     * Device sub-object of the tapped record. onActivityResult reads deviceType, did, sn_name and
     * the collect times from it, and it starts empty, so reading it before any row is parsed
     * throws.
     */
    JSONObject recordData = new JSONObject();
    /**
     * The whole tapped record. The patient is attached to one of its sections, and then the whole
     * object is serialized for upload.
     */
    private NewDeviceAllData allData;
    private UserData mUser;
    private BaseVolley volley;
    private ChooseDataTypeDialog chooseDataTypeDialog;
    /**
     * Set by the data-type dialog to "nosleepdata" or "sleepdata".
     */
    private String datatype;
    private StatusReceiver statisReceiver;
    /**
     * Reused request body. Only its base64 field is set before each upload.
     */
    private DeviceTestData history = new DeviceTestData();

    private TextView upLoadView;
    /**
     * Milliseconds taken just before an upload starts, and sent as a decimal string.
     */
    private long mStartUploadTime = 0;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_historydata);
    }

    @Override
    public void findIDs() {
        initActionBar();
        mListView = (ListView) findViewById(R.id.m_listview);
        mAdapter = new HistoryDataAdapter(this, listItems);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // mUser must be loaded before onStart, which names the preferences file after
        // mUser.mobile.
        mUser = Preferences.getUserInfo();
        volley = BaseVolley.getInstance(this);
        allData = new NewDeviceAllData();
        // Registered here and unregistered in onDestroy. Keep the two calls paired. Only senders
        // holding the app's signature permission reach it, so no other app can delete records.
        statisReceiver = new StatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.status");
        registerReceiver(statisReceiver, filter, getPackageName() + ".permission.STATUS", null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both lists are cleared so that returning from MyInfoSubmit, which runs onStart again,
        // does not add the same rows twice.
        listItems.clear();
        keys.clear();
        preferences = getSharedPreferences(mUser.mobile, Context.MODE_PRIVATE);
        // Rows appear in the order the preferences map iterates.
        for (Map.Entry<String, String> entry : ((Map<String, String>) preferences.getAll()).entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Entries with no value are skipped and stay in the file.
            if (value == null || value.equals("")) {
                continue;
            }
            if (key == null || key.equals("")) {
                // A record stored under the empty key is removed from the file rather than listed.
                // commit writes synchronously before the loop goes on.
                preferences.edit().remove("").commit();
                continue;
            }
            // The match is a substring test on the raw JSON text, not a parsed key test, so the
            // text "ecg" anywhere in a value lists it.
            if (value.contains("spo2") || value.contains("ecg") || value.contains("plum") || value.contains("xdt") || value.contains("flp") || value.contains("BP")) {
                listItems.add(value);
                keys.add(key);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setListener() {
        mListView.setOnItemLongClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText("历史数据");
        barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
        barLeftImage.setVisibility(View.VISIBLE);
        barLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The position is captured as final, so the confirm button deletes the row that was
        // long-pressed.
        builder.setMessage("确定删除?");
        builder.setTitle("提示");

        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String data = listItems.get(position);
                        String key = keys.get(position);
                        // The stored entry goes first, then both lists at the same index, which
                        // keeps keys and listItems aligned.
                        preferences.edit().remove(key).commit();
                        listItems.remove(position);
                        keys.remove(position);
                        mAdapter.notifyDataSetChanged();
                        Utils.showToast(HistoryDataActivity.this, "删除成功", 500);
                        // Deleting the last record closes the screen.
                        if (listItems.size() == 0) {
                            finish();
                        }
                    }
                });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Saved for StatusReceiver and for UploadResult, which reads it when it is constructed.
        this.position = position;
        String data = listItems.get(position);
        String key = keys.get(position);
        recordJson = mAdapter.getItem(position);
        // The record is parsed before the user confirms, and onActivityResult later uses this
        // parse.
        allData = JsonUtils.fromJson(recordJson, NewDeviceAllData.class);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否上传?");
        builder.setTitle("提示");

        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            JSONObject value = new JSONObject(recordJson);
                            // The first matching key wins, so a record holding both "ecg" and
                            // "spo2" uses its "ecg" sub-object.
                            if (value.has("ecg")) {
                                recordData = value.getJSONObject("ecg");
                                NewDeviceECGData ecg = JsonUtils.fromJson(recordData.toString(), NewDeviceECGData.class);
                            } else if (value.has("spo2")) {
                                recordData = value.getJSONObject("spo2");
                                NewDeviceSpo2Data spo = JsonUtils.fromJson(recordData.toString(), NewDeviceSpo2Data.class);
                            } else if (value.has("plum")) {
                                recordData = value.getJSONObject("plum");
                            } else if (value.has("xdt")) {
                                recordData = value.getJSONObject("xdt");
                            } else if (value.has("flp")) {
                                recordData = value.getJSONObject("flp");
                            } else if (value.has("BP")) {
                                recordData = value.getJSONObject("BP");
                            } else if (value.has("spos")) {
                                recordData = value.getJSONObject("spos");
                            }
                            // If no key matched, recordData keeps its earlier value. A sub-object
                            // without deviceType throws JSONException here, and then no form
                            // opens and the upload is reported failed.
                            Log.i("HistoryData", "deviceType = " + recordData.getInt("deviceType"));
                            if (value.has("spo2") || value.has("flp") || value.has("spos")) {
                                // Both branches open the same form with where "4" and request code
                                // MyInfoSubmit.REQUEST_CODE.
                                startActivityForResult(new Intent(HistoryDataActivity.this, MyInfoSubmit.class).putExtra("where", "4"), MyInfoSubmit.REQUEST_CODE);
                            } else {
                                startActivityForResult(new Intent(HistoryDataActivity.this, MyInfoSubmit.class).putExtra("where", "4"), MyInfoSubmit.REQUEST_CODE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure reports the upload as failed, and the record stays
                            // listed.
                            showFailureNotify(getString(R.string.device_upload_fail) + "...");
                        }
                        // The raw record is logged whether or not the form was opened.
                        Log.i("HistoryData", "recordJson = " + recordJson);
                    }
                });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * A new instance is made for each upload request in onActivityResult. The record to remove is
     * fixed at that moment.
     */
    private class UploadResult implements BaseVolley.ResponseListener<UpLoadData> {
        /**
         * The initializer runs in onActivityResult, so position must still point at the tapped row
         * then.
         */
        private final String key = keys.get(position);

        @Override
        public void onResponse(Result<UpLoadData> response) {
            // A null or unsuccessful result hides the progress and shows the server's msg, or
            // generic failure text if there is no response. The record stays stored.
            if (response == null || !response.isSuccess()) {
                hideProgressNotify();
                Toast.makeText(HistoryDataActivity.this, response == null ? getString(R.string.device_upload_fail) + "..." : response.msg, Toast.LENGTH_SHORT).show();
                return;
            }
            showSuccessNotify(getString(R.string.device_upload_success) + "...");
            // The row is found again by its key: rows deleted meanwhile move it, or remove it.
            preferences.edit().remove(key).commit();
            // If the row was deleted meanwhile, indexOf returns -1 and the lists are left as they
            // are.
            int row = keys.indexOf(key);
            if (row >= 0) {
                listItems.remove(row);
                keys.remove(row);
            }
            mAdapter.notifyDataSetChanged();
            // Closes the screen once the last record has been uploaded.
            if (listItems.size() == 0) {
                finish();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The record is kept in both the file and the lists, so the user can tap it again to
            // retry.
            showFailureNotify(getString(R.string.device_upload_fail) + "...");
            if (error.getMessage() != null)
                Log.i("HistoryData", error.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK uploads. Cancelling the form changes nothing, and requestCode is not
        // checked.
        if (resultCode == RESULT_OK) {
            Log.i("HistoryData", "recordData = " + recordData.toString());
            mStartUploadTime = System.currentTimeMillis();
            try {
                // deviceType chooses the section that gets the patient and the two codes sent: 1
                // uses spo2 with 1 and 3, 15 uses flp with 15 and 22, and 17 uses spos with 17 and
                // 24. The duration is end minus start collect time as a string, so start 1000 and
                // end 61000 send "60000".
                if (recordData.getInt("deviceType") == 1) {
                    allData.spo2.PatientInfo = (NewPatientInfo) data.getExtras().getSerializable("user");
                    // The whole record is serialized to JSON, compressed and Base64-encoded into
                    // the request body.
                    history.base64 = Base64.encode(Utils.Compress.byteCompress(JsonUtils.toJson(allData).getBytes()));
                    volley.upLoadData(allData.spo2.PatientInfo.getCustomer_id(), 1, mUser.uname, recordData.getString("did"),
                            recordData.getString("sn_name"), (recordData.getLong("mEndCollectTime") - recordData.getLong("mStartCollectTime")) + "", "1", mStartUploadTime + "", 3, history, new UploadResult());
                }
                else if (recordData.getInt("deviceType") == 2) {
                    // For type 2 the patient is set on each section that exists. The upload then
                    // uses spo2 with code 20 if present, otherwise ecg with code 19.
                    if(allData.spo2 != null) {
                        allData.spo2.PatientInfo = (NewPatientInfo) data.getExtras().getSerializable("user");
                    }
                    if(allData.ecg != null) {
                        allData.ecg.PatientInfo = (NewPatientInfo) data.getExtras().getSerializable("user");
                    }
                    history.base64 = Base64.encode(Utils.Compress.byteCompress(JsonUtils.toJson(allData).getBytes()));
                    if(allData.spo2 != null) {
                        volley.upLoadData(allData.spo2.PatientInfo.getCustomer_id(), 2, mUser.uname, recordData.getString("did"),
                                recordData.getString("sn_name"), (recordData.getLong("mEndCollectTime") - recordData.getLong("mStartCollectTime")) + "", "1", mStartUploadTime + "", 20, history, new UploadResult());
                    }
                    else {
                        volley.upLoadData(allData.ecg.PatientInfo.getCustomer_id(), 2, mUser.uname, recordData.getString("did"),
                                recordData.getString("sn_name"), (recordData.getLong("mEndCollectTime") - recordData.getLong("mStartCollectTime")) + "", "1", mStartUploadTime + "", 19, history, new UploadResult());
                    }
                }
                else if (recordData.getInt("deviceType") == 15) {
                    allData.flp.PatientInfo = (NewPatientInfo) data.getExtras().getSerializable("user");
                    history.base64 = Base64.encode(Utils.Compress.byteCompress(JsonUtils.toJson(allData).getBytes()));
                    volley.upLoadData(allData.flp.PatientInfo.getCustomer_id(), 15, mUser.uname, recordData.getString("did"),
                            recordData.getString("sn_name"), (recordData.getLong("mEndCollectTime") - recordData.getLong("mStartCollectTime")) + "", "1", mStartUploadTime + "", 22, history, new UploadResult());
                }
                else if(recordData.getInt("deviceType") == 17) {
                    allData.spos.PatientInfo = (NewPatientInfo) data.getExtras().getSerializable("user");
                    history.base64 = Base64.encode(Utils.Compress.byteCompress(JsonUtils.toJson(allData).getBytes()));
                    volley.upLoadData(allData.spos.PatientInfo.getCustomer_id(), 17, mUser.uname, recordData.getString("did"),
                            recordData.getString("sn_name"), (recordData.getLong("mEndCollectTime") - recordData.getLong("mStartCollectTime")) + "", "1", mStartUploadTime + "", 24, history, new UploadResult());
                }
                else {
                    // No upload for any other deviceType, so no progress either.
                    showFailureNotify(getString(R.string.device_upload_fail) + "...");
                    return;
                }
                // Progress is shown only once a request has been issued. An exception thrown
                // earlier skips straight to the failure notice.
                showProgressNotify(R.string.loading);
            } catch (Exception e) {
                e.printStackTrace();
                showFailureNotify(getString(R.string.device_upload_fail) + "...");
            }
        }
    }

    @Override
    protected void onResume() {
        // onStart has already rebuilt the list, so a user with no records never stays on this
        // screen.
        if (listItems.size() == 0) {
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initData, since the receiver must not outlive the
        // activity.
        unregisterReceiver(statisReceiver);
    }

    /**
     * Walks the running services reported by ActivityManager and matches on the fully qualified
     * class name.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which matches neither branch, so nothing happens.
            int status = intent.getIntExtra("status", -1);
            Log.d("===", "===> " + status);
            if (status == 0) {
                showSuccessNotify(getString(R.string.device_upload_success) + "...");
                // Removes the row at the last tapped position, reading its key before removing
                // both lists at that index.
                preferences.edit().remove(keys.get(position)).commit();
                keys.remove(position);
                listItems.remove(position);
                mAdapter.notifyDataSetChanged();
                if (listItems.size() == 0) {
                    Toast.makeText(HistoryDataActivity.this, getString(R.string.device_upload_success) + "...", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if (status == 1) {
                // On failure the record stays stored and listed.
                showFailureNotify(getString(R.string.device_upload_fail) + "...");
            }
        }
    }

    /**
     * 数据类型
     */
    private void ShowChooseDataTypeDialog() {

        // Both choices record datatype and then open the same form with request code
        // MyInfoSubmit.REQUEST_CODE.
        chooseDataTypeDialog = new ChooseDataTypeDialog(this, new ChooseDataTypeDialog
                .ChooseDataTypeDialogListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.nosleepdata:
                        datatype = "nosleepdata";
                        chooseDataTypeDialog.dismiss();
                        startActivityForResult(new Intent(HistoryDataActivity.this, MyInfoSubmit.class).putExtra("where", "4"), MyInfoSubmit.REQUEST_CODE);
                        break;
                    case R.id.sleepdata:
                        datatype = "sleepdata";
                        chooseDataTypeDialog.dismiss();
                        startActivityForResult(new Intent(HistoryDataActivity.this, MyInfoSubmit.class).putExtra("where", "4"), MyInfoSubmit.REQUEST_CODE);
                        break;
                }

            }
        });
        // The window is sized after show, so these attributes apply to the dialog as it appears.
        chooseDataTypeDialog.show();

        Window window = chooseDataTypeDialog.getWindow();
        // A transparent background leaves only the dialog layout's own drawing visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //获取屏幕尺寸
        Display display = getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        int width = display.getWidth();
        WindowManager.LayoutParams attributes = window.getAttributes();
        //设置Dialog的宽高
        attributes.width = (int) (width * 0.80);
        attributes.height = (int) (height * 0.70);
        window.setAttributes(attributes);

    }

}
