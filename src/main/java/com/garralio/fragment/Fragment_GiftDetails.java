package com.garralio.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralio.R;

import java.util.ArrayList;

/**
 * Takes its texts through the constructor, which also keeps them in the arguments, so an instance
 * that the system recreates with the no-argument constructor reads them from there.
 */
@SuppressLint("ValidFragment")
public class Fragment_GiftDetails extends Fragment {
	
	private ArrayList<String> arrayList;
	public Fragment_GiftDetails(ArrayList<String> arrayList){
		this.arrayList = arrayList;
		Bundle args = new Bundle();
		args.putStringArrayList("arrayList", arrayList);
		setArguments(args);
	}
	
	public Fragment_GiftDetails(){
		
		
	}

	@Override
	public View onCreateView(LayoutInflater infalter, ViewGroup container,
			Bundle bundle) {
		View view = infalter.inflate(R.layout.fragment_giftdetails, container, false);
		
		TextView tv_goods_desc = (TextView) view.findViewById(R.id.tv_goods_desc);
		TextView tv_gift_desc = (TextView) view.findViewById(R.id.tv_gift_desc);
		arrayList = getArguments().getStringArrayList("arrayList");
		// Index 0 is the goods description and index 1 the gift description, so at least two
		// entries are needed.
		tv_goods_desc.setText(arrayList.get(0));
		tv_gift_desc.setText(arrayList.get(1));
		return view;
	}

	
	
}
