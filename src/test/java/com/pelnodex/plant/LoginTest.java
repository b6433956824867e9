/*
 * Covers phone-code login started from the Me tab. Sending a code on LoginActivity opens
 * CodeActivity, and the code the server field recorded for the phone completes login and stores
 * userId and token. The last send time kept in MyApplication decides whether a new code is
 * requested and how long the resend countdown runs. Tests shift it back to simulate elapsed time.
 */
package com.pelnodex.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelnodex.plant.activity.CodeActivity;
import com.pelnodex.plant.activity.LoginActivity;
import com.pelnodex.plant.activity.MainFragmentActivity;
import com.pelnodex.plant.activity.MyApplication;
import com.pelnodex.plant.utils.AndroidUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/**
	 * Tab 2 is the Me tab, where rl_login opens the login screen.
	 */
	private static ActivityController<LoginActivity> loginScreen(ActivityController<MainFragmentActivity> home) {
		tab(home, 2);
		click(home.get(), R.id.rl_login);
		return open(home, LoginActivity.class);
	}

	@Test
	public void theCodeTheStandInSentLogsInAndTheMeTabShowsTheAccount() {
		ActivityController<MainFragmentActivity> home = home();
		ActivityController<LoginActivity> login = loginScreen(home);
		View send = login.get().findViewById(R.id.bt_code);
		assertFalse(send.isEnabled());
		// Ten digits keep the send button disabled; eleven enable it.
		type(login.get(), R.id.et_phone, "1380013800");
		assertFalse(send.isEnabled());
		type(login.get(), R.id.et_phone, "13800138000");
		assertTrue(send.isEnabled());
		click(login.get(), R.id.bt_code);
		waitGone(login.get(), R.id.pb_loading);
		ActivityController<CodeActivity> code = open(login, CodeActivity.class);
		// The phone number is shown grouped 3-4-4.
		assertEquals("138 0013 8000", text(code.get(), R.id.tv_phone_num));
		String waitText = code.get().getString(R.string.text_get_code_regin_next);
		assertEquals("60" + waitText, text(code.get(), R.id.tv_get_time));
		// The countdown starts at 60 and ticks down; reaching 59 shows it is running.
		waitUntil(() -> text(code.get(), R.id.tv_get_time).equals("59" + waitText));

		String sent = server.lastCode("13800138000");
		// Something other than the sent code is typed first, to hit the wrong-code path. Picking
		// between two values keeps it wrong even when the sent code is 000000.
		type(code.get(), R.id.et_code, sent.equals("000000") ? "111111" : "000000");
		waitGone(code.get(), R.id.pb_loading);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(code.get().isFinishing());

		type(code.get(), R.id.et_code, sent);
		waitUntil(() -> code.get().isFinishing());
		back(login, code);
		back(home, login);
		// Login stores userId and token where AndroidUtil.getStringByKey reads them.
		assertFalse(AndroidUtil.getStringByKey(home.get(), "userId").isEmpty());
		assertFalse(AndroidUtil.getStringByKey(home.get(), "token").isEmpty());
		waitGone(home.get(), R.id.pb_loading);
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.ll_logined).getVisibility());
		assertEquals("13800138000", text(home.get(), R.id.tv_name));
	}

	@Test
	public void aCodeSentWithinAMinuteIsNotAskedAgainAndResendWorksOnceTheCountdownEnds() {
		ActivityController<MainFragmentActivity> home = home();
		ActivityController<LoginActivity> login = loginScreen(home);
		((MyApplication) login.get().getApplication()).setGet_msg_time(System.currentTimeMillis() - 57000);
		// With the last send set 57 seconds back, a code counts as sent within the minute. Tapping
		// send therefore opens the code screen without asking for a new code, and about three
		// seconds of countdown remain before resend enables.
		type(login.get(), R.id.et_phone, "13800138001");
		click(login.get(), R.id.bt_code);
		ActivityController<CodeActivity> code = open(login, CodeActivity.class);
		assertNull(server.lastCode("13800138001"));
		View resend = code.get().findViewById(R.id.bt_get_code);
		assertFalse(resend.isEnabled());
		waitUntil(() -> resend.getVisibility() == View.VISIBLE && resend.isEnabled());
		click(code.get(), R.id.bt_get_code);
		waitGone(code.get(), R.id.pb_loading);
		// Resend asks for a fresh six-digit code and restarts the countdown at 60.
		assertTrue(server.lastCode("13800138001").matches("\\d{6}"));
		assertEquals("60" + code.get().getString(R.string.text_get_code_regin_next), text(code.get(), R.id.tv_get_time));
		assertFalse(resend.isEnabled());

		((MyApplication) code.get().getApplication()).setGet_msg_time(System.currentTimeMillis() - 61000);
		// With the last send 61 seconds back, the recreated code screen finds the minute over and
		// offers resend at once.
		code.recreate();
		View again = code.get().findViewById(R.id.bt_get_code);
		assertEquals(View.VISIBLE, again.getVisibility());
		assertTrue(again.isEnabled());
	}
}
