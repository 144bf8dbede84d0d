package unnamed;

import java.util.Vector;

/**
 * The table as seat 1 sees it: its own tiles, every seat's melds and all discards. Also holds the
 * rules (winning shapes and patterns) that PlayerSeat shares. Seats are 1 to 4.
 */
public class Hand {

    /**
     * The fan of each pattern, by id (an index into MahjongCanvas.handNames).
     */
    static final int[] FANS = { 8, 8, 2, 4, 3, 3, 6, 1, 4, 1, 1, 2 };
    /**
     * The order of a hu list: the biggest patterns first.
     */
    private static final int[] ORDER = { 0, 1, 6, 3, 8, 4, 5, 2, 11, 9, 7, 10 };

    /**
     * Seat 1's concealed tiles; a freshly drawn tile is the last one.
     */
    public CardList tiles = new CardList();

    public CardList flowers = new CardList();

    /**
     * Each seat's melds (index seat-1), each a CardList of 3 tiles, or 4 for a gung.
     */
    public Vector[] melds = { new Vector(), new Vector(), new Vector(), new Vector() };

    /**
     * Every discard still on the table, in order.
     */
    public Vector discards = new Vector();

    /**
     * The melds that are hidden gungs.
     */
    private Vector hidden = new Vector();

    private Tile pongTile;

    /**
     * Gung candidates, index-aligned: type (Integer), own tiles (CardList), the tile shown.
     */
    private Vector gungTypes = new Vector(), gungOwn = new Vector();
    private CardList gungShown = new CardList();

    /**
     * The seat that plays after seat s: 1 goes to 4, and 4 goes to 3.
     */
    public static int nextSeat(int s) {
        return s == 1 ? 4 : s - 1;
    }

    /**
     * Sorts in place by code.
     */
    public static void sort(CardList list) {
        for (int i = 1; i < list.size(); i++) {
            Tile t = (Tile) list.elementAt(i);
            int j = i;
            while (j > 0 && ((Tile) list.elementAt(j - 1)).code > t.code) {
                j--;
            }
            if (j < i) {
                list.removeElementAt(i);
                list.insertElementAt(t, j);
            }
        }
    }

    public void pick(int seat, Tile t) {
        if (seat != 1) {
            return;
        }
        if (t.isFlower()) {
            flowers.addElement(t);
        } else {
            // clears marks left by a cancelled eat choice
            for (int i = 0; i < tiles.size(); i++) {
                ((Tile) tiles.elementAt(i)).selected = false;
            }
            tiles.addElement(t);
        }
    }

    public void discard(int seat, Tile t) {
        discards.addElement(t);
        if (seat == 1) {
            tiles.removeElement(t);
            t.selected = false;
            sort(tiles);
        }
    }

    /**
     * t is another seat's discard, or null to test the hand as it is (self-drawn).
     */
    public boolean canHu(Tile t) {
        return isWin(count(tiles, t));
    }

    /**
     * Nothing to undo: getHuTiles reads the hand afresh.
     */
    public void passHu() {
    }

    /**
     * The hu list for seat 1's winning hand: self-drawn when the hand holds 3k+2 tiles, else won
     * on the last discard. The winds and the last-tile flag score nothing here.
     */
    public CardList getHuTiles(int roundWind, int seatWind, int numDeals, int dealer, boolean lastTile) {
        Tile win = tiles.size() % 3 == 2 ? null : (Tile) discards.lastElement();
        int hiddenGungs = 0;
        for (int i = 0; i < melds[0].size(); i++) {
            if (hidden.contains(melds[0].elementAt(i))) {
                hiddenGungs++;
            }
        }
        return patterns(count(tiles, win), melds[0], hiddenGungs, win == null ? -1 : win.code, dealer == 1 && numDeals >= 2);
    }

    /**
     * Two of t's face in hand; t is kept for getPongTiles.
     */
    public boolean canPong(Tile t) {
        pongTile = t;
        return own(t.code, 2).size() == 2;
    }

