// Stand-in for the Flexion billing SDK (not served): callback of the billing service.
package com.flexionmobile.sdk.billing;

public interface OnQueryBillingSupportedCallback {
    void onSuccess(ItemType itemType);

    void onError(BillingError error);
}
