/*
 * Shows the about screen, with a back link labelled as the "my" tab, an about-us title and the
 * app's version text; tapping the back link closes the screen.
 */
package com.pelnodex.plant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnodex.plant.R;
import com.pelnodex.plant.utils.AndroidUtil;

public class AboutActivity extends Activity implements View.OnClickListener {
	
	private TextView tv_back;
	private TextView title;
	private TextView tv_version;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		tv_back = (TextView) findViewById(R.id.tv_back);
		title = (TextView) findViewById(R.id.title);
		tv_version = (TextView) findViewById(R.id.tv_version);
		
		tv_back.setText(getResources().getString(R.string.text_my_tab));
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(this);
		title.setText(getResources().getString(R.string.text_about_us));
		// getCurrentVersion returns a String (MainFragmentActivity splits it), so prefixing ""
		// leaves the text as it is, and a null value would show as the word null.
		tv_version.setText("" + AndroidUtil.getCurrentVersion(this));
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
	
}
