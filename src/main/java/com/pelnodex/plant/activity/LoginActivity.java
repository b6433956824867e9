/*
 * First step of phone login. The code button is enabled only while the field holds a phone number
 * by StringUtil.isPhoneNum. Tapping it either asks for a new SMS code, or goes straight to
 * CodeActivity if a code was sent less than 60 seconds ago. The send time is shared through
 * MyApplication, so CodeActivity can pick up the same countdown. When CodeActivity returns
 * RESULT_OK, the user id is saved and the result is passed to this screen's caller before it
 * closes.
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

public class LoginActivity extends Activity implements View.OnClickListener {
	
	private TextView title;
	private Button btn_left;
	private EditText et_phone;
	private Button bt_code;
	private TextView tv_login;
	private ProgressBar pb_loading;
	private MyApplication app;
	private Code code;
	
	private Handler handler;
	
	/**
	 * Number for the pending request, also handed to CodeActivity in the "phone" extra.
	 */
	private String phone;
	private final String mPageName = "登录";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		app = (MyApplication) getApplication();
		handler = new MyHandler(this);
		MobclickAgent.setDebugMode(true);
    	MobclickAgent.openActivityDurationTrack(false);
    	MobclickAgent.updateOnlineConfig(this);
        
		initUI();
		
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
	private void initUI() {
		
		title = (TextView) findViewById(R.id.title);
		btn_left = (Button) findViewById(R.id.btn_left);
		et_phone = (EditText) findViewById(R.id.et_phone);
		bt_code = (Button) findViewById(R.id.bt_code);
		tv_login = (TextView) findViewById(R.id.tv_login);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		
		title.setText(getResources().getString(R.string.text_login));
		btn_left.setText(getResources().getString(R.string.text_cancel));
		
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setText(getResources().getString(R.string.text_cancel));
		btn_left.setOnClickListener(this);
        et_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (StringUtil.isPhoneNum(s.toString())) {
					bt_code.setEnabled(true);
				} else {
					bt_code.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
        bt_code.setOnClickListener(this);
        bt_code.setEnabled(false);
        tv_login.setOnClickListener(this);
        tv_login.setVisibility(View.GONE);
	}
	
	private void getCode() {
		phone = et_phone.getText().toString();
		// phone is read from the field again, and nothing is sent for empty text.
		if (!StringUtil.isEmpty(phone)) {
			pb_loading.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				public void run() {
					code = UserApi.getCode(phone);
					// The reply is left in code; message 1 makes the handler call setData on the
					// main thread.
					handler.sendEmptyMessage(1);
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_code:
			bt_code.setEnabled(false);
			phone = et_phone.getText().toString();
			long now = System.currentTimeMillis();
			// Seconds since the last successful send. A send 75000 ms ago gives 75, which is 60 or
			// more, so a new code is requested. A send 20000 ms ago gives 20, so the earlier code
			// is reused and CodeActivity shows 40 seconds left.
			if ((now - app.getGet_msg_time()) / 1000 >= 60) {
				getCode();
			}else{
				bt_code.setEnabled(true);
				Intent intent = new Intent(LoginActivity.this, CodeActivity.class);
				intent.putExtra("phone", phone);
				// Request code 1 is the one onActivityResult handles.
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void setData() {
		pb_loading.setVisibility(View.GONE);
		// The button comes back whatever the reply, so a failed request can be retried.
		bt_code.setEnabled(true);
		if (code != null) {
			if (code.getSucc() == 1) {
				bt_code.setEnabled(true);
				// The send time is recorded only after a successful reply, so a failed request
				// does not start the 60-second window.
				app.setGet_msg_time(System.currentTimeMillis());
				Intent intent = new Intent(LoginActivity.this, CodeActivity.class);
				intent.putExtra("phone", phone);
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(this, code.getDes(), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// Relies on the "user" extra that CodeActivity puts in its result. The id is saved
				// again here, and the whole intent is forwarded to this screen's caller.
				AndroidUtil.saveStringByKey(this, "userId", ((User)data.getExtras().getSerializable("user")).getUserId());
				setResult(resultCode, data);
				finish();
			}
		default:
			break;
		}
		
	}
	
	/**
	 * Runs on the main thread where it was created and holds the activity weakly; message 1 leads
	 * to setData.
	 */
	static class MyHandler extends Handler {

		WeakReference<LoginActivity> mActivity;

		MyHandler(LoginActivity activity) {
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final LoginActivity theActivity = mActivity.get();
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
