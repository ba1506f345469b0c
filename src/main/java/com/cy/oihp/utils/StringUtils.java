/*
 * Holds static string and number helpers: blank and length checks after trimming, phone number
 * matching, digit extraction before a dot, removing dots or colons, exact decimal division, and
 * fixed-decimal formatting. Each method stands alone, and nothing is shared between them.
 */
package com.cy.oihp.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class StringUtils {
    public static boolean isNotEmptyWithTrim(String str)// 判断空字符
    {
        if (str != null && str.trim().length() > 0)
            return true;
        else
            return false;
    }

    /**
     * Returns true only for more than five characters after trimming, so "  abcde " gives false.
     */
    public static boolean is5EmptyString(String str)// 判断去空格后长度是否大于5
    {
        if (str != null && str.trim().length() > 5)
            return true;
        else
            return false;
    }


    public static boolean isEmptyWithTrim(String str) {
        if (str == null || str.trim().length() == 0)
            return true;
        else
            return false;
    }

    public static boolean isPhone(String strPhone) //判断电话号码是否合法
    {
        // Any number of leading '+' signs, then exactly eleven digits. matches needs the whole
        // string to fit, so "138 0000 0000" passes once its spaces are removed.
        String rxc = "\\+*\\d{11}";
        if (strPhone != null) {
            strPhone = strPhone.replace(" ", "");
            return strPhone.matches(rxc);
        } else {
            return false;
        }

    }

    public static int stringToInt(String str) {
        // Parses the text before the first '.', so "12.5" gives 12. Without a '.', indexOf returns
        // -1 and subSequence throws.
        return Integer.parseInt((String) str.subSequence(0, str.indexOf(".")));
    }

    public static String GetDeleteShort(String str) {
        if (isNotEmptyWithTrim(str)) {
            return str.replace(".", "");
        }
        return "";
    }

    public static String GetDeleteMaoHao(String str) {
        if (isNotEmptyWithTrim(str)) {
            return str.replace(":", "");
        }
        return "";
    }

    public static double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        // Going through Double.toString uses the shortest decimal text, so 0.1 becomes exactly 0.1
        // rather than its binary expansion. div(1, 3, 2) gives 0.33, and v2 of 0 throws
        // ArithmeticException.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String FloatSaveTwo(float value) {
        // DecimalFormat rounds half-even by default and uses the default locale's decimal
        // separator, so 1.5f formats as "1.50".
        DecimalFormat fnum = new DecimalFormat("0.00");
        return fnum.format(value);
    }

    //获取字符串中'_'第几次出现之后的位置
    public static int getPosition(String str, int index) {
        // Counts underscores and returns the index just past the one where the count reaches
        // index. For "a_b_c" with index 2, the underscores sit at 1 and 3, so it returns 4. With
        // index 0 it returns 1 at once, and with too few underscores it also falls through to 1.
        char[] ch = str.toCharArray();
        int num = 0;
        for (int i = 0; i < ch.length; i++) {
            if (ch[i] == '_') {
                num++;
            }
            if (num == index) {
                return i + 1;
            }
        }
        return 1;
    }

    public static String FloatSaveONE(float value) {
        // Same as FloatSaveTwo but with one decimal place, so 2.25f gives "2.2" under half-even
        // rounding.
        DecimalFormat fnum = new DecimalFormat("0.0");
        return fnum.format(value);
    }
}
