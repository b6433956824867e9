/*
 * Checks the Me tab before and after sign-in and the screens its entries open. It then checks
 * TieMyActivity's lists of the user's own posts and collections, with paging and pull to refresh.
 * meTab opens home on tab 2. Accounts, posts and collections are made through the APIs before any
 * screen loads them.
 */
package com.pelnodex.plant;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pelnodex.plant.activity.AboutActivity;
import com.pelnodex.plant.activity.MainFragmentActivity;
import com.pelnodex.plant.activity.TieMyActivity;
import com.pelnodex.plant.activity.UserDetailActivity;
import com.pelnodex.plant.activity.domain.User;
import com.pelnodex.plant.api.ProductApi;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class MeTest extends AppTestBase {

	private static ActivityController<MainFragmentActivity> meTab() {
		ActivityController<MainFragmentActivity> home = home();
		tab(home, 2);
		return home;
	}

	@Test
	public void meTabShowsTheLoginPromptThenTheAccountWithItsScoreAndItsLinks() {
		ActivityController<MainFragmentActivity> home = meTab();
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.ll_un_login).getVisibility());
		assertEquals(View.GONE, home.get().findViewById(R.id.ll_logined).getVisibility());

		User user = account("13600000001");
		post(user, "11", "我的第一帖", "0", "你好");
		signIn(user);
		// Pausing and resuming home makes the tab reload, now with the signed-in user.
		home.pause().resume();
		waitGone(home.get(), R.id.pb_loading);
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.ll_logined).getVisibility());
		assertEquals("13600000001", text(home.get(), R.id.tv_name));
		// The expected score for this account, which has one post, is 5 in the text_my_score
		// format.
		assertEquals(home.get().getString(R.string.text_my_score, 5), text(home.get(), R.id.tv_score));

		click(home.get(), R.id.tv_about);
		assertEquals("1.0.0", text(open(home, AboutActivity.class).get(), R.id.tv_version));
		home.resume();
		click(home.get(), R.id.tv_public);
		// tv_public opens TieMyActivity with type 1 and tv_collected with type 2. Each open is
		// followed by home.resume so that the next click lands on home.
		assertEquals(1, open(home, TieMyActivity.class).get().getIntent().getIntExtra("type", 0));
		home.resume();
		click(home.get(), R.id.tv_collected);
		assertEquals(2, open(home, TieMyActivity.class).get().getIntent().getIntExtra("type", 0));
		home.resume();
		waitGone(home.get(), R.id.pb_loading);
		click(home.get(), R.id.rl_user);
		assertEquals("13600000001", text(open(home, UserDetailActivity.class).get(), R.id.tv_account));
	}

	@Test
	public void myPostsAndMyCollectionsPageAndRefresh() throws Exception {
		User user = account("13600000002");
		User other = account("13600000003");
		// Eleven posts fill one page of ten plus one, so a second page is needed.
		for (int i = 0; i < 11; i++) {
			post(user, "31", "月季" + i, "0", "花");
		}
		post(other, "32", "兰花一", "0", "花");
		post(other, "32", "兰花二", "0", "花");
		ProductApi.collectProduct(user.getUserId(), user.getToken(), idOf("兰花二"), 0);
		ProductApi.collectProduct(user.getUserId(), user.getToken(), idOf("兰花一"), 0);
		signIn(user);
		ActivityController<MainFragmentActivity> home = meTab();
		waitGone(home.get(), R.id.pb_loading);

		click(home.get(), R.id.tv_public);
		ActivityController<TieMyActivity> mine = open(home, TieMyActivity.class);
		waitGone(mine.get(), R.id.pb_loading);
		ListView list = (ListView) mine.get().findViewById(R.id.lv_data);
		assertEquals(10, rows(list, R.id.tv_productName).size());
		// The newest post, 月季10, comes first.
		assertEquals("月季10", rows(list, R.id.tv_productName).get(0));
		// Scrolling to the end through the activity's own scroll listener loads the next page,
		// which holds the one remaining post. load_over then shows that nothing is left.
		scrollToEnd(list, (AbsListView.OnScrollListener) mine.get());
		waitUntil(() -> rows(list, R.id.tv_productName).size() == 11);
		assertEquals(View.VISIBLE, list.findViewById(R.id.load_over).getVisibility());
		post(user, "31", "月季新", "0", "花");
		// A pull reloads from the first page, so the list drops back to ten with the new post on
		// top.
		pull(list);
		waitUntil(() -> rows(list, R.id.tv_productName).get(0).equals("月季新"));
		assertEquals(10, rows(list, R.id.tv_productName).size());
		// After overtakeNextPage with a pull as its action, the list still holds exactly one page
		// of ten.
		overtakeNextPage(mine.get(), list, (AbsListView.OnScrollListener) mine.get(), () -> pull(list));
		assertEquals(10, rows(list, R.id.tv_productName).size());

		mine.pause().stop().destroy();
		home.resume();
		click(home.get(), R.id.tv_collected);
		ActivityController<TieMyActivity> collected = open(home, TieMyActivity.class);
		waitGone(collected.get(), R.id.pb_loading);
		ListView collectedList = (ListView) collected.get().findViewById(R.id.lv_data);
		// The collection made last, 兰花一, is listed first. With only two items, the load_over
		// footer's parent stays hidden.
		assertEquals(Arrays.asList("兰花一", "兰花二"), rows(collectedList, R.id.tv_productName));
		assertEquals(View.GONE, ((View) collectedList.findViewById(R.id.load_over).getParent()).getVisibility());
	}
}
