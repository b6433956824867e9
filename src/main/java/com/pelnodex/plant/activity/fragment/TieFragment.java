/*
 * Shows expandable groups loaded from TieApi.getTieData, under a title and a right button that
 * opens PublicActivity. onCreateView builds the views and adapter and calls getdata, which fetches
 * on a worker thread, stores the result in resp and posts message 1; MyHandler turns that message
 * into setData on the main thread, which fills the adapter and enables the button.
 */
package com.pelnodex.plant.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.pelnodex.plant.R;
import com.pelnodex.plant.activity.PublicActivity;
import com.pelnodex.plant.activity.adapter.TieAdapter;
import com.pelnodex.plant.api.TieApi;
import com.pelnodex.plant.domain.resp.TieResp;
import com.pelnodex.plant.utils.BitmapHelp;

import java.lang.ref.WeakReference;

public class TieFragment extends Fragment implements View.OnClickListener {
	private View tie_view;
	/**
	 * Configured once per instance while null, then shared with the adapter for image loading.
	 */
	public BitmapUtils bitmapUtils;
	private Handler handler;
	private TextView title;
	private Button right_btn;
	private ExpandableListView el_data;
	private TieAdapter adapter;

	private ProgressBar pb_loading;
	private TieResp resp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tie_view = inflater.inflate(R.layout.tie, container, false);
		// Created on the UI thread, so its messages run there and setData may touch views.
		handler = new MyHandler(this);
		if (bitmapUtils == null) {
			bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			// RGB_565 uses two bytes per pixel, and the largest bitmap is the screen size after
			// scaleDown(3).
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(getActivity()).scaleDown(3));
		}

		title = (TextView) tie_view.findViewById(R.id.title);
		right_btn = (Button) tie_view.findViewById(R.id.btn_right);
		right_btn.setText(getActivity().getResources().getString(
				R.string.text_public));
		// Stays disabled until setData runs, whether or not the response holds data.
		right_btn.setEnabled(false);
		right_btn.setVisibility(View.VISIBLE);

		el_data = (ExpandableListView) tie_view.findViewById(R.id.el_data);
		
		pb_loading = (ProgressBar) tie_view.findViewById(R.id.pb_loading);

		adapter = new TieAdapter(getActivity());
		adapter.setBitmapUtils(bitmapUtils);
		el_data.setAdapter(adapter);
		title.setText(getActivity().getResources().getString(
				R.string.text_topic_tab));
		getdata();
		return tie_view;
	}

	/**
	 * 获取帖子类型
	 * 
	 */
	private void getdata() {
		pb_loading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// resp is written before message 1 is sent, so setData reads this run's result.
				resp = TieApi.getTieData();
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	private void setData() {
		pb_loading.setVisibility(View.GONE);

		right_btn.setOnClickListener(this);
		right_btn.setEnabled(true);
		right_btn.setVisibility(View.VISIBLE);
		// A null response or list leaves the list empty while the button is still enabled.
		if (resp != null && resp.getList() != null) {
			adapter.setData(resp.getList());
			// Each index from 0 to size minus 1 is expanded, e.g. three groups expand 0, 1 and 2;
			// clearing the indicator removes the expand arrow.
			for (int i = 0; i < resp.getList().size(); i++) {
				el_data.expandGroup(i);
				el_data.setGroupIndicator(null);
			}

			// 消费分组点击，保持分组始终展开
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			Intent intent = new Intent(getActivity(), PublicActivity.class);
			// Started from the fragment with request code 1, so the result is delivered to this
			// fragment.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the fragment weakly, so a queued message neither keeps it alive nor runs once it has
	 * been collected.
	 */
	static class MyHandler extends Handler {
		WeakReference<TieFragment> mFragment;

		MyHandler(TieFragment fragment) {
			mFragment = new WeakReference<TieFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			TieFragment theFragment = mFragment.get();
			if (theFragment == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				theFragment.setData();
				break;
			}
			super.handleMessage(msg);
		}
	}

}
