package unnamed;

import com.solmevo.client.MahjongMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MahjongCanvas extends Canvas implements Runnable, HelpText {
    byte stage = 0;
    byte[] pendingActions = new byte[12];
    byte phase = 0;
    byte currentSeat = 0;
    byte cursorCount = 1;
    byte gameMode = 1;
    int actionId = 0;
    int counter = 0;
    final byte CMD_FIRST = 55;
    final byte CMD_SECOND = 56;
    final byte CMD_THIRD = 99;
    final byte codeA = 97;
    final byte CMD_FIFTH = 62;
    final byte CMD_SIXTH = 63;
    final byte CMD_SEVENTH = 29;
    int charWidth = font.stringWidth("字");
    int fontHeight = font.getHeight();

    int level = 1;
    private String[] levelNames = {"沁芳亭", "暖香坞", "蘅芜苑", "秋爽斋", "杏林在望", "缀锦楼", "潇湘馆"};
    /**
     * One row per role index 0 to 11, holding the icon counts drawn in paintRoleInfo.
     */
    int[][] roleCounts = {
            {5, 4},
            {4, 4},
            {4, 3},
            {5, 3},
            {3, 5},
            {3, 4},
            {5, 4},
            {4, 4},
            {3, 5},
            {3, 4},
            {3, 5},
            {4, 3}
    };

    Image menuItemImage;
    Image[] cardImages;
    Image[] countIcons;
    Image coinImage;

    boolean isRecordMode = false;
    Image titleImage;

    byte[] doneFlags = new byte[12];
    byte clearedCount = 0;
    byte[] meldBytes = new byte[3];
    byte[] coinFlags = new byte[3];
    int gameMode2 = 0;
    Image avatarImage;
    Image backgroundImage2;
    Image[] buttonImages2;

    protected static byte screen = 0;
    byte confirmFlag = 0;
    static byte alertFlag;
    private MahjongMidlet midlet;

    int[] extraScores;
    int deckSize = 0;
    int cursorPos = 0;

    Image[] arrowImages;
    int menuCursor = 0;
    int scrollOffset = 0;
    int pageSize = 5;


    byte selectedCount = 0;
    byte cursor2 = 0;

    byte[] selectedFlags = new byte[12];
    int menuCursor2 = 0;

    byte drawCount = 0;
    int passCount = 0;
    byte[] passRoles;
    int lastRole = 0;

    boolean levelFinished = false;

    String[] dialogLines;
    String[] dialogLines2 = new String[2];
    public boolean canSelect = true;

    // 解锁人物
    int cursorIndex2 = 0;

    public byte[] saveData;
    public String smsChannel = "SMS";
    String otherStoreName = "other";
    String freeChannel = "free";

    void paintMenu(Graphics g) {

        int i;
        g.setColor(0xbbe8f0);
        g.fillRect(0, 0, 208, 208);

        int menuItemHeight = 40;
        int startY = 104 - menuItemHeight;

        for (i = 0; i < 2; i++) {
            if (i == menuCursor) {
                int highlightWidth = 140;

                // The highlight frame is drawn before the label so the label stays on top of it.
                drawFramed(g, (208 - highlightWidth) / 2, startY + menuItemHeight * menuCursor,
                        highlightWidth, menuItemHeight, 0x104d7e);
                g.setColor(0xfcbf0e);
            } else {
                g.setColor(0x000000);
            }
            // menuItemImage stacks the two item labels vertically, and each row draws one half of
            // it.
            GraphicsUtil.drawClippedTransformedImage(g, menuItemImage, 0, menuItemImage.getHeight() / 2 * i, menuItemImage.getWidth(),
                    menuItemImage.getHeight() / 2, 0, (208 - menuItemImage.getWidth()) / 2, startY + menuItemHeight * i + (menuItemHeight - 25) / 2);
        }

        g.setColor(0x000000);
        if (level == 1) {
            int dialogWidth = 198;
            int dialogHeight = 60;
            int dialogY = (208 - menuItemHeight) / 2 - 20;
            drawPanel(g, (208 - dialogWidth) / 2, dialogY, dialogWidth, dialogHeight, 0, 0);
            drawCenteredText(g, "是否继续游戏", dialogY + 20);
        } else if (level == 2) {
            int dialogWidth = 198;
            int dialogHeight = 80;
            int dialogY = (208 - dialogHeight) / 2 - 20;
            drawPanel(g, (208 - dialogWidth) / 2, dialogY, dialogWidth, dialogHeight, 0, 0);
            drawCenteredText(g, "记录将被清空", dialogY + 20);
            drawCenteredText(g, "是否继续", dialogY + 20 + 24);

        } else {
            drawImageBottomLeft(g, buttonImages2[4]);
            drawImageBottomRight(g, buttonImages2[7]);
        }
    }

    private void handlePageKey(int keyCode) {
        switch (keyCode) {
            case 6:
            {
                // 翻页，到末尾后回到开头
                if (scrollOffset + pageSize >= helpLines.length) {
                    scrollOffset = 0;
                    return;
                }
                scrollOffset += pageSize;
            }
            break;
            case 7: {
                // 返回
                setState((byte) 99);
            }
            break;
        }
    }

    void paintLevelList(Graphics g) {

        int i;
        g.setColor(0xbbe8f0);
        g.fillRect(0, 0, 208, 208);
        int currentY = fontHeight + 10;
        g.drawImage(titleImage, (208 - titleImage.getWidth()) / 2, 0, 0);
        int panelHeight = 130;
        int panelWidth = 208;
        drawPanel(g, (208 - panelWidth) / 2, currentY, panelWidth, panelHeight, 0, 1);
        g.setColor(0x0000000);

        // end is clamped to helpLines.length, so the last page may hold fewer than pageSize lines.
        int end = scrollOffset + pageSize > helpLines.length ? helpLines.length : scrollOffset + pageSize;
        for (i = scrollOffset; i < end; i++) {
            drawCenteredText(g, helpLines[i], currentY + 10 + (fontHeight + 4) * (i - scrollOffset));
        }
    }

    void handleRoleKey(int keyCode) {
        int k;
        switch (level) {
            case 0:
                switch (keyCode) {
                    case 3:
                    case 52: {
                        // The cursor wraps over 12 roles, the length of pendingActions, doneFlags
                        // and selectedFlags.
                        cursor2--;
                        if (cursor2 < 0) {
                            cursor2 = 11;
                        }
                    }
                    break;
                    case 4:
                    case 54: {
                        cursor2++;
                        if (cursor2 > 11) {
                            cursor2 = 0;
                        }
                    }
                    break;
                    case 5:
                    case 6:
                    case 53: {
                        // A pendingActions value of 0 marks a locked role. Choosing one opens the
                        // level 2 notice and selects nothing.
                        if (pendingActions[cursor2] == 0) {
                            level = 2;
                        } else {
                            // A role with doneFlags 1 is refused while clearedCount is below 12.
                            // The early return skips selection, and screen changes to the alert.
                            if (doneFlags[cursor2] == 1 && clearedCount < 12) {
                                canSelect = false;
                                dialogLines2[0] = "自由模式未完成";
                                dialogLines2[1] = "请选择其他角色";
                                alertFlag = 0x50;
                                flush();
                                screen = 0x49;
                                return;
                            }

                            // 已解锁 没选过
                            if (selectedFlags[cursor2] == 0) {
                                selectedCount++;
                                selectedFlags[cursor2] = 1;
                                meldBytes[selectedCount - 1] = cursor2;
                                if (selectedCount == 3) {
                                    level = 1;
                                }
                            }//选过了
                            else {
                                canSelect = false;
                                dialogLines2[0] = "您已选择该人物";
                                dialogLines2[1] = "请继续选择其他人物";
                                alertFlag = 0x50;
                                flush();
                                screen = 0x49;
                                return;
                            }
                        }
                    }
                    break;
                    case 7: {
                        // 返回
                        setState((byte) 99);
                        break;
                    }
                }
                break;
            case 1:
                switch (keyCode) {
                    case 6:
                        // Role 9 is moved to the middle slot when picked first or last. Slot 0 is
                        // checked before slot 2, and only one swap happens.
                        if (meldBytes[0] == 0x9) {
                            byte temp = meldBytes[0];
                            meldBytes[0] = meldBytes[1];
                            meldBytes[1] = temp;
                        } else if (meldBytes[2] == 0x9) {
                            byte temp = meldBytes[2];
                            meldBytes[2] = meldBytes[1];
                            meldBytes[1] = temp;
                        }
                        confirmFlag = 2;
                        setState(CMD_SECOND);
                        break;
                    case 7:
                        level = 0;
                        // Clears the flag of every picked role so all 12 become selectable again,
                        // then empties meldBytes and selectedCount.
                        for (k = 0; k < 3; k++) {
                            selectedCount = 0;
                            selectedFlags[meldBytes[k]] = 0;
                            meldBytes[k] = 0;
                        }
                        break;
                }
                break;
            case 2:
                switch (keyCode) {
                    case 5:
                    case 6:
                    case 53: {
                        // 直接解锁
                        canSelect = false;
                        this.cursorIndex2 = 0;
                        screen = 0x16;
                        break;
                    }
                    case 7: {
                        level = 0;
                        break;
                    }
                }
                break;
        }
    }

    /**
     * 绘制角色信息界面
     */
    void paintRoleInfo(Graphics g) {

        int k, k2, k3, k4;

        g.setColor(0xbbe8f0);
        g.fillRect(0, 0, 208, 208);
        g.setColor(0x000000);

        int PANEL_WIDTH = 208;
        int PANEL_HEIGHT = 130;
        int panelX = (208 - PANEL_WIDTH) / 2;
        g.drawImage(cardImages[3], (208 - cardImages[3].getWidth()) / 2, 2, 0);
        int starty = 30;
        g.drawImage(avatarImage, 208 - avatarImage.getWidth() - 2, 2, 0);
        GraphicsUtil.drawImageWithTransform(g, avatarImage, 2, 2, 2);
        drawPanel(g, panelX, starty, PANEL_WIDTH, PANEL_HEIGHT, 0, -1);

        // cardImages[1] is a strip of 13 equal frames side by side. Frame cursor2 is the role
        // portrait, and the same frame width is used below for the picked roles.
        k3 = cardImages[1].getWidth() / 13;
        k4 = cardImages[1].getHeight() / 1;
        GraphicsUtil.drawClippedTransformedImage(g, cardImages[1], k3 * cursor2, 0,
                k3, cardImages[1].getHeight(), 0, 104 - k3 - 5, starty + 10);

        g.drawString(roleNames[(int) cursor2], 104 + 5, starty + 10 + 10, 0);
        g.drawString("魅力", panelX + 10 + 5, starty + 15 + k4, 0);
        // 智慧
        g.drawString("智慧", 104 + 5, starty + 15 + k4, 0);
        //取胜牌式
        g.drawString("取胜牌式", panelX + 10 + 5, starty + 24 + k4 + 15, 0);
        g.drawString(": " + winStyles[(int) cursor2], panelX + 10 + 5 + charWidth * 4, starty + 24 + k4 + 15, 0);
        // 解锁状态
        if (pendingActions[(int) cursor2] == 0) {
            g.drawImage(cardImages[2], 208 - cardImages[2].getWidth() - 10, starty + 50, 0);
        } else {
            if (doneFlags[(int) cursor2] == 1) {
                // A roleCounts row gives the icon counts: column 0 beside 魅力 and column 1 beside
                // 智慧. They are drawn only for unlocked roles with doneFlags 1.
                for (k2 = 0; k2 < (int) roleCounts[(int) cursor2][0]; k2++) {
                    g.drawImage(countIcons[0], panelX + 10 + 5 + charWidth * 2 + countIcons[0].getWidth() * k2, starty + 10 + k4 + 10, 0);
                }
                for (k2 = 0; k2 < (int) roleCounts[(int) cursor2][1]; k2++) {
                    g.drawImage(countIcons[1], 104 + 5 + charWidth * 2 + countIcons[1].getWidth() * k2, starty + 10 + k4 + 10, 0);
                }
            }
        }

        // 3个选择栏
        k = (208 - cardImages[0].getWidth() * 3 + 2) / 2;
        for (k2 = 0; k2 < 3; k2++) {
            g.drawImage(cardImages[0], k + (cardImages[0].getWidth() + 1) * k2, starty + PANEL_HEIGHT, 0);
        }
        // 画已选人物
        for (k2 = 0; k2 < (int) selectedCount; k2++) {
            GraphicsUtil.drawClippedTransformedImage(g, cardImages[1], k3 * meldBytes[k2], 0, k3, k4, 0, k + 3 + (cardImages[0].getWidth() + 1) * k2, starty + PANEL_HEIGHT + 3);
        }

        // 选中状态
        if (level == 1) {
            int dialogWidth = PANEL_WIDTH - 20;
            int dialogHeight = 100;
            int dialogY = 30;
            drawPanel(g, (208 - dialogWidth) / 2, dialogY, dialogWidth, dialogHeight, 0, 0);
            drawCenteredText(g, "是否确认人物", dialogY + (dialogHeight - fontHeight) / 2);
        } else {
            if (level == 2) {
                k = PANEL_WIDTH - 10;
                k2 = 54;
                k3 = 90;
                drawPanel(g, (208 - k) / 2, k2, k, k3, 0, -1);
                for (k4 = 0; k4 < dialogLines2.length; k4++) {
                    drawCenteredText(g, "您还没有解锁人物", k2 + 10 + 20);
                    drawCenteredText(g, "不能进行自由模式", k2 + 10 + 20 + 24);
                }
            }
            if (canSelect) {
                drawImageBottomLeft(g, buttonImages2[4]);
                drawImageBottomRight(g, buttonImages2[7]);
            }
        }

    }

    void handleMenuKey4(int keyCode) {
        switch (keyCode) {
            case 1:
                // 上
                cursorIndex2--;
                if (cursorIndex2 < 0) {
                    cursorIndex2 = 1;
                }
                break;
            case 2:
                // 下
                cursorIndex2++;
                if (cursorIndex2 > 1) {
                    cursorIndex2 = 0;
                }
                break;
            case 5:
            case 6:
                canSelect = true;
                // actionId is 4 for the first row (全部解锁) and 5 for the second (解锁此人), matching the
                // order drawn in paintUnlockDialog.
                actionId = 4 + cursorIndex2;
                setState((byte) 21);
                break;
            case 7:
                // canSelect is restored so the role screen shows its soft keys again after
                // returning to it.
                canSelect = true;
                level = 0;
                screen = 0x50;
                // 返回
                break;
        }
    }

    /**
     * 绘制解锁选择界面
     */
    void paintUnlockDialog(Graphics g) {


        paintRoleInfo(g);

        int dialogWidth = 188;
        int dialogHeight = 100;
        int dialogY = (208 - dialogHeight) / 2;
        int dialogX = (208 - dialogWidth) / 2;
        drawPanel(g, dialogX, dialogY, dialogWidth, dialogHeight, -268435457, -1);
        int textY = dialogY + (dialogHeight - (fontHeight + 2) * 2) / 2;

        g.setColor(0xfff000);
        // The highlight moves down fontHeight + 4 for the second row, the same step used between
        // the two text lines below.
        g.fillRect(dialogX + 10, textY - 2 + (cursorIndex2 == 0 ? 0 : fontHeight + 4), dialogWidth - 20, fontHeight + 4);
        g.setColor(0x000000);
        drawCenteredText(g, "全部解锁", textY);
        drawCenteredText(g, "解锁此人", textY + fontHeight + 4);
        drawImageBottomLeft(g, buttonImages2[4]);
        drawImageBottomRight(g, buttonImages2[7]);
    }


    /**
     * 主菜单按键处理
     */
    private void handleMainKey(int keyCode) {
        switch (level) {
            case 0:
                switch (keyCode) {
                    case 1:
                    case 56:
                        // 上
                        menuCursor2--;
                        if (menuCursor2 < 0) {
                            menuCursor2 = 1;
                        }
                        return;
                    case 2:
                    case 50:
                        // 下
                        menuCursor2++;
                        if (menuCursor2 > 1) {
                            menuCursor2 = 0;
                        }
                        return;
                    case 6:
                    case 5:
                    case 53: {
                        // Item 0 asks for confirmation before clearing the record; item 1
                        // continues directly.
                        if (menuCursor2 == 0) {
                            // 确认是否清空记录
                            level = 1;
                            return;
                        }
                        // 剧情模式已完成
                        if (gameMode > 7) {
                            level = 2;
                            return;
                        }
                        confirmFlag = 2;
                        setState(CMD_SECOND);
                        return;
                    }
                    case 7:

                        // 返回
                        setState((byte) 1);
                        return;

                }
                return;
            case 1:
                switch (keyCode) {
                    case 5:
                    case 6:
                    case 53:

                        // Scores, deck and item counts are reset before gameMode, stage and
                        // gameMode2 are set, and packSettings runs last so it sees the new values.
                        initGame();
                        resetRecords();
                        gameMode = 1;
                        stage = 0;
                        gameMode2 = 2;

                        // A save failure is only printed; the reset still continues to CMD_SECOND
                        // with confirmFlag 2.
                        try {
                            packSettings();
                            saveRecord2(this.otherStoreName, 1, this.saveData);
                            saveRecordStore();
                        } catch (Exception e) {
                            System.out.println("replay err");
                        }
                        confirmFlag = 2;
                        setState(CMD_SECOND);

                        return;
                    case 7:
                        level = 0;
                        return;
                }
                return;
            case 2:
                switch (keyCode) {
                    case 5:
                    case 6:
                    case 53:
                        level = 0;
                        return;
                }
                break;
        }
    }

    /**
     * 绘制主菜单
     */
    void paintMainMenu(Graphics g) {
        int i;

        g.drawImage(backgroundImage2, 0, 0, 0);

        int menuItemHeight = 40;
        int startY = 104 - menuItemHeight;
        for (i = 0; i < 2; i++) {
            if (i == menuCursor2) {
                int highlightWidth = 140;
                drawFramed(g, (208 - highlightWidth) / 2, startY + menuItemHeight * menuCursor2,
                        highlightWidth, menuItemHeight, 0x104d7e);
                g.setColor(0xFFFFFF);
            } else {
                g.setColor(0x000000);
            }
            GraphicsUtil.drawClippedTransformedImage(g, menuItemImage, 0, menuItemImage.getHeight() / 2 * i, menuItemImage.getWidth(),
                    menuItemImage.getHeight() / 2, 0, (208 - menuItemImage.getWidth()) / 2, startY + menuItemHeight * i + (menuItemHeight - 25) / 2);
        }

        g.setColor(0x000000);
        if (level == 1) {
            int dialogWidth = 198;
            int dialogHeight = 80;

            int dialogY = (208 - dialogHeight) / 2 - 20;
            drawPanel(g, (208 - dialogWidth) / 2, dialogY, dialogWidth, dialogHeight, 0, 0);
            drawCenteredText(g, "记录将被清空", dialogY + 20);
            drawCenteredText(g, "是否继续", dialogY + 20 + 24);
        } else if (level == 2) {
            int dialogWidth = 198;
            int dialogHeight = 60;
            int dialogY = (208 - menuItemHeight) / 2 - 10;
            drawPanel(g, (208 - dialogWidth) / 2, dialogY, dialogWidth, dialogHeight, 0, -1);
            drawCenteredText(g, "剧情模式已完成", dialogY + 20);
        } else {
            drawImageBottomLeft(g, buttonImages2[4]);
            drawImageBottomRight(g, buttonImages2[7]);
        }
    }


    void handlePendingKey(int keyCode) {
        switch (keyCode) {
            case 5:
            case 53:
                // drawCount picks the follow-up. Values 0 and 2 go to state 11, and 2 also starts
                // midlet.server. Value 1 shows the clear or fail message depending on isRecordMode
                // and resets drawCount to 0.
                if (drawCount == 0) {
                    setState((byte) 11);
                } else if (drawCount == 1) {
                    if (isRecordMode) {
                        splitLines(DialogText.clearMessage);
                    } else {
                        splitLines(DialogText.failMessage);
                    }
                    drawCount = 0;
                    setState((byte) 0x4f);
                } else if (drawCount == 2) {
                    setState((byte) 11);
                    midlet.server.start();
                }
                return;
        }
    }

    void paintResults(Graphics g) {
        drawBackground(g);
        int dialogWidth = 198;
        int dialogHeight = 160 - 10;
        int dialogY = (208 - dialogHeight) / 2 - 10;
        int dialogX = (208 - dialogWidth) / 2;
        drawPanel(g, dialogX, dialogY, dialogWidth, dialogHeight, -268435457, -1);
        drawIconBox(g, 77, dialogY + (dialogHeight - (10 + 10)), buttonImages2[4]);
        g.drawImage(arrowImages[0], (208 - arrowImages[0].getWidth()) / 2, dialogY + 15, 0);
        int startY = dialogY + arrowImages[0].getHeight() + 20;
        for (int i = 0; i < 3; i++) {
            drawCenteredText(g, winStyles[(int) meldBytes[i]], startY + i * (fontHeight + 2));
        }
        g.setColor(0x000000);
        drawCenteredText(g, "金钱最多", startY + 3 * (fontHeight + 2));
        for (int i = 0; i < 3; i++) {
            // A coin is drawn on the row of each picked role whose coinFlags entry is 1, level
            // with its winStyles line.
            if (coinFlags[i] == 1) {
                g.drawImage(coinImage, 94, startY + i * (fontHeight + 2), 0);
            }
        }
    }

    /**
     * 初始化游戏
     */
    void initGame() {
        // 初始化所有人的分数
        for (int i = 0; i < midlet.initScores.length; i++) {
            // Copies only the first four columns of each initScores row into the existing
            // totalScores rows.
            for (int j = 0; j < 4; j++) {
                midlet.totalScores[i][j] = midlet.initScores[i][j];
            }
        }
        deckSize = 12;
        extraScores = new int[deckSize];
        // extraScores starts as the identity order 0 to 11, one entry per role. deckSize counts
        // how many leading entries are still live.
        for (int i = 0; i < 12; i++) {
            extraScores[i] = i;
        }
        cursorPos = 0;
    }

    void resetRecords() {
        // Counts are zeroed before packGameState so that saveData is built from the cleared
        // values. A failed save is silently ignored.
        for (int i = 0; i < ItemData.counts.length; i++) {
            ItemData.counts[i] = 0;
        }
        ItemData.counter = 0;
        packGameState();
        try {
            saveRecord2(smsChannel, 1, saveData);
        } catch (Exception e) {
        }
    }

    void handleGameKey2(int keyCode) {
        if (gameMode2 == 1) {
            switch (keyCode) {
                case 6: {
                    // phase is reset before packing so the saved round data holds phase 0. A
                    // failed save is ignored and the state change still happens.
                    phase = 0;
                    packRoundState();

                    try {
                        saveRecord2(freeChannel, 1, saveData);
                    } catch (Exception e) {
                    }
                    setState((byte) 80);
                    return;
                }
                case 7: {
                    // Same save as the key 6 case. The difference is that this path returns
                    // through CMD_SECOND with confirmFlag 1 instead of state 80.
                    phase = 0;
                    packRoundState();
                    try {
                        saveRecord2(freeChannel, 1, saveData);
                    } catch (Exception e) {
                    }
                    confirmFlag = 1;
                    setState(CMD_SECOND);
                    return;
                }
            }
            return;
        }
        if (this.gameMode2 == 0) {
            if (isRecordMode) {
                // In record mode, level acts as a two-step counter. The first confirm applies the
                // round result and moves to level 1; the second shows the outcome and leaves.
                if (level < 1) {
                    switch (keyCode) {
                        case 5:
                        case 53:
                            level++;
                            if (gameMode == 7) {
                                passCount = 0;
                                passRoles = new byte[2];
                                // This round takes the first two deck entries instead of the tail.
                                // As in the other branch, only roles not already unlocked are
                                // counted into passRoles.
                                for (int j = 0; j < passRoles.length; j++) {
                                    if (pendingActions[extraScores[j]] == 0) {
                                        pendingActions[extraScores[j]] = 1;
                                        passCount++;
                                        passRoles[passCount - 1] = (byte) extraScores[j];
                                    }
                                }
                                deckSize -= 2;
                                gameMode++;
                                // Only this branch raises cursorCount, and only when the new
                                // gameMode is higher, so cursorCount never decreases here.
                                if (gameMode > this.cursorCount) {
                                    this.cursorCount = gameMode;
                                }
                                cursorPos = 0;
                            } else {
                                // 找出当前座位分数最高的一项（第1到第3项）
                                int max = 0;
                                int k = 1;
                                // Column 0 is skipped. The search covers columns 1 to 3 and starts
                                // with k = 1. Only a strictly greater score moves k, so on a tie
                                // the lower column wins.
                                max = midlet.totalScores[this.currentSeat][1];
                                for (int j = 2; j < 4; j++) {
                                    if (midlet.totalScores[this.currentSeat][j] > max) {
                                        max = midlet.totalScores[this.currentSeat][j];
                                        k = j;
                                    }
                                }
                                // k selects one of the last three deck entries: column 1 maps to
                                // extraScores[deckSize - 1] and column 3 to extraScores[deckSize -
                                // 3]. With deckSize 12 and k = 2, lastRole is extraScores[10].
                                this.lastRole = extraScores[this.deckSize - k];
                                passCount = 0;
                                passRoles = new byte[3];
                                // Marks the three roles at the deck tail as unlocked. passRoles
                                // receives only those that were still 0, in tail order, so
                                // passCount ranges from 0 to 3 and unused passRoles slots stay 0.
                                for (int j = 0; j < 3; j++) {
                                    if (pendingActions[extraScores[this.deckSize - (j + 1)]] == 0) {
                                        pendingActions[extraScores[this.deckSize - (j + 1)]] = 1;
                                        passCount++;
                                        passRoles[passCount - 1] = (byte) extraScores[this.deckSize - (j + 1)];
                                    }
                                }
                                System.out.println("passRoleNums11111=" + passCount);
                                // Copies the chosen role into the lowest of the three tail slots
                                // before the deck shrinks by two, so the chosen role stays live.
                                // From deckSize 12 with k = 2, extraScores[9] takes
                                // extraScores[10] and deckSize becomes 10, leaving index 9 as the
                                // last live entry.
                                extraScores[this.deckSize - 3] = extraScores[this.deckSize - k];
                                this.deckSize -= 2;
                                this.gameMode++;
                                cursorPos = 0;
                            }
                            break;
                    }
                } else {
                    switch (keyCode) {
                        case 5:
                        case 53:
                            levelFinished = true;
                            // If any roles were newly unlocked, their names fill dialogLines and
                            // level goes to 0. Otherwise one message is built from
                            // levelNames[gameMode - 1] and level becomes 1. By this point the
                            // first key press has already incremented gameMode.
                            if (passCount > 0) {
                                String[] lines = new String[passCount];
                                for (int j = 0; j < lines.length; j++) {
                                    lines[j] = roleNames[passRoles[j]] + "自由模式已开启";
                                }
                                this.dialogLines = lines;
                                level = 0;
                            } else {
                                level = 1;
                                splitLines(levelNames[this.gameMode - 1] + "已解锁");
                            }
                            // saveRecordStore runs on both paths before leaving through CMD_SECOND
                            // with confirmFlag 2.
                            saveRecordStore();
                            confirmFlag = 2;
                            setState(CMD_SECOND);
                            break;
                    }
                }
            } else {
                // Outside record mode nothing is unlocked. The first confirm only shows the retry
                // text; the second sets actionId 10 and goes to state 21.
                if (level < 1) {
                    switch (keyCode) {
                        case 5:
                        case 53:

                            level++;
                            splitLines("游戏结束，请重新挑战");
                            break;
                    }
                } else {
                    switch (keyCode) {
                        case 5:
                        case 53:
                            actionId = 10;
                            setState((byte) 21);
                            break;
                    }
                }

            }

        }

    }

}
