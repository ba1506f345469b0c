/*
 * Both choices go to one listener, which tells them apart by the clicked view's id.
 */
package com.cy.oihp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cy.oihp.R;

/**
 * Asks whether a record is sleep data (sleepdata) or not (nosleepdata); the click goes to the
 * listener.
 */
public class ChooseDataTypeDialog extends Dialog {

    public interface ChooseDataTypeDialogListener {
        void onClick(View v);
    }

    private final ChooseDataTypeDialogListener listener;

    public ChooseDataTypeDialog(Context context, ChooseDataTypeDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_data_type);
        // Forwards the clicked view unchanged, so the listener can read its id.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        };
        findViewById(R.id.nosleepdata).setOnClickListener(click);
        findViewById(R.id.sleepdata).setOnClickListener(click);
    }
}
