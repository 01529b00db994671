package com.tang.app.life.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic for prices: each value goes through its decimal text, so 0.1 + 0.2
 * gives 0.3.
 */
public class CalculatorUtil {
    private CalculatorUtil() {

    }

    public static double add(double v1, double v2) {
        return decimal(v1).add(decimal(v2)).doubleValue();
    }

    public static double sub(double v1, double v2) {
        return decimal(v1).subtract(decimal(v2)).doubleValue();
    }

    public static double mul(double v1, double v2) {
        return decimal(v1).multiply(decimal(v2)).doubleValue();
    }

    /** Rounds half up to scale decimal places. */
    public static double round(double v, int scale) {
        return decimal(v).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    private static BigDecimal decimal(double v) {
        return new BigDecimal(Double.toString(v));
    }
}
