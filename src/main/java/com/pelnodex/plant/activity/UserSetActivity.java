/*
 * Edits the user's name. The field starts with the launching intent's "name" extra. Save returns
 * the entered text under "name" with RESULT_OK, and Cancel closes with no result, which
 * UserDetailActivity ignores.
 */
package com.pelnodex.plant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelnodex.plant.R;
import com.pelnodex.plant.utils.StringUtil;

public class UserSetActivity extends Activity implements View.OnClickListener {
	private final String mPageName = "设置姓名";

	private Button btn_left, btn_right;

	private TextView title;

	private EditText et_name;

	private String name;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_set);

		btn_left = (Button) findViewById(R.id.btn_left);
		title = (TextView) findViewById(R.id.title);
		btn_right = (Button) findViewById(R.id.btn_right);
		et_name = (EditText) findViewById(R.id.et_name);

		btn_left.setText(getResources().getString(R.string.text_cancel));
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.text_edit_user_name));

		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right
				.setText(getResources().getString(R.string.text_save));
		btn_right.setOnClickListener(this);

		// getExtras() is null when the launcher passes no extras, so this screen must be started
		// with a "name" extra, as UserDetailActivity does.
		name = this.getIntent().getExtras().getString("name");
		et_name.setText(name);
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
		case R.id.btn_right:
			// Text that StringUtil.isEmpty treats as empty keeps the screen open, so no blank name
			// is returned; clearing the field and pressing Save does nothing.
			if (!StringUtil.isEmpty(et_name.getText().toString())) {
				Intent intent = new Intent();
				intent.putExtra("name", et_name.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.btn_left:
			// Finishing without setResult leaves RESULT_CANCELED, so the caller changes nothing.
			finish();
			break;
		}
	}
}
