/*
 * Lists the SDK's error conditions, each pairing a numeric code with a message taken from
 * AdConstants. getErrorCode and getMsg expose the pair, and valueOf(int) maps a numeric code back
 * to its constant.
 */
package com.briratia;

import com.briratia.impl.AdConstants;

public  enum AdError {
    NO_NETWORK(100001, AdConstants.MSG_NO_NETWORK), NO_OFFERS(100002, AdConstants.MSG_NO_OFFERS), NO_MATERIAL(100008,
            AdConstants.MSG_NO_MATERIAL), NO_APPKEY(100003, AdConstants.MSG_NO_APPKEY), ADDISPLAYSTYLE_REQUIRED(100004,
            AdConstants.MSG_ADDISPLAYSTYLE_REQUIRED), SERVER_ERROR(100006, AdConstants.MSG_SERVER_ERROR), ALL_ADS_COMSUMED(100007,
            AdConstants.MSG_ALL_ADS_CONSUMED), ILLEGAL_PLACEMENT_ID(100008, AdConstants.MSG_ILLEGAL_PLACEMENT_ID), REQUEST_FREQUENTLY(
            100009, AdConstants.MSG_REQUEST_FREQUENTLY), ALREADY_DISPLAYED(100010, AdConstants.MSG_ALREADY_DISPLAYED), PLACEMENT_TYPE_ERROR(
            100011, AdConstants.MSG_PLACEMENT_TYPE_ERROR);

    private int errorCode;// 出错码
    private String msg;// 出错码描述

    private AdError(int errorCode, String msg) {
        this.errorCode = errorCode;
        this.msg = msg;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final String getMsg() {
        return msg;
    }

    /**
     * 此方法将已定义的int error code类型转换为AdError类型.
     */
    public static AdError valueOf(int nativeError) {
        // Scans the constants in declaration order and returns the first match. NO_MATERIAL and
        // ILLEGAL_PLACEMENT_ID both use 100008, so valueOf(100008) yields NO_MATERIAL. A code that
        // no constant uses, such as 100005, returns null.
        for (AdError error : values()) {
            if (error.getErrorCode() == nativeError) {
                return error;
            }
        }
        return null;
    }

}
