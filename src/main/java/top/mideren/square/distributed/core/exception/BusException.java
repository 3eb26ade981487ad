package top.mideren.square.distributed.core.exception;

/**
 * Unchecked exception for failures of the distributed services: bad settings, a client that does
 * not start, or a lock call that the backend refuses.
 */
public class BusException extends RuntimeException {

    public BusException(String message) {
        super(message);
    }

    /**
     * Wraps checked failures so lock and unlock, which declare none, can pass them on.
     */
    public BusException(Throwable cause) {
        super(cause);
    }
}
