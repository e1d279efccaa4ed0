/*
 * Builds, but does not show, a popup with a transparent background that displays a gold amount and
 * a reward description. The caller positions it and shows it.
 */
package com.garralio.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralio.R;

public class PrizeDetailDialog extends PopupWindow {

    public PrizeDetailDialog(Context context, String goldNum, String desc) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_prize_detail, null);
        TextView tv = (TextView) view.findViewById(R.id.gold);
        TextView descView = (TextView) view.findViewById(R.id.desc);
        // Example: goldNum "50" is displayed as "×50", and desc gets a fixed prefix in front of
        // it.
        tv.setText("×" + goldNum);
        descView.setText("好友" + desc);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(view);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable, so it takes input focus while shown, and outside touches are not delivered to
        // it.
        this.setFocusable(true);
        this.setOutsideTouchable(false);
    }
}
