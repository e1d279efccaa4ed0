/*
 * Shows a prize description in a custom-styled dialog with two image buttons: one shares an
 * invitation link, the other dismisses the dialog. The description is held from construction until
 * onCreate binds it to the layout. Sharing first reads the stored user id. Without one, a toast
 * asks the user to log in. Otherwise the id is appended to a download URL and sent either straight
 * to one platform or through the one-key share menu, whose completion callback records an
 * analytics event.
 */
package com.garralio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.garralio.R;
import com.garralio.tools.Util;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class PrizeDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept for the login lookup, the toasts, the share menu and the analytics call in
     * ShareCallback, all of which run after construction.
     */
    private Context context;
    private String desc;

    private TextView descView;
    private ImageView getView;
    private ImageView closeView;

    public PrizeDialog(Context context, String desc) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.desc = desc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_prize);
        descView = (TextView) findViewById(R.id.desc);
        getView = (ImageView) findViewById(R.id.getPrize);
        closeView = (ImageView) findViewById(R.id.close);
        getView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        descView.setText(desc);
    }

    @Override
    public void onClick(View v) {
        // Only the two image views register this listener, so these two cases cover every click it
        // receives.
        switch (v.getId()) {
            case R.id.getPrize:
                // Passes false, so the one-key share menu branch runs.
                showShare(false);
                break;
            case R.id.close:
                this.dismiss();
                break;
        }
    }

    // 分享app
    private void showShare(boolean isWechat) {
        String userid = ShareUserinfo.getUserid(context);
        // The user id is part of the share link, so without it the method stops at a toast.
        if (Util.empty(userid)) {
            Util.showToast(context, "请先登录", Toast.LENGTH_LONG);
        } else {
            String title = "数千个神秘大礼包免费大派送，机不可失赶快出手咯~";
            // The id goes into the query string: userid 42 gives the base URL plus
            // index.php?r=APPApi/download&userid=42. The base from PalyUrl.getUrl() must end with
            // a slash, since none is added here.
            String shareUrl = PalyUrl.getUrl() + "index.php?r=APPApi/download&userid=" + userid;
            String content = "最好玩的小游戏就在趣玩乐园";
            String imageUrl = "http://www.games-site.example/resources/images/icon.png";

            if (isWechat) {
                Wechat.ShareParams sp = new Wechat.ShareParams();
                sp.setTitle(title);
                sp.setTitleUrl(shareUrl);
                sp.setText(content);
                sp.setImageUrl(imageUrl);
                sp.setSite("趣玩乐园");
                sp.setSiteUrl(shareUrl);
                sp.setUrl(shareUrl);
                sp.setShareType(4);
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                // With a null listener this path reports no outcome, so ShareCallback's analytics
                // event comes only from the one-key share branch.
                wechat.setPlatformActionListener(null);
                wechat.share(sp);
            } else {
                OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();

                // title标题，微信、QQ和QQ空间等平台使用
                oks.setTitle(title);
                // titleUrl QQ和QQ空间跳转链接
                oks.setTitleUrl(shareUrl);
                // text是分享文本，所有平台都需要这个字段
                oks.setText(content);
                // imageUrl网络图片url
                oks.setImageUrl(imageUrl);
                // url在微信、Facebook等平台中使用
                oks.setUrl(shareUrl);
                // comment是我对这条分享的评论，仅在人人网和QQ空间使用
                oks.setComment("");
                // site是分享此内容的网站名称，仅在QQ空间使用
                oks.setSite("趣玩乐园");
                // siteUrl是分享此内容的网站地址，仅在QQ空间使用
                oks.setSiteUrl(shareUrl);

                // An inner class, so onComplete can reach the dialog's context for the analytics
                // call.
                ShareCallback cb = new ShareCallback();
                oks.setCallback(cb);

                // 启动分享GUI
                oks.show(context);
            }
        }
    }

    /**
     * Only onComplete acts. Cancel and error are ignored, so failed or abandoned shares record
     * nothing.
     */
    class ShareCallback implements PlatformActionListener {
        @Override
        public void onCancel(Platform arg0, int arg1) {
        }

        @Override
        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            MobclickAgent.onEvent(context, "invitation_showoff");
        }

        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
        }
    }
}