    public CardList getPongTiles() {
        return own(pongTile.code, 2);
    }

    /**
     * Three of t's face in hand: the claim list becomes one open gung (type 1).
     */
    public boolean canGung(Tile t) {
        clearGungs();
        CardList own = own(t.code, 3);
        if (own.size() < 3) {
            return false;
        }
        addGung(1, own, t);
        return true;
    }

    /**
     * On seat 1's turn: every face held four times (type 2, hidden) and every tile that matches
     * one of its pongs (type 3, added to the pong).
     */
    public boolean canSelfGung() {
        clearGungs();
        int[] c = count(tiles, null);
        for (int i = 0; i < 34; i++) {
            if (c[i] == 4) {
                CardList own = own(i, 4);
                addGung(2, own, (Tile) own.elementAt(0));
            }
        }
        for (int i = 0; i < tiles.size(); i++) {
            Tile t = (Tile) tiles.elementAt(i);
            if (pongOf(melds[0], t.code) != null) {
                CardList own = new CardList();
                own.addElement(t);
                addGung(3, own, t);
            }
        }
        return gungTypes.size() > 0;
    }

    /**
     * One tile per gung candidate, in the order of getGungType and getGungTiles.
     */
    public CardList getGungCandidates() {
        return gungShown.copy();
    }

    public int getGungType(int i) {
        return ((Integer) gungTypes.elementAt(i)).intValue();
    }

    /**
     * The own tiles of candidate i: 3 (open), 4 (hidden) or the one added to a pong.
     */
    public CardList getGungTiles(int i) {
        return ((CardList) gungOwn.elementAt(i)).copy();
    }

    /**
     * Rows {t, own, own} or null: t as the low, the middle and the high tile of a run.
     */
    public Tile[][] getEatOptions(Tile t) {
        Tile[][] rows = new Tile[3][];
        for (int r = 0; r < 3 && t.code < 27; r++) {
            int lo = t.code - r;
            if (t.code % 9 - r < 0 || t.code % 9 - r > 6) {
                continue;
            }
            CardList a = own(r == 0 ? lo + 1 : lo, 1);
            CardList b = own(r == 2 ? lo + 1 : lo + 2, 1);
            if (a.size() > 0 && b.size() > 0) {
                rows[r] = new Tile[] { t, (Tile) a.elementAt(0), (Tile) b.elementAt(0) };
            }
        }
        return rows;
    }

    public void pong(int seat, Tile t, CardList own) {
        meld(seat, t, own);
    }

    public void openGung(int seat, Tile t, CardList own) {
        meld(seat, t, own);
    }

    public void eat(int seat, Tile t, CardList own) {
        sort(meld(seat, t, own));
    }

    public void hiddenGung(int seat, CardList four) {
        hidden.addElement(meld(seat, null, four));
    }

    /**
     * own holds the tile added to the seat's pong at index 0.
     */
    public void addToPong(int seat, CardList own) {
        Tile t = (Tile) own.elementAt(0);
        CardList m = pongOf(melds[seat - 1], t.code);
        if (m != null) {
            m.addElement(t);
        }
        t.selected = false;
        if (seat == 1) {
            tiles.removeElement(t);
        }
    }

    /**
     * A new meld of t (a claimed discard, or null) and own; own itself is left as it is.
     */
    private CardList meld(int seat, Tile t, CardList own) {
        CardList m = new CardList();
        if (t != null) {
            m.addElement(t);
            discards.removeElement(t);
        }
        for (int i = 0; i < own.size(); i++) {
            Tile o = (Tile) own.elementAt(i);
            o.selected = false;
            m.addElement(o);
            if (seat == 1) {
                tiles.removeElement(o);
            }
        }
        melds[seat - 1].addElement(m);
        return m;
    }

    /**
     * Up to max tiles of this face from tiles.
     */
    private CardList own(int code, int max) {
        return own(tiles, code, max);
    }

