/*
 * Holds app-wide configuration flags, text and links, together with nested lists and settings
 * blocks. Most fields are public and also have a getter and setter. The nested types are
 * non-static inner classes, so each instance is tied to an enclosing CommonDataInfo.
 * CONFIG_DISABLE and CONFIG_ENABLE name the values 0 and 1, but nothing in this class compares
 * against them.
 */
package com.galnero.entity;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class CommonDataInfo {
    /**
     * 机票支付选项是否可用（0 - 不可用; 1 - 可用）
     */
    public boolean showAirport;
    /**
     * 是否显示自由团按钮(0不显示, 1显示)
     */
    public boolean showCharter;
    /**
     * 包车订单是否可退款(0不可退款, 1可退款)
     */
    public boolean showCharteredOrder;
    /**
     * 定制接单-行业
     */
    public String poiSearchTypes = null;
    /**
     * 票根百科——链接
     */
    public String ticketUrl;
    /**
     * 补偿金开关 1:开 0:关
     */
    public String compensateState;
    /**
     * 下单未支付的车票保留时间
     */
    public int orderKeepTime;
    /**
     * 是否开票(0:未开票 1:已开票)
     */
    public String lineOpenNumber;
    /**
     * 首次补偿金
     */
    public String compensateFirst;
    /**
     * 首次补偿金够状态下显示的文案
     */
    public String compensateFirstGou;
    /**
     * 非首次补偿金额
     */
    public String compensateNotFirst;
    /**
     * 非首次补偿金状态下显示的文案
     */
    public String compensateNotFirstGou;
    /**
     * 第一个页面跳转
     */
    public String pageJump1;
    /**
     * 第二个页面跳转
     */
    public String pageJump2;
    /**
     * 第三个页面跳转
     */
    public String pageJump3;
    /**
     * 第一个跳转内容
     */
    public String pageJumpUrl1;
    /**
     * 第二个跳转内容
     */
    public String pageJumpUrl2;
    /**
     * 第三个跳转内容
     */
    public String pageJumpUrl3;
    /**
     * 首页入口tab客服电话
     */
    public String customerServicePhone;

    /**
     * Stays null until assigned; check for null before reading startDate or endDate.
     */
    public SpringConfig springConfig;

    /**
     * Both lists start empty rather than null. Code that only reads them can skip a null check
     * unless something assigns null to the field.
     */
    public ArrayList<IndexItem> indexItemList = new ArrayList<IndexItem>();
    public ArrayList<UserCenterItem> userCenterItemList = new ArrayList<UserCenterItem>();

    /**
     * 下单配置
     */
    public int sslConfig;

    /**
     * 自由聊天模块配置
     */
    public ChatExtraFunctionConfig chatExtraFunctionConfig;

    /**
     * Null until assigned.
     */
    public NoticeMsgInfo noticeMsgInfo;
    /**
     * Null until assigned; holds a date range and a URL as strings.
     */
    public UIConfig uiConfig;


    /**
     * Each getter and setter reads or writes the public field of the same name directly, so field
     * access and accessor access are interchangeable.
     */
    public String getLineOpenNumber() {
        return lineOpenNumber;
    }

    public void setLineOpenNumber(String lineOpenNumber) {
        this.lineOpenNumber = lineOpenNumber;
    }


    public String getTicketUrl() {
        return ticketUrl;
    }

    public void setTicketUrl(String ticketUrl) {
        this.ticketUrl = ticketUrl;
    }

    public String getCompensateState() {
        return compensateState;
    }

    public void setCompensateState(String compensateState) {
        this.compensateState = compensateState;
    }

    public String getCompensateFirst() {
        return compensateFirst;
    }

    public void setCompensateFirst(String compensateFirst) {
        this.compensateFirst = compensateFirst;
    }

    public String getCompensateNotFirst() {
        return compensateNotFirst;
    }

    public void setCompensateNotFirst(String compensateNotFirst) {
        this.compensateNotFirst = compensateNotFirst;
    }

    public int getOrderKeepTime() {
        return orderKeepTime;
    }

    public void setOrderKeepTime(int orderKeepTime) {
        this.orderKeepTime = orderKeepTime;
    }

    public String getCompensateFirstGou() {
        return compensateFirstGou;
    }

    public void setCompensateFirstGou(String compensateFirstGou) {
        this.compensateFirstGou = compensateFirstGou;
    }

    public String getCompensateNotFirstGou() {
        return compensateNotFirstGou;
    }

    public void setCompensateNotFirstGou(String compensateNotFirstGou) {
        this.compensateNotFirstGou = compensateNotFirstGou;
    }

    public String getPageJump1() {
        return pageJump1;
    }

    public void setPageJump1(String pageJump1) {
        this.pageJump1 = pageJump1;
    }

    public String getPageJump2() {
        return pageJump2;
    }

    public void setPageJump2(String pageJump2) {
        this.pageJump2 = pageJump2;
    }

    public String getPageJump3() {
        return pageJump3;
    }

    public void setPageJump3(String pageJump3) {
        this.pageJump3 = pageJump3;
    }

    public String getPageJumpUrl1() {
        return pageJumpUrl1;
    }

    public void setPageJumpUrl1(String pageJumpUrl1) {
        this.pageJumpUrl1 = pageJumpUrl1;
    }

    public String getPageJumpUrl2() {
        return pageJumpUrl2;
    }

    public void setPageJumpUrl2(String pageJumpUrl2) {
        this.pageJumpUrl2 = pageJumpUrl2;
    }

    public String getPageJumpUrl3() {
        return pageJumpUrl3;
    }

    public void setPageJumpUrl3(String pageJumpUrl3) {
        this.pageJumpUrl3 = pageJumpUrl3;
    }

    public String getCustomerServicePhone() {
        return customerServicePhone;
    }

    public void setCustomerServicePhone(String customerServicePhone) {
        this.customerServicePhone = customerServicePhone;
    }


    public int getSslConfig() {
        return sslConfig;
    }

    public void setSslConfig(int sslConfig) {
        this.sslConfig = sslConfig;
    }


    /**
     * Non-static inner class. An instance holds a reference to its enclosing CommonDataInfo and
     * has to be created as outer.new IndexItem().
     */
    public class IndexItem {
        public String title;
        public String label;
        public String jumpUrl;
        public int type;
        public int status;
    }

    /**
     * Same shape as IndexItem plus iconUrl and minus label; also a non-static inner class.
     */
    public class UserCenterItem {
        public String title;
        public String jumpUrl;
        public String iconUrl;
        public int type;
        public int status;
    }

    /**
     * Holds the date range as raw strings; any parsing happens elsewhere.
     */
    public class SpringConfig {
        public String startDate;
        public String endDate;
    }

    /**
     * Three int switches that default to 0.
     */
    public class ChatExtraFunctionConfig {
        public int camera;
        public int picture;
        public int position;
    }

    /**
     * Same date range fields as SpringConfig, plus a URL.
     */
    public class UIConfig {
        public String startDate;
        public String endDate;
        public String url;
    }

    /**
     * Named values 0 and 1 for integer on and off settings.
     */
    public final static int CONFIG_DISABLE = 0;
    public final static int CONFIG_ENABLE = 1;
}
