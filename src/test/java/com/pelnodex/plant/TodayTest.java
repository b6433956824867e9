package com.pelnodex.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pelnodex.plant.activity.MainFragmentActivity;
import com.pelnodex.plant.activity.ProductDetailActivity;
import com.pelnodex.plant.activity.domain.Product;
import com.pelnodex.plant.activity.domain.User;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class TodayTest extends AppTestBase {

	@Test
	public void todayPagesByTenLoadsTheRestAtTheEndRefreshesOnPullAndOpensAPost() {
		User user = account("13700000001");
		for (int i = 1; i <= 10; i++) {
			post(user, "12", "帖子" + i, "0", "内容" + i);
		}
		ActivityController<MainFragmentActivity> home = home();
		waitGone(home.get(), R.id.pb_loading);
		ListView list = (ListView) home.get().findViewById(R.id.lv_data);
		assertEquals(10, rows(list, R.id.tv_productName).size());
		assertEquals("帖子10", rows(list, R.id.tv_productName).get(0));

		scrollToEnd(list, (AbsListView.OnScrollListener) home.get().getSupportFragmentManager()
				.findFragmentByTag(home.get().getString(R.string.text_home_tab)));
		waitUntil(() -> rows(list, R.id.tv_productName).size() == 13);
		assertEquals(View.VISIBLE, list.findViewById(R.id.load_over).getVisibility());

		post(user, "12", "新帖", "0", "刚发的");
		pull(list);
		waitUntil(() -> rows(list, R.id.tv_productName).get(0).equals("新帖"));
		assertEquals(10, rows(list, R.id.tv_productName).size());

		assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.ll_product).performClick());
		Intent detail = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("新帖", ((Product) detail.getExtras().getSerializable("product")).getProductName());
	}

	@Test
	public void aFailedRefreshEndsAndARefreshOvertakingTheNextPageKeepsTheFirstPage() throws Exception {
		User user = account("13700000005");
		for (int i = 1; i <= 12; i++) {
			post(user, "12", "慢" + i, "0", "c");
		}
		ActivityController<MainFragmentActivity> home = home();
		waitGone(home.get(), R.id.pb_loading);
		ListView list = (ListView) home.get().findViewById(R.id.lv_data);
		refreshFails(home.get(), list);
		overtakeNextPage(home.get(), list, (AbsListView.OnScrollListener) home.get().getSupportFragmentManager()
				.findFragmentByTag(home.get().getString(R.string.text_home_tab)), () -> pull(list));
		assertEquals(10, rows(list, R.id.tv_productName).size());
		assertEquals("慢12", rows(list, R.id.tv_productName).get(0));
	}
}
