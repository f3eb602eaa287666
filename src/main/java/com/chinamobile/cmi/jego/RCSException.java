package com.chinamobile.cmi.jego;

/**
 * Checked exception thrown by the app's managers when a client operation cannot be done.
 */
public class RCSException extends Exception {
    private static final long serialVersionUID = 1L;

    public RCSException() {
        super();
    }

    public RCSException(String message) {
        super(message);
    }

    public RCSException(Throwable cause) {
        super(cause);
    }
}
