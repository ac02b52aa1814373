/*
 * Maps the three coordinator states to the fixed integer codes 1, 2 and 3 and back again, so a
 * stored code can be turned into a state and a state into a code.
 */
package com.fennolor.work.download.db;

/**
 * 帮助处理 DownloadCoordinatorInfo 的状态。
 */
public enum DownloadCoordinatorInfoStatus {
    STATUS_DOWNLOADING(1),
    STATUS_CANCELED(2),
    STATUS_PAUSED(3);

    public final int code;

    DownloadCoordinatorInfoStatus(int code) {
        this.code = code;
    }

    /**
     * Reverse lookup by code, beside the implicit valueOf(String). For example, valueOf(3) gives
     * STATUS_PAUSED, while valueOf(0) throws IllegalArgumentException with the message "code(0)
     * invalid".
     */
    public static DownloadCoordinatorInfoStatus valueOf(final int code) {
        switch (code) {
            case 1: return STATUS_DOWNLOADING;
            case 2: return STATUS_CANCELED;
            case 3: return STATUS_PAUSED;
            default: throw new IllegalArgumentException(
                    String.format("code(%d) invalid", code));
        }
    }

}
