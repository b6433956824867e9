/*
 * Drives the post detail screen under Robolectric. Posts and comments are made through ProductApi
 * and UserApi, and the detail helper opens one by title from the Today tab. Each test then checks
 * what the screen shows and what reached the APIs or WXAPIFactory.lastReq. Screens are chained
 * with open and closed with back, so each step expects the screen opened before it to still be
 * current. PublishTest reuses detail as well.
 */
package com.pelnodex.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnodex.plant.activity.CommentActivity;
import com.pelnodex.plant.activity.MainFragmentActivity;
import com.pelnodex.plant.activity.ProductDetailActivity;
import com.pelnodex.plant.activity.domain.User;
import com.pelnodex.plant.api.ProductApi;
import com.pelnodex.plant.api.UserApi;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class DetailTest extends AppTestBase {

	/** From the start, the Today tab opens the post with this title. */
	static ActivityController<ProductDetailActivity> detail(ActivityController<MainFragmentActivity> home, String title) {
		waitGone(home.get(), R.id.pb_loading);
		ListView list = (ListView) home.get().findViewById(R.id.lv_data);
		// Adapter positions run one ahead of the collected title rows, hence the +1. Waiting for
		// the loading bar before and after opening means the returned detail already has its
		// content.
		int row = rows(list, R.id.tv_productName).indexOf(title) + 1;
		assertTrue(list.getAdapter().getView(row, null, list).findViewById(R.id.ll_product).performClick());
		ActivityController<ProductDetailActivity> detail = open(home, ProductDetailActivity.class);
		waitGone(detail.get(), R.id.pb_loading);
		return detail;
	}

	private static int icon(ProductDetailActivity detail) {
		// Reads which drawable resource the collect icon was last set from, so tests compare
		// R.drawable ids instead of bitmaps.
		return shadowOf(((ImageView) detail.findViewById(R.id.iv_collected)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void detailShowsTheHeaderTheBlocksInOrderAndTheCommentsWithReplies() {
		User author = account("13500000001");
		UserApi.updateUserInfo(author.getUserId(), author.getToken(), null, "花匠", null, null);
		User reader = account("13500000002");
		String picture = image();
		// After the type and title come kind/content pairs, 0 for text and 1 for a picture, which
		// should appear as three blocks in that order.
		post(author, "11", "多肉合集", "0", "第一段", "1", picture, "0", "第二段");
		String id = idOf("多肉合集");
		ProductApi.doComment(reader.getUserId(), reader.getToken(), "0", id, "好看");
		// This comment names the reader as its recipient, so it shows as a reply: text_reply, the
		// recipient's phone, a colon, then the text. It is listed ahead of the earlier plain
		// comment.
		ProductApi.doComment(author.getUserId(), author.getToken(), reader.getUserId(), id, "谢谢");
		signIn(reader);

		ProductDetailActivity detail = detail(home(), "多肉合集").get();
		assertEquals("多肉合集", text(detail, R.id.tv_productName));
		assertEquals("花匠", text(detail, R.id.tv_userName));
		assertTrue(text(detail, R.id.tv_sendTime).matches("\\d\\d:\\d\\d"));
		LinearLayout blocks = (LinearLayout) detail.findViewById(R.id.ll_product_content);
		assertEquals(3, blocks.getChildCount());
		assertEquals("第一段", ((TextView) blocks.getChildAt(0).findViewById(R.id.tv_product_content)).getText().toString());
		ImageView image = (ImageView) blocks.getChildAt(1).findViewById(R.id.iv_product_content_image);
		// Pictures load asynchronously, so the test waits for the drawable instead of asserting at
		// once.
		waitUntil(() -> image.getDrawable() != null);
		assertEquals("第二段", ((TextView) blocks.getChildAt(2).findViewById(R.id.tv_product_content)).getText().toString());
		ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
		assertEquals(Arrays.asList(detail.getString(R.string.text_reply) + "13500000002:谢谢", "好看"),
				rows(comments, R.id.tv_comment));
		// The reader is not the author, so the edit button stays hidden; PublishTest covers the
		// owner's view.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_right).getVisibility());
	}

	@Test
	public void guestCollectsAfterLoggingInThenCollectAndUncollectFlipTheIconAndTheCount() {
		User author = account("13500000003");
		post(author, "21", "绿萝一盆", "0", "绿");
		ActivityController<MainFragmentActivity> home = home();
		ActivityController<ProductDetailActivity> detail = detail(home, "绿萝一盆");
		// As a guest, the tap leads to login first. After logging in, the pending collect
		// completes without a second tap.
		click(detail.get(), R.id.iv_collected);
		login(detail, "13500000004");
		waitUntil(() -> icon(detail.get()) == R.drawable.ic_priase_sel_icon);
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		// The count is read back through ProductApi, so each flip is checked on the server as well
		// as on the icon.
		assertEquals(1, postNamed("绿萝一盆").getCollectionCount());
		click(detail.get(), R.id.iv_collected);
		waitUntil(() -> icon(detail.get()) == R.drawable.ic_priase_nor_icon);
		assertEquals(0, postNamed("绿萝一盆").getCollectionCount());
		click(detail.get(), R.id.iv_collected);
		waitUntil(() -> icon(detail.get()) == R.drawable.ic_priase_sel_icon);
		assertEquals(1, postNamed("绿萝一盆").getCollectionCount());
	}

	@Test
	public void guestCommentsAfterLoggingInAndRepliesAndAnEmptyCommentSendsNothing() {
		User author = account("13500000005");
		post(author, "22", "龟背竹开背", "0", "裂叶");
		ActivityController<ProductDetailActivity> detail = detail(home(), "龟背竹开背");
		click(detail.get(), R.id.tv_comment);
		login(detail, "13500000006");
		ActivityController<CommentActivity> comment = open(detail, CommentActivity.class);
		// A top-level comment carries toUserId "0", the same value doComment was given above for
		// the plain comment.
		assertEquals("0", comment.get().getIntent().getStringExtra("toUserId"));
		// Whitespace alone keeps the send button disabled, and clicking it anyway must not close
		// the screen.
		type(comment.get(), R.id.et_comment, "   ");
		assertFalse(comment.get().findViewById(R.id.bt_comment).isEnabled());
		click(comment.get(), R.id.bt_comment);
		assertFalse(comment.get().isFinishing());
		type(comment.get(), R.id.et_comment, "第一条评论");
		click(comment.get(), R.id.bt_comment);
		waitUntil(() -> comment.get().isFinishing());
		back(detail, comment);
		ListView comments = (ListView) detail.get().findViewById(R.id.lv_comment);
		waitUntil(() -> rows(comments, R.id.tv_comment).equals(Arrays.asList("第一条评论")));

		// Position 1 is the first comment row. Its reply icon opens CommentActivity aimed at that
		// comment's writer, whose phone then prefixes the reply.
		assertTrue(comments.getAdapter().getView(1, null, comments).findViewById(R.id.iv_comment).performClick());
		ActivityController<CommentActivity> reply = open(detail, CommentActivity.class);
		type(reply.get(), R.id.et_comment, "我也来");
		click(reply.get(), R.id.bt_comment);
		waitUntil(() -> reply.get().isFinishing());
		back(detail, reply);
		waitUntil(() -> rows(comments, R.id.tv_comment).size() == 2);
		assertEquals(detail.get().getString(R.string.text_reply) + "13500000006:我也来", rows(comments, R.id.tv_comment).get(0));
		// getCommodityData(0, 1) returns the newest post first, which here is this one, with both
		// the comment and the reply counted.
		assertEquals(2, ProductApi.getCommodityData(0, 1).getList().get(0).getCommentCount());
	}

	@Test
	public void shareSendsTheTitleTheLinkAndAThumbnailToChatAndTimeline() {
		User author = account("13500000007");
		post(author, "31", "月季满墙", "1", image(), "0", "花开了");
		post(author, "31", "只有文字", "0", "没有图");
		ActivityController<MainFragmentActivity> home = home();
		ProductDetailActivity detail = detail(home, "月季满墙").get();
		click(detail, R.id.iv_share);
		// The share dialog may appear after a delay, hence the wait.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.findViewById(R.id.iv_wx).performClick());
		SendMessageToWX.Req chat = WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals("月季满墙", chat.message.title);
		// The link ends in the share page path with this post's id, and a thumbnail is sent
		// because the post holds a picture.
		assertTrue(chat.message.mediaObject.webpageUrl.endsWith("shareDetail.php?productId=" + idOf("月季满墙")));
		assertNotNull(chat.message.thumbData);
		assertFalse(dialog.isShowing());

		// Resuming home makes it the current screen again, so detail can open another post from
		// the Today tab.
		home.resume();
		ProductDetailActivity plain = detail(home, "只有文字").get();
		click(plain, R.id.iv_share);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.iv_friend).performClick());
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);
		assertEquals("只有文字", WXAPIFactory.lastReq.message.title);
		// This post has no picture, so no thumbnail goes out.
		assertNull(WXAPIFactory.lastReq.message.thumbData);
	}
}