    /**
     * Up to max tiles of this face from list.
     */
    static CardList own(CardList list, int code, int max) {
        CardList res = new CardList();
        for (int i = 0; i < list.size() && res.size() < max; i++) {
            if (((Tile) list.elementAt(i)).code == code) {
                res.addElement(list.elementAt(i));
            }
        }
        return res;
    }

    private void clearGungs() {
        gungTypes.removeAllElements();
        gungOwn.removeAllElements();
        gungShown.removeAllElements();
    }

    private void addGung(int type, CardList own, Tile shown) {
        gungTypes.addElement(new Integer(type));
        gungOwn.addElement(own);
        gungShown.addElement(shown);
    }

    // ---- rules, on face counts (int[34]) of the concealed tiles ----

    /**
     * Face counts of list, plus extra when it is not null. Flowers are left out.
     */
    static int[] count(Vector list, Tile extra) {
        int[] c = new int[34];
        for (int i = 0; i < list.size(); i++) {
            Tile t = (Tile) list.elementAt(i);
            if (!t.isFlower()) {
                c[t.code]++;
            }
        }
        if (extra != null) {
            c[extra.code]++;
        }
        return c;
    }

    /**
     * The 3-tile pong of this face among melds, or null.
     */
    static CardList pongOf(Vector melds, int code) {
        for (int i = 0; i < melds.size(); i++) {
            CardList m = (CardList) melds.elementAt(i);
            if (m.size() == 3 && ((Tile) m.elementAt(0)).code == code && ((Tile) m.elementAt(1)).code == code) {
                return m;
            }
        }
        return null;
    }

    static boolean isWin(int[] c) {
        return orphans(c) || sevenPairs(c) || standard(c);
    }

