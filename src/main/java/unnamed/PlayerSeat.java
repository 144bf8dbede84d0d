package unnamed;

import java.util.Vector;

/**
 * One seat's tiles as the server keeps them (GameServer.hands and flowers, changed in place), and
 * the computer player for seats 2 to 4. It wins when it can, gungs when it can, claims a pong or
 * an eat when that brings the hand closer to a win, and otherwise discards the tile it needs least.
 */
public class PlayerSeat {

    private GameServer server;

    private int seat;

    private CardList hand, flowers;

    /**
     * Own melds (CardLists); hidden counts the hidden gungs among them.
     */
    private Vector melds = new Vector();

    private int hidden;

    /**
     * The own tiles of the last claim decision, or the hu list.
     */
    private CardList callTiles = new CardList();

    public PlayerSeat(GameServer server, int seat, CardList hand, CardList flowers, int level) {
        this.server = server;
        this.seat = seat;
        this.hand = hand;
        this.flowers = flowers;
    }

    public void pick(Tile t) {
        if (t.isFlower()) {
            flowers.addElement(t);
        } else {
            hand.addElement(t);
        }
    }

    /**
     * Posts exactly one of: hu (816), a hidden gung or an addition to a pong (820), a discard
     * (828). A gung leaves the tiles in hand: the server takes them out through hiddenGung and
     * addToPong.
     */
    public void takeTurn() {
        int[] c = Hand.count(hand, null);
        if (Hand.isWin(c)) {
            server.postMessage(816, new Object[] { new Integer(seat), Hand.patterns(c, melds, hidden, -1, false) });
            return;
        }
        // a gung keeps two more tiles back, so it needs a replacement beyond them
        if (server.getRemainingTiles() > 2) {
            for (int i = 0; i < 34; i++) {
                if (c[i] == 4) {
                    server.postMessage(820, new Object[] { new Integer(seat), new Integer(2), own(i, 4) });
                    return;
                }
            }
            for (int i = 0; i < hand.size(); i++) {
                Tile t = (Tile) hand.elementAt(i);
                if (Hand.pongOf(melds, t.code) != null) {
                    server.postMessage(820, new Object[] { new Integer(seat), new Integer(3), own(t.code, 1) });
                    return;
                }
            }
        }
        Tile t = (Tile) own(chooseDiscard(c, hand.size() / 3), 1).elementAt(0);
        hand.removeElement(t);
        server.postMessage(828, new Object[] { new Integer(seat), t });
    }

    /**
     * 6 hu, 1 open gung, 2 pong, 0 nothing; eat is asked through canEat.
     */
    public int checkAction(Tile t) {
        callTiles = new CardList();
        int[] c = Hand.count(hand, t);
        if (Hand.isWin(c)) {
            callTiles = Hand.patterns(c, melds, hidden, t.code, false);
            return 6;
        }
        if (c[t.code] == 4 && server.getRemainingTiles() > 2) {
            callTiles = own(t.code, 3);
            return 1;
        }
        if (c[t.code] >= 3 && helps(t.code, t.code)) {
            callTiles = own(t.code, 2);
            return 2;
        }
        return 0;
    }

    public boolean canEat(Tile t) {
        callTiles = new CardList();
        for (int r = 0; r < 3 && t.code < 27; r++) {
            int lo = t.code - r;
            if (t.code % 9 - r < 0 || t.code % 9 - r > 6) {
                continue;
            }
            int a = r == 0 ? lo + 1 : lo;
            int b = r == 2 ? lo + 1 : lo + 2;
            if (own(a, 1).size() > 0 && own(b, 1).size() > 0 && helps(a, b)) {
                callTiles = own(a, 1).merge(own(b, 1));
                return true;
            }
        }
        return false;
    }

    public CardList getCallTiles() {
        return callTiles;
    }

    public void pong(Tile t, CardList own) {
        meld(t, own);
    }

    public void openGung(Tile t, CardList own) {
        meld(t, own);
    }

    public void eat(Tile t, CardList own) {
        Hand.sort(meld(t, own));
    }

    public void hiddenGung(CardList four) {
        meld(null, four);
        hidden++;
    }

    public void addToPong(Tile t) {
        hand.removeElement(t);
        CardList m = Hand.pongOf(melds, t.code);
        if (m != null) {
            m.addElement(t);
        }
    }

    /**
     * Seat 1's discard leaves the server's copy of its hand; a tile already gone is ignored.
     */
    public void markPlayed(Tile t) {
        hand.removeElement(t);
    }

