package com.galnero.entity;

/**
 * 支付方式
 */
public class PayTypeInfo {
    /**
     * 支付种类   ０微信    1 支付宝  4后续支付  11 分期乐   50 信用还
     */
    public int payType;
    /**
     * 支付种类名称
     */
    public String name;
    /**
     * 是否开启(0可用;1 不可用),如果是1不可用时界面显示为灰色（后台逻辑皆为可用）
     */
    public int status = 0;
    /**
     * 是否默认选中（0不选中;1运行中的选中）
     */
    public int selected = 0;
    /**
     * 是否是更多的支付方式0 默认从配置中获取的支付方式1选择的支付方式
     */
    public int recommend;

    /**
     * 描述信息
     */
    public String desc;
}
