/*
 * Covers the post editor (PublicActivity) and the owner's edit screen (ProductEditActivity), which
 * share the ll_data block list backed by a PublicAdapter. Helpers drive the type picker, the text
 * screen and the album. blocks reads the adapter data to compare block order, and blockDialog taps
 * a block and then an entry of its dialog. Tests publish or save and check the result in the Today
 * list, the detail screen and ProductApi. Refusals are checked for a missing title or type, an
 * unreadable picture and an expired login, along with two uploads at once.
 */
package com.pelnodex.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnodex.plant.activity.MainFragmentActivity;
import com.pelnodex.plant.activity.ProductDetailActivity;
import com.pelnodex.plant.activity.ProductEditActivity;
import com.pelnodex.plant.activity.PublicActivity;
import com.pelnodex.plant.activity.SelectTieTypeActivity;
import com.pelnodex.plant.activity.TieAddTextActivity;
import com.pelnodex.plant.activity.adapter.PublicAdapter;
import com.pelnodex.plant.activity.domain.ProductPublic;
import com.pelnodex.plant.activity.domain.User;
import com.pelnodex.plant.api.ProductApi;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PublishTest extends AppTestBase {

	/** The editor's blocks (PublicActivity's and ProductEditActivity's): "T:" and the text, or "I" for an image with its URL in urls. */
	private static List<String> blocks(ActivityController<?> pub, List<String> urls) {
		List<String> shown = new ArrayList<String>();
		// urls is cleared and refilled on each call, so index 0 is the first image of the current
		// list.
		urls.clear();
		ListView list = (ListView) pub.get().findViewById(R.id.ll_data);
		for (ProductPublic p : ((PublicAdapter) list.getAdapter()).getData()) {
			// Type 1 marks a picture whose content is its URL; every other type is shown as text.
			shown.add(p.getType() == 1 ? "I" : "T:" + p.getContent());
			if (p.getType() == 1) {
				urls.add(p.getContent());
			}
		}
		return shown;
	}

	/** Taps the block at a position, then the given entry of the block's dialog. */
	private static void blockDialog(ActivityController<?> pub, int position, int entry) {
		ListView list = (ListView) pub.get().findViewById(R.id.ll_data);
		View row = list.getAdapter().getView(position, null, list);
		// An image row takes taps on fl_image and a text row on tv_product_content, so the visible
		// frame decides which to click.
		boolean image = row.findViewById(R.id.fl_image).getVisibility() == View.VISIBLE;
		assertTrue(row.findViewById(image ? R.id.fl_image : R.id.tv_product_content).performClick());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(entry).performClick());
		// Idling lets the dialog's action finish before the caller reads the list.
		idle();
	}

	/** Picks the post type at a group and child on the type screen that the editor opens. */
	private static void chooseType(ActivityController<PublicActivity> pub, int group, int child) {
		click(pub.get(), R.id.tv_tie_type);
		ActivityController<SelectTieTypeActivity> select = open(pub, SelectTieTypeActivity.class);
		waitGone(select.get(), R.id.pb_loading);
		ExpandableListView types = (ExpandableListView) select.get().findViewById(R.id.el_data);
		// getChildView builds the row for that group and child, and clicking its title picks the
		// type before the picker is closed with back.
		assertTrue(types.getExpandableListAdapter().getChildView(group, child, false, null, types).findViewById(R.id.tv_typeTitle).performClick());
		back(pub, select);
	}

	private static void writeText(ActivityController<?> pub, String text) {
		ActivityController<TieAddTextActivity> add = open(pub, TieAddTextActivity.class);
		type(add.get(), R.id.et_data, text);
		// btn_right hands the text back to the editor.
		click(add.get(), R.id.btn_right);
		back(pub, add);
	}

	private static void album(ActivityController<?> pub, String name) {
		pickFromAlbum(pub, name);
		waitGone(pub.get(), R.id.pb_loading);
		// Besides waiting for the upload, album checks that openPictures is empty once it ends.
		assertTrue(openPictures.isEmpty());
	}

	@Test
	public void loggedInUserPublishesBlocksEditedInEachWayAndTheTodayTabShowsThemInOrder() {
		ActivityController<MainFragmentActivity> home = home();
		tab(home, 2);
		click(home.get(), R.id.rl_login);
		// Logs in from the Me tab, then tab 0 gives the Today list with its publish button.
		login(home, "13800138000");
		tab(home, 0);
		click(home.get(), R.id.btn_right);
		ActivityController<PublicActivity> pub = open(home, PublicActivity.class);

		// Group 1, child 0 is expected to be 绿萝.
		chooseType(pub, 1, 0);
		assertEquals("绿萝", text(pub.get(), R.id.tv_tie_type));
		type(pub.get(), R.id.et_name, "我的绿萝");

		List<String> urls = new ArrayList<String>();
		click(pub.get(), R.id.btn_add_text);
		writeText(pub, "A");
		click(pub.get(), R.id.btn_add_album);
		album(pub, "1");
		// Trace: text A then picture 1 gives [A, I]. Adding text at block 0 puts B before it,
		// giving [B, A, I], and editing block 1 turns A into A2.
		blockDialog(pub, 0, R.id.tv_add_text);
		writeText(pub, "B");
		blockDialog(pub, 1, R.id.tv_edit_text);
		writeText(pub, "A2");
		assertEquals(Arrays.asList("T:B", "T:A2", "I"), blocks(pub, urls));
		String first = urls.get(0);
		// Changing the picture replaces the image in place with a new URL.
		blockDialog(pub, 2, R.id.tv_change_album);
		album(pub, "2");
		assertEquals(Arrays.asList("T:B", "T:A2", "I"), blocks(pub, urls));
		assertFalse(urls.get(0).equals(first));
		// Adding a picture at the image makes four blocks. Adding one at text block 0 puts it
		// first, and the toolbar button appends, giving six: [I, B, A2, I, I, I].
		blockDialog(pub, 2, R.id.tv_add_album);
		album(pub, "3");
		blockDialog(pub, 0, R.id.tv_text_add_album);
		album(pub, "4");
		click(pub.get(), R.id.btn_add_album);
		album(pub, "5");
		assertEquals(Arrays.asList("I", "T:B", "T:A2", "I", "I", "I"), blocks(pub, urls));
		// Deleting text block 1 (B) leaves five blocks, and deleting image block 3 then leaves [I,
		// A2, I, I].
		blockDialog(pub, 1, R.id.tv_delete_text);
		blockDialog(pub, 3, R.id.tv_delete_album);
		assertEquals(Arrays.asList("I", "T:A2", "I", "I"), blocks(pub, urls));

		click(pub.get(), R.id.btn_right);
		waitUntil(() -> pub.get().isFinishing());
		back(home, pub);
		ListView today = (ListView) home.get().findViewById(R.id.lv_data);
		waitUntil(() -> rows(today, R.id.tv_productName).contains("我的绿萝"));
		assertEquals("我的绿萝", rows(today, R.id.tv_productName).get(0));
		// The new post also leads ProductApi's type 21 list, the type used for 绿萝 posts.
		assertEquals("我的绿萝", ProductApi.getproductListData("21", 0, 0, 10).getList().get(0).getProductName());

		// Adapter position 1 is the first post.
		assertTrue(today.getAdapter().getView(1, null, today).findViewById(R.id.ll_product).performClick());
		ActivityController<ProductDetailActivity> detail = open(home, ProductDetailActivity.class);
		LinearLayout shown = (LinearLayout) detail.get().findViewById(R.id.ll_product_content);
		// The detail shows the four blocks left in the editor: picture, A2, picture, picture.
		assertEquals(4, shown.getChildCount());
		assertTrue(shown.getChildAt(0).findViewById(R.id.iv_product_content_image) != null);
		assertEquals("A2", ((TextView) shown.getChildAt(1).findViewById(R.id.tv_product_content)).getText().toString());
		assertTrue(shown.getChildAt(3).findViewById(R.id.iv_product_content_image) != null);
	}

	@Test
	public void publishingWithoutATitleOrATypeIsRefusedAndSendsNothing() {
		signIn(account("13800138002"));
		ActivityController<MainFragmentActivity> home = home();
		tab(home, 1);
		waitGone(home.get(), R.id.pb_loading);
		click(home.get(), R.id.btn_right);
		ActivityController<PublicActivity> pub = open(home, PublicActivity.class);
		// Post count before the refused attempts; it must not change.
		int before = ProductApi.getCommodityData(0, 1).getCount();
		click(pub.get(), R.id.btn_right);
		assertEquals("请设置作品名称", ShadowToast.getTextOfLatestToast());
		type(pub.get(), R.id.et_name, "没有类型");
		click(pub.get(), R.id.btn_right);
		assertEquals("请设置帖子类型", ShadowToast.getTextOfLatestToast());
		assertFalse(pub.get().isFinishing());
		// Neither refusal shows the loading bar.
		assertEquals(View.GONE, pub.get().findViewById(R.id.pb_loading).getVisibility());
		assertEquals(before, ProductApi.getCommodityData(0, 1).getCount());
	}

	@Test
	public void theOwnerEditsTitleAndBlocksThenTheDetailClosesAndTheListShowsTheChange() {
		User owner = account("13800138003");
		post(owner, "32", "旧标题", "0", "旧文字", "1", image());
		signIn(owner);
		ActivityController<MainFragmentActivity> home = home();
		ActivityController<ProductDetailActivity> detail = DetailTest.detail(home, "旧标题");
		// The owner sees btn_right, labelled text_edit.
		assertEquals(View.VISIBLE, detail.get().findViewById(R.id.btn_right).getVisibility());
		assertEquals(detail.get().getString(R.string.text_edit), text(detail.get(), R.id.btn_right));
		click(detail.get(), R.id.btn_right);
		ActivityController<ProductEditActivity> edit = open(detail, ProductEditActivity.class);
		assertEquals("旧标题", text(edit.get(), R.id.et_name));
		List<String> urls = new ArrayList<String>();
		assertEquals(Arrays.asList("T:旧文字", "I"), blocks(edit, urls));
		type(edit.get(), R.id.et_name, "新标题");
		blockDialog(edit, 0, R.id.tv_edit_text);
		writeText(edit, "新文字");
		click(edit.get(), R.id.btn_add_text);
		writeText(edit, "补充");
		// Trace: text block 0 became 新文字 and 补充 was appended. The picture at block 1 is now
		// replaced, another is added there, and the toolbar appends one more, giving text,
		// picture, picture, 补充, picture.
		blockDialog(edit, 1, R.id.tv_change_album);
		album(edit, "e1");
		blockDialog(edit, 1, R.id.tv_add_album);
		album(edit, "e2");
		click(edit.get(), R.id.btn_add_album);
		album(edit, "e3");
		assertEquals(Arrays.asList("T:新文字", "I", "I", "T:补充", "I"), blocks(edit, urls));
		click(edit.get(), R.id.btn_right);
		waitUntil(() -> edit.get().isFinishing());
		// Saving closes the editor and then the detail screen, after which the list shows only the
		// new title.
		back(detail, edit);
		back(home, detail);
		ListView today = (ListView) home.get().findViewById(R.id.lv_data);
		waitUntil(() -> rows(today, R.id.tv_productName).contains("新标题"));
		assertFalse(rows(today, R.id.tv_productName).contains("旧标题"));
		LinearLayout shown = (LinearLayout) DetailTest.detail(home, "新标题").get().findViewById(R.id.ll_product_content);
		assertEquals(5, shown.getChildCount());
		assertEquals("新文字", ((TextView) shown.getChildAt(0).findViewById(R.id.tv_product_content)).getText().toString());
		assertEquals("补充", ((TextView) shown.getChildAt(3).findViewById(R.id.tv_product_content)).getText().toString());
	}

	@Test
	public void anUnreadablePictureTwoUploadsAtOnceAndARefusedPublishAreEachShown() throws InterruptedException {
		User user = account("13800138004");
		signIn(user);
		ActivityController<MainFragmentActivity> home = home();
		tab(home, 1);
		waitGone(home.get(), R.id.pb_loading);
		click(home.get(), R.id.btn_right);
		ActivityController<PublicActivity> pub = open(home, PublicActivity.class);
		List<String> urls = new ArrayList<String>();

		click(pub.get(), R.id.btn_add_album);
		Intent request = shadowOf(pub.get()).getNextStartedActivity();
		// A file URI naming no existing file makes setting the picture fail with a toast, and no
		// block is added.
		shadowOf(pub.get()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("gone.png"))));
		assertEquals("设置图像失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, blocks(pub, urls).size());

		// Two album requests are started before either is answered, so both uploads run at the
		// same time. The sleep gives both time before the loading wait.
		click(pub.get(), R.id.btn_add_album);
		click(pub.get(), R.id.btn_add_album);
		pickFromAlbum(pub, "a");
		pickFromAlbum(pub, "b");
		Thread.sleep(1000);
		waitGone(pub.get(), R.id.pb_loading);
		assertEquals(Arrays.asList("I", "I"), blocks(pub, urls));
		// Each upload got its own URL.
		assertFalse(urls.get(0).equals(urls.get(1)));

		chooseType(pub, 0, 0);
		type(pub.get(), R.id.et_name, "登录已过期");
		// Calling account again for the same phone before publishing makes the saved login be
		// refused. Publishing then shows the expired-login toast, and the editor stays open.
		account("13800138004");
		click(pub.get(), R.id.btn_right);
		waitGone(pub.get(), R.id.pb_loading);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(pub.get().isFinishing());
	}

	@Test
	public void aPostWithNoBlocksOpensInTheEditorWithAnEmptyList() {
		User owner = account("13800138005");
		post(owner, "32", "只有标题");
		signIn(owner);
		ActivityController<ProductDetailActivity> detail = DetailTest.detail(home(), "只有标题");
		click(detail.get(), R.id.btn_right);
		ActivityController<ProductEditActivity> edit = open(detail, ProductEditActivity.class);
		// With no blocks, the list is given a height of 0.
		assertEquals(0, edit.get().findViewById(R.id.ll_data).getLayoutParams().height);
	}
}
