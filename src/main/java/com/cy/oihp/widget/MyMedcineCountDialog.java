package com.cy.oihp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cy.oihp.R;

/**
 * The dosage of a medicine: the amount (et_count), the steps tv_add and tv_reduce, the unit group
 * rg_unit, and tv_ok / tv_cancel. Button clicks go to the listener, which does the work.
 */
public class MyMedcineCountDialog extends Dialog {

    public interface MedcineCountDialogListener {
        void onClick(View v);
    }

    private final MedcineCountDialogListener listener;

    public MyMedcineCountDialog(Context context, MedcineCountDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_medcine_count);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        };
        findViewById(R.id.tv_ok).setOnClickListener(click);
        findViewById(R.id.tv_add).setOnClickListener(click);
        findViewById(R.id.tv_reduce).setOnClickListener(click);
        findViewById(R.id.tv_cancel).setOnClickListener(click);
    }
}
