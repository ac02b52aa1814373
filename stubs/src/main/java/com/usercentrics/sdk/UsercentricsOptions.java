// Stand-in for the Usercentrics consent SDK's options (see Usercentrics.java).
package com.usercentrics.sdk;

public class UsercentricsOptions {
    private String ruleSetId;

    public String getRuleSetId() {
        return ruleSetId;
    }

    public void setRuleSetId(String ruleSetId) {
        this.ruleSetId = ruleSetId;
    }
}
