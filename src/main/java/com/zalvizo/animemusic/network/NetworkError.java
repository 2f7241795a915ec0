/*
 * Wraps any Throwable from a request so that callbacks receive one error type. The message,
 * equality and hash all come from the wrapped throwable.
 */
package com.zalvizo.animemusic.network;

public class NetworkError extends Throwable {
    private static final String ERROR_MESSAGE_HEADER = "Error-Message";

    public static final String DEFAULT_ERROR_MESSAGE = "Something went wrong! Please try again.";
    public static final String NETWORK_ERROR_MESSAGE = "No Internet Connection!";

    private final Throwable error;


    public NetworkError(Throwable throwable) {
        super(throwable);
        error = throwable;

    }
    /**
     * super(throwable) would take the cause's toString as the message, for example
     * "java.io.IOException: timeout". This override returns just "timeout".
     */
    @Override
    public String getMessage() {
        return error.getMessage();

    }

    public Throwable getError() {
        return error;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares exact classes, so a subclass never equals a plain NetworkError, even when both
        // wrap the same error.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NetworkError that = (NetworkError) o;

        return error != null ? error.equals(that.error) : that.error == null;
    }

    @Override
    public int hashCode() {
        return error != null ? error.hashCode() : 0;
    }
}
