package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The rules in Hand: winning shapes, the patterns of a hu list, and the claims a discard or a
 * drawn tile offers seat 1.
 */
public class HandRulesTest {

    /** A new Tile of this face; copies of a face get different numbers. */
    private static int serial;

    private static Tile tile(int code) {
        return new Tile(code * 4 + 1 + (serial++ % 4));
    }

    private static Hand hand(int[] codes) {
        Hand h = new Hand();
        for (int i = 0; i < codes.length; i++) {
            h.tiles.addElement(tile(codes[i]));
        }
        return h;
    }

    /** The hand without its last face, which is another seat's discard. */
    private static Hand handBeforeLast(int[] codes) {
        int[] first = new int[codes.length - 1];
        System.arraycopy(codes, 0, first, 0, first.length);
        return hand(first);
    }

    private static Vector ids(CardList hu) {
        TextUtil.countFan(hu);
        return TextUtil.idStrings;
    }

    @Test
    public void standardWinsAndNearMisses() {
        int[] plain = { 1, 2, 3, 3, 4, 5, 23, 23, 23, 11, 12, 13, 31, 31 };
        assertTrue(hand(plain).canHu(null));
        assertTrue(handBeforeLast(plain).canHu(tile(31)));
        assertFalse(handBeforeLast(plain).canHu(tile(32)));
        // runs do not wrap from one suit into the next, nor run through honors
        assertFalse(hand(new int[] { 7, 8, 9, 3, 4, 5, 23, 23, 23, 11, 12, 13, 31, 31 }).canHu(null));
        assertFalse(hand(new int[] { 1, 2, 3, 3, 4, 5, 23, 23, 23, 27, 28, 29, 31, 31 }).canHu(null));
        // nine gates: 1112345678999 waits on every tile of its suit, and on nothing else
        int[] gates = { 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 8, 8 };
        for (int code = 0; code < 34; code++) {
            assertEquals("gates + " + code, code < 9, hand(gates).canHu(tile(code)));
        }
        // the set count follows the tile count: 5 tiles beside three melds, 2 beside four
        assertTrue(hand(new int[] { 4, 4, 4, 7, 7 }).canHu(null));
        assertTrue(hand(new int[] { 4, 5, 6, 7, 7 }).canHu(null));
        assertFalse(hand(new int[] { 4, 4, 5, 7, 7 }).canHu(null));
        assertTrue(hand(new int[] { 30 }).canHu(tile(30)));
        assertFalse(hand(new int[] { 30 }).canHu(tile(29)));
        // 3k+1 tiles never win
        assertFalse(hand(new int[] { 4, 4, 4, 7 }).canHu(null));
    }

    @Test
    public void sevenPairsAndThirteenOrphans() {
        int[] pairs = HelpText.exampleHands[0];
        assertTrue(hand(pairs).canHu(null));
        assertTrue(handBeforeLast(pairs).canHu(tile(9)));
        assertFalse(hand(new int[] { 3, 3, 5, 5, 26, 26, 26, 25, 9, 27, 27, 29, 29, 9 }).canHu(null));
        // pairs beside a meld are no seven pairs
        assertFalse(hand(new int[] { 4, 4, 7, 7, 9, 9, 11, 11 }).canHu(null));
        // six pairs and a triplet, no sets
        assertFalse(hand(new int[] { 3, 3, 5, 5, 26, 26, 26, 28, 9, 27, 27, 29, 29, 9 }).canHu(null));

        assertTrue(hand(HelpText.exampleHands[5]).canHu(null));
        // the thirteen faces once each wait on any of them
        int[] thirteen = { 0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33 };
        for (int code = 0; code < 34; code++) {
            boolean orphan = code >= 27 || code % 9 == 0 || code % 9 == 8;
            assertEquals("orphans + " + code, orphan, hand(thirteen).canHu(tile(code)));
        }
        // twelve orphans, a pair, and one middle tile
        assertFalse(hand(new int[] { 0, 8, 18, 9, 17, 27, 27, 28, 29, 30, 31, 32, 33, 25 }).canHu(null));
    }

