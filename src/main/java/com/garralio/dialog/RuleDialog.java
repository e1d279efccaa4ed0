/*
 * Builds a white, padded column holding a fixed rules text and a close button that dismisses the
 * dialog. The CustomDialog style passed in the constructor sets the window's look.
 */
package com.garralio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralio.R;

/**
 * The rules of the invite-friends rewards, opened from the invitation dialog; closing it returns
 * there.
 */
public class RuleDialog extends Dialog {

    public RuleDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Building the views in onCreate means they are created on the first show rather than at
        // construction.
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // The padding is in raw pixels, not dp, so it looks smaller on denser screens.
        layout.setPadding(40, 40, 40, 40);
        TextView ruleView = new TextView(getContext());
        ruleView.setTextColor(Color.DKGRAY);
        ruleView.setText("邀请规则\n"
                + "1. 把邀请链接分享给好友，好友通过链接注册即为邀请成功；\n"
                + "2. 好友邀请成功、连续登录3天、连续登录7天、完成充值，你都可以领取对应的金币奖励；\n"
                + "3. 奖励可领取时图标会跳动，点击图标即可领取，每项奖励只能领取一次。");
        layout.addView(ruleView);
        Button closeView = new Button(getContext());
        closeView.setText("关闭");
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(closeView);
        setContentView(layout);
    }
}
