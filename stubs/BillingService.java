/**
 * Stand-in for the operator's billing service that the unlock request goes to; these machines
 * have none. It answers unpaid, so a locked character stays locked, unless a test's own call to
 * setPaid makes it answer paid.
 */
public final class BillingService {
    private static boolean paid;

    static void setPaid(boolean answer) {
        paid = answer;
    }

    // Asks to charge for item; true when it was paid.
    static boolean charge(String item) {
        return paid;
    }
}
