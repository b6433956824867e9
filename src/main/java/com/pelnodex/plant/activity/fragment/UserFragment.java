/*
 * Shows the signed-in user's profile, or a sign-in row when no userId is stored. Each onResume
 * reads userId from AndroidUtil storage; an empty value shows the logged-out panel, otherwise
 * getData fetches UserApi.getUserInfo on a worker thread, stores it in user and posts message 1,
 * which MyHandler turns into setUser on the main thread. A login result with request code 20 also
 * sets user, saves its id and calls setUser directly. The other rows open TieMyActivity with type
 * 1 or 2, AboutActivity and UserDetailActivity.
 */
package com.pelnodex.plant.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.pelnodex.plant.R;
import com.pelnodex.plant.activity.AboutActivity;
import com.pelnodex.plant.activity.LoginActivity;
import com.pelnodex.plant.activity.TieMyActivity;
import com.pelnodex.plant.activity.UserDetailActivity;
import com.pelnodex.plant.activity.domain.User;
import com.pelnodex.plant.api.UserApi;
import com.pelnodex.plant.utils.AndroidUtil;
import com.pelnodex.plant.utils.BitmapHelp;
import com.pelnodex.plant.utils.StringUtil;
import com.pelnodex.plant.widget.view.CircularImage;

import java.lang.ref.WeakReference;

public class UserFragment extends Fragment implements View.OnClickListener {
	private View user_view;
	/**
	 * Static and shared by all instances; the first onCreateView that finds it null configures it.
	 */
	public static BitmapUtils bitmapUtils;
	private Handler handler;
	private TextView title;
	private LinearLayout ll_un_login;
	private RelativeLayout rl_login;
	private LinearLayout ll_logined;
	private CircularImage iv_header_image;
	private RelativeLayout rl_user;
	private TextView tv_name;
	private TextView tv_score;
	private TextView tv_collected;
	private TextView tv_public;
	private TextView tv_about;
	private User user;
	private ProgressBar pb_loading;
	private String userId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		user_view = inflater.inflate(R.layout.user, container, false);
		handler = new MyHandler(this);
		if (bitmapUtils == null) {
			bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(getActivity()).scaleDown(3));
		}
		ll_un_login = (LinearLayout) user_view.findViewById(R.id.ll_un_login);
		rl_login = (RelativeLayout) user_view.findViewById(R.id.rl_login);
		title = (TextView) user_view.findViewById(R.id.title);
		title.setText(getActivity().getResources().getString(
				R.string.text_my_tab));
		rl_login.setOnClickListener(this);

		// 已登录
		ll_logined = (LinearLayout) user_view.findViewById(R.id.ll_logined);
		// rl_user gets its click listener only in setUser, so the profile row does not respond
		// until a non-null user has been shown.
		rl_user = (RelativeLayout) user_view.findViewById(R.id.rl_user);
		iv_header_image = (CircularImage) user_view
				.findViewById(R.id.iv_header_image);
		tv_name = (TextView) user_view.findViewById(R.id.tv_name);
		tv_score = (TextView) user_view.findViewById(R.id.tv_score);
		pb_loading = (ProgressBar) user_view.findViewById(R.id.pb_loading);

		tv_about = (TextView) user_view.findViewById(R.id.tv_about);
		tv_about.setOnClickListener(this);

		tv_collected = (TextView) user_view.findViewById(R.id.tv_collected);
		tv_public = (TextView) user_view.findViewById(R.id.tv_public);
		tv_collected.setOnClickListener(this);
		tv_public.setOnClickListener(this);

		tv_collected.setOnClickListener(this);

		tv_about.setOnClickListener(this);

		return user_view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read on every resume, so a change to the stored id made while another screen was in
		// front is picked up here.
		userId = AndroidUtil.getStringByKey(getActivity(), "userId");
		if (StringUtil.isEmpty(userId)) {
			ll_un_login.setVisibility(View.VISIBLE);
			ll_logined.setVisibility(View.GONE);
		} else {
			getData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_login:
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			// Started on the host activity, so the result arrives at the activity's
			// onActivityResult; case 20 here runs only if that result reaches this fragment.
			getActivity().startActivityForResult(intent, 20);
			break;
		case R.id.rl_user:
			Intent userDetailIntent = new Intent(getActivity(),
					UserDetailActivity.class);
			Bundle bundle = new Bundle();
			// The whole User goes into the extras under "user", which putSerializable accepts
			// because User is Serializable.
			bundle.putSerializable("user", user);
			userDetailIntent.putExtras(bundle);
			startActivity(userDetailIntent);

			break;
		case R.id.tv_collected:
			Intent collectedIntent = new Intent(getActivity(),
					TieMyActivity.class);
			// The same TieMyActivity is opened with extra type 2 here and type 1 for tv_public.
			collectedIntent.putExtra("type", 2);
			startActivity(collectedIntent);

			break;

		case R.id.tv_public:
			Intent publicIntent = new Intent(getActivity(),
					TieMyActivity.class);
			publicIntent.putExtra("type", 1);
			startActivity(publicIntent);

			break;

		case R.id.tv_about:
			Intent aboutIntent = new Intent(getActivity(),
					AboutActivity.class);
			startActivity(aboutIntent);

			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 20:
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The user comes from the extras under "user", and its id is saved under "userId",
				// the key onResume reads next time.
				user = (User) data.getExtras().getSerializable("user");
				AndroidUtil.saveStringByKey(getActivity(), "userId",
						user.getUserId());
				setUser();
			}
			break;

		default:
			break;
		}
	}

	private void setUser() {
		pb_loading.setVisibility(View.GONE);
		// A null user shows the logged-out panel even though a userId is stored.
		if (user != null) {
			ll_un_login.setVisibility(View.GONE);
			ll_logined.setVisibility(View.VISIBLE);
			rl_user.setOnClickListener(this);
			// The avatar is loaded only for a non-empty image URL; otherwise the view keeps
			// whatever it already shows.
			if (!StringUtil.isEmpty(user.getImageUrl())) {
				bitmapUtils.display(iv_header_image, user.getImageUrl());
			}
			tv_name.setText(user.getAccount());
			// text_my_score is a format string whose placeholder is filled with getScore.
			tv_score.setText(getActivity().getResources().getString(
					R.string.text_my_score, user.getScore()));
		} else {
			ll_un_login.setVisibility(View.VISIBLE);
			ll_logined.setVisibility(View.GONE);
		}
	}

	private void getData() {

		pb_loading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// user is assigned on the worker thread before message 1 is posted, so setUser
				// reads this fetch's result.
				user = UserApi.getUserInfo(userId);
				handler.sendEmptyMessage(1);
			}

		}).start();
	}

	/**
	 * Holds the fragment weakly, so a queued message does not keep it alive, and the message is
	 * dropped once it is collected.
	 */
	static class MyHandler extends Handler {
		WeakReference<UserFragment> mFragment;

		MyHandler(UserFragment fragment) {
			mFragment = new WeakReference<UserFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			UserFragment theFragment = mFragment.get();
			if (theFragment == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				theFragment.setUser();
				break;
			}
			super.handleMessage(msg);
		}
	}
}
