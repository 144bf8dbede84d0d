package unnamed;

import com.solmevo.client.MahjongMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MahjongCanvas extends Canvas implements Runnable, CanvasHandler {
    byte stage = 0;
    byte[] pendingActions = new byte[12];
    byte phase = 0;
    byte currentSeat = 0;
    byte gameMode = 1;
    public byte[] roundFlags = new byte[4];
    int actionId = 0;
    int pendingAction = 0;
    boolean running = true;
    boolean confirmPending = false;
    int resultIndex = 0;
    int listMode = 0;
    final byte CMD_FIRST = 55;
    final byte CMD_FOURTH = 60;
    final byte CMD_THIRD = 4;
    final byte codeDelta = 5;
    final byte buttonGap = 6;
    final byte MODE_ELEVEN = 11;
    final byte MODE_SIXTEEN = 16;
    private final Font font = gameFont;
    int charWidth = font.stringWidth("字");
    int fontHeight = font.getHeight();
    int level = 1;
    int gameMode2 = 0;
    Image[] uiImages;
    Image avatarImage;
    Image arrowIcon;
    Image[] buttonImages2;
    protected static byte screen = 0;
    byte confirmFlag = 0;
    static byte backKey;
    static byte alertFlag;
    byte cancelScene;
    private MahjongMidlet midlet;

    /**
     * OK key handler for the alert dialog. It clears both dialog lines and routes by
     * pendingAction: 1 goes to state 21, 2 goes to screen 22 with selection off, 3 goes to state
     * 16, and anything else returns to the alertFlag screen. pendingAction is always reset
     * afterwards.
     */
    private void onOkPressed(int keyCode) {
        switch (keyCode) {
            case 5:
            case 53:
                this.dialogLines2[0] = "";
                this.dialogLines2[1] = "";
                canSelect = true;
                if (pendingAction == 1) {
                    setState((byte) 21);
                } else if (pendingAction == 2) {
                    canSelect = false;
                    cursorIndex2 = 0;
                    screen = (byte) 22;
                } else if (pendingAction == 3) {
                    cancelScene = 6;
                    cursorIndex2 = 0;
                    setState((byte) 16);
                } else {
                    screen = alertFlag;
                }
                pendingAction = 0;
                break;
        }
    }

    private void drawDialogBox(Graphics g) {
        // The box is 198 wide, so it starts at x = (208 - 198) / 2 = 5.
        int dialogX = (208 - (208 - 5 * 2)) / 2;
        int dialogY = 54;
        drawPanel(g, dialogX, dialogY, 208 - 5 * 2, 90, 0, -1);
        for (int i = 0; i < this.dialogLines2.length; i++) {
            // Null lines are skipped, but their slot still takes its 24-pixel row, so the
            // remaining lines stay in place.
            if (this.dialogLines2[i] == null) {
                continue;
            }
            drawCenteredText(g, this.dialogLines2[i], dialogY + 30 + i * 24);
        }
    }

    /**
     * Shop key handler. Level 1 is browsing, level 0 is the "buy?" confirmation, and level 2 is
     * the success notice.
     */
    private void handleShopKey(int keyCode) {
        // Tab 0 lists 9 items and tab 1 lists 7. An item's index is tabIndex * 9 + cursorIndex2,
        // so tab 1 starts at index 9 and ends at 15.
        int i = this.tabIndex == 0 ? 9 : 7;
        switch (this.level) {
            case 0: {
                switch (keyCode) {
                    //确定
                    case 6: {
                        // Affordability was checked before level 0 was entered, so the price is
                        // taken off here without a second check. The count of the same index then
                        // goes up by one.
                        ItemData.counter -= ItemData.itemPrices[this.tabIndex * 9 + this.cursorIndex2];
                        int n3 = this.tabIndex * 9 + this.cursorIndex2;
                        ItemData.counts[n3]++;
                        this.level = 2;
                        return;
                    }

                    case 7: {
                        this.level = 1;
                        canSelect = true;
                        return;
                    }
                }
                return;
            }

            case 1: {
                switch (keyCode) {
                    case 2:
                    case 56: {
                        ++this.cursorIndex2;
                        if (this.cursorIndex2 > i - 1) {
                            this.cursorIndex2 = 0;
                            this.scrollOffset2 = 0;
                            return;
                        }
                        // The cursor moved past the bottom visible row, so the window slides down
                        // one row to keep it shown.
                        if (this.cursorIndex2 > this.visibleRows - 1 + this.scrollOffset2) {
                            ++this.scrollOffset2;
                            return;
                        }
                        return;
                    }

                    case 4:
                    case 54: {
                        this.cursorIndex2 = 0;
                        this.scrollOffset2 = 0;
                        ++this.tabIndex;
                        // There are two tabs, and switching tabs wraps. The cursor and scroll
                        // reset, since the tabs have different lengths.
                        if (this.tabIndex > 1) {
                            this.tabIndex = 0;
                            return;
                        }
                        return;
                    }

                    case 3:
                    case 52: {
                        this.cursorIndex2 = 0;
                        this.scrollOffset2 = 0;
                        --this.tabIndex;
                        if (this.tabIndex < 0) {
                            this.tabIndex = 1;
                            return;
                        }
                        return;
                    }

                    case 1:
                    case 50: {
                        --this.cursorIndex2;
                        if (this.cursorIndex2 < 0) {
                            this.cursorIndex2 = i - 1;
                            // Wrapping up to the last row scrolls so that the last page is full.
                            // With 7 items and 5 visible rows, the offset becomes 2.
                            this.scrollOffset2 = i - this.visibleRows;
                            return;
                        }
                        if (this.scrollOffset2 > this.cursorIndex2) {
                            --this.scrollOffset2;
                            return;
                        }
                        return;
                    }
                    case 5:
                    case 6:
                    case 53: {
                        canSelect = false;
                        if (this.gameMode2 != 2) {
                            if (ItemData.counter >= ItemData.itemPrices[this.tabIndex * 9 + this.cursorIndex2]) {
                                this.level = 0;
                                return;
                            }
                            this.dialogLines2[0] = "元宝不足，不能购买";
                            alertFlag = (byte) 6;
                            // Only this alert sets pending action 3, so OK on it goes to state 16
                            // through onOkPressed with cancelScene 6.
                            this.pendingAction = 3;
                            this.flush();
                            screen = (byte) 73;
                            return;
                        }
                        // In game mode 2 with key state 5, only item index 0 may be bought. Any
                        // other choice shows the prompt, and alert flag 100 sends OK back to
                        // screen 100.
                        if (this.keyState == 5) {
                            if (this.tabIndex * 9 + this.cursorIndex2 == 0) {
                                this.level = 0;
                                return;
                            }
                            this.dialogLines2[0] = "请购买道具偷天换日";
                            alertFlag = (byte) 100;
                            this.flush();
                            screen = (byte) 73;
                            return;
                        }
                        if (ItemData.counter >= ItemData.itemPrices[this.tabIndex * 9 + this.cursorIndex2]) {
                            this.level = 0;
                            return;
                        }
                        this.dialogLines2[0] = "元宝不足，不能购买";
                        alertFlag = (byte) 6;
                        this.flush();
                        screen = (byte) 73;
                        return;
                    }
                    case 7: {
                        if (this.gameMode2 == 2) {
                            if (this.keyState == 5) {
                                canSelect = false;
                                this.dialogLines2[0] = "请购买道具偷天换日";
                                alertFlag = (byte) 100;
                                this.flush();
                                screen = (byte) 73;
                                return;
                            }
                            this.unloadState((byte) 6);
                            screen = (byte) 100;
                            return;
                        }
                        setState(backKey);
                        return;
                    }
                }
                return;
            }

            case 2: {
                switch (keyCode) {
                    case 5:
                    case 53: {
                        this.level = 1;
                        canSelect = true;
                        // Closing the success notice in that same mode counts a round and moves
                        // the script on.
                        if (this.gameMode2 == 2 && this.keyState == 5) {
                            ++this.roundCount;
                            this.advanceScript();
                        }
                        return;
                    }
                }
            }
        }
    }

    private void drawShopPage(Graphics g) {
        int y = 0;
        g.setClip(0, 0, 208, 208);
        g.setColor(12314864);
        g.fillRect(0, 0, 208, 208);
        // uiImages[0] is centred at the top. Its height plus 5 is where the column headers start.
        int x = (208 - this.uiImages[0].getWidth()) / 2;
        g.drawImage(this.uiImages[0], x, 0 + 2, 0);
        y += this.uiImages[0].getHeight() + 5;
        g.drawImage(this.uiImages[2], 0, 0 + 2, 0);
        g.setColor(0);
        g.drawString("" + ItemData.counter, 25, 0 + 5, 0);
        g.drawImage(this.avatarImage, 208 - this.avatarImage.getWidth(), 0, 0);
        // uiImages[1] is cut into three equal-width slices, one header per column, placed at
        // columnX.
        int x1 = this.uiImages[1].getWidth() / 3;
        int height = this.uiImages[1].getHeight();
        for (int i = 0; i < 3; ++i) {
            Util.drawClippedTransformedImage(g, this.uiImages[1], i * x1, 0, x1, height, 0, this.columnX[i], y);
        }
        y += 3 + height;
        int n = this.tabIndex == 0 ? 9 : 7;
        // Rows are drawn from the scroll offset up to the smaller of the item count and offset +
        // visibleRows.
        if (this.scrollOffset2 + this.visibleRows < n) {
            n = this.scrollOffset2 + this.visibleRows;
        }
        for (int j = this.scrollOffset2; j < n; ++j) {
            int n5 = y + this.lineSpacing * (j - this.scrollOffset2);
            if (this.cursorIndex2 == j) {
                g.setColor(16773120);
                // The highlight bar starts 2 pixels above the text and is fontHeight + 4 tall, so
                // it frames the row.
                g.fillRect(0, y - 2 + this.lineSpacing * (this.cursorIndex2 - this.scrollOffset2), 208, this.fontHeight + 4);

            }
            g.setColor(0);
            int offsetx = this.tabIndex == 0 ? 5 : 15;
            g.drawString(ItemData.itemNames[this.tabIndex * 9 + j], offsetx, n5, 0);
            g.drawString("/个", this.columnX[1] + 21, n5, 0);
            drawNumber(g, ItemData.itemPrices[this.tabIndex * 9 + j], this.columnX[1] + 20, n5 + this.countOffset, this.uiImages[3], 0);
            drawNumber(g, ItemData.counts[this.tabIndex * 9 + j], columnX[2] + 18, n5 + this.countOffset, this.uiImages[3], 0);
        }
        g.setColor(0);
        int n2 = y + this.lineSpacing * this.visibleRows;
        // Item names hold the shop rows from index 0 to 15, and the hint for a row is read from
        // index 16 + cursor * 2 + tab * 18. For example, tab 1 with cursor 3 reads index 16 + 6 +
        // 18 = 40.
        drawCenteredText(g, ItemData.itemNames[MODE_SIXTEEN + cursorIndex2 * 2 + tabIndex * 18], n2 + 3);

        Util.drawImageWithTransform(g, arrowIcon, 104 - arrowIcon.getWidth() - 5, (208 - arrowIcon.getHeight() - 2), 1);
        g.drawImage(arrowIcon, 104 + 5, (208 - arrowIcon.getHeight() - 2), 0);

        int width = 198;
        int n5 = 54;
        if (this.level == 0) {
            drawPanel(g, (208 - width) / 2, n5, width, 60, 0, 0);
            drawCenteredText(g, "是否购买", n5 + 20);

        } else if (this.level == 2) {
            drawPanel(g, (208 - width) / 2, n5, width, 60, 0, -1);
            g.setColor(16711680);
            drawCenteredText(g, "道具购买成功", n5 + 20);

        }
        // The soft-key images are hidden while canSelect is false, such as during the buy
        // confirmation.
        if (canSelect) {
            drawImageBottomLeft(g, buttonImages2[6]);
            drawImageBottomRight(g, buttonImages2[7]);
        }
    }

    int cursorPos = 0;
    Image[] arrowImages;
    boolean levelFinished = false;
    private byte keyState = 0;

    /**
     * Gift list key handler. The four entries wrap from 0 to 3, to match superGiftNames.
     */
    void handleItemKey2(int keyCode) {
        if (!purchased) {
            switch (keyCode) {
                case 2:
                case 56: {
                    this.cursorIndex2++;
                    if (this.cursorIndex2 > 3) {
                        this.cursorIndex2 = 0;
                    }
                    return;
                }

                case 1:
                case 50: {
                    this.cursorIndex2--;
                    if (this.cursorIndex2 < 0) {
                        this.cursorIndex2 = 3;
                    }
                    return;
                }

                case 5:
                case 6:
                case 53: {
                    // Entry 0 with round flag 3 set only shows the "already bought" notice. Key 5
                    // dismisses it.
                    if (this.cursorIndex2 == 0 && this.roundFlags[3] == 1) {
                        this.purchased = true;
                        return;
                    }
                    // The SMS text is reset to its first page. actionId 6 to 9 marks a gift
                    // purchase, which handleSmsKey routes to state 16.
                    this.dialogTicks = 0;
                    this.actionId = this.cursorIndex2 + 6;
                    this.setState((byte) 21);
                    return;
                }
                case 7: {
                    this.setState(this.cancelScene);
                    return;
                }
            }
        } else {
            switch (keyCode) {
                case 5: {
                    this.purchased = false;
                    break;
                }
            }
        }
    }

    void drawMallPage(Graphics graphics) {
        int n;
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(7500402);
        graphics.fillRect(0, 0, 208, 208);
        graphics.setColor(16773120);
        this.drawCenteredText(graphics, "超值商城", 2);
        int n2 = 0;
        n2 = n2 + (this.fontHeight + 3) + 2;
        int n3 = 168;
        int n4 = this.fontHeight + 10;
        int n5 = (208 - n3) / 2;
        for (int i = 0; i < this.superGiftNames.length; ++i) {
            graphics.setColor(16686082);
            graphics.fillRect(n5 + 3, n2 + 3, n3 - 6, n4 - 6);
            drawPlainFrame(graphics, n5, n2, n3, n4);
            graphics.setColor(0);
            this.drawCenteredText(graphics, this.superGiftNames[i], n2 + 5);
            if (this.cursorIndex2 == i) {
                n = 104;
                // The arrows sit three character widths either side of the centre line at x = 104.
                graphics.drawImage(this.arrowImages[0], n - this.arrowImages[0].getWidth() - 3 * this.charWidth, n2 + 6, 0);
                graphics.drawImage(this.arrowImages[0], n + 3 * this.charWidth, n2 + 6, 0);
            }
            n2 += n4 + 0;
        }
        int n6 = 208 - 6;
        int n7 = this.fontHeight + 10;
        n5 = (208 - n6) / 2;
        graphics.setColor(16686082);
        graphics.fillRect(n5 + 3, n2 + 3, n6 - 6, n7 - 6);
        drawPlainFrame(graphics, n5, n2, n6, n7);
        graphics.setColor(0);
        // The bottom box shows the page line for the highlighted gift.
        this.drawCenteredText(graphics, pageLines[this.cursorIndex2], (n2 += 5));
        if (this.purchased) {
            n2 = 50;
            n6 = 188;
            n5 = (208 - n6) / 2;
            // The 50-pixel-high notice is centred at y = (208 - 50) / 2 = 79.
            n = (208 - n2) / 2;
            drawPlainFrame(graphics, n5, n, n6, n2);
            graphics.setColor(0);
            this.drawCenteredText(graphics, "您已购买，谢谢支持", n + (n2 - this.fontHeight) / 2);
            return;
        }
        this.drawImageBottomLeft(graphics, this.buttonImages2[4]);
        this.drawImageBottomRight(graphics, this.buttonImages2[7]);
    }

    int roundCount;
    String[] dialogLines2 = new String[2];
    public boolean canSelect = true;
    /**
     * The column x positions are 15, 90 and 160. The price is drawn next to column 1 and the owned
     * count next to column 2.
     */
    int[] columnX = {5 + 10, 5 + 85, 5 + 160 - 5};
    int cursorIndex2 = 0;
    int tabIndex = 0;
    int visibleRows = 5;
    /**
     * This reads fontHeight, so it must stay declared after fontHeight, or it would see 0.
     */
    int lineSpacing = this.fontHeight + 2;
    int countOffset = 10;
    int scrollOffset2 = 0;
    String[] superGiftNames = new String[]{"超级礼包1", "超级礼包2", "元宝礼包1", "元宝礼包2"};
    String[] smsLines;
    boolean purchased = false;
    Session activeDialog = null;
    int dialogTicks = 0;
    /**
     * These messages are indexed by resultIndex in drawSmsPage.
     */
    String[] purchaseMessages = new String[]{"元宝将被清空", "道具将被清空", "此功能不再付费"};
    boolean payPending = false;
    boolean sawDialog = false;
    byte savedLevel = 0;
    boolean hasSnsRequest = false;
    int[] itemCounts = new int[4];
    String otherStoreName = "other";


    /**
     * SMS purchase key handler. It has three modes: the "not finished paying" prompt (payPending),
     * the purchase confirmation (confirmPending), and paging through smsLines.
     */
    void handleSmsKey(int keyCode) {
        if (this.payPending) {
            switch (keyCode) {
                case 5:
                case 7: {
                    this.payPending = false;
                    if (this.activeDialog == null) {
                        this.activeDialog = new Session();
                        return;
                    }
                    return;
                }
                case 6: {
                    this.payPending = false;
                    // payPending is already cleared when this returns. While a session is sending,
                    // leaving is refused and the prompt stays closed.
                    if (this.activeDialog != null && this.activeDialog.sending) {
                        return;
                    }
                    this.pendingAction = 0;
                    this.running = true;
                    // sawDialog picks which set of follow-ups runs once the player leaves the pay
                    // prompt. The actionId values 1 to 10 choose the target screen in both sets.
                    if (this.sawDialog) {
                        switch (this.actionId) {
                            case 1: {
                                try {
                                    this.savedLevel = 1;
                                    byte[] array = new byte[1];
                                    array[0] = this.savedLevel;
                                    // One byte holding savedLevel is written to record 2 of the
                                    // "other" store. A failure is only logged, and the state
                                    // change below still happens.
                                    this.saveRecord2(this.otherStoreName, 2, array);
                                } catch (Exception ex) {
                                    System.out.println("isSNSPass err");
                                }
                                ++this.cursorPos;
                                this.setState((byte) 8);
                                return;
                            }
                            case 2: {
                                try {
                                    this.savedLevel = 2;
                                    byte[] array2 = new byte[1];
                                    array2[0] = this.savedLevel;
                                    this.saveRecord2(this.otherStoreName, 2, array2);
                                } catch (Exception ex2) {
                                    System.out.println("isSNSPass err");
                                }
                                screen = 2;
                                ++this.roundCount;
                                this.advanceScript();
                                return;
                            }
                            case 3: {
                                this.gameMode2 = 1;
                                this.unloadState((byte) 1);
                                this.setState((byte) 99);
                                return;
                            }
                            case 4:
                            case 5: {
                                this.level = 0;
                                screen = (byte) 80;
                                return;
                            }
                            case 6:
                            case 7:
                            case 8:
                            case 9: {
                                this.setState((byte) 16);
                                return;
                            }
                            case 10: {
                                this.initGame();
                                this.gameMode = 2;
                                this.saveRecordStore();
                                this.setState((byte) 1);
                                return;
                            }
                        }
                        return;
                    }
                    switch (this.actionId) {
                        case 1: {
                            this.setState((byte) 1);
                            return;
                        }
                        case 2: {
                            this.unloadState((byte) 2);
                            this.setState((byte) 1);
                            return;
                        }
                        case 3: {
                            MahjongCanvas.screen = alertFlag;
                            return;
                        }
                        case 4:
                        case 5: {
                            this.level = 0;
                            screen = (byte) 80;
                            return;
                        }
                        case 6:
                        case 7:
                        case 8:
                        case 9: {
                            this.setState((byte) 16);
                            return;
                        }
                        case 10: {
                            this.initGame();
                            this.gameMode = 2;
                            this.saveRecordStore();
                            this.setState((byte) 1);
                            return;
                        }
                    }
                }
                // An actionId outside 1 to 10 ends up here and does nothing.
                default:
                    return;
            }
        } else {
            switch (keyCode) {
                case 4:
                case 54: {
                    if (this.activeDialog == null && this.running && !this.confirmPending) {
                        // The text pages by 8 lines, and it advances only while another page
                        // exists. With 20 lines the offset goes 0, 8, 16 and then stops, because
                        // 16 + 8 >= 20.
                        if (this.dialogTicks + 8 >= this.smsLines.length) {
                            return;
                        }
                        this.dialogTicks += 8;
                        return;
                    }
                    return;
                }
                case 3:
                case 52: {
                    if (this.activeDialog == null && this.running && !this.confirmPending) {
                        if (this.dialogTicks == 0) {
                            return;
                        }
                        // Offsets only ever move in steps of 8 from 0, so going back by 8 can't
                        // drop below zero once the zero check has passed.
                        this.dialogTicks -= 8;
                        return;
                    }
                    return;
                }
                case 7: {
                    if (this.activeDialog != null && this.activeDialog.sending) {
                        return;
                    }
                    if (this.running) {
                        if (this.confirmPending) {
                            return;
                        }
                        // While the text is showing, leaving first raises the "not finished
                        // paying" prompt rather than exiting at once.
                        this.payPending = true;
                        return;
                    } else {
                        // The session failed (running is false). Leaving resets the text offset
                        // and the flags, then routes by actionId as in the other exit paths.
                        this.dialogTicks = 0;
                        this.pendingAction = 0;
                        this.running = true;
                        switch (this.actionId) {
                            case 1: {
                                this.setState((byte) 1);
                                return;
                            }
                            case 2: {
                                this.levelFinished = false;
                                this.unloadState((byte) 2);
                                this.setState((byte) 1);
                                return;
                            }
                            case 3: {
                                MahjongCanvas.screen = alertFlag;
                                return;
                            }
                            case 4:
                            case 5: {
                                this.level = 0;
                                screen = (byte) 80;
                                return;
                            }
                            case 6:
                            case 7:
                            case 8:
                            case 9: {
                                this.setState((byte) 16);
                                return;
                            }
                            case 10: {
                                this.initGame();
                                this.gameMode = 2;
                                this.saveRecordStore();
                                this.setState((byte) 1);
                                return;
                            }
                        }
                        return;
                    }
                }
                case 6: {
                    if (this.confirmPending) {
                        this.confirmPending = false;
                        switch (this.actionId) {
                            case 1: {
                                // Without a pending SNS request the player goes straight on.
                                // Otherwise state 1 is unloaded first, and the stage decides
                                // between the mode 2 path and the mode 0 path.
                                if (!this.hasSnsRequest) {
                                    this.setState((byte) 8);
                                    return;
                                }
                                this.unloadState((byte) 1);
                                if (this.stage == 0) {
                                    this.gameMode2 = 2;
                                    this.confirmFlag = 2;
                                    this.setState((byte) 56);
                                    return;
                                }
                                this.gameMode2 = 0;
                                this.setState((byte) 32);
                                return;
                            }
                            case 2: {
                                if (!this.hasSnsRequest) {
                                    MahjongCanvas.screen = 2;
                                    ++this.roundCount;
                                    this.advanceScript();
                                    return;
                                }
                                this.unloadState((byte) 1);
                                return;
                            }
                            case 3: {
                                this.gameMode2 = 1;
                                this.unloadState((byte) 1);
                                this.setState((byte) 99);
                                return;
                            }
                            case 4: {
                                this.gameMode2 = 1;
                                this.level = 0;
                                screen = (byte) 80;
                                return;
                            }
                            case 5: {
                                this.gameMode2 = 1;
                                this.level = 0;
                                screen = (byte) 80;
                                return;
                            }
                            case 6: {
                                this.setState((byte) 16);
                                return;
                            }
                            case 7: {
                                this.setState((byte) 16);
                                return;
                            }
                            case 8: {
                                this.setState((byte) 16);
                                return;
                            }
                            case 9: {
                                this.setState((byte) 16);
                                return;
                            }
                            case 10: {
                                this.setState((byte) 1);
                                return;
                            }
                        }
                        return;
                    }
                    // When no confirmation is showing, this key starts a session, matching the
                    // "点播" label drawn for it. It does nothing while one already exists.
                    if (this.activeDialog == null) {
                        this.activeDialog = new Session();
                    }
                }
            }
        }
    }

    void drawSmsPage(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 208, 208);
        graphics.setColor(16777215);
        if (this.activeDialog != null && this.activeDialog.sending) {
            graphics.setColor(16711680);
            this.drawCenteredText(graphics, "短信发送中，请稍等", (208 - this.fontHeight) / 2);

            return;
        }
        if (this.running) {
            if (this.confirmPending) {
                graphics.setColor(16711680);
                final int n = this.fontHeight + 2 + 2;
                // resultIndex 10 gets the "continue from this scene" text. Any other value indexes
                // purchaseMessages, so it must be 0, 1 or 2.
                if (this.resultIndex == 10) {
                    // Each line takes fontHeight + 4 pixels, and the block is centred vertically.
                    // With a font height of 12 this gives n = 16, so two lines start at (208 - 32)
                    // / 2 = 88 and three start at (208 - 48) / 2 = 80.
                    int n2 = (208 - n * 2) / 2;
                    this.drawCenteredText(graphics, "购买成功", n2);
                    n2 += n;
                    this.drawCenteredText(graphics, "点击确定", n2);
                    this.drawCenteredText(graphics, "从本场景继续游戏", n2 + n);
                } else {
                    int n3 = (208 - n * 3) / 2;
                    this.drawCenteredText(graphics, "购买成功", n3);
                    n3 += n;
                    drawCenteredText(graphics, "重新开始游戏后", n3);
                    this.drawCenteredText(graphics, this.purchaseMessages[this.resultIndex], n3 + n);
                }
                Util.drawOutlinedString(graphics, "确定", 2, 208 - this.fontHeight - 2, 16777215, 0);
                return;
            }
            final int n4 = 10;
            // This is the left edge of a 10-character-wide text block. With a character width of
            // 12 it is (208 - 120) / 2 = 44.
            final int n6 = (208 - this.charWidth * 10) / 2;
            int n5 = n4;
            int min;
            // The last line drawn is the smaller of offset + 8 and the line count, so a short
            // final page never reads past the array.
            if (this.dialogTicks + 8 > this.smsLines.length) {
                min = this.smsLines.length;
            } else {
                min = this.dialogTicks + 8;
            }
            for (int i = this.dialogTicks; i < min; ++i) {
                graphics.setColor(16777215);
                if (this.smsLines[i] == null) {
                    continue;
                }
                // listMode picks the highlighted lines: the first two in mode 0, the last four in
                // mode 1, and the last two otherwise.
                if (this.listMode == 0) {
                    if (i < 2) {
                        graphics.setColor(16711680);
                    }
                } else if (this.listMode == 1) {
                    if (i >= this.smsLines.length - 4) {
                        graphics.setColor(16711680);
                    }
                } else if (i >= this.smsLines.length - 2) {
                    graphics.setColor(16711680);
                }
                drawCenteredText(graphics, this.smsLines[i], n5);
                n5 += fontHeight + 2;
            }
            graphics.setColor(16711680);
            if (this.dialogTicks > 0) {
                graphics.drawString("<--", 208 / 2 - 2 - font.stringWidth("<--"), 208 - this.fontHeight - 2, 0);
            }
            // The arrows show only where a previous or next page exists, the same conditions the
            // key handler uses to page.
            if (min < this.smsLines.length) {
                graphics.drawString("-->", 208 / 2 + 2, 208 - this.fontHeight - 2, 0);
            }
            if (this.payPending) {
                int n9 = this.fontHeight + 2;
                // The prompt is two rows tall plus 10 pixels of padding. It is placed just above
                // the soft-key labels at the bottom edge.
                int n8 = n9 * 2 + 10;
                int n10 = 208 - this.fontHeight - 5 - n8;
                graphics.setColor(9474703);
                graphics.fillRect(0, n10, 208, n8);
                graphics.setColor(0);
                graphics.drawString("您还未完成付费，", n6, n10 += 5, 0);
                graphics.drawString("建议您继续付费。", n6, n10 + (n9 + 2), 0);
                Util.drawOutlinedString(graphics, "退出", 2, 208 - this.fontHeight - 2, 16777215, 0);
                Util.drawOutlinedString(graphics, "付费", 208 - this.font.stringWidth("付费") - 2, 208 - this.fontHeight - 2, 16777215, 0);
                return;
            }
            Util.drawOutlinedString(graphics, "点播", 2, 208 - this.fontHeight - 2, 16777215, 0);
            Util.drawOutlinedString(graphics, "返回", 208 - this.font.stringWidth("返回") - 2, 208 - this.fontHeight - 2, 16777215, 0);
        } else {
            graphics.setColor(16711680);
            this.drawCenteredText(graphics, "短信发送失败", 208 / 2 - this.fontHeight - 2);
            this.drawCenteredText(graphics, "点击继续，重新发送短信", 208 / 2 + 2);
            Util.drawOutlinedString(graphics, "继续", 2, 208 - this.fontHeight - 2, 16777215, 0);
            Util.drawOutlinedString(graphics, "返回", 208 - this.font.stringWidth("返回") - 2, 208 - this.fontHeight - 2, 16777215, 0);
        }
    }

    private void handleMenuKey(int n) {
        switch (n) {
            case 6:
            {
                setState((byte) 71);
                return;
            }
            case 7:
            {
                midlet.newGame();
                // Starting a new game also zeroes every entry of itemCounts before going to state
                // 4.
                for (int i = 0; i < itemCounts.length; i++) {
                    itemCounts[i] = 0;
                }
                confirmFlag = 11;
                setState((byte) 4);
                return;
            }
        }
    }

}
