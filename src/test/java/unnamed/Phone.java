package unnamed;

import com.solmevo.client.MahjongMidlet;
import java.lang.reflect.Field;

/**
 * Runs the MIDlet under MicroEmulator's Headless runner at 208 x 208 and presses its keys the way
 * the phone does (keyPressed, then the canvas thread handles the key in its next frame).
 */
class Phone {
    static final int UP = 1, DOWN = 2, LEFT = 3, RIGHT = 4, FIRE = 5, SOFT_LEFT = 6, SOFT_RIGHT = 7;

    static MahjongMidlet midlet;
    static MahjongCanvas canvas;

    /** Starts the MIDlet once per test JVM (the pom gives every test class its own JVM). */
    static synchronized MahjongCanvas start() throws Exception {
        if (canvas == null) {
            new Thread() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] { "--resizableDevice", "208", "208",
                            "--rms", "memory", "--appclassloader", "system", "com.solmevo.client.MahjongMidlet" });
                }
            }.start();
            Field instance = MahjongMidlet.class.getDeclaredField("instance");
            instance.setAccessible(true);
            for (int i = 0; i < 300 && (midlet == null || midlet.table == null); i++) {
                Thread.sleep(50);
                midlet = (MahjongMidlet) instance.get(null);
            }
            canvas = midlet.table;
        }
        return canvas;
    }

    /** Starts the MIDlet and goes through the logos and the music prompt (sound off) to the main menu. */
    static MahjongCanvas toMenu() throws Exception {
        start();
        waitScreen(55, 20000);
        press(SOFT_RIGHT);
        waitScreen(1, 20000);
        return canvas;
    }

    /** Story mode from the main menu: the opening script, the tutorial declined, the scene map, to the special-tile prompt [8]. */
    static MahjongCanvas toPrompt() throws Exception {
        toMenu();
        press(FIRE);
        waitScreen(2, 20000);
        for (int i = 0; i < 200 && canvas.scriptRowType != 10; i++) {
            press(FIRE);
        }
        press(SOFT_RIGHT);
        for (int i = 0; i < 400 && MahjongCanvas.screen != 8; i++) {
            if (MahjongCanvas.screen == 2) { // the last script rows, then the scene map
                press(FIRE);
            }
            Thread.sleep(50);
        }
        waitScreen(8, 20000);
        return canvas;
    }

    /** No special tiles: the deal [4], then the table [11]. */
    static MahjongCanvas toTable() throws Exception {
        toPrompt();
        press(SOFT_RIGHT);
        waitScreen(11, 20000);
        return canvas;
    }

    /**
     * In the super mall [16]: buys gift pack n (1 to 4) through its keys on the purchase page [21],
     * with the billing stand-in set to paid for the purchase only, and comes back to the mall.
     */
    static void buyGiftPack(int n) throws Exception {
        while (canvas.cursorIndex2 != n - 1) {
            press(DOWN);
        }
        press(FIRE);
        waitScreen(21, 5000);
        Session.paid = true;
        try {
            pay();
        } finally {
            Session.paid = false;
        }
        press(SOFT_LEFT); // 购买成功
        waitScreen(16, 5000);
    }

    /** 点播 on the purchase page [21] until it shows "购买成功" (4 元 takes two messages of 2 元). */
    static void pay() throws Exception {
        for (int i = 0; i < 4 && !canvas.waiting; i++) {
            press(SOFT_LEFT); // one message
            for (int j = 0; j < 100 && canvas.activeDialog != null; j++) {
                Thread.sleep(20);
            }
        }
        if (!canvas.waiting) {
            throw new AssertionError("not paid");
        }
    }

    /** Presses a key and waits until the canvas thread has handled it and drawn a frame after it. */
    static void press(int key) throws Exception {
        canvas.keyPressed(key);
        for (int i = 0; i < 100 && canvas.keyWaiting; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(250);
    }

    static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Waits for the screen id, failing after the time given. */
    static void waitScreen(int id, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (MahjongCanvas.screen != id) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + MahjongCanvas.screen + ", expected " + id);
            }
            Thread.sleep(20);
        }
        Thread.sleep(200);
    }
}
