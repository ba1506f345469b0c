package com.cy.oihp.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cy.oihp.R;

/**
 * Shows the privacy policy (extra "is_course" "2") or the user licence ("1"). The extra "url" is
 * either an address, which is loaded, or the text itself, which is shown.
 */
public class MyWebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_webview);
    }

    @Override
    public void findIDs() {
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    public void initData() {
        String isCourse = getIntent().getStringExtra("is_course");
        String url = getIntent().getStringExtra("url");
        ((TextView) findViewById(R.id.bar_title)).setText("2".equals(isCourse) ? "隐私政策" : "用户协议");
        if (url == null) url = "";
        if (url.startsWith("http://") || url.startsWith("https://")) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        }
    }

    @Override
    public void setListener() {
        findViewById(R.id.bar_left_image).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bar_left_image) finish();
    }
}
