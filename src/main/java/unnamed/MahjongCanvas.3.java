package unnamed;

import com.solmevo.client.MahjongMidlet;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen-driven canvas: the static screen value selects what tick updates each frame, and screen
 * 56 is a transition that hands over to the screen held in confirmFlag.
 */
public class MahjongCanvas extends Canvas implements Runnable, HelpText {

    static Random random = new Random();

    byte stage = 0;
    byte[] pendingActions = new byte[12];
    byte phase = 0;
    byte currentSeat = 0;
    byte cursorCount = 1;
    byte gameMode = 1;
    public byte[] roundFlags = new byte[4];
    int actionId = 0;
    int pendingAction = 0;
    boolean running = true;
    boolean confirmPending = false;
    int resultIndex = 0;
    int completedCount = 0;
    int listMode = 0;
    String pendingName = null;
    String pendingValue = null;
    int counter = 0;
    CardSet cardSheet;

    final byte CMD_SECOND = 56;
    final byte CMD_THIRD = 99;
    final byte actionPong = 80;
    final byte optionsScreen = 79;
    final byte CMD_FOURTH = 60;
    final byte CMD_FIFTH = 62;
    final byte keyUp = 1;
    final byte screenEndId = 32;

    private final Font font = baseFont;

    int fontHeight = font.getHeight();
    int level = 1;

    Image background;

    public byte[] ruleFlags = new byte[9];
    Image[] buttonImages, logoImages;

    Image tileSheet;
    public byte cursorIndex = 0;

    Animation characterSprite;

    boolean soundOn;
    Image[] playerImages;
    Animation tableSprite;

    int gameMode2 = 0;

    Image backgroundImage2;

    private int animFrame, animTick;

    public boolean gameOver;

    int animSpeed = 10;
    /**
     * Static, so one value is shared by every instance of this class.
     */
    protected static byte screen = 0;

    byte confirmFlag = 0;

    static byte pageFlag, modeFlag;

    private MahjongMidlet midlet;
    private boolean hasSelection;
    private boolean[] actionFlags = {false, false, false, false, true};
    private int actionCursor, actionKind, animStep;

    int idleTicks = 0;
    int[] extraScores;

    int deckSize = 0;

    int cursorPos = 0;

    private int[] playerOrder = new int[3];
    String currentTip;
    int speaker;
    Animation currentSprite;
    int flashTicks = 0;
    boolean effectPlaying = false;
    Image actionImage;
    boolean menuOpen = false;
    boolean hasMessage = false;
    String hintText2 = null;
    int hintX = 0;
    boolean exitRequested = false;
    int logoY = -20;
    int logoSpeed = -20;
    int menuCursor = 0;
    byte cursor2 = 0;
    byte entryMode = 0;

    int roundStartX = 0, hasRight = 0;
    int floatX = 0;
    int floatY = 0;
    private byte animStage = 0;
    private byte keyState = 0;
    int roundCount;
    boolean pendingRoundEnd = false;

    String[] dialogLines2 = new String[2];

    Session activeDialog = null;

    int dialogTicks = 0;

    boolean sawDialog = false;
    byte savedLevel = 0;

    boolean hasSnsRequest = false;
    int[] itemCounts = new int[4];

    String exitPrompt = "";
    int exitChoice = 0;

    boolean paused2 = false;

    public byte[] saveData;

    public String smsChannel = "SMS";

    String otherStoreName = "other";
    String freeChannel = "free";