    @Test
    public void helpTextRowsScoreTheirPattern() {
        // rows follow helpText: 七小对 大四喜 大三元 四暗刻 清一色 十三幺 一条龙 小平胡
        int[] expected = { 4, 1, 6, 3, 8, 0, 5, 9 };
        for (int row = 0; row < expected.length; row++) {
            Vector ids = ids(hand(HelpText.exampleHands[row]).getHuTiles(1, 1, 0, 2, false));
            assertTrue("row " + row + " " + ids, ids.contains(String.valueOf(expected[row])));
            assertTrue("row " + row + " self-drawn", ids.contains("7"));
            assertFalse("row " + row + " not dealer", ids.contains("10"));

            Hand onDiscard = handBeforeLast(HelpText.exampleHands[row]);
            Tile t = tile(HelpText.exampleHands[row][13]);
            onDiscard.discard(3, t);
            assertTrue(onDiscard.canHu(t));
            ids = ids(onDiscard.getHuTiles(1, 1, 0, 2, false));
            assertFalse("row " + row + " on a discard", ids.contains("7"));
        }
        // the whole list of one row, for the dealer: 四暗刻 leaves 碰碰胡 out
        CardList hu = hand(HelpText.exampleHands[2]).getHuTiles(1, 1, 3, 1, true);
        assertEquals(6 + 4 + 2 + 1 + 1, TextUtil.countFan(hu));
        assertEquals("[6, 3, 2, 7, 10]", TextUtil.idStrings.toString());
        assertEquals("大三元", ((Tile) hu.elementAt(0)).get("name"));
        assertEquals(new Integer(6), ((Tile) hu.elementAt(0)).get("score"));
    }

    @Test
    public void patternsThatDependOnHowTheHandWasMade() {
        // a discard that completes a triplet is no concealed triplet: 碰碰胡, not 四暗刻
        Hand h = hand(new int[] { 2, 2, 2, 7, 7, 11, 11, 11, 16, 16, 16, 21, 21 });
        Tile t = tile(21);
        h.discard(2, t);
        Vector ids = ids(h.getHuTiles(1, 1, 0, 2, false));
        assertTrue(ids.contains("11"));
        assertFalse(ids.contains("3"));
        // an exposed pong spoils 四暗刻 as well
        h = hand(new int[] { 7, 7, 11, 11, 11, 16, 16, 16, 21, 21, 21 });
        h.pong(1, tile(2), hand(new int[] { 2, 2 }).tiles);
        ids = ids(h.getHuTiles(1, 1, 0, 2, false));
        assertTrue(ids.contains("11"));
        assertFalse(ids.contains("3"));
        // an eaten run counts toward 一条龙; seven pairs of one suit is 清一色 too
        h = hand(new int[] { 3, 4, 5, 6, 7, 8, 15, 15, 15, 27, 27 });
        h.eat(1, tile(0), hand(new int[] { 1, 2 }).tiles);
        assertTrue(ids(h.getHuTiles(1, 1, 0, 2, false)).contains("5"));
        ids = ids(hand(new int[] { 0, 0, 2, 2, 3, 3, 4, 4, 6, 6, 7, 7, 8, 8 }).getHuTiles(1, 1, 0, 2, false));
        assertTrue(ids.contains("4") && ids.contains("8"));
        // two dragon triplets and a dragon pair are no 大三元
        assertFalse(ids(hand(new int[] { 31, 31, 31, 32, 32, 32, 33, 33, 0, 1, 2, 4, 5, 6 })
                .getHuTiles(1, 1, 0, 2, false)).contains("6"));
        // the dealer's third hand in a row
        assertTrue(ids(hand(HelpText.exampleHands[7]).getHuTiles(1, 1, 2, 1, false)).contains("10"));
        // no win, no entries
        assertEquals(0, hand(new int[] { 4, 4, 5, 7, 7 }).getHuTiles(1, 1, 0, 2, false).size());
    }

