package com.galnero.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的浮点数运算：double 经 BigDecimal 计算，避免二进制舍入误差
 */
public class ArithUtil {

    /**
     * 除法不能整除时保留的小数位数
     */
    private static final int DEF_DIV_SCALE = 10;

    public static double add(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * Rounded half-up to DEF_DIV_SCALE decimals.
     */
    public static double div(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, DEF_DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 分转元：without trailing zeros, e.g. 1250 gives "12.5", 1200 gives "12", 5 gives "0.05".
     */
    public static String fenToYuanString(int fen) {
        // An exact quotient keeps the smallest scale that holds it, so no zeros are padded.
        return BigDecimal.valueOf(fen).divide(BigDecimal.valueOf(100)).toPlainString();
    }
}
