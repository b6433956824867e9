/*
 * Fills a feed list with product posts. Each row shows the poster's avatar and name, the product
 * name and specification, the send time, the comment and collection counts, and up to three square
 * thumbnails taken from the post's image content. The thumbnail size comes from the width passed
 * to setWidth, so that value must be set before rows are drawn. Tapping a row opens the product
 * detail screen with the Product attached. It is started through the TodayFragment when one was
 * set, so the result returns there, and through the Activity otherwise.
 */
package com.pelnodex.plant.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.pelnodex.plant.R;
import com.pelnodex.plant.activity.ProductDetailActivity;
import com.pelnodex.plant.activity.domain.Product;
import com.pelnodex.plant.activity.domain.ProductContent;
import com.pelnodex.plant.activity.fragment.TodayFragment;
import com.pelnodex.plant.utils.DateUtil;
import com.pelnodex.plant.utils.ScreenUtils;
import com.pelnodex.plant.widget.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 花界今日adapter
 * 
 */
public class TodayAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity context;
	private List<Product> data;

	/**
	 * Total width in pixels split across three thumbnails. It stays 0 until setWidth is called,
	 * which gives zero-size images.
	 */
	private int width;

	private TodayFragment todayFragment;

	public void setTodayFragment(TodayFragment todayFragment) {
		this.todayFragment = todayFragment;
	}

	public TodayAdapter(Activity context) {
		super();
		this.context = context;
		this.data = new ArrayList<Product>();
	}

	public void setData(List<Product> data) {
		this.data = data;
	}

	public BitmapUtils bitmapUtils;

	public void setBitmapUtils(BitmapUtils bitmapUtils) {
		this.bitmapUtils = bitmapUtils;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so setData(null) shows an empty list instead of throwing
		// here.
		return data == null ? 0 : data.size();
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
					R.layout.today_item, null);
			holder.ll_product = (LinearLayout) convertView
					.findViewById(R.id.ll_product);
			holder.iv_header_image = (CircularImage) convertView
					.findViewById(R.id.iv_header_image);
			holder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_productName = (TextView) convertView
					.findViewById(R.id.tv_productName);
			holder.tv_specification = (TextView) convertView
					.findViewById(R.id.tv_specification);
			holder.ll_images = (LinearLayout) convertView
					.findViewById(R.id.ll_images);
			holder.tv_comment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			holder.tv_praise = (TextView) convertView
					.findViewById(R.id.tv_praise);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Product p = data.get(position);

		// The avatar is loaded on every bind, so a recycled row never keeps the previous poster's
		// picture.
		bitmapUtils.display(holder.iv_header_image, p.getUserImageUrl());

		holder.tv_user_name.setText(p.getUserName());
		holder.tv_productName.setText(p.getProductName());
		holder.tv_specification.setText(p.getSpecification());
		holder.tv_time.setText(DateUtil.formatTime(p.getSendTime()));

		holder.tv_comment.setText(p.getCommentCount() + "");
		holder.tv_praise.setText(p.getCollectionCount() + "");

		if (null != p.getProductContent() && p.getProductContent().size() > 0) {
			// Clears thumbnails left over from a recycled row before adding this post's images.
			holder.ll_images.removeAllViews();
			int total = 0;
			for (int i = 0; i < p.getProductContent().size(); i++) {
				ProductContent pc = p.getProductContent().get(i);
				// 展示笔记中图片
				if ("1".equals(pc.getType())) {
					total++;
					// total counts images only, so the loop stops on the fourth image and a row
					// never shows more than three.
					if (total > 3) {
						break;
					}
					ImageView iv = new ImageView(context);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setBackgroundResource(R.drawable.ic_default_image);
					// Each thumbnail is a square one third of width. For example, a width of 900
					// gives 300 by 300.
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width / 3,
							width / 3);
					// Margins put a 2 dp gap on the inner sides of the thumbnails: right on the
					// first, both sides on the second, left on the third.
					if (total == 1) {
						param.setMargins(0, 0, ScreenUtils.dip2px(context, 2),
								0);
					} else if (total == 2) {
						param.setMargins(ScreenUtils.dip2px(context, 2), 0,
								ScreenUtils.dip2px(context, 2), 0);
					} else {
						param.setMargins(ScreenUtils.dip2px(context, 2), 0, 0,
								0);
					}
					iv.setLayoutParams(param);
					bitmapUtils.display(iv, pc.getContent());
					holder.ll_images.addView(iv);
				}
			}
		} else {
			holder.ll_images.removeAllViews();
		}
		holder.ll_product.setOnClickListener(this);
		// The tag is refreshed on every bind so a recycled row opens the post it now shows.
		holder.ll_product.setTag(p);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_product:
			Product p = (Product) v.getTag();

			// 跳转商品详情
			Intent intent = new Intent(context, ProductDetailActivity.class);
			Bundle bundle = new Bundle();
			// putSerializable needs Product to be Serializable; the whole object goes to the
			// detail screen under the key product.
			bundle.putSerializable("product", p);
			intent.putExtras(bundle);
			// Starting through the fragment sends request code 1 to the fragment's
			// onActivityResult instead of the Activity's.
			if (null != todayFragment) {
				todayFragment.startActivityForResult(intent, 1);
			} else {
				context.startActivityForResult(intent, 1);
			}

			break;
		default:
			break;
		}
	}

	private class ViewHolder {
		private LinearLayout ll_product;
		private CircularImage iv_header_image;
		private TextView tv_user_name;
		private TextView tv_time;
		private TextView tv_productName;
		private TextView tv_specification;
		private TextView tv_comment;
		private TextView tv_praise;
		private LinearLayout ll_images;

	}

}
