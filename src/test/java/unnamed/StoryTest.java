package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

/** Story mode from the main menu: the opening script, the tutorial offer, the tutorial to its end. */
public class StoryTest {
    static MahjongCanvas c;

    private static Object get(String name) throws Exception {
        Field f = MahjongCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(c);
    }

    private static int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    /** Presses key (passing on any claim of the table) until the script reaches row. */
    private static void pressToRow(int key, int row, int tries) throws Exception {
        for (int i = 0; i < tries && c.scriptRow < row; i++) {
            Phone.press(num("actionStage") == 1 ? Phone.SOFT_RIGHT : key);
        }
        assertEquals(row, c.scriptRow);
    }

    @Test
    public void openingScriptThenTutorialToItsEnd() throws Exception {
        c = Phone.toMenu();
        Phone.press(Phone.FIRE); // story mode, a new story
        Phone.waitScreen(2, 20000);
        assertEquals("梦精灵：喂，你醒醒……", c.currentText);
        for (int i = 0; i < 100 && c.scriptRowType != 10; i++) {
            Phone.press(Phone.FIRE);
        }
        // every row before it was shown, then the offer (row "10")
        assertEquals("10", new DialogueScript().openingScript[c.scriptRow][0]);
        assertTrue(c.currentText.endsWith("那我们开始吧。"));

        Phone.press(Phone.SOFT_LEFT); // yes: the tutorial
        Phone.waitScreen(100, 20000);
        assertEquals("林黛玉：现在我们开始大观园麻", c.currentText);
        pressToRow(Phone.FIRE, 6, 60); // the rules, then the scripted deal
        Phone.waitScreen(100, 20000);
        assertEquals(11, num("scriptBackdrop"));
        pressToRow(Phone.FIRE, 10, 40); // the table rules, then play a turn
        Thread.sleep(1500);
        pressToRow(Phone.FIRE, 13, 200); // the player's second turn moves the script on
        Phone.press(Phone.FIRE);
        assertEquals(8, num("scriptKeyMode"));

        Phone.press(Phone.SOFT_RIGHT); // the shop: 200 元宝 given
        pressToRow(Phone.FIRE, 19, 5);
        Phone.press(Phone.FIRE);
        assertEquals(5, num("scriptKeyMode"));
        assertEquals(200, ItemData.yuanbao);
        int stock = ItemData.counts[0];
        Phone.press(Phone.FIRE); // 偷天换日
        Phone.press(Phone.SOFT_LEFT); // buy
        assertEquals(0, ItemData.yuanbao);
        assertEquals(stock + 1, ItemData.counts[0]);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE); // back to the table; '#' opens the items
        assertEquals(7, num("scriptKeyMode"));
        Phone.press(35);
        Phone.press(Phone.FIRE);
        assertEquals(9, num("scriptKeyMode"));
        Tile first = (Tile) ((Hand) get("hand")).tiles.elementAt(0);
        assertTrue(first.code != 33);
        Phone.press(Phone.FIRE, 2); // use 偷天换日
        Phone.waitScreen(60, 5000);
        Phone.press(Phone.LEFT); // face 33
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE); // in place of the first tile
        Phone.waitScreen(100, 5000);
        assertEquals(33, first.code);
        assertEquals(stock, ItemData.counts[0]);

        int[] had = { ItemData.counts[3], ItemData.counts[4] };
        Thread.sleep(3000); // the item's effect ends, the script goes on
        pressToRow(Phone.FIRE, 34, 5); // two free items
        assertEquals(had[0] + 1, ItemData.counts[3]);
        assertEquals(had[1] + 1, ItemData.counts[4]);
        for (int i = 0; i < 600 && MahjongCanvas.screen == 100; i++) { // play the hand out
            Phone.press(num("actionStage") == 1 ? Phone.SOFT_RIGHT : Phone.FIRE);
        }
        Phone.waitScreen(15, 1000);
        for (int i = 0; i < 30 && MahjongCanvas.screen == 15; i++) {
            Phone.press(Phone.FIRE);
        }
        // after the loading screen, the scene map's dialogue from its first page
        Phone.waitScreen(100, 10000);
        assertEquals("林黛玉：好，那我们准备下，麻", c.currentText);
        for (int i = 0; i < 30 && MahjongCanvas.screen != 2; i++) {
            Phone.press(Phone.FIRE);
        }
        // the story map with two scenes open, saved as the story's first stage
        Phone.waitScreen(2, 10000);
        assertEquals(0, c.playMode);
        assertEquals(2, c.storyScene);
        assertEquals(1, c.openingDone);
    }
}
