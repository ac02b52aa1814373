/*
 * Names the five payment channel types, one constant per provider.
 */
package com.fennolor.sdk.pay;

public enum PayType {
    GOOGLE,
    HUAWEI,
    XSOLLA,
    XIAOMI,
    FLEXION
}
