/*
 * Bottom sheet for choosing between day, month and season tickets. The caller registers one click
 * listener. Tapping any of the three rows passes the clicked view to it and then closes the
 * dialog, so the caller tells the choice apart by view id. The savings labels for month and season
 * tickets are filled in only when setSalePrice gets a positive amount.
 */
package com.galnero.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnero.R;

/**
 *  购票页，选择购票类型对话框
 */
public class ChooseBuyTicketTypeDialog extends NoDefaultPaddingDialog implements View.OnClickListener  {
    /**
     * Format with one string slot. The amount is turned into text by concatenating it with an
     * empty string, so 12.5 gives 立省12.5元 and 10 gives 立省10.0元.
     */
    private static final String SALE_TIP="立省%s元";
    private View.OnClickListener onClickListener;
    private Context context;
    private RelativeLayout rlDayTicket;
    private RelativeLayout rlMonthTicket;
    private RelativeLayout rlSeasonTicket;
    private TextView tvMonthTicketSaleTip;
    private TextView tvSeasonTicketSaleTip;

    public ChooseBuyTicketTypeDialog(Context context) {
        super(context, R.style.setAvatarStyle);
        this.context=context;
    }

    public ChooseBuyTicketTypeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context=context;
    }

    protected ChooseBuyTicketTypeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context=context;
    }

    /**
     * The views are looked up only here, so setSalePrice and the row clicks depend on the dialog
     * having been created first, for example by show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_buy_ticket);
        getWindow().setGravity(Gravity.BOTTOM);
        // Tapping outside the sheet cancels it without calling the listener.
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView(){
        rlDayTicket = (RelativeLayout) findViewById(R.id.rlDayTicket);
        rlMonthTicket = (RelativeLayout) findViewById(R.id.rlMonthTicket);
        rlSeasonTicket = (RelativeLayout) findViewById(R.id.rlSeasonTicket);
        tvMonthTicketSaleTip = (TextView) findViewById(R.id.tvMonthTicketSaleTip);
        tvSeasonTicketSaleTip = (TextView) findViewById(R.id.tvSeasonTicketSaleTip);
        rlDayTicket.setOnClickListener(this);
        rlMonthTicket.setOnClickListener(this);
        rlSeasonTicket.setOnClickListener(this);
    }

    public void setOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener=onClickListener;
    }



    public void setSalePrice(double mouthSale,double seasonSale){
        // A zero or negative amount leaves that label untouched. Month and season are checked
        // separately, so one can be set without the other.
        if(mouthSale>0){
            tvMonthTicketSaleTip.setText(String.format(SALE_TIP,""+mouthSale));
            tvMonthTicketSaleTip.setVisibility(View.VISIBLE);
        }
        if(seasonSale>0){
            tvSeasonTicketSaleTip.setText(String.format(SALE_TIP,""+seasonSale));
            tvSeasonTicketSaleTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The listener is optional. The dialog dismisses after any row is tapped, whether or not a
        // listener is set.
        if(onClickListener!=null){
            onClickListener.onClick(view);
        }
        dismiss();
    }
}
