package unnamed;

import java.util.Hashtable;

/**
 * One tile. Tile n (1 to 144) has face code (n-1)/4: 0-8, 9-17 and 18-26 are the three suits,
 * 27-30 the winds, 31-33 the dragons; 137 to 144 are the eight flowers. A Tile is also a
 * Hashtable, so an entry of a hu list ("name", "score", "id") is a Tile with no face.
 */
public class Tile extends Hashtable {

    /**
     * code is the face (0 to 33) and the column in the tile sheet. suit is 0 to 2 for the suits,
     * 3 winds, 4 dragons, 5 flowers and text entries (no face). rank counts from 1 within the
     * suit. copyIndex is the copy (0 to 3) and flowerFlag is 1 for flowers. The canvas swaps all five
     * between tiles, so the rules read code only.
     */
    public int code, suit, rank, copyIndex, flowerFlag;

    public boolean selected;

    public Tile(int n) {
        code = (n - 1) / 4;
        copyIndex = (n - 1) % 4;
        if (n > 136) {
            suit = 5;
            rank = n - 136;
            flowerFlag = 1;
        } else if (code < 27) {
            suit = code / 9;
            rank = code % 9 + 1;
        } else {
            suit = code < 31 ? 3 : 4;
            rank = code < 31 ? code - 26 : code - 30;
        }
    }

    /**
     * A text entry: no face.
     */
    Tile() {
        code = -1;
        suit = 5;
    }

    public boolean isFlower() {
        return suit == 5;
    }

    /**
     * Lists find and remove tiles by identity; Hashtable's own equals would make all empty
     * tiles equal.
     */
    public boolean equals(Object o) {
        return o == this;
    }

    public int hashCode() {
        return System.identityHashCode(this);
    }
}