    // Per-frame update of the current screen
    private void tick() {
        switch (screen) {
            case 0:
                if (animFrame > 20) {
                    animFrame = 0;
                    setState((byte) 10);
                }
                break;
            case 2:
                // Wraps after passing x 238 and picks a new random value for hasRight.
                roundStartX += 2;
                if (roundStartX > 238) {
                    roundStartX = 0;
                    hasRight = randomBetween(50, 158);
                }
                animTick++;
                floatX++;
                floatY++;
                // Resets both coordinates together once either passes 208, the screen size used
                // throughout.
                if (floatX > 208 || floatY > 208) {
                    floatX = randomBetween(0, 50);
                    floatY = randomBetween(0, 30);
                }
                break;
            case 4:
                if (animFrame < 57) {
                    // Over frames 0..56 each counter gets four steps, one per 14-frame cycle.
                    // Index 3 steps at frames 4, 18, 32, 46; index 0 at 8, 22, 36, 50; index 1 at
                    // 10, 24, 38, 52; index 2 at 12, 26, 40, 54.
                    if (animFrame % 14 == 4) {
                        itemCounts[3]++;
                    } else if (animFrame % 14 == 8) {
                        itemCounts[0]++;
                    } else if (animFrame % 14 == 10) {
                        itemCounts[1]++;
                    } else if (animFrame % 14 == 12) {
                        itemCounts[2]++;
                    }
                } else if (gameMode2 == 1) {
                    entryMode = 2;
                    setState((byte) 81);
                } else if (gameMode2 == 2) {
                    roundCount++;
                    advanceScript();
                    unloadState((byte) 4);
                    screen = 100;
                    midlet.server.sync();
                } else {
                    setState((byte) 11);
                    midlet.server.sync();
                }
                break;
            case 10:
                if (animFrame > 20) {
                    animFrame = 0;
                    setState((byte) 55);
                }
                break;
            case 11:
                updateTips();
                break;
            case 15:
                if (!hasSelection) {
                    if (animFrame > 30) {
                        advanceTurnState();
                    }
                } else {
                    updateParticles();
                }
                break;
            case 21:
                // Acts only once the dialog has finished. A failed dialog clears running and
                // leaves the tick without touching any counters.
                if (activeDialog != null && !activeDialog.pending) {
                    running = activeDialog.success;
                    activeDialog = null;
                    if (running) {
                        // listMode 1 only stores the pending name and value and does not count
                        // toward completedCount.
                        if (listMode == 1) {
                            Session.name = pendingName;
                            Session.value = pendingValue;
                        } else {
                            sawDialog = true;
                            completedCount++;
                        }

                        listMode = 0;
                        dialogTicks = 0;
                        buildSmsPrompt(actionId - 1);
                        // The reward for actionId is applied only when completedCount reaches
                        // counter. The count then restarts at 0, and the whole state is saved
                        // under smsChannel record 1.
                        if (completedCount == counter) {
                            confirmPending = true;
                            switch (actionId) {
                                case 1:
                                    // hasSnsRequest must be read from savedLevel before it is
                                    // cleared below.
                                    if (savedLevel > 0) {
                                        hasSnsRequest = true;
                                    } else {
                                        hasSnsRequest = false;
                                    }
                                    try {
                                        // Stores 0 in record 2 of otherStoreName, so the menu's
                                        // first entry no longer resumes this dialog. A failed
                                        // write is only logged.
                                        savedLevel = 0;
                                        byte[] bs = new byte[1];
                                        bs[0] = savedLevel;
                                        saveRecord2(otherStoreName, 2, bs);
                                    } catch (Exception e) {
                                        System.out.println("isSNSPass err");
                                    }
                                    resultIndex = 2;
                                    roundFlags[0] = 1;
                                    cursorPos++;
                                    saveRecordStore();
                                    break;
                                case 2:
                                    try {
                                        savedLevel = 0;
                                        byte[] bs = new byte[1];
                                        bs[0] = savedLevel;
                                        saveRecord2(otherStoreName, 2, bs);
                                    } catch (Exception e) {
                                        System.out.println("isSNSPass err");
                                    }
                                    resultIndex = 2;
                                    roundFlags[1] = 1;
                                    break;
                                case 3:
                                    resultIndex = 2;
                                    roundFlags[2] = 1;
                                    break;
                                case 4:
                                    resultIndex = 2;
                                    for (int i = 0; i < 12; i++) {
                                        pendingActions[i] = 1;
                                    }
                                    saveRecordStore();
                                    break;
                                case 5:
                                    resultIndex = 2;
                                    // cursor2 must be within 0..11, the size of pendingActions.
                                    pendingActions[cursor2] = 1;
                                    saveRecordStore();
                                    break;
                                case 6:
                                    resultIndex = 2;
                                    roundFlags[3] = 1;
                                    break;
                                case 7:
                                    resultIndex = 1;
                                    for (int i = 0; i < ItemData.counts.length; ++i) {
                                        ItemData.counts[i]++;
                                    }
                                    break;
                                case 8:
                                    resultIndex = 0;
                                    ItemData.counter += 2000;
                                    break;
                                case 9:
                                    resultIndex = 0;
                                    ItemData.counter += 5000;
                                    break;
                                case 10:
                                    resultIndex = 10;
                                    for (int i = 0; i < 4; i++) {
                                        // Restores the four totals of currentSeat from initScores.
                                        midlet.totalScores[currentSeat][i] = midlet.initScores[currentSeat][i];
                                    }
                                    cursorPos = 0;
                                    saveRecordStore();
                                    break;
                            }
                            completedCount = 0;
                            packGameState();
                            try {
                                saveRecord2(smsChannel, 1, saveData);
                            } catch (Exception e) {
                            }
                        }

                        // Runs on every successful dialog, not only the final one, using actionId
                        // as the record number. Write errors are ignored.
                        try {
                            packSmsData();
                            saveRecord2("SMSNum", actionId, saveData);
                        } catch (Exception e) {
                        }
                    } else {
                        return;
                    }
                }
                break;
            case 31:
                // Waits for the logo bounce in drawLogoScreen to bring logoSpeed to exactly 0.
                if (logoSpeed == 0) {
                    setState((byte) 1);
                }
                break;
            case 56:
                if (menuOpen && cardSheet == null) {
                    // Built once while the menu is open. The null check keeps later ticks from
                    // creating a second instance.
                    cardSheet = new CardSet(midlet, confirmFlag);
                }
                // After the menu closes and more than 5 frames have passed, the screen's images
                // are dropped. Control then moves to confirmFlag, or to screen 100 if
                // exitRequested was set.
                if (!menuOpen && animFrame > 5) {
                    cardSheet = null;
                    tableSprite = null;
                    playerImages = null;
                    if (gameMode2 == 2) {
                        advanceScript();
                    }
                    if (exitRequested) {
                        screen = 100;
                        exitRequested = false;
                    } else {
                        // confirmFlag doubles as the id of the next screen.
                        screen = confirmFlag;
                    }
                }
                break;
            case 100:
                if (keyState == 11) {
                    updateTips();
                }
                if (animStage == 31) {
                    if (animFrame < 57) {
                        if (animFrame % 14 == 4) {
                            itemCounts[3]++;
                        } else if (animFrame % 14 == 8) {
                            itemCounts[0]++;
                        } else if (animFrame % 14 == 10) {
                            itemCounts[1]++;
                        } else if (animFrame % 14 == 12) {
                            itemCounts[2]++;
                        }
                    } else {
                        roundCount++;
                        advanceScript();
                    }
                }
                break;
        }
    }

