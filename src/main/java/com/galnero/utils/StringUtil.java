/*
 * Formats numbers, prices, distances, durations and month values for display, and converts text
 * between full-width and half-width forms or into a vertical layout. Price, distance and duration
 * formatting all rest on getFormatDecimalString. It rounds half-up with BigDecimal and falls back
 * to parsing the text as a double. isEmptyString treats null, empty and the literal "null" alike,
 * and the helpers that use it turn such input into "0" or "".
 */
package com.galnero.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 字符串的工具类
 */
public class StringUtil {

    public static boolean isEmptyString(String str) {
        return str == null || "".equals(str) || "null".equals(str);
    }

    public static String getFormatCentPrice(double centPrice) {
        // Converts cents to the main unit, e.g. 1250 becomes 12.5 and is shown as "12.5".
        double price = centPrice / 100;
        return getFormatPriceString(price);
    }

    /**
     * 获取带后缀的金额字符串
     */
    public static String getFormatPriceString(double price) {
        String numStr;
        int zhengshu = (int) price;
        // Whole values print without a decimal point, so 12.0 gives "12". Others round half-up to
        // two places and drop one trailing zero, so 12.5 goes "12.50" then "12.5", and 3.456 gives
        // "3.46".
        if (price - zhengshu == 0) {
            numStr = zhengshu + "";
        } else {
            numStr = getFormatDecimalString(price + "", 2);
            if (numStr != null && numStr.length() > 1) {
                if (numStr.endsWith("0")) {
                    numStr = numStr.substring(0, numStr.length() - 1);
                }
            }
        }
        return numStr;
    }

    /**
     * 获取距离（km)
     */
    public static String formatKm(double km) {
        String kmStr = "";
        try {
            // Math.rint rounds half to even, so 2.5 gives 2.0 and 3.5 gives 4.0; the scale-0 step
            // then removes the ".0".
            kmStr += Math.rint(km);
            kmStr = getFormatDecimalString(kmStr, 0);
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return kmStr;
    }

    /**
     * 获取带后缀的金额字符串 如果decimalNum =1 精确到10分钱
     */
    public static String getFormatDecimalString(String numberStr, int decimalNum) {
        String num;
        // Null, empty, "null" and "0" all short-circuit to "0".
        if (isEmptyString(numberStr) || "0".equals(numberStr)) {
            num = "0";
        } else {
            try {
                BigDecimal bigDecimal = new BigDecimal(numberStr);
                // Rounds half-up, e.g. "2.345" at 2 places gives "2.35".
                bigDecimal = bigDecimal.setScale(decimalNum, BigDecimal.ROUND_HALF_UP);
                num = bigDecimal.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // Reached when BigDecimal rejects the text but it may still parse as a double.
                // "NaN" and "Infinity" become "0", and this path keeps at most one decimal
                // whatever decimalNum is.
                DecimalFormat decimalFormat = new DecimalFormat("###.#");
                try {
                    double number = Double.parseDouble(numberStr);
                    num = Double.isNaN(number) || Double.isInfinite(number) ? "0" : decimalFormat.format(number);
                } catch (NumberFormatException ex) {
                    num = "0";
                }
            }
        }
        return num;
    }

    public static String getFormatTime(String minutes) {
        String time;
        // Rounds to whole minutes first, e.g. "125.6" becomes 126 and shows as "2小时6分"; exactly
        // 120 shows "2小时", and values under 60 show only minutes.
        minutes = getFormatDecimalString(minutes, 0);
        int totalMinutes = Integer.parseInt(minutes);
        if (totalMinutes > 59) {
            int hour = totalMinutes / 60;
            int min = totalMinutes % 60;
            if (min > 0) {
                time = hour + "小时" + min + "分";
            } else {
                time = hour + "小时";
            }
        } else {
            time = totalMinutes + "分";
        }
        return time;
    }

    /**
     * 数字前补零
     */
    public static String frontCompWithZore(int sourceDate, int formatLength) {
        /*
         * 0 指前面补0
         * formatLength 字符总长度为 formatLength
         * d 代表为整数。
         */
        return String.format("%0" + formatLength + "d", sourceDate);
    }

    /**
     * 根据分隔符分割字符串
     */
    public static String[] splitString(String source, String splitFlag) {
        // Returns null when either argument is empty. The delimiter is quoted, so "." or "|" split
        // literally, e.g. "a.b" on "." gives ["a", "b"], and String.split drops trailing empty
        // pieces.
        if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(splitFlag)) {
            if (source.contains(splitFlag)) {
                return source.split(Pattern.quote(splitFlag));
            } else {
                return new String[]{source};
            }
        }
        return null;
    }

