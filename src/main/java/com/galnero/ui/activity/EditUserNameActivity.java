/*
 * Edits the signed-in user's nickname, taken from GApp, and saves it through UrlHttpManager. As
 * the user types, a TextWatcher strips disallowed characters and dims the save button while the
 * trimmed text is empty. The save button in the title bar writes the nickname into the shared
 * UserInfo and sends it with TOKEN_SET_USER_INFO. On success it is stored through UserInfoHelper,
 * a ReLoadConversationEvent is posted and the page finishes with RESULT_OK.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.entity.UserInfo;
import com.galnero.event.ReLoadConversationEvent;
import com.galnero.methods.Tag;
import com.galnero.methods.UserInfoHelper;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.view.EditTextWithDel;
import com.galnero.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

@Tag(getTagName = "EditUserNameActivity")
public class EditUserNameActivity extends SecondaryActivity implements View.OnClickListener {

    private TextView topRightView;

    private EditTextWithDel editText;

    private UserInfo userInfo;

    private static final int TOKEN_SET_USER_INFO = 1;

    /**
     * The caller gets RESULT_OK only after the server accepts the new nickname; other outcomes
     * leave the result unset.
     */
    public static void startThisActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, EditUserNameActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setTitleView, which takes topRightView and would otherwise get null.
        initTopRightView();

        setTitleView("编辑昵称", topRightView);
        setBackBtnText("个人信息");
        userInfo = GApp.instance().getUserInfo();

        setContentView(R.layout.activity_edit_user_name);
        findView();
        initData();
    }


    private void initTopRightView() {
        topRightView = new TextView(this);
        topRightView.setText("保存");
        topRightView.setTextColor(getResources().getColor(R.color.color_main_text));
        topRightView.setOnClickListener(this);
    }

    private void initData() {
        // 0x66ffffff is white with alpha 0x66, used as the dimmed state when there is no nickname
        // yet.
        topRightView.setTextColor(TextUtils.isEmpty(userInfo.nickname) ? 0x66ffffff : getResources().getColor(
                R.color.color_main_text));
        editText.setText(userInfo.nickname);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = editText.getText().toString();

                // Replacing the text fires this listener again, but the second pass finds the text
                // already filtered, so it is rewritten only once. Moving the selection to the end
                // keeps the cursor after the last character.
                String filterStr = stringFilter(str.toString());
                if (!str.equals(filterStr)) {
                    editText.setText(filterStr);
                    editText.setSelection(filterStr.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed before the test, so text made only of spaces also dims the
                // button.
                String nickname = s.toString().trim();
                topRightView.setTextColor(TextUtils.isEmpty(nickname) ? 0x66ffffff : getResources().getColor(
                        R.color.color_main_text));
            }
        });
    }

    public static String stringFilter(String str) throws PatternSyntaxException {
        // 只允许字母数字和汉字
        String regEx = "[^a-z_A-Z-0-9\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regEx);

        Matcher m = p.matcher(str);

        return m.replaceAll("").trim();
    }

    private void findView() {
        editText = (EditTextWithDel) findViewById(R.id.editText);
    }

    @Override
    public void onClick(View v) {
        if (v == topRightView) {
            String nickname = editText.getText().toString().trim();

            // Matches the dimmed button: empty or all-space input makes a tap on save do nothing.
            if (TextUtils.isEmpty(nickname)) {
                return;
            }

            // The shared UserInfo is changed before the request is sent, and this same object is
            // sent to the server and stored on success.
            userInfo.nickname = nickname;
            showProgressDialog("数据修改中");
            requestSetUserInfo();
        }
    }

    private void requestSetUserInfo() {
        UrlHttpManager.getInstance().setUserInfo(this, userInfo, TOKEN_SET_USER_INFO);
    }

    @Override
    public void onRetryClick() {
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        dismissDialog();
        switch (token) {
        case TOKEN_SET_USER_INFO:
            if (resultData.isSuccess()) {
                ToastUtil.showShort("修改成功");
                UserInfoHelper.getInstance().setUserInfo(userInfo);
                // Posted on the default EventBus after the save, so subscribers to
                // ReLoadConversationEvent are notified of the change.
                EventBus.getDefault().post(new ReLoadConversationEvent());
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // When the server rejects the change, the page stays open and shows the result
                // code and message.
                ToastUtil.showShort("[" + resultData.code + "]" + resultData.getMsg());
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onFailure(int httpStatusCode, String errorNo, int taskId, int token, BaseError baseDataError) {
        dismissDialog();
        switch (token) {
        case TOKEN_SET_USER_INFO:
            // A network failure keeps the page open and shows the HTTP status code.
            ToastUtil.showShort("[" + httpStatusCode + "]" + "保存失败，请检查您的网络是否正常");
            break;
        default:
            break;
        }
    }

}
