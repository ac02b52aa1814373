package com.zalmemex.systemsharesdk.listeners;

/**
 * System share result: 0 a target app was chosen, 1 text missing, 2 image missing, 3 video missing.
 */
public interface ZLSystemShareListener {
    void onListener(int flag);
}
