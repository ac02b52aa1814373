/*
 * A value key for a saved account, compared by both account type and user id.
 */
package com.fennolor.sdk.util;

/**
 * Names one saved account: its account type (the server's usertype) and its user id (openid).
 */
public class AccountKey {
    private final int accountType;
    private final String userId;

    public AccountKey(int accountType, String userId) {
        this.accountType = accountType;
        // A null id becomes "", so equals and hashCode never meet null; AccountKey(4, null) equals
        // AccountKey(4, "").
        this.userId = userId == null ? "" : userId;
    }

    public int getAccountType() {
        return accountType;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AccountKey)) return false;
        AccountKey other = (AccountKey) o;
        return accountType == other.accountType && userId.equals(other.userId);
    }

    @Override
    public int hashCode() {
        return 31 * accountType + userId.hashCode();
    }

    @Override
    public String toString() {
        // This is the same "type:userid" form that AccountSaveInfo writes for the current account.
        return accountType + ":" + userId;
    }
}
