/*
 * Exercises profile editing end to end against the test server with the demo user logged in. The
 * first test goes from the main screen into user info and edits nickname and sex on their own
 * screens. Ui.returnResult feeds each finished screen's result back, and the test checks the
 * screens and the server's stored user record. The second writes a real JPEG, registers a media
 * provider that lists it, and walks the avatar, picker and clip screens until the upload toast
 * appears. The third saves a preset icon as the avatar.
 */
package com.galnero.ui.activity;

import com.galnero.DemoUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.galnero.GApp;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.Views;
import com.galnero.ui.Ui;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void nicknameAndSexReachTheServerAndTheScreen() throws Exception {
        MainActivity main = Ui.main();
        Ui.tap(main, R.id.flUser);
        // The user name on main is waited for, so the test moves on only after the screen shows
        // the seeded name.
        TestServer.waitFor(() -> "Demo Rider".equals(Ui.text(main, R.id.tvUserName)));
        Ui.tap(main, R.id.llUserLayout);
        UserInfoActivity info = Ui.next(main);
        assertEquals("Demo Rider", Ui.text(info, R.id.tvName));

        Ui.tap(info, R.id.flNameLayout);
        EditUserNameActivity name = Ui.next(info);
        ((EditText) name.findViewById(R.id.editText)).setText("abc");
        Ui.click(name, "保存");
        // isFinishing is waited for before returnResult, so info receives the result the name
        // screen set when it finished.
        TestServer.waitFor(name::isFinishing);
        Ui.returnResult(info, name);
        assertEquals("abc", Ui.text(info, R.id.tvName));

        Ui.tap(info, R.id.flSexLayout);
        SelectSexActivity sex = Ui.next(info);
        Ui.tap(sex, R.id.flWomenLayout);
        TestServer.waitFor(sex::isFinishing);
        Ui.returnResult(info, sex);
        // Choosing the women's row shows 女 on info and is stored on the server as sex 2, checked
        // at the end.
        assertEquals("女", Ui.text(info, R.id.tvSex));
        info.onBackPressed();
        // Main must show the edited name once info's result is handed back to it.
        Ui.returnResult(main, info);
        assertEquals("abc", Ui.text(main, R.id.tvUserName));

        // The server keeps the user as a JSON string looked up by the demo phone number.
        JSONObject stored = new JSONObject(TestServer.server.user("13800000000"));
        assertEquals("abc", stored.getString("nickname"));
        assertEquals(2, stored.getInt("sex"));
    }

    @Test
    public void aPhotoFromTheGalleryIsClippedAndUploaded() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("photo"), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 400 by 300 bitmap compressed as JPEG at quality 90 gives a real image file for the
            // picker and clip steps to load.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MatrixCursor gallery = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        gallery.addRow(new Object[]{photo.getAbsolutePath()});
        // Under the media authority every query returns the same one-row cursor, whatever URI,
        // projection or selection is asked for.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return gallery; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Ui.tap(info, R.id.flUserHeadLayout);
        UserAvatarActivity avatar = Ui.next(info);
        Ui.tapTitleRight(avatar);
        // Item 1 of the dialog opened by the title's right button leads to the gallery picker.
        Ui.clickItem(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 1);
        ImageSelectorActivity picker = Ui.next(avatar);
        // Index 0 is the only photo the cursor lists.
        Ui.clickItem(picker.getWindow().getDecorView(), 0);
        Ui.returnResult(avatar, picker);
        UserAvatarClipActivity clip = Ui.next(avatar);
        Ui.click(clip, "使用");
        assertTrue(clip.isFinishing());
        Ui.returnResult(avatar, clip);
        TestServer.waitFor(() -> "上传头像成功".equals(Views.toast()));
        String url = new JSONObject(TestServer.server.user("13800000000")).getString("avatar");
        // Only the path prefix is fixed; what follows the underscore is not asserted.
        assertTrue(url, url.contains("/avatar/1001_"));
        // The app's in-memory user must carry the same URL the server stored.
        assertEquals(url, GApp.instance().getUserInfo().avatar);
    }

    @Test
    public void aPresetIconIsSavedAsTheAvatar() throws Exception {
        // a user without a preset icon gets an endlessly pulsing hint, which Robolectric's looper never finishes
        GApp.instance().getUserInfo().avatar = "head_icon_1";
        ChoseHeadIconActivity icons = Robolectric.buildActivity(ChoseHeadIconActivity.class).setup().get();
        GridView grid = (GridView) icons.findViewById(R.id.gvImg);
        // Index 2 is the third cell, which the final assertion expects to save as head_icon_3.
        View head = grid.getChildAt(2).findViewById(R.id.ivHead);
        // A DOWN then an UP at the same point reach the view as one full tap.
        head.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        head.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Ui.click(icons, "保存");
        TestServer.waitFor(icons::isFinishing);
        assertEquals("head_icon_3", new JSONObject(TestServer.server.user("13800000000")).getString("avatar"));
    }
}
