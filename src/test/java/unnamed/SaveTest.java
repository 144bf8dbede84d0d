package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Progress, items and 元宝 saved by the game come back in a new canvas on the same record stores. */
public class SaveTest {

    @Test
    public void progressItemsAndYuanbaoComeBackAfterRestart() throws Exception {
        MahjongCanvas c = Phone.toPrompt(); // the opening script saved story progress (opening done, scene 2)
        ItemData.yuanbao = 1234;
        ItemData.counts[4] = 7;
        c.roundFlags[2] = 1; // free mode opened
        Phone.midlet.totalScores[0][0] = 4321;
        c.scenesUnlocked = 3;
        Phone.press(Phone.SOFT_RIGHT); // no special tiles: newGame saves, then deals
        Phone.waitScreen(11, 20000);

        ItemData.yuanbao = 0;
        ItemData.counts[4] = 0;
        Phone.midlet.totalScores[0][0] = 0;
        MahjongCanvas n = new MahjongCanvas(Phone.midlet); // a restart reads "other" and "SMS"
        assertEquals(1, n.openingDone);
        assertEquals(2, n.storyScene);
        assertEquals(1234, ItemData.yuanbao);
        assertEquals(7, ItemData.counts[4]);
        assertEquals(1, n.roundFlags[2]);
        n.loadRecordStore(); // as the main menu does on loading
        assertEquals(4321, Phone.midlet.totalScores[0][0]);
        assertEquals(3, n.scenesUnlocked);
        assertEquals(2, n.storyScene);
    }
}