    /**
     * One pair and sets for all the other tiles; the set count follows from the tile count.
     */
    static boolean standard(int[] c) {
        for (int i = 0; i < 34; i++) {
            if (c[i] >= 2) {
                c[i] -= 2;
                boolean ok = sets(c, 0);
                c[i] += 2;
                if (ok) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the tiles from face i on all form triplets and runs.
     */
    static boolean sets(int[] c, int i) {
        while (i < 34 && c[i] == 0) {
            i++;
        }
        if (i == 34) {
            return true;
        }
        if (c[i] >= 3) {
            c[i] -= 3;
            boolean ok = sets(c, i);
            c[i] += 3;
            if (ok) {
                return true;
            }
        }
        if (i < 27 && i % 9 < 7 && c[i + 1] > 0 && c[i + 2] > 0) {
            c[i]--;
            c[i + 1]--;
            c[i + 2]--;
            boolean ok = sets(c, i);
            c[i]++;
            c[i + 1]++;
            c[i + 2]++;
            return ok;
        }
        return false;
    }

    /**
     * Seven pairs in 14 concealed tiles; four of a face are two pairs.
     */
    static boolean sevenPairs(int[] c) {
        int n = 0;
        for (int i = 0; i < 34; i++) {
            if (c[i] % 2 != 0) {
                return false;
            }
            n += c[i];
        }
        return n == 14;
    }

    /**
     * Thirteen orphans: each terminal and honor, one of them twice, nothing else.
     */
    static boolean orphans(int[] c) {
        int n = 0;
        for (int i = 0; i < 34; i++) {
            boolean orphan = i >= 27 || i % 9 == 0 || i % 9 == 8;
            if (orphan ? c[i] == 0 : c[i] != 0) {
                return false;
            }
            n += c[i];
        }
        return n == 14;
    }

    /**
     * The hu list of a winning hand: c the concealed counts with the winning tile, melds the
     * seat's melds (hidden of them are hidden gungs), winCode the discard won on or -1 when
     * self-drawn. Empty when the hand does not win.
     */
    static CardList patterns(int[] c, Vector melds, int hidden, int winCode, boolean dealerRun) {
        boolean[] has = new boolean[12];
        CardList res = new CardList();
        if (orphans(c)) {
            has[0] = true;
        } else {
            int[] all = new int[34];
            System.arraycopy(c, 0, all, 0, 34);
            boolean allPongs = true;
            for (int i = 0; i < melds.size(); i++) {
                CardList m = (CardList) melds.elementAt(i);
                for (int j = 0; j < m.size(); j++) {
                    all[((Tile) m.elementAt(j)).code]++;
                }
                allPongs &= ((Tile) m.elementAt(0)).code == ((Tile) m.elementAt(1)).code;
            }
            int suits = 0;
            boolean honors = false;
            for (int i = 0; i < 34; i++) {
                if (all[i] > 0 && i < 27) {
                    suits |= 1 << (i / 9);
                } else if (all[i] > 0) {
                    honors = true;
                }
            }
            boolean oneSuit = suits == 1 || suits == 2 || suits == 4;
            if (standard(c)) {
                int pairs = 0;
                for (int i = 0; i < 34; i++) {
                    allPongs &= c[i] == 0 || c[i] == 2 || c[i] == 3;
                    pairs += c[i] == 2 ? 1 : 0;
                }
                allPongs &= pairs == 1;
                has[8] = oneSuit && !honors;
                has[2] = oneSuit && honors;
                has[1] = all[27] >= 3 && all[28] >= 3 && all[29] >= 3 && all[30] >= 3;
                has[6] = all[31] >= 3 && all[32] >= 3 && all[33] >= 3;
                has[3] = allPongs && hidden == melds.size() && (winCode < 0 || c[winCode] == 2);
                has[11] = allPongs && !has[3] && !has[1];
                has[5] = pureStraight(c, melds);
                has[9] = !(has[1] || has[2] || has[3] || has[5] || has[6] || has[8] || has[11]);
            }
            // seven pairs, when it scores more than the standard reading
            int pairFan = FANS[4] + (oneSuit ? (honors ? FANS[2] : FANS[8]) : 0);
            if (sevenPairs(c) && fan(has) < pairFan) {
                has = new boolean[12];
                has[4] = true;
                has[8] = oneSuit && !honors;
                has[2] = oneSuit && honors;
            }
            if (fan(has) == 0) {
                return res;
            }
        }
        has[7] = winCode < 0;
        has[10] = dealerRun;
        for (int i = 0; i < ORDER.length; i++) {
            if (has[ORDER[i]]) {
                Tile t = TextUtil.makeTextTile(MahjongCanvas.handNames[ORDER[i]], FANS[ORDER[i]]);
                t.put("id", String.valueOf(ORDER[i]));
                res.addElement(t);
            }
        }
        return res;
    }

    private static int fan(boolean[] has) {
        int f = 0;
        for (int i = 0; i < has.length; i++) {
            f += has[i] ? FANS[i] : 0;
        }
        return f;
    }

    /**
     * 一条龙: 1-2-3, 4-5-6 and 7-8-9 of one suit, concealed or eaten, in a standard hand.
     */
    private static boolean pureStraight(int[] c, Vector melds) {
        for (int s = 0; s < 27; s += 9) {
            int[] rest = new int[34];
            System.arraycopy(c, 0, rest, 0, 34);
            int k = 0;
            for (; k < 3; k++) {
                int lo = s + 3 * k;
                boolean eaten = false;
                for (int i = 0; i < melds.size(); i++) {
                    CardList m = (CardList) melds.elementAt(i);
                    eaten |= ((Tile) m.elementAt(0)).code == lo && ((Tile) m.elementAt(1)).code == lo + 1;
                }
                if (!eaten) {
                    if (rest[lo] == 0 || rest[lo + 1] == 0 || rest[lo + 2] == 0) {
                        break;
                    }
                    rest[lo]--;
                    rest[lo + 1]--;
                    rest[lo + 2]--;
                }
            }
            if (k == 3 && standard(rest)) {
                return true;
            }
        }
        return false;
    }
}
