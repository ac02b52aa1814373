// Stand-in for the Usercentrics consent SDK's consent of one service (see Usercentrics.java).
package com.usercentrics.sdk;

public class UsercentricsServiceConsent {
    private final String templateId;
    private final boolean status;

    UsercentricsServiceConsent(String templateId, boolean status) {
        this.templateId = templateId;
        this.status = status;
    }

    public String getTemplateId() {
        return templateId;
    }

    public boolean getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return templateId + "=" + status;
    }
}
