// Stand-in for the Flexion billing SDK (not served): kinds of items.
package com.flexionmobile.sdk.billing;

public enum ItemType {
    IN_APP,
    SUBSCRIPTION
}
