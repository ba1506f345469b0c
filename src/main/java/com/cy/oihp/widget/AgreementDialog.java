package com.cy.oihp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cy.oihp.R;

/**
 * The agreement shown on first use. It cannot be cancelled: a click on either button
 * (tv_dialog_ok, tv_dialog_no) goes to the caller's listener, which decides what follows.
 */
public class AgreementDialog extends Dialog {

    private String okName;
    private String noName;
    private View.OnClickListener listener;

    public AgreementDialog(Activity activity) {
        super(activity);
        setCancelable(false);
    }

    public AgreementDialog setBtName(String okName, String noName) {
        this.okName = okName;
        this.noName = noName;
        return this;
    }

    public AgreementDialog setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        TextView ok = findViewById(R.id.tv_dialog_ok);
        TextView no = findViewById(R.id.tv_dialog_no);
        if (okName != null) ok.setText(okName);
        if (noName != null) no.setText(noName);
        ok.setOnClickListener(listener);
        no.setOnClickListener(listener);
    }
}
