/*
 * Shows a user agreement page, bundled as an HTML asset, in a WebView below a title bar with a
 * back button. The title bar is padded for a translucent status bar from API 19, and the status
 * bar is tinted.
 */
package com.garralio.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.garralio.R;
import com.garralio.until.tibarHerght;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

public class UserTreaty_Activity extends Activity{
    private RelativeLayout rl_user_titlebar;
    private ImageButton it_xy_fanhui;
    private WebView wv_xy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_treaty_activity);
        rl_user_titlebar = (RelativeLayout) findViewById(R.id.rl_user_titlebar);
        it_xy_fanhui = (ImageButton)findViewById(R.id.it_xy_fanhui);
        wv_xy = (WebView) findViewById(R.id.wv_xy);
        // Runs after the title bar is looked up, because it sets that bar's padding.
        initSystemBar();
        it_xy_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without an exit animation.
                finish();
            }
        });
        wv_xy.loadUrl("file:///android_asset/xieyi.html");
    }

    private void initSystemBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            tibarHerght.setTranslucentStatus(this,true);
            rl_user_titlebar.setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.popcolor);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the analytics pause in onPause.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
