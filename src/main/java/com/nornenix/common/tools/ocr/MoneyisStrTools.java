package com.nornenix.common.tools.ocr;

import java.util.regex.Pattern;

/**
 * 金额格式校验
 */
public class MoneyisStrTools {

    /**
     * A plain amount: digits without leading zeros (a lone 0 is fine) and at most two decimals,
     * e.g. "0", "12", "12.5", "0.05"; not "", "012", "12.", ".5", "1.234" or "-3".
     */
    private static final Pattern MONEY = Pattern.compile("(0|[1-9]\\d*)(\\.\\d{1,2})?");

    /**
     * Null gives false; matches() needs the whole string to fit, so a space before or after the
     * digits fails.
     */
    public static boolean isNumber(String str) {
        return str != null && MONEY.matcher(str).matches();
    }
}
