package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Main menu, settings and music, help, about, pause, the loader and the exit prompt: one MIDlet
 * run, keys sent to the running canvas. Each test starts from the main menu and ends on it; exit is last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    /** Main menu with the cursor on entry i (right moves it and wraps). */
    private static MahjongCanvas menuAt(int i) throws Exception {
        MahjongCanvas c = Phone.canvas != null ? Phone.canvas : Phone.toMenu();
        if (MahjongCanvas.screen != 1) { // a failed test left a page (or the pause) open
            Phone.press(Phone.SOFT_RIGHT, 2);
        }
        Phone.waitScreen(1, 10000);
        for (int n = 0; c.mainMenuCursor != i; n++) {
            assertTrue("cursor stuck", n < 7);
            Phone.press(Phone.RIGHT);
        }
        return c;
    }

    /** Opens menu entry i and waits for screen id. */
    private static MahjongCanvas open(int i, int id) throws Exception {
        MahjongCanvas c = menuAt(i);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(id, 5000);
        return c;
    }

    /** Right soft key back through the loading screen to the menu, which the loader reloaded. */
    private static void back(MahjongCanvas c) throws Exception {
        c.keyPressed(Phone.SOFT_RIGHT);
        Phone.waitScreen(56, 3000);
        Phone.waitScreen(1, 10000);
        assertNotNull(c.mainMenuLabels);
        assertNotNull(c.logoSprite);
    }

    /** Paints the current screen off-screen (a drawer's exception fails the test). */
    private static Image paint(MahjongCanvas c) {
        Image img = Image.createImage(208, 208);
        c.paint(img.getGraphics());
        return img;
    }

    /** How many pixels of img have the colour of the top-left pixel of the image named. */
    private static int count(Image img, String name) {
        int[] p = new int[208 * 208], q = new int[1];
        MahjongCanvas.loadImage(name).getRGB(q, 0, 1, 0, 0, 1, 1);
        img.getRGB(p, 0, 208, 0, 0, 208, 208);
        int n = 0;
        for (int i = 0; i < p.length; i++) {
            n += p[i] == q[0] ? 1 : 0;
        }
        return n;
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void aboutPage() throws Exception {
        MahjongCanvas c = open(4, 13);
        paint(c);
        back(c);
    }

    @Test
    public void animationFileLoadsItsFrames() throws Exception {
        // /action/logo.a: three frames and one sequence 0,1,2,1 (a missing file gives one frame)
        Animation a = menuAt(0).loadAction("logo", new String[] { "logo" });
        assertArrayEquals(new int[] { 0, 1, 2, 1 }, a.sequences[0].frames);
        assertEquals(4, a.sequences[0].frameCount);
    }

    @Test
    public void helpElevenPagesLastWithTiles() throws Exception {
        MahjongCanvas c = open(3, 12);
        assertEquals(0, c.helpPage);
        for (int page = 0; page < 11; page++) {
            assertEquals(page, c.helpPage);
            // pages 7 to 10 (the fan patterns) draw example tiles cut from "cards"
            assertEquals(page > 6, count(paint(c), "cards") > 0);
            Phone.press(Phone.SOFT_LEFT);
        }
        assertEquals(0, c.helpPage);
        back(c);
    }

    @Test
    public void mainMenuEntries() throws Exception {
        MahjongCanvas c = menuAt(0);
        Phone.press(Phone.LEFT);
        assertEquals(6, c.mainMenuCursor);
        Phone.press(Phone.RIGHT);
        assertEquals(0, c.mainMenuCursor);
        // free mode is locked until bought: the notice whose OK leads to the purchase (actionId 3)
        open(1, 73);
        assertEquals("自由模式未开启", c.alertLines[0]);
        assertEquals(3, c.actionId);
        c.pendingAction = 0; // skip the purchase page (free mode's own test): OK goes back
        Phone.press(Phone.FIRE);
        // story mode, not yet started: the loader hands over to the map with the opening script
        open(0, 56);
        Phone.waitScreen(2, 10000);
        assertEquals(2, c.playMode);
        assertNotNull(c.sceneLockPositions);
        c.playMode = 0; // as after the opening: back goes to the menu
        back(c);
    }

    @Test
    public void pauseWhenHiddenOrIdleThenResume() throws Exception {
        MahjongCanvas c = open(2, 14);
        Display d = Display.getDisplay(Phone.midlet);
        d.setCurrent(new Form("call"));
        Phone.waitScreen(5, 3000);
        d.setCurrent(c);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(14, MahjongCanvas.screen);
        c.idleFrames = 5000;
        Phone.waitScreen(5, 3000);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(14, MahjongCanvas.screen);
        back(c);
    }

    @Test
    public void settingsSoundDrivesMenuMusic() throws Exception {
        MahjongCanvas c = open(2, 14);
        assertFalse(c.soundEnabled); // the start prompt was answered "off"
        assertEquals("/midi/menu.mid", get(c.backgroundMusic, "path"));
        Phone.press(Phone.FIRE);
        assertTrue(c.soundEnabled);
        assertEquals(Player.STARTED, ((Player) get(c.backgroundMusic, "player")).getState());
        Phone.press(Phone.RIGHT);
        assertFalse(c.soundEnabled);
        assertNull(get(c.backgroundMusic, "player"));
        back(c);
    }

    @Test
    public void zExitPromptSavesAndEndsMidlet() throws Exception {
        MahjongCanvas c = open(6, 111);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, MahjongCanvas.screen);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(111, 3000);
        ItemData.yuanbao = 4321;
        assertEquals(0, RecordStore.openRecordStore(c.mainStoreName, true).getNumRecords());
        Phone.press(Phone.SOFT_LEFT);
        assertNull(MIDletBridge.getMIDletContext(Phone.midlet)); // notifyDestroyed reached the phone
        assertEquals(1, RecordStore.openRecordStore(c.mainStoreName, false).getNumRecords());
        byte[] r = RecordStore.openRecordStore(c.smsChannel, false).getRecord(1);
        assertEquals(4321, (r[0] & 255) << 8 | r[1] & 255);
    }
}
