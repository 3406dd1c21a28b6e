package com.prirerex.Android;

/**
 * Base exception for the viewer. The message carries the {@link ViewerExceptionCode} of the error.
 */

public abstract class ViewerException extends Exception {
    private static final long serialVersionUID = 1L;

    private final ViewerExceptionCode _errorCode;

    /**
     * Defaults to false and is public and mutable. Only the boolean constructor sets it.
     */
    public boolean temporary = false;

    public ViewerException(ViewerExceptionCode errorCode, String message) {
        // The enum's name is appended, not its number. For example, "Timeout" with
        // NETWORK_UNAVAILABLE gives "Timeout (Code NETWORK_UNAVAILABLE)".
        super(message + " (Code " + errorCode + ")");
        this._errorCode = errorCode;
    }

    public ViewerException(ViewerExceptionCode errorCode, String message, Throwable t) {
        super(message + " (Code " + errorCode + ")", t);
        this._errorCode = errorCode;
    }

    public ViewerException(ViewerExceptionCode errorCode, String message, boolean temp) {
        super(message + " (Code " + errorCode + ")");
        this._errorCode = errorCode;
        this.temporary = temp;
    }

    public ViewerExceptionCode getErrorCode() {
        return _errorCode;
    }

    /**
     * Override to return a String suitable for end-user consumption. <code>null</code> is the
     * default value.
     *
     * @return String
     */
    public String getUserFacingErrorMessage() {
        return null;
    }

}
