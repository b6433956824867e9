/*
 * Shows the signed-in user's own posts (type 1 in the intent extras) or collected posts (any other
 * type) as a paged pull-to-refresh list. Each fetch runs ProductApi on a new thread for the offset
 * in begin, and the page comes back through MyHandler as message 1; setData then appends it to
 * product_list. When the list comes to rest with its end row showing, message 2 is sent, which
 * moves begin to count_get and fetches again. Pull-to-refresh and a RESULT_OK on request 1 restart
 * from offset 0 with a fresh list. isMore blocks a second next-page request until setData runs.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.umeng.analytics.MobclickAgent;
import com.pelnodex.plant.R;
import com.pelnodex.plant.activity.adapter.TodayAdapter;
import com.pelnodex.plant.activity.domain.Product;
import com.pelnodex.plant.api.ProductApi;
import com.pelnodex.plant.domain.resp.ProductResp;
import com.pelnodex.plant.utils.AndroidUtil;
import com.pelnodex.plant.utils.BitmapHelp;
import com.pelnodex.plant.utils.LoadData;
import com.pelnodex.plant.utils.ScreenUtils;
import com.pelnodex.plant.widget.view.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的页面
 * 
 */
public class TieMyActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener{
	/**
	 * Shared by every instance of this activity; only the first onCreate that finds it null
	 * configures it, and later instances reuse it as it is.
	 */
	public static BitmapUtils bitmapUtils;
	private TextView title,back;
	private LinearLayout loading;
	private View loadView;
	private TextView load_over;
	private PullToRefreshListView lv_data;
	private ProgressBar pb_loading;
	private TodayAdapter adapter;
	private ProductResp resp;
	private Handler handler;
	private String userId;
	/**
	 * setData only appends to this list, so a restart from offset 0 must first assign a fresh
	 * list, as onRefresh and onActivityResult do.
	 */
	private List<Product> product_list = new ArrayList<Product>();
	private int begin = 0;
	private int count = 10;
	private int type;//我的发布：1 ；我的收藏2
	/**
	 * Items received since the last offset-0 load, and the offset of the next page; after pages of
	 * 10 and 10 it is 20.
	 */
	private int count_get = 0;
	private int lastItem;
	/**
	 * Set to 1 when a next-page request is sent, and back to 0 in setData.
	 */
	private int isMore;
	