    @Test
    public void claimsOnADiscard() {
        Hand h = hand(new int[] { 1, 2, 4, 5, 5, 13, 13, 13, 27 });
        Tile five = tile(5);
        assertTrue(h.canPong(five));
        CardList own = h.getPongTiles();
        assertEquals(2, own.size());
        assertSame(h.tiles.elementAt(3), own.elementAt(0));
        assertSame(h.tiles.elementAt(4), own.elementAt(1));
        assertFalse(h.canPong(tile(27)));
        assertFalse(h.canGung(five));

        Tile thirteen = tile(13);
        assertTrue(h.canGung(thirteen));
        assertEquals(1, h.getGungCandidates().size());
        assertSame(thirteen, h.getGungCandidates().elementAt(0));
        assertEquals(1, h.getGungType(0));
        assertEquals(3, h.getGungTiles(0).size());
        assertEquals(13, ((Tile) h.getGungTiles(0).elementAt(2)).code);

        // 3 as the low, the middle and the high tile of a run
        Tile[][] rows = h.getEatOptions(tile(3));
        assertEquals(4, rows[0][1].code);
        assertEquals(5, rows[0][2].code);
        assertEquals(2, rows[1][1].code);
        assertEquals(4, rows[1][2].code);
        assertEquals(1, rows[2][1].code);
        assertEquals(2, rows[2][2].code);
        assertEquals(3, rows[2][0].code);
        // runs stop at the suit's ends; honors never run
        rows = hand(new int[] { 6, 7, 9, 10 }).getEatOptions(tile(8));
        assertNull(rows[0]);
        assertNull(rows[1]);
        assertNotNull(rows[2]);
        rows = h.getEatOptions(tile(28));
        assertTrue(rows[0] == null && rows[1] == null && rows[2] == null);

        // taking the claim: own tiles leave the hand, the discard leaves the table
        Tile three = tile(3);
        h.discard(2, three);
        rows = h.getEatOptions(three);
        h.eat(1, three, toList(rows[2][1], rows[2][2]));
        Vector meld = (Vector) h.melds[0].elementAt(0);
        assertEquals(3, meld.size());
        assertEquals(1, ((Tile) meld.elementAt(0)).code);
        assertEquals(3, ((Tile) meld.elementAt(2)).code);
        assertEquals(7, h.tiles.size());
        assertEquals(0, h.discards.size());
        h.discard(1, (Tile) h.tiles.elementAt(0));
        assertEquals(6, h.tiles.size());
        assertEquals(1, h.discards.size());
    }

    @Test
    public void gungsOnOwnTurn() {
        Hand h = hand(new int[] { 12, 12, 12, 12, 20, 20, 21, 22, 23, 30, 30, 30 });
        h.pong(1, tile(20), toList((Tile) h.tiles.elementAt(4), (Tile) h.tiles.elementAt(5)));
        Tile fourth = tile(20);
        h.pick(1, fourth);
        assertTrue(h.canSelfGung());
        assertEquals(2, h.getGungCandidates().size());
        assertEquals(2, h.getGungType(0));
        assertEquals(4, h.getGungTiles(0).size());
        assertEquals(12, ((Tile) h.getGungCandidates().elementAt(0)).code);
        assertEquals(3, h.getGungType(1));
        assertSame(fourth, h.getGungTiles(1).elementAt(0));

        h.addToPong(1, h.getGungTiles(1));
        h.hiddenGung(1, h.getGungTiles(0));
        assertEquals(4, ((Vector) h.melds[0].elementAt(0)).size());
        assertEquals(4, ((Vector) h.melds[0].elementAt(1)).size());
        assertEquals(6, h.tiles.size());
        assertFalse(h.canSelfGung());
        assertEquals(0, h.getGungCandidates().size());
        // a hidden gung keeps 四暗刻 alive
        h = hand(new int[] { 2, 2, 2, 7, 7, 11, 11, 11, 16, 16, 16 });
        h.hiddenGung(1, hand(new int[] { 30, 30, 30, 30 }).tiles);
        assertTrue(ids(h.getHuTiles(1, 1, 0, 2, false)).contains("3"));
    }

    private static CardList toList(Tile a, Tile b) {
        CardList l = new CardList();
        l.addElement(a);
        l.addElement(b);
        return l;
    }
}
