/**
 * Prints a caught exception's stack trace to standard error.
 */
public final class ErrorLog {
    static void log(Exception e) {
        e.printStackTrace();
    }
}
