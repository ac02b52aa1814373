// Stand-in for the Flexion billing SDK (not served): callback of a purchase flow.
package com.flexionmobile.sdk.billing;

public interface OnPurchaseFinishedCallback {
    void onSuccess(Purchase purchase);

    void onError(BillingError error);

    void onPending(Purchase purchase);

    void onUserCanceled();
}