    /**
     * Self-drawn when the hand holds 3k+2 tiles, else won on lastCard. Only the dealer and
     * numDeals are scored of the table state.
     */
    public CardList getHuTiles(Tile lastCard, int msgSeat, int roundWind, int eastSeat, int numDeals, int dealer,
            boolean noDiscardYet, boolean lastTile) {
        Tile win = hand.size() % 3 == 2 ? null : lastCard;
        return Hand.patterns(Hand.count(hand, win), melds, hidden, win == null ? -1 : win.code,
                dealer == seat && numDeals >= 2);
    }

    public void release() {
        server = null;
        hand = null;
        flowers = null;
        melds = null;
        callTiles = null;
    }

    private CardList meld(Tile t, CardList own) {
        hand.subtract(own);
        CardList m = new CardList();
        if (t != null) {
            m.addElement(t);
        }
        melds.addElement(m.merge(own));
        return m;
    }

    /**
     * Up to max tiles of this face from the hand.
     */
    private CardList own(int code, int max) {
        return Hand.own(hand, code, max);
    }

    /**
     * True when taking a set of faces a and b (plus the discard) out of the 3k+1 hand, then
     * discarding, leaves it nearer to a win than it is now.
     */
    private boolean helps(int a, int b) {
        int[] c = Hand.count(hand, null);
        int need = hand.size() / 3;
        int before = 2 * need - value(c, 0, 0, 0, 0, need);
        c[a]--;
        c[b]--;
        c[chooseDiscard(c, need - 1)]--;
        return 2 * (need - 1) - value(c, 0, 0, 0, 0, need - 1) < before;
    }

    /**
     * The face to discard from counts c (3k+2 tiles, need = k sets to make): the one that leaves
     * the best value, then the one with the fewest neighbours.
     */
    private static int chooseDiscard(int[] c, int need) {
        int best = -1, bestValue = -1, bestNear = 0;
        for (int i = 0; i < 34; i++) {
            if (c[i] == 0) {
                continue;
            }
            c[i]--;
            int v = value(c, 0, 0, 0, 0, need);
            c[i]++;
            int near = 4 * (c[i] - 1);
            if (i < 27) {
                int r = i % 9;
                near += (r > 0 ? 2 * c[i - 1] : 0) + (r < 8 ? 2 * c[i + 1] : 0)
                        + (r > 1 ? c[i - 2] : 0) + (r < 7 ? c[i + 2] : 0) + (r > 0 && r < 8 ? 1 : 0);
            }
            if (v > bestValue || v == bestValue && near < bestNear) {
                best = i;
                bestValue = v;
                bestNear = near;
            }
        }
        return best;
    }

    /**
     * The most of 2 per set, 1 per partial set (pair, two of a run) and 1 for the pair that the
     * faces from i on can make toward need sets; a won hand scores 2 * need + 1.
     */
    private static int value(int[] c, int i, int sets, int parts, int pair, int need) {
        while (i < 34 && c[i] == 0) {
            i++;
        }
        if (i == 34) {
            return 2 * sets + Math.min(parts, need - sets) + pair;
        }
        int best = 0;
        boolean room = sets + parts < need;
        if (c[i] >= 3) {
            c[i] -= 3;
            best = Math.max(best, value(c, i, sets + 1, parts, pair, need));
            c[i] += 3;
        }
        if (i < 27 && i % 9 < 7 && c[i + 1] > 0 && c[i + 2] > 0) {
            c[i]--;
            c[i + 1]--;
            c[i + 2]--;
            best = Math.max(best, value(c, i, sets + 1, parts, pair, need));
            c[i]++;
            c[i + 1]++;
            c[i + 2]++;
        }
        if (c[i] >= 2) {
            c[i] -= 2;
            if (pair == 0) {
                best = Math.max(best, value(c, i, sets, parts, 1, need));
            }
            if (room) {
                best = Math.max(best, value(c, i, sets, parts + 1, pair, need));
            }
            c[i] += 2;
        }
        if (room && i < 27 && i % 9 < 8 && c[i + 1] > 0) {
            c[i]--;
            c[i + 1]--;
            best = Math.max(best, value(c, i, sets, parts + 1, pair, need));
            c[i]++;
            c[i + 1]++;
        }
        if (room && i < 27 && i % 9 < 7 && c[i + 2] > 0) {
            c[i]--;
            c[i + 2]--;
            best = Math.max(best, value(c, i, sets, parts + 1, pair, need));
            c[i]++;
            c[i + 2]++;
        }
        c[i]--;
        best = Math.max(best, value(c, i, sets, parts, pair, need));
        c[i]++;
        return best;
    }
}
