/*
 * Unchecked exception type, so callers need no throws clause; each constructor hands its arguments
 * straight to RuntimeException.
 */
package top.appx.easysql.ex;

public class EasySqlException extends RuntimeException {

    public EasySqlException() {
    }

    public EasySqlException(String message) {
        super(message);
    }

    public EasySqlException(String message, Throwable cause) {
        super(message, cause);
    }

    public EasySqlException(Throwable cause) {
        super(cause);
    }

    /**
     * Lets callers turn off suppressed exceptions or skip filling in the stack trace.
     */
    public EasySqlException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
