/*
 * Shows one product taken from the launching intent as a header of text and image blocks above a
 * paged comment list, and lets the user comment, collect or uncollect, share it through the WX
 * API, or edit it when they own it. Network calls run on plain background threads that store their
 * response in a field and post a numbered message; MyHandler then calls the matching UI method on
 * the main thread (1 comments, 2 collection state, 3 collect result, 4 share image ready). Login,
 * comment and edit screens are started for results, and onActivityResult resumes the waiting
 * action by request code. Share and comment controls stay disabled until the first comment
 * response arrives.
 */
package com.pelnodex.plant.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.pelnodex.plant.R;
import com.pelnodex.plant.activity.adapter.CommentAdapter;
import com.pelnodex.plant.activity.domain.Product;
import com.pelnodex.plant.activity.domain.ProductComment;
import com.pelnodex.plant.activity.domain.ProductContent;
import com.pelnodex.plant.api.ProductApi;
import com.pelnodex.plant.common.Constants;
import com.pelnodex.plant.domain.resp.BaseResp;
import com.pelnodex.plant.domain.resp.CollectResp;
import com.pelnodex.plant.domain.resp.ProductCommentResp;
import com.pelnodex.plant.utils.AndroidUtil;
import com.pelnodex.plant.utils.BitmapHelp;
import com.pelnodex.plant.utils.DateUtil;
import com.pelnodex.plant.utils.FileUtil;
import com.pelnodex.plant.utils.ScreenUtils;
import com.pelnodex.plant.utils.StringUtil;
import com.pelnodex.plant.widget.view.BottomDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ProductDetailActivity extends Activity implements View.OnClickListener {

	private View header;
	private Button btn_right;
	private ImageView iv_user;
	private TextView tv_productName, tv_userName, tv_sendTime, tv_specification,title,tv_back,tv_comment;
	private ImageView iv_share, iv_collected;
	private LinearLayout ll_product_content;
	/**
	 * Paging window for comment requests: begin is the offset and count the page size;
	 * setCommentData replaces the list only when begin is 0.
	 */
	private int count = 10, begin = 0;
	/**
	 * Re-read through AndroidUtil.getStringByKey before each request that needs them; an empty
	 * userId means no user is logged in.
	 */
	private String userId = "", token = "";
	private ProgressBar pb_loading;
	private CommentAdapter adapter;
	private Product product;
	private List<ProductComment> product_comment_list;
	/**
	 * Static, so one configured BitmapUtils is shared by every instance of this activity and its
	 * comment adapter; onCreate configures it only while it is still null.
	 */
	public static BitmapUtils bitmapUtils;

	/**
	 * Latest collection state; its collection value (0 not collected, otherwise collected) decides
	 * the icon and what the next tap requests.
	 */
	private CollectResp collectResp;
	private BaseResp baseResp;
	/**
	 * Action of the pending collect request, 0 to collect and 1 to uncollect; setcollectProduct
	 * reads it back to update the stored state.
	 */
	private int type = 0;

	private Handler handler;
	private ListView lv_comment;
	private ProductCommentResp productCommentResp;
	/**
	 * Pixel height given to every content image, computed once in onCreate.
	 */
	private int height;
	/**
	 * Page name reported to MobclickAgent; onResume and onPause must pass the same value so start
	 * and end pair up.
	 */
	private final String mPageName = "详情";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);

		// Created before any request starts, because every worker thread posts its result through
		// it.
		handler = new MyHandler(this);
		// Integer division truncates before scaling: a 1080 px wide screen gives 1080 / 91 = 11,
		// then 11 * 76 = 836 px.
		height = ScreenUtils.getScreenWidth(this) / 91 * 76;

		tv_back=(TextView) findViewById(R.id.tv_back);
		title=(TextView) findViewById(R.id.title);
		lv_comment = (ListView) findViewById(R.id.lv_comment);
		pb_loading=(ProgressBar) findViewById(R.id.pb_loading);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		// Comment, share and collect start disabled; setCommentData and MyHandler enable them once
		// responses arrive.
		tv_comment.setVisibility(View.VISIBLE);
		tv_comment.setOnClickListener(this);
		tv_comment.setEnabled(false);
		iv_share=(ImageView) findViewById(R.id.iv_share);
		iv_share.setOnClickListener(this);
		iv_share.setEnabled(false);
		iv_collected = (ImageView) findViewById(R.id.iv_collected);
		iv_collected.setOnClickListener(this);
		iv_collected.setEnabled(false);
		
		btn_right = (Button) findViewById(R.id.btn_right);
		
		// Product details are inflated as a separate view and added as the list header, so they
		// scroll together with the comments.
		header = View.inflate(this, R.layout.activity_product_detail, null);
		
		tv_productName = (TextView) header.findViewById(R.id.tv_productName);
		iv_user = (ImageView) header.findViewById(R.id.iv_user);
		tv_userName = (TextView) header.findViewById(R.id.tv_userName);
		tv_sendTime = (TextView) header.findViewById(R.id.tv_sendTime);
		tv_specification = (TextView) header
				.findViewById(R.id.tv_specification);
		ll_product_content = (LinearLayout) header
				.findViewById(R.id.ll_product_content);

		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, and the maximum bitmap size
		// is the screen size scaled down by 3.
		if (bitmapUtils == null) {
			bitmapUtils = BitmapHelp.getBitmapUtils(this);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(this).scaleDown(3));
		}

		// Added before setAdapter, which older Android versions require for header views.
		lv_comment.addHeaderView(header);

		adapter = new CommentAdapter(this);
		adapter.setBitmapUtils(bitmapUtils);
		lv_comment.setAdapter(adapter);

		// Requires a Serializable Product under the key "product" in the intent extras; without it
		// this line throws and the activity cannot open.
		product = (Product) getIntent().getExtras().getSerializable("product");
		adapter.setProductId(product.getProductId());
		String userid = AndroidUtil.getStringByKey(this, "userId");
		// The edit button appears only when the logged-in user id equals the product's owner id.
		if (!StringUtil.isEmpty(userid)&&userid.equals(product.getUserId())) {
			btn_right.setVisibility(View.VISIBLE);
			btn_right.setText(getResources().getString(R.string.text_edit));
			btn_right.setVisibility(View.VISIBLE);
			btn_right.setOnClickListener(this);
		}

		// These requests start only after product is read, since their threads use its id;
		// collectOr and getCommentOk start nothing for a guest.
		getProductComment();
		collectOr();
		getCommentOk();
		
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(this);
		tv_back.setText(getResources().getString(R.string.text_home_tab));
		title.setText(getResources().getString(R.string.text_topic));
		tv_productName.setText(product.getProductName());
		bitmapUtils.display(iv_user, product.getUserImageUrl());
		tv_userName.setText(product.getUserName());
		tv_sendTime.setText(DateUtil.formatTime(product.getSendTime()));
		if (StringUtil.isEmpty(product.getSpecification())) {
			tv_specification.setVisibility(View.GONE);
		}else{
			tv_specification.setVisibility(View.VISIBLE);
		}
		tv_specification.setText(product.getSpecification());

		// Each content block becomes one view, in list order: type "1" holds an image URL, and any
		// other type is shown as text.
		if (product.getProductContent() != null
				&& product.getProductContent().size() > 0) {
			for (int i = 0; i < product.getProductContent().size(); i++) {
				ProductContent pc = product.getProductContent().get(i);
				if ("1".equals(pc.getType())) {
					// the first image becomes the share thumbnail
					if(StringUtil.isEmpty(share_image_url)){
						share_image_url=pc.getContent();
					}
					View view_image = View.inflate(this,
							R.layout.product_content_image, null);
					ImageView iv_product_content_image = (ImageView) view_image
							.findViewById(R.id.iv_product_content_image);
					// The fixed height from onCreate keeps every image block the same size,
					// whether or not its bitmap has loaded yet.
					iv_product_content_image.getLayoutParams().height = height;
					bitmapUtils.display(iv_product_content_image,
							pc.getContent());
					ll_product_content.addView(view_image);
				} else {
					View view_text = View.inflate(this,
							R.layout.product_content_text, null);
					TextView tv_product_content = (TextView) view_text
							.findViewById(R.id.tv_product_content);
					tv_product_content.setText(pc.getContent());
					ll_product_content.addView(view_text);
				}
			}
		}

		// A guest gets an enabled collect icon right away, so tapping it leads to the login screen
		// under request code 4.
		userId = AndroidUtil.getStringByKey(this, "userId");
		if (StringUtil.isEmpty(userId)) {
			iv_collected.setEnabled(true);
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
	
	/**
	 * Loads the share thumbnail off the main thread, then posts message 4 so MyHandler opens the
	 * share dialog; if loading throws, nothing is posted and no dialog appears.
	 */
	private void getImageFile() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					share_bitmap = FileUtil.getBitmap(ProductDetailActivity.this, share_image_url);
					handler.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread for message 1. It enables the share, collect and comment controls
	 * whatever the outcome. On success it replaces the list (begin 0) or appends the new page,
	 * then hands the list to the adapter. A failure shows the response's des text, and a null
	 * response changes nothing else.
	 */
	public void setCommentData() {
		pb_loading.setVisibility(View.GONE);
		iv_share.setEnabled(true);
		iv_collected.setEnabled(true);
		tv_comment.setEnabled(true);
		if(productCommentResp!=null){
			if(productCommentResp.getSucc()==1){
				List<ProductComment> comment_list = productCommentResp.getList();
				if (comment_list != null) {
					if (begin == 0)
						product_comment_list = new ArrayList<ProductComment>();

					product_comment_list.addAll(comment_list);
					adapter.setData(product_comment_list);
					adapter.notifyDataSetChanged();
				}
			}else{
				Toast.makeText(this, productCommentResp.getDes(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.tv_comment:
				userId = AndroidUtil.getStringByKey(this, "userId");
				if (StringUtil.isEmpty(userId)) {
					intent = new Intent(this, LoginActivity.class);
					startActivityForResult(intent, 1);
				} else {
					toComment();
				}
				break;
			case R.id.iv_collected:
				userId = AndroidUtil.getStringByKey(this, "userId");
				if (StringUtil.isEmpty(userId)) {
					intent = new Intent(this, LoginActivity.class);
					startActivityForResult(intent, 4);
				} else {
					collectProduct();
				}
				break;
			case R.id.iv_share:
				// With an image URL the bitmap is fetched first and share() runs from message 4;
				// without one the dialog opens at once with no thumbnail.
				if(!StringUtil.isEmpty(share_image_url)){
					getImageFile();
				}else{
					share();					
				}
				break;
			case R.id.tv_back:
				finish();
				break;
			// Edit opens ProductEditActivity with the same product under request code 5.
			case R.id.btn_right:
				intent = new Intent(this, ProductEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("product", product);
				intent.putExtras(bundle);
				startActivityForResult(intent, 5);
				break;
		}
	}

	/**
	 * Passes toUserId "0", unlike the adapter-provided id used for request code 3; request code 2
	 * reloads the comments when posting succeeds.
	 */
	private void toComment() {
		Intent intent = new Intent(this, CommentActivity.class);
		intent.putExtra("toUserId", "0");
		intent.putExtra("productId", product.getProductId());
		startActivityForResult(intent, 2);
	}

	/**
	 * Fetches one page at the current begin and count; the response is stored in
	 * productCommentResp and read by setCommentData after message 1.
	 */
	private void getProductComment() {
		pb_loading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				productCommentResp = ProductApi.getProductComment(
						product.getProductId(), begin, count);
				handler.sendEmptyMessage(1);
			}
		}).start();
	}
	
	/**
	 * Loads whether the logged-in user has collected this product, then posts message 2.
	 */
	private void collectOr() {
		pb_loading.setVisibility(View.VISIBLE);
		token = AndroidUtil.getStringByKey(this, "token");
		userId = AndroidUtil.getStringByKey(this, "userId");
		if (!StringUtil.isEmpty(userId)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					collectResp = ProductApi.collectOr(
							userId, token, product.getProductId());
					handler.sendEmptyMessage(2);
				}
			}).start();
		}
	}

	/**
	 * Runs on message 2: collection 0 shows the unselected icon, and any other value shows the
	 * selected one.
	 */
	private void setCollect() {
		if(collectResp!=null){
			if(collectResp.getSucc()==1){
				if (collectResp.getCollection() == 0) {
					iv_collected.setImageResource(R.drawable.ic_priase_nor_icon);
				} else {
					iv_collected.setImageResource(R.drawable.ic_priase_sel_icon);
				}
			}else{
				Toast.makeText(this, collectResp.getDes(), Toast.LENGTH_LONG).show();
			}
			
		}
	}

	/**
	 * Sends a request about this product for a logged-in user and ignores its response; nothing is
	 * posted to the handler.
	 */
	private void getCommentOk() {
		token = AndroidUtil.getStringByKey(this, "token");
		userId = AndroidUtil.getStringByKey(this, "userId");
		if (!StringUtil.isEmpty(userId)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ProductApi.getCommentOk(
							userId, token, product.getProductId());
				}
			}).start();
		}
	}

	/**
	 * Depends on collectResp from collectOr, because the current collection state decides whether
	 * this request collects or uncollects. A guest who has just logged in from the collect button
	 * has no state loaded, and collects.
	 */
	private void collectProduct() {
		token = AndroidUtil.getStringByKey(this, "token");
		userId = AndroidUtil.getStringByKey(this, "userId");
		if (collectResp == null) {
			collectResp = new CollectResp();
		}
		// Example: collection 1 gives type 1, so the request uncollects; any value other than 0
		// counts as collected.
		if (collectResp.getCollection() == 0) {
			type = 0;
		} else {
			type = 1;
		}
		if (!StringUtil.isEmpty(userId)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					baseResp = ProductApi.collectProduct(
							userId, token, product.getProductId(),
							type);
					handler.sendEmptyMessage(3);
				}
			}).start();
		}
	}

	/**
	 * Runs on message 3. On success it flips the stored state to match type and swaps the icon, so
	 * a second tap sends the opposite action. On failure it shows des and leaves the state
	 * unchanged.
	 */
	private void setcollectProduct() {
		if (baseResp != null && baseResp.getSucc() == 1) {
			if (type == 0) {
				collectResp.setCollection(1);
				iv_collected.setImageResource(R.drawable.ic_priase_sel_icon);
				Toast.makeText(this, "已收藏", Toast.LENGTH_LONG).show();
			} else {
				collectResp.setCollection(0);
				iv_collected.setImageResource(R.drawable.ic_priase_nor_icon);
				Toast.makeText(this, "已取消收藏", Toast.LENGTH_LONG).show();
			}
		} else {
			if(baseResp!=null){
				Toast.makeText(this, baseResp.getDes(), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 1:
			if(resultCode==RESULT_OK){
				toComment();
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// Resetting begin to 0 makes setCommentData replace the list instead of appending
				// the same comments again.
				begin = 0;
				count = 10;
				getProductComment();
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, CommentActivity.class);
				intent.putExtra("toUserId", adapter.getToUserId());
				intent.putExtra("productId", product.getProductId());
				startActivityForResult(intent, 2);
			}
			break;
		case 4:
			if(resultCode==RESULT_OK){
				collectProduct();
			}
			break;
		case 5:
			if(resultCode==RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}
	
	/**
	 * First image URL among the content blocks, set in onCreate; empty when the product has no
	 * image block.
	 */
	private String share_image_url="";
	
	/**
	 * Filled by getImageFile and read by the share dialog; stays null when there is no image, and
	 * shareWeixin then sends no thumbnail.
	 */
	private Bitmap share_bitmap=null;
	/**
	 * Shows a full-width bottom dialog with two targets, one for a chat session and one for the
	 * timeline. Each uses the product name as title and description and a share page URL that ends
	 * in the productId.
	 */
	private void share() {
		BottomDialog.Builder builder = new BottomDialog.Builder(this);
		View view_message = LayoutInflater.from(this).inflate(
				R.layout.share_view, null);
		builder.setContentView(view_message);
		final BottomDialog myDialog = builder.create();
		Window window = myDialog.getWindow();

		WindowManager.LayoutParams lp = myDialog.getWindow().getAttributes();
		lp.width = ScreenUtils.getScreenWidth(this);
		myDialog.getWindow().setAttributes(lp);
		myDialog.getWindow().setWindowAnimations(R.style.AnimationPreview);

		myDialog.show();
		// Gravity is applied to the dialog window after show; the width set above makes the dialog
		// span the screen.
		window.setGravity(Gravity.BOTTOM);

		ImageView iv_share = (ImageView) view_message.findViewById(R.id.iv_wx);
		ImageView iv_share_friend = (ImageView) view_message
				.findViewById(R.id.iv_friend);

		iv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWeixin(ProductDetailActivity.this,
						product.getProductName(), product.getProductName(),
						"http://203.0.113.10/wap/shareDetail.php?productId="
								+ product.getProductId(), share_bitmap, false);
				myDialog.dismiss();
			}
		});

		iv_share_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				shareWeixin(ProductDetailActivity.this,
						product.getProductName(), product.getProductName(),
						"http://203.0.113.10/wap/shareDetail.php?productId="
								+ product.getProductId(), share_bitmap, true);
				myDialog.dismiss();
			}
		});
	}

	/**
	 * Builds a web page message for the URL and sends it through an IWXAPI created with
	 * Constants.WX_APP_ID.
	 */
	public static void shareWeixin(Context context, String title, String description,
			String url, Bitmap bitmap, boolean timeline) {

		IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.WX_APP_ID, true);
		WXWebpageObject webpage = new WXWebpageObject();
		
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		
		msg.title = title;
		msg.description = description;
		Bitmap thumb=null;
		if (bitmap != null) {
			// The thumbnail is scaled to 70 by 70 pixels and converted to bytes for thumbData;
			// with a null bitmap the message is sent without one.
			thumb = Bitmap.createScaledBitmap(bitmap, 70, 70, true);
			msg.thumbData = FileUtil.bmpToByteArray(thumb, true);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id of the request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;

		// timeline selects the moments timeline instead of a chat session
		if (timeline) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}

		api.sendReq(req);
	}
	
	// Delivers background results to the UI thread
	static class MyHandler extends Handler {
		/**
		 * Weak reference, so a pending message does not keep a finished activity in memory.
		 */
		WeakReference<ProductDetailActivity> mActivity;

		MyHandler(ProductDetailActivity activity) {
			mActivity = new WeakReference<ProductDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ProductDetailActivity theActivity = mActivity.get();
			// Messages that arrive after the activity is gone or finishing are dropped.
			if (theActivity == null || theActivity.isFinishing()) {
				return;
			}
			// Every message enables the collect icon before dispatch, whichever request produced
			// it.
			theActivity.iv_collected.setEnabled(true);
			switch (msg.what) {
			case 1:
				theActivity.setCommentData();
				break;
			case 2:
				theActivity.setCollect();
				break;
			case 3:
				theActivity.setcollectProduct();
				break;
			case 4:
				theActivity.share();
				break;
			}
			super.handleMessage(msg);
		}
	}
}
