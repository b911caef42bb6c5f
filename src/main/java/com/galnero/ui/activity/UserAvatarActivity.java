/*
 * Shows the current user avatar and lets the user replace it with a new photo or a picture from
 * the gallery. Either source path is forwarded to UserAvatarClipActivity, and when that screen
 * returns OK a progress dialog is shown. The upload result arrives later as an UploadAvatarEvent
 * through EventBus, which is registered in onCreate and unregistered in onDestroy. On success the
 * new image is loaded and both avatar URLs are stored in the UserInfo kept by GApp. cameraPath
 * survives recreation through the instance state bundle, because the activity may be rebuilt while
 * the camera app is open.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galnero.GApp;
import com.galnero.R;
import com.galnero.entity.UserInfo;
import com.galnero.event.UploadAvatarEvent;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.BottomItemSelectDialog;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;
import com.yongchun.library.utils.FileUtils;
import com.yongchun.library.view.ImageSelectorActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class UserAvatarActivity extends SecondaryActivity implements View.OnClickListener{
    /**
     * Request code for the camera intent, checked in onActivityResult.
     */
    private static final int REQUEST_CODE_CAMERA = 101;

    private String avatarUrl;
    private String thumbAvatarUrl;
    private ImageView zivUserAvatar;
    private ImageView ivRight;
    private BottomItemSelectDialog bottomItemSelectDialog;
    /**
     * These five values are passed unchanged to ImageSelectorActivity.start; up to 9 images may be
     * selected, but only the first returned path is used.
     */
    private int maxSelectNum = 9;
    private int mode = 2;
    private boolean isShow = false;
    private boolean isPreview = false;
    private boolean isCrop = false;
    /**
     * Absolute path of the file the camera writes into; it is set just before the camera is
     * launched and read when REQUEST_CODE_CAMERA returns.
     */
    private String cameraPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else so that a camera result delivered after recreation still
        // finds its file.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
        }
        setContentView(R.layout.activity_user_avatar);
        // Registering here, before the clip screen can be opened, makes sure onEvent receives the
        // upload result it posts.
        EventBus.getDefault().register(this);
        initData();
        initView();
    }

    private void initView() {
        initRightView();
        setTitleView("头像", ivRight);
        zivUserAvatar = (ImageView) findViewById(R.id.zivUserAvatar);
        // If the avatar fails to load, Glide shows the default head icon instead.
        Glide.with(this)
                .load(avatarUrl)
                .error(R.drawable.icon_default_head)
                .crossFade()
                .into(zivUserAvatar);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            avatarUrl = intent.getStringExtra("avatarUrl");
            thumbAvatarUrl = intent.getStringExtra("thumbAvatarUrl");
        }
    }

    private void initRightView() {
        ivRight = new ImageView(this);
        ivRight.setBackgroundResource(R.drawable.icon_set_avatar);
        // 10 dp of padding is converted to pixels so the touch area scales with screen density.
        int padding = Utils.dipToPx(this, 10);
        ivRight.setPadding(padding, padding, padding, padding);
        ivRight.setOnClickListener(this);
    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results from all three requests are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                //更新相册
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cameraPath))));
                // The captured file goes straight to the clip screen, whose result comes back
                // under REQUEST_CODE_AVATAR_CLIP.
                UserAvatarClipActivity.startActivityForResult(UserAvatarActivity.this, cameraPath);
            } else if(requestCode == 66) {
                // result of the image selector
                if (data != null) {
                    // Only the first path in outputList is cropped; an empty list leaves the
                    // screen unchanged.
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if (!images.isEmpty()) {
                        UserAvatarClipActivity.startActivityForResult(UserAvatarActivity.this, images.get(0));
                    }
                }
            } else if (requestCode == UserAvatarClipActivity.REQUEST_CODE_AVATAR_CLIP) {
                // The clip screen returns OK as soon as the upload starts, so this dialog stays up
                // until onEvent dismisses it.
                showProgressDialog("正在上传头像...");
            }
        }
    }

    /**
     * Called by EventBus with the clip screen's upload result. The progress dialog is dismissed
     * for both outcomes. A failure, or a success that lacks either URL, changes nothing else.
     */
    public void onEvent(UploadAvatarEvent event) {
        dismissDialog();
        if (event.isSuccess()) {
            String avatarUrl = event.getAvatar();
            String thumb_avatar = event.getThumb_avatar();
            if (TextUtils.isEmpty(avatarUrl)
                    || TextUtils.isEmpty(thumb_avatar)) {
                return;
            }
            Glide.with(this)
                    .load(avatarUrl)
                    .crossFade()
                    .into(zivUserAvatar);
            ToastUtil.showShort("上传头像成功");
            saveUserInfo(avatarUrl, thumb_avatar);
        }
    }

    /**
     * Repeats the empty check so that half-set URLs are never stored. The UserInfo returned by
     * GApp gets both fields and is then passed back to GApp.saveUserInfo.
     */
    private void saveUserInfo(String avatar, String thumb_avatar) {
        if (TextUtils.isEmpty(avatar)
                || TextUtils.isEmpty(thumb_avatar)) {
            return;
        }
        UserInfo userInfo = GApp.instance().getUserInfo();
        userInfo.avatar = avatar;
        userInfo.thumb_avatar = thumb_avatar;
        GApp.instance().saveUserInfo(userInfo);
    }

    public static void startThisActivity(Activity activity, String avatarUrl, String thumbAvatartUrl) {
        Intent intent = new Intent(activity, UserAvatarActivity.class);
        intent.putExtra("avatarUrl", avatarUrl);
        intent.putExtra("thumbAvatarUrl", thumbAvatartUrl);
        activity.startActivity(intent);
    }

    /**
     * Takes the same extras as startThisActivity, but the caller receives onActivityResult under
     * its own requestCode.
     */
    public static void startActivityForResult(Activity activity, String avatarUrl, String thumbAvatartUrl, int requestCode) {
        Intent intent = new Intent(activity, UserAvatarActivity.class);
        intent.putExtra("avatarUrl", avatarUrl);
        intent.putExtra("thumbAvatarUrl", thumbAvatartUrl);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        if (v == ivRight) {
            showBottomDialog();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; without it, a recreated activity would build the
        // scanned File from a null path.
        outState.putString("cameraPath", cameraPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showBottomDialog() {
        // The dialog and its listener are built once and reused on later clicks.
        if (bottomItemSelectDialog == null) {
            bottomItemSelectDialog = new BottomItemSelectDialog(this);
            String[] items = new String[] {"拍照", "从相册中选择"};
            bottomItemSelectDialog.setItem(items);
            bottomItemSelectDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        // Above API 23 the photo target is shared through a FileProvider content
                        // URI, and older versions pass a plain file URI.
                        if(Build.VERSION.SDK_INT > 23){
                            startCameraByContentType();
                        }else{
                            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // only start if a camera app can handle the intent
                            if (intentCamera.resolveActivity(getPackageManager()) != null) {
                                // cameraPath is set before launching so the result handler knows
                                // which file to scan and clip.
                                File mCameraFile = FileUtils.createCameraFile(UserAvatarActivity.this);
                                cameraPath = mCameraFile.getAbsolutePath();
                                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
                                startActivityForResult(intentCamera, REQUEST_CODE_CAMERA);
                            }
                        }

                    } else if (position == 1) {
                        ImageSelectorActivity.start(UserAvatarActivity.this, maxSelectNum, mode, isShow, isPreview, isCrop);
                    }
                    // The dialog closes after either choice.
                    bottomItemSelectDialog.dismiss();
                }
            });
        }
        bottomItemSelectDialog.show();
    }

    /**
     * Creates the output file and exposes it through the app's FileProvider authority. The intent
     * grants the camera app read access to that URI before the camera is launched with
     * REQUEST_CODE_CAMERA.
     */
    private void startCameraByContentType() {
        File mCameraFile = FileUtils.createCameraFile(this);
        cameraPath = mCameraFile.getAbsolutePath();
        Uri uriForFile = FileProvider.getUriForFile(this, "com.galnero.fileprovider", mCameraFile);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }
}
