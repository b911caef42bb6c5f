/*
 * Holds the order number of an unpaid order as text.
 */
package com.galnero.entity;

/**
 * 未支付订单
 */
public class UnPayOrderInfo {
    public String orderNumber;
}
