/*
 * Second step of phone login: it takes the phone number passed in by the caller, lets the user ask
 * for a new SMS code after a 60-second wait, and submits the code once six characters are typed.
 * Worker threads call UserApi and leave their result in the fields code or user, then post a
 * message whose arg1 picks the handler branch: 2 for a countdown tick, 3 for a code reply, 4 for a
 * login reply. The countdown starts from the send time kept in MyApplication, so reopening the
 * screen keeps the same window. A successful login saves the user id and token and returns the
 * User with RESULT_OK.
 */
package com.pelnodex.plant.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.pelnodex.plant.activity.domain.Code;
import com.pelnodex.plant.activity.domain.User;
import com.pelnodex.plant.api.UserApi;
import com.pelnodex.plant.utils.AndroidUtil;
import com.pelnodex.plant.utils.StringUtil;

import java.lang.ref.WeakReference;

public class CodeActivity extends Activity implements View.OnClickListener {

	private TextView tv_back;
	private TextView title;
	private TextView tv_phone_num;
	private Button bt_get_code;
	private TextView tv_get_time;
	private EditText et_code;
	private ProgressBar pb_loading;
	private MyApplication app;
	private Code code;
	private User user;
	/**
	 * Last six-character input, read by the login thread started in doLogin.
	 */
	private String code_data;
	
	private Handler handler;
	
	/**
	 * Length in seconds of the running countdown; the handler ends the countdown when a tick
	 * number equals it.
	 */
	private int long_to;
	private String phone;

