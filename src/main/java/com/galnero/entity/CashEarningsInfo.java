/*
 * Serializable record of one cash earnings transaction, with integer codes for its type and
 * status.
 */
package com.galnero.entity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class CashEarningsInfo implements Serializable{
	public int id;
	public String description;
	public String craateTime;// 时间
	public int money;//金额（分）
	public int type;//交易类型(1:退款,2:返现失败自动退回2,3:返现成功自动退回3)
	public int status;//状态(0:审核中,1:审核成功,2:提现失败,3:提现成功)
	public String remark;
}
