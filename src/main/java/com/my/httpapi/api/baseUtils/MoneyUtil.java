/*
 * Adds, subtracts and formats money amounts. String inputs are parsed into BigDecimal or double,
 * and results are rendered through the shared two-decimal pattern fnum. An empty string counts as
 * zero. Only the format methods pass their output through withLeadingZero, which supplies the zero
 * the pattern omits before the point.
 */
package com.my.httpapi.api.baseUtils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/********************************************************************
 *********************************************************************
 * function:对金额的转换计算
 *
 **********************************************************************
 *********************************************************************/
public class MoneyUtil {
    /**
     * With "#.00", exactly two decimals are printed but no digit is required before the point, so
     * 0.5 formats as ".50". The default rounding mode HALF_EVEN is used.
     */
    public static DecimalFormat fnum = new DecimalFormat("#.00");

    /**
     * 对金额相加
     *
     * @param m1 金额1
     * @param m2 金额2
     * @return 相加后的结果
     */
    public static String moneyAdd(String m1, String m2) {
        String s1, s2;
        // An empty or null string counts as "0". A non-numeric string makes the BigDecimal
        // constructor throw NumberFormatException.
        s1 = TextUtils.isEmpty(m1) ? "0" : m1;
        s2 = TextUtils.isEmpty(m2) ? "0" : m2;
        BigDecimal b1 = new BigDecimal(s1);
        BigDecimal b2 = new BigDecimal(s2);
        BigDecimal sum = b1.add(b2);
        // The formatted result is returned as fnum gives it, without withLeadingZero; addZero can
        // prepend the zero afterwards.
        return fnum.format(sum);
    }

    public static BigDecimal moneyAdd(BigDecimal m1, BigDecimal m2) {
        return m1.add(m2);
    }

    public static String moneySub(String m1, String m2) {
        String s1, s2;
        s1 = TextUtils.isEmpty(m1) ? "0" : m1;
        s2 = TextUtils.isEmpty(m2) ? "0" : m2;
        BigDecimal b1 = new BigDecimal(s1);
        BigDecimal b2 = new BigDecimal(s2);
        BigDecimal sub = b1.subtract(b2);
        return fnum.format(sub);
    }

    public static BigDecimal moneySub(BigDecimal m1, BigDecimal m2) {
        return m1.subtract(m2);
    }

    public static String addZero(String m1) {
        String s = m1;
        // Only a string beginning with "." is changed: ".50" becomes "0.50".
        if (!TextUtils.isEmpty(m1) && (m1.startsWith("."))) {
            StringBuilder sBuilder = new StringBuilder(m1);
            sBuilder.insert(0, "0");
            s = sBuilder.toString();
        }
        return s;
    }

    /**
     * 格式化传入的M字符串
     *
     * @param m1 原始的字符串
     * @return 格式化后的字符串
     */
    public static String format(String m1) {
        if (TextUtils.isEmpty(m1)) return "0.00";
        // The value is parsed as a double, so a non-numeric string throws NumberFormatException.
        double f = Double.parseDouble(m1);
        return withLeadingZero(fnum.format(f));
    }

    /**
     * 格式化为字符串
     *
     * @param m1 数字
     * @return 字符串
     */
    public static String format(double m1) {
        return withLeadingZero(fnum.format(m1));
    }

    private static String withLeadingZero(String s) {
        if (s.startsWith(".")) return "0" + s;
        // This covers negative values below one: "-.25" becomes "-0.25".
        if (s.startsWith("-.")) return "-0" + s.substring(1);
        return s;
    }

}
