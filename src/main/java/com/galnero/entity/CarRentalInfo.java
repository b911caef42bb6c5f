package com.galnero.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * totalAmout and amout are separate fields from totalAmount and amount, each filled on its own.
 * Amounts are ints with no unit given here.
 */
@SuppressWarnings("serial")
public class CarRentalInfo implements Serializable {

	public String orderId;//订单编号
	public String startCityCode;//起点城市编码
	public String startCityName;//起点城市名称
	public String startPlaceDetail;//起点详细地址
	/**
	 * Coordinates are Strings here, unlike the doubles in AddressInfo, so parse them before any
	 * arithmetic.
	 */
	public String startLat;//起点纬度
	public String startLng;//起点经度
	public String endCityCode;//终点城市编码
	public String endCityName;//终点城市名称
	public String endPlaceDetail;//终点详细地址
	public String endLat;//终点纬度
	public String endLng;//终点经度
	/**
	 * Start and end times exist both as Date and as String. Nothing here keeps them in step.
	 */
	public Date startTime;//订单开始时间
	public String startTimeStr;//开始时间
	public String endTimeStr;//结束时间
	public Date endTime;//订单结束时间

	/*类型*/
	public int orderType;//[订单状态0.1.2.3.4]
	/**
	 * tripType is a String code, while orderType and status are ints.
	 */
	public String tripType;//"形成轨迹类型；1、城际；2.市内包车3.日租4.接送机"
	
	public String contactName;//乘车人姓名
	public String contactMobile;//乘车人手机号
	public String passengerCount;//乘客数量
	
	public String userComments;//用户备注
	public String createTime;//下单时间
	public int totalAmount;//总金额
	public int advanceAmount;//预付金额
	public int finalAmount;//尾款金额
	public String finalPayEndTime;//尾款支付截止时间
	public String payEndTime;//支付截止时间
	public int refundStatus;//[订单退款状态 0无；1:有待审核的退款申请 2:有待回应的变更申请]
	
	public int status;//申请状态
	public String statusName;//申请状态名称

	public int totalAmout;//订单原总金额
	public int amout;//付款总金额
	public int amount;//订单原需付金额
	public int realAmount;//实付款

	/*扣除金额*/
	public int refundTotalAmount;//已退金额
	
	public String payTime;//支付时间
	
	public String prePayID;//预付款交易号
	public int advanceRealAmount;//预付实付金额
	public int payType;//支付方式

	public int payStatus;//预付金额支付状态 0:未支付 1:已支付'

	public String lastRefundTime;//最近退款时间
	public int couponUseAmount;//使用卷金额
	public Invoice invoice;//开发票信息
	public ArrayList<Scheduling> schedulingList;//调度信息
	public int carCount;//车辆数量
	public String advancePayEndTime;//预付尾款支付截止时间
	public String remark;//备注



	/**
	 * A non-static inner class: each instance holds its enclosing CarRentalInfo. Creating one
	 * needs outer.new Scheduling(), and serializing one serializes the outer object too.
	 */
	public class Scheduling implements Serializable{
		public String carNO;//车牌号
		public String dirverName;//司机姓名
		public String mobile;//司机手机号

	}

	/**
	 * Non-static like Scheduling, with the same need for an enclosing CarRentalInfo.
	 */
	public class Invoice implements Serializable{

		public String isApplyInvoice;//是否开发票 0：否  1:开
		public String province;//收件人地址	省
		public String city;//收件人地址	市
		public String area;//收件人地址	区
		public String address;//收件人地址	详细地址
		public String invoiceTitle;//发票抬头

	}


}
