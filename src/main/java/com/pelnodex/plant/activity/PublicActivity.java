/*
 * Builds a long post from an ordered list of text and image blocks and publishes it. The blocks
 * live in PublicAdapter's list, with type 0 for text and type 1 for an image URL. onActivityResult
 * appends, inserts or replaces blocks, either at the end or at adapter.getPosition(), depending on
 * the request code. Picked images are compressed to Base64 and uploaded on a worker thread, and
 * MyHandler brings the returned URL back to the main thread as message 1 or 3. Publishing turns
 * the blocks into a JSON array and sends it with the title and type id on another thread, after
 * which message 2 leads to afterSave.
 */
package com.pelnodex.plant.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.umeng.analytics.MobclickAgent;
import com.pelnodex.plant.R;
import com.pelnodex.plant.activity.adapter.PublicAdapter;
import com.pelnodex.plant.activity.domain.ProductPublic;
import com.pelnodex.plant.activity.domain.TieTypeInfo;
import com.pelnodex.plant.api.ProductApi;
import com.pelnodex.plant.domain.resp.BaseResp;
import com.pelnodex.plant.utils.AndroidUtil;
import com.pelnodex.plant.utils.BitmapHelp;
import com.pelnodex.plant.utils.BitmapUtil;
import com.pelnodex.plant.utils.StringUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 专门发布帖子
 */
@SuppressLint("HandlerLeak")
public class PublicActivity extends Activity implements View.OnClickListener {

	private Button btn_left;
	private Button btn_right;
	private TextView title;
	private ProgressBar pb_loading;
	private TextView tv_tie_type; // 帖子类型
	private EditText et_name; // 标题
	private Button btn_add_album;
	private Button btn_add_text;

	private ListView ll_data;
	private PublicAdapter adapter;
	/**
	 * Public and handed to the adapter through setBitmapUtils, so list rows load images with the
	 * decode settings chosen in onCreate.
	 */
	public BitmapUtils bitmapUtils;
	/**
	 * Holds the URL of the latest finished upload. MyHandler sets it just before setImage or
	 * setInsertImage reads it.
	 */
	private String image_url;
	/**
	 * Rebuilt from the blocks on each publish tap. The save thread reads it as a string.
	 */
	private JsonArray jArray = new JsonArray();
	/**
	 * Working list that result handlers change before passing it to adapter.setData. A publish tap
	 * replaces it with adapter.getData().
	 */
	private List<ProductPublic> paramList = new ArrayList<ProductPublic>();

	/**
	 * Created in onCreate on the main thread, so every message it receives is handled there.
	 */
	private Handler handler;
	/**
	 * Written by the save thread before it sends message 2, and read in afterSave.
	 */
	private BaseResp resp;
	/**
	 * Type id sent with the post. It comes from the starting intent or from request code 1.
	 */
	private String tie_type;

