package com.pelnodex.plant.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.pelnodex.plant.R;
import com.pelnodex.plant.activity.TieTypeActivity;
import com.pelnodex.plant.activity.domain.TieType;
import com.pelnodex.plant.activity.domain.TieTypeInfo;
import com.pelnodex.plant.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The post types of the topics tab; a tap on a child type opens its post list (TieTypeActivity).
 */
public class TieAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

	protected Activity context;
	protected List<TieType> data = new ArrayList<TieType>();
	protected int groupLayout = R.layout.tie_group_item;
	private BitmapUtils bitmapUtils;

	public TieAdapter(Activity context) {
		this.context = context;
	}

	public void setBitmapUtils(BitmapUtils bitmapUtils) {
		this.bitmapUtils = bitmapUtils;
	}

	public void setData(List<TieType> data) {
		this.data = data;
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return data.get(groupPosition).getSize();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(groupLayout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_typeTitle)).setText(data.get(groupPosition).getTypeTitle());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.tie_child_item, parent, false);
		}
		TieTypeInfo info = data.get(groupPosition).get(childPosition);
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_typeImageUrl);
		if (StringUtil.isEmpty(info.getTypeImageUrl())) {
			image.setImageResource(R.drawable.ic_default_image);
		} else {
			bitmapUtils.display(image, info.getTypeImageUrl());
		}
		((TextView) convertView.findViewById(R.id.tv_typeTitle)).setText(info.getTypeTitle());
		((TextView) convertView.findViewById(R.id.tv_typeDes)).setText(info.getTypeDes());
		View item = convertView.findViewById(R.id.rl_tie);
		item.setTag(info);
		item.setOnClickListener(this);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, TieTypeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("tieTypeInfo", (TieTypeInfo) v.getTag());
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