    void updateTips() {
        // A hint starts only on every 200th frame, and only when no hint, pause or speech is
        // active.
        if (animFrame % 200 == 0 && !hasMessage && !paused2 && actionKind == 0) {
            hasMessage = true;
            hintX = 208;
            hintText2 = TipText.hintPool[randomInt(TipText.hintPool.length)];
        }

        if (hasMessage) {
            // Scrolls 3 px a tick from x 208 until fully past the left edge. A 60 px hint needs 90
            // ticks (208 - 270 = -62 <= -60) and is cleared on the next.
            if (hintX <= -font.stringWidth(hintText2)) {
                hasMessage = false;
                hintText2 = null;
            } else {
                hintX -= 3;
            }
        }

        idleTicks++;
        // Idle speech. From 50 to 150 idle ticks it picks from WORDS_OTHER (kind 5); past 150 it
        // picks from WORDS_WAIT (kind 6). Both happen only on frames divisible by 100.
        if (idleTicks > 150 && actionKind == 0 && animFrame % 100 == 0 && !paused2 && !hasMessage) {
            speaker = Math.abs(random.nextInt()) % 3;
            actionKind = 6;
            currentTip = TipText.WORDS_WAIT[randomInt(TipText.WORDS_WAIT.length)];
        }

        if (idleTicks >= 50 && idleTicks <= 150 && animFrame % 100 == 0 && actionKind == 0
                && !paused2 && !hasMessage) {
            speaker = Math.abs(random.nextInt()) % 3;
            actionKind = 5;
            currentTip = TipText.WORDS_OTHER[randomInt(TipText.WORDS_OTHER.length)];
        }

        if (effectPlaying) {
            flashTicks++;
            // The effect lasts as many ticks as the sprite's first sequence has frames. A pending
            // round end is handled only after it finishes.
            if (flashTicks >= currentSprite.sequences[0].frameCount) {
                flashTicks = 0;
                effectPlaying = false;
                currentSprite = null;
                actionImage = null;
                if (pendingRoundEnd) {
                    pendingRoundEnd = false;
                    roundCount++;
                    advanceScript();
                }

                if (ruleFlags[8] ==1){
                    // Seat 0 gets 15 and the other three get -5 each, so the four scores sum to 0.
                    int[] scores = new int[4];

                    for (int i = 0; i < 4; i++) {
                        if(i==0){
                            scores[i] = 15;
                        }else{
                            scores[i] = -5;
                        }
                    }
                    CardList cardList = new CardList();
                    cardList.addElement(TextUtil.splitText("雀神降世",5));
                    // gameOver is set before the server call.
                    gameOver = true;
                    midlet.serverHuMJGame(1, false, cardList, scores);

                }
            }
        }

        if (actionKind > 0) {
            animStep++;
            // Kinds 1..4 last animSpeed * 3 ticks (30 at the default 10) and then switch to state
            // 15 if paused. Kinds 5 and 6 last 20 ticks, or end at once on pause.
            if (actionKind < 5) {
                if (animStep > animSpeed * 3) {
                    animStep = 0;
                    actionKind = 0;
                    if (paused2) {
                        setState((byte) 15);
                    }
                }
            } else if (animStep > 20 || paused2) {
                animStep = 0;
                actionKind = 0;
            }
        }
    }

