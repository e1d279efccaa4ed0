package com.garralio.view.deletelistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** One button of a SwipeMenu: a background, a width in px and a centred icon. */
public class SwipeMenuItem {

	private final Context context;
	private Drawable background;
	private int width;
	private int icon;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int resId) {
		this.icon = resId;
	}

	/** The buttons carry an icon and no title, so there is no text for this colour. */
	public void setTitleColor(int color) {
	}

	int getWidth() {
		return width;
	}

	@SuppressWarnings("deprecation")
	ImageView makeView() {
		ImageView view = new ImageView(context);
		view.setBackgroundDrawable(background);
		view.setScaleType(ImageView.ScaleType.CENTER);
		view.setImageResource(icon);
		return view;
	}
}
