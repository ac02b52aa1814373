/*
 * Declares a payment callback, onResponse, which takes a ZLSDKStatusCode and a string-to-string
 * map, together with string constants and two enums whose getValue returns strings.
 */
package com.fennolor.sdk.http;

import java.util.HashMap;

public interface ZLPayCallbackListener {

    /**
     * Fields declared in an interface are implicitly public static final, so these names cannot be
     * reassigned.
     */
    public static String PAY_TYPE_TAG = "payType";

    public static String PAY_ERROR_CODE_TAG = "errorCode";

    public static String PAY_ORDER_ID = "orderId";

    public static String PAY_BILL_ID = "billId";

    enum PayErrorCodeEnum {
        CODE_PAY_PARAMS_ERROR(1),
        CODE_STORE_NEED_UPDATE(2),
        CODE_EXCEPTION(3),
        CODE_PURCHASE_NULL(4),
        CODE_NOT_INIT(5),
        CODE_ACTIVITY_NULL(6),
        CODE_PAY_NOT_SUPPORT(7),
        CODE_PENDING(8),
        CODE_PRODUCT_NULL(9),

        ;


        private final int value;

        PayErrorCodeEnum(int value) {
            this.value = value;
        }

        /**
         * Returns the number as text, so CODE_PENDING gives "8".
         */
        public String getValue() {
            return String.valueOf(value);
        }
    }

    enum PayTypeEnum {
        ANDROID("android"),
        GOOGLE("google"),
        MI("mi"),
        HUAWEI("huawei"),
        XSOLLA("xsolla"),
        FLEXION("flexion");

        private final String value;

        PayTypeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    void onResponse(ZLSDKStatusCode code, HashMap<String, String> extraMap);
}
