/*
 * Edits one block of post text and hands it back to the caller under the content extra. A content
 * extra in the starting intent fills the field for editing. The add button returns RESULT_OK only
 * when the text is non-empty, while back closes the screen without setting a result, so callers
 * that check for RESULT_OK ignore it.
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

/**
 * 添加帖子文字类容
 * 
 */
public class TieAddTextActivity extends Activity implements View.OnClickListener {

	private Button right_btn; // 添加按钮
	private TextView tv_title;// 添加文字
	private TextView tv_back;// 发布
	private EditText et_data; // 内容
	private final String mPageName = "添加文字";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tie_add);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_title = (TextView) findViewById(R.id.title);
		right_btn = (Button) findViewById(R.id.btn_right);
		et_data = (EditText) findViewById(R.id.et_data);

		right_btn.setText(this.getResources().getString(R.string.text_add));
		right_btn.setOnClickListener(this);
		right_btn.setVisibility(View.VISIBLE);
		tv_title.setText(this.getResources().getString(
				R.string.text_text_content));
		tv_back.setText(this.getResources().getString(
				R.string.text_public_long_tie));
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(this);

		if (getIntent().getExtras() != null) {
			// An existing block's text is loaded here for editing. Without extras, the field
			// starts blank.
			et_data.setText(getIntent().getExtras().getString("content"));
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
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_right:
			// Empty input does nothing, so the screen stays open and no result is set.
			if (!StringUtil.isEmpty(et_data.getText().toString())) {
				Intent intent = new Intent();
				intent.putExtra("content", et_data
						.getText().toString());
				this.setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

}
