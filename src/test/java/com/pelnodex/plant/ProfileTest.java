/*
 * Covers the profile screen opened from the Me tab: editing name, sex and signature in their
 * editor screens, logging out, and setting an avatar from the album or the camera through a crop
 * request. Results of started activities are fed back with receiveResult. UserApi.getUserInfo
 * confirms what reached the server. MediaProvider answers the media call that the camera path
 * makes for its output file.
 */
package com.pelnodex.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.pelnodex.plant.activity.MainFragmentActivity;
import com.pelnodex.plant.activity.UserDetailActivity;
import com.pelnodex.plant.activity.UserSetActivity;
import com.pelnodex.plant.activity.UserSetSexActivity;
import com.pelnodex.plant.activity.UserSinActivity;
import com.pelnodex.plant.activity.domain.User;
import com.pelnodex.plant.api.UserApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProfileTest extends AppTestBase {

	/**
	 * Waits for the Me tab to load the signed-in user before tapping rl_user.
	 */
	private static ActivityController<UserDetailActivity> profile(ActivityController<MainFragmentActivity> home) {
		tab(home, 2);
		waitGone(home.get(), R.id.pb_loading);
		click(home.get(), R.id.rl_user);
		return open(home, UserDetailActivity.class);
	}

	/**
	 * Callers click the row that opens the editor first. Saving an empty field must keep the
	 * editor open. The real text is then saved, the editor is closed with back, and the profile's
	 * reload is awaited.
	 */
	private static void saveText(ActivityController<UserDetailActivity> profile, Class<? extends Activity> editor, int field, String text) {
		ActivityController<? extends Activity> set = open(profile, editor);
		type(set.get(), field, "");
		click(set.get(), R.id.btn_right);
		assertFalse(set.get().isFinishing());
		type(set.get(), field, text);
		click(set.get(), R.id.btn_right);
		back(profile, set);
		waitGone(profile.get(), R.id.pb_loading);
	}

	@Test
	public void nameSexAndSignatureReachTheStandInShowAtOnceAndAgainThenQuitLogsOut() {
		User user = account("13300000001");
		signIn(user);
		ActivityController<MainFragmentActivity> home = home();
		ActivityController<UserDetailActivity> profile = profile(home);
		assertEquals("13300000001", text(profile.get(), R.id.tv_account));
		assertEquals("133 0000 0001", text(profile.get(), R.id.tv_phone_bond));

		click(profile.get(), R.id.rl_user_name);
		saveText(profile, UserSetActivity.class, R.id.et_name, "小绿");
		assertEquals("小绿", text(profile.get(), R.id.tv_user_name));
		click(profile.get(), R.id.rl_user_sex);
		ActivityController<UserSetSexActivity> sex = open(profile, UserSetSexActivity.class);
		click(sex.get(), R.id.tv_femal);
		back(profile, sex);
		waitGone(profile.get(), R.id.pb_loading);
		// Female is shown as 女 and stored as "2".
		assertEquals("女", text(profile.get(), R.id.tv_user_sex));
		click(profile.get(), R.id.rl_sin);
		saveText(profile, UserSinActivity.class, R.id.et_sin, "爱花");
		assertEquals("爱花", text(profile.get(), R.id.tv_user_sin));
		User stored = UserApi.getUserInfo(user.getUserId());
		assertEquals("小绿", stored.getName());
		assertEquals("2", stored.getSex());
		assertEquals("爱花", stored.getSign());

		// tv_back closes the profile. Opening it again shows the saved values, and tv_quit logs
		// out so that the Me tab shows the login prompt.
		click(profile.get(), R.id.tv_back);
		back(home, profile);
		ActivityController<UserDetailActivity> again = profile(home);
		assertEquals("女", text(again.get(), R.id.tv_user_sex));
		assertEquals("小绿", text(again.get(), R.id.tv_user_name));
		click(again.get(), R.id.tv_quit);
		back(home, again);
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.ll_un_login).getVisibility());
	}

	/** The crop app answers the profile's last request with the cropped square. */
	private static void crop(ActivityController<UserDetailActivity> profile, Uri expected) {
		// The request must be the crop action on the picked image. Answering with a 300×300 bitmap
		// in the data extra triggers the upload, which the loading wait covers.
		Intent request = shadowOf(profile.get()).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", request.getAction());
		assertEquals(expected, request.getData());
		Bitmap square = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		shadowOf(profile.get()).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", square));
		waitGone(profile.get(), R.id.pb_loading);
	}

	@Test
	public void anAvatarFromTheAlbumOrTheCameraIsCroppedUploadedAndSet() throws IOException {
		User user = account("13300000002");
		signIn(user);
		ActivityController<UserDetailActivity> profile = profile(home());
		// Before any avatar is set, the hint is visible.
		assertEquals(View.VISIBLE, profile.get().findViewById(R.id.tv_user_set_image_hint).getVisibility());

		click(profile.get(), R.id.rl_user_image);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick());
		Intent album = shadowOf(profile.get()).getNextStartedActivity();
		Uri picture = Uri.parse("content://media/external/images/7");
		shadowOf(profile.get()).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));
		crop(profile, picture);
		assertEquals(View.VISIBLE, profile.get().findViewById(R.id.iv_header_image).getVisibility());
		assertEquals(View.GONE, profile.get().findViewById(R.id.tv_user_set_image_hint).getVisibility());
		String fromAlbum = UserApi.getUserInfo(user.getUserId()).getImageUrl();
		// The stored URL points into the upload folder.
		assertTrue(fromAlbum.contains("/plantSev/upload/"));
		click(profile.get(), R.id.rl_user_image);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick());
		// A crop answer without the data bitmap, carrying only the URI and a crop flag, leaves the
		// avatar URL unchanged.
		shadowOf(profile.get()).receiveResult(shadowOf(profile.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
		Intent cropped = shadowOf(profile.get()).getNextStartedActivity();
		shadowOf(profile.get()).receiveResult(cropped, Activity.RESULT_OK, new Intent().setData(picture).putExtra("crop", "true"));
		assertEquals(fromAlbum, UserApi.getUserInfo(user.getUserId()).getImageUrl());

		// The camera path needs mounted external storage and a provider at the media authority to
		// turn its file output into a content URI.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		click(profile.get(), R.id.rl_user_image);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick());
		Intent camera = shadowOf(profile.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera's output extra must be the content URI MediaProvider hands back.
		assertEquals(MediaProvider.PHOTO, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The crop expects the photo at temp.jpg in external storage, so the test writes an 80×80
		// PNG there before returning the camera result.
		File photo = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(png(80, 80));
		}
		// The camera answers with no data, and the screen then crops the file it named.
		shadowOf(profile.get()).receiveResult(camera, Activity.RESULT_OK, null);
		crop(profile, Uri.fromFile(photo));
		String fromCamera = UserApi.getUserInfo(user.getUserId()).getImageUrl();
		assertTrue(fromCamera.contains("/plantSev/upload/"));
		// A second upload yields a different URL.
		assertFalse(fromCamera.equals(fromAlbum));
	}

	/**
	 * The system's media provider, as far as the camera request needs it: Android hands it the
	 * file:// output of an app that targets an old SDK and gets a content URI for that file back.
	 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Fixed content URI that the camera request is expected to carry as its output.
		 */
		static final Uri PHOTO = Uri.parse("content://media/external/images/media/1");

		/**
		 * Answers every method with PHOTO under EXTRA_STREAM, whatever the method and arguments.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, PHOTO);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining operations do nothing and return null or 0; only call matters for the
		 * camera request.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
