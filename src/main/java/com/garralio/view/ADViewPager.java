package com.garralio.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Banner pager: one page per image, page i being views.get(i), so a click on a page reports its real
 * index into the list given. With autoPlay it moves on one page every interval, from the last back
 * to the first.
 */
public class ADViewPager extends ViewPager {

	public interface PageViewOnClickListener {
		void onClick(ViewPager pager, int position);
	}

	private long interval;
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
			postDelayed(this, interval);
		}
	};

	public ADViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(final List<ImageView> views, long interval, final PageViewOnClickListener l, boolean autoPlay) {
		this.interval = interval;
		removeCallbacks(next);
		for (int i = 0; i < views.size(); i++) {
			final int index = i;
			views.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					l.onClick(ADViewPager.this, index);
				}
			});
		}
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		if (autoPlay && views.size() > 1) {
			postDelayed(next, interval);
		}
	}
}
