package com.galnero.common.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * sp 转 px, rounded to the nearest pixel.
     */
    public static int sp2px(Context context, float spValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }
}
