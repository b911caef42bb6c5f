package com.galnero.common.utils;

import com.galnero.common.ArithUtil;

public class MathUtil {

    /**
     * 分转元, in the same form as ArithUtil.fenToYuanString, e.g. 1250 gives "12.5".
     */
    public static String fenToYuanString(int fen) {
        return ArithUtil.fenToYuanString(fen);
    }
}
