/*
 * Persists accounts in SharedPreferences. The "accounts" key holds a JSON array of flat string
 * maps, and each map's usertype and userid form its AccountKey. "cur_account" holds the current
 * key as "type:userid". Every read parses the array afresh from preferences, and every write
 * rebuilds it and saves it with apply. The signature and its lifetime are stored with the time
 * they were saved, so getSaveSignLife can report expiry.
 */
package com.fennolor.sdk.util;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The saved accounts (newest last), the current one, the logged-in flag and the server signature,
 * kept in the SDK's SharedPreferences.
 */
public class AccountSaveInfo {
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_CUR_ACCOUNT = "cur_account";
    private static final String KEY_IS_LOGINED = "is_logined";
    private static final String KEY_SIGNATURE = "signature";
    private static final String KEY_SIGN_LIFE = "signature_life";
    private static final String KEY_SIGN_TIME = "signature_time";

    private SharedPreferences mPreferences;

    public AccountSaveInfo(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * A null argument is ignored, and the previous preferences stay in use.
     */
    public void reSetSharedPreferences(SharedPreferences preferences) {
        if (preferences != null) {
            mPreferences = preferences;
        }
    }

    // ---------------------------------------------------------------- 账号

    /**
     * Saves (or replaces) the account that data describes ("userid" names it) as the newest and
     * current one.
     */
    public void saveAccountInfo(int userType, Map<String, String> data) {
        AccountKey key = new AccountKey(userType, data.get("userid"));
        JSONArray accounts = readAccounts();
        JSONArray kept = new JSONArray();
        // Drops any entry with the same key so the account appears once; appending it afterwards
        // moves it to the end, the newest position.
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject one = accounts.optJSONObject(i);
            if (one != null && !key.equals(keyOf(one))) {
                kept.put(one);
            }
        }
        // The copy takes usertype from the argument, overriding any usertype in data, so keyOf
        // reads back the same key used to drop the old entry.
        JSONObject account = new JSONObject(new HashMap<String, String>(data));
        try {
            account.put("usertype", String.valueOf(userType));
        } catch (Exception e) {
            Log.e("", "", e);
        }
        kept.put(account);
        // Both keys go in one edit, so the new account becomes current in the same write.
        mPreferences.edit().putString(KEY_ACCOUNTS, kept.toString())
                .putString(KEY_CUR_ACCOUNT, key.getAccountType() + ":" + key.getUserId()).apply();
    }

