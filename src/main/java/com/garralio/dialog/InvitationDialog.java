/*
 * Non-cancelable invite-friends dialog built from a JSON object. initData turns its desc and
 * jobList into Invitation rows, each carrying per-friend reward jobs, and InvitationFriendAdapter
 * shows them. When a reward is claimed, the dialog shows a loading indicator and posts the claim
 * to drawJobReward. On success it reloads the list from invitation_list, then shows the
 * PrizeDialog prepared at claim time. The invite button opens a ShareSDK share panel whose link
 * carries the user's id, and the rule text opens a RuleDialog. Claims, reloads and sharing each
 * stop with a login toast when no user id is stored.
 */
package com.garralio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request;
import com.garralio.R;
import com.garralio.adapter.InvitationFriendAdapter;
import com.garralio.entity.Invitation;
import com.garralio.entity.InvitationItem;
import com.garralio.tools.Util;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友
 */
public class InvitationDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private CallBack callback;
    private ImageView invitationView;
    private ImageView closeView;
    private TextView ruleView;
    private ListView listView;
    /**
     * Current server data. Each successful list reload replaces it before initData parses it
     * again.
     */
    private JSONObject jsonObject;
    private InvitationFriendAdapter mAdapter;
    /**
     * The adapter holds this same instance, so initData clears and refills it rather than
     * replacing it, and notifyDataSetChanged then shows the change.
     */
    private List<Invitation> list = new ArrayList<Invitation>();
    private TextView numView;
    private LoadingDialog loadingDialog;
    /**
     * Built when a reward is claimed, and shown only after the following list reload succeeds.
     */
    private PrizeDialog prizeDialog;

    public interface CallBack {
        public void onClick(int clickType);
    }

    public InvitationDialog(Context context, JSONObject jsonObject, CallBack callback) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.jsonObject = jsonObject;
        this.callback = callback;
        // Initialises ShareSDK before showShare can be reached from the invite button.
        ShareSDK.initSDK(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_invitation);
        this.setCancelable(false);
        loadingDialog = new LoadingDialog(context);
        closeView = (ImageView) findViewById(R.id.close);
        invitationView = (ImageView) findViewById(R.id.invitation);
        ruleView = (TextView) findViewById(R.id.rule);
        listView = (ListView) findViewById(R.id.list);
        numView = (TextView) findViewById(R.id.num);
        closeView.setOnClickListener(this);
        invitationView.setOnClickListener(this);
        ruleView.setOnClickListener(this);
        // Runs before the adapter is built so that the first display already has the rows.
        initData();
        mAdapter = new InvitationFriendAdapter(context, list, new InvitationFriendAdapter.CallBack() {
            @Override
            public void receive(String userid, InvitationItem item) {
                // Prepared now with the job's reward_desc, and shown later by getInvitationData's
                // success handler.
                prizeDialog = new PrizeDialog(context, item.getDesc());
                loadingDialog.show("处理中...", true, null);
                getReceiver(userid, item.getId());
            }
        });
        listView.setAdapter(mAdapter);
    }

    private void initData() {
        try {
            // A JSONException on any entry stops parsing there. Rows already added stay, and the
            // rest are left out.
            list.clear();
            numView.setText(jsonObject.getString("desc"));
            JSONArray jsonArr = jsonObject.getJSONArray("jobList");
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject json = jsonArr.getJSONObject(i);
                // Each jobList entry needs step, a userData object with userid and headimg, and a
                // job array. A missing key ends parsing.
                JSONObject userJson = json.getJSONObject("userData");
                Invitation invitation = new Invitation();
                invitation.setStep(json.getString("step"));
                invitation.setUserid(userJson.getString("userid"));
                invitation.setAvatar(userJson.getString("headimg"));
                List<InvitationItem> itemList = new ArrayList<InvitationItem>();
                JSONArray itemArr = json.getJSONArray("job");
                // Every job field is read as a string, including gold, sort and the flag values.
                for (int j = 0; j < itemArr.length(); j++) {
                    JSONObject json2 = itemArr.getJSONObject(j);
                    InvitationItem item = new InvitationItem();
                    item.setId(json2.getString("id"));
                    item.setTitle(json2.getString("title"));
                    item.setDesc(json2.getString("reward_desc"));
                    item.setGold(json2.getString("reward_gold"));
                    item.setSort(json2.getString("sort"));
                    item.setFlag(json2.getString("flag"));
                    item.setLoginDay(json2.getString("login_day"));
                    item.setIsOpen(json2.getString("is_open"));
                    item.setStatus(json2.getString("status"));
                    itemList.add(item);
                }
                invitation.setList(itemList);
                list.add(invitation);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                if (this.isShowing()) {
                    this.dismiss();
                }
                break;
            case R.id.rule:
                RuleDialog ruleDialog = new RuleDialog(context);
                ruleDialog.show();
                break;
            case R.id.invitation:
            	showShare(false);
                break;
        }
    }

    /**
     * Reloads the list after a successful claim. The loading indicator shown at claim time stays
     * up until this request ends, whether it succeeds or fails.
     */
    private void getInvitationData() {
        String userid = ShareUserinfo.getUserid(context);
        if (Util.empty(userid)) {
            Util.showToast(context, "请先登录", Toast.LENGTH_LONG);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userid", userid);
            Util.sendRequest(context, Request.Method.POST, PalyUrl.getUrl() + "/index.php?r=APPApi/invitation_list", map, new Util.AsyncListener() {
                @Override
                public void onException(Object exception) {
                    loadingDialog.hide();
                    Util.showToast(context, "数据请求失败", Toast.LENGTH_LONG);
                }

                @Override
                public void onComplete(JSONObject json) {
                    loadingDialog.hide();
                    // Swaps in the new JSON before initData reads it.
                    jsonObject = json;
                    initData();
                    mAdapter.notifyDataSetChanged();
                    if (prizeDialog != null) {
                        prizeDialog.show();
                    }
                }
            });
        }
    }

    private void getReceiver(String invitee, String jobid) {
        String userid = ShareUserinfo.getUserid(context);
        if (Util.empty(userid)) {
            Util.showToast(context, "请先登录", Toast.LENGTH_LONG);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userid", userid);
            map.put("invitee", invitee);
            map.put("job", jobid);
            Util.sendRequest(context, Request.Method.POST, PalyUrl.getUrl() + "/index.php?r=APPApi/drawJobReward", map, new Util.AsyncListener() {
                @Override
                public void onException(Object exception) {
                    loadingDialog.hide();
                    Util.showToast(context, "数据请求错误", Toast.LENGTH_LONG);
                }

                @Override
                public void onComplete(JSONObject json) {
                    // errcode "0" means success, and any other value shows errmsg. Example: "0"
                    // toasts success and calls getInvitationData, which later hides the loader and
                    // shows the prize dialog. "1" hides the loader and toasts the server's errmsg.
                    String errcode = null;
                    String errmsg = null;
                    try {
                        errcode = json.getString("errcode");
                        if ("0".equals(errcode)) {
                            Util.showToast(context, "领奖成功", Toast.LENGTH_LONG);
                            getInvitationData();
                        } else {
                            loadingDialog.hide();
                            errmsg = json.getString("errmsg");
                            Util.showToast(context, errmsg, Toast.LENGTH_LONG);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingDialog.hide();
                        Util.showToast(context, "数据解析错误", Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }
    
	/**
	 * When silent is true, shares straight to WeChat without a panel. When false, opens the
	 * OnekeyShare platform list. The invite button passes false.
	 */
	private void showShare(boolean silent) {
		String userid = ShareUserinfo.getUserid(context);
		if (Util.empty(userid)) {
			Util.showToast(context, "请先登录", Toast.LENGTH_LONG);
		} else {			
			String title="数千小游戏只需7M！手机秒变游戏王！腾讯手机管家强烈推荐！";
			// The download link carries the user id as a query parameter.
			String url=PalyUrl.getUrl()+"index.php?r=APPApi/download&userid="+userid;
			String text="无限欢乐，就在趣玩乐园！";
			String imgUrl="http://www.gamesite.example/resources/images/icon.png";
			
			if (silent) {
				Wechat.ShareParams sp = new Wechat.ShareParams();
				sp.setTitle(title);
				sp.setTitleUrl(url);
				sp.setText(text);
				sp.setImageUrl(imgUrl);
				sp.setSite("趣玩乐园");
				sp.setSiteUrl(url);
				sp.setUrl(url);
				sp.setShareType(4);
				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
				wechat.setPlatformActionListener(null);
				wechat.share(sp);
				
			} else {
				OnekeyShare oks = new OnekeyShare();
				oks.disableSSOWhenAuthorize();
				oks.setTitle(title);
				oks.setTitleUrl(url);
				oks.setText(text);
				oks.setImageUrl(imgUrl);				
				oks.setUrl(url);
				oks.setComment("");
				oks.setSite("趣玩乐园");
				oks.setSiteUrl(url);
				// Records invitation_share as soon as QQ or QZONE is picked, before any share
				// completes.
				oks.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener() {
					@Override
					public void onClick(View v, List<Object> platforms) {
						Platform plat = (Platform) v.getTag();
						String name = plat.getName();
						if ("QQ".equals(name)||"QZONE".equals(name)) {
							MobclickAgent.onEvent(context, "invitation_share");
						}
					}
				});
				oks.setCallback(new PlatformActionListener() {

					// Errors and cancellations are not reported.
					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
					}

					@Override
					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
						MobclickAgent.onEvent(context, "invitation_share");
					}

					@Override
					public void onCancel(Platform arg0, int arg1) {
					}
				});
				oks.show(context);
			}
			
		}
	}
    
}
