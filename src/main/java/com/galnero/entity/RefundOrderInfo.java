package com.galnero.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 售后订单实体
 */
public class RefundOrderInfo implements Serializable {

    //师傅处理   质检结束或新建售后单
    //财务处理   待打款
    //已打款     质检已通过
    //质检不通过  质检不通过
    //已关闭   客服直接关闭
    //initial(新售后单),masterExamine(师傅处理),examine(质检待审核),finance（财务处理）,paid(已打款),audit(审核不通过),feedback(已反馈),refunded(财务打款成功),refundFailed(打款失败),close(系统关闭),customerClose(主动关闭)
    public String status;
    //退款总额
    public String refundAmount;
    //退款发起中 -- 售后单生成时间-time
    public String createTime;
    //申请退款 -- 财务处理时间-time
    public String applyRefundTime;
    //已初审退款 -- 售后单初审通过时间-audit_time
    public String customApproveTime;
    //已终审退款 -- 售后单终审通过时间-finance_time
    public String financeApproveTime;
    //完结退款详情 -- 售后单终审通过时间-time
    public String refundResultTime;
    //订单编号
    public String refundOrderNumber;
    //总计购买票数
    public String itemNum;
    //支付方式  ０微信  1 支付宝
    public String payType;
    //商品总价
    public String price;

    /**
     * Amounts, counts and times in this class are strings, so parse them before arithmetic or
     * ordering.
     */
    public List<RefundSubOrder> refundSubOrderList;//当前订单的子订单

    /**
     * Non-static inner class; each RefundSubOrder is tied to an enclosing RefundOrderInfo.
     */
    public class RefundSubOrder implements Serializable {
        //子订单编号
        public String subOrderNumber;
        //乘车日期
        public String startDate;
    }
}
