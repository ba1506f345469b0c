package com.cy.oihp.activity;

import android.view.View;

import com.cy.oihp.R;

/**
 * SKELETON: to be filled in. Only opens the device screen.
 */
public class DeviceDetail4PhilipsActivity extends BaseActivity {

    @Override
    public void setContentView() {
        setContentView(R.layout.device_detail);
    }

    @Override
    public void findIDs() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListener() {
    }

    @Override
    public void onClick(View v) {
    }
}
