package com.pelnodex.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnodex.plant.activity.CodeActivity;
import com.pelnodex.plant.activity.LoginActivity;
import com.pelnodex.plant.activity.MainFragmentActivity;
import com.pelnodex.plant.activity.domain.Product;
import com.pelnodex.plant.activity.domain.User;
import com.pelnodex.plant.api.ProductApi;
import com.pelnodex.plant.api.UserApi;
import com.pelnodex.plant.utils.AndroidUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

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
	public void finishPending() {
		online();
		idle();
	}

	/** The app's requests reach the stand-in again. */
	protected static void online() {
		System.setProperty("plant.server", server.url());
	}

	/** A pull to refresh whose request fails ends: the list's header puts its spinner away. */
	protected static void refreshFails(Activity screen, ListView list) throws IOException {
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("plant.server", "http://127.0.0.1:" + closed.getLocalPort());
		}
		pull(list);
		waitGone(screen, R.id.pb_loading);
		assertEquals(View.GONE, list.findViewById(R.id.head_progressBar).getVisibility());
		online();
	}

	/**
	 * On a slow network the next page is asked for at the list's end and held back; another request
	 * started meanwhile is answered first, then the held one gets the stand-in's late answer.
	 */
	protected static void overtakeNextPage(Activity screen, ListView list, AbsListView.OnScrollListener listener, Runnable overtaking)
			throws IOException, InterruptedException {
		try (ServerSocket gate = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			gate.setSoTimeout(15000);
			System.setProperty("plant.server", "http://127.0.0.1:" + gate.getLocalPort());
			scrollToEnd(list, listener);
			try (Socket held = gate.accept()) {
				String path = new BufferedReader(new InputStreamReader(held.getInputStream(), "UTF-8")).readLine().split(" ")[1];
				online();
				overtaking.run();
				waitGone(screen, R.id.pb_loading);
				byte[] body;
				try (InputStream in = new URL(server.url() + path).openStream()) {
					body = in.readAllBytes();
				}
				OutputStream out = held.getOutputStream();
				out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
				out.write(body);
			}
		}
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** Runs what the main thread has been handed. */
	protected static void idle() {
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

	/** An account on the stand-in, logged in through the app's own api (not signed in on the device). */
	protected static User account(String phone) {
		UserApi.getCode(phone);
		User user = UserApi.validate(phone, server.lastCode(phone), "test");
		assertEquals(1, user.getSucc());
		return user;
	}

	/** The device keeps the account's userId and token, as after a login. */
	protected static void signIn(User user) {
		Context app = RuntimeEnvironment.getApplication();
		AndroidUtil.saveStringByKey(app, "userId", user.getUserId());
		AndroidUtil.saveStringByKey(app, "token", user.getToken());
	}

	/** Publishes a post through the app's own api; blocks are pairs of block type ("0" text, "1" image) and content. */
	protected static void post(User user, String type, String title, String... blocks) {
		JsonArray array = new JsonArray();
		for (int i = 0; i < blocks.length; i += 2) {
			JsonObject block = new JsonObject();
			block.addProperty("type", blocks[i]);
			block.addProperty("content", blocks[i + 1]);
			block.addProperty("place", String.valueOf(i / 2));
			array.add(block);
		}
		assertEquals(1, ProductApi.publicProduct(user.getUserId(), user.getToken(), type, title, array.toString()).getSucc());
	}

	/** The post with this title, as the app's own api lists it. */
	protected static Product postNamed(String title) {
		for (Product p : ProductApi.getCommodityData(0, 1000).getList()) {
			if (p.getProductName().equals(title)) {
				return p;
			}
		}
		throw new AssertionError("no post " + title);
	}

	protected static String idOf(String title) {
		return postNamed(title).getProductId();
	}

	/** A real PNG image of the given size. */
	protected static byte[] png(int width, int height) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** An image uploaded through the app's own api; its URL. */
	protected static String image() {
		return UserApi.upImageProduct(Base64.getEncoder().encodeToString(png(40, 30)), "t.jpg");
	}

	/** The album's streams that the app has opened and not closed. */
	protected static final Set<InputStream> openPictures = Collections.synchronizedSet(new HashSet<InputStream>());

	/** The album app answers the screen's last request with a picture. */
	protected static void pickFromAlbum(ActivityController<?> screen, String name) {
		Intent request = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		Uri picture = Uri.parse("content://media/external/images/" + name);
		byte[] bytes = png(60, 40);
		shadowOf(screen.get().getContentResolver()).registerInputStreamSupplier(picture, () -> {
			InputStream in = new ByteArrayInputStream(bytes) {
				@Override
				public void close() {
					openPictures.remove(this);
				}
			};
			openPictures.add(in);
			return in;
		});
		shadowOf(screen.get()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
	}

	/** Shows the list's end, then the scroll comes to rest there. */
	protected static void scrollToEnd(ListView list, AbsListView.OnScrollListener listener) {
		list.setSelection(list.getCount() - 1);
		idle();
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
	}

	/** A finger pulls the list down from its top and lets go. */
	protected static void pull(ListView list) {
		list.setSelection(0);
		idle();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 400, 0));
		idle();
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
