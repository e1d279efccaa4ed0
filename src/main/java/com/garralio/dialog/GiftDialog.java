/*
 * Non-cancelable gift dialog with a close button and a send button. The send button's image and
 * enabled state follow the clickType and clickable values given at construction, or given later
 * through setClickable. Only clickType 1 changes the button: orange and enabled when clickable,
 * grey and disabled otherwise. Tapping send reports 1 to the CallBack, and tapping close dismisses
 * the dialog.
 */
package com.garralio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garralio.R;
import com.garralio.tools.Util;

public class GiftDialog extends Dialog implements View.OnClickListener {
    private CallBack callback;
    private ImageView closeView;
    private ImageView duangView;
    private int clickType;
    private boolean clickable;

    public interface CallBack {
        public void onClick(int clickType);
    }

    public GiftDialog(Context context, int clickType, boolean clickable, CallBack callback) {
        super(context, R.style.CustomDialog);
        this.clickType = clickType;
        this.clickable = clickable;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_gift);
        // Back presses and outside touches do not cancel it, so the close button is the way out.
        this.setCancelable(false);
        closeView = (ImageView) findViewById(R.id.close);
        duangView = (ImageView) findViewById(R.id.duang);
        closeView.setOnClickListener(this);
        duangView.setOnClickListener(this);
        // Other clickType values leave the send button as the layout defines it.
        if (clickType == 1) {
            if (clickable) {
                duangView.setImageResource(R.drawable.send_orange);
                duangView.setEnabled(true);
            } else {
                duangView.setImageResource(R.drawable.send_hui);
                duangView.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.duang:
                // Always passes 1, whatever clickType the dialog was built with. A disabled send
                // button receives no taps.
                callback.onClick(1);
                break;
            case R.id.close:
                if (this.isShowing()) {
                    this.dismiss();
                }
                break;
        }
    }

    /**
     * Repeats the onCreate styling for a new state. duangView is only assigned in onCreate, so it
     * is checked with Util.empty first. The clickType and clickable fields are not updated.
     */
    public void setClickable(int clickType, boolean clickable) {
        if (!Util.empty(duangView)) {
            if (clickType == 1) {
                if (clickable) {
                    duangView.setImageResource(R.drawable.send_orange);
                    duangView.setEnabled(true);
                } else {
                    duangView.setImageResource(R.drawable.send_hui);
                    duangView.setEnabled(false);
                }
            }
        }
    }
}
