/*
 * Declares the callbacks through which billing results come back, along with the int result codes
 * and the two code-type strings.
 */
package com.zalmemex.googlepay.listeners;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.zalmemex.googlepay.GooglePayInfo;

import java.util.List;

public interface GooglePayCallBack {
    public static final String CODE_TYPE_ANDROID = "android";
    /**
     * The CODE_ constants form their own numbered set, 1 to 9, apart from the INIT_, PAY_,
     * CONSUME_ and NOTICE_ results.
     */
    public static final int CODE_ACTIVITY_NULL = 6;
    public static final int CODE_EXCEPTION = 3;
    public static final int CODE_NOT_INIT = 5;
    public static final int CODE_PAY_NOT_SUPPORT = 7;
    public static final int CODE_PAY_PARAMS_ERROR = 1;
    public static final int CODE_PENDING = 8;
    public static final int CODE_PRODUCT_NULL = 9;
    public static final int CODE_PURCHASE_NULL = 4;
    public static final int CODE_STORE_NEED_UPDATE = 2;
    /**
     * Values repeat across groups: 0 is success for init, pay and consume, and -1 is failure for
     * each of them. A code therefore has to be read by the callback that carries it.
     */
    public static final int INIT_SUCCESS = 0;
    public static final int INIT_FAILED = -1;
    public static final int INIT_NOT_SUPPORT = -2;
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_PENDING = 1;
    public static final int PAY_FAILED = -1;
    public static final int PAY_CANCEL = -2;
    public static final int PAY_OWN_PRODUCT = -3;
    public static final int PAY_GOOGLE_STORE_UPDATE = -4;
    public static final int PAY_ZL_SDK_ERROR = -1000;
    public static final int CONSUME_SUCCESS = 0;
    public static final int CONSUME_FAILED = -1;
    public static final int NOTICE_SUCCESS = 10;
    public static final int NOTICE_FAILED = 11;
    public static final String CODE_TYPE_GOOGLE = "google";

    void onConsume(int i, Purchase purchase);

    void onGooglePayInit(int i);

    void onPay(int i, Purchase purchase, GooglePayInfo googlePayInfo);

    void onQueryDetailsList(List<ProductDetails> list);

    void onQueryPurchasedList(List<Purchase> list);
}
