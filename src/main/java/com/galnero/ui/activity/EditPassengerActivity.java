/*
 * Lets the user add a new passenger or edit an existing one, and picks the mode from whether the
 * launching intent carries a positive passenger id. startThisActivity packs the id, name, card and
 * phone as extras, onCreate reads them, and initData fills the three fields in edit mode. onClick
 * checks the input, builds the full record in newPassenger and sends an add or edit request
 * through UrlHttpManager with a request token. onSuccess matches that token, and setResultOK masks
 * the id card and phone, returns the record to the caller with RESULT_OK and finishes the page.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galnero.R;
import com.galnero.data.statistics.StatisticsUtils;
import com.galnero.entity.PassengerInfo;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.AddPassengerParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.utils.ToastUtil;

/**
 *
 * 添加乘客信息页面
 */
@Tag(getTagName = "EditPassengerActivity")
public class EditPassengerActivity extends SecondaryActivity implements View.OnClickListener {


    /**
     * Tokens sent with each request and echoed back to onSuccess, which uses them to tell an add
     * response from an edit response.
     */
    private static final int REQUEST_ADD_PASSENGER = 1;
    private static final int REQUEST_EDIT_PASSENGER = 2;

    private EditText etName;

    private EditText etIdCard;

    private EditText etPhone;

    /**
     * 乘客id
     */
    private long id;

    /**
     * 初始化原有乘客信息
     */
    private String initName;

    /**
     * With initName and initPhone, this holds a value received from the caller; onClick compares
     * these with the edited text to detect changes and to blank out unchanged fields.
     */
    private String initCard;

    private String initPhone;

    /**
     * Record built when the user submits and returned to the caller on success; onFailure sets it
     * back to null.
     */
    private PassengerInfo newPassenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleView("编辑旅客信息", null);

        setContentView(R.layout.activity_edit_passenger);

        Intent intent = getIntent();

        // Without the "id" extra, id stays 0 and the page runs in add mode; both launchers always
        // put the extra, so a caller passing 0 also gets add mode.
        if (intent.hasExtra("id")) {
            id = intent.getLongExtra("id", 0);
            initName = intent.getStringExtra("name");
            initCard = intent.getStringExtra("card");
            initPhone = intent.getStringExtra("phone");
        }