    /**
     * 将横向的字符串转换为竖向字符串
     */
    public static String getTextHtoV(String sText, int iMax) {
        //添加需要转换为竖向的标点,-需特殊处理
        if (isEmptyString(sText)) {
            // Empty input returns before iMax is used; otherwise iMax must be positive.
            return "";
        }
        // Brackets and dashes are swapped for glyphs that read correctly when stacked vertically.
        sText = sText.replace("（", "︵")
                .replace("）","︶")
                .replace("(","︵")
                .replace(")","︶")
                .replace("【","︻")
                .replace("】","︼")
                .replace("-","|")
                .replace("——","|");

        // The chunk count is the ceiling of length / iMax, e.g. 5 characters with iMax 2 give 3
        // chunks.
        String[] arrStr = new String[sText.length() / iMax + (sText.length() % iMax == 0 ? 0 : 1)];

        //分割字符串
        int i = 0;
        // Cuts off iMax characters at a time, and the last chunk holds whatever is left.
        while (sText.length() > iMax) {
            arrStr[i++] = sText.substring(0, iMax);
            sText = sText.substring(iMax);
        }
        if (sText.length() > 0) {
            arrStr[i] = sText;
        }

        //查询最长的字符串
        int nMaxLen = 0;
        int nLines = arrStr.length;
        char[][] tmp = new char[nLines][];
        char fillChar = '　';

        for (i = 0; i < nLines; i++) {
            int n = arrStr[i].length();
            nMaxLen = (n > nMaxLen) ? n : nMaxLen;
            tmp[i] = arrStr[i].toCharArray();
        }
        //竖拍显示
        String str = "";
        for (i = 0; i < nMaxLen; i++) {
            for (int j = 0; j < nLines; j++) {
                str += String.valueOf((i < tmp[j].length) ? tmp[j][i] : fillChar);
                str += ((j < nLines - 1) ? " " : "");
            }
            str += "\n";
        }
        return str;
    }

    /**
     * 将服务器传输的月份转换为大写月份
     */
    public static String ServerMonthFormatToUpperMonth(String serverMonth) {
        String upperMonth;
        try {
            upperMonth = "";
            if (!TextUtils.isEmpty(serverMonth)) {
                // Skips the first four characters and parses the rest, e.g. "abcd11" gives 11.
                // Input shorter than four characters, or a rest that is not a number, throws and
                // yields "".
                String month = serverMonth.substring(4, serverMonth.length());
                int cmonth = Integer.parseInt(month);
                // Values outside 1 to 12 leave the result empty.
                switch (cmonth) {
                    case 1:
                        upperMonth = "一";
                        break;
                    case 2:
                        upperMonth = "二";
                        break;
                    case 3:
                        upperMonth = "三";
                        break;
                    case 4:
                        upperMonth = "四";
                        break;
                    case 5:
                        upperMonth = "五";
                        break;
                    case 6:
                        upperMonth = "六";
                        break;
                    case 7:
                        upperMonth = "七";
                        break;
                    case 8:
                        upperMonth = "八";
                        break;
                    case 9:
                        upperMonth = "九";
                        break;
                    case 10:
                        upperMonth = "十";
                        break;
                    case 11:
                        upperMonth = "十一";
                        break;
                    case 12:
                        upperMonth = "十二";
                        break;
                }
            }
        } catch (Exception e) {
            upperMonth = "";
        }
        return upperMonth;
    }

    /**
     * 将服务器传输的月份转换为阿拉伯数字月份
     */
    public static String ServerMonthFormatToArabicNumeral(String serverMonth) {
        String upperMonth = "";
        try {
            if (!TextUtils.isEmpty(serverMonth)) {
                String month = serverMonth.substring(4, serverMonth.length());
                int cmonth = Integer.parseInt(month);
                // The int parse drops leading zeros, e.g. "abcd07" gives "7".
                upperMonth = cmonth + "";
            }
        } catch (Exception e) {
            upperMonth = "";
        }
        return upperMonth;
    }

    public static String toDBC(String input) {
        // Null input throws.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The ideographic space U+3000 becomes an ASCII space. Full-width forms U+FF01 to
            // U+FF5E move down by 65248 (0xFEE0) to ASCII 0x21 to 0x7E, e.g. U+FF21 becomes 'A'.
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    public static String ToSBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The reverse mapping: a space becomes U+3000, ASCII 33 to 126 move up by 65248 into
            // the full-width block, and other characters are kept.
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] < '\177' && c[i] > 32) {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }
}
