package com.pelnodex.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.pelnodex.plant.activity.MainFragmentActivity;
import com.pelnodex.plant.activity.PublicActivity;
import com.pelnodex.plant.activity.TieTypeActivity;
import com.pelnodex.plant.activity.domain.TieTypeInfo;
import com.pelnodex.plant.activity.domain.User;
import com.pelnodex.plant.api.ProductApi;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class TopicsTest extends AppTestBase {

	/** From the start, the topics tab opens the post list of its group's child type. */
	private static ActivityController<TieTypeActivity> topic(int group, int child) {
		ActivityController<MainFragmentActivity> home = home();
		tab(home, 1);
		waitGone(home.get(), R.id.pb_loading);
		ExpandableListView types = (ExpandableListView) home.get().findViewById(R.id.el_data);
		View item = types.getExpandableListAdapter().getChildView(group, child, false, null, types);
		assertTrue(item.findViewById(R.id.rl_tie).performClick());
		ActivityController<TieTypeActivity> topic = open(home, TieTypeActivity.class);
		waitGone(topic.get(), R.id.pb_loading);
		return topic;
	}

	@Test
	public void topicsTabShowsEveryTypeOpenAndATapOpensThatType() {
		ActivityController<MainFragmentActivity> home = home();
		tab(home, 1);
		waitGone(home.get(), R.id.pb_loading);
		ExpandableListView types = (ExpandableListView) home.get().findViewById(R.id.el_data);
		assertEquals(3, types.getExpandableListAdapter().getGroupCount());
		for (int g = 0; g < 3; g++) {
			assertTrue(types.isGroupExpanded(g));
		}
		View group = types.getExpandableListAdapter().getGroupView(0, true, null, types);
		types.performItemClick(group, 0, 0);
		assertTrue(types.isGroupExpanded(0));
		assertEquals("番杏科", ((android.widget.TextView) types.getExpandableListAdapter()
				.getChildView(0, 1, false, null, types).findViewById(R.id.tv_typeTitle)).getText().toString());

		ActivityController<TieTypeActivity> topic = topic(0, 1);
		Intent started = topic.get().getIntent();
		assertEquals("12", ((TieTypeInfo) started.getExtras().getSerializable("tieTypeInfo")).getTypeId());
		assertEquals("番杏科", text(topic.get(), R.id.title));
	}

	@Test
	public void topicListShowsItsTypeOnlyInEachSortOrderAndPages() {
		User a = account("13700000002");
		User b = account("13700000003");
		post(a, "22", "老帖", "0", "a");
		post(a, "22", "中帖", "0", "b");
		post(a, "22", "新帖", "0", "c");
		post(a, "21", "别的话题", "0", "d");
		for (User u : Arrays.asList(a, b)) {
			ProductApi.collectProduct(u.getUserId(), u.getToken(), idOf("中帖"), 0);
			ProductApi.doComment(u.getUserId(), u.getToken(), "0", idOf("老帖"), "好看");
		}
		ProductApi.doComment(a.getUserId(), a.getToken(), "0", idOf("老帖"), "真好看");
		ProductApi.collectProduct(a.getUserId(), a.getToken(), idOf("新帖"), 0);

		ActivityController<TieTypeActivity> topic = topic(1, 1);
		ListView list = (ListView) topic.get().findViewById(R.id.lv_data);
		assertEquals(Arrays.asList("新帖", "中帖", "老帖"), rows(list, R.id.tv_productName));
		click(topic.get(), R.id.tv_colect_more);
		waitGone(topic.get(), R.id.pb_loading);
		assertEquals(Arrays.asList("中帖", "新帖", "老帖"), rows(list, R.id.tv_productName));
		assertTrue(!topic.get().findViewById(R.id.tv_colect_more).isEnabled());
		click(topic.get(), R.id.tv_best_tie);
		waitGone(topic.get(), R.id.pb_loading);
		assertEquals(Arrays.asList("老帖", "中帖", "新帖"), rows(list, R.id.tv_productName));
		click(topic.get(), R.id.tv_tie_new);
		waitGone(topic.get(), R.id.pb_loading);
		assertEquals(Arrays.asList("新帖", "中帖", "老帖"), rows(list, R.id.tv_productName));

		for (int i = 0; i < 12; i++) {
			post(b, "13", "仙人掌" + i, "0", "e");
		}
		ActivityController<TieTypeActivity> cactus = topic(0, 2);
		ListView cactusList = (ListView) cactus.get().findViewById(R.id.lv_data);
		assertEquals(10, rows(cactusList, R.id.tv_productName).size());
		scrollToEnd(cactusList, cactus.get());
		waitUntil(() -> rows(cactusList, R.id.tv_productName).size() == 12);
		assertEquals(View.VISIBLE, cactusList.findViewById(R.id.load_over).getVisibility());
	}

	@Test
	public void publishingInATopicLogsInFirstThenPresetsTheType() {
		ActivityController<TieTypeActivity> topic = topic(2, 1);
		click(topic.get(), R.id.btn_right);
		login(topic, "13700000004");
		ActivityController<PublicActivity> pub = open(topic, PublicActivity.class);
		assertEquals("兰花", text(pub.get(), R.id.tv_tie_type));
	}

	@Test
	public void aFailedRefreshEndsAndASortTabOvertakingTheNextPageShowsOnlyThatSort() throws Exception {
		User user = account("13700000006");
		for (int i = 0; i < 12; i++) {
			post(user, "11", "景天" + i, "0", "f");
		}
		ActivityController<TieTypeActivity> topic = topic(0, 0);
		ListView list = (ListView) topic.get().findViewById(R.id.lv_data);
		refreshFails(topic.get(), list);
		overtakeNextPage(topic.get(), list, topic.get(), () -> click(topic.get(), R.id.tv_colect_more));
		assertEquals(10, rows(list, R.id.tv_productName).size());
	}
}