	private final String mPageName = "发布";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public);
		handler = new MyHandler(this);
		jArray = new JsonArray();
		// Decoded images use RGB_565 and are capped at a scaled-down screen size, which keeps list
		// thumbnails small.
		if (bitmapUtils == null) {
			bitmapUtils = BitmapHelp.getBitmapUtils(this);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(this).scaleDown(3));
		}

		ll_data = (ListView) findViewById(R.id.ll_data);
		adapter = new PublicAdapter(PublicActivity.this);
		ll_data.setAdapter(adapter);
		adapter.setBitmapUtils(bitmapUtils);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		title = (TextView) findViewById(R.id.title);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		tv_tie_type = (TextView) findViewById(R.id.tv_tie_type);
		et_name = (EditText) findViewById(R.id.et_name);
		btn_add_album = (Button) findViewById(R.id.btn_add_album);
		btn_add_text = (Button) findViewById(R.id.btn_add_text);
		btn_left.setText(getResources().getString(R.string.text_cancel));
		btn_left.setOnClickListener(this);
		btn_left.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);
		btn_right.setText(getResources().getString(R.string.text_public));
		btn_right.setVisibility(View.VISIBLE);
		title.setText(getResources().getString(R.string.text_public_long_tie));
		tv_tie_type.setOnClickListener(this);
		btn_add_album.setOnClickListener(this);
		btn_add_text.setOnClickListener(this);

		// When extras are present they are expected to hold a tieTypeInfo entry, which pre-selects
		// the type. Publish checks the label text, not tie_type.
		if (getIntent().getExtras() != null) {
			TieTypeInfo tInfo = (TieTypeInfo) getIntent().getExtras()
					.getSerializable("tieTypeInfo");
			tv_tie_type.setText(tInfo.getTypeTitle());
			this.tie_type = tInfo.getTypeId();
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
		// Each launch uses its own request code, which onActivityResult matches: 1 for type, 2 for
		// album and 3 for new text.
		case R.id.tv_tie_type:// 选择帖子类型
			Intent intent = new Intent(PublicActivity.this,
					SelectTieTypeActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_add_album:// 从图库添加
			getImageFromAlbum();
			break;
		case R.id.btn_add_text: {
			Intent intent2 = new Intent(PublicActivity.this,
					TieAddTextActivity.class);
			startActivityForResult(intent2, 3);
			break;
		}
		case R.id.btn_right:// 发布
			// The title is checked first and then the type label, so only one toast shows per tap.
			if (StringUtil.isEmpty(et_name.getText().toString())) {
				Toast.makeText(PublicActivity.this, "请设置作品名称",
						Toast.LENGTH_LONG).show();
			} else if (StringUtil.isEmpty(tv_tie_type.getText().toString())) {
				Toast.makeText(PublicActivity.this, "请设置帖子类型",
						Toast.LENGTH_LONG).show();
			} else {
				// Each block becomes {type, content, place}, with place set to its index as a
				// string. For example, a text block followed by an image gives
				// [{"type":"0","content":text,"place":"0"},{"type":"1","content":url,"place":"1"}].
				// An empty list sends [].
				paramList = adapter.getData();
				jArray = new JsonArray();
				if (paramList != null && paramList.size() > 0) {
					for (int i = 0; i < paramList.size(); i++) {
						JsonObject jObject = new JsonObject();
						jObject.addProperty("type",
								paramList.get(i).getType() + "");
						jObject.addProperty("content", paramList.get(i)
								.getContent());
						jObject.addProperty("place", i + "");
						jArray.add(jObject);
					}
				}
				// save runs only after jArray has been rebuilt above, because the worker thread
				// serializes it as it stands.
				save();
			}
			break;
		case R.id.btn_left:// 取消
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Codes 1 to 3 answer this class's own launches. Codes 4 to 8 act on the block at
		// adapter.getPosition().
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					TieTypeInfo tInfo = (TieTypeInfo) data.getExtras()
							.getSerializable("tieTypeInfo");
					tv_tie_type.setText(tInfo.getTypeTitle());
					this.tie_type = tInfo.getTypeId();
				}
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					ContentResolver cr = this.getContentResolver();
					Bitmap bitmap = null;
					try {
						bitmap = BitmapUtil.getBitmap(cr, uri);
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(this, "设置图像失败", Toast.LENGTH_LONG).show();
					}
					if (bitmap != null) {
						upImageProduct(bitmap);
					}
				}
			}
			break;
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String content = data.getExtras().getString("content");
					// New text is appended with type 0, and the list scrolls to the last row.
					ProductPublic p = new ProductPublic(0, content);
					paramList.add(p);
					adapter.setData(paramList);
					adapter.notifyDataSetChanged();
					ll_data.setSelection(paramList.size() - 1);
					AndroidUtil.setListViewHeightBasedOnChildren(ll_data);
				}
			}
			break;
		case 4:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					ContentResolver cr = this.getContentResolver();
					Bitmap bitmap = null;
					try {
						bitmap = BitmapUtil.getBitmap(cr, uri);
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(this, "设置图像失败", Toast.LENGTH_LONG).show();
					}
					if (bitmap != null) {
						// Setting the flag before the upload makes setImage overwrite the selected
						// block instead of appending a new one.
						adapter.setChange_album(true);
						upImageProduct(bitmap);
					}
				}
			}
			break;
		case 5:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String content = data.getExtras().getString("content");
					ProductPublic p = new ProductPublic(0, content);
					// Inserts the text before the selected row and shifts the later rows down.
					paramList.add(adapter.getPosition(), p);
					adapter.setData(paramList);
					adapter.notifyDataSetChanged();
					ll_data.setSelection(adapter.getPosition());
					AndroidUtil.setListViewHeightBasedOnChildren(ll_data);
				}
			}
			break;
		case 6:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				Bitmap bitmap = null;
				try {
					bitmap = BitmapUtil.getBitmap(cr, uri);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "设置图像失败", Toast.LENGTH_LONG).show();
				}
				if (bitmap != null) {
					insertImageProduct(bitmap);
				}
			}
			break;
		case 7:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String content = data.getExtras().getString("content");
					ProductPublic p = new ProductPublic(0, content);
					// Replaces the selected block in place with the edited text.
					paramList.set(adapter.getPosition(), p);
					adapter.setData(paramList);
					adapter.notifyDataSetChanged();
					ll_data.setSelection(adapter.getPosition());
					AndroidUtil.setListViewHeightBasedOnChildren(ll_data);
				}
			}
			break;
		case 8:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// The blocks do not change here; only the scroll position and the height are
					// refreshed.
					ll_data.setSelection(adapter.getPosition());
					AndroidUtil.setListViewHeightBasedOnChildren(ll_data);
				}
			}
			break;
		default:
			break;
		}
	}

	protected void getImageFromAlbum() {
		// Opens a content picker for any image type, and its result returns under request code 2.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// 设置文件类型
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * 上传图片（新增或修改）
	 * 
	 * @param bitmap
	 */
	private void upImageProduct(Bitmap bitmap) {
		pb_loading.setVisibility(View.VISIBLE);
		final String image_data = BitmapUtil.getCompressedBase64Image(bitmap);
		// The file name joins the device id, the current time in milliseconds and the suffix
		// android.jpg.
		final String name = AndroidUtil.getImeiId(this)
				+ System.currentTimeMillis() + "android.jpg";
		// The upload runs off the main thread. The URL comes back in message 1, whose handler
		// stores it in image_url on the main thread, so uploads running at once keep their own URL.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendMessage(handler.obtainMessage(1, ProductApi.upImageProduct(image_data, name)));
			}
		}).start();
	}

	/**
	 * 添加图片
	 * 
	 * @param bitmap
	 */
	private void insertImageProduct(Bitmap bitmap) {
		pb_loading.setVisibility(View.VISIBLE);
		final String image_data = BitmapUtil.getCompressedBase64Image(bitmap);
		final String name = AndroidUtil.getImeiId(this)
				+ System.currentTimeMillis() + "android.jpg";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This is the same upload as upImageProduct, but message 3 sends the URL to
				// setInsertImage, which inserts the image instead of appending or replacing it.
				handler.sendMessage(handler.obtainMessage(3, ProductApi.upImageProduct(image_data, name)));
			}
		}).start();
	}

	private void setImage() {
		// When the replace flag is set, the URL overwrites the content of the selected block and
		// the flag is cleared. Otherwise a type 1 block is appended.
		if (adapter.isChange_album()) {// 修改
			adapter.getData().get(adapter.getPosition()).setContent(image_url);
			adapter.setChange_album(false);
		} else {// 新素材
			ProductPublic p = new ProductPublic(1, image_url);
			paramList.add(p);
			adapter.setData(paramList);
		}
		adapter.notifyDataSetChanged();
		ll_data.setSelection(adapter.getPosition());
		AndroidUtil.setListViewHeightBasedOnChildren(ll_data);
		pb_loading.setVisibility(View.GONE);
	}

	private void setInsertImage() {
		ProductPublic p = new ProductPublic(1, image_url);
		// The image lands at the selected index. For example, position 2 in a four-block list puts
		// the image at index 2 and moves the old blocks 2 and 3 to indexes 3 and 4.
		paramList.add(adapter.getPosition(), p);
		adapter.setData(paramList);
		adapter.notifyDataSetChanged();
		ll_data.setSelection(adapter.getPosition());
		AndroidUtil.setListViewHeightBasedOnChildren(ll_data);
		pb_loading.setVisibility(View.GONE);
	}

	private void save() {
		pb_loading.setVisibility(View.VISIBLE);
		// The credentials are read from stored values under the keys userId and token on the main
		// thread, before the worker starts.
		final String userId = AndroidUtil.getStringByKey(this, "userId");
		final String token = AndroidUtil.getStringByKey(this, "token");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The title is read from the EditText on the worker thread. The call's reply,
				// which may be null, is kept in resp for afterSave.
				resp = ProductApi.publicProduct(userId, token, tie_type, et_name
						.getText().toString(), jArray.toString());
				handler.sendEmptyMessage(2);
			}
		}).start();
	}

	private void afterSave() {
		// Succ 1 means the post was accepted, and the caller receives RESULT_OK. Any other value
		// shows the server's des text and keeps the screen open, as does no reply at all.
		pb_loading.setVisibility(View.GONE);
		if (resp != null) {
			if (resp.getSucc() == 1) {
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				Toast.makeText(this, resp.getDes(), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "发布失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Holds the activity weakly, so a pending upload or save reply does not keep a closed screen
	 * in memory.
	 */
	static class MyHandler extends Handler {
		WeakReference<PublicActivity> mActivity;

		MyHandler(PublicActivity activity) {
			mActivity = new WeakReference<PublicActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PublicActivity theActivity = mActivity.get();
			// Once the activity has been collected, late replies are dropped.
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			// Message 1 carries an uploaded URL for appending or replacing, message 2 signals that
			// the save finished, and message 3 carries a URL for inserting. An empty URL hides the
			// spinner and leaves the blocks unchanged.
			case 1:
				theActivity.image_url = (String) msg.obj;
				if (StringUtil.isEmpty(theActivity.image_url)) {
					Toast.makeText(theActivity, "设置图像失败",
							Toast.LENGTH_LONG).show();
					theActivity.pb_loading.setVisibility(View.GONE);
				} else {
					theActivity.setImage();
				}
				break;
			case 2:
				theActivity.afterSave();
				break;
			case 3:
				theActivity.image_url = (String) msg.obj;
				if (StringUtil.isEmpty(theActivity.image_url)) {
					Toast.makeText(theActivity, "设置图像失败",
							Toast.LENGTH_LONG).show();
					theActivity.pb_loading.setVisibility(View.GONE);
				} else {
					theActivity.setInsertImage();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
}
