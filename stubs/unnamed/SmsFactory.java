/*
 * Stand-in for the phone's SMS billing service: builds the description of a premium SMS purchase
 * that the purchase page shows. Nothing is ever sent (see Session).
 */
package unnamed;

public class SmsFactory {

    /**
     * The four id strings are ignored. The price in yuan is sent as messages of 2 yuan each.
     */
    public static Dialog createDialog(String id1, String id2, String id3, String id4, String price) {
        return new Dialog(Integer.parseInt(price) / 2, 2);
    }
}
