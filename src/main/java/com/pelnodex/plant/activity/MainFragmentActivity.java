/*
 * Main screen with three bottom tabs, each backed by a fragment class, plus a version check at
 * startup. onCreate fills the tab titles and the fragment list before initView builds one tab per
 * list entry. getVersion then turns the installed version name into a number and asks SystemApi
 * for version news on a worker thread. The reply comes back through the handler to dealVersion,
 * which may open an update dialog.
 */
package com.pelnodex.plant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelnodex.plant.R;
import com.pelnodex.plant.activity.fragment.TieFragment;
import com.pelnodex.plant.activity.fragment.TodayFragment;
import com.pelnodex.plant.activity.fragment.UserFragment;
import com.pelnodex.plant.api.SystemApi;
import com.pelnodex.plant.data.UpdateManager;
import com.pelnodex.plant.domain.resp.VersionResp;
import com.pelnodex.plant.utils.AndroidUtil;
import com.pelnodex.plant.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainFragmentActivity extends FragmentActivity {
    /**
     * Fragment Array
     */
    public List<Fragment> fragmentArray = new ArrayList<Fragment>();
    /**
     * TabHost
     */
    private FragmentTabHost mTabHost;
    /**
     * LayoutInflater
     */
    private LayoutInflater layoutInflater;

    /**
     * tab图片数组
     */
    private int[] mImageViewArray = { R.drawable.home_tab, R.drawable.topic_tab, R.drawable.my_tab };
    
    private Handler handler;
    
    /**
     * tab标题数组
     */
    private String[] mTextviewArray = new String[3];	
    
    /**
     * Version reply, written by the worker thread and read in dealVersion after message 1.
     */
    private VersionResp resp;
    
    /**
     * Numeric version sent to the server; it stays 0 when the version name has neither two nor
     * three dot-separated parts.
     */
    private int versionCode;

	private final String mPageName = "tab";
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragment);
        handler = new MyHandler(this);
        
		// Titles, icons and fragments share an index: entry i of each makes tab i, so all three
		// must keep the same order.
		mTextviewArray[0] = getResources().getString(R.string.text_home_tab);
		mTextviewArray[1] = getResources().getString(R.string.text_topic_tab);
		mTextviewArray[2] = getResources().getString(R.string.text_my_tab);
        fragmentArray.add(new TodayFragment());
		fragmentArray.add(new TieFragment());
		fragmentArray.add(new UserFragment());
        initView();	
        MobclickAgent.setDebugMode(true);
    	MobclickAgent.openActivityDurationTrack(false);
    	MobclickAgent.updateOnlineConfig(this);
    	getVersion();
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
	private void getVersion() {
		// Weights each part of the version name by its position: "1.2.3" gives 100+20+3 = 123 and
		// "2.5" gives 25. A part that is not a number makes Integer.valueOf throw.
		String[] vs = AndroidUtil.getCurrentVersion(this).split("\\.");
		if (vs.length == 3) {
			versionCode = Integer.valueOf(vs[0]) * 100 + Integer.valueOf(vs[1]) * 10 + Integer.valueOf(vs[2]);
		} else if (vs.length == 2) {
			versionCode = Integer.valueOf(vs[0]) * 10 + Integer.valueOf(vs[1]);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				resp = SystemApi.getVersion(versionCode);
				handler.sendEmptyMessage(1);
			}
		}).start();
	}
	
	private void dealVersion() {
		// succ 1 needs nothing. Codes 2 and 3 both open an update dialog for the returned URL and
		// differ only in the boolean given to UpdateManager. Other codes, or an empty URL, show
		// nothing.
		if (resp != null && resp.getSucc() != 1) {
			if (!StringUtil.isEmpty(resp.getUrl())) {
				if (resp.getSucc() == 2) {
					UpdateManager manager = new UpdateManager(this, resp.getUrl(), true);
					manager.showNoticeDialog();
				} else if (resp.getSucc() == 3) {
					UpdateManager manager = new UpdateManager(this, resp.getUrl(), false);
					manager.showNoticeDialog();
				}
			}
		}
	}
	
	/**
     * 初始化组件
     */
	private void initView(){
		// 实例化布局对象
		layoutInflater = LayoutInflater.from(this);
                
		// 实例化TabHost对象，得到TabHost
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		// realtabcontent is the container where the tab host places the selected tab's fragment.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);	
                
		// 得到fragment的个数
		int count = fragmentArray.size();	
                
		// Each tab's tag is its title, and only the class of each list instance is handed to
		// addTab, so the tab host builds its own fragments from those classes.
		for(int i = 0; i < count; i++){	
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray.get(i).getClass(), null);
		}
	}
                
	/**
     * 给Tab按钮设置图标和文字
     */
	private View getTabItemView(int index){
		// Inflated without a parent; the returned view becomes the tab's indicator.
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
                        
		TextView tv_tab = (TextView) view.findViewById(R.id.tv_tab);
		tv_tab.setText(mTextviewArray[index]);
		// The icon is drawn above the title text.
		tv_tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(mImageViewArray[index]), null, null);
		return view;
	}
	
	/**
	 * Passes the call to FragmentActivity, which routes results of requests that fragments started
	 * back to those fragments.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Runs on the main thread where it was created and holds the activity weakly; message 1 leads
	 * to dealVersion.
	 */
	static class MyHandler extends Handler {

		WeakReference<MainFragmentActivity> mActivity;

		MyHandler(MainFragmentActivity activity) {
			mActivity = new WeakReference<MainFragmentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final MainFragmentActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				theActivity.dealVersion();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

}