        initView();
        initData();
    }

    private void initView() {
        etName = (EditText) findViewById(R.id.etName);
        etIdCard = (EditText) findViewById(R.id.etIdCard);
        etPhone = (EditText) findViewById(R.id.etPhone);

        findViewById(R.id.tvSumbit).setOnClickListener(this);
    }

    private void initData() {
        // Fields are filled only in edit mode; in add mode they are left untouched.
        if (id > 0) {
            etName.setText(initName);
            etIdCard.setText(initCard);
            etPhone.setText(initPhone);
        }
    }

    /**
     * 添加乘车人信息
     */
    private void addPassengerInfo(String name, String idCard, String phone) {
        UrlHttpManager.getInstance().addPassengerInfo(this, name, idCard, phone, REQUEST_ADD_PASSENGER);
    }

    /**
     * 编辑乘车人信息
     */

    private void editPassengerInfo(final long id, String name, String idCard, String phone) {
        UrlHttpManager.getInstance().editPassengerInfo(this, id, name, idCard, phone, REQUEST_EDIT_PASSENGER);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tvSumbit:
            // 提交数据
            final String name = etName.getText().toString();
            final String idCard = etIdCard.getText().toString();
            final String phone = etPhone.getText().toString();

            // Checks run in the order name, id card, phone, and the first empty field stops the
            // submit with its own toast.
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showShort("请填写名字");
                return;
            }

            if (TextUtils.isEmpty(idCard)) {
                ToastUtil.showShort("请填写身份证");
                return;
            }

            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showShort("请填写手机号码");
                return;
            }

            // 校验手机号码长度
            if (phone.length() < 11) {
                ToastUtil.showShort("请输入正确手机号码");
                return;
            }

            if (id > 0) {
                // In edit mode, a submit with all three fields unchanged sends no request.
                if (name.equals(initName) && idCard.equals(initCard) && phone.equals(initPhone)) {
                    ToastUtil.showShort("请修改后再进行保存");
                    return;
                }
                newPassenger = new PassengerInfo(id, name, idCard, phone);
                showProgressDialog("保存中，请稍候...");
                // Unchanged fields go to the server as empty strings, so only edited values are
                // sent; changing just the phone sends ("", "", newPhone). newPassenger still holds
                // all three values for the caller.
                editPassengerInfo(id, name.equals(initName) ? "" : name, idCard.equals(initCard) ? "" : idCard,
                        phone.equals(initPhone) ? "" : phone);
            } else {
                showProgressDialog("保存中，请稍候...");
                newPassenger = new PassengerInfo(0, name, idCard, phone);
                addPassengerInfo(name, idCard, phone);
                
                // Logged when the add request is sent, before its response arrives, and only in
                // add mode.
                StatisticsUtils.handlerStatistics("traveler_done");
            }

            break;
        default:
            break;
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // The dialog is dismissed for every response; when isSuccess() is false nothing else
        // happens and the page stays open.
        dismissDialog();
        switch (token) {
        case REQUEST_ADD_PASSENGER:
            if (resultData.isSuccess()) {
                AddPassengerParser parser = (AddPassengerParser) resultData.inflater();
                // The add request had no id, so the id returned by the server replaces the 0 set
                // in onClick before the record goes back.
                newPassenger.id = parser.id;
                setResultOK(newPassenger);
                ToastUtil.showShort("成功添加乘客信息");
            }
            break;
        case REQUEST_EDIT_PASSENGER:
            if (resultData.isSuccess()) {
                setResultOK(newPassenger);
                ToastUtil.showShort("成功修改乘客信息");
            }

            break;
        default:
            break;
        }
    }

    @Override
    public void onFailure(int httpStatusCode, String errorNo, int taskId, int token, BaseError baseDataError) {
        dismissDialog();
        // Drops the pending record so nothing from the failed request is returned, and shows the
        // HTTP status code.
        newPassenger = null;
        ToastUtil.showShort("网络错误,错误码:" + httpStatusCode);
    }

    @Override
    public void onRetryClick() {

    }

    public void setResultOK(PassengerInfo newPassenger) {
        // Keeps the first length minus 6 and the last 2 characters of the id card. For 18
        // characters, preStr is the first 12 plus "****" (16 characters), and substring(16, 18)
        // adds the last two, so the result is still 18 characters. Values of 6 characters or
        // fewer, or values that already contain "****", are left as they are.
        if (newPassenger.idCard.length() > 6 && !newPassenger.idCard.contains("****")) {
            int length = newPassenger.idCard.length();
            String preStr = newPassenger.idCard.substring(0, length - 6) + "****";
            newPassenger.idCard = preStr + newPassenger.idCard.substring(preStr.length(), length);
        }
        
        // Keeps the first 3 characters and everything from index 7 on, so an 11-digit phone
        // becomes 3 digits, "****", and its last 4 digits.
        if (newPassenger.phone.length() > 7 && !newPassenger.phone.contains("****")) {
            int length = newPassenger.phone.length();
            String preStr = newPassenger.phone.substring(0, 3) + "****";
            newPassenger.phone = preStr + newPassenger.phone.substring(preStr.length(), length);
        }
        
        Intent intent = new Intent();
        // putExtra accepts the record only as a Serializable or Parcelable, so PassengerInfo must
        // be one of them.
        intent.putExtra("passenger", newPassenger);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 调起编辑用户信息页面
     */
    public static void startThisActivity(Activity context, long id, String name, String idCard, String phone,
            int requestCode) {
        // These keys must match the ones onCreate reads: "id", "name", "card" and "phone".
        Intent intent = new Intent(context, EditPassengerActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("card", idCard);
        intent.putExtra("phone", phone);
        context.startActivityForResult(intent, requestCode);
    }


    /**
     * 调起编辑用户信息页面
     */
    public static void startThisActivity(Fragment context, long id, String name, String idCard, String phone,
            int requestCode) {
        // Uses the same extras as the Activity variant; starting from the Fragment sends the
        // result to that fragment's onActivityResult.
        Intent intent = new Intent(context.getActivity(), EditPassengerActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("card", idCard);
        intent.putExtra("phone", phone);
        context.startActivityForResult(intent, requestCode);
    }
}
