package unnamed;

import com.solmevo.client.MahjongMidlet;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class MahjongCanvas extends Canvas implements Runnable, HelpText {
    static Random random = new Random();

    byte phase = 0, currentSeat = 0, cursorCount = 1, gameMode = 1;
    int actionId = 0, completedCount = 0, listMode = 0;
    Dialog currentDialog = null;
    String message = null, secondaryText = null, pendingName = null, pendingValue = null;
    int counter = 0, smsPrice = 0;
    String smsNote = null;
    SmsSender smsSender;

    final byte CMD_FIRST = 55, CMD_THIRD = 99, actionPong = 80;
    final byte optionsScreen = 79, CMD_SIXTH = 63, CMD_SEVENTH = 73, actionReady = 31;
    final byte screenEndId = 32, codeAlpha = 2, keyRight = 4;

    int level = 1;
    Image background;
    public byte itemUsed[] = new byte[9];
    public MusicPlayer bgMusic;
    Image[] buttonSheet;
    Image[] pageImages;
    Image[] helpIcons;
    Image[] logoSheet;
    Image tileSheet;
    Animation characterSprite;
    boolean soundOn;
    Image logoImage;
    Image[] pictureSheet;
    Animation tableSprite;
    Image backgroundImage;
    Image menuItemImage;
    Image[] roleSheet;
    Image[] moldSheet;
    Image passImage;
    boolean roleChosen = false;
    Image titleImage;
    byte clearedCount = 0;
    byte meldBytes[] = new byte[3];
    byte coinFlags[] = new byte[3];
    int tilePositions[][];
    int handPositions[][];
    Image tiles[];
    Image[] selectSheet;
    Animation anime[];
    Animation tileAnimator;
    boolean tutorialDone = false;
    int gameMode2 = 0;
    Image[] iconSheet2;
    Image[] iconImage;
    Image arrowLR1;
    Image arrowImage;
    Image backgroundImage2;
    Image imgAbout;
    String rowLabels[], rowValues[];
    int totalScore;
    String totalText;
    Image blankImage;
    Image[] menuImages;
    private int animFrame;
    int menuIndex2 = 0;
    public boolean gameOver;
    /**
     * Static, so the current screen is shared by every instance of this canvas.
     */
    protected static byte screen = 0;
    byte defaultState;
    private MahjongMidlet midlet;
    private int actionStage;
    private Vector discards;
    private boolean[] actionFlags = {false, false, false, false, true};
    private boolean imagesLoaded;
    int[] pixelBuffer;
    private Image[] scoreImages;
    int[] extraScores;
    int deckSize = 0;
    int cursorPos = 0;
    private int[] playerOrder = new int[3];
    Image[] arrowImages;
    long frameStart;
    boolean menuOpen = false, exitRequested = false;
    byte selectedCount = 0, cursor2 = 0, selectedFlags[] = new byte[12];
    int menuCursor2 = 0;
    int randomOffsetX = 0;
    String currentText;
    int selectedItem = 0, cursor = 0;
    int playerIndex = 1;
    Image playerTile;
    public boolean canSelect = true;
    int cursorIndex2 = 0, tabIndex = 0, scrollOffset2 = 0;
    /**
     * Indexed by actionId - 1 in state 21.
     */
    final int tilePrices[] = {4, 2, 2, 4, 2, 4, 4, 2, 4, 2};
    int dialogTicks = 0;
    boolean sawDialog = false;
    int scoreStep = 0;
    int helpPage = 0;
    int lastKey;
    boolean keyPending;
    Animation bgSprite;
    int drawX[], drawY[], particleVy[], drawKind[], drawIndex[];

    void loadState(byte s) {
        switch (s) {
            case 0:
                background = loadImage("logoSP");
                break;
            case 1:
                releaseImages();
                // Assets and music are loaded only if characterSprite is null. A menu that is
                // still loaded is kept as it is.
                if (characterSprite == null) {
                    if (bgMusic != null) {
                        bgMusic.stop();
                        bgMusic = null;
                    }
                    bgMusic = new MusicPlayer("/midi/menu.mid", -1, 0);
                    updateTimer();
                    characterSprite = loadAction("logo", new String[]{"logo"});
                    backgroundImage2 = loadImage("musicImg0");
                    tileSheet = loadImage("menuMain");

                    logoSheet = new Image[3];
                    logoSheet[0] = loadImage("menuBack");
                    logoSheet[1] = loadImage("menuPoint");
                    logoSheet[2] = loadImage("logoBack");

                    level = 0;
                    animFrame = 0;
                    loadRecordStore();
                }
                break;
            case 2:
                releaseImages();
                if (bgMusic != null) {
                    bgMusic.stop();
                    bgMusic = null;
                }
                bgMusic = new MusicPlayer("/midi/playing.mid", -1, 0);
                if (soundOn) {
                    bgMusic.play();
                }

                backgroundImage = loadImage("mapPack");
                tiles = new Image[2];
                for (int i = 0; i < tiles.length; i++)
                    tiles[i] = loadImage("lock" + i);
                backgroundImage2 = loadImage("cloud");
                anime = new Animation[2];
                anime[0] = loadAction("niao1", new String[]{"niao1"});
                anime[1] = loadAction("niao2", new String[]{"niao2"});
                randomOffsetX = randomBetween(50, 158);
                tilePositions = new int[7][2];
                tilePositions[6][0] = 15;
                tilePositions[6][1] = 170;

                tilePositions[5][0] = 70;
                tilePositions[5][1] = 150;

                tilePositions[4][0] = 140;
                tilePositions[4][1] = 170;

                tilePositions[3][0] = 155;
                tilePositions[3][1] = 110;

                tilePositions[2][0] = 180;
                tilePositions[2][1] = 70;

                tilePositions[1][0] = 30;
                tilePositions[1][1] = 80;

                tilePositions[0][0] = 115;
                tilePositions[0][1] = 50;

                handPositions = new int[7][2];

                handPositions[6][0] = 10;
                handPositions[6][1] = 130;

                handPositions[5][0] = 75;
                handPositions[5][1] = 95;

                handPositions[4][0] = 70;
                handPositions[4][1] = 130;

                handPositions[3][0] = 60;
                handPositions[3][1] = 70;

                handPositions[2][0] = 100;
                handPositions[2][1] = 25;

                handPositions[1][0] = 5;
                handPositions[1][1] = 40;

                handPositions[0][0] = 85;
                handPositions[0][1] = 10;

                selectSheet = new Image[7];
                for (int i = 0; i < selectSheet.length; i++) {
                    selectSheet[i] = loadImage("smallMap" + i);
                }
                if (gameMode2 == 2)
                    if (screen != 100 && !exitRequested) {
                        DialogueScript d = new DialogueScript();

                        setNameTable(d.openingScript);
                        d = null;
                    }
                if (gameMode2 == 0) {
                    loadRecordStore();
                    tutorialDone = false;
                    // In gameMode 2, extraScores starts as the identity list 0 to 11, with
                    // deckSize set to 12.
                    if (gameMode == 2) {
                        extraScores = new int[12];
                        deckSize = 12;
                        for (int i = 0; i < 12; i++) extraScores[i] = i;
                    }
                    // gameMode 1 maps to seat 0, and gameMode 2 maps to seat 1.
                    currentSeat = (byte) (gameMode - 1);
                } else if (gameMode2 == 1) {
                    currentSeat = 0;

                    // Caps cursorCount at 7, matching the seven entries of tilePositions,
                    // handPositions and selectSheet above.
                    if (cursorCount > 7) cursorCount = 7;
                }
                break;
            case 4:
                tileAnimator = loadAction("fapai", new String[]{"fapai"});
                animFrame = 0;
                break;
            case 6:
                arrowLR1 = loadImage("arrowLR");
                iconImage = new Image[4];
                // Fills slots 0 to 2 from numbered files, and slot 3 separately.
                for (int i = 0; i < iconImage.length - 1; i++) {
                    iconImage[i] = loadImage("shopImg" + i);
                }
                iconImage[3] = loadImage("totle2");
                arrowImage = loadImage("arrow");

                canSelect = true;
                cursorIndex2 = 0;
                tabIndex = 0;
                level = 1;
                scrollOffset2 = 0;
                break;
            case 8:
                // A new deal sequence starts only when cursorPos is 0. Any other value keeps the
                // current dealer, deal count and tiles.
                if (gameMode2 == 0) {
                    if (cursorPos == 0) {
                        midlet.numDeals = 0;

                        // Result is always 1 to 4. Even Math.abs(Integer.MIN_VALUE), which stays
                        // negative, gives -2147483648 % 4 == 0, so the result is 1.
                        midlet.dealer = Math.abs(random.nextInt()) % 4 + 1;

                        shuffleTiles();
                    }
                } else if (gameMode2 == 1) {
                    // The three entries in meldBytes become the player order for mode 1.
                    for (int i = 0; i < 3; i++)
                        playerOrder[i] = meldBytes[i];
                }
                // Cases 8, 11 and 100 share this guard, so loadImages2 and resetLayout run at most
                // once while imagesLoaded stays true.
                if (!imagesLoaded) {
                    loadImages2();
                    resetLayout();
                    imagesLoaded = true;
                }
                break;
            case 10:
                background = loadImage("logoCP");
                break;
            case 11:
                if (!imagesLoaded) {
                    loadImages2();
                    resetLayout();
                    imagesLoaded = true;
                }
                break;
            case 12:
                helpIcons = new Image[2];
                helpIcons[0] = loadImage("cardDown");
                helpIcons[1] = loadImage("cards");

                pageImages = new Image[2];
                for (int i = 0; i < pageImages.length; i++) {
                    pageImages[i] = loadImage("helpTitle" + i);
                }

                helpPage = 0;
                break;
            case 13:
                imgAbout = loadImage("imgAbout");
                break;
            case 14:
                logoImage = loadImage("imgSet");
                break;
            case 15: {
                canSelect = false;
                initParticles();
                scoreImages = new Image[5];
                for (int i = 0; i < scoreImages.length; i++) {
                    scoreImages[i] = loadImage("totle" + i);
                }

                arrowImages = new Image[1];
                arrowImages[0] = loadImage("taiShow");
                blankImage = loadImage("liuju");
                animFrame = 0;
                totalScore = 0;
                // discards must hold one Hashtable per row, with an Integer "score" and a String
                // "name". It is set to null below, so this case needs discards refilled before it
                // can run again.
                String[] names = new String[discards.size()];
                String[] scoreTexts = new String[discards.size()];
                for (int i = 0; i < names.length; i++) {
                    Hashtable htb = (Hashtable) discards.elementAt(i);
                    int score = (Integer) htb.get("score");
                    // Running sum of the rows. For example, rows of 3 and 5 give a totalScore of
                    // 8.
                    totalScore += score;
                    names[i] = (String) htb.get("name");
                    scoreTexts[i] = score + "\u756a";
                }
                discards = null;
                totalText = "\u603b\u8ba1" + totalScore + "\u756a";
                rowLabels = names;
                rowValues = scoreTexts;

                scoreStep = 0;
                // mark the held items whose ids appear in the id list
                if (gameMode2 == 1 &&
                        clearedCount < 12 && gameOver && itemUsed[8] != 1) {

                    for (int i = 0; i < meldBytes.length; i++) {
                        for (int j = 0; j < TextUtil.idStrings.size(); j++) {
                            int id = Integer.parseInt((String) TextUtil.idStrings.elementAt(j));
                            if (meldBytes[i] == id)
                                coinFlags[i] = 1;
                        }
                    }
                }
                break;
            }
            case 16:
                arrowImages = new Image[1];
                arrowImages[0] = loadImage("mold0");
                break;
            case 17:
                level = 0;
                break;
            case 19:
                menuImages = new Image[4];
                for (int i = 0; i < menuImages.length; i++) {
                    menuImages[i] = loadImage("frame" + (i + 1));
                }
                break;
            case 21:
                dialogTicks = 0;
                sawDialog = false;
                try {
                    // completedCount is cleared before the load, so if loading fails and the
                    // exception is swallowed, the code takes the new-dialog branch below.
                    completedCount = 0;
                    loadSmsRecord("SMSNum", actionId);
                    unpackSmsData();
                } catch (Exception e) {
                    System.out.println("loadSMSData(); err");
                }
                // listMode is 0 when a saved record exists. It is 1 when the dialog supplied both
                // texts, and 2 when it fell back to the code and value pair.
                if (completedCount > 0) {
                    Session.primaryText = pendingName;
                    Session.secondaryText = pendingValue;
                    listMode = 0;
                } else {
                    // actionId must be 1 to 10 here, because it indexes the ten-entry tilePrices
                    // array with an offset of one.
                    currentDialog = SmsFactory.createDialog("578", "003", "00", "000", tilePrices[actionId - 1] + "");

                    message = currentDialog.getMessage();
                    secondaryText = currentDialog.getSecondaryText();
                    pendingName = currentDialog.getCode();
                    pendingValue = currentDialog.getPendingValue();
                    smsNote = currentDialog.getSmsNote();
                    counter = currentDialog.getCounter();
                    smsPrice = currentDialog.getSmsPrice();
                    if (message == null || secondaryText == null) {
                        listMode = 2;
                        Session.primaryText = pendingName;
                        Session.secondaryText = pendingValue;
                    } else {
                        listMode = 1;
                        Session.primaryText = message;
                        Session.secondaryText = secondaryText;
                    }

                    System.out.println("smsPackInfo smsType==" + listMode);
                }
                // Uses the same offset of one as tilePrices, so actionId 1 maps to index 0.
                buildSmsPrompt(actionId - 1);
                break;
            case 29: {
                releaseImages();
                backgroundImage2 = loadImage("winBack");
                DialogueScript d = new DialogueScript();

                setNameTable(d.endingScript);
                d = null;
                advanceScript();
                break;
            }
            case 31:
                bgMusic = new MusicPlayer("/midi/menu.mid", -1, 0);
                characterSprite = loadAction("logo", new String[]{"logo"});

                updateTimer();
                backgroundImage2 = loadImage("musicImg0");
                tileSheet = loadImage("menuMain");

                logoSheet = new Image[3];
                logoSheet[0] = loadImage("menuBack");
                logoSheet[1] = loadImage("menuPoint");
                logoSheet[2] = loadImage("logoBack");

                level = 0;
                animFrame = 0;
                loadRecordStore();
                break;
            case 32:
                backgroundImage2 = loadImage("musicImg0");
                menuItemImage = loadImage("restart");
                menuCursor2 = 0;
                level = 0;
                canSelect = true;
                break;
            case 55:
                buttonSheet = new Image[1];
                for (int i = 0; i < buttonSheet.length; i++) {
                    buttonSheet[i] = loadImage("musicImg" + i);
                }
                break;
            case 56:
                menuOpen = true;
                tableSprite = loadAction("logo", new String[]{"logo"});
                pictureSheet = new Image[2];
                for (int i = 0; i < pictureSheet.length; i++) {
                    pictureSheet[i] = loadImage("load" + (i + 1));
                }
                animFrame = 0;
                break;
            case 57:
                iconSheet2 = new Image[2];
                iconSheet2[0] = loadImage("userItem0");
                iconSheet2[1] = loadImage("totle2");
                arrowImage = loadImage("arrow");
                level = 1;
                cursorIndex2 = 0;
                scrollOffset2 = 0;
                break;
            case 60:
                // translucent black overlay
                pixelBuffer = new int[43264];
                for (int i = 0; i < pixelBuffer.length; i++) {
                    pixelBuffer[i] = 0x50000000;
                }
                level = 1;
                selectedItem = 0;
                cursor = 0;
                break;
            case 61:
                cursor = 0;
                break;
            case 62:
                pixelBuffer = new int[43264];
                for (int i = 0; i < pixelBuffer.length; i++) {
                    pixelBuffer[i] = 0x50000000;
                }
                playerTile = loadImage("point");
                playerIndex = 1;
                break;
            case 63:
                playerTile = loadImage("point");
                pixelBuffer = new int[43264];
                for (int i = 0; i < pixelBuffer.length; i++) {
                    pixelBuffer[i] = 0x50000000;
                }
                playerIndex = 1;
                level = 2;
                selectedItem = 0;
                cursor = 0;
                break;
            case 64:
                playerTile = loadImage("point");
                playerIndex = 1;
                break;
            case 71:
                iconSheet2 = new Image[2];
                iconSheet2[0] = loadImage("userItem0");
                iconSheet2[1] = loadImage("totle2");
                arrowImage = loadImage("arrow");
                level = 1;
                cursorIndex2 = 0;
                scrollOffset2 = 0;
                canSelect = true;
                break;
            // Starts a new run: four scores of 5000 each, a random dealer from 1 to 4, and all
            // selection, meld and coin flags cleared.
            case 80:
                releaseImages();
                roleSheet = new Image[5];
                // Stops one short of the array length, because the last slot holds roleSign
                // instead of a numbered role.
                for (int i = 0; i < roleSheet.length - 1; i++) {
                    roleSheet[i] = loadImage("csRole" + i);
                }
                roleSheet[4] = loadImage("roleSign");
                moldSheet = new Image[2];
                for (int i = 0; i < moldSheet.length; i++) {
                    moldSheet[i] = loadImage("mold" + i);
                }
                arrowLR1 = loadImage("arrowLR");
                selectedCount = 0;
                cursor2 = 0;
                midlet.numGames = 0;
                midlet.numDeals = 0;
                midlet.dealer = Math.abs(random.nextInt()) % 4 + 1;
                for (int i = 0; i < 4; i++) {
                    midlet.freeScores[i] = 5000;
                }
                for (int i = 0; i < selectedFlags.length; i++) {
                    selectedFlags[i] = 0;
                }
                for (int i = 0; i < 3; i++) {
                    meldBytes[i] = 0;
                    coinFlags[i] = 0;
                }
                level = 0;
                roleChosen = false;
                canSelect = true;
                break;
            case 81:
                passImage = loadImage("passImg");
                arrowImages = new Image[1];
                arrowImages[0] = loadImage("winItem");
                break;
            case 97:
                titleImage = loadImage("imgMoshi");
                break;
            case 99:
                if (bgMusic != null) {
                    bgMusic.stop();
                    bgMusic = null;
                }
                bgMusic = new MusicPlayer("/midi/playing.mid", -1, 0);
                if (soundOn) {
                    bgMusic.play();
                }
                menuItemImage = loadImage("freeStr");
                level = 0;
                canSelect = true;
                break;
            case 100: {
                // The tutorial uses a fixed player order and dealer 1, so its script always meets
                // the same seating.
                playerOrder[0] = 11;
                playerOrder[1] = 2;
                playerOrder[2] = 3;
                if (!imagesLoaded) {
                    loadImages2();
                    resetLayout();
                    imagesLoaded = true;
                }
                tileAnimator = loadAction("fapai", new String[]{"fapai"});
                DialogueScript d = new DialogueScript();

                setNameTable(d.tutorialScript);
                d = null;
                midlet.dealer = 1;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Unloads the old screen and runs System.gc() before loading the new one, so at most one
     * screen's images are held at a time. The one exception is entering state 21 while
     * exitRequested is set: the current screen's resources stay loaded.
     */
    void setState(byte s) {
        if (!exitRequested || s != 21) {
            unloadState(screen);
            System.gc();
        }
        // screen is assigned only after loadState returns, so inside loadState the field still
        // holds the screen being left. Case 2's "screen != 100" test depends on this order.
        loadState(s);
        screen = s;
    }

    /**
     * Should release what the matching loadState case loaded. Some fields are shared by several
     * states. arrowImages is used by 15, 16 and 81, and backgroundImage2 by 1, 2, 29, 31 and 32. A
     * state with no case here keeps its resources.
     */
    void unloadState(byte s) {
        switch (s) {
            case 0:
                background = null;
                break;
            case 1:
                characterSprite = null;
                backgroundImage2 = null;
                tileSheet = null;
                logoSheet = null;
                break;
            case 2:
                currentText = null;
                selectSheet = null;
                tilePositions = null;
                handPositions = null;
                backgroundImage = null;
                backgroundImage2 = null;
                anime = null;
                tiles = null;
                break;
            case 4:
                tileAnimator = null;
                break;
            case 6:
                arrowLR1 = null;
                iconImage = null;
                arrowImage = null;
                break;
            case 10:
                background = null;
                break;
            case 12:
                pageImages = null;
                helpIcons = null;
                break;
            case 13:
                imgAbout = null;
                break;
            case 14:
                logoImage = null;
                break;
            case 15:
                scoreImages = null;
                arrowImages = null;
                blankImage = null;
                drawX = null;
                drawY = null;
                particleVy = null;
                drawKind = null;
                drawIndex = null;
                bgSprite = null;
                break;
            case 16:
                arrowImages = null;
                break;
            case 19:
                menuImages = null;
                break;
            case 29:
                backgroundImage2 = null;
                break;
            case 32:
                backgroundImage2 = null;
                menuItemImage = null;
                break;
            case 55:
                buttonSheet = null;
                break;
            case 57:
                iconSheet2 = null;
                arrowImage = null;
                break;
            case 60:
                pixelBuffer = null;
                break;
            case 62:
                pixelBuffer = null;
                playerTile = null;
                break;
            case 63:
                pixelBuffer = null;
                playerTile = null;
                break;
            case 64:
                playerTile = null;
                break;
            case 71:
                iconSheet2 = null;
                arrowImage = null;
                break;
            case 80:
                roleSheet = null;
                moldSheet = null;
                arrowLR1 = null;
                break;
            case 81:
                passImage = null;
                arrowImages = null;
                break;
            case 97:
                titleImage = null;
                break;
            case 99:
                menuItemImage = null;
                break;
            default:
                break;
        }
    }

    /**
     * Returns null if the image cannot be created. Callers get a null slot instead of an
     * exception.
     */
    public static Image loadImage(String name) {
        Image img = null;
        try {
            img = Image.createImage("/img/" + name + ".png");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("loadImage error name =  " + name + "  /n" + e.toString());
        }
        return img;
    }

    /**
     * Reads from /action/<name>.a.
     */
    Animation loadAction(final String name, final String[] sprites) {
        return Animation.load("/action/" + name + ".a", sprites);
    }

    /**
     * Fixed-rate loop aiming for at least 100 ms per frame, roughly 10 frames per second. An
     * exception is only logged, so one bad frame never stops the loop.
     */
    public void run() {
        long overdue = 100;

        while (true) {
            try {
                frameStart = System.currentTimeMillis();
                if (screen != 5) animFrame++;
                menuIndex2++;
                // switch to the pause screen after a long stretch without input
                if (menuIndex2 > 5000 && screen != 5) {
                    defaultState = screen;
                    screen = 5;
                    if (soundOn && bgMusic != null) {
                        bgMusic.pause();
                    }
                }
                // Only the most recent key is handled, once per frame. The idle counter is reset
                // before the key is dispatched.
                if (keyPending) {
                    menuIndex2 = 0;
                    dispatchKey(lastKey);
                    keyPending = false;
                }
                tick();

                flush();
                // frameStart is reused to hold the elapsed time. For example, a 30 ms frame sleeps
                // for 70 ms, and a frame of 100 ms or more does not sleep.
                frameStart = System.currentTimeMillis() - frameStart;
                if (frameStart < overdue) {
                    Thread.sleep(overdue - frameStart);
                }
            } catch (Exception e) {
                System.out.println("run Exception");
                e.printStackTrace();
            }
        }
    }

    void flush() {
        repaint();
        // serviceRepaints blocks until the pending paint finishes, so the measured frame time
        // includes drawing.
        serviceRepaints();
    }

    /**
     * Clears every flag except the last one, which starts true and is never changed here.
     */
    private void resetKeys() {
        for (int x = 0; x < actionFlags.length - 1; ++x) {
            actionFlags[x] = false;
        }
        actionStage = 0;
    }
}