    // Steps the cursor, skipping disabled entries
    private void moveSeat(int key) {
        do {
            actionCursor += key;
            if (actionCursor >= 4) {
                actionCursor = 0;
            }
            if (actionCursor < 0) {
                actionCursor = 3;
            }
        } while (!actionFlags[actionCursor]);
    }

    // Shuffles the deck and picks three entries; a 9 is always moved to the middle pick
    void shuffleTiles() {
        if (gameMode == 2) {
            for (int i = 0; i < deckSize; i++) {
                int pick = randomInt(deckSize);
                int temp = extraScores[i];
                extraScores[i] = extraScores[pick];
                extraScores[pick] = temp;
            }

            // The three picks are the last three entries read from the end, so deckSize-2 becomes
            // playerOrder[1]. Only one 9 is moved: if both outer entries hold 9, the one at
            // deckSize-1 stays. Needs deckSize >= 3.
            if (extraScores[deckSize - 3] == 9) {
                int temp = extraScores[deckSize - 3];
                extraScores[deckSize - 3] = extraScores[deckSize - 2];
                extraScores[deckSize - 2] = temp;
            } else if (extraScores[deckSize - 1] == 9) {
                int temp = extraScores[deckSize - 1];
                extraScores[deckSize - 1] = extraScores[deckSize - 2];
                extraScores[deckSize - 2] = temp;
            }

            for (int i = 0; i < 3; i++) {
                playerOrder[i] = extraScores[deckSize - (i + 1)];
            }
        } else if (gameMode == 7) {
            // No shuffle here. The middle pick is fixed at 12, and a 9 in either outer slot trades
            // places with it.
            playerOrder[0] = extraScores[0];
            playerOrder[1] = 12;
            playerOrder[2] = extraScores[1];

            if (playerOrder[0] == 9) {
                int temp = playerOrder[0];
                playerOrder[0] = playerOrder[1];
                playerOrder[1] = temp;
            } else if (playerOrder[2] == 9) {
                int temp = playerOrder[2];
                playerOrder[2] = playerOrder[1];
                playerOrder[1] = temp;
            }
        } else {
            // Only the first deckSize-1 entries are shuffled. extraScores[deckSize-1], the first
            // pick, keeps its place unless the 9 swap moves it.
            for (int i = 0; i < deckSize - 1; i++) {
                int pick = randomInt(deckSize - 1);
                int temp = extraScores[i];
                extraScores[i] = extraScores[pick];
                extraScores[pick] = temp;
            }

            if (extraScores[deckSize - 3] == 9) {
                int temp = extraScores[deckSize - 3];
                extraScores[deckSize - 3] = extraScores[deckSize - 2];
                extraScores[deckSize - 2] = temp;
            } else if (extraScores[deckSize - 1] == 9) {
                int temp = extraScores[deckSize - 1];
                extraScores[deckSize - 1] = extraScores[deckSize - 2];
                extraScores[deckSize - 2] = temp;
            }

            for (int i = 0; i < 3; i++) {
                playerOrder[i] = extraScores[deckSize - (i + 1)];
            }
        }
    }

