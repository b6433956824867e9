/*
 * Lets the user pick a sex. Man returns "1" and female returns "2" under "sex" with RESULT_OK, and
 * the back button closes with no result. UserDetailActivity saves the returned code and displays
 * it.
 */
package com.pelnodex.plant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelnodex.plant.R;

public class UserSetSexActivity extends Activity implements View.OnClickListener {
	private final String mPageName = "用户性别";

	private Button btn_left;

	private TextView title;

	private TextView tv_man, tv_femal;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_set_sex);

		btn_left = (Button) findViewById(R.id.btn_left);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(
				R.string.text_user_name_set_sex));
		tv_man = (TextView) findViewById(R.id.tv_man);
		tv_femal = (TextView) findViewById(R.id.tv_femal);

		btn_left.setText(getResources().getString(R.string.text_cancel));
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(this);
		tv_man.setOnClickListener(this);
		tv_femal.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 多统计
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
		case R.id.btn_left:
			// No setResult is called, so the caller sees RESULT_CANCELED and keeps the current
			// sex.
			finish();
			break;
		case R.id.tv_man:
			back("1");
			break;
		case R.id.tv_femal:
			back("2");
			break;
		}
	}

	/**
	 * Sends the code back and finishes at once, so one tap both chooses and saves; for example,
	 * tapping female returns "2".
	 */
	private void back(String sex) {
		Intent intent = new Intent();
		intent.putExtra("sex", sex);
		setResult(RESULT_OK, intent);
		finish();
	}
}
