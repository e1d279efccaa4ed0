/*
 * Shows a sign-in success message in a custom-styled dialog that closes itself after three
 * seconds.
 */
package com.garralio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.garralio.R;
import com.garralio.tools.Util;

public class SignSucDialog extends Dialog {
    private String desc;

    private TextView descView;

    public SignSucDialog(Context context, String desc) {
        super(context, R.style.CustomDialog);
        this.desc = desc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign_suc);

        descView = (TextView) findViewById(R.id.desc);
        // An empty desc keeps whatever text the layout defines.
        if (!Util.empty(desc)) {
            descView.setText(desc);
        }

        getWindow().setWindowAnimations(R.style.dialogWindowAnim);

        //计时器
        CountDownTimer cdt = new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };

        // Started in onCreate, so the three-second countdown begins when the dialog is first
        // shown. The 1000 ms ticks do nothing; only onFinish acts, by dismissing the dialog.
        cdt.start();
    }
}
