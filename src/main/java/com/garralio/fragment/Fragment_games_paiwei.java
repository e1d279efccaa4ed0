package com.garralio.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garralio.data.Winner_Data;
import com.garralio.tools.Winner_Adapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ranking tab of the game panel: the current game's ranking from the gamenotice answer that
 * GamesActivity hands over, best rank first.
 */
public class Fragment_games_paiwei extends Fragment {
	private ArrayList<Winner_Data> rankList = new ArrayList<Winner_Data>();
	private Winner_Adapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		adapter = new Winner_Adapter(getActivity(), rankList);
		list.setAdapter(adapter);
		return list;
	}

	/**
	 * Takes the game_data entries (nickname, rank) of the latest gamenotice answer.
	 */
	public void setRankList(Collection<JSONObject> gameData) throws JSONException {
		rankList.clear();
		for (JSONObject json : gameData) {
			Winner_Data data = new Winner_Data();
			data.setNickname(json.getString("nickname"));
			data.setNumber(json.getString("rank"));
			rankList.add(data);
		}
		Collections.sort(rankList, new Comparator<Winner_Data>() {
			@Override
			public int compare(Winner_Data d1, Winner_Data d2) {
				return Integer.parseInt(d1.getNumber()) - Integer.parseInt(d2.getNumber());
			}
		});
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