	private final String mPageName = "验证码";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code);
		app = (MyApplication) getApplication();
		handler = new MyHandler(this);
		// Analytics use manual page tracking: duration tracking per activity is off, and onResume
		// and onPause mark this page's start and end.
		MobclickAgent.setDebugMode(true);
    	MobclickAgent.openActivityDurationTrack(false);
    	MobclickAgent.updateOnlineConfig(this);
        
		initUI();
		tv_back.setVisibility(View.VISIBLE);
		
		tv_back.setText(getResources().getString(R.string.text_login));
		title.setText(getResources().getString(R.string.text_phone_code));
		bt_get_code.setOnClickListener(this);
		// The button starts disabled; the check below either enables it at once or starts a
		// countdown that enables it when the countdown ends.
		bt_get_code.setEnabled(false);
		tv_get_time = (TextView) findViewById(R.id.tv_get_time);
		// Expects a "phone" extra, which LoginActivity puts on both of its paths here.
		phone = getIntent().getExtras().getString("phone");
		
		// Seconds left of the 60-second resend window, counted from the send time kept in the
		// application. Example: a code sent 15000 ms ago gives -15000/1000 + 60 = 45. When 60 or
		// more seconds have passed the value is zero or less, and the button may be used at once.
		int last_get = (int) ((app.getGet_msg_time() - System.currentTimeMillis()) / 1000) + 60;
		if (last_get > 0) {
			send_message(last_get);
		} else {
			bt_get_code.setEnabled(true);
		}
		tv_phone_num.setText(StringUtil.formatPhone(phone));
		et_code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Login starts as soon as the text is exactly six characters; a later edit that
				// again leaves six characters starts another attempt unless doLogin sees a request
				// still running.
				if (!StringUtil.isEmpty(s.toString()) && s.toString().length() == 6) {
					code_data = s.toString();
					doLogin();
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
	
	public void setData(){
		// Runs on the main thread after getCode's worker finishes. A successful reply restarts a
		// full 60-second countdown; a failed or null reply re-enables the button so the user can
		// try again.
		if (code != null && code.getSucc() == 1) {
			send_message(60);
		} else {
			if (code != null) {
				Toast.makeText(this, code.getDes(), Toast.LENGTH_LONG).show();
			}
			bt_get_code.setEnabled(true);
		}
		pb_loading.setVisibility(View.GONE);
	}
	
	private void initUI() {
		
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
		bt_get_code = (Button) findViewById(R.id.bt_get_code);
		et_code = (EditText) findViewById(R.id.et_code);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_get_code:
			bt_get_code.setEnabled(false);
			getCode();
			
			break;
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * now is the number of seconds to count down. A thread posts one tick per second, and tick i+1
	 * is sent after i+1 seconds. With now = 3 the handler gets what = 1, 2 and 3: it shows 2 and
	 * then 1, and on 3 it brings the button back.
	 */
	private void send_message(int now) {
		long_to = now;
		bt_get_code.setEnabled(false);
		bt_get_code.setVisibility(View.INVISIBLE);
		tv_get_time.setText(now + getResources().getString(R.string.text_get_code_regin_next));
		tv_get_time.setVisibility(View.VISIBLE);
		Thread updatingThread = new Thread(new Runnable() {

			public void run() {
				for (int i = 0; i < long_to; i ++) {
					try {
						Thread.sleep(1000);
						Message msg = new Message();
						msg.arg1 = 2;
						// what carries the tick number and arg1 the message type, so the handler
						// reads them separately.
						msg.what = i + 1;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
		updatingThread.start();
	}
	
	private void getCode() {
		pb_loading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				// The result is left in the field, and setData reads it on the main thread once
				// message 3 arrives.
				code = UserApi.getCode(phone);
				Message msg = new Message();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private void doLogin() {
		// The visible progress bar serves as the in-flight flag, so a repeat six-character edit
		// during a request is ignored; afterLogin hides the bar again.
		if (pb_loading.getVisibility() != View.VISIBLE) {
			pb_loading.setVisibility(View.VISIBLE);
			// The IMEI is read here on the main thread and captured as final for the worker's
			// runnable.
			final String imeiId = AndroidUtil.getImeiId(this);
			new Thread(new Runnable() {
				public void run() {
					user = UserApi.validate(phone, code_data, imeiId);
					Message msg = new Message();
					msg.arg1 = 4;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	private void afterLogin() {
		pb_loading.setVisibility(View.GONE);
		if (user != null) {
			Toast.makeText(this, user.getDes(), Toast.LENGTH_LONG).show();
			if (user.getSucc() == 1) {
				// Stored for other screens; CommentActivity reads "userId" and "token" back to
				// sign its requests.
				AndroidUtil.saveStringByKey(this, "userId", user.getUserId());
				AndroidUtil.saveStringByKey(this, "token", user.getToken());
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user);
				intent.putExtras(bundle);
				// The User goes back in the "user" extra, which LoginActivity reads in
				// onActivityResult.
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	/**
	 * Created in onCreate, so it runs on the main thread and may touch views. It holds the
	 * activity weakly, so pending ticks don't keep a closed screen alive, and messages are dropped
	 * once the activity is collected.
	 */
	static class MyHandler extends Handler {

		WeakReference<CodeActivity> mActivity;

		MyHandler(CodeActivity activity) {
			mActivity = new WeakReference<CodeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final CodeActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			int type = msg.arg1;
			if (type == 2) {
				// The last tick restores the button. Earlier ticks show the seconds left: long_to
				// 60 and what 15 show 45.
				if (msg.what == theActivity.long_to) {
					theActivity.bt_get_code.setVisibility(View.VISIBLE);
					theActivity.bt_get_code.setEnabled(true);
					theActivity.tv_get_time.setVisibility(View.GONE);
				} else {
					theActivity.bt_get_code.setVisibility(View.GONE);
					theActivity.bt_get_code.setEnabled(false);
					theActivity.tv_get_time.setVisibility(View.VISIBLE);
					theActivity.tv_get_time.setText(theActivity.long_to-msg.what+theActivity.getResources().getString(R.string.text_get_code_regin_next));
				}
			}
			if (type == 3) {
				theActivity.setData();
			}
			if (type == 4) {
				theActivity.afterLogin();
			}
			
		}

	}
	
}
