/*
 * Binds product comments to the rows of a list. Each row shows the commenter's avatar, name,
 * formatted time and text, and the text gets a reply label and the addressee's name when the
 * comment is aimed at another user. Tapping a row's comment icon stores that comment's author as
 * the reply target in toUserId. If no userId is stored, it then opens the login screen with
 * request code 3; otherwise it opens the comment editor with request code 2, passing the target
 * and the productId given through setProductId. Both results go back to the hosting Activity,
 * which can read the chosen target through getToUserId.
 */
package com.pelnodex.plant.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.pelnodex.plant.R;
import com.pelnodex.plant.activity.CommentActivity;
import com.pelnodex.plant.activity.LoginActivity;
import com.pelnodex.plant.activity.domain.ProductComment;
import com.pelnodex.plant.utils.AndroidUtil;
import com.pelnodex.plant.utils.DateUtil;
import com.pelnodex.plant.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论adapter
 * 
 */
public class CommentAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity context;
	private List<ProductComment> data;

	/**
	 * Reply target. It starts empty and is replaced by the author id of the last comment whose
	 * icon was tapped.
	 */
	private String toUserId = "";

	private String productId;

	public CommentAdapter(Activity context) {
		super();
		this.context = context;
		this.data = new ArrayList<ProductComment>();
	}

	/**
	 * Replaces the list reference instead of copying it. The caller still has to call
	 * notifyDataSetChanged before the list redraws.
	 */
	public void setData(List<ProductComment> data) {
		this.data = data;
	}

	public BitmapUtils bitmapUtils;

	public void setBitmapUtils(BitmapUtils bitmapUtils) {
		this.bitmapUtils = bitmapUtils;
	}
	
	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}
	
	public String getToUserId() {
		return toUserId;
	}
	
	public void setProductId(String productId) {
		this.productId = productId;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.comment_item, null);
			holder.iv_fromImageUrl = (ImageView) convertView
					.findViewById(R.id.iv_fromImageUrl);
			holder.iv_comment = (ImageView) convertView
					.findViewById(R.id.iv_comment);
			holder.tv_fromName = (TextView) convertView
					.findViewById(R.id.tv_fromName);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_comment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ProductComment pc = data.get(position);

		// Rows are recycled, so the avatar is set on every bind, either loaded from the URL or
		// reset to the default image. An avatar from an earlier row never stays on screen.
		if (!StringUtil.isEmpty(pc.getFromImageUrl())) {
			bitmapUtils.display(holder.iv_fromImageUrl, pc.getFromImageUrl());
		} else {
			holder.iv_fromImageUrl.setImageResource(R.drawable.ic_default_image_set);
		}
		
		// The comment rides on the icon's tag so the shared onClick can tell which row was tapped.
		holder.iv_comment.setTag(pc);
		holder.iv_comment.setOnClickListener(this);

		holder.tv_fromName.setText(pc.getFromName());

		holder.tv_time.setText(DateUtil.formatTime(pc.getTime()));
		// 如果有引用人不为空
		if (Integer.valueOf(pc.getToUserId()) > 0) {
			holder.tv_comment.setText(context.getResources().getString(
					R.string.text_reply)
					+ pc.getToName()
					+ ":"
					+ pc.getComment());
		} else {
			holder.tv_comment.setText(pc.getComment());
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_comment:
			ProductComment pc = (ProductComment) v.getTag();
			// This is set before the login check, so the target is kept even when the user is sent
			// to log in first.
			toUserId = pc.getFromUserId();
			String userId = AndroidUtil.getStringByKey(context, "userId");
			if(StringUtil.isEmpty(userId)) {
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivityForResult(intent, 3);
			} else {
				Intent intent = new Intent(context, CommentActivity.class);
				intent.putExtra("toUserId", toUserId);
				intent.putExtra("productId", productId);
				context.startActivityForResult(intent, 2);
			}
			break;
		}
	}

	private class ViewHolder {
		private ImageView iv_fromImageUrl;
		private TextView tv_fromName;
		private TextView tv_comment;
		private ImageView iv_comment;
		private TextView tv_time;

	}

}
