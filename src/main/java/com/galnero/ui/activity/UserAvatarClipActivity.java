/*
 * Lets the user crop a local image and uploads the result as the new avatar. The path arrives as
 * the imgUrl extra from startActivityForResult. Tapping the title's text button clips the view and
 * shrinks it through Utils.extractMiniThumb with a 640 by 640 limit. It then recompresses the
 * image as JPEG under 200 KB into a temporary file in GApp.PHOTO_PATH, starts the upload, returns
 * RESULT_OK and finishes. The network callbacks, keyed by the REQUEST_UPLOAD_AVATAR token, post an
 * UploadAvatarEvent carrying the server's avatar URLs or a failure, and delete the temporary file
 * in both cases.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnero.GApp;
import com.galnero.R;
import com.galnero.event.UploadAvatarEvent;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.UploadAvatarParser;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.view.ClipImageLayout;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class UserAvatarClipActivity extends SecondaryActivity implements View.OnClickListener {
    /**
     * Public so that UserAvatarActivity can recognise this screen's result in onActivityResult.
     */
    public static final int REQUEST_CODE_AVATAR_CLIP = 2;
    /**
     * Size limit in kilobytes; the byte check multiplies it by 1024, so 200 means 204800 bytes.
     */
    private static final int MAX_IMG_SIZE = 200;
    private static final int MAX_IMG_WIDTH_HEIGHT = 640;
    /**
     * Token sent with the upload request and matched in onSuccess and onFailure.
     */
    private static final int REQUEST_UPLOAD_AVATAR = 1;

    private String imgUrl;
    private ClipImageLayout clipAvatarLayout;
    private TextView tvRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_clip);
        initView();
        initData();
    }

    private void initView() {
        tvRight = new TextView(this);
        tvRight.setText("使用");
        int padding = Utils.dipToPx(this, 10);
        tvRight.setPadding(padding, padding, padding, padding);
        tvRight.setOnClickListener(this);
        setTitleView("上传头像", tvRight);
        clipAvatarLayout = (ClipImageLayout) findViewById(R.id.clipAvatarLayout);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            imgUrl = intent.getStringExtra("imgUrl");
            // The image is loaded only when the path names an existing file; otherwise the clip
            // view stays empty.
            File file = new File(imgUrl);
            if (file.exists()) {
                Glide.with(this)
                        .load(Uri.fromFile(file))
                        .crossFade()
                        .into(clipAvatarLayout.getImageView());
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v == tvRight) {
            try {
                // The text is dimmed while clipping and saving. It is restored if saving fails or
                // an exception is thrown.
                tvRight.setTextColor(getResources().getColor(R.color.color_extra_text));

                Bitmap bitmap = clipAvatarLayout.clip();

                // A temp file left from an earlier attempt is removed before the new one is
                // written.
                File avatarFile = new File(GApp.PHOTO_PATH, "avatar.tem");
                if (avatarFile.exists()) {
                    avatarFile.delete();
                }

                Bitmap thumbBmp = Utils.extractMiniThumb(bitmap, MAX_IMG_WIDTH_HEIGHT, MAX_IMG_WIDTH_HEIGHT);
                // The upload starts only after the file has been fully written. Its outcome is
                // reported through EventBus, not through this activity's result.
                if (checkBitmapAndSave(thumbBmp, avatarFile)) {
                    requestUploadAvatar(avatarFile);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    tvRight.setTextColor(getResources().getColor(R.color.color_main_text));
                    ToastUtil.showShort("头像保存失败");
                }
            } catch (Exception e) {
                tvRight.setTextColor(getResources().getColor(R.color.color_main_text));
                e.printStackTrace();
            }
        }
    }

    private boolean checkBitmapAndSave(Bitmap bitmap, File saveFile) {
        boolean isValidateBitmap = false;
        // A null bitmap skips saving and returns false.
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;
            // lower the JPEG quality until the image fits the size limit
            while ( baos.toByteArray().length > MAX_IMG_SIZE * 1024) {
                baos.reset();
                // Each pass lowers quality by 10, for example 100, then 90, then 80, until the
                // encoded bytes are at most 204800.
                options -= 10;
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(saveFile);
                fos.write(baos.toByteArray());
                fos.flush();
                // Set only after write and flush succeed, so any I/O error makes the method return
                // false.
                isValidateBitmap = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return isValidateBitmap;
    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_UPLOAD_AVATAR:
                // An unsuccessful response posts a failure event; a successful one whose parsed
                // body is null posts no event.
                if (resultData.isSuccess()) {
                    UploadAvatarParser successFlag = (UploadAvatarParser) resultData.inflater();
                    if (successFlag != null) {
                        EventBus.getDefault().post(new UploadAvatarEvent(true, successFlag.avatar, successFlag.thumb_avatar));
                    }
                } else {
                    EventBus.getDefault().post(new UploadAvatarEvent(false, null, null));
                }
                // The temp file is removed once the server has answered, whatever the outcome.
                deleteTemFile();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        switch (token) {
            case REQUEST_UPLOAD_AVATAR:
                deleteTemFile();
                EventBus.getDefault().post(new UploadAvatarEvent(false, null, null));
                break;
            default:
                break;
        }
    }

    private void deleteTemFile(){
        // Same path as the file written in onClick.
        File avatarFile = new File(GApp.PHOTO_PATH, "avatar.tem");
        if (avatarFile.exists()) {
            avatarFile.delete();
        }
    }

    public void requestUploadAvatar(File avatarFile) {
        // The REQUEST_UPLOAD_AVATAR token given here is the one matched in onSuccess and
        // onFailure.
        UrlHttpManager.getInstance().uploadAvatar(this, avatarFile, REQUEST_UPLOAD_AVATAR);
    }

    public static void startActivityForResult(Activity activity, String imgUrl) {
        Intent intent = new Intent(activity, UserAvatarClipActivity.class);
        intent.putExtra("imgUrl", imgUrl);
        activity.startActivityForResult(intent, REQUEST_CODE_AVATAR_CLIP);
    }
}
