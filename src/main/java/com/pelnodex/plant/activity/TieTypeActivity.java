/*
 * Lists the posts of one category, taken from the TieTypeInfo in the intent extras, with three
 * sort tabs, pull-to-refresh, paging and a publish button. getData fetches a page on a new thread
 * for the category id in type, the current sort and the offset in begin. MyHandler hands the page
 * to setData, which replaces product_list at offset 0 and appends to it otherwise. When the list
 * comes to rest on its end row, message 2 is sent, which sets begin to count_get and calls
 * getData; isMore blocks repeats until setData runs. The publish button goes through login when no
 * userId is stored, and the list reloads from offset 0 when publishing returns RESULT_OK.
 */
package com.pelnodex.plant.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.umeng.analytics.MobclickAgent;
import com.pelnodex.plant.R;
import com.pelnodex.plant.activity.adapter.TodayAdapter;
import com.pelnodex.plant.activity.domain.Product;
import com.pelnodex.plant.activity.domain.TieTypeInfo;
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

/**
 * 帖子分类列表页面
 * 
 */
public class TieTypeActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener{
	/**
	 * Shared by every instance of this activity; only the first onCreate that finds it null
	 * configures it.
	 */
	public static BitmapUtils bitmapUtils;
	private TextView tv_back;
	private TextView title,tv_tie_new,tv_colect_more,tv_best_tie;
	private Button btn_right;
	private PullToRefreshListView lv_data;
	private ProgressBar pb_loading;
	private ProductResp resp;
	private TodayAdapter adapter;
	/**
	 * Also passed on to the publish screen. When the extras carry none, no title is set and
	 * nothing is fetched.
	 */
	private TieTypeInfo tieTypeInfo;
	/**
	 * Each offset-0 page in setData replaces this list rather than clearing it, so the adapter
	 * then gets a new list.
	 */
	private List<Product> product_list;
	private int begin = 0;
	private int count = 10;
	private int lastItem; //索引
	private int sort = 0; //排序标志:0最新;1收藏最多;2精华(默认0)
	private String type;//帖子类型id
	private LinearLayout loading;
	private View loadView;
	private TextView load_over;
	private Handler handler;
	/**
	 * Items received since the last offset-0 page, and the offset of the next page.
	 */
	private int count_get = 0;
	/**
	 * Set to 1 when a next-page request is sent, and back to 0 in setData.
	 */
	private int isMore = 0;
	