    void drawCenteredText(Graphics graphics, String s1, int y) {
        // Centers on the 208 px width with anchor 20 (TOP | LEFT). A 60 px string starts at x 74.
        graphics.drawString(s1, (208 - font.stringWidth(s1)) / 2, y, 20);
    }

    void drawImageBottomLeft(Graphics graphics, Image image) {
        // Keeps a 2 px margin from the left and bottom edges.
        graphics.drawImage(image, 2, 208 - image.getHeight() - 2, 0);
    }

    void drawImageBottomRight(Graphics graphics, Image image) {
        graphics.drawImage(image, 208 - image.getWidth() - 2,
                208 - image.getHeight() - 2, 0);
    }

    void drawGameScreen(Graphics graphics) {
        graphics.setColor(0x5CD8ED);
        graphics.fillRect(0, 0, 208, 208);

        tableSprite.drawFrame(graphics,
                tableSprite.sequences[0].frames[animFrame % tableSprite.sequences[0].frameCount], 104, 104);

        graphics.drawImage(playerImages[0],
                104 - playerImages[0].getWidth() + 10, 128, 0);

        // Draws 0 to 6 copies, growing with the frame and restarting every 7 frames.
        for (int i = 0; i < animFrame % 7; i++) {
            graphics.drawImage(playerImages[1],
                    114 + playerImages[1].getWidth() * i, 138, 0);
        }
    }

