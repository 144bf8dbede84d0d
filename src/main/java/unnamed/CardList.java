/*
 * Card Vector whose merge and subtract edit this list in place and return it for chaining.
 */
package unnamed;

import java.util.Vector;

public class CardList extends Vector {

    public CardList subtract(CardList cl) {
        for (int i = 0; i < cl.size(); i++) {
            // Removes only the first equals() match, so each entry in cl removes at most one copy.
            removeElement(cl.elementAt(i));
        }
        return this;
    }

    public CardList copy() {
        CardList res = new CardList();
        for (int i = 0; i < this.size(); i++)
            res.addElement(this.elementAt(i));
        return res;
    }

    public CardList merge(CardList cl) {
        for (int i = 0; i < cl.size(); i++) {
            addElement(cl.elementAt(i));
        }
        return this;
    }

}
