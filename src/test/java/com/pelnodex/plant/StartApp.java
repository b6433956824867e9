package com.pelnodex.plant;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnodex.plant.activity.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import plantsev.PlantServer;

/**
 * The start command: starts the plantSev stand-in, points the app at it, launches the launcher
 * activity under Robolectric (the app's Android here) and prints what the home screen shows.
 */
public class StartApp {

	public static void main(String[] args) {
		PlantServer server = PlantServer.start(0);
		System.setProperty("plant.server", server.url());
		System.out.println("plantSev stand-in at " + server.url());
		Result result = new JUnitCore().run(Home.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Home {
		@Test
		public void show() throws Exception {
			MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
			View loading = home.findViewById(R.id.pb_loading);
			for (int i = 0; i < 200 && loading.getVisibility() == View.VISIBLE; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			print(home.findViewById(android.R.id.tabhost), "");
		}

		/** Prints the visible texts of the home screen (the shown tab, then the tab labels), list rows indented. */
		private static void print(View v, String indent) {
			if (v.getVisibility() != View.VISIBLE || v.getId() == R.id.head_contentLayout) {
				return;
			}
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				System.out.println(indent + ((TextView) v).getText());
			}
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++) {
					print(g.getChildAt(i), indent + (v instanceof android.widget.ListView ? "  " : ""));
				}
			}
		}
	}
}
