/*
 * Shows the profile from the launching intent's "user" extra and lets the person change avatar,
 * name, sex or signature, or log out. Name, sex and signature come back from child screens through
 * onActivityResult. An avatar goes from gallery or camera through a square crop, JPEG and Base64
 * encoding, and then an upload on a worker thread. Each change ends in updateUser, whose worker
 * thread calls the server and posts message 2 so that MyHandler runs updateUserData on the main
 * thread. Each path blanks every pending field except the one it sets, so one field is sent and
 * applied per update.
 */
package com.pelnodex.plant.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.umeng.analytics.MobclickAgent;
import com.pelnodex.plant.R;
import com.pelnodex.plant.activity.domain.User;
import com.pelnodex.plant.api.UserApi;
import com.pelnodex.plant.utils.AndroidUtil;
import com.pelnodex.plant.utils.BitmapHelp;
import com.pelnodex.plant.utils.FileUtil;
import com.pelnodex.plant.utils.ScreenUtils;
import com.pelnodex.plant.utils.StringUtil;
import com.pelnodex.plant.widget.view.BottomDialog;
import com.pelnodex.plant.widget.view.CircularImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 用户主页
 */
public class UserDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Page name reported to the analytics agent in onResume and onPause, so time on this screen is
     * counted under it.
     */
    private final String mPageName = "用户主页";

    /**
     * Created in onCreate before any worker thread can post to it; upload and update results reach
     * the main thread only through this handler.
     */
    private Handler handler;

    private TextView back, title;

    private RelativeLayout rl_user_image;

    private TextView tv_user_set_image_hint;

    private CircularImage iv_header_image;

    private TextView tv_account, tv_score, tv_user_title, tv_user_level,
            tv_user_exp;

    private RelativeLayout rl_user_name;

    private TextView tv_user_name;

    private RelativeLayout rl_user_sex;

    private TextView tv_user_sex;

    private RelativeLayout rl_sin;

    private TextView tv_user_sin;

    private TextView tv_phone_bond;

    private TextView tv_quit;

    /**
     * The profile shown here. It is read from the intent in onCreate and updated in place when a
     * save succeeds, so the next edit screen opens with the new name or signature.
     */
    private User user;

    /**
     * Pending edit values. An empty string means the field is not being changed, and
     * updateUserData skips it.
     */
    private String name = "", sex = "", sign = "";

    /**
     * Written by the updateUser worker thread and read by updateUserData after message 2. When
     * null, nothing is applied; a succ other than 1 shows its des instead.
     */
    private User userResp;

    private ProgressBar pb_loading;

    /**
     * Set on the main thread from message 1, which carries the upload's URL. Empty means no new
     * image.
     */
    private String image_url;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_detail);

        handler = new MyHandler(this);

        // bitmapUtils is static, so the first instance configures it and later instances reuse it.
        // RGB_565 stores 2 bytes per pixel instead of 4, and decoded images are capped at the
        // screen size scaled down by 3.
        if (bitmapUtils == null) {
            bitmapUtils = BitmapHelp.getBitmapUtils(this);
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
            bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
        }

        // Only looks up views; listeners and text are set later in initData.
        initUI();
        // Must be read before initData, which dereferences it. A launch without extras or without
        // a "user" entry fails here.
        user = (User) getIntent().getExtras().getSerializable("user");

        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); // 统计页面
        MobclickAgent.onResume(this); // 多统计
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Runs on the main thread for message 2. It hides the progress bar first, even when userResp
     * is null. On succ == 1 it copies each non-empty pending value into user and its view; any
     * other succ shows the server's des in a long toast and leaves user untouched.
     */
    public void updateUserData() {
        pb_loading.setVisibility(View.GONE);
        if (userResp != null) {
            if (userResp.getSucc() == 1) {
                // image_url is non-empty only after a successful upload, because every other path
                // sets it to "".
                if (!StringUtil.isEmpty(image_url)) {
                    iv_header_image.setVisibility(View.VISIBLE);
                    tv_user_set_image_hint.setVisibility(View.GONE);
                    bitmapUtils.display(iv_header_image, image_url);
                }

                if (!StringUtil.isEmpty(name)) {
                    user.setName(name);
                    tv_user_name.setText(name);
                }

                if (!StringUtil.isEmpty(sex)) {
                    // Here "1" shows as man and any other value as female; with
                    // UserSetSexActivity's codes, "2" ends up female both here and in initData.
                    if ("1".equals(sex)) {
                        tv_user_sex.setText(getResources().getString(
                                R.string.text_sex_man));
                    } else {
                        tv_user_sex.setText(getResources().getString(
                                R.string.text_sex_femal));
                    }
                    user.setSex(sex);
                }

                if (!StringUtil.isEmpty(sign)) {
                    user.setSign(sign);
                    tv_user_sin.setText(sign);
                }
            } else {
                Toast.makeText(this, userResp.getDes(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Static, so the image cache configured in onCreate is shared by every instance of this
     * screen.
     */
    public static BitmapUtils bitmapUtils;

    private void initUI() {
        back = (TextView) findViewById(R.id.tv_back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.text_person_ziliao));

        rl_user_image = (RelativeLayout) findViewById(R.id.rl_user_image);
        tv_user_set_image_hint = (TextView) findViewById(R.id.tv_user_set_image_hint);
        iv_header_image = (CircularImage) findViewById(R.id.iv_header_image);
        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_user_title = (TextView) findViewById(R.id.tv_user_title);
        tv_user_level = (TextView) findViewById(R.id.tv_user_level);
        tv_user_exp = (TextView) findViewById(R.id.tv_user_exp);
        rl_user_name = (RelativeLayout) findViewById(R.id.rl_user_name);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        rl_user_sex = (RelativeLayout) findViewById(R.id.rl_user_sex);
        tv_user_sex = (TextView) findViewById(R.id.tv_user_sex);
        rl_sin = (RelativeLayout) findViewById(R.id.rl_sin);
        tv_user_sin = (TextView) findViewById(R.id.tv_user_sin);
        tv_phone_bond = (TextView) findViewById(R.id.tv_phone_bond);
        tv_quit = (TextView) findViewById(R.id.tv_quit);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
    }

    private void initData() {
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        back.setText(getResources().getString(R.string.text_my_tab));

        rl_user_image.setOnClickListener(this);

        // An empty image URL shows the set-image hint in place of the circular avatar;
        // updateUserData swaps them once an upload succeeds.
        if (StringUtil.isEmpty(user.getImageUrl())) {
            tv_user_set_image_hint.setVisibility(View.VISIBLE);
            iv_header_image.setVisibility(View.GONE);
        } else {
            tv_user_set_image_hint.setVisibility(View.GONE);
            iv_header_image.setVisibility(View.VISIBLE);
            bitmapUtils.display(iv_header_image, user.getImageUrl());
        }

        // Appending "" turns each value into text for setText, whatever its type.
        tv_account.setText(user.getAccount() + "");
        tv_score.setText(user.getScore() + "");
        tv_user_title.setText(user.getTitle() + "");
        tv_user_level.setText(user.getLevel() + "");
        tv_user_exp.setText(user.getExp() + "");

        rl_user_name.setOnClickListener(this);
        tv_user_name.setText(user.getName());

        // "2" (UserSetSexActivity's female) shows as female; any other non-empty value shows as
        // man. An empty sex leaves the layout's default text.
        if (!StringUtil.isEmpty(user.getSex())) {
            if ("2".equals(user.getSex())) {
                tv_user_sex.setText(getResources().getString(
                        R.string.text_sex_femal));
            } else {
                tv_user_sex.setText(getResources().getString(
                        R.string.text_sex_man));
            }
        }

        rl_user_sex.setOnClickListener(this);
        rl_sin.setOnClickListener(this);

        tv_user_sin.setText(user.getSign() + "");
        tv_phone_bond.setText(StringUtil.formatPhone(user.getPhone()));
        tv_quit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Request codes tie each edit screen to its branch in onActivityResult: 1 is name, 2 is
        // sex and 3 is signature.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.rl_user_image:
                getBitmap();
                break;
            case R.id.rl_user_name:
                Intent intent = new Intent(this, UserSetActivity.class);
                // The current name pre-fills the edit field. UserSetActivity reads it from its
                // extras, so this extra has to be present.
                intent.putExtra("name", user.getName());
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_user_sex:
                Intent intent_sex = new Intent(this, UserSetSexActivity.class);
                startActivityForResult(intent_sex, 2);
                break;
            case R.id.rl_sin:
                Intent intent_sin = new Intent(this, UserSinActivity.class);
                intent_sin.putExtra("sin", user.getSign());
                startActivityForResult(intent_sin, 3);
                break;
            // Logging out blanks the stored userId that updateUser reads, then closes this screen.
            case R.id.tv_quit:
                AndroidUtil.saveStringByKey(this, "userId", "");
                finish();
                break;
        }
    }

    /**
     * Shows a bottom sheet, stretched to the screen width, with album, camera and cancel choices;
     * each choice dismisses it. Album starts request 12 and camera starts request 14, and both
     * results lead to a crop that returns as request 13.
     */
    private void getBitmap() {
        BottomDialog.Builder builder = new BottomDialog.Builder(this);
        View view_message = LayoutInflater.from(this).inflate(
                R.layout.bottom_select_image, null);
        builder.setContentView(view_message);
        final BottomDialog myDialog = builder.create();
        Window window = myDialog.getWindow();
        WindowManager.LayoutParams lp = myDialog.getWindow().getAttributes();
        lp.width = ScreenUtils.getScreenWidth(this);
        myDialog.getWindow().setAttributes(lp);
        myDialog.getWindow().setWindowAnimations(R.style.AnimationPreview);
        myDialog.show();
        window.setGravity(Gravity.BOTTOM);
        TextView tv_album = (TextView) view_message.findViewById(R.id.tv_album);
        TextView tv_camera = (TextView) view_message
                .findViewById(R.id.tv_camera);
        TextView tv_cancel = (TextView) view_message
                .findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        tv_album.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentFromGallery = new Intent();
                intentFromGallery.setType("image/*"); // 设置文件类型
                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                // Any picker that returns image content answers here; onActivityResult case 12
                // forwards its URI to the crop.
                startActivityForResult(intentFromGallery, 12);
                myDialog.dismiss();
            }
        });
        tv_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FileUtil.delete();
                Intent intentFromCapture = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // 判断存储卡是否可以用，可用进行存储
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment
                                    .getExternalStorageDirectory(), "temp.jpg")));
                }
                startActivityForResult(intentFromCapture, 14);
                myDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    name = data.getExtras().getString("name");
                    // Blanking the other pending values keeps an earlier edit from being resent.
                    // For example, after sex "1" was saved, a name change sends only the name, and
                    // updateUserData updates only the name.
                    image_url = "";
                    sign = "";
                    sex = "";
                    updateUser();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    sex = data.getExtras().getString("sex");
                    image_url = "";
                    sign = "";
                    name = "";
                    updateUser();
                }
                break;
            case 3:
                if (resultCode == RESULT_OK && data != null) {
                    sign = data.getExtras().getString("sin");
                    image_url = "";
                    sex = "";
                    name = "";
                    updateUser();
                }
                break;
            case 11:
                if (resultCode == RESULT_OK && data != null) {
                    // Base64.DEFAULT wraps the output with line breaks.
                    String head_image_data = android.util.Base64.encodeToString(
                            data.getByteArrayExtra("bitmap"), android.util.Base64.DEFAULT);
                    upImage(head_image_data);
                }
                break;
            case 12:
                if (resultCode == RESULT_OK && data != null) {
                    // The crop asks for a 1:1 box and a 300x300 result, returned inline as the
                    // "data" extra that case 13 reads.
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(data.getData(), "image/*");
                    intent.putExtra("crop", "true");
                    // aspectX aspectY 是宽高的比例
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    // outputX outputY 是裁剪图片宽高
                    intent.putExtra("outputX", 300);
                    intent.putExtra("outputY", 300);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, 13);
                }
                break;
            case 13:
                if (resultCode == RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    // Some crop apps return no bitmap under "data"; nothing is uploaded then.
                    if (extras != null && extras.getParcelable("data") != null) {
                        Bitmap head_image = extras.getParcelable("data");// 获取Intent中的Bitmap
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // JPEG at quality 60 keeps the upload small; the bytes then become Base64
                        // text for upImage.
                        head_image.compress(Bitmap.CompressFormat.JPEG, 60,
                                stream);
                        String head_image_data = android.util.Base64.encodeToString(
                                stream.toByteArray(), android.util.Base64.DEFAULT);
                        upImage(head_image_data);
                    }
                }
                break;
            case 14:
                // Case 14 does not test resultCode. It continues only when temp.jpg exists on
                // mounted external storage, where the camera was asked to write it.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    File tempFile = new File(
                            Environment.getExternalStorageDirectory()
                                    + "/temp.jpg");
                    if (tempFile.isFile()) {
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(Uri.fromFile(tempFile), "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);// 裁剪框比例
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", 300);// 输出图片大小
                        intent.putExtra("outputY", 300);
                        intent.putExtra("return-data", true);
                        startActivityForResult(intent, 13);
                    }
                }
                break;
        }
    }

    /**
     * Runs UserApi.upImage on a new thread and hands the result to the main thread as message 1,
     * whose handler saves it through updateUser.
     */
    private void upImage(final String image_data) {
        pb_loading.setVisibility(View.VISIBLE);
        // Upload file name: getImeiId's value, then the current time in milliseconds, then
        // "android.jpg". For example, id "A1" at 5000 ms gives "A15000android.jpg".
        final String name = AndroidUtil.getImeiId(this)
                + System.currentTimeMillis() + "android.jpg";
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Message 1 carries the URL; an empty one tells it that the upload failed.
                handler.sendMessage(handler.obtainMessage(1, UserApi.upImage(image_data, name)));
            }
        }).start();
    }

    /**
     * Shows progress, reads userId and token from storage, and sends the four pending values on a
     * new thread; empty strings there mean unchanged. Message 2 is posted once the call returns,
     * and its handler hides the progress bar.
     */
    private void updateUser() {
        pb_loading.setVisibility(View.VISIBLE);
        final String user_id = AndroidUtil.getStringByKey(this, "userId");
        final String token = AndroidUtil.getStringByKey(this, "token");
        // The pending values too, so an edit made while another update runs cannot change them.
        final String image_url = this.image_url, name = this.name, sex = this.sex, sign = this.sign;

        new Thread(new Runnable() {

            @Override
            public void run() {
                userResp = UserApi.updateUserInfo(user_id, token, image_url,
                        name, sex, sign);
                // Posted after userResp is assigned, so updateUserData sees the response.
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    /**
     * Static with a WeakReference, so queued messages hold no strong link to the activity; once
     * the activity has been collected, messages are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<UserDetailActivity> mActivity;

        MyHandler(UserDetailActivity activity) {
            mActivity = new WeakReference<UserDetailActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            UserDetailActivity theActivity = mActivity.get();
            if (theActivity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // The URL becomes the pending image. On success, name, sex and sign are
                    // blanked so that updateUser sends only the image, and updateUserData then
                    // shows it.
                    theActivity.image_url = (String) msg.obj;
                    // An empty URL hides the progress bar here, because no update will follow to
                    // hide it.
                    if (StringUtil.isEmpty(theActivity.image_url)) {
                        Toast.makeText(theActivity, "设置图像失败", Toast.LENGTH_LONG)
                                .show();
                        theActivity.pb_loading.setVisibility(View.GONE);
                    } else {
                        theActivity.name = "";
                        theActivity.sex = "";
                        theActivity.sign = "";
                        theActivity.updateUser();
                    }
                    break;
                case 2:
                    theActivity.updateUserData();
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
