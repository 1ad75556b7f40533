/*
 * matches tests the whole string, so surrounding spaces or a twelfth digit fail, and null returns
 * false.
 */
package com.syvaren.cps.shopping.utils;

public class StringUtils {

    /**
     * A mobile number: 11 digits starting with 1.
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && mobiles.matches("1\\d{10}");
    }
}
