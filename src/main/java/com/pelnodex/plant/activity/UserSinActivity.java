/*
 * Edits the signature. The field starts with the launching intent's "sin" extra. Save returns
 * non-empty text under "sin" with RESULT_OK, and Cancel closes with no result. UserDetailActivity
 * reads the same key in onActivityResult.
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

public class UserSinActivity extends Activity implements View.OnClickListener {
	private final String mPageName = "用户签名";

	private Button btn_left, btn_right;

	private TextView title;

	private EditText et_sin;

	private String sin;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_sin);

		btn_left = (Button) findViewById(R.id.btn_left);
		title = (TextView) findViewById(R.id.title);
		btn_right = (Button) findViewById(R.id.btn_right);
		et_sin = (EditText) findViewById(R.id.et_sin);

		btn_left.setText(getResources().getString(R.string.text_cancel));
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(
				R.string.text_user_name_set_sin));

		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right
				.setText(getResources().getString(R.string.text_save));
		btn_right.setOnClickListener(this);
		// Requires extras on the launching intent; a null "sin" value just leaves the field blank.
		sin = this.getIntent().getExtras().getString("sin");
		et_sin.setText(sin);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			// An empty field keeps the screen open and returns nothing; otherwise the text goes
			// back under the "sin" key the caller reads.
			if (!StringUtil.isEmpty(et_sin.getText().toString())) {
				Intent intent = new Intent();
				intent.putExtra("sin", et_sin.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.btn_left:
			// Leaves RESULT_CANCELED, which the caller ignores, so the signature stays as it was.
			finish();
			break;
		}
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
}
