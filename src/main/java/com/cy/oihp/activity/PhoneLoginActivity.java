/*
 * Switches between two login fragments in one container and marks the chosen tab as selected. The
 * same showTab path runs at start-up and on each tab tap.
 */
package com.cy.oihp.activity;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cy.oihp.R;
import com.cy.oihp.fragment.MimaLoginFragment;
import com.cy.oihp.fragment.YanzhengmaLoginFragment;

/**
 * Phone login: one tab logs in with the password (MimaLoginFragment), the other with an SMS code
 * (YanzhengmaLoginFragment). The password tab comes first.
 */
public class PhoneLoginActivity extends BaseActivity {

    private TextView mimaTab;
    private TextView yanzhengmaTab;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_phone_login);
    }

    @Override
    public void findIDs() {
        ((TextView) findViewById(R.id.bar_title)).setText("手机号登录");
        mimaTab = (TextView) findViewById(R.id.tab_mima);
        yanzhengmaTab = (TextView) findViewById(R.id.tab_yanzhengma);
    }

    @Override
    public void initData() {
        // Runs after findIDs, which showTab needs for both tab fields.
        showTab(R.id.tab_mima);
    }

    @Override
    public void setListener() {
        findViewById(R.id.bar_left_image).setOnClickListener(this);
        mimaTab.setOnClickListener(this);
        yanzhengmaTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap on the already selected tab still rebuilds its fragment.
        switch (v.getId()) {
            case R.id.bar_left_image:
                finish();
                break;
            case R.id.tab_mima:
            case R.id.tab_yanzhengma:
                showTab(v.getId());
                break;
        }
    }

    private void showTab(int id) {
        // A fresh fragment is made on every switch, so anything typed into the previous tab is
        // lost.
        Fragment fragment = id == R.id.tab_mima ? new MimaLoginFragment() : new YanzhengmaLoginFragment();
        mimaTab.setSelected(id == R.id.tab_mima);
        yanzhengmaTab.setSelected(id == R.id.tab_yanzhengma);
        // replace leaves only the new fragment in the container; commit applies it asynchronously
        // and adds nothing to the back stack.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.phone_login_container, fragment)
                .commit();
    }
}
