/*
 * Holds the result of a refund query: the total amount as a double and a list of inner
 * RefundFailInfo entries, each holding only a start date.
 */
package com.galnero.entity;

import java.io.Serializable;
import java.util.List;

public class RefundAmountInfo implements Serializable {
    public double refundAmount;
    public List<RefundFailInfo> failInfoList;

    public class RefundFailInfo implements Serializable {
        public String startDate;
    }
}