    void drawTitleScreen(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, 208, 208);
        graphics.drawImage(background, (208 - background.getWidth()) / 2,
                (208 - background.getHeight()) / 2, 0);
    }

    void drawSplashScreen(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, 208, 208);
        graphics.drawImage(background, (208 - background.getWidth()) / 2,
                (208 - background.getHeight()) / 2, 0);
    }

    private void handleSettingsKey(int key) {
        switch (key) {
            // Both keys release backgroundImage2 and move on through screen 56 to screen 31; only
            // soundOn differs.
            case 6:
                soundOn = true;
                backgroundImage2 = null;
                confirmFlag = 31;
                setState((byte) 56);
                break;
            case 7:
                soundOn = false;
                backgroundImage2 = null;
                confirmFlag = 31;
                setState((byte) 56);
                break;
        }
    }

    private void drawSoundPrompt(Graphics graphics) {
        graphics.drawImage(buttonImages[0], 0, 0, 0);
        graphics.setColor(0);
        drawCenteredText(graphics, "是否开启音乐", (208 - fontHeight) / 2);
        GraphicsUtil.drawOutlinedString(graphics, "开启", 2, 208 - fontHeight - 2, 0xFFFFFF, 0);
        GraphicsUtil.drawOutlinedString(graphics, "关闭", 208 - font.stringWidth("关闭") - 2,
                208 - fontHeight - 2, 0xFFFFFF, 0);
    }

    void onHeartbeat(int key) {
    }

    void drawLogoScreen(Graphics graphics) {
        graphics.setClip(0, 0, 208, 208);
        graphics.drawImage(backgroundImage2, 0, 0, 0);
        graphics.drawImage(logoImages[2], (208 - logoImages[2].getWidth()) / 2, 0, 0);

        // Drop in, then bounce with decreasing amplitude
        if (logoY <= 84) {
            // Falls 10 px a frame. Starting from -20 it first passes 84 at y 90.
            logoY += 10;
        } else {
            // The bounce settles only because logoSpeed starts at -20, an even number. Its size
            // shrinks by 2 on every second flip (20, 18, ... 2, 0), and the logo comes to rest at
            // y 110. An odd start would skip zero, and screen 31 in tick waits for logoSpeed == 0.
            logoY += logoSpeed;
            logoSpeed = -logoSpeed;
            if (logoSpeed < 0) {
                logoSpeed += 2;
            }
        }

        characterSprite.drawFrame(graphics,
                characterSprite.sequences[0].frames[animFrame % characterSprite.sequences[0].frameCount], 104, logoY);
    }

    private void handleMenuKey5(int key) {
        switch (level) {
            // Keys 52, 53 and 54 are the number keys 4, 5 and 6 (Canvas.KEY_NUM4 to KEY_NUM6).
            case 0:
                switch (key) {
                    case 3:
                    case 52:
                        cursorIndex--;
                        // Seven entries, 0..6, wrapping at both ends.
                        if (cursorIndex < 0) {
                            cursorIndex = 6;
                        }
                        break;
                    case 4:
                    case 54:
                        cursorIndex++;
                        if (cursorIndex > 6) {
                            cursorIndex = 0;
                        }
                        break;
                    case 5:
                    case 6:
                    case 53:
                        pageFlag = 1;
                        switch (cursorIndex) {
                            case 0:
                                // A failed read leaves savedLevel as it was. A non-zero value
                                // reopens the dialog flow on screen 21 with that value as
                                // actionId.
                                try {
                                    loadSmsRecord(otherStoreName, 2);
                                    if (saveData != null) {
                                        savedLevel = saveData[0];
                                    }
                                } catch (Exception e) {
                                }
                                if (savedLevel > 0) {
                                    actionId = savedLevel;
                                    setState((byte) 21);
                                } else {
                                    if (stage == 0) {
                                        gameMode2 = 2;
                                        confirmFlag = 2;
                                        setState((byte) 56);
                                    } else {
                                        gameMode2 = 0;
                                        setState((byte) screenEndId);
                                    }
                                }
                                break;
                            case 1:
                                // roundFlags[2] is set when dialog action 3 completes in tick, the
                                // same action prepared here while the mode is locked.
                                if (roundFlags[2] == 1) {
                                    gameMode2 = 1;
                                    setState((byte) CMD_THIRD);
                                } else {
                                    dialogLines2[0] = "自由模式未开启";
                                    modeFlag = 1;
                                    pendingAction = 1;
                                    actionId = 3;
                                    screen = 73;
                                }
                                break;
                            case 2:
                                setState((byte) 14);
                                break;
                            case 3:
                                setState((byte) 12);
                                break;
                            case 4:
                                setState((byte) 13);
                                break;
                            case 6:
                                screen = 111;
                                exitPrompt = "是否结束游戏";
                                exitChoice = 0;
                                break;
                        }
                        break;
                }
                break;
            case 1:
                // While the completion box is shown, only confirm returns to the menu.
                switch (key) {
                    case 5:
                    case 53:
                        level = 0;
                        break;
                }
                break;
        }
    }

    void drawMenuScreen(Graphics graphics) {
        graphics.setClip(0, 0, 208, 208);
        graphics.drawImage(backgroundImage2, 0, 0, 0);
        graphics.drawImage(logoImages[2],
                (208 - logoImages[2].getWidth()) / 2, 0, 0);

        characterSprite.drawFrame(graphics,
                characterSprite.sequences[0].frames[animFrame % characterSprite.sequences[0].frameCount],
                104, 119);

        int bottomY = 208 - logoImages[0].getHeight() - 5;

        graphics.drawImage(logoImages[0],
                (208 - logoImages[0].getWidth()) / 2 + 3, bottomY, 0);

        int tileX = (208 - tileSheet.getWidth()) / 2;
        // tileSheet is cut into seven rows of height / 7, one per cursorIndex.
        GraphicsUtil.drawImageFrame(graphics, tileSheet, cursorIndex,
                tileSheet.getWidth(), tileSheet.getHeight() / 7, 0, tileX, bottomY + 8);

        // The side arrows shift 2 px outward on three frames of every four.
        int bounce = animFrame % 4 == 0 ? 0 : 2;
        graphics.drawImage(logoImages[1], 44 - logoImages[1].getWidth() - bounce, bottomY + 10, 0);
        GraphicsUtil.drawImageWithTransform(graphics, logoImages[1], 164 + bounce, bottomY + 10, 2);

        if (level > 0) {
            int boxWidth = 198;
            int boxHeight = 60;
            int boxY = (208 - boxHeight) / 2 - 10;

            drawPanel(graphics, (208 - boxWidth) / 2, boxY,
                    boxWidth, boxHeight, 0, -1);
            drawCenteredText(graphics, "剧情模式已完成", boxY + 20);
        }
    }

    private void handleRulesKey(int key) {
        switch (key) {
            case 6:
                // Key 6 moves on to screen 100 starting at seat 0. Key 7 resets to mode 1 and
                // moves on to screen 2.
                currentSeat = 0;
                confirmFlag = 100;
                setState((byte) 56);
                break;
            case 7:
                gameMode2 = 0;
                gameMode = 1;
                confirmFlag = 2;
                setState((byte) 56);
                break;
        }
    }

    void drawTutorialPrompt(Graphics graphics) {
        int width = 198;
        int height = 60;
        int y = (208 - height) / 2 - 20;
        drawPanel(graphics, (208 - width) / 2, y,
                width, height, 0, 0);
        drawCenteredText(graphics, "是否进行教程", 150);
    }

    private void handleStartKey(int key) {
        switch (level) {
            case 0:
                switch (key) {
                    // Keys 56 and 50 are the number keys 8 and 2; the cursor wraps over two
                    // entries.
                    case 1:
                    case 56:
                        menuCursor--;
                        if (menuCursor < 0) {
                            menuCursor = 1;
                        }
                        return;
                    case 2:
                    case 50:
                        menuCursor++;
                        if (menuCursor > 1) {
                            menuCursor = 0;
                        }
                        return;
                    case 5:
                    case 6:
                    case 53:
                        if (menuCursor == 0) {
                            setState((byte) 97);
                        } else {
                            // Load errors are ignored. phase then decides: 1 shows the level 1
                            // prompt, anything else moves on with confirmFlag 80.
                            try {
                                unpackSettings();
                                loadSmsRecord(freeChannel, 1);
                                if (saveData != null) {
                                    loadRecordStore();
                                }
                            } catch (Exception e) {
                            }
                            if (phase == 1) {
                                level = 1;
                            } else {
                                confirmFlag = 80;
                                setState((byte) 56);
                            }
                        }
                        return;
                    case 7:
                        confirmFlag = keyUp;
                        setState((byte) 56);
                        return;
                    default:
                        return;
                }
            case 1:
                switch (key) {
                    case 5:
                    case 6:
                    case 53:
                        confirmFlag = 8;
                        setState((byte) 56);
                        return;
                    case 7:
                        level = 2;
                        return;
                    default:
                        return;
                }
            case 2:
                switch (key) {
                    case 5:
                    case 6:
                    case 53:
                        // Confirming at level 2 clears phase before moving on with confirmFlag 80.
                        phase = 0;
                        confirmFlag = 80;
                        setState((byte) 56);
                        return;
                    case 7:
                        level = 0;
                        return;
                    default:
                        return;
                }
        }
    }

}
