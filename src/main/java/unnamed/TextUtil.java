package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Hu-list entries: Tiles used as Hashtables with "name" (String), "score" (Integer) and, for a
 * pattern, "id" (String, an index into MahjongCanvas.handNames).
 */
public class TextUtil {

    /**
     * The ids of the entries last counted by countFan.
     */
    public static Vector idStrings = new Vector();

    /**
     * Sums the scores of the entries and refills idStrings with their ids.
     */
    public static int countFan(CardList list) {
        idStrings.removeAllElements();
        int fan = 0;
        for (int i = 0; i < list.size(); i++) {
            Hashtable entry = (Hashtable) list.elementAt(i);
            Integer score = (Integer) entry.get("score");
            if (score != null) {
                fan += score.intValue();
            }
            Object id = entry.get("id");
            if (id != null) {
                idStrings.addElement(id);
            }
        }
        return fan;
    }

    public static Tile makeTextTile(String name, int score) {
        Tile t = new Tile();
        t.put("name", name);
        t.put("score", new Integer(score));
        return t;
    }

    /**
     * The first tile of list with this suit and code, or null.
     */
    public static Tile findCard(CardList list, int suit, int code) {
        for (int i = 0; i < list.size(); i++) {
            Tile t = (Tile) list.elementAt(i);
            if (t.suit == suit && t.code == code) {
                return t;
            }
        }
        return null;
    }
}
