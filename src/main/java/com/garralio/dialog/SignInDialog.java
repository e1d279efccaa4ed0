/*
 * Displays a monthly sign-in calendar as a dialog fragment and lets the user sign in for today.
 * onCreateView styles the window and binds thirty-one day cells and two buttons. initData then
 * posts the user id to the sign-in list endpoint. A successful reply adds a child view to each
 * cell, attaches per-day tap popups, colors the cells by status, and sets the month text, the
 * count and the main button. The main button's text doubles as state: it sends the sign-in request
 * only while it reads the "sign in today" string, and a successful sign-in shows SignSucDialog and
 * reloads the calendar through initData.
 */
package com.garralio.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.garralio.R;
import com.garralio.bean.SignIn_Bean;
import com.garralio.tools.Util;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint is suppressed because a constructor takes a Context. The empty one is for the system's
 * re-creation (rotation, process restore); onCreateView then takes the context from the activity.
 */
@SuppressLint("ValidFragment")
public class SignInDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Index i holds the cell for day i+1. Server list entries are matched to cells by the same
     * index, so a list longer than 31 entries would run past the end.
     */
    private ArrayList<FrameLayout> mFrameLayoutList = new ArrayList<FrameLayout>();
    private TextView tv_signin;
    private View view;

    /**
     * Shown only by the sign-in button. Both request callbacks hide it, on success and on failure.
     */
    private LoadingDialog loadingDialog;

    private TextView tv_signin_months;
    private TextView tv_signin_day;
    private ImageView iv_signin_gg;
    /**
     * Every later use (toasts, strings, popups, analytics) reads this field, so it must be
     * assigned before initData runs.
     */
    private Context context;

    public SignInDialog(Context context) {
        super();
        this.context = context;
    }

    public SignInDialog() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, which is why this
        // runs first in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        // Transparent, so only the layout's own shapes show around the calendar.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        getDialog().setCanceledOnTouchOutside(false); // 点击对话框外部，不让关闭对话框
        context = getActivity();// 系统重建时只有空构造，context 在这里取
        // Must exist before initData, because both of its callbacks call hide() on it.
        loadingDialog = new LoadingDialog(getActivity());
        view = inflater.inflate(R.layout.sign_in, container);
        // initView must run first, because initData's callbacks look up cells in mFrameLayoutList
        // and fill the text views it binds.
        initView(view);
        initData();

        MobclickAgent.onEvent(context, "sign_show");

        return view;
    }

    /**
     * Collects the thirty-one day cells in calendar order and wires the close image and the
     * sign-in button to this fragment's onClick.
     */
    private void initView(View view) {
        FrameLayout fl_day1 = (FrameLayout) view.findViewById(R.id.fl_day1);
        FrameLayout fl_day2 = (FrameLayout) view.findViewById(R.id.fl_day2);
        FrameLayout fl_day3 = (FrameLayout) view.findViewById(R.id.fl_day3);
        FrameLayout fl_day4 = (FrameLayout) view.findViewById(R.id.fl_day4);
        FrameLayout fl_day5 = (FrameLayout) view.findViewById(R.id.fl_day5);
        FrameLayout fl_day6 = (FrameLayout) view.findViewById(R.id.fl_day6);
        FrameLayout fl_day7 = (FrameLayout) view.findViewById(R.id.fl_day7);
        FrameLayout fl_day8 = (FrameLayout) view.findViewById(R.id.fl_day8);
        FrameLayout fl_day9 = (FrameLayout) view.findViewById(R.id.fl_day9);
        FrameLayout fl_day10 = (FrameLayout) view.findViewById(R.id.fl_day10);
        FrameLayout fl_day11 = (FrameLayout) view.findViewById(R.id.fl_day11);
        FrameLayout fl_day12 = (FrameLayout) view.findViewById(R.id.fl_day12);
        FrameLayout fl_day13 = (FrameLayout) view.findViewById(R.id.fl_day13);
        FrameLayout fl_day14 = (FrameLayout) view.findViewById(R.id.fl_day14);
        FrameLayout fl_day15 = (FrameLayout) view.findViewById(R.id.fl_day15);
        FrameLayout fl_day16 = (FrameLayout) view.findViewById(R.id.fl_day16);
        FrameLayout fl_day17 = (FrameLayout) view.findViewById(R.id.fl_day17);
        FrameLayout fl_day18 = (FrameLayout) view.findViewById(R.id.fl_day18);
        FrameLayout fl_day19 = (FrameLayout) view.findViewById(R.id.fl_day19);
        FrameLayout fl_day20 = (FrameLayout) view.findViewById(R.id.fl_day20);
        FrameLayout fl_day21 = (FrameLayout) view.findViewById(R.id.fl_day21);
        FrameLayout fl_day22 = (FrameLayout) view.findViewById(R.id.fl_day22);
        FrameLayout fl_day23 = (FrameLayout) view.findViewById(R.id.fl_day23);
        FrameLayout fl_day24 = (FrameLayout) view.findViewById(R.id.fl_day24);
        FrameLayout fl_day25 = (FrameLayout) view.findViewById(R.id.fl_day25);
        FrameLayout fl_day26 = (FrameLayout) view.findViewById(R.id.fl_day26);
        FrameLayout fl_day27 = (FrameLayout) view.findViewById(R.id.fl_day27);
        FrameLayout fl_day28 = (FrameLayout) view.findViewById(R.id.fl_day28);
        FrameLayout fl_day29 = (FrameLayout) view.findViewById(R.id.fl_day29);
        FrameLayout fl_day30 = (FrameLayout) view.findViewById(R.id.fl_day30);
        FrameLayout fl_day31 = (FrameLayout) view.findViewById(R.id.fl_day31);

        // Insertion order sets the index-to-day mapping that every later loop uses.
        mFrameLayoutList.add(fl_day1);
        mFrameLayoutList.add(fl_day2);
        mFrameLayoutList.add(fl_day3);
        mFrameLayoutList.add(fl_day4);
        mFrameLayoutList.add(fl_day5);
        mFrameLayoutList.add(fl_day6);
        mFrameLayoutList.add(fl_day7);
        mFrameLayoutList.add(fl_day8);
        mFrameLayoutList.add(fl_day9);
        mFrameLayoutList.add(fl_day10);
        mFrameLayoutList.add(fl_day11);
        mFrameLayoutList.add(fl_day12);
        mFrameLayoutList.add(fl_day13);
        mFrameLayoutList.add(fl_day14);
        mFrameLayoutList.add(fl_day15);
        mFrameLayoutList.add(fl_day16);
        mFrameLayoutList.add(fl_day17);
        mFrameLayoutList.add(fl_day18);
        mFrameLayoutList.add(fl_day19);
        mFrameLayoutList.add(fl_day20);
        mFrameLayoutList.add(fl_day21);
        mFrameLayoutList.add(fl_day22);
        mFrameLayoutList.add(fl_day23);
        mFrameLayoutList.add(fl_day24);
        mFrameLayoutList.add(fl_day25);
        mFrameLayoutList.add(fl_day26);
        mFrameLayoutList.add(fl_day27);
        mFrameLayoutList.add(fl_day28);
        mFrameLayoutList.add(fl_day29);
        mFrameLayoutList.add(fl_day30);
        mFrameLayoutList.add(fl_day31);

        tv_signin_months = (TextView) view.findViewById(R.id.tv_signin_months);
        iv_signin_gg = (ImageView) view.findViewById(R.id.iv_signin_gg);
        tv_signin_day = (TextView) view.findViewById(R.id.tv_signin_day);
        tv_signin = (TextView) view.findViewById(R.id.tv_signin);// 签到按钮

        iv_signin_gg.setOnClickListener(this);
        tv_signin.setOnClickListener(this);
    }

    /**
     * Loads the month's sign-in state. It runs once when the view is created and again after each
     * successful sign-in.
     */
    private void initData() {
        String userid = ShareUserinfo.getUserid(context);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userid", userid);

        // Results arrive through Util.AsyncListener. onException only hides the loading dialog,
        // which leaves the calendar empty and the button as the layout defines it.
        Util.sendRequest(getActivity(), Request.Method.POST, PalyUrl.getUrl() + "/index.php?r=APPApi/signInList", map, new Util.AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                loadingDialog.hide();
            }

            @Override
            public void onComplete(JSONObject jsonObject) {
                loadingDialog.hide();

                Gson gson = new Gson();
                // Gson maps the whole reply onto SignIn_Bean. errcode "0" is the only value
                // treated as success; any other value shows a generic toast.
                SignIn_Bean mSignIn_Bean = gson.fromJson(jsonObject.toString(), SignIn_Bean.class);
                String errcode = mSignIn_Bean.errcode;
                if ("0".equals(errcode)) {
                    ArrayList<SignIn_Bean.SignInData> mSignInDatalist = mSignIn_Bean.list;
                    // Order matters here: initAddView gives each cell its child view and
                    // initBackground then styles child 0. initEven only sets listeners, so it can
                    // sit between them.
                    initAddView(mSignInDatalist);
                    initEven(mSignInDatalist);
                    initBackground(mSignInDatalist);

                    tv_signin_months.setText(mSignIn_Bean.month_desc);
                    tv_signin_day.setText(mSignIn_Bean.count);
                    String status = mSignIn_Bean.status;
                    if ("0".equals(status)) { // status : 0 未签到 ； 状态 ：1 已签到
                        // Only this branch makes the button read jintianqiandao, the text onClick
                        // checks before sending a sign-in. The else branch's close text makes the
                        // same button dismiss the fragment.
                        tv_signin.setClickable(true);
                        tv_signin.setText(context.getString(R.string.jintianqiandao));
                        tv_signin.setBackgroundResource(R.drawable.signin_bg);
                    } else {
                        tv_signin.setText(context.getString(R.string.guanbi));
                    }
                } else {
                    Toast.makeText(context, "非法请求", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Gives each unsigned day (status "0") a tap handler that opens SignIn_PopWindow with that
     * day's reward. Signed days get a null listener, so a reload after signing in removes a
     * handler set earlier.
     */
    private void initEven(final ArrayList<SignIn_Bean.SignInData> mSignInDatalist) {
        for (int i = 0; i < mSignInDatalist.size(); i++) {
            if (mSignInDatalist.get(i).status.equals("0")) {// 0 未签到
                // Copied into a final local because the anonymous listener captures it, and the
                // loop variable i cannot be captured.
                final int day = i;
                mFrameLayoutList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SignIn_PopWindow mSignIn_PopWindow;
                        // A box day passes an empty amount and flag "1", so the popup shows its
                        // box layout. Any other day passes its gold amount and flag "0".
                        if ("1".equals(mSignInDatalist.get(day).is_box)) { // is_box : 0 否 ；箱子 1 是
                            mSignIn_PopWindow = new SignIn_PopWindow(context, "", mSignInDatalist.get(day).desc, "1");
                        } else {
                            mSignIn_PopWindow = new SignIn_PopWindow(context, mSignInDatalist.get(day).gold, mSignInDatalist.get(day).desc, "0");
                        }
                        // showAsDropDown anchors at the tapped cell's lower-left corner. The
                        // offsets -40 and -66, each passed through Util.dip2px, shift the popup
                        // horizontally and vertically from there.
                        mSignIn_PopWindow.showAsDropDown(v, Util.dip2px(context, -40), Util.dip2px(context, -66));
                    }
                });
            } else {
                mFrameLayoutList.get(i).setOnClickListener(null);
            }
        }
    }

    /**
     * Adds one child per list entry to the matching cell: an ImageView for box days (is_box "1")
     * and a TextView for all others. initBackground tells the two apart by type.
     */
    private void initAddView(ArrayList<SignIn_Bean.SignInData> mSignInDatalist) {

        // 小箱子 : 0 否 ；1 是

        for (int i = 0; i < mSignInDatalist.size(); i++) {
            if ("1".equals(mSignInDatalist.get(i).is_box)) { // 判断是否是宝箱
                ImageView imageView = new ImageView(context);
                mFrameLayoutList.get(i).addView(imageView);
            } else {
                TextView textView = new TextView(context);
                mFrameLayoutList.get(i).addView(textView);
            }
        }
    }

    /**
     * Styles each cell's first child by the type initAddView chose: numbered text for ordinary
     * days and a box image otherwise, each with a signed or unsigned background.
     */
    private void initBackground(ArrayList<SignIn_Bean.SignInData> mSignInDatalist) {

        for (int i = 0; i < mSignInDatalist.size(); i++) {
            if (mFrameLayoutList.get(i).getChildAt(0) instanceof TextView) {
                TextView tv = (TextView) mFrameLayoutList.get(i).getChildAt(0);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                tv.setTextColor(Color.parseColor("#ffffff"));
                // Numbers are one-based, so index 0 shows "1" and index 30 shows "31".
                tv.setText((i + 1) + "");
                if ("0".equals(mSignInDatalist.get(i).status)) {// 0 未签到
                    tv.setBackgroundResource(R.drawable.sgin_day_nobg);
                } else {
                    tv.setBackgroundResource(R.drawable.sgin_day_bg);
                }
            } else {
                // For box cells, the image switches between two drawables by the same status rule
                // as the day numbers.
                ImageView iv = (ImageView) mFrameLayoutList.get(i).getChildAt(0);

                if ("0".equals(mSignInDatalist.get(i).status)) {
                    iv.setBackgroundResource(R.drawable.hjxz_3);
                } else {
                    iv.setBackgroundResource(R.drawable.hjxz_dk_3);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the close image and the main button. The button's behaviour depends on its
        // current text, not on a separate flag.
        switch (v.getId()) {
            case R.id.iv_signin_gg:
                dismiss();
                break;
            case R.id.tv_signin:
                // Compared with the same string resource that initData sets. If the text is
                // changed elsewhere, the sign-in request can no longer be sent.
                if (tv_signin.getText().toString().equals(getString(R.string.jintianqiandao))) {
                    loadingDialog.show("加载中...", true, null);
                    String userid = ShareUserinfo.getUserid(getActivity());

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("userid", userid);

                    Util.sendRequest(getActivity(), Request.Method.POST, PalyUrl.getUrl() + "/index.php?r=APPApi/signIn", map, new Util.AsyncListener() {
                        @Override
                        public void onComplete(JSONObject jsonObject) {
                            loadingDialog.hide();
                            try {
                                // Fields are read with get and then cast, so errcode and gold must
                                // arrive as JSON strings. A missing key throws JSONException,
                                // which is only printed.
                                String errcode = (String) jsonObject.get("errcode");
                                if ("0".equals(errcode)) { // 签到成功
                                    String gold = (String) jsonObject.get("gold");
                                    // The success text is the resource string plus " x " and the
                                    // gold amount, so gold "10" gives "<text> x 10".
                                    SignSucDialog signSucDialog = new SignSucDialog(context, context.getString(R.string.huoquweibi) + " x " + gold);
                                    signSucDialog.show();
                                    // Reloading refreshes the cells. When the server reports today
                                    // as signed, it also switches the button to its close text.
                                    initData();

                                    MobclickAgent.onEvent(context, "sign_join");

                                } else {
                                    Toast.makeText(context, (String) jsonObject.get("errmsg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onException(Object exceptionInfo) {
                            loadingDialog.hide();
                        }
                    });
                } else {
                    // Any other text, such as the close label, makes the button dismiss the
                    // fragment.
                    dismiss();
                }
                break;
        }
    }
}
