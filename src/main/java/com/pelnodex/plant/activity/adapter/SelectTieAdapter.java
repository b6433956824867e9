package com.pelnodex.plant.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnodex.plant.R;
import com.pelnodex.plant.activity.domain.TieTypeInfo;

/**
 * The post types to choose from; a tap on a child type returns it as "tieTypeInfo" with RESULT_OK.
 */
public class SelectTieAdapter extends TieAdapter {

	public SelectTieAdapter(Activity context) {
		super(context);
		groupLayout = R.layout.select_tie_group;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.select_tie_child_item, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.tv_typeTitle);
		TieTypeInfo info = data.get(groupPosition).get(childPosition);
		title.setText(info.getTypeTitle());
		title.setTag(info);
		title.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("tieTypeInfo", (TieTypeInfo) v.getTag());
		intent.putExtras(bundle);
		context.setResult(Activity.RESULT_OK, intent);
		context.finish();
	}
}
