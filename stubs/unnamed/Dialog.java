/*
 * Stand-in for the phone's SMS billing service: the description of one premium SMS purchase
 * (how many messages, at what price each, to which address with which body). Nothing is ever
 * sent (see Session).
 */
package unnamed;

public class Dialog {
    private final int counter;
    private final int smsPrice;

    Dialog(int counter, int smsPrice) {
        this.counter = counter;
        this.smsPrice = smsPrice;
    }

    /**
     * Null: the stand-in has no free first message, so the page uses the plain text built from
     * getCode and getPendingValue.
     */
    public String getMessage() {
        return null;
    }

    /** Null, as getMessage. */
    public String getSecondaryText() {
        return null;
    }

    /** The address the messages would go to. */
    public String getCode() {
        return "00000";
    }

    /** The body of each message. */
    public String getPendingValue() {
        return "MJ" + counter + "x" + smsPrice;
    }

    /** The note shown under the price. */
    public String getSmsNote() {
        return "本版本不发送短信。";
    }

    /** How many messages make up the purchase (at least 1). */
    public int getCounter() {
        return counter;
    }

    /** The price of each message in yuan (0 to 255). */
    public int getSmsPrice() {
        return smsPrice;
    }
}
