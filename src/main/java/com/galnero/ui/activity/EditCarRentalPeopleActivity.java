/*
 * Second step of the charter order: takes the CarRentalInfo passed in the "info" extra, collects
 * the contact name, shows the logged-in user's mobile number, requires the agreement checkbox and
 * optionally collects invoice details, then forwards the same object to CarRentalDetailActivity.
 * The invoice choice in currentSelectStatus switches the invoice layout on or off and decides
 * whether its fields are checked and copied. Province, city and area are written into info.invoice
 * directly by the dialog listener when picked. The network callbacks do nothing.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.entity.AddressInfo;
import com.galnero.entity.CarRentalInfo;
import com.galnero.methods.Tag;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.ProvincesSelectDialog;
import com.galnero.ui.view.EditTextWithDel;
import com.galnero.utils.ToastUtil;

/**
 * Description : 填写同行人信息
 * PackageName : com.galnero.ui.activity
 */
@Tag(getTagName = "EditCarRentalPeopleActivity")
public class EditCarRentalPeopleActivity extends SecondaryActivity implements View.OnClickListener {

    /**
     * 输入同行人名字
     */
    private EditTextWithDel etName;
    /**
     * 同行人号码
     */
    private TextView tvMobileNumber;
    /**
     * 下一步按钮
     */
    private Button btNext;
    /**
     * 不需要发票
     */
    private TextView tvDontNeed;
    /**
     * 需要发票
     */
    private TextView tvNeed;
    /**
     * 开发发票抬头
     */
    private EditTextWithDel etInvoiceTitle;
    /**
     * 填写发票相关描述
     */
    private EditTextWithDel tvInvoiceDesc;
    /**
     * 是否包含填写发票相关的布局
     */
    private View llinvoiceLayout;
    /**
     * 选择省份的 布局 以及按钮
     */
    private View flSelectLocation;
    /**
     * 省份控件
     */
    private TextView tvSelectLocation;
    /**
     * A single dialog used again on each tap; its listener is replaced every time it is opened.
     */
    private ProvincesSelectDialog provincesSelectDialog;
    /**
     * 同意嗒嗒包车协议的 多选按钮
     */
    private ImageView ivCheckBox;
    /***
     * 嗒嗒巴士包车协议
     */
    private TextView tvDaDaBusProtocol;
    /**
     * Read from the intent in onCreate, filled in place on this screen and passed on as the same
     * object.
     */
    private CarRentalInfo info;
    private AddressInfo addressInfo;

