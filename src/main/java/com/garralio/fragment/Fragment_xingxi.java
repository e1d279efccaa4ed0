/*
 * Hosts two child fragments, a message list and a friends list, in the R.id.content container and
 * switches between them with hide and show, so each keeps its state while hidden. onCreateView
 * takes up existing fragments or creates new ones, then opens tab 0. Each tab click swaps the two
 * icons and calls setTab, and choosing the friends tab also reports a "chat_friends" event to
 * MobclickAgent.
 */
package com.garralio.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garralio.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Fragment_xingxi extends Fragment implements View.OnClickListener{

	// 放所有的Fragment
	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	// 好友tab按钮
	private ImageView iv_haoyou;

	// 消息tab按钮
	private ImageView iv_xiaoxi;
	
	// fragment管理器
	private FragmentManager fragmentManager;
	
	// 消息Fragment
	private Fragment_chat_message messageFragment;

	// 好友Fragment
	private Fragment_chat_friends friendsFragment = null;
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View	view = inflater.inflate(R.layout.xinxi, container, false);

		iv_xiaoxi = (ImageView) view.findViewById(R.id.xx);
		iv_haoyou = (ImageView) view.findViewById(R.id.hy);

		iv_xiaoxi.setOnClickListener(this);
		iv_haoyou.setOnClickListener(this);
		
		fragmentManager = getChildFragmentManager();

		// The child manager keeps the tab fragments when the view is recreated and restores them
		// with the activity, so those are taken up again and listed for hiding. New instances are
		// made only where it holds none. The tab icons start as set in the layout.
		messageFragment = (Fragment_chat_message) fragmentManager.findFragmentByTag("chat_list");
		friendsFragment = (Fragment_chat_friends) fragmentManager.findFragmentByTag("chat_friends");
		fragmentList.clear();
		if (messageFragment == null) {
			messageFragment = new Fragment_chat_message();
		} else {
			fragmentList.add(messageFragment);
		}
		if (friendsFragment == null) {
			friendsFragment = new Fragment_chat_friends();
		} else {
			fragmentList.add(friendsFragment);
		}

		setTab(0);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xx:
			// Both icons are set on each click, so only the chosen tab shows its selected
			// drawable.
			iv_xiaoxi.setImageResource(R.drawable.xx_xx);
			iv_haoyou.setImageResource(R.drawable.xx_hy_1);
			setTab(0);
			break;
		case R.id.hy:
			iv_xiaoxi.setImageResource(R.drawable.xx_xx_1);
			iv_haoyou.setImageResource(R.drawable.xx_hy);
			setTab(1);
			MobclickAgent.onEvent(getActivity(), "chat_friends");
			break;
		default:
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示消息，1表示好友。
	 */
	private void setTab(int index) {
		// fragmentList holds each fragment already in the child manager. All of them are hidden,
		// then the chosen one is shown, or added with its tag and listed on first use so
		// findFragmentByTag and later calls find it. One commit applies the whole switch. Any
		// index but 0 or 1 leaves every fragment hidden.
		FragmentTransaction ft = fragmentManager.beginTransaction();

		for (int i = 0; i < fragmentList.size(); i++) {
			ft.hide(fragmentList.get(i));
		}
		switch (index) {
		case 0:
			if (messageFragment.isAdded()) {
				ft.show(messageFragment);
			} else {
				ft.add(R.id.content, messageFragment, "chat_list");
				fragmentList.add(messageFragment);
			}
			break;
		case 1:
			if (friendsFragment.isAdded()) {
				ft.show(friendsFragment);
			} else {
				ft.add(R.id.content, friendsFragment, "chat_friends");
				fragmentList.add(friendsFragment);
			}
			break;
		default:
			break;
		}
		ft.commit();
	}
}
