package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import org.junit.Test;

/** The items [57] during a hand, each counted used, and the refusals [73]. */
public class ItemTest {
    MahjongCanvas c;

    /** Passes any claim offered until seat 1 holds a drawn tile (3n + 2) and must discard. */
    void toMyTurn() throws Exception {
        Field stage = MahjongCanvas.class.getDeclaredField("actionStage");
        stage.setAccessible(true);
        for (int i = 0; i < 600; i++) {
            if (MahjongCanvas.screen == 11 && stage.getInt(c) != 0) {
                Phone.press(Phone.SOFT_RIGHT);
            }
            if (GameServer.currentSeat == 1 && Phone.midlet.mjLogic.tiles.size() % 3 == 2 && stage.getInt(c) == 0) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no turn");
    }

    /** '#' opens the item list; moves to item n; confirm; yes. */
    void use(int n) throws Exception {
        Phone.press(35);
        Phone.waitScreen(57, 5000);
        Phone.press(Phone.DOWN, n);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
    }

    void refused(int n, String line) throws Exception {
        Phone.press(35);
        Phone.waitScreen(57, 5000);
        Phone.press(Phone.DOWN, n);
        Phone.press(Phone.FIRE);
        assertEquals(73, MahjongCanvas.screen);
        assertEquals(line, c.alertLines[0]);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(57, 5000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(11, 5000);
    }

    Tile mine(int i) {
        return (Tile) Phone.midlet.mjLogic.tiles.elementAt(i);
    }

    @Test
    public void eachItemActsAndIsCountedUsed() throws Exception {
        c = Phone.toTable();
        toMyTurn();
        refused(2, "该道具只能在开局时");
        refused(1, "该道具已用完"); // none held yet

        // the in-game menu's super mall: gift pack 2 holds one of each item
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitScreen(19, 5000);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(16, 5000);
        Phone.buyGiftPack(2);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(19, 5000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(11, 5000);

        // 偷天换日: a face from the grid of 34 replaces my first tile
        int face = mine(0).code == 0 ? 1 : 0;
        use(0);
        Phone.waitScreen(60, 5000);
        Phone.press(Phone.RIGHT, face);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(11, 5000);
        assertEquals(face, mine(0).code);
        assertEquals(1, c.itemUsed[0]);
        assertEquals(0, ItemData.counts[0]);
        refused(0, "每局中同一个道具只能");

        // 移花接木: a random face replaces the chosen tile
        use(1);
        Phone.waitScreen(61, 5000);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(11, 5000);
        assertEquals(1, c.itemUsed[1]);
        assertEquals(0, ItemData.counts[1]);

        // 火眼金睛: the first confirm spends it and shows the seat's faces
        use(3);
        Phone.waitScreen(62, 5000);
        Phone.press(Phone.FIRE);
        assertEquals(1, c.itemUsed[3]);
        assertEquals(0, ItemData.counts[3]);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(11, 5000);

        // 顺手牵羊: seat 2's first tile and my first tile change places
        CardList theirs = Phone.midlet.server.hands[1];
        int a = mine(0).code, b = ((Tile) theirs.elementAt(0)).code;
        use(4);
        Phone.waitScreen(63, 5000);
        Phone.press(Phone.FIRE, 3);
        Phone.waitScreen(11, 5000);
        assertEquals(b, mine(0).code);
        assertEquals(a, ((Tile) theirs.elementAt(0)).code);
        assertEquals(1, c.itemUsed[4]);

        // 幻境迷魂: my hand and seat 2's hand change places (I keep my drawn tile)
        Object first = theirs.elementAt(0), mineFirst = mine(0), drawn = Phone.midlet.mjLogic.tiles.lastElement();
        use(5);
        Phone.waitScreen(64, 5000);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(11, 5000);
        assertSame(first, mine(0));
        assertSame(drawn, Phone.midlet.mjLogic.tiles.lastElement());
        assertSame(mineFirst, theirs.elementAt(0));
        assertEquals(1, c.itemUsed[5]);

        // 财大气粗 and 一毛不拔, then 雀神现世: an instant win of 15, doubled (a win is not halved)
        use(6);
        Phone.waitScreen(11, 5000);
        use(7);
        Phone.waitScreen(11, 5000);
        assertEquals(1, c.itemUsed[6]);
        assertEquals(1, c.itemUsed[7]);
        assertEquals(0, ItemData.counts[7]);
        c.roundFlags[3] = 0;
        Phone.press(35);
        Phone.waitScreen(57, 5000);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(15, 20000);
        assertEquals(1, c.itemUsed[8]);
        assertEquals(0, ItemData.counts[8]);
        Field deltas = MahjongCanvas.class.getDeclaredField("scoreDeltas");
        deltas.setAccessible(true);
        assertEquals(3000, ((int[]) deltas.get(c))[0]);
    }
}
