package com.garralio.adapter;

import android.content.Context;

import com.garralio.tools.Bulletin_Adapter;

import java.util.ArrayList;

/**
 * The history list shows its bulletins the same way as the bulletin dialog.
 */
public class HistoryBulletin_Adapter extends Bulletin_Adapter {

	public HistoryBulletin_Adapter(Context context, ArrayList<String> imageUrls) {
		super(context, imageUrls);
	}
}
