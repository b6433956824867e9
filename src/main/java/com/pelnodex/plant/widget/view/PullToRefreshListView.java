package com.pelnodex.plant.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnodex.plant.R;
import com.pelnodex.plant.utils.DateUtil;

import java.util.Date;

/**
 * A ListView with a header (ptr_header) that a pull down at the top of the list reveals; releasing
 * it once it is fully shown calls OnRefreshListener.onRefresh until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	/** Finger distance per pixel of header shown. */
	private static final int RATIO = 2;

	private View header;
	private View arrow;
	private ProgressBar progress;
	private TextView tips;
	private TextView lastUpdated;
	private int headerHeight;
	private int state = DONE;
	private int firstItemIndex;
	private int scrollState;
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		header = LayoutInflater.from(context).inflate(R.layout.ptr_header, null);
		arrow = header.findViewById(R.id.head_arrowImageView);
		progress = (ProgressBar) header.findViewById(R.id.head_progressBar);
		tips = (TextView) header.findViewById(R.id.head_tipsTextView);
		lastUpdated = (TextView) header.findViewById(R.id.head_lastUpdatedTextView);
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		addHeaderView(header, null, false);
		show();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setFirstItemIndex(int firstItemIndex) {
		this.firstItemIndex = firstItemIndex;
	}

	public void setCurrentScrollState(int scrollState) {
		this.scrollState = scrollState;
	}

	public void onRefreshComplete() {
		state = DONE;
		lastUpdated.setText(getResources().getString(R.string.pull_to_refresh_update,
				DateUtil.date2String(new Date(), "HH:mm")));
		show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (startY < 0 && firstItemIndex == 0 && scrollState != OnScrollListener.SCROLL_STATE_FLING) {
				startY = ev.getY();
			}
			if (startY >= 0 && state != REFRESHING) {
				int pull = (int) (ev.getY() - startY) / RATIO;
				int next = pull <= 0 ? DONE : pull >= headerHeight ? RELEASE : PULL;
				if (next != DONE) {
					header.setPadding(0, pull - headerHeight, 0, 0);
				}
				if (next != state) {
					state = next;
					show();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == RELEASE) {
				state = REFRESHING;
				show();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL) {
				state = DONE;
				show();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void show() {
		arrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		progress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		tips.setText(state == RELEASE ? R.string.pull_to_refresh_release_label
				: state == REFRESHING ? R.string.pull_to_refresh_refreshing_label : R.string.pull_to_refresh_pull_label);
		if (state == DONE) {
			header.setPadding(0, -headerHeight, 0, 0);
		} else if (state == REFRESHING) {
			header.setPadding(0, 0, 0, 0);
		}
	}
}
