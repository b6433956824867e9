/*
 * Posts a comment on a product, addressed to another user. The send button is enabled only while
 * the text box is not empty. A worker thread calls ProductApi.doComment with the stored user id
 * and token, and the handler passes the reply to setData on the main thread. On success the screen
 * returns RESULT_OK and closes; on failure it shows the server's message and stays open.
 */
package com.pelnodex.plant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelnodex.plant.R;
import com.pelnodex.plant.api.ProductApi;
import com.pelnodex.plant.domain.resp.BaseResp;
import com.pelnodex.plant.utils.AndroidUtil;
import com.pelnodex.plant.utils.StringUtil;

import java.lang.ref.WeakReference;

public class CommentActivity extends Activity implements View.OnClickListener {
	
	private TextView tv_back;
	private TextView title;
	private EditText et_comment;
	private Button bt_comment;
	private ProgressBar pb_loading;
	
	/**
	 * Reply to the last comment request, written by the worker thread and read in setData after
	 * message 1.
	 */
	private BaseResp resp;
	
	private Handler handler;
	private String comment = "";
	private String toUserId = "";
	private String productId = "";
	private final String mPageName = "评论";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_view);
		handler = new MyHandler(this);
		MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
        
		tv_back = (TextView) findViewById(R.id.tv_back);
		title = (TextView) findViewById(R.id.title);
		et_comment = (EditText) findViewById(R.id.et_comment);
		bt_comment = (Button) findViewById(R.id.bt_comment);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(this);
		tv_back.setText(getResources().getString(R.string.text_topic));
		title.setText(getResources().getString(R.string.text_comment));
		bt_comment.setOnClickListener(this);
		bt_comment.setEnabled(false);
		// Expects "toUserId" and "productId" extras, both passed unchanged to doComment.
		toUserId = getIntent().getExtras().getString("toUserId");
		productId = getIntent().getExtras().getString("productId");
		et_comment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button follows the text on every change, so clearing the box disables it
				// again.
				if (StringUtil.isEmpty(s.toString())) {
					bt_comment.setEnabled(false);
				} else {
					bt_comment.setEnabled(true);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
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
		case R.id.bt_comment:
			comment();
			break;
		case R.id.tv_back:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Reads the userId and token that CodeActivity saved after login. The request goes out only
	 * for non-empty text, which is checked here as well as by the button state.
	 */
	private void comment() {
		comment = et_comment.getText().toString();
		final String userId = AndroidUtil.getStringByKey(this, "userId");
		final String token = AndroidUtil.getStringByKey(this, "token");
		if (!StringUtil.isEmpty(comment)) {
			// The progress bar stays visible until setData hides it, whatever the reply.
			pb_loading.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {	
				@Override
				public void run() {
					resp = ProductApi.doComment(userId, token, toUserId, productId, comment);
					// what 1 is the only message the handler acts on, and it leads to setData.
					handler.sendEmptyMessage(1);
				}
			}).start();
		}
	}
	private void setData() {
		pb_loading.setVisibility(View.GONE);
		// A null reply only hides the progress bar; no message is shown and the screen stays open.
		if (resp != null) {
			if (resp.getSucc() == 1) {
				setResult(RESULT_OK);
				finish();
			}else{
				Toast.makeText(this, resp.getDes(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Runs on the main thread where it was created and holds the activity weakly; messages that
	 * arrive after the activity is collected are dropped.
	 */
	static class MyHandler extends Handler {

		WeakReference<CommentActivity> mActivity;

		MyHandler(CommentActivity activity) {
			mActivity = new WeakReference<CommentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final CommentActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				theActivity.setData();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}
}
