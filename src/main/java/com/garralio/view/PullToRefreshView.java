package com.garralio.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralio.until.IsTime;

/**
 * Vertical container around one scrolling child (a grid, list or scroll view). Pulling down while
 * the child is at its top shows a refresh header, pulling up while it is at its bottom shows a
 * load-more footer. The header sits above the child with a negative top margin; a pull moves that
 * margin, and so the whole column. A pull only starts when its listener is set.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/** type 0: a pull has begun (or its refresh runs); type 1: back at rest. */
	public interface OnViewChangedListener {
		void onViewChange(int type);
	}

	private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2;

	private final TextView headerView, footerView;
	private final int headerHeight, footerHeight, touchSlop;
	private View content;
	private int pull = IDLE;
	private boolean refreshing;
	private boolean enablePullTorefresh = true, refreshTimeEnable = true;
	private String lastTime;
	private float lastY;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private OnViewChangedListener viewListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = footerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		headerView = label(context);
		footerView = label(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		lp.topMargin = -headerHeight;
		addView(headerView, lp);
		showRest();
	}

	private static TextView label(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = getChildAt(1);
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		headerListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		footerListener = l;
	}

	public void setOnViewChangedListener(OnViewChangedListener l) {
		viewListener = l;
	}

	/** false turns off pull-down only; pull-up stays. */
	public void setEnablePullTorefresh(boolean enable) {
		enablePullTorefresh = enable;
	}

	/** false hides the header's "last updated" line. */
	public void setRefreshTimeEnable(boolean enable) {
		refreshTimeEnable = enable;
		showRest();
	}

	public void onHeaderRefreshComplete() {
		if (pull == PULL_DOWN) {
			lastTime = IsTime.getCurrentTime();
			reset();
		}
	}

	public void onFooterRefreshComplete() {
		if (pull == PULL_UP) {
			reset();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			return startPull(e.getY() - lastY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float y = e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pull == IDLE && !startPull(y - lastY)) {
				break;
			}
			if (!refreshing) {
				int top = headerTop() + (int) ((y - lastY) / 2);
				if (pull == PULL_DOWN) {
					setHeaderTop(Math.max(top, -headerHeight));
					headerView.setText((top >= 0 ? "松开刷新" : "下拉刷新") + timeLine());
				} else {
					setHeaderTop(Math.min(top, -headerHeight));
					footerView.setText(top <= -headerHeight - footerHeight ? "松开加载更多" : "上拉加载更多");
				}
			}
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!refreshing) {
				release();
			}
			break;
		}
		return true;
	}

	/** Starts a pull when the move is past the slop, the child is at that end and nothing refreshes. */
	private boolean startPull(float dy) {
		if (pull != IDLE) {
			return !refreshing;
		}
		if (refreshing || Math.abs(dy) < touchSlop || content == null) {
			return false;
		}
		if (dy > 0 && enablePullTorefresh && headerListener != null && !content.canScrollVertically(-1)) {
			pull = PULL_DOWN;
		} else if (dy < 0 && footerListener != null && !content.canScrollVertically(1)) {
			pull = PULL_UP;
		} else {
			return false;
		}
		if (viewListener != null) {
			viewListener.onViewChange(0);
		}
		return true;
	}

	/** On release past the full header (or footer) height the refresh starts, otherwise it springs back. */
	private void release() {
		if (pull == PULL_DOWN && headerTop() >= 0) {
			refreshing = true;
			setHeaderTop(0);
			headerView.setText("加载中...");
			headerListener.onHeaderRefresh(this);
		} else if (pull == PULL_UP && headerTop() <= -headerHeight - footerHeight) {
			refreshing = true;
			setHeaderTop(-headerHeight - footerHeight);
			footerView.setText("加载中...");
			footerListener.onFooterRefresh(this);
		} else if (pull != IDLE) {
			reset();
		}
	}

	private void reset() {
		pull = IDLE;
		refreshing = false;
		setHeaderTop(-headerHeight);
		showRest();
		if (viewListener != null) {
			viewListener.onViewChange(1);
		}
	}

	private void showRest() {
		headerView.setText("下拉刷新" + timeLine());
		footerView.setText("上拉加载更多");
	}

	private String timeLine() {
		return refreshTimeEnable && lastTime != null ? "\n最近更新：" + lastTime : "";
	}

	private int headerTop() {
		return ((LayoutParams) headerView.getLayoutParams()).topMargin;
	}

	private void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		lp.topMargin = top;
		headerView.setLayoutParams(lp);
	}
}
