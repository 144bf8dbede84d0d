package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A story-mode hand played with keys to its result, the table review and the in-game menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    static MahjongCanvas c;

    static Object f(String name) throws Exception {
        Field fl = MahjongCanvas.class.getDeclaredField(name);
        fl.setAccessible(true);
        return fl.get(c);
    }

    /** Main menu, story mode, the opening script, tutorial declined, scene map, no special tiles, deal. */
    static void toTable() throws Exception {
        if (c != null) {
            return;
        }
        c = Phone.toTable();
    }

    /** Passes every offer on the action board until the player is to discard; false once the hand is over. */
    static boolean myTurn() throws Exception {
        for (int i = 0; i < 1200; i++) {
            if (MahjongCanvas.screen != 11) {
                return false;
            }
            if (((Integer) f("actionStage")).intValue() == 1) {
                Phone.press(Phone.SOFT_RIGHT);
            } else if (GameServer.currentSeat == 1 && f("selectedTile") != null
                    && Phone.midlet.mjLogic.tiles.size() % 3 == 2) {
                return true;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("table stuck");
    }

    @Test
    public void a_hintReviewAndMenuReturnToTable() throws Exception {
        toTable();
        assertTrue(myTurn());
        for (int i = 0; i < 250 && c.scrollingHint == null; i++) {
            Thread.sleep(100); // while the table waits for the player a hint scrolls by
        }
        assertNotNull(c.scrollingHint);
        Phone.press(Phone.UP);
        assertEquals(17, MahjongCanvas.screen);
        Phone.press(Phone.RIGHT);
        assertEquals(1, c.level); // every seat's melds
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(11, MahjongCanvas.screen);
        Phone.press(Phone.SOFT_LEFT);
        int[] subs = {16, 14, 12, 111}; // super mall, settings, help, quit prompt: each back to the menu
        for (int i = 0; i < subs.length; i++) {
            assertEquals(19, MahjongCanvas.screen);
            Phone.press(Phone.DOWN);
            Phone.press(Phone.FIRE);
            assertEquals(subs[i], MahjongCanvas.screen);
            Phone.press(Phone.SOFT_RIGHT);
        }
        assertEquals(19, MahjongCanvas.screen);
        Phone.press(Phone.DOWN); // wraps to "back to the game"
        Phone.press(Phone.FIRE);
        assertEquals(11, MahjongCanvas.screen);
    }

    @Test
    public void b_wholeHandToResultAndScores() throws Exception {
        toTable();
        while (myTurn()) {
            CardList hand = Phone.midlet.mjLogic.tiles;
            for (int i = 0; i < hand.size(); i++) {
                assertFalse(((Tile) hand.elementAt(i)).isFlower()); // flowers were replaced
            }
            Phone.press(Phone.LEFT); // the cursor leaves the drawn tile
            Tile t = (Tile) f("selectedTile");
            Phone.press(Phone.FIRE);
            assertTrue(Phone.midlet.mjLogic.discards.contains(t));
        }
        Phone.waitScreen(15, 20000);
        int[] d = (int[]) f("scoreDeltas"), total = Phone.midlet.totalScores[c.sceneIndex];
        int[] before = total.clone();
        assertEquals(0, d[0] + d[1] + d[2] + d[3]);
        if (((Boolean) f("hasWinner")).booleanValue()) { // a win: fan list, then the score changes
            assertTrue(((String[]) f("fanNames")).length > 0);
            Phone.press(Phone.FIRE);
            Phone.press(Phone.FIRE);
        }
        for (int i = 0; i < 4; i++) {
            assertEquals(Math.max(0, before[i] + d[i]), total[i]);
        }
        Phone.waitScreen(21, 5000); // the first story hand leads on to the continue purchase
        assertEquals(1, c.actionId);
    }
}
