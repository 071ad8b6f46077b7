/*
 * Scratch fields that CouponActivity overwrites for each coupon while parsing the list.
 */
package com.talnenia.discoveryjapan;

public class CouponInfo {
    static String coupon_endquiz;
    int coupon_id;
    String string_coupon;
    String brand_name;
    String brand_image;
    String detail;
    String error_coupon;
    String result_coupon;
}
