/*
 * Rows are bare ImageViews created in code and recycled through convertView. Each getView hands
 * that row's URL to the Universal Image Loader singleton with cached display options, and the
 * loader fills the view asynchronously.
 */
package com.garralio.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * One full-width image row per bulletin; row i shows imageUrls.get(i). Clicks are left to the
 * list's item click listener.
 */
public class Bulletin_Adapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> imageUrls;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public Bulletin_Adapter(Context context, ArrayList<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
		// The loader has to be initialised before displayImage; doing it here covers the first
		// adapter built.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			// AbsListView params because the view is a direct list child; with WRAP_CONTENT
			// height, adjustViewBounds lets the row height follow the image's aspect ratio at full
			// width.
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			image.setAdjustViewBounds(true);
		}
		imageLoader.displayImage(imageUrls.get(position), image, Util.getImgOptions());
		return image;
	}
}
