/*
 * Shows a paged list of Product items from ProductApi.getCommodityData, refreshed by pulling down
 * and extended when scrolling stops at the end. begin is the offset of the page in flight, count
 * the page size, count_get the items loaded so far and total_count the total read from the first
 * page. getData fetches on a worker thread and posts message 1 tagged with its offset; MyHandler
 * passes it to setData only if begin still matches, and setData replaces or extends product_list.
 * Message 2, sent by the scroll listener, moves begin to count_get and fetches again.
 */
package com.pelnodex.plant.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.pelnodex.plant.R;
import com.pelnodex.plant.activity.LoginActivity;
import com.pelnodex.plant.activity.PublicActivity;
import com.pelnodex.plant.activity.adapter.TodayAdapter;
import com.pelnodex.plant.activity.domain.Product;
import com.pelnodex.plant.api.ProductApi;
import com.pelnodex.plant.domain.resp.ProductResp;
import com.pelnodex.plant.utils.AndroidUtil;
import com.pelnodex.plant.utils.BitmapHelp;
import com.pelnodex.plant.utils.LoadData;
import com.pelnodex.plant.utils.ScreenUtils;
import com.pelnodex.plant.utils.StringUtil;
import com.pelnodex.plant.widget.view.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TodayFragment extends Fragment implements View.OnClickListener,
		AbsListView.OnScrollListener {

	private View today_view;
	/**
	 * Static, so every TodayFragment instance shares one BitmapUtils, configured only by the first
	 * onCreateView that finds it null.
	 */
	public static BitmapUtils bitmapUtils;
	private Handler handler;
	private TextView title;
	private Button btn_right;
	private PullToRefreshListView lv_data;
	private LinearLayout loading;
	private TextView load_over;
	private TodayAdapter adapter;
	private ProductResp resp;
	private List<Product> product_list;

	private ProgressBar pb_loading;

	private View loadView;

	private int begin = 0;
	/**
	 * Page size sent with every request; onActivityResult sets it back to 10 before reloading.
	 */
	private int count = 10;
	private int total_count;

	private boolean init = false;// 是否已经加载

	private int lastItem; // 已经看完的数量
	private int count_get = 0;// 已获取的数量
	private int isMore = 0; // 滚动时候有一条数据时，只执行一次handler

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		today_view = inflater.inflate(R.layout.today, container, false);
		handler = new MyHandler(this);
		if (bitmapUtils == null) {
			bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(getActivity()).scaleDown(3));
		}
		title = (TextView) today_view.findViewById(R.id.title);
		btn_right = (Button) today_view.findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText(getActivity().getResources().getString(
				R.string.text_public));
		btn_right.setOnClickListener(this);

		pb_loading = (ProgressBar) today_view.findViewById(R.id.pb_loading);
		lv_data = (PullToRefreshListView) today_view.findViewById(R.id.lv_data);

		// The footer is added before init calls setAdapter, which ListView requires for footers on
		// platforms before API 19.
		loadView = getActivity().getLayoutInflater().inflate(
				R.layout.load_more_view, null);
		loading = (LinearLayout) loadView.findViewById(R.id.loading);
		load_over = (TextView) loadView.findViewById(R.id.load_over);
		loadView.setVisibility(View.GONE);
		lv_data.addFooterView(loadView);
		lv_data.setOnScrollListener(this);
		lv_data.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts from offset 0, so setData replaces product_list and rereads
				// total_count.
				begin = 0;
				getData();
			}
		});
		init();
		return today_view;
	}

	private void init() {
		// When onCreateView runs again on the same instance, the kept adapter and product_list are
		// bound to the new list view with no new request.
		if (init) {
			title.setText(getActivity().getResources().getString(
					R.string.text_today_new_topic));
			btn_right.setOnClickListener(this);
			btn_right.setVisibility(View.VISIBLE);
			lv_data.setAdapter(adapter);
			adapter.setData(product_list);
			adapter.setTodayFragment(this);
			// Item width given to the adapter is the screen width minus 28 dp converted to pixels.
			adapter.setWidth(ScreenUtils.getScreenWidth(getActivity())
					- ScreenUtils.dip2px(getActivity(), 28));
			adapter.setBitmapUtils(bitmapUtils);
			adapter.notifyDataSetChanged();
		} else {
			init = true;
			title.setText(getActivity().getResources().getString(
					R.string.text_today_new_topic));
			adapter = new TodayAdapter(getActivity());
			adapter.setWidth(ScreenUtils.getScreenWidth(getActivity())
					- ScreenUtils.dip2px(getActivity(), 28));
			adapter.setBitmapUtils(bitmapUtils);
			adapter.setTodayFragment(this);
			lv_data.setAdapter(adapter);
			getData();
		}
	}

	/**
	 * 获取最新的帖子
	 * 
	 */
	private void getData() {
		pb_loading.setVisibility(View.VISIBLE);
		// begin is read here, on the main thread, and message 1 carries it back with the page.
		final int from = begin;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// arg1 carries from and obj the ProductResp, so the handler can tell which offset
				// this page answers.
				handler.sendMessage(handler.obtainMessage(1, from, 0, ProductApi.getCommodityData(from, count)));
			}
		}).start();
	}

	private void setData() {
		pb_loading.setVisibility(View.GONE);
		// Clearing isMore lets the scroll listener request the following page again.
		isMore = 0;
		lv_data.onRefreshComplete();
		if (resp != null) {
			// Offset 0 starts a fresh list: total_count and count_get come from this page alone,
			// e.g. 10 items with a count of 25 give count_get 10.
			if (begin == 0) {
				total_count = resp.getCount();
				btn_right.setText(getActivity().getResources().getString(
						R.string.text_public));
				btn_right.setOnClickListener(this);
				btn_right.setVisibility(View.VISIBLE);
				product_list = new ArrayList<Product>();
				product_list.addAll(resp.getList());
				count_get = resp.getList().size();
			} else {
				product_list.addAll(resp.getList());
				count_get += resp.getList().size();
			}
			// A page shorter than 10 shows the end-of-list footer; a full page shows the loading
			// footer because another page may follow.
			if (resp.getList().size() < 10) {
				LoadData.loadOver(loadView, loading, load_over);
			}else{
				LoadData.loading(loadView, loading, load_over);
			}
			
			adapter.setData(product_list);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			// With no stored userId, LoginActivity is started on the host activity, so its result
			// goes to the activity's onActivityResult rather than straight to this fragment.
			if (StringUtil.isEmpty(AndroidUtil.getStringByKey(getActivity(),
					"userId"))) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivityForResult(intent, 2);
			} else {
				Intent intent = new Intent(getActivity(), PublicActivity.class);
				startActivityForResult(intent, 1);
			}
			break;
		default:
			break;
		}
	}

	// 以下为监听滚动

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Visible end index minus two; e.g. first visible 0 with 12 visible rows gives lastItem
		// 10, matching count_get 10 after one full page.
		lastItem = firstVisibleItem + visibleItemCount - 1 - 1;
		lv_data.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A next page is requested only when idle, with lastItem equal to count_get and count_get
		// a positive multiple of 10; e.g. 25 loaded items never qualify, so a short final page
		// ends paging.
		if (lastItem == count_get && count_get > 0 && count_get % 10 == 0
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// isMore stops repeated idle events from queuing a second request before setData
			// clears it.
			if (count_get < total_count && isMore == 0) {
				isMore = 1;
				LoadData.loading(loadView, loading, load_over);
				handler.sendEmptyMessage(2);
			}
		}
		lv_data.setCurrentScrollState(scrollState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// RESULT_OK from PublicActivity reloads from offset 0 with the default page size.
			if (resultCode == Activity.RESULT_OK) {
				begin = 0;
				count = 10;
				pb_loading.setVisibility(View.VISIBLE);
				getData();
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivityForResult(intent, 2);
			}
			break;
		default:
			break;
		}
	}

	static class MyHandler extends Handler {
		WeakReference<TodayFragment> mFragment;

		MyHandler(TodayFragment fragment) {
			mFragment = new WeakReference<TodayFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			TodayFragment theFragment = mFragment.get();
			if (theFragment == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				// A page asked for at another offset, such as a next page overtaken by a refresh,
				// is dropped.
				if (msg.arg1 == theFragment.begin) {
					theFragment.resp = (ProductResp) msg.obj;
					theFragment.setData();
				}
				break;
			case 2:// 数据加载完成 继续下一页数据获取
				// With count_get 20, begin becomes 20 and the next request asks for items from
				// offset 20.
				theFragment.begin = theFragment.count_get;
				theFragment.getData();
				break;
			}
			super.handleMessage(msg);
		}
	}

}
