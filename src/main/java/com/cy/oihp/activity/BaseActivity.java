/*
 * Gives every screen one setup sequence plus helpers to show or hide views by id and to post short
 * notices. The notices share a single progress dialog, which is made on first use, reused,
 * dismissed by any other notice and released in onDestroy.
 */
package com.cy.oihp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. onCreate runs the hooks in order: setContentView(), findIDs(),
 * initData(), setListener(). The notices may be called from any thread: a progress notice stays
 * until it is hidden or replaced by an info, success or failure notice.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected Context context;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any hook runs, so subclasses can use context inside them.
        context = this;
        // The order matters: findIDs needs the inflated layout, and initData and setListener rely
        // on the views findIDs looked up.
        setContentView();
        findIDs();
        initData();
        setListener();
    }

    public abstract void setContentView();

    public abstract void findIDs();

    public abstract void initData();

    public abstract void setListener();

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    /** Not finishing and not destroyed. */
    public boolean isUsable() {
        return !isFinishing() && !isDestroyed();
    }

    public void showView(int id) {
        View view = findViewById(id);
        // An id absent from the layout is ignored rather than throwing.
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    public void hideView(int id) {
        View view = findViewById(id);
        if (view != null) view.setVisibility(View.GONE);
    }

    public void showInfoNotify(int resId) {
        showInfoNotify(getString(resId));
    }

    public void showInfoNotify(String text) {
        notify(text);
    }

    public void showSuccessNotify(String text) {
        notify(text);
    }

    public void showFailureNotify(int resId) {
        showFailureNotify(getString(resId));
    }

    public void showFailureNotify(String text) {
        notify(text);
    }

    public void showProgressNotify(int resId) {
        showProgressNotify(getString(resId));
    }

    public void showProgressNotify(final String text) {
        // Posting to the UI thread lets callers run on any thread, such as network or Bluetooth
        // callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A post may run after the screen has started finishing, so it is dropped then.
                if (!isUsable()) return;
                // Only one dialog is ever made; later calls just replace its message and show it
                // again if it is hidden.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                progressDialog.setMessage(text);
                if (!progressDialog.isShowing()) progressDialog.show();
            }
        });
    }

    public void hideProgressNotify() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) progressDialog.dismiss();
            }
        });
    }

    private void notify(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed even on a finishing screen, but the toast only appears
                // on a usable one.
                if (progressDialog != null) progressDialog.dismiss();
                if (isUsable()) Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
