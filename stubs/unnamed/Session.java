/*
 * Stand-in for the phone's SMS billing service: one Session is one premium SMS send. This
 * stand-in never sends anything and never completes a payment: every send ends at once as not
 * sent (sending and success false), so the purchase page shows that the SMS failed.
 */
package unnamed;

public class Session {
    /** Address and body the next SMS would go to (set by the purchase page). */
    public static String primaryText;
    public static String secondaryText;

    /**
     * Test seam: only test code sets this (nothing in the game or the stand-ins does). When true,
     * a send ends as sent.
     */
    static boolean paid = false;

    /** True while the SMS is being sent. */
    public boolean sending;
    /** True when the send ended with the SMS sent. */
    public boolean success;

    public Session() {
        // The send ends here, before the caller looks at it.
        sending = false;
        success = paid;
    }
}