    /**
     * Removes the account; when it was the current one, the newest account left becomes current.
     */
    public void removeAccountType(AccountKey key) {
        if (key == null) return;
        JSONArray accounts = readAccounts();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject one = accounts.optJSONObject(i);
            if (one != null && !key.equals(keyOf(one))) {
                kept.put(one);
            }
        }
        SharedPreferences.Editor editor = mPreferences.edit().putString(KEY_ACCOUNTS, kept.toString());
        // getCurAccount still reads the old array because this editor is not applied yet, so the
        // key being removed is still found and compared.
        if (key.equals(getCurAccount())) {
            // On an empty array, index -1 gives null and the current key is cleared; otherwise the
            // last element, the newest, becomes current.
            JSONObject newest = kept.optJSONObject(kept.length() - 1);
            if (newest == null) {
                editor.remove(KEY_CUR_ACCOUNT);
            } else {
                AccountKey newKey = keyOf(newest);
                editor.putString(KEY_CUR_ACCOUNT, newKey.getAccountType() + ":" + newKey.getUserId());
            }
        }
        editor.apply();
    }

    /**
     * The saved accounts, newest first.
     */
    public List<AccountKey> getAccountKeyList() {
        List<AccountKey> keys = new ArrayList<AccountKey>();
        JSONArray accounts = readAccounts();
        // Walks the array backwards so the newest account comes first.
        for (int i = accounts.length() - 1; i >= 0; i--) {
            JSONObject one = accounts.optJSONObject(i);
            if (one != null) {
                keys.add(keyOf(one));
            }
        }
        return keys;
    }

    public AccountKey getCurAccount() {
        String cur = mPreferences.getString(KEY_CUR_ACCOUNT, "");
        int split = cur.indexOf(':');
        // Rejects both a missing value (index -1) and a leading colon. Only the first colon
        // splits, so "4:a:b" gives type 4 and user id "a:b".
        if (split <= 0) {
            return null;
        }
        try {
            AccountKey key = new AccountKey(Integer.parseInt(cur.substring(0, split)), cur.substring(split + 1));
            // A key whose account is no longer saved counts as no current account.
            return getAccountMap(key) == null ? null : key;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The saved fields of the account, or null when it isn't saved.
     */
    public Map<String, String> getAccountMap(AccountKey key) {
        if (key == null) return null;
        JSONArray accounts = readAccounts();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject one = accounts.optJSONObject(i);
            // Returns the first entry with this key; saveAccountInfo keeps one entry per key.
            if (one != null && key.equals(keyOf(one))) {
                Map<String, String> map = new HashMap<String, String>();
                Iterator<String> names = one.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    // optString turns each value into text, so numbers stored in the object come
                    // back as strings.
                    map.put(name, one.optString(name));
                }
                return map;
            }
        }
        return null;
    }

    public boolean isCurGuest() {
        AccountKey key = getCurAccount();
        return key != null && AccountType.isGuestUser(key.getAccountType());
    }

    public String getToken(AccountKey key) {
        return field(key, "token");
    }

    /**
     * Reads the same token field as getToken.
     */
    public String getSaveToken(AccountKey key) {
        return field(key, "token");
    }

    public String getShowName(AccountKey key) {
        return field(key, "showname");
    }

    /**
     * The name shown for the account: its show name, else its user name.
     */
    public String getNickname(AccountKey key) {
        String name = field(key, "showname");
        // An account with showname "" and username "bob" shows "bob"; an account that is not saved
        // gives "".
        return name.isEmpty() ? field(key, "username") : name;
    }

    /**
     * The saved showtype, or the account type when none is saved.
     */
    public int getShowType(AccountKey key) {
        try {
            return Integer.parseInt(field(key, "showtype"));
        } catch (NumberFormatException e) {
            // For example, showtype "" on a type 6 account yields 6; only a null key yields 0.
            return key == null ? 0 : key.getAccountType();
        }
    }

    /**
     * The login result the game receives: {"accountinfo":{token,userid,uni_userid,...}}.
     */
    public String getAccountInfoStr(Map<String, String> accountInfo) {
        try {
            JSONObject info = new JSONObject();
            for (Map.Entry<String, String> entry : accountInfo.entrySet()) {
                // Values pass through formatString; any exception returns "" instead of JSON.
                info.put(entry.getKey(), StringUtil.formatString(entry.getValue()));
            }
            return new JSONObject().put("accountinfo", info).toString();
        } catch (Exception e) {
            Log.e("", "", e);
            return "";
        }
    }

    public boolean isLogined() {
        return mPreferences.getBoolean(KEY_IS_LOGINED, false);
    }

    public void setIsLogined(boolean logined) {
        mPreferences.edit().putBoolean(KEY_IS_LOGINED, logined).apply();
    }

    // ---------------------------------------------------------------- 签名

    /**
     * Keeps the server's signature and its lifetime in seconds, counted from now.
     */
    public void setSaveSignature(String signature, String signLife) {
        // The save time is taken here, so the lifetime runs from this call.
        mPreferences.edit().putString(KEY_SIGNATURE, StringUtil.formatString(signature))
                .putString(KEY_SIGN_LIFE, StringUtil.formatString(signLife))
                .putLong(KEY_SIGN_TIME, System.currentTimeMillis()).apply();
    }

    public String getSaveSignature() {
        return mPreferences.getString(KEY_SIGNATURE, "");
    }

    /**
     * The saved lifetime, or "" once it has run out (a lifetime that is not a number never runs
     * out).
     */
    public String getSaveSignLife() {
        String life = mPreferences.getString(KEY_SIGN_LIFE, "");
        try {
            long seconds = Long.parseLong(life.trim());
            long savedAt = mPreferences.getLong(KEY_SIGN_TIME, 0);
            // With life "3600" saved ten minutes ago, 600000 ms is below 3600000 ms and "3600" is
            // returned; after an hour the result is "". When no save time was stored, savedAt is 0
            // and any numeric lifetime counts as run out.
            if (System.currentTimeMillis() - savedAt >= seconds * 1000) {
                return "";
            }
        } catch (NumberFormatException e) {
            // 非数字的有效期不过期
        }
        return life;
    }

    // ----------------------------------------------------------------

    private String field(AccountKey key, String name) {
        Map<String, String> map = getAccountMap(key);
        // An account that is not saved gives "" rather than null.
        return map == null ? "" : StringUtil.formatString(map.get(name));
    }

    private JSONArray readAccounts() {
        try {
            return new JSONArray(mPreferences.getString(KEY_ACCOUNTS, "[]"));
        } catch (Exception e) {
            // Unreadable stored text is read as no accounts, and the next save replaces it.
            return new JSONArray();
        }
    }

    private static AccountKey keyOf(JSONObject account) {
        int type;
        try {
            type = Integer.parseInt(account.optString("usertype"));
        } catch (NumberFormatException e) {
            // A missing or non-numeric usertype makes the account type 0.
            type = 0;
        }
        return new AccountKey(type, account.optString("userid"));
    }
}
