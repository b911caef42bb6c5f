/*
 * Shows one bus-line row. The view inflates include_line_list_item once, keeps references to its
 * child views, and fills them from a ValidLineInfo or a LineInfo. The setters copy the info's
 * fields into instance state, set infoType and call refreshView. refreshView works out every
 * visible text, colour and visibility from that state. It runs its blocks in a fixed order, and
 * later blocks overwrite what earlier ones wrote, so the pre-sale status text beats the my-bus
 * card text. Every constructor inflates the views first, because each setter touches them.
 */
package com.galnero.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.Labels;
import com.galnero.entity.LineInfo;
import com.galnero.entity.ValidLineInfo;
import com.galnero.utils.DoubleAgent;
import com.galnero.utils.StringUtil;
import com.galnero.utils.Utils;

import java.util.Date;
import java.util.List;

public class LineListItemView extends FrameLayout {

    private ValidLineInfo validLineInfo;
    /**
     * Root of the inflated layout; the other view fields below are children found inside it by
     * initView.
     */
    private View view;
    private TextView tvOnSite;
    private TextView tvOffSite;
    private TextView tvTime;
    private TextView tvLineCard;
    private TextView tvDesc;
    private TextView tvMoney;
    private TextView tvDate;
    private TextView tvMoneyLeftFlag;
    private TextView tvMoneyLeftTicket;
    private View tvMoneyRightFlag;
    private View tvMoneyLeft;
    private View llLineCard;
    private LinearLayout llLabelLayout;
    private View bottomLine;
    private View bottomViewColor;

    private String lineCard;
    private String onSiteName, carNumber;

    private Context context;
    private String offSiteName;
    private String startTimeStr;
    private Date startTime;
    /**
     * 预售状态
     */
    private int preSaleStatus = 1;

    /**
     * 余票状态
     */
    private int ticketStatus;

    /**
     * 余座
     */
    private int validSeat;

    private String ticketType;
    private boolean isRequestOpen;
    private boolean isPreSell;
    private boolean isPreDetail;
    private String endTimeStr;
    /**
     * Read as minutes by the week-calendar check in refreshView, which adds it to startTime to get
     * the trip's end.
     */
    private double takeTime;
    /**
     * 开始的时间
     */
    private String lineStartTimeStr;
    private String km;
    private String min;
    private String money;
    /**
     * When true, tvDesc shows the order amount, chosen by orderStatus, instead of other
     * description text.
     */
    private boolean descIsMoney;
    /**
     * 订单状态
     */
    private String orderStatus;
    private String orderRealPrice;
    private String preSaleTip;
    /**
     * Shown as the sign-up count in tvDesc, but only on the infoType 0 path.
     */
    private int joinCount;
    private int onSiteType;

    public LineListItemView(Context context) {
        super(context);
        this.context = context;
        addView(initView());
    }

