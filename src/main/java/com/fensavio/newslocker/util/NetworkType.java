/*
 * Connection categories returned by DeviceUtils.getNetworkType, which prefers wifi over mobile.
 */
package com.fensavio.newslocker.util;

public enum NetworkType {
    wifi,
    mobile,
    disconnect,
    other
}
