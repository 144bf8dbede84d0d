package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The scene map, the special-tile prompt before a hand, and a special hand dealt to the player. */
public class SpecialTileTest {

    @Test
    public void sceneMapPromptAndSevenPairsDealt() throws Exception {
        MahjongCanvas c = Phone.toMenu();
        Phone.press(Phone.FIRE); // story mode
        Phone.waitScreen(2, 20000);
        for (int i = 0; i < 100 && c.scriptRowType != 10; i++) {
            Phone.press(Phone.FIRE);
        }
        Phone.press(Phone.SOFT_RIGHT); // no tutorial: the rest of the opening, then the map
        for (int i = 0; i < 10 && c.playMode == 2; i++) {
            Phone.press(Phone.FIRE);
        }
        Phone.waitScreen(2, 20000);
        assertEquals(2, c.storyScene); // 沁芳亭 and 暖香坞 open, the newer one chosen
        assertEquals(1, c.sceneIndex);

        Phone.press(Phone.FIRE); // enter the scene
        Phone.waitScreen(8, 20000); // 是否使用特殊牌
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitScreen(71, 5000);
        Phone.press(Phone.DOWN); // 七小对, none held: refused
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(73, MahjongCanvas.screen);
        assertEquals("该物品已用完", c.alertLines[0]);
        Phone.press(Phone.FIRE);
        assertEquals(71, MahjongCanvas.screen);

        // the shop (centre key) has no 元宝: its alert leads to the super mall, whose gift pack 2 holds a 七小对
        Phone.press(Phone.FIRE);
        Phone.waitScreen(6, 5000);
        Phone.press(Phone.FIRE, 2);
        Phone.waitScreen(16, 5000);
        Phone.buyGiftPack(2);
        assertEquals(1, ItemData.counts[9]);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(6, 5000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(71, 5000);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(0, ItemData.counts[9]);
        Phone.waitScreen(11, 20000); // dealt
        GameServer server = Phone.midlet.server;
        CardList hand = server.hands[0];
        for (int i = 0; i < 8; i++) { // four pairs preset at the front of the wall
            int code = server.presetTiles[i] / 4;
            int n = 0;
            for (int j = 0; j < hand.size(); j++) {
                n += ((Tile) hand.elementAt(j)).code == code ? 1 : 0;
            }
            assertTrue("pair of " + code + " in the hand", n >= 2);
        }
    }

    /**
     * Each of the seven special hands puts tiles of its kind at the front of the wall, the tiles
     * dealt to the player, and the wall keeps every tile once.
     */
    @Test
    public void presetWallHoldsTheSpecialHandOnceEach() throws Exception {
        Phone.start();
        int[] dealt = { 0, 8, 8, 7, 9, 9, 8, 9 };
        for (int kind = 1; kind <= 7; kind++) {
            for (int k = 0; k < 50; k++) {
                Phone.midlet.usePresetHand = true;
                Phone.midlet.presetHand = kind;
                GameServer s = new GameServer(Phone.midlet);
                java.util.Hashtable seen = new java.util.Hashtable();
                for (int i = 0; i < s.wall.size(); i++) {
                    seen.put(s.wall.elementAt(i), "");
                }
                assertEquals(144, seen.size());
                int first = ((Tile) s.wall.elementAt(0)).code;
                for (int i = 0; i < dealt[kind]; i++) {
                    int code = ((Tile) s.wall.elementAt(i)).code;
                    assertEquals(s.presetTiles[i] / 4, code);
                    boolean ok = kind == 1 ? code == ((Tile) s.wall.elementAt(i ^ 1)).code // 七小对: pairs
                            : kind == 2 ? code >= 27 && code <= 30 // 大四喜: winds
                            : kind == 3 ? code >= 31 // 大三元: dragons
                            : kind == 4 ? code == ((Tile) s.wall.elementAt(i - i % 3)).code // 四暗刻: triplets
                            : kind == 5 ? code < 27 && code / 9 == first / 9 // 清一色: one suit
                            : kind == 6 ? code >= 27 || code % 9 == 0 || code % 9 == 8 // 十三幺
                            : first % 9 == 0 && code == first + i && code < 27; // 一条龙: one to nine of a suit
                    assertTrue("kind " + kind + ": tile " + code + " at " + i, ok);
                }
            }
        }
    }
}