	private final String mPageName = "帖子分类列表";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tie_type);
		product_list = new ArrayList<Product>();
		// Made on the main thread, so setData runs there although getData posts from worker
		// threads.
		handler = new MyHandler(this);
		if (bitmapUtils == null) {
			bitmapUtils = BitmapHelp.getBitmapUtils(TieTypeActivity.this);
			// RGB_565 uses two bytes per pixel; decoded images are capped at the screen size
			// scaled down by 3.
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(TieTypeActivity.this).scaleDown(3));
		}
		title = (TextView)findViewById(R.id.title);
		tv_back = (TextView)findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		btn_right = (Button)findViewById(R.id.btn_right);
		tv_tie_new = (TextView)findViewById(R.id.tv_tie_new);
		tv_colect_more = (TextView)findViewById(R.id.tv_colect_more);
		tv_best_tie = (TextView)findViewById(R.id.tv_best_tie);
		lv_data = (PullToRefreshListView)findViewById(R.id.lv_data);
		pb_loading = (ProgressBar)findViewById(R.id.pb_loading);
	
		
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setText(getResources().getString(R.string.text_topic_tab));
		
		tv_tie_new.setOnClickListener(this);
		tv_colect_more.setOnClickListener(this);
		tv_best_tie.setOnClickListener(this);
		
		// The tab for the current sort is disabled and the other two are enabled; sort starts at
		// 0, so the newest tab starts disabled.
		tv_tie_new.setEnabled(false);
		tv_colect_more.setEnabled(true);
		tv_best_tie.setEnabled(true);
		
		loadView = getLayoutInflater().inflate(R.layout.load_more_view, null);
		loading = (LinearLayout)loadView.findViewById(R.id.loading);
		load_over = (TextView)loadView.findViewById(R.id.load_over);
		// Hidden until setData sets the footer to loading or finished.
		loadView.setVisibility(View.GONE);
		lv_data.addFooterView(loadView);
		lv_data.setOnScrollListener(this);
		
		adapter = new TodayAdapter(this);
		// Item width is the screen width less 28 dp converted to pixels.
		adapter.setWidth(ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, 28));
		adapter.setBitmapUtils(bitmapUtils);
		lv_data.setAdapter(adapter);
		
		lv_data.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A refresh keeps the current sort and starts again at offset 0.
				begin = 0;
				count = 10;
				getData();
			}
		});
		
		// getExtras() must not be null here.
		tieTypeInfo = (TieTypeInfo)(this.getIntent().getExtras().getSerializable("tieTypeInfo"));
		if(tieTypeInfo!=null){
			title.setText(tieTypeInfo.getTypeTitle());
			type = tieTypeInfo.getTypeId();
			getData();
		}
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
		case R.id.tv_tie_new:
			// Each tab sets its sort, disables itself, enables the other two and reloads from
			// offset 0; setData then replaces the whole list.
			sort = 0;
			tv_tie_new.setEnabled(false);
			tv_colect_more.setEnabled(true);
			tv_best_tie.setEnabled(true);
			begin = 0;
			count = 10;
			getData();
			break;
		case R.id.tv_colect_more:
			sort = 1;
			tv_tie_new.setEnabled(true);
			tv_colect_more.setEnabled(false);
			tv_best_tie.setEnabled(true);
			begin = 0;
			count = 10;
			getData();
			break;
		case R.id.tv_best_tie:
			sort = 2;
			tv_tie_new.setEnabled(true);
			tv_colect_more.setEnabled(true);
			tv_best_tie.setEnabled(false);
			begin = 0;
			count = 10;
			getData();
			break;
		case R.id.tv_back:
			finish();
			break;
		// btn_right is given this listener only in setData, after an offset-0 page arrives.
		case R.id.btn_right:
			// With no stored userId, login is started as request 2, and on RESULT_OK
			// onActivityResult opens the publish screen itself.
			if(StringUtil.isEmpty(AndroidUtil.getStringByKey(this, "userId"))){
				Intent intent = new Intent(this,LoginActivity.class);
				startActivityForResult(intent, 2);
			}else{
				Intent intent = new Intent(this,PublicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("tieTypeInfo", tieTypeInfo);
				intent.putExtras(bundle);
				// Request 1: on RESULT_OK, onActivityResult reloads the list from offset 0.
				startActivityForResult(intent, 1);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// 发布新帖子后返回数据
				begin = 0;
				count = 10;
				pb_loading.setVisibility(View.VISIBLE);
				getData();
			}
			break;

		case 2:
			if (resultCode == RESULT_OK) {
				// 登录后进入发布页面
				Intent intent = new Intent(this,PublicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("tieTypeInfo", tieTypeInfo);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
			break;
		}
	}
	private void getData() {
		pb_loading.setVisibility(View.VISIBLE);
		// sort and begin are read here, on the main thread, and message 1 carries them back with
		// the page, which the handler puts in resp for setData.
		final int from = begin, order = sort;
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendMessage(handler.obtainMessage(1, from, order,
						ProductApi.getproductListData(type, order, from, count)));
			}
		}).start();
	}
	private void setData() {
		pb_loading.setVisibility(View.GONE);
		isMore = 0;
		// When resp is null, the spinner and the refresh header are put away and isMore re-armed;
		// the list stays as it is.
		lv_data.onRefreshComplete();
		if(resp!=null){
			if(begin == 0){
				// The publish button is set up and shown only once an offset-0 page arrives.
				btn_right.setText(getResources().getString(R.string.text_public));
				btn_right.setOnClickListener(this);
				btn_right.setVisibility(View.VISIBLE);
				product_list = new ArrayList<Product>();
				// resp.getList() must not be null once resp is set, as both branches read its
				// size.
				product_list.addAll(resp.getList());
				count_get = resp.getList().size();
			}else{
				product_list.addAll(resp.getList());
				count_get += resp.getList().size();
			}
			
			// A page shorter than 10 is treated as the last. For example, 10 and then 4 leave
			// count_get at 14 and switch the footer to finished, while a short first page hides
			// the footer instead. The limit is the literal 10, not count.
			if(resp.getList().size()<10){
				if(begin == 0) loadView.setVisibility(View.GONE);
				else LoadData.loadOver(loadView, loading, load_over);
			}else{
				LoadData.loading(loadView, loading, load_over);
			}
	    
			adapter.setData(product_list);
			adapter.notifyDataSetChanged();
		}
	}

	static class MyHandler extends Handler {  
        WeakReference<TieTypeActivity> mActivity;  
        MyHandler(TieTypeActivity activity) {  
         mActivity = new WeakReference<TieTypeActivity>(activity);  
        }
		@Override  
        public void handleMessage(Message msg) {  
         TieTypeActivity theActivity = mActivity.get();  
         if (theActivity == null) {
             return;
         }
         switch (msg.what) {  
			case 1:
				// A page of another sort or offset, such as a next page overtaken by a sort tab
				// or a refresh, is dropped.
				if (msg.arg1 == theActivity.begin && msg.arg2 == theActivity.sort) {
					theActivity.resp = (ProductResp) msg.obj;
					theActivity.setData();
				}
				break;
			case 2:
				// The next page starts where the items received so far end.
				theActivity.begin = theActivity.count_get;
				theActivity.getData();
				break;
		 default:  
		         break;  
     }   
     super.handleMessage(msg);  
        }  
   }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Two less than the last visible position. With firstVisibleItem 3 and 9 rows visible,
		// lastItem is 10, which matches count_get after one full page.
		lastItem = firstVisibleItem + visibleItemCount - 1 - 1;
		lv_data.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// There is no check that the last page was full. With 14 items, reaching lastItem 14 while
		// idle asks again from offset 14, and isMore holds off further requests until setData
		// runs.
		if (lastItem == count_get && count_get > 0
				&& scrollState == SCROLL_STATE_IDLE && isMore==0) {
				isMore = 1;
				LoadData.loading(loadView, loading, load_over);
				handler.sendEmptyMessage(2);
		}
		// The list is told the scroll state on every change, whether or not a page was requested.
		lv_data.setCurrentScrollState(scrollState);
	}
}
