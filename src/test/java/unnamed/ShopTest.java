package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The shop [6] from the table, the alert when 元宝 is short [73], and a purchase. */
public class ShopTest {

    @Test
    public void purchaseTakesPriceAndAddsItemShortPurseAlerts() throws Exception {
        MahjongCanvas c = Phone.toTable();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(6, 5000);
        int had = ItemData.counts[0];
        Phone.press(Phone.FIRE); // 偷天换日 (200): a new game has no 元宝
        assertEquals(73, MahjongCanvas.screen);
        assertEquals("元宝不足，不能购买", c.alertLines[0]);
        assertEquals(0, ItemData.yuanbao);
        assertEquals(had, ItemData.counts[0]);
        Phone.press(Phone.FIRE); // the alert's OK offers the super mall
        Phone.waitScreen(16, 5000);
        Phone.buyGiftPack(3);
        assertEquals(2000, ItemData.yuanbao);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(6, 5000);
        Phone.press(Phone.FIRE); // 偷天换日: buy?
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(1800, ItemData.yuanbao);
        assertEquals(had + 1, ItemData.counts[0]);
        Phone.press(Phone.FIRE); // closes the notice
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(11, 5000);
    }
}
