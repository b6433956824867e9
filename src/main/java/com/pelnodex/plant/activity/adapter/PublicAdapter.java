/*
 * Shows the parts of a post being composed as a list, where each entry is either an image (type 1)
 * or a block of text, and lets the user edit them through bottom sheets. A tap on an entry stores
 * its index in position and then opens the image menu or the text menu. The menu buttons either
 * start a picker or the text editor for a result (request codes 4 to 7), or delete the entry in
 * place. The index saved on the tap is the one the delete handlers use and the one getPosition
 * returns, so a host handling a result can match it to an entry. The list returned by getData is
 * the same one the delete handlers shrink.
 */
package com.pelnodex.plant.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.pelnodex.plant.R;
import com.pelnodex.plant.activity.TieAddTextActivity;
import com.pelnodex.plant.activity.domain.ProductPublic;
import com.pelnodex.plant.utils.ScreenUtils;
import com.pelnodex.plant.widget.view.BottomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布详情adapter
 * 
 */
public class PublicAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity context;
	private List<ProductPublic> data;

	public PublicAdapter(Activity context) {
		super();
		this.context = context;
		this.data = new ArrayList<ProductPublic>();
	}

	/**
	 * Returns the live list, not a copy, so removals made from the menus show up here.
	 */
	public List<ProductPublic> getData() {
		return data;
	}

	public void setData(List<ProductPublic> data) {
		this.data = data;
	}

	/**
	 * Index of the entry last tapped, or 0 before the first tap.
	 */
	public int getPosition() {
		return position;
	}

	public BitmapUtils bitmapUtils;

	public void setBitmapUtils(BitmapUtils bitmapUtils) {
		this.bitmapUtils = bitmapUtils;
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

	// 更换相册
	private boolean change_album = false;

	public void setChange_album(boolean change_album) {
		this.change_album = change_album;
	}

	public boolean isChange_album() {
		return change_album;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.public_item, null);
			holder.tv_product_content = (TextView) convertView
					.findViewById(R.id.tv_product_content);

			holder.fl_image = (FrameLayout) convertView
					.findViewById(R.id.fl_image);
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ProductPublic pp = data.get(position);

		// Type 1 means content holds an image location to load; any other type shows content as
		// text. Both branches set visibility because a recycled row may last have shown the other
		// kind.
		if (pp.getType() == 1) {
			holder.fl_image.setVisibility(View.VISIBLE);
			holder.tv_product_content.setVisibility(View.GONE);
			bitmapUtils.display(holder.iv_image, pp.getContent());
			holder.fl_image.setOnClickListener(this);
			// The position is boxed into the tag so onClick can recover which entry the tapped row
			// shows.
			holder.fl_image.setTag(Integer.valueOf(position));

		} else {
			holder.fl_image.setVisibility(View.GONE);
			holder.tv_product_content.setVisibility(View.VISIBLE);
			holder.tv_product_content.setText(pp.getContent());
			holder.tv_product_content.setTag(Integer.valueOf(position));
			holder.tv_product_content.setOnClickListener(this);
		}

		return convertView;
	}

	/**
	 * Shared between onClick and the dialog handlers. It is written on each tap and read later
	 * when a menu button is pressed, so it always names the entry whose menu is open.
	 */
	private int position;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_product_content:
			// Both cases record the index first, because the menu handlers read position instead
			// of taking it as an argument.
			position = (Integer) v.getTag();
			clickText(this);
			break;
		case R.id.fl_image:
			position = (Integer) v.getTag();
			clickImage(this);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击图片事件
	 */
	private void clickImage(final BaseAdapter adapter) {
		// Builds a bottom sheet as wide as the screen, with the preview animation, and opens it at
		// the bottom. clickText builds its own sheet the same way with a different layout.
		BottomDialog.Builder builder = new BottomDialog.Builder(context);

		View view_message = LayoutInflater.from(context).inflate(
				R.layout.public_image, null);
		builder.setContentView(view_message);
		final BottomDialog myDialog = builder.create();
		Window window = myDialog.getWindow();

		WindowManager.LayoutParams lp = myDialog.getWindow().getAttributes();
		lp.width = ScreenUtils.getScreenWidth(context); // 设置宽度
		myDialog.getWindow().setAttributes(lp);
		myDialog.getWindow().setWindowAnimations(R.style.AnimationPreview);
		myDialog.show();
		window.setGravity(Gravity.BOTTOM);
		TextView tv_change_album = (TextView) view_message
				.findViewById(R.id.tv_change_album);
		TextView tv_delete_album = (TextView) view_message
				.findViewById(R.id.tv_delete_album);
		TextView tv_add_text = (TextView) view_message
				.findViewById(R.id.tv_add_text);
		TextView tv_add_album = (TextView) view_message
				.findViewById(R.id.tv_add_album);
		TextView tv_cancel = (TextView) view_message
				.findViewById(R.id.tv_cancel);

		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();

			}
		});

		// 更换相册
		tv_change_album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks any app that can return an openable image. Request code 4 tells the host
				// the pick came from this button, and code 6 tells it the pick came from the
				// add-image buttons.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				intent.putExtra("return-data", true);
				context.startActivityForResult(intent, 4);
				myDialog.dismiss();
			}
		});

		tv_delete_album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Removes the entry at the stored index and redraws. For example, with three
				// entries and position 1, the former entry 2 becomes entry 1.
				data.remove(position);
				adapter.notifyDataSetChanged();
				myDialog.dismiss();
			}
		});

		// 插入文字
		tv_add_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the editor with no content extra, unlike the edit button in clickText.
				// Request code 5 is shared with the text menu's add button.
				Intent intent = new Intent(context, TieAddTextActivity.class);
				context.startActivityForResult(intent, 5);
				myDialog.dismiss();

			}
		});

		// 插入相册
		tv_add_album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				intent.putExtra("return-data", true);
				context.startActivityForResult(intent, 6);
				myDialog.dismiss();

			}
		});

	}

	/**
	 * 点击文字事件
	 * 
	 * @param adapter
	 */
	private void clickText(final BaseAdapter adapter) {
		BottomDialog.Builder builder = new BottomDialog.Builder(context);

		View view_message = LayoutInflater.from(context).inflate(
				R.layout.public_text, null);
		builder.setContentView(view_message);
		final BottomDialog myDialog = builder.create();
		Window window = myDialog.getWindow();

		WindowManager.LayoutParams lp = myDialog.getWindow().getAttributes();
		lp.width = ScreenUtils.getScreenWidth(context); // 设置宽度
		myDialog.getWindow().setAttributes(lp);
		myDialog.getWindow().setWindowAnimations(R.style.AnimationPreview);
		myDialog.show();
		window.setGravity(Gravity.BOTTOM);
		TextView tv_edit_text = (TextView) view_message
				.findViewById(R.id.tv_edit_text);
		TextView tv_delete_text = (TextView) view_message
				.findViewById(R.id.tv_delete_text);
		TextView tv_add_text = (TextView) view_message
				.findViewById(R.id.tv_add_text);
		TextView tv_text_add_album = (TextView) view_message
				.findViewById(R.id.tv_text_add_album);
		TextView tv_cancel = (TextView) view_message
				.findViewById(R.id.tv_cancel);

		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();

			}
		});

		// 更改文字
		tv_edit_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TieAddTextActivity.class);
				// Hands the tapped entry's current text to the editor under the key content.
				// Request code 7 lets the host tell an edit apart from an insert (5).
				intent.putExtra("content", data.get(position).getContent());
				context.startActivityForResult(intent, 7);
				myDialog.dismiss();
			}
		});

		tv_delete_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same removal as in the image menu, here acting on the text entry whose index was
				// stored on the tap.
				data.remove(position);
				adapter.notifyDataSetChanged();
				myDialog.dismiss();
			}
		});

		// 添加文字
		tv_add_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, TieAddTextActivity.class);
				context.startActivityForResult(intent, 5);
				myDialog.dismiss();

			}
		});

		// 文字中添加相册
		tv_text_add_album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择图片操作
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				intent.putExtra("return-data", true);
				context.startActivityForResult(intent, 6);
				myDialog.dismiss();
			}
		});

	}

	private class ViewHolder {
		private TextView tv_product_content;
		private FrameLayout fl_image;
		private ImageView iv_image;

	}

}
