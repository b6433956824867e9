/*
 * Edits an existing product as an ordered list of content items, where type 1 holds an image URL
 * and type 0 holds text, shown through PublicAdapter. onCreate unpacks the "product" extra into
 * paramList, and the buttons start pickers or text screens whose results onActivityResult routes
 * by request code. Images are compressed to Base64 and uploaded on a worker thread, and MyHandler
 * brings the returned URL back to the main thread to append, replace or insert a row. Publishing
 * turns the adapter's list into a JSON array, sends it with the name on a worker thread, and
 * message 2 then closes the screen or reports the error.
 */
package com.pelnodex.plant.activity;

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
import android.widget.LinearLayout;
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
import com.pelnodex.plant.activity.domain.Product;
import com.pelnodex.plant.activity.domain.ProductContent;
import com.pelnodex.plant.activity.domain.ProductPublic;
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
 * Request code 2 comes from getImageFromAlbum and 3 from the add-text button, while the branches
 * for 4 to 7 act at the index that adapter.getPosition() returns.
 */
public class ProductEditActivity extends Activity implements View.OnClickListener {

	/**
	 * Used both as the visible title and as the page name for analytics start and end tracking.
	 */
	private final String mPageName = "编辑";
	private LinearLayout ll_type;
	private Button btn_left, btn_right;
	private TextView title, tv_tie_type;
	private ListView ll_data;
	private ProgressBar pb_loading;

	private PublicAdapter adapter;
	private BaseResp resp;
	private EditText et_name;
	private Button btn_add_album, btn_add_text;
	/**
	 * Built once in onCreate and handed to the adapter, so the activity and its rows share one
	 * loader.
	 */
	public BitmapUtils bitmapUtils;

	/**
	 * Set by MyHandler from the upload reply and read straight after by setImage or
	 * setInsertImage.
	 */
	private String image_url;

	private String productId;

	private Handler handler;

	/**
	 * Rebuilt on each publish and read as a string by the save thread.
	 */
	private JsonArray jArray = new JsonArray();

