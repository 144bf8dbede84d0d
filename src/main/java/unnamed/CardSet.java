package unnamed;

import com.solmevo.client.MahjongMidlet;

/**
 * The loader behind screen 56. It runs loadState(target) on its own thread while the canvas
 * keeps painting the loading screen, then clears the canvas's loadInProgress flag, which tick 56
 * waits for before it moves to the target screen.
 */
public class CardSet implements Runnable {
    private final MahjongMidlet midlet;
    private final byte target;

    public CardSet(MahjongMidlet midlet, byte target) {
        this.midlet = midlet;
        this.target = target;
        new Thread(this).start();
    }

    public void run() {
        MahjongCanvas canvas = midlet.table;
        try {
            canvas.loadState(target);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even when loading fails, so the loading screen cannot wait forever.
            canvas.loadInProgress = false;
        }
    }
}
