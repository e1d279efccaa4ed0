/*
 * Shows a gift's related entries in a list, or a text view instead when there is nothing to list.
 * The entries come through the constructor and are stored in the arguments bundle as a Gson JSON
 * string. onCreateView decodes them from there, so both constructors lead to the same view setup.
 * The first entry's current_time decides which of the two views is visible.
 */
package com.garralio.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garralio.R;
import com.garralio.adapter.GiftCorrelation_Adapter;
import com.garralio.bean.GetLiBao_Bean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The list is passed through the constructor, hence the suppressed check. The constructor also
 * keeps it in the arguments as JSON, so a system-recreated instance, built with the no-argument
 * constructor, reads it from there.
 */
@SuppressLint("ValidFragment")
public class Fragment_GiftCorrelation extends Fragment {
	private ListView lv_giftcorrelation;
	private GiftCorrelation_Adapter mGiftCorrelation_Adapter;
	private TextView tv_giftcorrelation;

	private ArrayList<GetLiBao_Bean.CorrelationData> correlation;

	public Fragment_GiftCorrelation(
			ArrayList<GetLiBao_Bean.CorrelationData> correlation) {
		this.correlation = correlation;
		Bundle args = new Bundle();
		args.putString("correlation", new Gson().toJson(correlation));
		setArguments(args);
	};

	/**
	 * Used when the system recreates the fragment; it relies on the arguments bundle that the
	 * other constructor stored.
	 */
	public Fragment_GiftCorrelation() {

	};

	@Override
	public View onCreateView(LayoutInflater infalter, ViewGroup container,
			Bundle bundle) {
		View view = infalter.inflate(R.layout.fragment_giftcorrelation,
				container, false);

		lv_giftcorrelation = (ListView) view
				.findViewById(R.id.lv_giftcorrelation);

		tv_giftcorrelation = (TextView) view
				.findViewById(R.id.tv_giftcorrelation);
		// Reading from the arguments rather than the field makes both construction paths behave
		// alike; the TypeToken keeps the generic element type so Gson can build CorrelationData
		// objects.
		correlation = new Gson().fromJson(getArguments().getString("correlation"),
				new TypeToken<ArrayList<GetLiBao_Bean.CorrelationData>>() {}.getType());

		// A first entry whose current_time is "0" hides the list and shows the text view; the
		// adapter is only built in the other case.
		if(correlation.get(0).current_time.equals("0")){
			lv_giftcorrelation.setVisibility(View.GONE);
			tv_giftcorrelation.setVisibility(View.VISIBLE);
		}else{
			lv_giftcorrelation.setVisibility(View.VISIBLE);
			tv_giftcorrelation.setVisibility(View.GONE);
			mGiftCorrelation_Adapter = new GiftCorrelation_Adapter(
					getActivity(), correlation);
			lv_giftcorrelation.setAdapter(mGiftCorrelation_Adapter);
		}

		return view;

	}

}