	/**
	 * Handed to the adapter through setData, so each change here is followed by
	 * notifyDataSetChanged to redraw the rows.
	 */
	private List<ProductPublic> paramList = new ArrayList<ProductPublic>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public);

		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		ll_type.setVisibility(View.GONE);

		handler = new MyHandler(this);

		jArray = new JsonArray();

		// Requires the launching Intent to carry extras. A missing "product" value leaves the list
		// empty and productId null.
		Product product = (Product) getIntent().getExtras().getSerializable("product");

		// Loads in RGB_565, which stores two bytes per pixel, and caps decoded size at the screen
		// size scaled down by 3.
		if (bitmapUtils == null) {
			bitmapUtils = BitmapHelp.getBitmapUtils(this);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
		}

		ll_data = (ListView) findViewById(R.id.ll_data);
		adapter = new PublicAdapter(this);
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

		if (product != null) {
			productId = product.getProductId();
			et_name.setText(product.getProductName());
			// Only a type of exactly "1" becomes an image item, and any other value, null
			// included, becomes text. For example, types "1", "2", null map to 1, 0, 0.
			if (product.getProductContent() != null && product.getProductContent().size() > 0) {
				for (int i = 0; i < product.getProductContent().size(); i++) {
					ProductContent pc = product.getProductContent().get(i);

					if ("1".equals(pc.getType())) {
						ProductPublic p = new ProductPublic(1, pc.getContent());
						paramList.add(p);
					} else {
						ProductPublic p = new ProductPublic(0, pc.getContent());
						paramList.add(p);
					}
				}
			}
		}

		adapter.setData(paramList);
		adapter.notifyDataSetChanged();
		// Called after each change to the rows in this class, so the list's height keeps up with
		// its content.
		AndroidUtil.setListViewHeightBasedOnChildren(ll_data);

		btn_left.setText(getResources().getString(R.string.text_cancel));
		btn_left.setOnClickListener(this);
		btn_left.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);
		btn_right.setText(getResources().getString(R.string.text_public));
		btn_right.setVisibility(View.VISIBLE);
		title.setText(mPageName);
		tv_tie_type.setOnClickListener(this);
		btn_add_album.setOnClickListener(this);
		btn_add_text.setOnClickListener(this);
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
		case R.id.tv_tie_type:
			Intent intent = new Intent(this, SelectTieTypeActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_add_album:
			getImageFromAlbum();
			break;
		case R.id.btn_add_text:
			Intent intent1 = new Intent(this, TieAddTextActivity.class);
			startActivityForResult(intent1, 3);

			break;
		case R.id.btn_right:// 发布

			// An empty name stops publishing here with a message, and nothing is sent.
			if (StringUtil.isEmpty(et_name.getText().toString())) {
				Toast.makeText(this, "请设置作品名称", Toast.LENGTH_LONG).show();
			} else {
				// paramList is pointed at the adapter's own list, so edits made through the
				// adapter are the ones published.
				paramList = adapter.getData();
				jArray = new JsonArray();
				if (paramList != null && paramList.size() > 0) {
					for (int i = 0; i < paramList.size(); i++) {
						JsonObject jObject = new JsonObject();
						jObject.addProperty("type", paramList.get(i).getType() + "");
						jObject.addProperty("content", paramList.get(i).getContent());
						// Type and position are sent as strings. Two items give places "0" and
						// "1", and an image item gets type "1".
						jObject.addProperty("place", i + "");
						jArray.add(jObject);
					}
				}
				// Must follow the loop, because the save thread sends whatever jArray holds when
				// it runs.
				save();
			}

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		// The topic result is received but not used.
		case 1:// 选择话题
			break;
		case 2:// 获取相册图片

			// A cancelled pick or a missing Intent leaves the list unchanged.
			if (resultCode == RESULT_OK && data != null) {
				Uri originalUri = data.getData();
				ContentResolver cr = getContentResolver();
				Bitmap bitmap = null;
				try {
					// On IOException the bitmap stays null, so the upload below is skipped.
					bitmap = BitmapUtil.getBitmap(cr, originalUri);

				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "设置图像失败", Toast.LENGTH_LONG).show();
				}

				if (bitmap != null) {
					// The change_album flag is normally false here, so the uploaded image is
					// appended through setImage.
					upImageProduct(bitmap);
				}
			}

			break;
		case 3:// 添加文字

			if (resultCode == RESULT_OK && data != null) {
				String content = data.getExtras().getString("content");
				ProductPublic p = new ProductPublic(0, content);
				paramList.add(p);
				adapter.setData(paramList);
				adapter.notifyDataSetChanged();
				ll_data.setSelection(paramList.size() - 1);
				AndroidUtil.setListViewHeightBasedOnChildren(ll_data);
			}

			break;
		case 4:// 替换图片

			if (resultCode == RESULT_OK && data != null) {
				Uri originalUri = data.getData();
				ContentResolver cr = getContentResolver();
				Bitmap bitmap = null;
				try {
					bitmap = BitmapUtil.getBitmap(cr, originalUri);

				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "设置图像失败", Toast.LENGTH_LONG).show();
				}

				if (bitmap != null) {
					// Set before the upload so that setImage overwrites the content at
					// adapter.getPosition() instead of appending a new item.
					adapter.setChange_album(true);
					upImageProduct(bitmap);
				}
			}

			break;
		case 5:// 插入文字
			if (resultCode == RESULT_OK && data != null) {
				String content = data.getExtras().getString("content");
				ProductPublic p = new ProductPublic(0, content);
				// Inserts before the item at that index. Position 2 in a four-item list puts the
				// text at index 2 and moves the old items 2 and 3 to 3 and 4.
				paramList.add(adapter.getPosition(), p);
				adapter.setData(paramList);
				adapter.notifyDataSetChanged();
				ll_data.setSelection(adapter.getPosition());
				AndroidUtil.setListViewHeightBasedOnChildren(ll_data);
			}
			break;

		case 6:// 添加图片

			if (resultCode == RESULT_OK && data != null) {
				Uri originalUri = data.getData();
				ContentResolver cr = getContentResolver();
				Bitmap bitmap = null;
				try {
					bitmap = BitmapUtil.getBitmap(cr, originalUri);

				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "设置图像失败", Toast.LENGTH_LONG).show();
				}

				if (bitmap != null) {
					insertImageProduct(bitmap);
				}
			}
			break;

		case 7:// 修改提示文字
			if (resultCode == RESULT_OK && data != null) {
				String content = data.getExtras().getString("content");
				ProductPublic p = new ProductPublic(0, content);
				// Replaces the item at the position with a text item, whatever type it had before.
				paramList.set(adapter.getPosition(), p);
				adapter.setData(paramList);
				adapter.notifyDataSetChanged();
				ll_data.setSelection(adapter.getPosition());
				AndroidUtil.setListViewHeightBasedOnChildren(ll_data);
			}
			break;

		}

	}

	/**
	 * 获取相册图片
	 */
	protected void getImageFromAlbum() {
		// Asks any app that can open image content to return one, and the result comes back under
		// code 2.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * Shows the progress bar, then encodes the image and builds a name from the device id, the
	 * current milliseconds and a fixed suffix. The network call runs off the main thread.
	 */
	private void upImageProduct(final Bitmap bitmap) {
		pb_loading.setVisibility(View.VISIBLE);
		final String image_data = BitmapUtil.getCompressedBase64Image(bitmap);
		final String name = AndroidUtil.getImeiId(this) + System.currentTimeMillis() + "android.jpg";

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The URL travels in message 1, whose handler stores it in image_url and leads to
				// setImage on the main thread.
				handler.sendMessage(handler.obtainMessage(1, ProductApi.upImageProduct(image_data, name)));
			}
		}).start();
	}

	private void insertImageProduct(final Bitmap bitmap) {
		pb_loading.setVisibility(View.VISIBLE);
		final String image_data = BitmapUtil.getCompressedBase64Image(bitmap);
		final String name = AndroidUtil.getImeiId(this) + System.currentTimeMillis() + "android.jpg";

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Message 3 carries the URL to setInsertImage, which inserts at the adapter position
				// rather than appending.
				handler.sendMessage(handler.obtainMessage(3, ProductApi.upImageProduct(image_data, name)));
			}
		}).start();
	}

	/**
	 * Either replaces the content of the selected row or appends a new image item, then clears the
	 * flag so the next upload appends again. Selection still goes to adapter.getPosition(), not to
	 * the new last row.
	 */
	private void setImage() {
		if (adapter.isChange_album()) {
			adapter.getData().get(adapter.getPosition()).setContent(image_url);
			adapter.setChange_album(false);
		} else {
			ProductPublic p = new ProductPublic(1, image_url);
			paramList.add(p);
			adapter.setData(paramList);
		}

		adapter.notifyDataSetChanged();
		ll_data.setSelection(adapter.getPosition());
		AndroidUtil.setListViewHeightBasedOnChildren(ll_data);
		pb_loading.setVisibility(View.GONE);
	}

	/**
	 * Inserts the uploaded image at the adapter position, moving later items down by one, then
	 * hides the progress bar.
	 */
	private void setInsertImage() {
		ProductPublic p = new ProductPublic(1, image_url);
		paramList.add(adapter.getPosition(), p);
		adapter.setData(paramList);
		adapter.notifyDataSetChanged();
		ll_data.setSelection(adapter.getPosition());
		AndroidUtil.setListViewHeightBasedOnChildren(ll_data);
		pb_loading.setVisibility(View.GONE);
	}

	/**
	 * 保存
	 */
	private void save() {
		pb_loading.setVisibility(View.VISIBLE);
		final String userId = AndroidUtil.getStringByKey(this, "userId");
		final String token = AndroidUtil.getStringByKey(this, "token");
		new Thread(new Runnable() {

			@Override
			public void run() {
				resp = ProductApi.editProduct(userId, token, productId, et_name.getText().toString(), jArray.toString());
				handler.sendEmptyMessage(2);
			}
		}).start();
	}

	/**
	 * Runs on the main thread through message 2, so resp has already been set by the save thread.
	 */
	private void afterSave() {
		pb_loading.setVisibility(View.GONE);
		if (resp != null) {
			// succ == 1 means success: RESULT_OK goes back to the caller and the screen closes.
			// Any other value shows the server's description and keeps the editor open, as does a
			// null reply.
			if (resp.getSucc() == 1) {
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(this, resp.getDes(), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "发布失败", Toast.LENGTH_LONG).show();
		}
	}

	// 主线程的handler内部类
	static class MyHandler extends Handler {

		WeakReference<ProductEditActivity> mActivity;

		MyHandler(ProductEditActivity activity) {
			mActivity = new WeakReference<ProductEditActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ProductEditActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				// A null or empty URL counts as a failed upload: the list stays as it was and only
				// the progress bar is hidden.
				theActivity.image_url = (String) msg.obj;
				if (StringUtil.isEmpty(theActivity.image_url)) {
					Toast.makeText(theActivity, "设置图像失败", Toast.LENGTH_LONG).show();
					theActivity.pb_loading.setVisibility(View.GONE);
				} else {
					theActivity.setImage();
				}
				break;

			case 2:
				theActivity.afterSave();
				break;

			case 3:
				// Same failure handling as message 1, but success leads to setInsertImage, so the
				// image is inserted rather than appended or replaced.
				theActivity.image_url = (String) msg.obj;
				if (StringUtil.isEmpty(theActivity.image_url)) {
					Toast.makeText(theActivity, "设置图像失败", Toast.LENGTH_LONG).show();
					theActivity.pb_loading.setVisibility(View.GONE);
				} else {
					theActivity.setInsertImage();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

}
