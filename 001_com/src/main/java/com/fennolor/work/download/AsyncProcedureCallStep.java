/*
 * Lists three ordered call stages, each carrying a fixed integer stepId from 1 to 3.
 */
package com.fennolor.work.download;

public enum AsyncProcedureCallStep {
    INIT(1),
    SENT_REQUEST(2),
    RECEIVED_RESPONSE(3);

    public final int stepId;

    AsyncProcedureCallStep(int stepId) {
        this.stepId = stepId;
    }
}