    public LineListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addView(initView());
    }

    public LineListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        addView(initView());
    }

    /**
     * initView must run before setValidLineInfo, because the setter hides bottomLine and
     * bottomViewColor and refreshes child views that initView assigns.
     */
    public LineListItemView(Context context, ValidLineInfo validLineInfo) {
        super(context);
        this.context = context;

        addView(initView());
        setValidLineInfo(validLineInfo);

    }


    /**
     * Copies display fields, formats distance and duration into strings, hides both bottom views,
     * marks infoType 1 and redraws. A null info is ignored, and the view keeps its previous
     * contents.
     */
    public void setValidLineInfo(ValidLineInfo info) {
        if (info != null) {
            validLineInfo = info;
            onSiteName = info.onSiteName;
            offSiteName = info.offSiteName;
            startTimeStr = info.startTimeStr;
            endTimeStr = info.endTimeStr;
            lineStartTimeStr = info.lineStartTimeStr;
            km = StringUtil.formatKm(info.distance);
            min = StringUtil.getFormatTime("" + info.takeTime);
            startTime = info.startTime;
            bottomLine.setVisibility(GONE);
            bottomViewColor.setVisibility(GONE);

            onSiteType = info.onSiteType;
            infoType = 1;
            refreshView();
        }


    }

    /**
     * Unlike setValidLineInfo, this sets money and leaves validLineInfo, startTime and infoType as
     * they were. On a fresh view infoType is still 0, so the row shows the sign-up branch.
     */
    public void setLineInfo(LineInfo info) {
        if (info != null) {

            onSiteName = info.onSiteName;
            offSiteName = info.offSiteName;
            startTimeStr = info.startTimeStr;
            endTimeStr = info.endTimeStr;
            lineStartTimeStr = info.lineStartTimeStr;
            km = StringUtil.formatKm(info.distance);
            min = StringUtil.getFormatTime("" + info.takeTime);
            money = StringUtil.getFormatPriceString(info.price);
            onSiteType = info.onSiteType;
            refreshView();
        }
    }


    public View initView() {
        // Inflating with a null root drops the layout root's own layout attributes; the
        // constructors' addView then gives it the FrameLayout's default params.
        view = LayoutInflater.from(getContext()).inflate(R.layout.include_line_list_item, null);
        tvOnSite = (TextView) view.findViewById(R.id.tvOnSite);
        tvOffSite = (TextView) view.findViewById(R.id.tvOffSite);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        tvDesc = (TextView) view.findViewById(R.id.tvDesc);
        tvMoney = (TextView) view.findViewById(R.id.tvMoney);
        tvLineCard = (TextView) view.findViewById(R.id.tvLineCard);
        tvDate = (TextView) view.findViewById(R.id.tvDate);

        llLineCard = view.findViewById(R.id.llLineCard);
        bottomLine = view.findViewById(R.id.bottomLine);
        bottomViewColor = view.findViewById(R.id.bottomViewColor);

        // Fake bold is set on the paint once here, so every later price text stays bold.
        tvMoney.getPaint().setFakeBoldText(true);

        tvMoneyLeftFlag = (TextView) view.findViewById(R.id.tvMoneyLeftFlag);
        tvMoneyRightFlag = view.findViewById(R.id.tvMoneyRightFlag);
        tvMoneyLeft = view.findViewById(R.id.tvMoneyLeft);
        tvMoneyLeftTicket = ((TextView) view.findViewById(R.id.tvMoneyLeftTicket));
        llLabelLayout = (LinearLayout) view.findViewById(R.id.llLabelLayout);

        return view;
    }

    /**
     * 是否是我的班车
     */
    private boolean isMyBusLine;
    /**
     * 是否是周历
     */
    private boolean isWeekCalendar;
    /**
     * A value of 0.0 means no discount. For example, 18.0 against money "20" shows 18 as the price
     * and "20元" struck through.
     */
    private double discountPrice;

    /**
     * 信息类型:
     * 0:LineInfo
     * 1:ValidLineInfo
     */
    private int infoType = 0;

    /**
     * 标签
     */
    private List<Labels> labelList;
    private boolean hasLabel;
    private boolean isMyLinePage;

    /**
     * Only 2 or 3 turns on the remaining-ticket text; the default -1 leaves tvMoneyLeftTicket as
     * it is.
     */
    private int lineDetailType = -1;
    /**
     * 0, 1 and 2 pick the sign-up card text on the infoType 0 path; other values leave the card
     * text from earlier steps.
     */
    private int joinStatus;

    public void refreshView() {
        // With either station name empty nothing is redrawn, so the row keeps whatever an earlier
        // refresh showed.
        if (TextUtils.isEmpty(onSiteName) || TextUtils.isEmpty(offSiteName)) {
            return;
        }

        tvOnSite.setText(onSiteName);
        tvOffSite.setText(offSiteName);

        //有结束时间时显示时间段
        if (validLineInfo != null && validLineInfo.lineType == 8 && !TextUtils.isEmpty(validLineInfo.endTimeStr)) {
            tvTime.setText(startTimeStr + "-" + endTimeStr);
        } else {
            tvTime.setText(startTimeStr);
        }

        //订单金额描述
        if (descIsMoney) {

            // Order statuses "0" and "2" read as amount payable (应付); every other status reads as
            // amount paid (实付).
            if (orderStatus.equals("0") || orderStatus.equals("2")) {
                tvDesc.setText("应付" + orderRealPrice + "元");
            } else {
                tvDesc.setText("实付" + orderRealPrice + "元");
            }
        }

        llLineCard.setVisibility(View.VISIBLE);

        //车牌号或者直接就是班车标识
        if (!TextUtils.isEmpty(lineCard)) {
            tvLineCard.setText(lineCard);
        } else if (!TextUtils.isEmpty(carNumber)) {
            tvLineCard.setText(carNumber);
        } else {
            llLineCard.setVisibility(View.GONE);
        }

        //设置价格
        if (!TextUtils.isEmpty(money)) {
            tvMoney.setText(money);
            tvMoney.setVisibility(View.VISIBLE);
            tvMoneyRightFlag.setVisibility(View.VISIBLE);
        } else {
            tvMoney.setVisibility(View.GONE);
            tvMoneyRightFlag.setVisibility(View.GONE);
        }

        //设置时间
        if (startTime != null) {

            String time = TimeUtil.dateFormatToString(startTime, "yyyy/MM/dd");
            Date currentTime = new Date(TimeUtil.getServerTime());
            // Zero appends 今天 and a positive count appends N天前. A negative count uses its absolute
            // value, so -3 gives "(3天后)".
            int howManyDays = TimeUtil.howManyDays(currentTime, startTime);
            if (howManyDays == 0) {
                time += "(今天)";
            } else if (howManyDays > 0) {
                time += "(" + howManyDays + "天前)";
            } else if (howManyDays < 0) {
                int absDays = Math.abs(howManyDays);
                time += "(" + absDays + "天后)";
            }
            tvDate.setText(time);
            tvDate.setVisibility(View.VISIBLE);
        } else {
            // With no start time, tvDate stays hidden until a later refresh has one.
            tvDate.setVisibility(View.GONE);
        }
        if (infoType == 1) {

            // Strike-through is added to the paint's flags. The branch below for infoType 0 sets
            // them back to anti-aliasing alone.
            tvMoneyLeftFlag.getPaint().setFlags(tvMoneyLeftFlag.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//加中划线
            // The discount applies only when it is nonzero and below the parsed list price.
            // Otherwise the plain price shows and the struck-through old price is hidden.
            if (discountPrice != 0.0 && discountPrice < DoubleAgent.parseDouble(money)) {
                tvMoney.setText(StringUtil.getFormatPriceString(discountPrice));
                tvMoneyLeftFlag.setText(money + "元");
                tvMoneyLeftFlag.setVisibility(View.VISIBLE);
                tvMoneyLeft.setVisibility(View.VISIBLE);
            } else {
                tvMoney.setText(money);
                tvMoneyLeftFlag.setVisibility(View.GONE);
                tvMoneyLeft.setVisibility(View.GONE);
            }
            // Opaque near-black card text for valid lines; the infoType 0 path uses -1, which is
            // opaque white.
            tvLineCard.setTextColor(0xff191919);
            llLineCard.setBackgroundResource(R.drawable.shape_recommend_tab3_bg);

            // On the my-line page or when the line was requested open, the card is forced visible
            // and reads 已开通, replacing the plate text.
            if (isMyLinePage || isRequestOpen) {
                llLineCard.setVisibility(View.VISIBLE);
                llLineCard.setBackgroundResource(R.drawable.shape_recommend_tab3_bg);
                tvLineCard.setText("已开通");
            }

        } else {

            // setFlags replaces the whole flag set, so this clears strike-through and any other
            // paint flag, leaving anti-aliasing only.
            tvMoneyLeftFlag.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);//去掉中划线
            llLineCard.setVisibility(View.VISIBLE);
            tvMoneyLeftFlag.setVisibility(View.VISIBLE);
            tvMoneyLeft.setVisibility(View.GONE);
            tvMoneyLeftFlag.setText("约");
            tvDesc.setText("已有" + joinCount + "人报名");

            tvLineCard.setTextColor(-1);
            llLineCard.setBackgroundResource(R.drawable.shape_recommend_tab3_bg);

            if (joinStatus == 0) {
                tvLineCard.setText("待报名");
            } else if (joinStatus == 1) {
                llLineCard.setBackgroundResource(R.drawable.shape_light_gray_rect_solid_normal);
                tvLineCard.setText("已报名");
            } else if (joinStatus == 2) {
                llLineCard.setBackgroundResource(R.drawable.shape_light_gray_rect_solid_normal);
                tvLineCard.setText("已发起");
            }
        }

        if (isWeekCalendar) {
            Date current = new Date();

            // Now minus (start + takeTime minutes). With takeTime 45, 2,700,000 ms are added, and
            // any positive result means the trip has ended, so the row turns grey.
            long dealTime = current.getTime() - (startTime.getTime() + (long) (takeTime * 60 * 1000));
            if (dealTime > 0) {
                tvTime.setTextColor((Color.rgb(180, 180, 180)));
                tvDesc.setTextColor((Color.rgb(180, 180, 180)));
                tvTime.setTextColor((Color.rgb(180, 180, 180)));
                tvOnSite.setTextColor((Color.rgb(180, 180, 180)));
                tvOffSite.setTextColor((Color.rgb(180, 180, 180)));
                tvLineCard.setTextColor(-1);
                llLineCard.setBackgroundResource(R.drawable.shape_light_gray_rect_solid_normal);
            }
        }

        //我的班车的设置逻辑
        if (isMyBusLine) {

            tvMoneyRightFlag.setVisibility(View.GONE);
            // Line type 8 hides the card for my-bus rows. Other types fall back to 正在排班 when
            // neither a card nor a plate number is set.
            if (validLineInfo.lineType == 8) {
                llLineCard.setVisibility(GONE);
            } else {
                llLineCard.setVisibility(View.VISIBLE);
                //车牌号或者直接就是班车标识
                if (!TextUtils.isEmpty(lineCard)) {
                    tvLineCard.setText(lineCard);
                } else if (!TextUtils.isEmpty(carNumber)) {
                    tvLineCard.setText(carNumber);
                } else {
                    tvLineCard.setText("正在排班");
                }
            }
        }

        // If hasLabel is false the label row's visibility is left untouched.
        if (hasLabel) {
            if (labelList != null && labelList.size() > 0) {
                llLabelLayout.setVisibility(View.VISIBLE);
                // Clearing first keeps repeated refreshes from stacking duplicate labels.
                llLabelLayout.removeAllViews();
                for (int i = 0; i < labelList.size(); i++) {
                    Labels label = labelList.get(i);

                    TextView lableView = (TextView) View.inflate(context, R.layout.item_label, null);
                    lableView.setText(label.labelContent);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // A 5 dp right margin spaces adjacent labels in the horizontal row.
                    params.setMargins(0, 0, Utils.dipToPx(context, 5.0F), 0);
                    lableView.setLayoutParams(params);
                    llLabelLayout.addView(lableView);

                }

            } else {
                llLabelLayout.setVisibility(View.GONE);
            }


        }
        // Runs after the my-bus and label blocks and re-applies the 约 prefix for LineInfo rows.
        if (infoType == 0) {
            tvMoneyLeftFlag.setVisibility(View.VISIBLE);
            tvMoneyLeft.setVisibility(View.GONE);
            tvMoneyLeftFlag.setText("约");
        }
        // Overrides any strike-through set for a discount and shows the 约 prefix instead.
        if (isRequestOpen || isMyLinePage) {
            tvMoneyLeftFlag.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            tvMoneyLeftFlag.setVisibility(View.VISIBLE);
            tvMoneyLeft.setVisibility(View.GONE);
            tvMoneyLeftFlag.setText("约");
        }
        //线路详情类型为 2 或 3 时显示余票
        if (lineDetailType != -1 && (lineDetailType == 3 || lineDetailType == 2)) {

            tvMoneyLeftTicket.setVisibility(View.VISIBLE);
            // Status 1 shows the seat count, e.g. validSeat 5 gives "余5张"; 2 shows 有票, 3 shows 售罄,
            // and any other status hides the text.
            if (ticketStatus == 1) {
                tvMoneyLeftTicket.setText("余" + validSeat + "张");
            } else if (ticketStatus == 2) {
                tvMoneyLeftTicket.setText("有票");
            } else if (ticketStatus == 3) {
                tvMoneyLeftTicket.setText("售罄");
            } else {
                tvMoneyLeftTicket.setVisibility(GONE);
            }

        }

        //预售
        if (isPreSell) {
            tvMoneyLeftFlag.setVisibility(View.GONE);
            if (preSaleStatus == 1) {
                tvLineCard.setText("拼团中");
            } else if (preSaleStatus == 2) {
                tvLineCard.setText("未开通");
            } else if (preSaleStatus == 3) {
                tvLineCard.setText("已开通");
            }
            if (!isPreDetail) {
                // The <abd> prefix is not a standard tag, so Html.fromHtml passes it to the
                // DdbFontHandler tag handler while parsing preSaleTip.
                tvDesc.setText(Html.fromHtml("<abd>" + preSaleTip, null, new DdbFontHandler()));
            }
        }

    }


    /**
     * Hides only bottomViewColor; bottomLine keeps its current visibility.
     */
    public void setBottomLineGone() {
        bottomViewColor.setVisibility(GONE);
    }

    /**
     * Writes straight to tvLineCard; the next refreshView replaces this text.
     */
    public void setLineCard(String card) {
        tvLineCard.setVisibility(View.VISIBLE);
        tvLineCard.setText(card);
    }

    /**
     * carNumber is assigned after setValidLineInfo has already refreshed, so the second
     * refreshView is what shows the plate number. Hiding tvDesc and tvMoney here lasts, because
     * refreshView never makes them visible again.
     */
    public void setMyBusValidListInfo(ValidLineInfo info) {
        if (info != null) {
            isMyBusLine = true;
            tvMoney.setVisibility(GONE);
            bottomViewColor.setVisibility(View.GONE);
            tvDesc.setVisibility(View.GONE);
            setValidLineInfo(info);
            carNumber = info.carNumber;
            bottomLine.setVisibility(View.VISIBLE);

            infoType = 1;
            refreshView();
        }
    }

    /**
     * carNumber is set before setValidLineInfo, so its single refresh already shows the plate
     * number.
     */
    public void setMyBusLineInfo(ValidLineInfo info) {
        isMyBusLine = true;
        this.carNumber = info.carNumber;
        setValidLineInfo(info);
    }

    /**
     * Puts the given range before startTimeStr in tvTime; an empty range changes nothing, and the
     * next refreshView overwrites it.
     */
    public void setStartTime(String timeRange) {
        if (!TextUtils.isEmpty(timeRange)) {
            tvTime.setText(timeRange + " " + startTimeStr);
        }
    }
}
