package com.galnero.entity;

import java.io.Serializable;

/**
 * 钱包流水实体
 */

public class WalletFlowInfo implements Serializable {
    public int id;

    public String flowId;

    /**
     * 15:领取的补偿部分<br/>
     * 5:抵消的补偿部分<br/>
     * 1:购票开支<br/>
     * 3:订单客服取消<br/>
     * 2:捡钱活动: 20-24 小时开始检查 |微信充值<br/>
     * 4:订单取消: 2-6小时取消扣 30% |微信充值<br/>
     */
    public int type;  // 类型
    public String createTime;
    public String description;  // 描述
    public int money;  // 金额 ,负数就是支出,为正数就是收入
}
