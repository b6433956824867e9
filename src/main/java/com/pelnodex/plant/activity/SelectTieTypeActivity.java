/*
 * Shows the post types in an expandable list so the user can pick one. onCreate calls getdata,
 * which fetches a TieResp on a worker thread, stores it in resp and posts message 1. MyHandler
 * then runs setData on the main thread, which fills the adapter and opens every group. The back
 * label closes the screen without setting a result.
 */
package com.pelnodex.plant.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelnodex.plant.R;
import com.pelnodex.plant.activity.adapter.SelectTieAdapter;
import com.pelnodex.plant.api.TieApi;
import com.pelnodex.plant.domain.resp.TieResp;

import java.lang.ref.WeakReference;

/**
 * 帖子类型选择
 * 
 */
@SuppressLint("HandlerLeak")
public class SelectTieTypeActivity extends Activity implements View.OnClickListener {
	private TextView tv_back;
	private TextView title;
	private ProgressBar pb_loading;
	private ExpandableListView el_data;
	private SelectTieAdapter adapter;
	private Handler handler;
	/**
	 * Written by the worker thread before it sends message 1, and read only in setData.
	 */
	private TieResp resp;

	private final String mPageName = "选取类别";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tie);
		handler = new MyHandler(this);
		title = (TextView) findViewById(R.id.title);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setText(this.getResources().getString(R.string.text_public));
		tv_back.setOnClickListener(this);
		tv_back.setVisibility(View.VISIBLE);
		el_data = (ExpandableListView) findViewById(R.id.el_data);
		adapter = new SelectTieAdapter(SelectTieTypeActivity.this);
		el_data.setAdapter(adapter);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		title.setText(this.getResources().getString(R.string.text_select_tie_type));
		// The fetch starts as soon as the views exist, and the spinner stays visible until setData
		// runs.
		getdata();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void getdata() {
		pb_loading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				resp = TieApi.getTieData();
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	private void setData() {
		pb_loading.setVisibility(View.GONE);
		// When there is no reply or no list, the spinner is hidden and the list stays empty.
		if (resp != null && resp.getList() != null) {
			adapter.setData(resp.getList());
			// Every group is expanded, so all types are visible without tapping.
			for (int i = 0; i < resp.getList().size(); i++) {
				el_data.expandGroup(i);
				el_data.setGroupIndicator(null);
			}
			// Returning true consumes group clicks, so the expanded groups cannot be collapsed.
			el_data.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					return true;
				}
			});
			adapter.notifyDataSetChanged();
		}
	}

	static class MyHandler extends Handler {
		WeakReference<SelectTieTypeActivity> mActivity;

		MyHandler(SelectTieTypeActivity activity) {
			mActivity = new WeakReference<SelectTieTypeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SelectTieTypeActivity theActivity = mActivity.get();
			// When the activity has already been collected, the reply is ignored.
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				theActivity.setData();
				break;
			}
			super.handleMessage(msg);
		}
	}

}
