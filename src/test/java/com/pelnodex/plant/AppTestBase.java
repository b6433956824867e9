package com.pelnodex.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnodex.plant.activity.CodeActivity;
import com.pelnodex.plant.activity.LoginActivity;
import com.pelnodex.plant.activity.MainFragmentActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import plantsev.PlantServer;

/**
 * Runs the app against the plantSev stand-in, started in this JVM on a free loopback port, and
 * moves between screens the way Android would: the started activity is built from the intent the
 * app sent, and its result is handed back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static PlantServer server;
	/**
	 * Every screen a test built stays reachable: the app's handlers hold their screens weakly, and
	 * threads such as CodeActivity's countdown still post to them after the test.
	 */
	private static final List<Object> KEEP = new ArrayList<Object>();

	@BeforeClass
	public static void startServer() {
		server = PlantServer.start(0);
		System.setProperty("plant.server", server.url());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void idleMain() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, while the app's threads talk to the server. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void waitGone(Activity a, int id) {
		View v = a.findViewById(id);
		waitUntil(() -> v.getVisibility() != View.VISIBLE);
	}

	protected static ActivityController<MainFragmentActivity> home() {
		return keep(Robolectric.buildActivity(MainFragmentActivity.class).setup());
	}

	protected static <T extends Activity> ActivityController<T> keep(ActivityController<T> screen) {
		KEEP.add(screen.get());
		return screen;
	}

	protected static void tab(ActivityController<MainFragmentActivity> home, int index) {
		((FragmentTabHost) home.get().findViewById(android.R.id.tabhost)).setCurrentTab(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the activity the caller started last; the caller is paused meanwhile. */
	protected static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> type) {
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		from.pause();
		return keep(Robolectric.buildActivity(type, intent).setup());
	}

	/** The finished activity's result reaches its caller, which resumes. */
	protected static void back(ActivityController<?> to, ActivityController<?> child) {
		Activity c = child.get();
		assertTrue("the screen did not close", c.isFinishing());
		shadowOf(to.get()).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		child.pause().stop().destroy();
		to.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Logs in with the code the stand-in printed, from a screen that has just started LoginActivity. */
	protected static void login(ActivityController<?> from, String phone) {
		ActivityController<LoginActivity> login = open(from, LoginActivity.class);
		type(login.get(), R.id.et_phone, phone);
		click(login.get(), R.id.bt_code);
		waitUntil(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
		ActivityController<CodeActivity> code = open(login, CodeActivity.class);
		type(code.get(), R.id.et_code, server.lastCode(phone));
		waitUntil(() -> code.get().isFinishing());
		back(login, code);
		back(from, login);
	}

	/** The texts that the rows of a list show for one view id, built by the list's own adapter. */
	protected static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row.findViewById(id) != null) {
				texts.add(((TextView) row.findViewById(id)).getText().toString());
			}
		}
		return texts;
	}
}
