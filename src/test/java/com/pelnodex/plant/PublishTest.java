package com.pelnodex.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.pelnodex.plant.activity.MainFragmentActivity;
import com.pelnodex.plant.activity.PublicActivity;
import com.pelnodex.plant.activity.SelectTieTypeActivity;
import com.pelnodex.plant.activity.TieAddTextActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class PublishTest extends AppTestBase {

	@Test
	public void loggedInUserPublishesAPostThatTheTodayTabShows() {
		ActivityController<MainFragmentActivity> home = home();
		tab(home, 2);
		click(home.get(), R.id.rl_login);
		login(home, "13800138000");
		tab(home, 0);
		click(home.get(), R.id.btn_right);
		ActivityController<PublicActivity> pub = open(home, PublicActivity.class);

		click(pub.get(), R.id.tv_tie_type);
		ActivityController<SelectTieTypeActivity> select = open(pub, SelectTieTypeActivity.class);
		waitGone(select.get(), R.id.pb_loading);
		ExpandableListView types = (ExpandableListView) select.get().findViewById(R.id.el_data);
		View child = types.getExpandableListAdapter().getChildView(1, 0, false, null, types);
		assertTrue(child.findViewById(R.id.tv_typeTitle).performClick());
		back(pub, select);
		assertEquals("绿萝", text(pub.get(), R.id.tv_tie_type));

		type(pub.get(), R.id.et_name, "我的绿萝");
		click(pub.get(), R.id.btn_add_text);
		ActivityController<TieAddTextActivity> add = open(pub, TieAddTextActivity.class);
		type(add.get(), R.id.et_data, "水培三个月了");
		click(add.get(), R.id.btn_right);
		back(pub, add);

		click(pub.get(), R.id.btn_right);
		waitUntil(() -> pub.get().isFinishing());
		back(home, pub);
		ListView today = (ListView) home.get().findViewById(R.id.lv_data);
		waitUntil(() -> rows(today, R.id.tv_productName).contains("我的绿萝"));
		assertEquals("我的绿萝", rows(today, R.id.tv_productName).get(0));
	}
}
