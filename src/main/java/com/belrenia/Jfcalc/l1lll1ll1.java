package com.belrenia.Jfcalc;

import java.math.BigDecimal;

/**
 * An exact decimal number.
 */
public class l1lll1ll1 {
    public static final l1lll1ll1 TEN = new l1lll1ll1(BigDecimal.TEN);
    public static final l1lll1ll1 ONE_TENTH = new l1lll1ll1(new BigDecimal("0.1"));

    public final BigDecimal mValue;

    public l1lll1ll1(BigDecimal value) {
        mValue = value;
    }

    public l1lll1ll1(int value) {
        mValue = new BigDecimal(value);
    }

    /**
     * base raised to a whole exponent; a negative exponent gives the reciprocal power.
     */
    public static l1lll1ll1 pow(l1lll1ll1 base, l1lll1ll1 exponent) {
        int n = exponent.mValue.intValueExact();
        BigDecimal result = base.mValue.pow(Math.abs(n));
        return new l1lll1ll1(n >= 0 ? result : BigDecimal.ONE.divide(result));
    }
}