    /***
     * 不需要发票
     */
    private static final int STATUS_DONT_NEED = 1;
    /**
     * 需要发票
     */
    private static final int STATUS_NEED = 2;
    /**
     * 当前选项是哪个
     */
    private int currentSelectStatus = STATUS_DONT_NEED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleView("填写包车订单", null);
        setContentView(R.layout.activity_edit_car_rental_people);
        info = (CarRentalInfo) getIntent().getSerializableExtra("info");
        // Makes sure info.invoice exists before the listener or Next writes its fields; Invoice is
        // an inner class, so a throwaway CarRentalInfo is created to build it.
        if (info.invoice == null) {
            info.invoice = (new CarRentalInfo()).new Invoice();
        }
        findView();
        initData();
    }

    private void initData() {
        selectStatus(STATUS_DONT_NEED);
        // The agreement starts accepted, and the protocol label's selected state follows the
        // checkbox.
        ivCheckBox.setSelected(true);
        tvDaDaBusProtocol.setSelected(true);
        // Shown in a TextView, so the contact mobile sent on Next is always the current user's
        // number.
        tvMobileNumber.setText(GApp.instance().getUserInfo().mobile);
    }

    private void findView() {
        etName = (EditTextWithDel) findViewById(R.id.etName);
        tvMobileNumber = (TextView) findViewById(R.id.tvMobileNumber);
        btNext = (Button) findViewById(R.id.btNext);
        tvDontNeed = (TextView) findViewById(R.id.tvDontNeed);
        tvNeed = (TextView) findViewById(R.id.tvNeed);
        etInvoiceTitle = (EditTextWithDel) findViewById(R.id.etInvoiceTitle);
        tvInvoiceDesc = (EditTextWithDel) findViewById(R.id.tvInvoiceDesc);
        llinvoiceLayout = findViewById(R.id.llinvoiceLayout);
        flSelectLocation = findViewById(R.id.flSelectLocation);
        tvSelectLocation = (TextView) findViewById(R.id.tvSelectLocation);
        ivCheckBox = (ImageView) findViewById(R.id.ivCheckBox);
        tvDaDaBusProtocol = (TextView) findViewById(R.id.tvDaDaBusProtocol);
        // setFlags replaces all paint flags with underline only, which is why anti-aliasing is
        // turned back on in the next line.
        tvDaDaBusProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvDaDaBusProtocol.getPaint().setAntiAlias(true);//抗锯齿
        provincesSelectDialog = new ProvincesSelectDialog(this);
        btNext.setOnClickListener(this);
        tvDontNeed.setOnClickListener(this);
        tvNeed.setOnClickListener(this);
        flSelectLocation.setOnClickListener(this);
        tvDaDaBusProtocol.setOnClickListener(this);
        ivCheckBox.setOnClickListener(this);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDaDaBusProtocol:
                //嗒嗒巴士包车协议
                WebViewActivity.startThisActivity(EditCarRentalPeopleActivity.this, "嗒嗒巴士包车协议", "http://jump.rental.example/common/load?page=chartered_bus_agreement");
                break;
            case R.id.btNext:

                // Checks run in order: agreement, then contact name, then invoice fields if
                // needed; the first failure shows a toast and stops.
                if (!ivCheckBox.isSelected()) {
                    ToastUtil.showShort("请同意嗒嗒巴士包车协议");
                    return;
                }
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    ToastUtil.showShort("填写信息不完整请补全信息");
                    return;
                }

                // A non-empty location label means a province pick has already stored province,
                // city and area in info.invoice.
                if (currentSelectStatus == STATUS_NEED) {
                    if (TextUtils.isEmpty(etInvoiceTitle.getText().toString()) || TextUtils.isEmpty(tvSelectLocation.getText().toString())
                            || TextUtils.isEmpty(tvInvoiceDesc.getText().toString())) {
                        ToastUtil.showShort("申请发票信息不完整，请补全信息");
                        return;
                    }
                    info.invoice.invoiceTitle = etInvoiceTitle.getText().toString();
                    // The description field's text is stored as the invoice address.
                    info.invoice.address = tvInvoiceDesc.getText().toString();

                }
                // Set in both modes, e.g. STATUS_NEED gives "1" and no invoice gives "0".
                info.invoice.isApplyInvoice=currentSelectStatus == STATUS_NEED ? "1" : "0";
                info.contactMobile = tvMobileNumber.getText().toString();
                info.contactName = etName.getText().toString();
                CarRentalDetailActivity.startThisActivity(this, true, info);
                break;
            case R.id.tvDontNeed:
                selectStatus(STATUS_DONT_NEED);
                break;
            case R.id.tvNeed:
                selectStatus(STATUS_NEED);
                break;
            case R.id.flSelectLocation:
                provincesSelectDialog.setTitle("省市区");
                provincesSelectDialog.setOnProvincesSelectListener(new ProvincesSelectDialog.OnProvincesSelectListener() {
                    @Override
                    public void selectProvinces(String provinces, String city, String area) {
                        // Picking again overwrites the earlier province, city and area.
                        info.invoice.province = provinces;
                        info.invoice.city = city;
                        info.invoice.area = area;
                        tvSelectLocation.setText(provinces + city + area);
                    }
                });
                provincesSelectDialog.getDialog().show();
                break;
            case R.id.ivCheckBox:
                // Toggles the agreement and keeps the label's highlight in step with it.
                ivCheckBox.setSelected(!ivCheckBox.isSelected());
                tvDaDaBusProtocol.setSelected(ivCheckBox.isSelected());
                break;
            default:
                break;
        }

    }

    private void selectStatus(int status) {
        currentSelectStatus = status;
        tvDontNeed.setSelected(status == STATUS_DONT_NEED);
        tvNeed.setSelected(status == STATUS_NEED);
        // Hiding the invoice layout does not clear what was typed into it.
        llinvoiceLayout.setVisibility(status == STATUS_DONT_NEED ? View.GONE : View.VISIBLE);
    }

    /**
     * Entry point used by EditCarRentalOrderActivity; the order goes into the "info" extra that
     * onCreate reads back as a Serializable.
     */
    public static void startThisActivity(Activity activity, CarRentalInfo info) {
        Intent intent = new Intent(activity, EditCarRentalPeopleActivity.class);
        intent.putExtra("info", info);
        activity.startActivity(intent);
    }
}
