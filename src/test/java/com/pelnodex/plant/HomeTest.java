/*
 * Walks the three tabs of the home FragmentTabHost in order. For each, it checks that the
 * indicator's tv_tab text is the expected title and that realtabcontent holds the view by which
 * that tab's screen is known.
 */
package com.pelnodex.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.pelnodex.plant.activity.MainFragmentActivity;

import org.junit.Test;

public class HomeTest extends AppTestBase {

	@Test
	public void homeShowsThreeTabsAndEachTabsScreen() {
		MainFragmentActivity home = home().get();
		FragmentTabHost tabs = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
		int[] titles = { R.string.text_home_tab, R.string.text_topic_tab, R.string.text_my_tab };
		int[] screens = { R.id.lv_data, R.id.el_data, R.id.ll_un_login };
		for (int i = 0; i < 3; i++) {
			tabs.setCurrentTab(i);
			// Idling the main looper lets the tab switch attach its fragment before the content is
			// searched.
			shadowOf(Looper.getMainLooper()).idle();
			View indicator = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getIndicatorAsView();
			assertEquals(home.getString(titles[i]), ((TextView) indicator.findViewById(R.id.tv_tab)).getText().toString());
			assertNotNull(home.findViewById(R.id.realtabcontent).findViewById(screens[i]));
		}
	}
}
