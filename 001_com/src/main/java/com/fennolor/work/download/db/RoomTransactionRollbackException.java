/*
 * Unchecked exception that passes an optional message and cause through the four standard
 * RuntimeException constructors, so it can be thrown without a throws clause.
 */
package com.fennolor.work.download.db;

public class RoomTransactionRollbackException extends RuntimeException {

    public RoomTransactionRollbackException() {
        super();
    }

    public RoomTransactionRollbackException(String message) {
        super(message);
    }

    public RoomTransactionRollbackException(String message, Throwable cause) {
        super(message, cause);
    }

    public RoomTransactionRollbackException(Throwable cause) {
        super(cause);
    }


}
