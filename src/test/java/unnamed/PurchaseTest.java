package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The SMS purchase page (21) with the billing stand-in, from the screens that offer it: free mode
 * from the main menu, role unlocks (22), a gift pack of the super mall (16), the story's
 * continue purchase after its first hand, and the final round's hidden player to the ending.
 * One MIDlet run; the methods run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
    static MahjongCanvas c;

    @After
    public void unpay() {
        Session.paid = false;
    }

    /** Main menu entry 1 while free mode is locked: the alert, then the purchase page, 点播. */
    private void buyFreeMode() throws Exception {
        c.mainMenuCursor = 1;
        Phone.press(Phone.FIRE);
        Phone.waitScreen(73, 3000);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(21, 5000);
        assertEquals(3, c.actionId);
        Phone.press(Phone.SOFT_LEFT);
    }

    @Test
    public void a_unpaidPurchaseGrantsNothingAndBackReturns() throws Exception {
        c = Phone.toMenu();
        buyFreeMode();
        assertEquals(21, MahjongCanvas.screen);
        assertFalse(c.running); // "短信发送失败"
        assertEquals(0, c.roundFlags[2]);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(1, 3000);
        assertEquals(0, c.roundFlags[2]);
    }

    @Test
    public void b_paidFreeModeRolesGiftPackAndAFreeMatchToItsResult() throws Exception {
        Session.paid = true;
        buyFreeMode();
        assertTrue(c.waiting); // "购买成功"
        assertEquals(1, c.roundFlags[2]);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitScreen(99, 5000);
        Phone.press(Phone.FIRE); // instructions
        Phone.waitScreen(97, 3000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(99, 3000);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(80, 10000);
        // a locked role: the notice, the unlock prompt, 全部解锁
        c.cursor2 = 0;
        assertEquals(0, c.pendingActions[0]);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(22, 3000);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(21, 5000);
        assertEquals(4, c.actionId);
        Phone.pay();
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitScreen(80, 3000);
        for (int i = 0; i < 12; i++) {
            assertEquals(1, c.pendingActions[i]);
        }
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT); // 是否确认人物
        Phone.waitScreen(2, 10000);
        Phone.press(Phone.FIRE);
        play(11);

        // the shop without 元宝 leads to the super mall; the second pack adds one of each item
        ItemData.yuanbao = 0;
        int before = ItemData.counts[0];
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(6, 5000);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(73, 3000);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(16, 3000);
        Phone.buyGiftPack(2);
        assertEquals(7, c.actionId);
        assertEquals(before + 1, ItemData.counts[0]);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(6, 3000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(11, 5000);

        // the match ends after 16 games: start at the last one
        Phone.midlet.numGames = 15;
        play(81, 79);
        assertEquals(1, c.conditionsMode); // the win conditions, then the result
        Phone.press(Phone.FIRE);
        Phone.waitScreen(79, 3000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(1, 10000);
    }

    @Test
    public void c_paidStoryContinuesPastItsFirstHandToTheSettlement() throws Exception {
        // stage 0: the opening script, its tutorial prompt declined, then the first story hand
        c.mainMenuCursor = 0;
        Phone.press(Phone.FIRE);
        Phone.waitScreen(2, 10000);
        for (int i = 0; i < 400 && MahjongCanvas.screen != 8; i++) {
            Phone.press(c.scriptRowType == 10 ? Phone.SOFT_RIGHT : Phone.FIRE);
        }
        assertEquals(0, c.playMode);
        play(21);
        assertEquals(1, c.actionId);
        Session.paid = true;
        Phone.pay();
        assertEquals(1, c.roundFlags[0]);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitScreen(8, 5000);
        c.cursorPos = 7; // the last hand of the match
        Phone.midlet.totalScores[c.sceneIndex][0] += 20000; // ahead of the others
        play(79);
        assertEquals(0, c.playMode);
        assertTrue(c.matchWon);
    }

    @Test
    public void d_paidHiddenPlayerOfTheFinalRoundTalksOnTheSceneMap() throws Exception {
        Phone.press(Phone.FIRE, 2); // promoted: the next scene opens
        Phone.waitScreen(2, 10000);
        for (int i = 0; i < 5 && c.unlockNoticePending; i++) {
            Phone.press(Phone.FIRE);
        }
        c.storyScene = 7; // the last scene: the final round
        for (int i = 0; i < 5 && MahjongCanvas.screen == 2; i++) {
            Phone.press(Phone.FIRE);
        }
        Phone.waitScreen(21, 5000);
        assertEquals(2, c.actionId);
        Session.paid = true;
        Phone.pay();
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitScreen(2, 5000);
        Graphics g = Image.createImage(208, 208).getGraphics();
        boolean joined = false;
        for (int i = 0; i < 20 && MahjongCanvas.screen == 2; i++) {
            c.paint(g); // each dialogue row drawn on the scene map
            joined |= c.currentText != null && c.currentText.startsWith("刘姥姥");
            Phone.press(Phone.FIRE);
        }
        assertTrue(joined);
        Phone.waitScreen(8, 10000);
    }

    @Test
    public void e_finalRoundWonWithAllRolesUnlockedEnds() throws Exception {
        c.cursorPos = 7;
        Phone.midlet.totalScores[c.sceneIndex][0] += 20000; // ahead of all three
        play(79);
        assertTrue(c.matchWon);
        for (int i = 0; i < 10 && MahjongCanvas.screen != 29; i++) {
            Phone.press(Phone.FIRE); // the champion, then the ending
        }
        Phone.waitScreen(29, 10000);
    }

    /** Plays the hands through the real code (discard the drawn tile, confirm) until a target screen. */
    private static void play(int... until) throws Exception {
        long end = System.currentTimeMillis() + 600000;
        while (System.currentTimeMillis() < end) {
            int s = MahjongCanvas.screen;
            for (int u : until) {
                if (s == u && (s != 81 || c.conditionsMode != 2)) {
                    return;
                }
            }
            if (s == 11 || s == 15 || s == 81) {
                Phone.press(Phone.FIRE);
            } else if (s == 8) {
                Phone.press(Phone.SOFT_RIGHT);
            } else {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("screen " + MahjongCanvas.screen);
    }
}