	private final String mPageName = "我发布和收藏";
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tie_my);
		// Made on the main thread, so handleMessage and setData run there even though the fetches
		// post from worker threads.
		handler = new MyHandler(this);
		if (bitmapUtils == null) {
			bitmapUtils = BitmapHelp.getBitmapUtils(this);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			// RGB_565 uses two bytes per pixel; decoded images are capped at the screen size
			// scaled down by 3.
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(this).scaleDown(3));
		}
		back = (TextView)findViewById(R.id.tv_back);
		title = (TextView)findViewById(R.id.title);
		lv_data = (PullToRefreshListView)findViewById(R.id.lv_data);
		pb_loading = (ProgressBar)findViewById(R.id.pb_loading);
		userId = AndroidUtil.getStringByKey(this, "userId");
		
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		back.setText(getResources().getString(R.string.text_my_tab));
		// getExtras() must not be null; a missing "type" reads as 0, which takes the collection
		// branch.
		type = getIntent().getExtras().getInt("type");
		
		if(type == 1){
			title.setText(getResources().getString(R.string.text_my_public));
			// The fetch starts before the adapter is set, but its message is only handled after
			// onCreate returns.
			getPublicproductListData();
		}else{
			title.setText(getResources().getString(R.string.text_my_collect));
			getCollectproductListData();
		}
		
		
		adapter = new TodayAdapter(this);
		// Item width is the screen width less 28 dp converted to pixels.
		adapter.setWidth(ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, 28));
		adapter.setBitmapUtils(bitmapUtils);
		lv_data.setAdapter(adapter);
		
		loadView = View.inflate(this, R.layout.load_more_view, null);
		loading = (LinearLayout)loadView.findViewById(R.id.loading);
		load_over = (TextView)loadView.findViewById(R.id.load_over);
		// The footer stays hidden until setData sets it to loading or finished.
		loadView.setVisibility(View.GONE);
		lv_data.addFooterView(loadView);
		
		lv_data.setOnScrollListener(this);
		
		lv_data.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Back to offset 0; a page still in flight for the old offset will no longer match
				// begin and is dropped.
				begin = 0;
				if(type == 2){
					product_list = new ArrayList<Product>();
					getCollectproductListData();
			    }else{
			    	product_list = new ArrayList<Product>();
			    	getPublicproductListData();
			    }
				
			}
		});
	}
	/**
	 * 我的收藏
	 */
	private void getCollectproductListData() {
		pb_loading.setVisibility(View.VISIBLE);
		// Only the collection request sends the stored token.
		final String token = AndroidUtil.getStringByKey(this, "token");
		// begin is read here, on the main thread, and message 1 carries it back with the page,
		// which the handler puts in resp for setData.
		final int from = begin;
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendMessage(handler.obtainMessage(1, from, 0,
						ProductApi.getCollectproductListData(userId,token, from, count)));
			}
		}).start();
	}
	/**
	 * 我的发布
	 */
	private void getPublicproductListData() {
		pb_loading.setVisibility(View.VISIBLE);
		final int from = begin;
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendMessage(handler.obtainMessage(1, from, 0,
						ProductApi.getPublicproductListData(userId,from, count)));
			}
		}).start();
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
	private void setData() {
		// isMore is re-armed even when resp or its list is null; in that case the list and the
		// footer are left unchanged.
		isMore = 0;
		lv_data.onRefreshComplete();
		pb_loading.setVisibility(View.GONE);
		if(resp!=null&&resp.getList()!=null){
			if(begin == 0){
				product_list.addAll(resp.getList());
				count_get = resp.getList().size();
			}else{
				product_list.addAll(resp.getList());
				count_get += resp.getList().size();
			}
			
			// resp.getCount() is used as the full total. With 23 in all, pages of 10, 10 and 3
			// bring product_list to 23 and switch the footer to finished. A first page that
			// already holds everything hides the footer.
			if(product_list.size()>= resp.getCount()){
				LoadData.loadOver(loadView, loading, load_over);
				if(begin == 0) loadView.setVisibility(View.GONE);
			}else{
				LoadData.loading(loadView, loading, load_over);
			}
			
			adapter.setData(product_list);
			adapter.notifyDataSetChanged();
		}
		
	}
	static class MyHandler extends Handler {  
        WeakReference<TieMyActivity> mActivity;  
        MyHandler(TieMyActivity activity) {  
         mActivity = new WeakReference<TieMyActivity>(activity);  
        }
		@Override  
        public void handleMessage(Message msg) {  
         TieMyActivity theActivity = mActivity.get();  
         if (theActivity == null) {
             return;
         }
         switch (msg.what) {  
			case 1:
				// A page asked for at another offset, such as a next page overtaken by a refresh,
				// is dropped.
				if (msg.arg1 == theActivity.begin) {
					theActivity.resp = (ProductResp) msg.obj;
					theActivity.setData();
				}
				break;
			case 2:
				// The next page starts where the items received so far end.
				theActivity.begin = theActivity.count_get;
				if(theActivity.type == 2){
					theActivity.getCollectproductListData();
			    }else{
			    	theActivity.getPublicproductListData();
			    }
				break;
		 default:  
		         break;  
     }   
     super.handleMessage(msg);  
        }  
   }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Two less than the last visible position. With firstVisibleItem 3 and 9 rows visible,
		// lastItem is 10, which matches count_get 10 after one full page.
		lastItem = firstVisibleItem + visibleItemCount - 1 - 1;
		lv_data.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// More is requested only while count_get is a multiple of 10. At 23 items, 23 % 10 is 3,
		// so no further request is sent.
		if (lastItem == count_get && count_get > 0&&count_get % 10 ==0){
		if (scrollState == SCROLL_STATE_IDLE) {
				LoadData.loading(loadView, loading, load_over);
				if(isMore==0){
					isMore = 1;
					handler.sendEmptyMessage(2);
				}
			}
		}
		// The list is told the scroll state on every change, whether or not a page was requested.
		lv_data.setCurrentScrollState(scrollState);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				begin = 0;
				count = 10;
				pb_loading.setVisibility(View.VISIBLE);
				if(type == 2){
					product_list = new ArrayList<Product>();
					getCollectproductListData();
			    }else{
			    	product_list = new ArrayList<Product>();
			    	getPublicproductListData();
			    }
			}
			break;
		}
	}
}
