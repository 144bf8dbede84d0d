package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {

    @Test
    public void logosMusicPromptLoadingThenMainMenu() throws Exception {
        MahjongCanvas canvas = Phone.start();
        assertEquals(208, canvas.getWidth());
        assertEquals(208, canvas.getHeight());
        Phone.waitScreen(10, 10000);
        Phone.waitScreen(55, 10000);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitScreen(1, 20000);
        // the loader handed over to the logo drop, which loaded the menu and its music
        assertNotNull(canvas.mainMenuLabels);
        assertNotNull(canvas.backgroundMusic);
        assertEquals(true, canvas.soundEnabled);
    }
}
