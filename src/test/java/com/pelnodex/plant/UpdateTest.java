package com.pelnodex.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.pelnodex.plant.activity.MainFragmentActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class UpdateTest extends AppTestBase {

	private static AlertDialog notice(ActivityController<MainFragmentActivity> home) {
		waitGone(home.get(), R.id.pb_loading);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void requiredUpdateOffersOnlyUpdatingAndInstallsTheDownload() {
		server.setNewestVersion(101, true);
		ActivityController<MainFragmentActivity> home = home();
		AlertDialog notice = notice(home);
		assertFalse(shadowOf(notice).isCancelable());
		assertEquals(View.GONE, notice.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		ProgressBar progress = (ProgressBar) download.findViewById(R.id.update_progress);
		waitUntil(() -> !download.isShowing());
		assertEquals(100, progress.getProgress());
		Intent install = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.length() > 0);
		assertEquals(home.get().getFilesDir(), apk.getParentFile());
	}

	@Test
	public void optionalUpdateCanBeLeft() {
		server.setNewestVersion(200, false);
		ActivityController<MainFragmentActivity> home = home();
		AlertDialog notice = notice(home);
		assertEquals(home.get().getString(R.string.text_useing), notice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(notice.isShowing());
		assertNull(shadowOf(home.get()).getNextStartedActivity());
	}

	@Test
	public void versionOneZeroZeroIsUpToDateWithNewestHundred() throws Exception {
		server.setNewestVersion(100, true);
		ActivityController<MainFragmentActivity> home = home();
		waitGone(home.get(), R.id.pb_loading);
		Thread.sleep(500);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
