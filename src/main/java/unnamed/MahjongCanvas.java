/*
 * Runs a whole mahjong game on one full-screen MIDP canvas. A thread started by the constructor
 * loops about every 100 ms: it handles the last recorded key through dispatchKey, advances the
 * current screen in tick, and repaints through paint. The static byte screen chooses which key
 * handler, tick branch and draw method run. setState moves between screens by calling unloadState
 * for the old id and loadState for the new one, so mostly only the current screen's images stay
 * referenced. Table play is driven from outside through the public callbacks setHand, offerAction,
 * offerEat, offerGung, setLastDiscard, selectLastTile and showRoundResult, and the canvas answers
 * through midlet methods such as tablePlayedCard, tableDoHu and tableNoAction. Story and tutorial
 * flow comes from string tables stepped by advanceScript, and progress, items and paid unlocks are
 * kept in record stores through the pack and unpack methods and the loadRecordStore and
 * saveRecordStore pair.
 */
package unnamed;

import com.solmevo.client.MahjongMidlet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Full-screen mahjong game canvas; its own thread runs the game loop.
 */
public class MahjongCanvas extends Canvas implements Runnable, HelpText
{
    /**
     * One generator shared by all instances. randomInt, randomRange, randomBetween and the direct
     * nextInt calls for dealer and speaker choice all draw from it.
     */
    static Random random = new Random();

    /**
     * 0 until script row type 26 finishes the opening and sets it to 1. It is byte 0 of record 1
     * in the otherStoreName store, and the main menu uses it to choose between the opening script
     * and the story menu.
     */
    byte openingDone = 0;
    /**
     * Per-role unlock flags for the 12 roles: 0 means locked, 1 means unlocked. Story wins set the
     * roles at the deck tail. Paid action 4 sets all twelve and action 5 sets the one at cursor2.
     * The flags are written to the main store by saveRecordStore.
     */
    byte[] pendingActions = new byte[12];
    /**
     * 1 when a free-mode match was left through the exit prompt with its round state saved. The
     * free-mode menu then asks whether to continue. It is the first byte of the round-state record
     * in freeStoreName.
     */
    byte freeGameSaved = 0;
    /**
     * Current scene. It picks the row of midlet.totalScores used for story scores and the entry of
     * DialogText win and loss taunts. In story mode it is storyScene - 1. In free mode the scene
     * map moves it within 0..scenesUnlocked-1.
     */
    byte sceneIndex = 0;
    /**
     * Number of scenes open for free mode. It is capped at 7 when the scene map loads in mode 1,
     * restored from both the other store and the main store, and raised when the last story scene
     * is won.
     */
    byte scenesUnlocked = 1;
	/**
	 * 1-based story progress. Values 1..7 name the scene to play, and any value above 7 means the
	 * story is finished, which several screens check to show the champion text.
	 */
	byte storyScene = 1;
    /**
     * Four purchase flags, each set when a paid action completes: index 0 by action 1, 1 by action
     * 2, 2 by action 3 (which the main menu requires before free mode) and 3 by action 6. They are
     * saved as the tail of the game-state record.
     */
    public byte[] roundFlags = new byte[4];
    /**
     * Paid action served by the purchase screen (state 21), from 1 to 10. It picks the follow-up
     * in tick and handleSmsKey and is the record id in the SMSNum store. Minus 1, it indexes
     * messageTexts and tilePrices.
     */
    int actionId = 0;
	/**
	 * Destination when the alert is confirmed: 1 goes to the purchase screen, 2 to the unlock
	 * dialog, 3 to the mall, and 0 to alertReturnScreen. onOkPressed resets it to 0 after use.
	 */
	int pendingAction = 0;
    /**
     * False once a send finished without success. The purchase page then shows the failure text
     * and the back key resets it to true.
     */
    boolean running = true;
    /**
     * Set when completedCount reaches counter. The purchase page then shows the success text, and
     * key 6 clears it and moves to the action's follow-up screen.
     */
    boolean waiting = false;
    /**
     * Chooses the success text: 0..2 index purchaseMessages, and 10 shows the lines about
     * continuing from the current scene.
     */
    int resultIndex = 0;
    /**
     * Messages already counted for the current action. It is saved with packSmsData after each
     * successful send, so a later visit to state 21 resumes from it.
     */
    int completedCount = 0;
    /**
     * 0 while partway through sending, and 1 or 2 for the two first-send layouts chosen from the
     * factory dialog. It controls the text buildSmsPrompt builds and which lines drawSmsPage draws
     * in red.
     */
    int listMode = 0;
    Dialog currentDialog = null;
    String message = null;
    String extraText = null;
    /**
     * pendingName and pendingValue are copied into Session.primaryText and Session.secondaryText
     * before the counted sends, and packSmsData stores both so that a resumed purchase reuses
     * them.
     */
    String pendingName = null;
    String pendingValue = null;
    /**
     * Number of sends the current action requires. It is stored as a single byte by packSmsData,
     * so only values 0..255 survive a save.
     */
    int counter = 0;
    int smsPrice = 0;
    String smsNote = null;
    /**
     * Created once per visit to the loading screen from midlet and loadTarget, and dropped when
     * that screen hands over to its target.
     */
    CardSet stateLoader;
    final byte SCREEN_TITLE = 0;

    /**
     * Screen ids. These codes are bytes, so each value must stay within -128..127;
     * SCREEN_EXIT_PROMPT at 111 is close to that limit.
     */
    final byte SCREEN_SPLASH = 10;
    final byte SCREEN_SOUND_PROMPT = 55;
    final byte SCREEN_LOADING = 56;
    final byte SCREEN_SCRIPT = 100;
    final byte SCREEN_FREE_MODE_MENU = 99;
    final byte SCREEN_FREE_MODE_INTRO = 97;
    final byte SCREEN_ROLE_CHOICE = 80;
    final byte SCREEN_WIN_CONDITIONS = 81;
    final byte SCREEN_STORY_PROGRESS = 79;
    final byte SCREEN_ITEM_MENU = 57;
    final byte SCREEN_TILE_GRID = 60;
    final byte SCREEN_RANDOM_TILE = 61;
    final byte SCREEN_PEEK = 62;
    final byte SCREEN_TAKE_TILE = 63;
    final byte SCREEN_SWAP_HAND = 64;
	final byte SCREEN_SPECIAL_TILES = 71; 
    final byte SCREEN_ALERT = 73;
    final byte SCREEN_MAIN_MENU = 1;
	final byte SCREEN_LOGO_DROP = 31;
	final byte SCREEN_STORY_END = 32;
	final byte SCREEN_SCENE_MAP = 2;
	final byte SCREEN_TUTORIAL_PROMPT = 3;
	final byte SCREEN_DEAL = 4;
	final byte SCREEN_PAUSE = 5;
	final byte SCREEN_SHOP = 6;
    final byte SCREEN_SPECIAL_TILE_PROMPT = 8;
    final byte MODE_NINE = 9;
	final byte SCREEN_TABLE = 11;
	final byte SCREEN_MALL = 16; 
    final byte SCREEN_HELP = 12;
    final byte SCREEN_ABOUT = 13;
    final byte SCREEN_SOUND_MENU = 14;
    final byte SCREEN_RESULT = 15;
	final byte SCREEN_PURCHASE = 21;
	final byte SCREEN_UNLOCK = 22;
	final byte SCREEN_REVIEW = 17;
    final byte SCREEN_GAME_MENU = 19; 
	final byte SCREEN_ENDING = 29;
	final byte SCREEN_EXIT_PROMPT = 111;
	
	
    /**
     * Font.getFont(0, 0, 8) is the system face, plain style, small size. Every string on this
     * canvas is drawn with it, because paint sets it first.
     */
    final Font smallFont = Font.getFont(0, 0, 8);
 private final Font font = smallFont;
    /**
     * Width of one CJK character in this font. Boxes and text columns are sized in multiples of
     * it.
     */
    int charWidth = font.stringWidth("\u5b57");
    int fontHeight = font.getHeight();
    int level = 1;
    int[][] anchorPositions = { { 20, 260 }, { 95, 245 }, { 210, 260 } };

    /**
     * Seven scene names, indexed by storyScene - 1 when the unlock message for the next scene is
     * built.
     */
    private String[] levelNames = { "沁芳亭", "暖香坞", "蘅芜苑", "秋爽斋", "杏林在望", "缀锦楼", "潇湘馆" };
    /**
     * Thirteen role names indexed by role number 0..12. Entry 12 only appears through
     * opponentRoles in storyScene 7, where it is placed as one of the three opponents.
     */
    private String[] characterNames = { "薛宝钗", "林黛玉", "史湘云", "秦可卿", "惜春", "巧姐",
                                            "元春", "迎春", "妙玉", "李纨", "王熙凤", "探春 ", "刘姥姥" };

    /**
     * Winning pattern for each of the 12 selectable roles, indexed by cursor2 on the role screen
     * and by chosenRoles on the win-conditions screen.
     */
    static String[] handNames = { "十三幺", "大四喜", "混一色", "四暗刻", "七小对", "一条龙", "大三元", "自摸", "清一色", "小平胡", "庄家连3", "碰碰胡" };
    /**
     * Rating icon counts for each of the 12 roles: column 0 is drawn beside the first label and
     * column 1 beside the second on the role screen.
     */
    int[][] roleRatings = { { 5, 4 }, { 4, 4 }, { 4, 3 }, { 5, 3 }, { 3, 5 }, { 3, 4 }, { 5, 4 }, { 4, 4 }, { 3, 5 }, { 3, 4 }, { 3, 5 }, { 4, 3 } };

    Image splashImage;
    /**
     * Use flags for the nine items, set to 1 when an item is used. The item menu refuses an item
     * whose flag is 1, and entry 8 being 1 makes updateTips award a win when the effect ends.
     */
    public byte[] itemUsed = new byte[9];
	
    /**
     * Running totals of uses of items 6 and 7, incremented when each is applied from the item
     * menu.
     */
    int itemSixUses = 0;
    int itemSevenUses = 0;

    Animation cursorArrow;

    public MusicPlayer backgroundMusic;

    Image[] soundPromptImages;
    Image[] helpTitleImages;
    Image[] helpTileImages;

    Image[] mainMenuImages;
    Image mainMenuLabels;
    public byte mainMenuCursor = 0;

    Animation logoSprite;
    boolean soundEnabled;
    Image settingsTitleImage;
    Image[] loadingImages;

    Animation loadingSprite;

    Image mapImage;
    Image portraitImage;
    Image menuItemImage;

    Image[] roleImages;
    Image[] ratingIcons;

    Image passMark;
    boolean matchWon = false;
    Image titleImage;

    /**
     * Per-role flag set to 1 for each chosen role when a free-mode match is cleared. While
     * clearedRoleCount is below 12, the role screen refuses roles whose flag is 1.
     */
    byte[] roleCleared = new byte[12];
    /**
     * Rises by 3 for each cleared free-mode match, one per chosen role. The role screen and the
     * result screen compare it with 12.
     */
    byte clearedRoleCount = 0;
    
    /**
     * The three roles picked for a free-mode match, in pick order. After confirmation a 9 is moved
     * to the middle slot, and they become opponentRoles when the table loads.
     */
    byte[] chosenRoles = new byte[3];
    /**
     * One flag per chosen role, set to 1 once that role's required pattern has been made. Flags
     * persist through the match because only the role screen resets them.
     */
    byte[] rolePatternMet = new byte[3];
	
    int[][] sceneLockPositions;
    int[][] sceneThumbPositions;

    Image[] lockImages;
    Image[] sceneThumbImages;

    Animation[] birdSprites;
    Animation dealSprite;

    boolean finalScriptRunning = false;
    /**
     * 0 for story, 1 for free mode, 2 for the opening and tutorial script. Most handlers branch on
     * it to decide whether to return to the script screen (100) or the table (11).
     */
    int playMode = 0;

    Image[] itemIcons;
    Image[] shopImages;
    Image leftRightArrow;

    Image arrowIcon;
    String hintText = "杠牌请按3";
    Image backgroundImage2;

    Image aboutTitleImage;
    String[] fanNames;
    String[] fanScoreTexts;
    int fanTotal;
    String fanTotalText;

    Image drawnGameImage;
    private int[] scoreDeltas;
    Image[] menuImages;
    Image[] buttonLabels;
    Image[] panelImages;

    Image[] bigFrameImages;

    private byte gameMenuCursor; 

    public boolean showHint;
    public int pauseTicks;
    public boolean playing;
    public boolean discardBlocked;
    private int animFrame;
    /**
     * Frames since the last handled key. Past 5000 frames, about 500 s at the 100 ms frame time,
     * run switches to the pause screen.
     */
    int idleFrames = 0;
    private int animTick;
    public boolean gameOver;
    /**
     * Ticks each opponent's line stays up in drawSpeechBubbles. A three-speaker sequence lasts
     * three times this value.
     */
    int speechStepTicks = 10;

    /**
     * Current screen id, read by paint, tick and dispatchKey. Some paths assign it directly
     * instead of calling setState, which skips unloadState and loadState, so the screen left
     * behind keeps its images, as the alert (73) and exit prompt (111) overlays need.
     */
    protected static byte screen = 0;
    /**
     * Screen the loading screen (56) moves to once loading ends. It is also passed to CardSet when
     * that screen starts.
     */
    byte loadTarget = 0;
    /**
     * Screen that the shop, help, about, sound and exit screens return to. A value of 1 means the
     * main menu, reached through the loading screen so its assets are reloaded.
     */
    static byte backScreen;
    /**
     * Screen the alert (73) returns to when pendingAction is 0.
     */
    static byte alertReturnScreen;
    /**
     * Screen saved on entry to the pause screen (5) and restored by handlePauseKey.
     */
    byte screenBeforePause;
    /**
     * Screen the mall (16) returns to with the back key: 6 when reached from the shop, 19 from the
     * game menu.
     */
    byte mallReturnScreen;

    private MahjongMidlet midlet;
	private Hand hand;
    /**
     * Step of the claim interaction: 0 normal play, 1 action board shown, 2 choosing an eat
     * combination, 3 choosing a gang tile. handleGameKey and drawRoundScreen both branch on it.
     */
    private int actionStage;
    /**
     * Rows for the result screen, each a Hashtable with an Integer "score" and a String "name".
     * Set by showRoundResult and consumed and nulled by loadState case 15.
     */
    private Vector fanEntries;
	private Tile selectedTile;
    /**
     * True from selectLastTile until a discard is sent. handleGameKey only moves the selection or
     * discards while it is set.
     */
    private boolean mayDiscard;
    /**
     * Last tile shown in front of each seat, indexed 0..3. Entries are cleared when a claim takes
     * the tile and all are cleared by setHand.
     */
    Tile[] lastDiscards = new Tile[4];
    int discarderIndex;

    /**
     * 0-based seat of the player that acted last, used to place the action callout and to choose
     * whose speech line differs.
     */
    public int actorIndex;
    private boolean hasWinner;
    /**
     * Five claim slots: 0 hu, 1 gang, 2 pong, 3 eat, 4 no action. resetActionFlags and setHand
     * clear only slots 0..3, so slot 4 stays true. moveBoardCursor only visits slots 0..3, so one
     * of them must be true when it runs.
     */
    private boolean[] actionFlags = { false, false, false, false, true };
    /**
     * Cursor shared by the action board, the eat list and the gang list. Each stage resets or
     * clamps it on entry.
     */
    private int actionCursor;
    /**
     * 0 means no speech. 1, 2 and 4 are the three-speaker sequences of drawSpeechBubbles, 3 has no
     * lines, and 5 and 6 are single idle taunts from one speaker.
     */
    private int speechKind;
    private int speechTicks;
    int idleTicks = 0;
	/**
	 * Up to three eat combinations, with null where one is not possible. Elements 1 and 2 of a row
	 * are the tiles marked selected under the cursor, and element 0 is drawn last at the right.
	 */
	private Tile[][] eatOptions;
    /**
     * Count of non-null rows in eatOptions, and the index of the last one found, which is the only
     * one when the count is 1.
     */
    private int eatOptionCount;
    private int eatOptionIndex;
    /**
     * Tiles offered for a gang by offerGung. The gang choice (stage 3) walks them, and tableDoGung
     * is called with the 1-based position.
     */
    private Vector gungTiles;
    /**
     * True while an offered gang is held back because every tile was offered before. The '3' key
     * (51) then opens the board with slot 1 enabled.
     */
    private boolean gungOfferDeferred;
    /**
     * True while the table images from loadTableImages are held. loadState checks it so several
     * entry paths load them once, and releaseTableImages clears it.
     */
    private boolean imagesLoaded;
    /**
     * Every tile offered for a gang in the current hand, so repeated offers of the same tile stay
     * deferred. Cleared by setHand.
     */
    private CardList offeredGungTiles;
    /**
     * One ARGB int per pixel of the 208x208 area (208 * 208 = 43264), filled by the item screens
     * that dim the table.
     */
    int[] shadePixels;
    private Image[] scoreImages;
    /**
     * Role deck. Entries 0..opponentPoolSize-1 are live, and the last three live entries become
     * the next opponents. Each won scene removes two from the end, keeping the chosen partner.
     */
    int[] opponentPool;
    int opponentPoolSize = 0;
    /**
     * Deal number within the current story scene. 0 is the first deal, finishRound settles the
     * scene after deal 7, and a won scene resets it to 0.
     */
    int cursorPos = 0;
    /**
     * Roles at the left, top and right seats. They index both characterNames and the 13-frame
     * avatar strip, so each value must be 0..12.
     */
    private int[] opponentRoles = new int[3];
    String currentTip;
    int speaker;
    Thread thread;
    Animation itemEffectSprite;
    int itemEffectTick = 0;
    Animation[] extraSprites;
    int effectFrame = 0;
    boolean effectPlaying = false;
    Image[] arrowImages;
    Image[] tileBackImages;

    /**
     * Strip of 34 tile faces in one row. A tile's code is its column.
     */
    Image tileFaceSheet;
    Image[] tileBaseImages;
    Image[] boardImages;
    Image actionImage;
    Image[] actionImages;

    int actionTimer = 0;
    Image[] boardImages2;
    Image scoreImage;
    Image leftButtonImage;

    Image shopSignImage;

    Image dealerImage;
    Image huPaiImage;

    /**
     * Start of each seat's meld row, set by initLayout. Seat 0 starts left of the hand and the
     * other seats start on their side.
     */
    int[][] meldOrigins = new int[4][2];

    int[][] calloutPositions = new int[4][2];
    /**
     * Where each seat's last discard is drawn, indexed 0..3 like lastDiscards.
     */
    int[][] discardPositions = new int[4][2];
    int[][] dealerPositions = new int[4][2];

    byte maxTiles = 15;
	private static final int[][] offsetTable =
		{{0, -2}, {0, -2}, {0, -2}, {0, -2}};

    long startTime;

    boolean loadInProgress = false;
	

    boolean hintScrolling = false;
    String scrollingHint = null;
    int hintX = 0;
    int menuRow = 0;
    int lastRow = 0;
    boolean returnToScript = false;
    int textY = 0;
    int logoY = -20;

    int logoSpeed = -20;
    int freeMenuCursor = 0;

    /**
     * Free-mode introduction text, shown pageSize lines at a time by paintFreeModeIntro.
     */
    String[] introLines =
    {
        "欢迎来到自由模式",
        "在这里你可以随意选择",
        "已经解锁的人物和场景",
        "进行麻将游戏，但需要",
        "注意的是，每个人物的",
        "说明中都带有一个牌式",
        "，这个就是要求你在自",
        "由模式状态下，和您选",
        "择的人物对战时，除了",
        "四圈内最后获得足够多",
        "的金钱外，还必须在牌",
        "局中胡各人物所要求的",
        "牌面样式，如中途赢光",
        "对手的钱但未完成牌式",
        "不算赢，完成了牌式但",
        "金钱在最后计算式不是",
        "最多也不算赢。左右键",
        "选择人物，场景，#键",
        "使用道具，*键查看获",
        "胜要求。",
    };

    /**
     * First intro line on the current page, stepped by pageSize and wrapped to 0 after the last
     * page.
     */
    int scrollOffset = 0;

    int pageSize = 5;
    byte pickedRoleCount = 0;
    byte cursor2 = 0;

    /**
     * Per-role flag set while that role is among the picks, so the same role cannot be chosen
     * twice.
     */
    byte[] rolePicked = new byte[12];

    int storyMenuCursor = 0;
    /**
     * Follow-up for the win-conditions screen: 0 back to the table, 1 result message, 2 start play
     * after dealing.
     */
    byte conditionsMode = 0;
    /**
     * Number of roles newly unlocked by the last story win. Only the first newFreeRoleCount
     * entries of newFreeRoles are meaningful.
     */
    int newFreeRoleCount = 0;

    byte[] newFreeRoles;
    /**
     * Opponent with the highest score in a won story scene. It is kept in the deck for the next
     * scene and named in the advance message.
     */
    int partnerRole = 0;
    /**
     * Set after a story win to show unlock messages over the scene map. handleSceneMapKey clears
     * it after the messages have been shown.
     */
    boolean unlockNoticePending = false;
    int bird2X = 0;

    int bird2Y = 0;
    int cloudX = 0;
    int cloudY = 0;
    int nextScore = 0;
    /**
     * What paintScript draws behind the script text: 11 table, 31 deal, 5 shop, 9 item menu, 22
     * scene map, and anything else the bare table.
     */
    private byte scriptBackdrop = 0;

    /**
     * Routes key presses during the script: 11 table keys, 5 shop keys, 9 item menu, 7 and 8 wait
     * for a single key, and any other value advances on select.
     */
    private byte scriptKeyMode = 0;
    int scriptLength;

    /**
     * Index of the script row to run next. Most rows advance it themselves, and some leave it for
     * a key press.
     */
    int scriptRow;
    /**
     * Type of the last row run. Paint methods use it to choose between a dialog, a text panel or
     * nothing.
     */
    int scriptRowType = 0;
    /**
     * Layout passed to drawDialog and pageText: 0 full-width bottom box, -1 bottom box with
     * portrait, and 1..3 the seat bubbles.
     */
    int dialogStyle = 0;

    String currentText;
    int portrait;
    /**
     * Current script table. Each row is a String array with the row type in element 0.
     */
    String[][] script;
    /**
     * Lines shown in centred panels, produced by splitLines or built from unlocked role names.
     */
    String[] dialogLines;
    boolean scriptWaitsForItem = false;

    /**
     * State loaded for a script backdrop (6 or 57), unloaded by the next backdrop row. -1 means
     * none.
     */
    byte scriptLoadedState = -1;
    /**
     * Character offset into the current row's text. It stays at the page end until the row is
     * finished so the next call shows the following page.
     */
    int textOffset = 0;
    String[] headerNames = { "种类", "名称", "现有数量" };
    String[] itemTypes = { "道具", "特殊牌" };

    boolean showDialog = false;
    int selectedIndex = -1;
    /**
     * Chosen grid entry on the tile-grid screen, or chosen own tile on the take-tile screen, kept
     * while the cursor moves to the other list.
     */
    int pickedTileIndex = 0;
    /**
     * Cursor on item screens. Depending on level it indexes the 34-entry grid, the player's hand,
     * or the target seat's tiles.
     */
    int cursor = 0;
    /**
     * Seat targeted by an item, from 1 to 3. It wraps within that range and indexes
     * midlet.tableGetCards and the server hands.
     */
    int targetSeat = 1;
    Image targetPointer;
    /**
     * Tiles of the seat chosen on the take-tile screen, fixed when the seat is confirmed.
     */
    CardList targetTiles;
    /**
     * Hides the soft-key labels while a prompt or alert covers the screen, and is restored when it
     * closes.
     */
    public boolean softKeysShown = true;
    /**
     * Two lines shown by the alert screen. A null line is skipped, and onOkPressed empties both.
     */
    String[] alertLines = new String[2];
    String[] columnNames = { "名称", "价格", "数量" };

    int[] columnX = { 15, 90, 160 };
    /**
     * List cursor shared by the item, special-tile, shop, mall and unlock screens. Each resets it
     * on entry.
     */
    int cursorIndex2 = 0;
    int tabIndex = 0;
    /**
     * Rows shown at once in scrolling lists. listScrollTop keeps the cursor inside this window.
     */
    int visibleRows = 5;
    int lineSpacing = fontHeight + 2;
    int countOffset = 10;

    /**
     * First list row shown. Moving past the window's last row scrolls it by one, and wrapping
     * jumps it to the far end.
     */
    int listScrollTop = 0;
    String[] superGiftNames = { "超级礼包1", "超级礼包2", "元宝礼包1", "元宝礼包2" };
    String[] giftDescriptions = { "金钱胜利加倍失败减半", "拥有全套的商店产品。", "兑换2000元宝。", "兑换5000元宝。" };

    String[] messageTexts =
    {
        "美女们嫌你水平太次，想证明给她们看？",
        "人数不够了，叫出隐藏人物来进行最后一战！",
        "想提前进入自由模式？",
        "您在这里解锁，可以开启全部的美女哦！",
        "您在这里解锁，可以开启选中的美女哦！",
        "超级礼包1可以获得不可想象的制胜条件！",
        "超级礼包2可以获得全套商店产品！",
        "元宝礼包1可以获得2000元宝，购买神奇道具，体验富可敌国的感觉！",
        "元宝礼包2可以获得5000元宝，购买神奇道具，体验富可敌国的感觉！",
        "挑战失败了吗？想东山再起吗？"
    };

    /**
     * Total price for each paid action, indexed by actionId - 1. It is passed to the dialog
     * factory and quoted in the prompt.
     */
    final int[] tilePrices = { 4, 2, 2, 4, 2, 4, 4, 2, 4, 2 };
    final int seatLimit = 2;
    String[] smsLines;
    boolean purchased = false;

    /**
     * Send session for the purchase screen. tick waits until sending is false, then reads success
     * and drops it.
     */
    Session activeDialog = null;
    /**
     * On the purchase screen, the first of the eight smsLines shown. Paging keys step it by 8.
     */
    int dialogTicks = 0;
	
    final int maxRecords = 8;
    String[] purchaseMessages = { "元宝将被清空", "道具将被清空", "此功能不再付费" };
    /**
     * True while the leave-confirmation prompt is up on the purchase page. Its keys either send
     * again or leave.
     */
    boolean payPending = false;
    /**
     * True once a counted send succeeded during this visit. It decides which follow-up
     * handleSmsKey takes when the player leaves early.
     */
    boolean sawDialog = false;
    /**
     * Paid action left unfinished, stored as record 2 of the other store. A positive value sends
     * the main menu straight back to that purchase.
     */
    byte savedLevel = 0;
    boolean hasSnsRequest = false;
    /**
     * Number of four-tile groups dealt to each seat in the deal animation. 4 means the full hand
     * is shown.
     */
    int[] dealProgress = new int[4];
    /**
     * Page of the result screen: 0 shows the scoring lines, and 1 shows the score changes before
     * they are applied.
     */
    int scorePage = 0;

    String[] contactLines =
    {
        "示例工作室出品",
        "客服电话：", "000-00000000",
        "客服邮箱：", "support@","studio.example"
    };
    /**
     * Help page 0..10. Pages above 6 add example hands.
     */
    int helpPage = 0;
    String exitPrompt = "";
    int exitChoice = 0;

    /**
     * Origin of each seat's hand, set by initLayout. For seat 0 it is the rightmost regular tile,
     * and earlier tiles are drawn 11 px further left.
     */
    int[][] handOrigins = new int[4][2];
    /**
     * seatOffsets and seatOffsetsB are two five-row coordinate tables.
     */
    int[][] seatOffsets = { { 0, 265 }, { 6, 245 }, { 24, 229 }, { 40, 215 }, { 54, 203 } };
    int[][] seatOffsetsB = { { 223, 261 }, { 206, 242 }, { 192, 226 }, { 180, 212 }, { 170, 201 } };

    int dealIndex = 0;
    /**
     * Last key code recorded by keyPressed on the event thread. run consumes it while keyWaiting
     * is set.
     */
    int lastKey;
    boolean keyWaiting;
    /**
     * True after a win has been announced. Claim keys are ignored, the hu image is shown, and the
     * end of speech switches to the result screen.
     */
    boolean huShown = false;
    int winnerIndex = -1;
    /**
     * Characters per line used by measureText and splitText. drawDialog sets it before calling
     * them.
     */
    int charsPerLine = 0;
    /**
     * Tile shown in the middle of the action board. drawBoard recomputes it each frame unless a
     * gang offer is open.
     */
    Tile boardTile;

    boolean gungOfferOpen = false; 
    int gungOfferCount = 0;
    Animation particleSprite;
    int tileIndex = 0;

    /**
     * Size of the particle arrays, set to 50 by initParticles.
     */
    int particleCount;
    int[] particleX;
    int[] particleY;
    int[] particleVy;
    int[] particleState;

    int[] particleFrame;
    int lastSeatAction = 0;
    /**
     * Shared buffer for record I/O. readStoreRecord fills it, the pack methods build it, and
     * writeStoreRecord stores it. Any read replaces what a previous pack left.
     */
    public byte[] saveData;
    final String smsNumKey = "SMSNum";
    /**
     * Name of the store whose record 1 holds yuanbao, item counts and roundFlags.
     */
    public String smsChannel = "SMS";
    
    String otherStoreName = "other";
    String freeStoreName = "free";
    /**
     * Store holding the main progress record written by saveRecordStore.
     */
    String mainStoreName = "mahjong";

    // Second names of the fields declared above, in the same order. Nothing reads them.
    public MusicPlayer bgMusic;
    Image[] buttonSheet;
    Image[] helpIcons;
    Image[] logoSheet;
    boolean soundOn;
    Image[] pictureSheet;
    Image[] roleSheet;
    Image[] moldSheet;
    Image passImage;
    boolean roleChosen = false;
    Image tiles[];
    Image[] selectSheet;
    Animation anime[];
    Image[] iconSheet2;
    Image[] iconImage;
    Image arrowLR1;
    Image arrowImage;
    Image imgAbout;
    int totalScore;
    String totalText;
    int[] pixelBuffer;
    long frameStart;
    Image playerTile;
    int scoreStep = 0;
    boolean keyPending;

    boolean confirmPending = false;
    public byte[] ruleFlags = new byte[9];
    int animSpeed = 10;
    static byte pageFlag, modeFlag;
    boolean menuOpen = false;
    boolean hasMessage = false;
    byte entryMode = 0;
    int roundStartX = 0, hasRight = 0;
    int floatX = 0;
    int floatY = 0;
    String[] dialogLines2 = new String[2];
    boolean paused2 = false;

    final byte CMD_EIGHTH = 29;
    int usedSix = 0;
    int usedSeven = 0;

    byte mode = 0;
    byte[] slotFlags = new byte[12];
    byte subMode = 0;
    byte step = 0;
    final byte codeEight = 8;
    final byte codeNine = 9;
    final byte codeNineteen = 19;
    private MahjongMidlet midClass;
    Image tileSheet2;
    CardList playerTiles;

    private byte menuIndex;
    int rowHeight=fontHeight+2;
    int[][] cursorPos2=new int[4][2];

    final byte codeReturn = 29;
    public boolean discardLocked;
    private boolean lastDrawn;
    private static final int[][] meldOffsets = new int[][] { { 0, -2 },
        { 0, -2 }, { 0, -2 }, { 0, -2 } };

    int tickCount = 0;
    Animation gunbackImg; // 暗牌上方的标记动画
    private Hand currentHand;// 当前手牌
    Image[] disposableCardBack; // 牌背图片
    int PORTRAIT_MODE; // 头像帧，1表示整张图
    int winImageSlot = -1;
    int dialogMaxCharsPerLine = 0; // 对话框每行字数

    byte[] actions = new byte[12];
    byte round = 0;
    byte dealer = 0;
    byte touxiang = 1;
    public byte[] itemFlags = new byte[4];
    int smsSentCount = 0;
    int smsType = 0;
    String smsMessage = null;
    String smsAddress = null;
    String smsCommand = null;
    int smsTotalCount = 0;
    String smsNotice = null;
    final byte codeBack = 56;
    final byte codePositive = 99;
    final byte codeConfirmBuy = 60;
    final byte codeBuyItem = 62;
    final byte codeOpenShop = 63;
    final byte codeEndRound = 73;
    final byte gameMode_NINETEEN = 19;
    Animation arrowAnim;
    byte[] playerStates = new byte[12];
    byte cardsTaken = 0;
    byte[] purchases = new byte[3];
    byte[] lastPurchaseRank = new byte[3];
    public boolean isRunning;
    public int selectedTileIndex;
    public boolean roundFinished;
    public boolean drawLocked;
    private int pauseType;
    public boolean isGameRunning;
    protected static byte mainMcState = 0;
    byte backupState;
    private MahjongMidlet mahjongMidlet;
    private Hand playerHand;
    private int turn;
    private Tile playerDrawnTile;
    private boolean isSelectable;
    Tile[] lastDiscardTile = new Tile[4];
    int localPlayer;
    public int lastDiscardSeat;
    private boolean[] actions1 = {false, false, false, false, true};
    private int selectedOption;
    private int actionType;
    private int drawSeatIdx;
    private Tile[][] pgCardsLists;
    private int snapSeatIdx;
    private int selectIdx;
    private boolean isCanMeng;
    private boolean isLoaded;
    private CardList discardTiles;
    int[] lastScore;
    int item_count = 0;
    private int[] itemArray = new int[3];
    Animation[] tileAnim;
    Image[] imgMouseClick;
    Image imgCardJia;
    Image[] imgBgNumber;
    Image[] imgLeftClickButton;
    Image actionImg;
    Image[] imgQQZT;
    int actionAnimFrame = 0;
    Image[] imgRoleTable;
    Image imgTotal;
    Image imgMenuSign;
    Image imgShopSign;
    Image imgZhuang;
    Image imgHupai;
    final int[] itemPrices = {4, 2, 2, 4, 2, 4, 4, 2, 4, 2};
    Tile snapTile;
    boolean snapPlayerCan = false;
    int allowSnapCount = 0;
    Animation cardAnim2;
    int mc_count;
    int[] mcx;
    int[] mcy;
    int[] mc_kind;
    int[] mc_id;
    int numPlayerActions = 0;
    public byte[] stuffToSend;
    String gamename = "mahjong";

    /**
     * Builds the canvas, restores saved progress and starts the game thread. Load failures are
     * ignored, and the field defaults then stand.
     */
    public MahjongCanvas(MahjongMidlet midlet)
    {
        setFullScreenMode(true);
        this.midlet = midlet;
        // Frame and button images are loaded first and never released by unloadState, because
        // nearly every screen draws panels and soft-key labels with them.
        loadFrameImages();

        try
        {
            // Three null rows, so moveEatCursor and drawEatOptions can index eatOptions before the
            // first offer arrives.
            eatOptions = new Tile[3][];
            gungTiles = new Vector();
            offeredGungTiles = new CardList();
        }
        catch(Exception e)
        {
            System.out.print("MJTable Exception");
        }        
        try
        {
            // Bytes 0, 1 and 2 of the first record restore openingDone, storyScene and scenesUnlocked. If
            // saveData is still null afterwards, the defaults of 0, 1 and 1 remain.
            readStoreRecord(otherStoreName, 1);
            if(saveData != null)
            {
                openingDone = saveData[0];
                storyScene = saveData[1];
                scenesUnlocked = saveData[2];
            }                     
            // If this store has no record 1, saveData is null, unpackGameState throws, and the
            // catch keeps the default item counts and flags.
            readStoreRecord(smsChannel, 1);
            unpackGameState();
        }
        catch(Exception e) { }
        animFrame = 0;
        // screen is already 0, so this unloads and reloads state 0, which only loads the first
        // splash image.
        setState((byte)0);
        // The loop starts only after every field above is set, because run may read them at once.
        thread = new Thread(this);
        thread.start();
    }

    void loadFrameImages()
    {
        panelImages = new Image[3];
        for(int i = 0; i < panelImages.length; i++)
        {
            panelImages[i] = loadImage(new StringBuffer().append("sayFrame").append(i).toString());
        }
        bigFrameImages = new Image[2];
        for(int i = 0; i < 2; i++)
        {
            bigFrameImages[i] = loadImage(new StringBuffer().append("bigframe").append(i + 1).toString());
        }
		// Every item starts unused.
		for(int i = 0; i < itemUsed.length; i++)
		{
			itemUsed[i] = 0;
		}
        buttonLabels = new Image[8];
        for(int i = 0; i < buttonLabels.length; i++)
        {
            // framefont0 to framefont7, one per slot in buttonLabels.
            buttonLabels[i] = loadImage(new StringBuffer().append("framefont").append(i).toString());
        }
    }

    void startScript(String[][] script)
    {
        scriptBackdrop = 0;
        scriptKeyMode = 0;
        scriptWaitsForItem = false;
        returnToScript = false;
        textOffset = 0;
        this.script = script;
        // A null script throws here, after the flags above are already reset. An empty script
        // gives a scriptLength of 0.
        scriptLength = this.script.length;
        scriptRow = 0;
        portrait = 0;
    }

    /**
     * A random int from lo up to, but not including, hi.
     */
    int randomBetween(int lo, int hi) {
        // randomInt takes a modulus, so hi must be greater than lo; hi equal to lo divides by
        // zero.
        return lo + randomInt(hi - lo);
    }

    void loadState(byte s) {
        // Each case loads what the screen with the same id draws and sets that screen's starting
        // cursor. unloadState frees the same fields. Ids without a case load nothing.
        switch (s) {
            case 0:
                splashImage = loadImage("logoSP");
                break;
            case 1:
                // Releasing the table images also clears imagesLoaded, so the next table entry
                // reloads them.
                releaseTableImages();
                // Assets and music are loaded only if logoSprite is null. A menu that is
                // still loaded is kept as it is.
                if (logoSprite == null) {
                    if (backgroundMusic != null) {
                        backgroundMusic.stop();
                        backgroundMusic = null;
                    }
                    // applyMusicSetting then plays or stops this player according to soundEnabled.
                    backgroundMusic = new MusicPlayer("/midi/menu.mid", -1, 0);
                    applyMusicSetting();
                    logoSprite = loadAction("logo", new String[]{"logo"});
                    backgroundImage2 = loadImage("musicImg0");
                    mainMenuLabels = loadImage("menuMain");

                    mainMenuImages = new Image[3];
                    mainMenuImages[0] = loadImage("menuBack");
                    mainMenuImages[1] = loadImage("menuPoint");
                    mainMenuImages[2] = loadImage("logoBack");

                    level = 0;
                    animFrame = 0;
                    // Reloads scores, unlocks and story progress from the main store, so the menu
                    // reflects the last save.
                    loadRecordStore();
                }
                break;
            case 2:
                releaseTableImages();
                if (backgroundMusic != null) {
                    backgroundMusic.stop();
                    backgroundMusic = null;
                }
                // Unlike the menu music, this player is started only when sound is on;
                // applyMusicSetting is not called here.
                backgroundMusic = new MusicPlayer("/midi/playing.mid", -1, 0);
                if (soundEnabled) {
                    backgroundMusic.play();
                }

                mapImage = loadImage("mapPack");
                lockImages = new Image[2];
                for (int i = 0; i < lockImages.length; i++)
                    lockImages[i] = loadImage("lock" + i);
                backgroundImage2 = loadImage("cloud");
                birdSprites = new Animation[2];
                birdSprites[0] = loadAction("niao1", new String[]{"niao1"});
                birdSprites[1] = loadAction("niao2", new String[]{"niao2"});
                bird2Y = randomBetween(50, 158);
                // Entries are stored in reverse scene order: paintSceneMap uses entry count - 1 -
                // scene, so entry 6 is scene 0.
                sceneLockPositions = new int[7][2];
                sceneLockPositions[6][0] = 15;
                sceneLockPositions[6][1] = 170;

                sceneLockPositions[5][0] = 70;
                sceneLockPositions[5][1] = 150;

                sceneLockPositions[4][0] = 140;
                sceneLockPositions[4][1] = 170;

                sceneLockPositions[3][0] = 155;
                sceneLockPositions[3][1] = 110;

                sceneLockPositions[2][0] = 180;
                sceneLockPositions[2][1] = 70;

                sceneLockPositions[1][0] = 30;
                sceneLockPositions[1][1] = 80;

                sceneLockPositions[0][0] = 115;
                sceneLockPositions[0][1] = 50;

                sceneThumbPositions = new int[7][2];

                sceneThumbPositions[6][0] = 10;
                sceneThumbPositions[6][1] = 130;

                sceneThumbPositions[5][0] = 75;
                sceneThumbPositions[5][1] = 95;

                sceneThumbPositions[4][0] = 70;
                sceneThumbPositions[4][1] = 130;

                sceneThumbPositions[3][0] = 60;
                sceneThumbPositions[3][1] = 70;

                sceneThumbPositions[2][0] = 100;
                sceneThumbPositions[2][1] = 25;

                sceneThumbPositions[1][0] = 5;
                sceneThumbPositions[1][1] = 40;

                sceneThumbPositions[0][0] = 85;
                sceneThumbPositions[0][1] = 10;

                sceneThumbImages = new Image[7];
                for (int i = 0; i < sceneThumbImages.length; i++) {
                    sceneThumbImages[i] = loadImage("smallMap" + i);
                }
                // In the opening, the script starts here only when neither the script screen nor a
                // script backdrop return is active, so returning to the map does not restart it.
                if (playMode == 2)
                    if (screen != 100 && !returnToScript) {
                        startScript(new DialogueScript().openingScript);
                    }
                if (playMode == 0) {
                    loadRecordStore();
                    finalScriptRunning = false;
                    // In storyScene 2, opponentPool starts as the identity list 0 to 11, with
                    // opponentPoolSize set to 12.
                    if (storyScene == 2) {
                        opponentPool = new int[12];
                        opponentPoolSize = 12;
                        for (int i = 0; i < 12; i++) opponentPool[i] = i;
                    }
                    // storyScene 1 maps to seat 0, and storyScene 2 maps to seat 1.
                    sceneIndex = (byte) (storyScene - 1);
                } else if (playMode == 1) {
                    sceneIndex = 0;

                    // Caps scenesUnlocked at 7, matching the seven entries of sceneLockPositions,
                    // sceneThumbPositions and sceneThumbImages above.
                    if (scenesUnlocked > 7) scenesUnlocked = 7;
                }
                break;
            case 4:
                dealSprite = loadAction("fapai", new String[]{"fapai"});
                animFrame = 0;
                break;
            case 6:
                leftRightArrow = loadImage("arrowLR");
                shopImages = new Image[4];
                for (int i = 0; i < shopImages.length - 1; i++) {
                    shopImages[i] = loadImage("shopImg" + i);
                }
                shopImages[3] = loadImage("totle2");
                arrowIcon = loadImage("arrow");

                softKeysShown = true;
                cursorIndex2 = 0;
                tabIndex = 0;
                level = 1;
                listScrollTop = 0;
                break;
            case 8:
                // In story mode, deal 0 of a scene resets the deal count, picks a random dealer
                // from 1..4 and draws new opponents from the deck. Later deals keep them.
                if (playMode == 0) {
                    if (cursorPos == 0) {
                        midlet.numDeals = 0;

                        midlet.dealer = Math.abs(random.nextInt()) % 4 + 1;

                        pickOpponents();
                    }
                } else if (playMode == 1) {
                    // The three entries in chosenRoles become the player order for mode 1.
                    for (int i = 0; i < 3; i++)
                        opponentRoles[i] = chosenRoles[i];
                }
                // Cases 8, 11 and 100 share this guard, so loadTableImages and resetLayout run at most
                // once while imagesLoaded stays true.
                if (!imagesLoaded) {
                    loadTableImages();
                    // resetLayout reads tileBackImages, boardImages2 and dealerImage, so it must
                    // follow loadTableImages.
                    resetLayout();
                    imagesLoaded = true;
                }
                break;
            case 10:
                splashImage = loadImage("logoCP");
                break;
            case 11:
                if (!imagesLoaded) {
                    loadTableImages();
                    resetLayout();
                    imagesLoaded = true;
                }
                break;
            case 12:
                helpTileImages = new Image[2];
                helpTileImages[0] = loadImage("cardDown");
                helpTileImages[1] = loadImage("cards");

                helpTitleImages = new Image[2];
                for (int i = 0; i < helpTitleImages.length; i++) {
                    helpTitleImages[i] = loadImage("helpTitle" + i);
                }

                helpPage = 0;
                break;
            case 13:
                aboutTitleImage = loadImage("imgAbout");
                break;
            case 14:
                settingsTitleImage = loadImage("imgSet");
                break;
            case 15: {
                softKeysShown = false;
                initParticles();
                scoreImages = new Image[5];
                // Five result images totle0..totle4: column headers, digit strips and the win and
                // loss markers.
                for (int i = 0; i < scoreImages.length; i++) {
                    scoreImages[i] = loadImage("totle" + i);
                }

                arrowImages = new Image[1];
                arrowImages[0] = loadImage("taiShow");
                drawnGameImage = loadImage("liuju");
                animFrame = 0;
                fanTotal = 0;
                // fanEntries must hold one Hashtable per row, with an Integer "score" and a String
                // "name". It is set to null below, so this case needs fanEntries refilled before it
                // can run again.
                String[] names = new String[fanEntries.size()];
                String[] scoreTexts = new String[fanEntries.size()];
                for (int i = 0; i < names.length; i++) {
                    Hashtable fanEntry = (Hashtable) fanEntries.elementAt(i);
                    int score = ((Integer) fanEntry.get("score")).intValue();
                    // Running sum of the rows. For example, rows of 3 and 5 give a fanTotal of
                    // 8.
                    fanTotal += score;
                    names[i] = (String) fanEntry.get("name");
                    scoreTexts[i] = score + "\u756a";
                }
                fanEntries = null;
                fanTotalText = "\u603b\u8ba1" + fanTotal + "\u756a";
                fanNames = names;
                fanScoreTexts = scoreTexts;

                scorePage = 0;
                // mark the held items whose ids appear in the id list
                if (playMode == 1 &&
                        clearedRoleCount < 12 && gameOver && itemUsed[8] != 1) {

                    // rolePatternMet[i] becomes 1 when chosenRoles[i] matches any id in
                    // TextUtil.idStrings. Flags never go back to 0 here, so patterns made in
                    // earlier rounds of the match are kept.
                    for (int i = 0; i < chosenRoles.length; i++) {
                        for (int j = 0; j < TextUtil.idStrings.size(); j++) {
                            int id = Integer.parseInt((String) TextUtil.idStrings.elementAt(j));
                            if (chosenRoles[i] == id)
                                rolePatternMet[i] = 1;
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
                    completedCount = 0;
                    // Each paid action has its own SMSNum record, keyed by actionId, that holds
                    // partial progress. A positive completedCount resumes with the saved texts
                    // instead of asking the factory again.
                    readStoreRecord("SMSNum", actionId);
                    unpackSmsData();
                } catch (Exception e) {
                    System.out.println("loadSMSData(); err");
                }
                if (completedCount > 0) {
                    Session.primaryText = pendingName;
                    Session.secondaryText = pendingValue;
                    listMode = 0;
                } else {
                    // The price argument is tilePrices[actionId - 1], so actionId must be 1..10.
                    currentDialog = SmsFactory.createDialog("578", "003", "00", "000", tilePrices[actionId - 1] + "");

                    message = currentDialog.getMessage();
                    extraText = currentDialog.getSecondaryText();
                    pendingName = currentDialog.getCode();
                    pendingValue = currentDialog.getPendingValue();
                    smsNote = currentDialog.getSmsNote();
                    counter = currentDialog.getCounter();
                    smsPrice = currentDialog.getSmsPrice();
                    // With no message or secondary text, the dialog gets layout 2 and the code
                    // pair goes straight into the session texts.
                    if (message == null || extraText == null) {
                        listMode = 2;
                        Session.primaryText = pendingName;
                        Session.secondaryText = pendingValue;
                    } else {
                        listMode = 1;
                        Session.primaryText = message;
                        Session.secondaryText = extraText;
                    }

                    System.out.println("smsPackInfo smsType==" + listMode);
                }
                // Builds smsLines for the purchase page from the texts chosen above.
                buildSmsPrompt(actionId - 1);
                break;
            case 29: {
                // The ending uses only winBack, so the table images are freed first. The first
                // script row runs immediately so the ending opens with text.
                releaseTableImages();
                backgroundImage2 = loadImage("winBack");
                startScript(new DialogueScript().endingScript);
                advanceScript();
                break;
            }
            case 31:
                // Loads the same menu assets as case 1, but without checking logoSprite or
                // releasing the table images.
                backgroundMusic = new MusicPlayer("/midi/menu.mid", -1, 0);
                logoSprite = loadAction("logo", new String[]{"logo"});

                applyMusicSetting();
                backgroundImage2 = loadImage("musicImg0");
                mainMenuLabels = loadImage("menuMain");

                mainMenuImages = new Image[3];
                mainMenuImages[0] = loadImage("menuBack");
                mainMenuImages[1] = loadImage("menuPoint");
                mainMenuImages[2] = loadImage("logoBack");

                level = 0;
                animFrame = 0;
                loadRecordStore();
                break;
            case 32:
                backgroundImage2 = loadImage("musicImg0");
                menuItemImage = loadImage("restart");
                storyMenuCursor = 0;
                level = 0;
                softKeysShown = true;
                break;
            case 55:
                soundPromptImages = new Image[1];
                for (int i = 0; i < soundPromptImages.length; i++) {
                    soundPromptImages[i] = loadImage("musicImg" + i);
                }
                break;
            case 56:
                // While loadInProgress stays true, tick keeps the loading screen up. It hands over
                // to loadTarget only after the flag drops and more than 5 frames have passed.
                loadInProgress = true;
                loadingSprite = loadAction("logo", new String[]{"logo"});
                loadingImages = new Image[2];
                for (int i = 0; i < loadingImages.length; i++) {
                    loadingImages[i] = loadImage("load" + (i + 1));
                }
                animFrame = 0;
                break;
            case 57:
                itemIcons = new Image[2];
                itemIcons[0] = loadImage("userItem0");
                itemIcons[1] = loadImage("totle2");
                arrowIcon = loadImage("arrow");
                level = 1;
                cursorIndex2 = 0;
                listScrollTop = 0;
                break;
            case 60:
                // translucent black overlay
                shadePixels = new int[43264];
                for (int i = 0; i < shadePixels.length; i++) {
                    shadePixels[i] = 0x50000000;
                }
                level = 1;
                pickedTileIndex = 0;
                cursor = 0;
                break;
            case 61:
                cursor = 0;
                break;
            case 62:
                shadePixels = new int[43264];
                for (int i = 0; i < shadePixels.length; i++) {
                    shadePixels[i] = 0x50000000;
                }
                targetPointer = loadImage("point");
                targetSeat = 1;
                break;
            case 63:
                targetPointer = loadImage("point");
                shadePixels = new int[43264];
                for (int i = 0; i < shadePixels.length; i++) {
                    shadePixels[i] = 0x50000000;
                }
                targetSeat = 1;
                // The take-tile screen starts at level 2, the seat choice.
                level = 2;
                pickedTileIndex = 0;
                cursor = 0;
                break;
            case 64:
                targetPointer = loadImage("point");
                targetSeat = 1;
                break;
            case 71:
                itemIcons = new Image[2];
                itemIcons[0] = loadImage("userItem0");
                itemIcons[1] = loadImage("totle2");
                arrowIcon = loadImage("arrow");
                level = 1;
                cursorIndex2 = 0;
                listScrollTop = 0;
                softKeysShown = true;
                break;
            case 80:
                releaseTableImages();
                roleImages = new Image[5];
                // Four portrait assets csRole0..csRole3 fill slots 0..3, and slot 4 holds
                // roleSign.
                for (int i = 0; i < roleImages.length - 1; i++) {
                    roleImages[i] = loadImage("csRole" + i);
                }
                roleImages[4] = loadImage("roleSign");
                ratingIcons = new Image[2];
                for (int i = 0; i < ratingIcons.length; i++) {
                    ratingIcons[i] = loadImage("mold" + i);
                }
                leftRightArrow = loadImage("arrowLR");
                pickedRoleCount = 0;
                cursor2 = 0;
                // Entering role choice starts a fresh free-mode match: game and deal counts reset,
                // a new random dealer, 5000 points per seat, and no picks or met patterns.
                midlet.numGames = 0;
                midlet.numDeals = 0;
                midlet.dealer = Math.abs(random.nextInt()) % 4 + 1;
                for (int i = 0; i < 4; i++) {
                    midlet.freeScores[i] = 5000;
                }
                for (int i = 0; i < rolePicked.length; i++) {
                    rolePicked[i] = 0;
                }
                for (int i = 0; i < 3; i++) {
                    chosenRoles[i] = 0;
                    rolePatternMet[i] = 0;
                }
                level = 0;
                matchWon = false;
                softKeysShown = true;
                break;
            case 81:
                passMark = loadImage("passImg");
                arrowImages = new Image[1];
                arrowImages[0] = loadImage("winItem");
                break;
            case 97:
                titleImage = loadImage("imgMoshi");
                break;
            case 99:
                if (backgroundMusic != null) {
                    backgroundMusic.stop();
                    backgroundMusic = null;
                }
                backgroundMusic = new MusicPlayer("/midi/playing.mid", -1, 0);
                if (soundEnabled) {
                    backgroundMusic.play();
                }
                menuItemImage = loadImage("freeStr");
                level = 0;
                softKeysShown = true;
                break;
            case 100: {
                // The tutorial always faces roles 11, 2 and 3 with seat 1 as dealer, and takes its
                // steps from tutorialScript.
                opponentRoles[0] = 11;
                opponentRoles[1] = 2;
                opponentRoles[2] = 3;
                if (!imagesLoaded) {
                    loadTableImages();
                    resetLayout();
                    imagesLoaded = true;
                }
                dealSprite = loadAction("fapai", new String[]{"fapai"});
                startScript(new DialogueScript().tutorialScript);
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
     * returnToScript is set: the current screen's resources stay loaded.
     */
    void setState(byte s) {
        if (!returnToScript || s != 21) {
            unloadState(screen);
            System.gc();
        }
        loadState(s);
        // screen is updated only after loadState, so loadState still sees the previous screen;
        // case 2 relies on this when it checks screen != 100.
        screen = s;
    }

    void unloadState(byte s) {
        // Clears the fields loadState set for the same id so the gc in setState can reclaim them.
        // Table images are not touched here; releaseTableImages handles them.
        switch (s) {
            case 0:
                splashImage = null;
                break;
            case 1:
                logoSprite = null;
                backgroundImage2 = null;
                mainMenuLabels = null;
                mainMenuImages = null;
                break;
            case 2:
                currentText = null;
                sceneThumbImages = null;
                sceneLockPositions = null;
                sceneThumbPositions = null;
                mapImage = null;
                backgroundImage2 = null;
                birdSprites = null;
                lockImages = null;
                break;
            case 4:
                dealSprite = null;
                break;
            case 6:
                leftRightArrow = null;
                shopImages = null;
                arrowIcon = null;
                break;
            case 10:
                splashImage = null;
                break;
            case 12:
                helpTitleImages = null;
                helpTileImages = null;
                break;
            case 13:
                aboutTitleImage = null;
                break;
            case 14:
                settingsTitleImage = null;
                break;
            case 15:
                scoreImages = null;
                arrowImages = null;
                drawnGameImage = null;
                particleX = null;
                particleY = null;
                particleVy = null;
                particleState = null;
                particleFrame = null;
                particleSprite = null;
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
                soundPromptImages = null;
                break;
            case 57:
                itemIcons = null;
                arrowIcon = null;
                break;
            case 60:
                shadePixels = null;
                break;
            case 62:
                shadePixels = null;
                targetPointer = null;
                break;
            case 63:
                shadePixels = null;
                targetPointer = null;
                break;
            case 64:
                targetPointer = null;
                break;
            case 71:
                itemIcons = null;
                arrowIcon = null;
                break;
            case 80:
                roleImages = null;
                ratingIcons = null;
                leftRightArrow = null;
                break;
            case 81:
                passMark = null;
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

    public static Image loadImage(String name) {
        // Loads /img/<name>.png. On failure it prints the error and returns null.
        Image img = null;
        try {
            img = Image.createImage("/img/" + name + ".png");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("loadImage error name =  " + name + "  /n" + e.toString());
        }
        return img;
    }

    Animation loadAction(final String name, final String[] imageNames) {
        // Loads /action/<name>.a, and the sprite frames come from the listed image names.
        return Animation.load("/action/" + name + ".a", imageNames);
    }

    public void run() {
        // Target frame time in milliseconds. Each pass sleeps for whatever is left of it.
        long frameMillis = 100;

        while (true) {
            try {
                startTime = System.currentTimeMillis();
                // animFrame does not advance on the pause screen (5), so animations resume where
                // they stopped.
                if (screen != 5) animFrame++;
                idleFrames++;
                // switch to the pause screen after a long stretch without input
                if (idleFrames > 5000 && screen != 5) {
                    screenBeforePause = screen;
                    screen = 5;
                    if (soundEnabled && backgroundMusic != null) {
                        backgroundMusic.pause();
                    }
                }
                // The key recorded by keyPressed is handled on this thread before tick, so key
                // handling, updates and the blocking repaint in flush run in a fixed order each
                // frame.
                if (keyWaiting) {
                    idleFrames = 0;
                    dispatchKey(lastKey);
                    keyWaiting = false;
                }
                tick();

                flush();
                // startTime is reused to hold the elapsed time. For example, a 30 ms frame sleeps
                // for 70 ms, and a frame of 100 ms or more does not sleep.
                startTime = System.currentTimeMillis() - startTime;
                if (startTime < frameMillis) {
                    Thread.sleep(frameMillis - startTime);
                }
            } catch (Exception e) {
                System.out.println("run Exception");
                e.printStackTrace();
            }
        }
    }

    void flush() {
        // repaint queues a paint and serviceRepaints waits for it, so the frame is drawn before
        // the caller continues.
        repaint();
        serviceRepaints();
    }

    private void resetActionFlags() {
        // Slot 4 (no action) is left set, and the stage goes back to normal play.
        for (int x = 0; x < actionFlags.length - 1; ++x) {
            actionFlags[x] = false;
        }
        actionStage = 0;
    }

    // Per-frame update of the current screen
    private void tick() {
        switch (screen) {
            case 0:
                // The first splash stays until animFrame passes 20, then the second splash (10)
                // follows. State 10 then waits the same way before the sound prompt.
                if (animFrame > 20) {
                    animFrame = 0;
                    setState((byte) 10);
                }
                break;
            case 2:
                // Wraps after passing x 238 and picks a new random value for bird2Y.
                bird2X += 2;
                if (bird2X > 238) {
                    bird2X = 0;
                    bird2Y = randomBetween(50, 158);
                }
                animTick++;
                cloudX++;
                cloudY++;
                if (cloudX > 208 || cloudY > 208) {
                    cloudX = randomBetween(0, 50);
                    cloudY = randomBetween(0, 30);
                }
                break;
            case 4:
                // Deal animation: frames with remainder 4, 8, 10 and 12 of 14 each add one group
                // for seats 3, 0, 1 and 2. Frames 4, 18, 32 and 46 give seat 3 four groups, so
                // every seat reaches 4 before frame 57.
                if (animFrame < 57) {
                    if (animFrame % 14 == 4) {
                        dealProgress[3]++;
                    } else if (animFrame % 14 == 8) {
                        dealProgress[0]++;
                    } else if (animFrame % 14 == 10) {
                        dealProgress[1]++;
                    } else if (animFrame % 14 == 12) {
                        dealProgress[2]++;
                    }
                } else if (playMode == 1) {
                    conditionsMode = 2;
                    setState((byte) 81);
                } else if (playMode == 2) {
                    scriptRow++;
                    advanceScript();
                    unloadState((byte) 4);
                    screen = 100;
                    midlet.server.startThread();
                } else {
                    setState((byte) 11);
                    midlet.server.startThread();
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
                if (!hasWinner) {
                    if (animFrame > 30) {
                        finishRound();
                    }
                } else {
                    updateParticles();
                }
                break;
            case 21:
                // Waits for the send session to finish, then keeps its success in running.
                if (activeDialog != null && !activeDialog.sending) {
                    running = activeDialog.success;
                    activeDialog = null;
                    if (running) {
                        // In layout 1 the first send only swaps in the code texts and is not
                        // counted. Other layouts count the send and mark sawDialog.
                        if (listMode == 1) {
                            Session.primaryText = pendingName;
                            Session.secondaryText = pendingValue;
                        } else {
                            sawDialog = true;
                            completedCount++;
                        }

                        listMode = 0;
                        dialogTicks = 0;
                        buildSmsPrompt(actionId - 1);
                        // All required sends are done: apply the reward for actionId, clear the
                        // counter and save the game state.
                        if (completedCount == counter) {
                            waiting = true;
                            switch (actionId) {
                                case 1:
                                    // hasSnsRequest records whether this purchase had been left
                                    // unfinished before, which handleSmsKey uses to choose the
                                    // follow-up. The stored marker is then cleared.
                                    if (savedLevel > 0) {
                                        hasSnsRequest = true;
                                    } else {
                                        hasSnsRequest = false;
                                    }
                                    try {
                                        savedLevel = 0;
                                        byte[] bs = new byte[1];
                                        bs[0] = savedLevel;
                                        writeStoreRecord(otherStoreName, 2, bs);
                                    } catch (Exception e) {
                                        System.out.println("isSNSPass err");
                                    }
                                    resultIndex = 2;
                                    roundFlags[0] = 1;
                                    // Action 1 is the story continuation purchase, so the deal
                                    // count moves past the first deal.
                                    cursorPos++;
                                    saveRecordStore();
                                    break;
                                case 2:
                                    try {
                                        savedLevel = 0;
                                        byte[] bs = new byte[1];
                                        bs[0] = savedLevel;
                                        writeStoreRecord(otherStoreName, 2, bs);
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
                                    pendingActions[cursor2] = 1;
                                    saveRecordStore();
                                    break;
                                case 6:
                                    resultIndex = 2;
                                    roundFlags[3] = 1;
                                    break;
                                case 7:
                                    resultIndex = 1;
                                    // Action 7 adds one of every item and special tile.
                                    for (int i = 0; i < ItemData.counts.length; ++i) {
                                        ItemData.counts[i]++;
                                    }
                                    break;
                                case 8:
                                    resultIndex = 0;
                                    // Actions 8 and 9 add 2000 and 5000 yuanbao, as
                                    // giftDescriptions states.
                                    ItemData.yuanbao += 2000;
                                    break;
                                case 9:
                                    resultIndex = 0;
                                    ItemData.yuanbao += 5000;
                                    break;
                                case 10:
                                    // Action 10 restores the scene's scores and restarts it from
                                    // deal 0, and resultIndex 10 picks the continue-from-here
                                    // text.
                                    resultIndex = 10;
                                    for (int i = 0; i < 4; i++) {
                                        // Restores the four totals of sceneIndex from initScores.
                                        midlet.totalScores[sceneIndex][i] = midlet.initScores[sceneIndex][i];
                                    }
                                    cursorPos = 0;
                                    saveRecordStore();
                                    break;
                            }
                            completedCount = 0;
                            packGameState();
                            try {
                                writeStoreRecord(smsChannel, 1, saveData);
                            } catch (Exception e) {
                            }
                        }

                        // Progress is saved after every successful send, so leaving and returning
                        // resumes at the same count.
                        try {
                            packSmsData();
                            writeStoreRecord("SMSNum", actionId, saveData);
                        } catch (Exception e) {
                        }
                    } else {
                        // A failed send saves nothing. running is now false, so the page shows the
                        // failure text.
                        return;
                    }
                }
                break;
            case 31:
                // drawLogoScreen halves the bounce over time: logoSpeed goes -20, -18 and so on up
                // to -2, each followed by a positive rebound, and after the rebound at -2 it
                // becomes 0, which moves on to the main menu.
                if (logoSpeed == 0) {
                    setState((byte) 1);
                }
                break;
            case 56:
                // The loader is built once per visit.
                if (loadInProgress && stateLoader == null) {
                    stateLoader = new CardSet(midlet, loadTarget);
                }
                // After the menu closes and more than 5 frames have passed, the screen's images
                // are dropped. Control then moves to loadTarget, or to screen 100 if
                // returnToScript was set.
                if (!loadInProgress && animFrame > 5) {
                    stateLoader = null;
                    loadingSprite = null;
                    loadingImages = null;
                    if (playMode == 2) {
                        advanceScript();
                    }
                    if (returnToScript) {
                        screen = 100;
                        returnToScript = false;
                    } else {
                        // loadTarget doubles as the id of the next screen.
                        screen = loadTarget;
                    }
                }
                break;
            // The script screen can run table tips or a deal animation under the script, depending
            // on scriptKeyMode and scriptBackdrop.
            case 100:
                if (scriptKeyMode == 11) {
                    updateTips();
                }
                if (scriptBackdrop == 31) {
                    // Same deal timing as state 4. When the animation ends, the next script row
                    // runs instead of a screen change.
                    if (animFrame < 57) {
                        if (animFrame % 14 == 4) {
                            dealProgress[3]++;
                        } else if (animFrame % 14 == 8) {
                            dealProgress[0]++;
                        } else if (animFrame % 14 == 10) {
                            dealProgress[1]++;
                        } else if (animFrame % 14 == 12) {
                            dealProgress[2]++;
                        }
                    } else {
                        scriptRow++;
                        advanceScript();
                    }
                }
                break;
        }
    }

    void updateTips() {
        // Every 200 frames, when nothing else is showing, a random item hint starts at x 208 and
        // scrolls 3 px left per frame until its whole width has passed the left edge.
        if (animFrame % 200 == 0 && !hintScrolling && !huShown && speechKind == 0) {
            hintScrolling = true;
            hintX = 208;
            scrollingHint = DialogText.itemHints[randomInt(DialogText.itemHints.length)];
        }

        if (hintScrolling) {
            if (hintX <= -font.stringWidth(scrollingHint)) {
                hintScrolling = false;
                scrollingHint = null;
            } else {
                hintX -= 3;
            }
        }

        idleTicks++;
        // Idle speech. From 50 to 150 idle ticks it picks from tileTaunts (kind 5); past 150 it
        // picks from waitTaunts (kind 6). Both happen only on frames divisible by 100.
        if (idleTicks > 150 && speechKind == 0 && animFrame % 100 == 0 && !huShown && !hintScrolling) {
            speaker = Math.abs(random.nextInt()) % 3;
            speechKind = 6;
            currentTip = DialogText.waitTaunts[randomInt(DialogText.waitTaunts.length)];
        }

        if (idleTicks >= 50 && idleTicks <= 150 && animFrame % 100 == 0 && speechKind == 0
                && !huShown && !hintScrolling) {
            speaker = Math.abs(random.nextInt()) % 3;
            speechKind = 5;
            currentTip = DialogText.tileTaunts[randomInt(DialogText.tileTaunts.length)];
        }

        // The item effect plays its first sequence once, one frame per tick, and then the sprite
        // and callout image are dropped.
        if (effectPlaying) {
            itemEffectTick++;
            if (itemEffectTick >= itemEffectSprite.sequences[0].frameCount) {
                itemEffectTick = 0;
                effectPlaying = false;
                itemEffectSprite = null;
                actionImage = null;
                if (scriptWaitsForItem) {
                    scriptWaitsForItem = false;
                    scriptRow++;
                    advanceScript();
                }

                // Item 8 ends the hand at once as a self-declared win: seat 0 gets 15 and each
                // other seat -5, so the changes sum to zero. The hand shown is a single text tile.
                if (itemUsed[8] ==1){
                    int[] scores = new int[4];

                    for (int i = 0; i < 4; i++) {
                        if(i==0){
                            scores[i] = 15;
                        }else{
                            scores[i] = -5;
                        }
                    }
                    CardList huTiles = new CardList();
                    huTiles.addElement(TextUtil.makeTextTile("雀神降世",5));
                    gameOver = true;
                    midlet.serverHuMJGame(1, false, huTiles, scores);

                }
            }
        }

        if (speechKind > 0) {
            speechTicks++;
            // Kinds 1..4 last speechStepTicks * 3 ticks (30 at the default 10) and then switch to state
            // 15 if discardBlocked. Kinds 5 and 6 last 20 ticks, or end at once on pause.
            if (speechKind < 5) {
                if (speechTicks > speechStepTicks * 3) {
                    speechTicks = 0;
                    speechKind = 0;
                    if (huShown) {
                        setState((byte) 15);
                    }
                }
            } else if (speechTicks > 20 || huShown) {
                speechTicks = 0;
                speechKind = 0;
            }
        }
    }

    // Steps the cursor, skipping disabled entries
    private void moveBoardCursor(int moveDir) {
        // Steps and wraps within 0..3, repeating until an enabled slot is found.
        do {
            actionCursor += moveDir;
            if (actionCursor >= 4) {
                actionCursor = 0;
            }
            if (actionCursor < 0) {
                actionCursor = 3;
            }
        } while (!actionFlags[actionCursor]);
    }

    // Shuffles the deck and picks three entries; a 9 is always moved to the middle pick
    void pickOpponents() {
        if (storyScene == 2) {
            // Scene 2 shuffles every live entry. Later scenes leave the last live entry
            // unshuffled, which is the partner kept from the previous scene.
            for (int i = 0; i < opponentPoolSize; i++) {
                int pick = randomInt(opponentPoolSize);
                int temp = opponentPool[i];
                opponentPool[i] = opponentPool[pick];
                opponentPool[pick] = temp;
            }

            // The three picks are the last three entries read from the end, so opponentPoolSize-2 becomes
            // opponentRoles[1]. Only one 9 is moved: if both outer entries hold 9, the one at
            // opponentPoolSize-1 stays. Needs opponentPoolSize >= 3.
            if (opponentPool[opponentPoolSize - 3] == 9) {
                int temp = opponentPool[opponentPoolSize - 3];
                opponentPool[opponentPoolSize - 3] = opponentPool[opponentPoolSize - 2];
                opponentPool[opponentPoolSize - 2] = temp;
            } else if (opponentPool[opponentPoolSize - 1] == 9) {
                int temp = opponentPool[opponentPoolSize - 1];
                opponentPool[opponentPoolSize - 1] = opponentPool[opponentPoolSize - 2];
                opponentPool[opponentPoolSize - 2] = temp;
            }

            for (int i = 0; i < 3; i++) {
                // opponentRoles[0] is the last live entry, [1] the one before it, and [2] the
                // third from the end.
                opponentRoles[i] = opponentPool[opponentPoolSize - (i + 1)];
            }
        } else if (storyScene == 7) {
            // Scene 7 does not shuffle: the first two deck entries face the player, with role 12
            // in the middle seat. If either outer pick is 9, it swaps into the middle and 12 moves
            // out.
            opponentRoles[0] = opponentPool[0];
            opponentRoles[1] = 12;
            opponentRoles[2] = opponentPool[1];

            if (opponentRoles[0] == 9) {
                int temp = opponentRoles[0];
                opponentRoles[0] = opponentRoles[1];
                opponentRoles[1] = temp;
            } else if (opponentRoles[2] == 9) {
                int temp = opponentRoles[2];
                opponentRoles[2] = opponentRoles[1];
                opponentRoles[1] = temp;
            }
        } else {
            // Only the first opponentPoolSize-1 entries are shuffled. opponentPool[opponentPoolSize-1], the first
            // pick, keeps its place unless the 9 swap moves it.
            for (int i = 0; i < opponentPoolSize - 1; i++) {
                int pick = randomInt(opponentPoolSize - 1);
                int temp = opponentPool[i];
                opponentPool[i] = opponentPool[pick];
                opponentPool[pick] = temp;
            }

            if (opponentPool[opponentPoolSize - 3] == 9) {
                int temp = opponentPool[opponentPoolSize - 3];
                opponentPool[opponentPoolSize - 3] = opponentPool[opponentPoolSize - 2];
                opponentPool[opponentPoolSize - 2] = temp;
            } else if (opponentPool[opponentPoolSize - 1] == 9) {
                int temp = opponentPool[opponentPoolSize - 1];
                opponentPool[opponentPoolSize - 1] = opponentPool[opponentPoolSize - 2];
                opponentPool[opponentPoolSize - 2] = temp;
            }

            for (int i = 0; i < 3; i++) {
                opponentRoles[i] = opponentPool[opponentPoolSize - (i + 1)];
            }
        }
    }

    void drawCenteredText(Graphics graphics, String text, int y) {
        // Anchor 20 is TOP | LEFT. The x value centres the string's width within 208 px.
        graphics.drawString(text, (208 - font.stringWidth(text)) / 2, y, 20);
    }

    void drawImageBottomLeft(Graphics graphics, Image image) {
        // Keeps a 2 px margin from the left and bottom edges, which is where the left soft-key
        // label goes.
        graphics.drawImage(image, 2, 208 - image.getHeight() - 2, 0);
    }

    void drawImageBottomRight(Graphics graphics, Image image) {
        graphics.drawImage(image, 208 - image.getWidth() - 2,
                208 - image.getHeight() - 2, 0);
    }

    void drawLoadingScreen(Graphics graphics) {
        graphics.setColor(0x5CD8ED);
        graphics.fillRect(0, 0, 208, 208);

        loadingSprite.drawFrame(graphics,
                loadingSprite.sequences[0].frames[animFrame % loadingSprite.sequences[0].frameCount], 104, 104);

        graphics.drawImage(loadingImages[0],
                104 - loadingImages[0].getWidth() + 10, 128, 0);

        // The number of dots cycles from 0 to 6 over seven frames.
        for (int i = 0; i < animFrame % 7; i++) {
            graphics.drawImage(loadingImages[1],
                    114 + loadingImages[1].getWidth() * i, 138, 0);
        }
    }

    void drawTitleScreen(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, 208, 208);
        // Same drawing as drawSplashScreen. The picture differs because states 0 and 10 load
        // different splash images into splashImage.
        graphics.drawImage(splashImage, (208 - splashImage.getWidth()) / 2,
                (208 - splashImage.getHeight()) / 2, 0);
    }

    void drawSplashScreen(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, 208, 208);
        graphics.drawImage(splashImage, (208 - splashImage.getWidth()) / 2,
                (208 - splashImage.getHeight()) / 2, 0);
    }

    private void handleSoundPromptKey(int key) {
        switch (key) {
            // Both keys release backgroundImage2 and move on through screen 56 to screen 31; only
            // soundEnabled differs.
            case 6:
                soundEnabled = true;
                backgroundImage2 = null;
                loadTarget = 31;
                setState((byte) 56);
                break;
            case 7:
                soundEnabled = false;
                backgroundImage2 = null;
                loadTarget = 31;
                setState((byte) 56);
                break;
        }
    }

    private void drawSoundPrompt(Graphics graphics) {
        graphics.drawImage(soundPromptImages[0], 0, 0, 0);
        graphics.setColor(0);
        drawCenteredText(graphics, "是否开启音乐", (208 - fontHeight) / 2);
        // The left label goes with key 6, which turns sound on, and the right label with key 7,
        // which turns it off.
        GraphicsUtil.drawOutlinedString(graphics, "开启", 2, 208 - fontHeight - 2, 0xFFFFFF, 0);
        GraphicsUtil.drawOutlinedString(graphics, "关闭", 208 - font.stringWidth("关闭") - 2,
                208 - fontHeight - 2, 0xFFFFFF, 0);
    }

    void handleLogoDropKey(int key) {
    }

    void drawLogoScreen(Graphics graphics) {
        graphics.setClip(0, 0, 208, 208);
        graphics.drawImage(backgroundImage2, 0, 0, 0);
        graphics.drawImage(mainMenuImages[2], (208 - mainMenuImages[2].getWidth()) / 2, 0, 0);

        // Drop in, then bounce with decreasing amplitude
        if (logoY <= 84) {
            logoY += 10;
        } else {
            // Each paint after the drop adds logoSpeed and flips its sign. After each upward move
            // the speed shrinks by 2. For example -20 lifts the logo 20 px, +20 brings it back,
            // and the next lift is 18 px.
            logoY += logoSpeed;
            logoSpeed = -logoSpeed;
            if (logoSpeed < 0) {
                logoSpeed += 2;
            }
        }

        logoSprite.drawFrame(graphics,
                logoSprite.sequences[0].frames[animFrame % logoSprite.sequences[0].frameCount], 104, logoY);
    }

    private void handleMainMenuKey(int key) {
        switch (level) {
            case 0:
                switch (key) {
                    // The cursor wraps over seven entries, matching the seven rows cut from
                    // mainMenuLabels.
                    case 3:
                    case 52:
                        mainMenuCursor--;
                        if (mainMenuCursor < 0) {
                            mainMenuCursor = 6;
                        }
                        break;
                    case 4:
                    case 54:
                        mainMenuCursor++;
                        if (mainMenuCursor > 6) {
                            mainMenuCursor = 0;
                        }
                        break;
                    case 5:
                    case 6:
                    case 53:
                        // Every menu choice sets backScreen to 1, so the sub-screens return
                        // through the loading screen, which reloads the menu assets.
                        backScreen = 1;
                        switch (mainMenuCursor) {
                            case 0:
                                try {
                                    // Record 2 of the other store holds an unfinished paid action.
                                    // A positive value reopens that purchase instead of starting
                                    // play.
                                    readStoreRecord(otherStoreName, 2);
                                    if (saveData != null) {
                                        savedLevel = saveData[0];
                                    }
                                } catch (Exception e) {
                                }
                                if (savedLevel > 0) {
                                    actionId = savedLevel;
                                    setState((byte) 21);
                                } else {
                                    // The first time, the opening script is played on the scene
                                    // map. Afterwards the story menu offers to replay or continue.
                                    if (openingDone == 0) {
                                        playMode = 2;
                                        loadTarget = 2;
                                        setState((byte) 56);
                                    } else {
                                        playMode = 0;
                                        setState(SCREEN_STORY_END);
                                    }
                                }
                                break;
                            case 1:
                                // Free mode needs roundFlags[2]. Otherwise an alert explains, and
                                // confirming it (pendingAction 1) opens purchase action 3.
                                if (roundFlags[2] == 1) {
                                    playMode = 1;
                                    setState(SCREEN_FREE_MODE_MENU);
                                } else {
                                    alertLines[0] = "自由模式未开启";
                                    alertReturnScreen = 1;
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
                                // The exit prompt is drawn over the menu, so screen is set
                                // directly and the menu images stay loaded.
                                screen = 111;
                                exitPrompt = "是否结束游戏";
                                exitChoice = 0;
                                break;
                        }
                        break;
                }
                break;
            case 1:
                switch (key) {
                    case 5:
                    case 53:
                        // At level 1 only select closes the completed-story panel.
                        level = 0;
                        break;
                }
                break;
        }
    }

    void drawMenuScreen(Graphics graphics) {
        graphics.setClip(0, 0, 208, 208);
        graphics.drawImage(backgroundImage2, 0, 0, 0);
        graphics.drawImage(mainMenuImages[2],
                (208 - mainMenuImages[2].getWidth()) / 2, 0, 0);

        logoSprite.drawFrame(graphics,
                logoSprite.sequences[0].frames[animFrame % logoSprite.sequences[0].frameCount],
                104, 119);

        int bottomY = 208 - mainMenuImages[0].getHeight() - 5;

        graphics.drawImage(mainMenuImages[0],
                (208 - mainMenuImages[0].getWidth()) / 2 + 3, bottomY, 0);

        int tileX = (208 - mainMenuLabels.getWidth()) / 2;
        // mainMenuLabels is cut into seven rows of height / 7, one per mainMenuCursor.
        GraphicsUtil.drawImageFrame(graphics, mainMenuLabels, mainMenuCursor,
                mainMenuLabels.getWidth(), mainMenuLabels.getHeight() / 7, 0, tileX, bottomY + 8);

        // The side arrows move 2 px outward on three of every four frames.
        int bounce = animFrame % 4 == 0 ? 0 : 2;
        graphics.drawImage(mainMenuImages[1], 44 - mainMenuImages[1].getWidth() - bounce, bottomY + 10, 0);
        GraphicsUtil.drawImageWithTransform(graphics, mainMenuImages[1], 164 + bounce, bottomY + 10, 2);

        if (level > 0) {
            int boxWidth = 198;
            int boxHeight = 60;
            int boxY = (208 - boxHeight) / 2 - 10;

            drawPanel(graphics, (208 - boxWidth) / 2, boxY,
                    boxWidth, boxHeight, 0, -1);
            drawCenteredText(graphics, "剧情模式已完成", boxY + 20);
        }
    }

    private void handleTutorialPromptKey(int key) {
        switch (key) {
            // Key 6 starts the tutorial on the script screen. Key 7 skips it and starts the story
            // at scene 1 on the scene map.
            case 6:
                sceneIndex = 0;
                loadTarget = 100;
                setState((byte) 56);
                break;
            case 7:
                playMode = 0;
                storyScene = 1;
                loadTarget = 2;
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
        drawCenteredText(graphics, "是否进行教程", y + (height - this.fontHeight) / 2);
    }

    private void handleFreeModeMenuKey(int key) {
        switch (level) {
            case 0:
                switch (key) {
                    case 1:
                    case 56:
                        freeMenuCursor--;
                        if (freeMenuCursor < 0) {
                            freeMenuCursor = 1;
                        }
                        return;
                    case 2:
                    case 50:
                        freeMenuCursor++;
                        if (freeMenuCursor > 1) {
                            freeMenuCursor = 0;
                        }
                        return;
                    case 5:
                    case 6:
                    case 53:
                        // Cursor 0 opens the introduction, and cursor 1 loads any saved free-mode
                        // match before deciding where to go.
                        if (freeMenuCursor == 0) {
                            setState((byte) 97);
                        } else {
                            // Load errors are ignored. freeGameSaved then decides: 1 shows the level 1
                            // prompt, anything else moves on with loadTarget 80.
                            try {
                                loadRecordStore();
                                readStoreRecord(freeStoreName, 1);
                                if (saveData != null) {
                                    unpackRoundState();
                                }
                            } catch (Exception e) {
                            }
                            if (freeGameSaved == 1) {
                                level = 1;
                            } else {
                                loadTarget = 80;
                                setState((byte) 56);
                            }
                        }
                        return;
                    case 7:
                        loadTarget = SCREEN_MAIN_MENU;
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
                        // Continuing a saved match goes straight to the table setup (8) with the
                        // restored scores, roles and dealer.
                        loadTarget = 8;
                        setState((byte) 56);
                        return;
                    case 7:
                        // Declining the saved match asks for confirmation at level 2 before the
                        // save is discarded.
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
                        // Confirming at level 2 clears freeGameSaved before moving on with loadTarget 80.
                        freeGameSaved = 0;
                        loadTarget = 80;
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

    void paintFreeModeMenu(Graphics g) {

        int i;
        g.setColor(0xbbe8f0);
        g.fillRect(0, 0, 208, 208);

        int menuItemHeight = 40;
        int startY = 104 - menuItemHeight;

        for (i = 0; i < 2; i++) {
            if (i == freeMenuCursor) {
                int highlightWidth = 140;

                drawFramed(g, (208 - highlightWidth) / 2, startY + menuItemHeight * freeMenuCursor,
                        highlightWidth, menuItemHeight, 0x104d7e);
                g.setColor(0xfcbf0e);
            } else {
                g.setColor(0x000000);
            }
            // menuItemImage holds both labels stacked. Row i takes the half of the image height
            // starting at i times that half.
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
            drawImageBottomLeft(g, buttonLabels[4]);
            drawImageBottomRight(g, buttonLabels[7]);
        }
    }

    private void handleFreeModeIntroKey(int keyCode) {
        switch (keyCode) {
            case 6:
            {
                // 翻页，到末尾后回到开头
                if (scrollOffset + pageSize >= introLines.length) {
                    // For example, with the 20 intro lines and 5 per page, offsets go 0, 5, 10, 15
                    // and then wrap to 0.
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

    void paintFreeModeIntro(Graphics g) {

        int i;
        g.setColor(0xbbe8f0);
        g.fillRect(0, 0, 208, 208);
        int currentY = fontHeight + 10;
        g.drawImage(titleImage, (208 - titleImage.getWidth()) / 2, 0, 0);
        int panelHeight = 130;
        int panelWidth = 208;
        drawPanel(g, (208 - panelWidth) / 2, currentY, panelWidth, panelHeight, 0, 1);
        g.setColor(0x0000000);

        // end is clamped to introLines.length, so the last page may hold fewer than pageSize lines.
        int end = scrollOffset + pageSize > introLines.length ? introLines.length : scrollOffset + pageSize;
        for (i = scrollOffset; i < end; i++) {
            drawCenteredText(g, introLines[i], currentY + 10 + (fontHeight + 4) * (i - scrollOffset));
        }
    }

    void handleRoleKey(int keyCode) {
        int k;
        switch (level) {
            case 0:
                switch (keyCode) {
                    case 3:
                    case 52: {
                        // The cursor wraps over 12 roles, the length of pendingActions, roleCleared
                        // and rolePicked.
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
                        // A locked role opens the level 2 prompt instead of being picked.
                        if (pendingActions[cursor2] == 0) {
                            level = 2;
                        } else {
                            // A role with roleCleared 1 is refused while clearedRoleCount is below 12.
                            // The early return skips selection, and screen changes to the alert.
                            if (roleCleared[cursor2] == 1 && clearedRoleCount < 12) {
                                softKeysShown = false;
                                alertLines[0] = "自由模式未完成";
                                alertLines[1] = "请选择其他角色";
                                alertReturnScreen = 0x50;
                                flush();
                                // 0x49 is the alert screen 73 and 0x50 is this role screen 80.
                                // screen is set directly so the role images stay loaded behind the
                                // alert.
                                screen = 0x49;
                                return;
                            }

                            // 已解锁 没选过
                            if (rolePicked[cursor2] == 0) {
                                pickedRoleCount++;
                                rolePicked[cursor2] = 1;
                                // chosenRoles is filled in pick order. The third pick moves to
                                // level 1 to confirm.
                                chosenRoles[pickedRoleCount - 1] = cursor2;
                                if (pickedRoleCount == 3) {
                                    level = 1;
                                }
                            }//选过了
                            else {
                                softKeysShown = false;
                                alertLines[0] = "您已选择该人物";
                                alertLines[1] = "请继续选择其他人物";
                                alertReturnScreen = 0x50;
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
                        // On confirm, a 9 in either outer slot swaps into the middle, as
                        // pickOpponents does for the story.
                        if (chosenRoles[0] == 0x9) {
                            byte temp = chosenRoles[0];
                            chosenRoles[0] = chosenRoles[1];
                            chosenRoles[1] = temp;
                        } else if (chosenRoles[2] == 0x9) {
                            byte temp = chosenRoles[2];
                            chosenRoles[2] = chosenRoles[1];
                            chosenRoles[1] = temp;
                        }
                        loadTarget = 2;
                        setState(SCREEN_LOADING);
                        break;
                    case 7:
                        level = 0;
                        // Clears the flag of every picked role so all 12 become selectable again,
                        // then empties chosenRoles and pickedRoleCount.
                        for (k = 0; k < 3; k++) {
                            pickedRoleCount = 0;
                            rolePicked[chosenRoles[k]] = 0;
                            chosenRoles[k] = 0;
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
                        softKeysShown = false;
                        this.cursorIndex2 = 0;
                        // 0x16 is the unlock dialog screen 22, drawn over this screen so its
                        // images stay loaded.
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
        g.drawImage(roleImages[3], (208 - roleImages[3].getWidth()) / 2, 2, 0);
        int starty = 30;
        g.drawImage(leftRightArrow, 208 - leftRightArrow.getWidth() - 2, 2, 0);
        GraphicsUtil.drawImageWithTransform(g, leftRightArrow, 2, 2, 2);
        drawPanel(g, panelX, starty, PANEL_WIDTH, PANEL_HEIGHT, 0, -1);

        // roleImages[1] is a strip of 13 equal frames side by side. Frame cursor2 is the role
        // portrait, and the same frame width is used below for the picked roles.
        k3 = roleImages[1].getWidth() / 13;
        k4 = roleImages[1].getHeight() / 1;
        GraphicsUtil.drawClippedTransformedImage(g, roleImages[1], k3 * cursor2, 0,
                k3, roleImages[1].getHeight(), 0, 104 - k3 - 5, starty + 10);

        g.drawString(characterNames[(int) cursor2], 104 + 5, starty + 10 + 10, 0);
        g.drawString("魅力", panelX + 10 + 5, starty + 15 + k4, 0);
        // 智慧
        g.drawString("智慧", 104 + 5, starty + 15 + k4, 0);
        //取胜牌式
        g.drawString("取胜牌式", panelX + 10 + 5, starty + 24 + k4 + 15, 0);
        g.drawString(": " + handNames[(int) cursor2], panelX + 10 + 5 + charWidth * 4, starty + 24 + k4 + 15, 0);
        // 解锁状态
        if (pendingActions[(int) cursor2] == 0) {
            g.drawImage(roleImages[2], 208 - roleImages[2].getWidth() - 10, starty + 50, 0);
        } else {
            if (roleCleared[(int) cursor2] == 1) {
                // A roleRatings row gives the icon counts: column 0 beside 魅力 and column 1 beside
                // 智慧. They are drawn only for unlocked roles with roleCleared 1.
                for (k2 = 0; k2 < (int) roleRatings[(int) cursor2][0]; k2++) {
                    g.drawImage(ratingIcons[0], panelX + 10 + 5 + charWidth * 2 + ratingIcons[0].getWidth() * k2, starty + 10 + k4 + 10, 0);
                }
                for (k2 = 0; k2 < (int) roleRatings[(int) cursor2][1]; k2++) {
                    g.drawImage(ratingIcons[1], 104 + 5 + charWidth * 2 + ratingIcons[1].getWidth() * k2, starty + 10 + k4 + 10, 0);
                }
            }
        }

        // 3个选择栏
        k = (208 - roleImages[0].getWidth() * 3 + 2) / 2;
        for (k2 = 0; k2 < 3; k2++) {
            g.drawImage(roleImages[0], k + (roleImages[0].getWidth() + 1) * k2, starty + PANEL_HEIGHT, 0);
        }
        // 画已选人物
        for (k2 = 0; k2 < (int) pickedRoleCount; k2++) {
            GraphicsUtil.drawClippedTransformedImage(g, roleImages[1], k3 * chosenRoles[k2], 0, k3, k4, 0, k + 3 + (roleImages[0].getWidth() + 1) * k2, starty + PANEL_HEIGHT + 3);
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
                for (k4 = 0; k4 < alertLines.length; k4++) {
                    drawCenteredText(g, "您还没有解锁人物", k2 + 10 + 20);
                    drawCenteredText(g, "不能进行自由模式", k2 + 10 + 20 + 24);
                }
            }
            if (softKeysShown) {
                drawImageBottomLeft(g, buttonLabels[4]);
                drawImageBottomRight(g, buttonLabels[7]);
            }
        }

    }

    void handleUnlockKey(int keyCode) {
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
                softKeysShown = true;
                // Row 0 (unlock all) becomes paid action 4 and row 1 (unlock this role) becomes
                // paid action 5.
                actionId = 4 + cursorIndex2;
                setState((byte) 21);
                break;
            case 7:
                // softKeysShown is restored so the role screen shows its soft keys again after
                // returning to it.
                softKeysShown = true;
                level = 0;
                // Returns to the role screen by setting screen directly, because its images were
                // never unloaded.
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
        // Any bgColor other than -1 makes drawPanel fill white, so this value draws the same as 0.
        drawPanel(g, dialogX, dialogY, dialogWidth, dialogHeight, -268435457, -1);
        int textY = dialogY + (dialogHeight - (fontHeight + 2) * 2) / 2;

        g.setColor(0xfff000);
        g.fillRect(dialogX + 10, textY - 2 + (cursorIndex2 == 0 ? 0 : fontHeight + 4), dialogWidth - 20, fontHeight + 4);
        g.setColor(0x000000);
        drawCenteredText(g, "全部解锁", textY);
        drawCenteredText(g, "解锁此人", textY + fontHeight + 4);
        drawImageBottomLeft(g, buttonLabels[4]);
        drawImageBottomRight(g, buttonLabels[7]);
    }


    /**
     * 主菜单按键处理
     */
    private void handleStoryEndKey(int keyCode) {
        switch (level) {
            case 0:
                switch (keyCode) {
                    case 1:
                    case 56:
                        // 上
                        storyMenuCursor--;
                        if (storyMenuCursor < 0) {
                            storyMenuCursor = 1;
                        }
                        return;
                    case 2:
                    case 50:
                        // 下
                        storyMenuCursor++;
                        if (storyMenuCursor > 1) {
                            storyMenuCursor = 0;
                        }
                        return;
                    case 6:
                    case 5:
                    case 53: {
                        // Cursor 0 asks to reset the records and replay. Cursor 1 continues the
                        // story unless it is finished.
                        if (storyMenuCursor == 0) {
                            // 确认是否清空记录
                            level = 1;
                            return;
                        }
                        // 剧情模式已完成
                        if (storyScene > 7) {
                            level = 2;
                            return;
                        }
                        loadTarget = 2;
                        setState(SCREEN_LOADING);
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

                        // Scores, deck and item counts are reset before storyScene, openingDone and
                        // playMode are set, and packStoryProgress runs last so it sees the new values.
                        initGame();
                        resetRecords();
                        storyScene = 1;
                        openingDone = 0;
                        playMode = 2;

                        // A save failure is only printed; the reset still continues to SCREEN_LOADING
                        // with loadTarget 2.
                        try {
                            packStoryProgress();
                            writeStoreRecord(this.otherStoreName, 1, this.saveData);
                            saveRecordStore();
                        } catch (Exception e) {
                            System.out.println("replay err");
                        }
                        loadTarget = 2;
                        setState(SCREEN_LOADING);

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
    void paintStoryEndMenu(Graphics g) {
        int i;

        g.drawImage(backgroundImage2, 0, 0, 0);

        int menuItemHeight = 40;
        int startY = 104 - menuItemHeight;
        for (i = 0; i < 2; i++) {
            if (i == storyMenuCursor) {
                int highlightWidth = 140;
                drawFramed(g, (208 - highlightWidth) / 2, startY + menuItemHeight * storyMenuCursor,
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
            drawImageBottomLeft(g, buttonLabels[4]);
            drawImageBottomRight(g, buttonLabels[7]);
        }
    }


    void handleWinConditionsKey(int keyCode) {
        switch (keyCode) {
            case 5:
            case 53:
                // conditionsMode picks the follow-up. Values 0 and 2 go to state 11, and 2 also starts
                // midlet.server. Value 1 shows the clear or fail message depending on matchWon
                // and resets conditionsMode to 0.
                if (conditionsMode == 0) {
                    setState((byte) 11);
                } else if (conditionsMode == 1) {
                    if (matchWon) {
                        splitLines(DialogText.clearMessage);
                    } else {
                        splitLines(DialogText.failMessage);
                    }
                    conditionsMode = 0;
                    setState((byte) 0x4f);
                } else if (conditionsMode == 2) {
                    setState((byte) 11);
                    midlet.server.startThread();
                }
                return;
        }
    }

    void paintWinConditions(Graphics g) {
        drawGame(g);
        int dialogWidth = 198;
        int dialogHeight = 160 - 10;
        int dialogY = (208 - dialogHeight) / 2 - 10;
        int dialogX = (208 - dialogWidth) / 2;
        drawPanel(g, dialogX, dialogY, dialogWidth, dialogHeight, -268435457, -1);
        drawIconBox(g, 77, dialogY + (dialogHeight - (10 + 10)), buttonLabels[4]);
        g.drawImage(arrowImages[0], (208 - arrowImages[0].getWidth()) / 2, dialogY + 15, 0);
        int startY = dialogY + arrowImages[0].getHeight() + 20;
        for (int i = 0; i < 3; i++) {
            drawCenteredText(g, handNames[(int) chosenRoles[i]], startY + i * (fontHeight + 2));
        }
        g.setColor(0x000000);
        drawCenteredText(g, "金钱最多", startY + 3 * (fontHeight + 2));
        for (int i = 0; i < 3; i++) {
            // A coin is drawn on the row of each picked role whose rolePatternMet entry is 1, level
            // with its handNames line.
            if (rolePatternMet[i] == 1) {
                g.drawImage(passMark, 94, startY + i * (fontHeight + 2), 0);
            }
        }
    }

    /**
     * 初始化游戏
     */
    void initGame() {
        // 初始化所有人的分数
        for (int i = 0; i < midlet.initScores.length; i++) {
            // Copies each scene's starting scores into its running totals.
            for (int j = 0; j < 4; j++) {
                midlet.totalScores[i][j] = midlet.initScores[i][j];
            }
        }
        opponentPoolSize = 12;
        opponentPool = new int[opponentPoolSize];
        // opponentPool starts as the identity order 0 to 11, one entry per role. opponentPoolSize counts
        // how many leading entries are still live.
        for (int i = 0; i < 12; i++) {
            opponentPool[i] = i;
        }
        cursorPos = 0;
    }

    void resetRecords() {
        // Zeroes every item count and the yuanbao, then saves that to record 1 of the game-state
        // store. roundFlags are saved unchanged.
        for (int i = 0; i < ItemData.counts.length; i++) {
            ItemData.counts[i] = 0;
        }
        ItemData.yuanbao = 0;
        packGameState();
        try {
            writeStoreRecord(smsChannel, 1, saveData);
        } catch (Exception e) {
        }
    }

    void handleStoryProgressKey(int keyCode) {
        if (playMode == 1) {
            // In free mode, key 6 returns to role choice and key 7 to the main menu.
            switch (keyCode) {
                case 6: {
                    // freeGameSaved is reset before packing so the saved round data holds freeGameSaved 0. A
                    // failed save is ignored and the state change still happens.
                    freeGameSaved = 0;
                    packRoundState();

                    try {
                        writeStoreRecord(freeStoreName, 1, saveData);
                    } catch (Exception e) {
                    }
                    setState((byte) 80);
                    return;
                }
                case 7: {
                    // Same save as the key 6 case. The difference is that this path returns
                    // through SCREEN_LOADING with loadTarget 1 instead of state 80.
                    freeGameSaved = 0;
                    packRoundState();
                    try {
                        writeStoreRecord(freeStoreName, 1, saveData);
                    } catch (Exception e) {
                    }
                    loadTarget = 1;
                    setState(SCREEN_LOADING);
                    return;
                }
            }
            return;
        }
        if (this.playMode == 0) {
            if (matchWon) {
                if (level < 1) {
                    switch (keyCode) {
                        case 5:
                        case 53:
                            // First select after a story win: unlock roles, shrink the deck and
                            // move to the next scene. The second select shows the messages and
                            // returns to the map.
                            level++;
                            if (storyScene == 7) {
                                newFreeRoleCount = 0;
                                newFreeRoles = new byte[2];
                                // This round takes the first two deck entries instead of the tail.
                                // As in the other branch, only roles not already unlocked are
                                // counted into newFreeRoles.
                                for (int j = 0; j < newFreeRoles.length; j++) {
                                    if (pendingActions[opponentPool[j]] == 0) {
                                        pendingActions[opponentPool[j]] = 1;
                                        newFreeRoleCount++;
                                        newFreeRoles[newFreeRoleCount - 1] = (byte) opponentPool[j];
                                    }
                                }
                                opponentPoolSize -= 2;
                                storyScene++;
                                // Only this branch raises scenesUnlocked, and only when the new
                                // storyScene is higher, so scenesUnlocked never decreases here.
                                if (storyScene > this.scenesUnlocked) {
                                    this.scenesUnlocked = storyScene;
                                }
                                cursorPos = 0;
                            } else {
                                // 找出当前座位分数最高的一项（第1到第3项）
                                int max = 0;
                                int bestColumn = 1;
                                // Column 0 is skipped. The search covers columns 1 to 3 and starts
                                // with bestColumn = 1. Only a strictly greater score moves bestColumn, so on a tie
                                // the lower column wins.
                                max = midlet.totalScores[this.sceneIndex][1];
                                for (int j = 2; j < 4; j++) {
                                    if (midlet.totalScores[this.sceneIndex][j] > max) {
                                        max = midlet.totalScores[this.sceneIndex][j];
                                        bestColumn = j;
                                    }
                                }
                                // bestColumn selects one of the last three deck entries: column 1 maps to
                                // opponentPool[opponentPoolSize - 1] and column 3 to opponentPool[opponentPoolSize -
                                // 3]. With opponentPoolSize 12 and bestColumn = 2, partnerRole is opponentPool[10].
                                this.partnerRole = opponentPool[this.opponentPoolSize - bestColumn];
                                newFreeRoleCount = 0;
                                newFreeRoles = new byte[3];
                                // Marks the three roles at the deck tail as unlocked. newFreeRoles
                                // receives only those that were still 0, in tail order, so
                                // newFreeRoleCount ranges from 0 to 3 and unused newFreeRoles slots stay 0.
                                for (int j = 0; j < 3; j++) {
                                    if (pendingActions[opponentPool[this.opponentPoolSize - (j + 1)]] == 0) {
                                        pendingActions[opponentPool[this.opponentPoolSize - (j + 1)]] = 1;
                                        newFreeRoleCount++;
                                        newFreeRoles[newFreeRoleCount - 1] = (byte) opponentPool[this.opponentPoolSize - (j + 1)];
                                    }
                                }
                                System.out.println("passRoleNums11111=" + newFreeRoleCount);
                                // Copies the chosen role into the lowest of the three tail slots
                                // before the deck shrinks by two, so the chosen role stays live.
                                // From opponentPoolSize 12 with bestColumn = 2, opponentPool[9] takes
                                // opponentPool[10] and opponentPoolSize becomes 10, leaving index 9 as the
                                // last live entry.
                                opponentPool[this.opponentPoolSize - 3] = opponentPool[this.opponentPoolSize - bestColumn];
                                this.opponentPoolSize -= 2;
                                this.storyScene++;
                                cursorPos = 0;
                            }
                            break;
                    }
                } else {
                    switch (keyCode) {
                        case 5:
                        case 53:
                            unlockNoticePending = true;
                            // If any roles were newly unlocked, their names fill dialogLines and
                            // level goes to 0. Otherwise one message is built from
                            // levelNames[storyScene - 1] (the champion's text past the last scene) and
                            // level becomes 1. By this point the first key press has already
                            // incremented storyScene.
                            if (newFreeRoleCount > 0) {
                                String[] lines = new String[newFreeRoleCount];
                                for (int j = 0; j < lines.length; j++) {
                                    lines[j] = characterNames[newFreeRoles[j]] + "自由模式已开启";
                                }
                                this.dialogLines = lines;
                                level = 0;
                            } else {
                                level = 1;
                                splitLines(this.storyScene > 7 ? "您获得了麻将大赛冠军" : levelNames[this.storyScene - 1] + "已解锁");
                            }
                            // saveRecordStore runs on both paths before leaving through SCREEN_LOADING
                            // with loadTarget 2.
                            saveRecordStore();
                            loadTarget = 2;
                            setState(SCREEN_LOADING);
                            break;
                    }
                }
            } else {
                if (level < 1) {
                    switch (keyCode) {
                        case 5:
                        case 53:

                            level++;
                            // First select after a loss shows the game-over line. The next opens
                            // purchase action 10, which restores the scene's scores.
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

	void paintStoryProgress(Graphics g) {
		drawGame(g);
		int w = 208;

		if (playMode == 1) {
			int h = 150;
			int y = (208 - h) / 2 - 15;
			drawPanel(g, (208 - w) / 2, y, w, h, 0, 1);
			g.setColor(0);
			// In free mode the lines come from splitLines on the clear or fail message.
			for (int i = 0; i < this.dialogLines.length; i++) {
				drawCenteredText(g, this.dialogLines[i], y + 25 + i
						* (this.fontHeight + 2));
			}
		} else if (playMode == 0) {
			if (this.level == 0) {
				// currentText holds the taunt chosen by settleGame or finishRound.
				drawDialog(g, this.currentText, 0, null);
			} else if (this.level == 1) {
				int h = 70;
				int y = (208 - h) / 2 - 10;
				drawPanel(g, (208 - w) / 2, y, w, h, 0, -1);
				g.setColor(0);
				if (this.matchWon) {
					if (storyScene > 7) {
						drawCenteredText(g, "您获得了麻将大赛冠军", y + 25);
					} else {
						drawCenteredText(g, "您和" + this.characterNames[this.partnerRole]
								+ "成功晋级", y + 25);
					}
				} else {
					drawCenteredText(g, "挑战失败", y + 25);
				}
			}
		}
	}

	private void handleSceneMapKey(int keyCode) {
		if (this.unlockNoticePending) {
			switch (keyCode) {
			// While unlockNoticePending is set, the first press raises level from 0 to 1 and shows the
			// unlock text. The second press raises it past 1 and clears the flag.
			case 5:
			case 53:
				if (storyScene > 7) {
					this.unlockNoticePending = false;
					setState((byte) 29);
				} else {
					level++;
					if (this.level == 1) {
						splitLines(this.levelNames[storyScene - 1] + "已解锁");
					}
					if (this.level > 1) {
						this.unlockNoticePending = false;
					}
				}
				return;
			default:
				break;
			}
		} else {
			switch (keyCode) {
			case 3:
			case 52:
				if (playMode == 1) {
					// The seat wraps within 0 to scenesUnlocked - 1.
					sceneIndex--;
					if (sceneIndex < 0) {
						sceneIndex = (byte) (this.scenesUnlocked - 1);
					}
				}
				break;
			case 4:
			case 54:
				if (playMode == 1) {
					sceneIndex++;
					if (sceneIndex > (byte) (this.scenesUnlocked - 1)) {
						sceneIndex = 0;
					}
				}
				break;
			case 6:
				// In the opening, a type-10 row asks about the tutorial. Key 6 enters it through
				// the loading screen, and key 7 skips it by stepping past the row.
				if (playMode == 2) {
					if (this.scriptRowType == 10) {
						this.sceneIndex = 0;
						this.loadTarget = 100;
						setState((byte) 56);
					} else {
						advanceScript();
					}
					return;
				}
			// Key 6 falls through to this case whenever playMode is not 2.
			case 5:
			case 53:
				if (playMode == 2) {
					if (this.scriptRowType != 10) {
						advanceScript();
					}
				} else if (playMode == 0) {
					// Scene 7 runs the final-round script before play; its type-27 row clears
					// finalScriptRunning and loads the table.
					if (storyScene == 7 && !this.finalScriptRunning) {
						this.finalScriptRunning = true;
						startScript(new DialogueScript().finalRoundScript);
					}
					if (this.finalScriptRunning) {
						advanceScript();
					} else if (storyScene > 0) {
						this.loadTarget = 8;
						setState((byte) 56);
					}
				} else if (this.scenesUnlocked > 0) {
					this.loadTarget = 8;
					setState((byte) 56);
				}
				break;
			case 7:
				if (playMode != 2) {
					this.loadTarget = 1;
					setState((byte) 56);
				} else if (this.scriptRowType == 10) {
					this.scriptRow++;

					advanceScript();
				}
				break;
			}
		}
	}

	private void paintSceneMap(Graphics g) {
		g.drawImage(this.mapImage, 0, 0, 0);
		int sceneCount = this.sceneLockPositions.length;

		// The last openScenes entries of sceneLockPositions are selectable. Entry count-1-seat belongs to
		// seat, so seat 0 is the final entry.
		byte openScenes = storyScene;
		if (playMode == 1) {
			openScenes = this.scenesUnlocked;
		}

		// Non-selectable tiles draw the right half of lockImages[1], while selectable ones draw
		// the left half.
		for (int i = 0; i < sceneCount - openScenes; i++) {
			g.drawImage(this.lockImages[0], this.sceneLockPositions[i][0],
					this.sceneLockPositions[i][1], 0);
			GraphicsUtil.drawClippedTransformedImage(g, this.lockImages[1],
					this.lockImages[1].getWidth() / 2, 0, this.lockImages[1]
							.getWidth() / 2, this.lockImages[1].getHeight(), 0,
					this.sceneLockPositions[i][0] + 4, this.sceneLockPositions[i][1]);
		}

		// Entries from count - openScenes onward are the open scenes, drawn unlocked.
		for (int i = sceneCount - openScenes; i < sceneCount; i++) {
			// The selected seat is skipped here and drawn below with sceneThumbImages at its hand
			// position instead.
			if (sceneCount - 1 - i != sceneIndex) {
				g.drawImage(this.lockImages[0], this.sceneLockPositions[i][0],
						this.sceneLockPositions[i][1], 0);
				GraphicsUtil.drawClippedTransformedImage(g, this.lockImages[1],
						0, 0, this.lockImages[1].getWidth() / 2,
						this.lockImages[1].getHeight(), 0,
						this.sceneLockPositions[i][0] + 4, this.sceneLockPositions[i][1]);
			}
		}

		this.birdSprites[0].drawFrame(g,
				this.birdSprites[0].sequences[0].frames[this.animFrame
						% this.birdSprites[0].sequences[0].frameCount], 193, 133);
		this.birdSprites[1].drawFrame(g,
				this.birdSprites[1].sequences[0].frames[this.animFrame
						% this.birdSprites[1].sequences[0].frameCount], this.bird2X,
				this.bird2Y);
		g.drawImage(this.backgroundImage2, this.cloudX, this.cloudY, 0);

		if (playMode == 2) {
			paintPrompt(g);
		} else if (playMode == 0 && this.finalScriptRunning) {
			paintPrompt(g);
		} else if (openScenes > 0 && openScenes <= 7 && !this.unlockNoticePending) {
			// The thumbnail of the selected scene is drawn at its own position, offset 10 px
			// right.
			g.drawImage(this.sceneThumbImages[sceneIndex],
					this.sceneThumbPositions[sceneCount - 1 - sceneIndex][0] + 10,
					this.sceneThumbPositions[sceneCount - 1 - sceneIndex][1], 0);
		}
		if (this.unlockNoticePending) {
			// Panel height grows by 25 px per line, and its top rises by 25 px for every two
			// lines, so longer lists stay near the middle.
			int y = 54 - this.dialogLines.length / 2 * 25;
			int h = 45 + this.dialogLines.length * 25;
			int w = 198;
			drawPanel(g, (208 - w) / 2, y, w, h, 0, -1);
			for (int i = 0; i < this.dialogLines.length; i++) {
				drawCenteredText(g, this.dialogLines[i], y + 25 + i * 24);
			}
		}
		if (playMode != 2 && !this.finalScriptRunning && !this.unlockNoticePending) {
			drawImageBottomLeft(g, this.buttonLabels[4]);
			drawImageBottomRight(g, this.buttonLabels[7]);
		}
	}

	void paintPrompt(Graphics g) {
		g.setColor(0);
		// Only draws while the scene map itself is the screen, so the same row type is not drawn
		// twice from the script screen.
		if (this.scriptRowType == 1 && screen == 2) {
			drawDialog(g, this.currentText, this.dialogStyle, this.portraitImage);
		} else if (this.scriptRowType == 10 && screen == 2) {
			int w = 198;
			int h = 60;
			int y = (208 - h) / 2 - 15;
			drawPanel(g, (208 - w) / 2, y, w, h, 0, 0);
			drawCenteredText(g, "是否进入教程", y + (h - this.fontHeight) / 2);
		} else if (this.scriptRowType == 21 && screen == 2) {
			int w = 198;
			int y = 66;
			drawPanel(g, (208 - w) / 2, y, w, 50 + (this.dialogLines.length - 1)
					* 30, 0, -1);
			g.setColor(0);
			for (int i = 0; i < this.dialogLines.length; i++) {
				drawCenteredText(g, this.dialogLines[i], y + 20 + i * 24);
			}
		}
	}

	// Runs the current script row; column 0 holds the command type.
	void advanceScript() {
		// Each call runs one row. Types 9, 12, 14, 15, 16 and 23 call this again for the next row,
		// so a run of them executes in one call. Types 1, 2, 11, 13, 21 and 22 stop and wait for a
		// key.
		this.scriptRowType = Integer.parseInt(this.script[this.scriptRow][0]);

		switch (this.scriptRowType) {
		case 1:
			this.animTick = 0;
			// Row layout for type 1: speaker, portrait number, text. Portrait 0 or less shows
			// none, 1 the npcRole image, and larger values a frame of the roleSign strip.
			this.portrait = Integer.parseInt(this.script[this.scriptRow][2]);

			// The portrait loads only on a row's first page. Later pages of the same row keep the
			// image already loaded.
			if (this.textOffset == 0) {
				if (this.portrait <= 0) {
					this.portraitImage = null;
				} else if (this.portrait == 1) {
					this.portraitImage = loadImage("npcRole");
				} else {
					this.portraitImage = loadImage("roleSign");
				}
			}

			if (this.portraitImage == null) {
				this.dialogStyle = 0;
			} else {
				this.dialogStyle = -1;
			}

			pageText(this.script[this.scriptRow][1],
					this.script[this.scriptRow][3], this.dialogStyle);

			// The row advances only after its last page. Until then, each key press shows the next
			// page of the same text.
			if (this.textOffset >= this.script[this.scriptRow][3].length()) {
				this.textOffset = 0;
				this.scriptRow++;
			}

			// Starting a line stops any speech bubble and scrolling hint, so they do not cover the
			// script text.
			this.speechTicks = 0;
			this.speechKind = 0;
			this.hintScrolling = false;
			return;

		case 2:
			// Type 2 shows the speaker text from column 1 plus a centred panel from column 2, and
			// column 3 sets the key mode. The row does not advance here.
			pageText("", this.script[this.scriptRow][1], 0);
			splitLines(this.script[this.scriptRow][2]);
			this.scriptKeyMode = (byte) Integer
					.parseInt(this.script[this.scriptRow][3]);
			System.out.println("scriptKeyMode=" + this.scriptKeyMode);
			return;

		case 9:
			// scriptWaitsForItem stays set. While it is set, the back key in the item menu shows a
			// prompt instead of leaving.
			this.scriptWaitsForItem = true;
			this.scriptRow++;
			advanceScript();
			return;

		case 11:
			this.animTick = 0;
			// Type 11 is paged like type 1 but never has a portrait; column 2 sets the layout
			// directly.
			this.dialogStyle = Integer.parseInt(this.script[this.scriptRow][2]);
			pageText(this.script[this.scriptRow][1],
					this.script[this.scriptRow][3], this.dialogStyle);

			if (this.textOffset >= this.script[this.scriptRow][3].length()) {
				this.textOffset = 0;
				this.scriptRow++;
			}
			return;

		case 12:
			// scriptBackdrop selects what paintScript draws beneath the dialog.
			this.scriptBackdrop = Byte
					.parseByte(this.script[this.scriptRow][1]);
			this.animFrame = 0;

			if (this.scriptBackdrop == 31) {
				for (int i = 0; i < this.dealProgress.length; i++) {
					this.dealProgress[i] = 0;
				}
				// Backdrop 31 is the deal animation: counts reset and state 4 runs it. The script
				// continues from tick when it ends.
				setState((byte) 4);
				return;
			}

			if (this.scriptBackdrop == 5) {
				loadState((byte) 6);
				// Stages 5 and 9 record the state they loaded in scriptLoadedState, so a later
				// stage-12 row can unload it.
				this.scriptLoadedState = 6;
				this.scriptRow++;
				advanceScript();
				return;
			}

			if (this.scriptBackdrop == 9) {
				loadState((byte) 57);
				this.scriptLoadedState = 57;
				this.scriptRow++;
				advanceScript();
				return;
			}

			if (this.scriptBackdrop == 22) {
				// Backdrop 22 shows the scene map under the script. returnToScript makes the
				// loading screen return to state 100 instead of loadTarget.
				this.returnToScript = true;
				this.loadTarget = 2;
				setState((byte) 56);
				this.scriptRow++;
				advanceScript();
				this.textOffset = 0;
				return;
			}

			// Any other backdrop first unloads the screen a backdrop row loaded earlier.
			if (this.scriptLoadedState > 0) {
				unloadState(this.scriptLoadedState);
			}

			this.scriptRow++;
			advanceScript();
			break;

		case 13:
			// scriptKeyMode routes later key presses in handleScriptKey. 0 continues at once, and 5 also
			// adds 200 to ItemData.yuanbao.
			this.scriptKeyMode = Byte
					.parseByte(this.script[this.scriptRow][1]);

			if (this.scriptKeyMode == 5) {
				ItemData.yuanbao += 200;
			}

			if (this.scriptKeyMode == 0) {
				this.scriptRow++;
				this.textOffset = 0;
				advanceScript();
			}
			return;

		case 14:
			// The next new game deals preset hand 3.
			this.midlet.usePresetHand = true;
			this.midlet.presetHand = 3;
			this.scriptRow++;
			advanceScript();
			return;

		case 15:
			this.midlet.newGame();
			this.scriptRow++;
			advanceScript();
			return;

		case 16:
			// Each column after the type is an item index to increment. For example, a row of
			// "16", "0", "0" adds 2 to counts[0].
			for (int i = 1; i < this.script[this.scriptRow].length; i++) {
				ItemData.counts[Integer
						.parseInt(this.script[this.scriptRow][i])]++;
			}
			this.scriptRow++;
			advanceScript();
			return;

		case 21:
			// Rows 21 and 22 step past themselves but do not recurse. The next confirm press in
			// handleScriptKey runs the following row.
			this.softKeysShown = false;
			splitLines(this.script[this.scriptRow][1]);
			this.scriptRow++;
			return;

		case 22:
			this.softKeysShown = false;
			this.nextScore = Integer
					.parseInt(this.script[this.scriptRow][1]);
			this.scriptRow++;
			return;

		case 23:
			// If purchase flag 1 is not set, the purchase page opens over the scene map and the
			// script pauses here. A completed purchase resumes it from handleSmsKey.
			if (this.roundFlags[1] == 0) {
				this.actionId = 2;
				// The scene map keeps its images under the purchase page: a purchase returns to it.
				loadState((byte) 21);
				screen = 21;
				return;
			}

			this.scriptRow++;
			advanceScript();
			break;

		case 26:
			this.playMode = 0;
			// The opening is over: story progress is reset for scene 2, marked done and saved, and
			// then the scene map is loaded.
			initGame();

			storyScene = 2;
			openingDone = 1;
			// With storyScene set to 2 just above, this gives seat 1.
			sceneIndex = (byte) (storyScene - 1);
			try {
				packStoryProgress();
				writeStoreRecord(this.otherStoreName, 1, this.saveData);
				saveRecordStore();
			} catch (Exception e) {
				System.out.println("saveRecord( recordOther, 1, datas ) err");
			}

			this.portraitImage = null;
			this.script = null;
			this.loadTarget = 2;
			setState((byte) 56);
			return;

		case 27:
			this.finalScriptRunning = false;
			// The final-round script ends by going to the table setup (8).
			this.loadTarget = 8;
			setState((byte) 56);
			break;

		case 29:
			this.loadTarget = 1;
			setState((byte) 56);
			break;
		}
	}

	// Takes the next page of the content, prefixed with the speaker's name.
	void pageText(String who, String content, int dialogStyle) {
		this.currentText = "";

		if (content == null) {
			return;
		}

		// A page is two lines of 7 characters when a portrait sits beside the text, or 10 when
		// dialogStyle is 0. With dialogStyle 0 and speaker "A", the prefix is "A：" and the page takes 20 -
		// 2 = 18 characters of content.
		int text = 7;
		if (dialogStyle == 0) {
			text = 10;
		}

		// A non-empty speaker name gets a full-width colon, which counts toward the page length.
		if ((!who.equals("")) && (who != null)) {
			who = who + "：";
		}

		// If the rest of the text does not fit, only what fits beside the name is taken and
		// textOffset moves past it. Otherwise the rest is taken and textOffset reaches the end,
		// which tells advanceScript the row is done.
		if (content.length() - this.textOffset + who.length() > text * 2) {
			this.currentText = content.substring(this.textOffset, this.textOffset
					+ text * 2 - who.length());
			this.textOffset = this.textOffset + text * 2
					- who.length();
		} else {
			this.currentText = content.substring(this.textOffset,
					content.length());
			this.textOffset = content.length();
		}

		this.currentText = who + this.currentText;
	}

	void splitLines(String content) {
		// Cuts the text into lines of 8 characters. For example, 10 characters give two lines of 8
		// and 2, and an empty string gives no lines.
		int lineChars = 8;
		int totalLen = content.length();

		int lineCount = totalLen / lineChars;
		if (totalLen % lineChars > 0) {
			lineCount++;
		}

		this.dialogLines = new String[lineCount];
		for (int i = 0; i < lineCount; i++) {
			this.dialogLines[i] = content.substring(i * lineChars, totalLen > i
					* lineChars + lineChars ? i * lineChars + lineChars : totalLen);
		}
	}

	void handleScriptKey(int keyCode) {
		// scriptKeyMode 7 waits for '#' and scriptKeyMode 8 waits for key 7. Any other key is ignored while
		// one of these waits.
		if (this.scriptKeyMode == 11) {
			handleGameKey(keyCode);
			return;
		}

		if (this.scriptKeyMode == 5) {
			handleShopKey(keyCode);
			return;
		}

		if (this.scriptKeyMode == 7) {
			switch (keyCode) {
			case '#':
				this.scriptRow++;
				advanceScript();
				break;

			}
			return;
		}

		if (this.scriptKeyMode == 8) {
			switch (keyCode) {
			case 7:
				this.scriptRow++;
				advanceScript();
				break;

			}
			return;
		}

		if (this.scriptKeyMode == 9) {
			handleItemMenuKey(keyCode);
			return;
		}

		// In any other mode, select shows the soft keys again and runs the next row.
		switch (keyCode) {
		case 5:
		case 53:
			this.softKeysShown = true;
			advanceScript();
			break;
		}
	}

	void paintScript(Graphics g) {
		// scriptBackdrop chooses the screen drawn beneath the script text.
		if (this.scriptBackdrop == 11) {
			drawGame(g);
		} else if (this.scriptBackdrop == 31) {
			drawDealScreen(g);
		} else if (this.scriptBackdrop == 5) {
			drawShopPage(g);
		} else if (this.scriptBackdrop == 9) {
			drawItemMenu(g);
		} else if (this.scriptBackdrop == 22) {
			paintSceneMap(g);
		} else {
			g.setClip(0, 0, 208, 208);
			g.setColor(12769647);
			g.fillRect(0, 0, 208, 208);
			g.drawImage(this.boardImages2[1],
					(208 - this.boardImages2[1].getWidth()) / 2,
					(208 - this.boardImages2[1].getHeight()) / 2, 0);
		}

		if (this.scriptRowType == 1) {
			g.setColor(0);
			drawDialog(g, this.currentText, this.dialogStyle, this.portraitImage);
		} else if (this.scriptRowType == 2) {
			// A type-2 row does not advance scriptRow, so this index still points at the row that
			// set up the dialog.
			if (this.script[this.scriptRow][1] != null) {
				g.setColor(0);
				drawDialog(g, this.currentText, this.dialogStyle, this.portraitImage);
			}

			int y = 64 - this.dialogLines.length / 2 * 20;
			int w = 198;
			drawPanel(g, (208 - w) / 2, y, w, 60 + (this.dialogLines.length - 1) * 24, 0, -1);

			g.setColor(0);
			for (int i = 0; i < this.dialogLines.length; i++) {
				drawCenteredText(g, this.dialogLines[i], y + 20 + i * 24);
			}
		} else if (this.scriptRowType == 11) {
			g.setColor(0);
			drawDialog(g, this.currentText, this.dialogStyle, null);
		} else if (this.scriptRowType == 21) {
			int y = 64 - this.dialogLines.length / 2 * 20;
			int w = 198;
			drawPanel(g, (208 - w) / 2, y, w, 60 + (this.dialogLines.length - 1) * 24, 0, -1);

			g.setColor(0);
			for (int i = 0; i < this.dialogLines.length; i++) {
				drawCenteredText(g, this.dialogLines[i], y + 20 + i * 24);
			}
		}
	}

	private void handleSoundMenuKey(int keyCode) {
		switch (keyCode) {
		// Left, right or select all toggle the sound setting. The back key returns to backScreen,
		// except that value 1 goes through confirm state 56.
		case 3:
		case 4:
		case 5:
		case 52:
		case 53:
		case 54:
			this.soundEnabled = !this.soundEnabled;
			// applyMusicSetting plays or stops the current player at once.
			applyMusicSetting();
			break;

		case 7:
			if (backScreen == 1) {
				this.loadTarget = 1;
				setState((byte) 56);
			} else {
				setState(backScreen);
			}
			break;
		}
	}

	private void paintSoundMenu(Graphics g) {
		g.setClip(0, 0, 208, 208);
		g.setColor(12314864);
		g.fillRect(0, 0, 208, 208);
		g.drawImage(this.settingsTitleImage, (208 - this.settingsTitleImage.getWidth()) / 2, 5, 0);

		int w = 150;
		int h = 120;
		int y = (208 - h) / 2;
		drawPanel(g, (208 - w) / 2, y, w, h, 0, -1);

		g.setColor(0);
		int textY = y + (h - this.fontHeight) / 2;
		// Only soundEnabled changes this page; the panel and labels are the same.
		if (this.soundEnabled) {
			drawCenteredText(g, "声音 开", textY);
		} else {
			drawCenteredText(g, "声音 关", textY);
		}

		drawImageBottomRight(g, this.buttonLabels[7]);
	}

	private void handleItemMenuKey(int keyCode) {
		switch (keyCode) {
		case 1:
		case 50:
			// Level 1 is the item list and level 0 is the confirmation panel over it.
			if (this.level == 1) {
				this.cursorIndex2--;
				if (this.cursorIndex2 < 0) {
					// Wrapping up from row 0 jumps to row 8 and scrolls so the last visibleRows
					// rows show: 9 - 5 = 4.
					this.cursorIndex2 = 8;
					this.listScrollTop = 9 - this.visibleRows;
				} else if (this.listScrollTop > this.cursorIndex2) {
					this.listScrollTop--;
				}
			}
			break;

		case 2:
		case 56:
			if (this.level == 1) {
				this.cursorIndex2++;
				if (this.cursorIndex2 > 8) {
					this.cursorIndex2 = 0;
					this.listScrollTop = 0;
				} else if (this.cursorIndex2 > this.visibleRows - 1 + this.listScrollTop) {
					this.listScrollTop++;
				}
			}
			break;

		case 5:
		case 6:
		case 53:
			if (this.level == 1) {
				// Item 2 is always refused from this menu. alertReturnScreen depends on playMode and is
				// set before flush and the switch to screen 73.
				if (this.cursorIndex2 == 2) {
					this.softKeysShown = false;
					this.alertLines[0] = "该道具只能在开局时";
					this.alertLines[1] = "使用";
					if (playMode == 2) {
						alertReturnScreen = 100;
					} else {
						alertReturnScreen = 57;
					}
					flush();
					screen = 73;
				} else if (this.itemUsed[this.cursorIndex2] == 1) {
					this.softKeysShown = false;
					this.alertLines[0] = "每局中同一个道具只能";
					this.alertLines[1] = "使用一次";
					if (playMode == 2) {
						alertReturnScreen = 100;
					} else {
						alertReturnScreen = 57;
					}
					flush();
					screen = 73;
				} else if (ItemData.counts[this.cursorIndex2] <= 0) {
					this.softKeysShown = false;
					this.alertLines[0] = "该道具已用完";
					this.alertLines[1] = "请去商店购买";
					if (playMode == 2) {
						alertReturnScreen = 100;
					} else {
						alertReturnScreen = 57;
					}
					flush();
					screen = 73;
				} else {
					// A usable item moves to the confirmation panel (level 0).
					this.level--;
				}
				return;
			}
			// Confirming stops speech and the hint, then opens the item's own screen (items 0, 1,
			// 3, 4 and 5) or applies items 6, 7 and 8 directly with an effect.
			if (this.level == 0) {
				this.speechTicks = 0;
				this.speechKind = 0;
				this.hintScrolling = false;

				switch (this.cursorIndex2) {
				case 0:
					setState((byte) 60);
					break;
				case 1:
					setState((byte) 61);
					break;
				case 3:
					setState((byte) 62);
					break;
				case 4:
					setState((byte) 63);
					break;
				case 5:
					setState((byte) 64);
					break;
				case 6:
					this.itemUsed[6] = 1;
					this.itemSixUses++;
					ItemData.counts[6]--;
					this.itemEffectTick = 0;
					this.itemEffectSprite = loadAction("dj_cdqc",
							new String[] { "dj_cdqc" + "" });
					this.effectPlaying = true;

					if (playMode == 2) {
						screen = 100;
					} else {
						setState((byte) 11);
					}
					break;
				case 7:
					this.itemUsed[7] = 1;
					this.itemSevenUses++;
					ItemData.counts[7]--;
					this.itemEffectTick = 0;
					this.itemEffectSprite = loadAction("dj_ymbb01",
							new String[] { "dj_ymbb" + "" });
					this.effectPlaying = true;

					if (playMode == 2) {
						screen = 100;
					} else {
						setState((byte) 11);
					}
					break;
				case 8:
					this.itemUsed[8] = 1;
					ItemData.counts[8]--;

					this.itemEffectTick = 0;
					this.itemEffectSprite = loadAction("dj_zqxs",
							new String[] { "bj_zqxs" + "" });
					this.effectPlaying = true;

					if (playMode == 2) {
						unloadState((byte) 57);
						screen = 100;
					} else {
						setState((byte) 11);
					}

					break;
				}

				return;
			}
			break;
		case 7:
			// Key 7 at level 0 cancels the confirmation. At level 1 it leaves the menu.
			if (this.level == 0) {
				this.level++;
			} else if (playMode == 2) {
				// When the script waits for an item, the menu cannot be left until one is used.
				if (this.scriptWaitsForItem) {
					this.softKeysShown = false;
					this.alertLines[0] = "请使用道具偷天换日";
					alertReturnScreen = 100;
					flush();
					screen = 73;
				} else {
					// In the tutorial, only this screen's images are freed and the script screen
					// shown, so the table images stay loaded.
					unloadState((byte) 57);
					screen = 100;
				}
			} else {
				setState((byte) 11);
			}
			break;
		}
	}

    private void drawItemMenu(Graphics g) {
        g.setClip(0, 0, 208, 208);
        g.setColor(12314864);
        g.fillRect(0, 0, 208, 208);
        g.setColor(0);
        for (int col = 0; col < 3; col++) {
            // The header image holds three column labels side by side. Each is drawn centred in a
            // 69 px column.
            GraphicsUtil.drawClippedTransformedImage(g, itemIcons[0], itemIcons[0].getWidth() / 3 * col, 0, itemIcons[0].getWidth() / 3, itemIcons[0].getHeight(), 0, (69 - itemIcons[0].getWidth() / 3) / 2 + 69 * col, 5);
        }

        // This list has nine rows, shown as a window of visibleRows starting at listScrollTop. For
        // example, scroll 6 with 5 visible rows gives rows 6..8.
        int endRow = 9;
        if (listScrollTop + visibleRows < endRow) {
            endRow = listScrollTop + visibleRows;
        }
        for (int row = listScrollTop; row < endRow; row++) {
            int y = 30 + lineSpacing * (row - listScrollTop);
            if (cursorIndex2 == row) {
                g.setColor(16773120);
                g.fillRect(0, y - 2, 208, fontHeight + 4);
            }
            g.setColor(0);
            g.drawString("\u9053\u5177", (69 - charWidth * 2) / 2, y, 0);
            drawCenteredText(g, ItemData.itemNames[row], y);
            drawNumber(g, ItemData.counts[row], 183, y + countOffset, itemIcons[1], 0);
        }
        g.setColor(0);
        // Each item's description is at itemNames[16 + cursor * 2], so cursor 3 shows entry 22.
        drawCenteredText(g, ItemData.itemNames[16 + cursorIndex2 * 2], 33 + lineSpacing * visibleRows);
        GraphicsUtil.drawImageWithTransform(g, arrowIcon, 104 - arrowIcon.getWidth() - 5, 208 - arrowIcon.getHeight() - 2, 1);
        g.drawImage(arrowIcon, 109, 208 - arrowIcon.getHeight() - 2, 0);
        if (this.level == 0) {
            int panelWidth = 198;
            int panelY = 54;
            drawPanel(g, (208 - panelWidth) / 2, panelY, panelWidth, 60, 0, 0);
            drawCenteredText(g, "\u662f\u5426\u4f7f\u7528\u9053\u5177", panelY + 20);
        } else if (softKeysShown) {
            drawImageBottomLeft(g, buttonLabels[4]);
            drawImageBottomRight(g, buttonLabels[5]);
        }
    }

    void swapTiles(Tile srcTile, Tile dstTile) {
        // Swaps every field of the two tiles, so both objects keep their place in their lists
        // while their faces change. Their selected flags are not swapped.
        int tmpCode = srcTile.code;
        int tmpSuit = srcTile.suit;
        int tmpRank = srcTile.rank;
        int tmpCopyIndex = srcTile.copyIndex;
        int tmpFlowerFlag = srcTile.flowerFlag;
        srcTile.code = dstTile.code;
        srcTile.suit = dstTile.suit;
        srcTile.rank = dstTile.rank;
        srcTile.copyIndex = dstTile.copyIndex;
        srcTile.flowerFlag = dstTile.flowerFlag;
        dstTile.code = tmpCode;
        dstTile.suit = tmpSuit;
        dstTile.rank = tmpRank;
        dstTile.copyIndex = tmpCopyIndex;
        dstTile.flowerFlag = tmpFlowerFlag;
    }

    private void handleTileGridKey(int keyCode) {
        switch (keyCode) {
            case 1:
            case 50:
                if (this.level == 1) {
                    // The grid has 34 entries in rows of 12, so up and down move by 12 and are
                    // ignored when the result would leave 0..33. For example, cursor 30 cannot
                    // move down.
                    int newCursor = this.cursor - 12;
                    if (newCursor < 0) return;
                    this.cursor = newCursor;
                }
                break;
            case 2:
            case 56:
                if (this.level == 1) {
                    int newCursor = this.cursor + 12;
                    if (newCursor > 33) return;
                    this.cursor = newCursor;
                }
                break;
            case 3:
            case 52:
                if (this.level == 1) {
                    this.cursor--;
                    if (this.cursor < 0) {
                        this.cursor = 33;
                    }
                } else {
                    this.cursor--;
                    if (this.cursor < 0) {
                        // At level 0 the cursor walks the player's hand and wraps within its size.
                        this.cursor = this.hand.tiles.size() - 1;
                    }
                }
                break;
            case 4:
            case 54:
                if (this.level == 1) {
                    this.cursor++;
                    if (this.cursor > 33) {
                        this.cursor = 0;
                    }
                } else {
                    this.cursor++;
                    if (this.cursor > this.hand.tiles.size() - 1) {
                        this.cursor = 0;
                    }
                }
                break;
            case 5:
            case 6:
            case 53:
                // Level 1 picks an entry from the grid, and level 0 picks which own tile receives
                // it. Confirm at level 1 stores the choice in pickedTileIndex and steps down; confirm
                // at level 0 applies it.
                if (this.level == 0) {
                    Tile tile = (Tile) this.hand.tiles.elementAt(this.cursor);
                    // The grid index becomes a code as index * 4 + 1, so pickedTileIndex 5 gives 21.
                    Tile chosenTile = new Tile((this.pickedTileIndex * 4) + 1);
                    swapTiles(chosenTile, tile);
                    this.itemUsed[0] = 1;
                    ItemData.counts[0]--;
                    this.speechKind = 4;
                    this.itemEffectTick = 0;
                    this.itemEffectSprite = loadAction("dj_tthr", new String[]{"dj_tthr"});
                    this.effectPlaying = true;
                    if (this.playMode == 2) {
                        this.scriptRow++;
                        advanceScript();
                        unloadState(SCREEN_TILE_GRID);
                        screen = 100;
                    } else {
                        setState((byte) 11);
                    }
                } else {
                    // Confirming a grid entry stores it and moves to level 0, where the hand tile
                    // to replace is chosen.
                    this.pickedTileIndex = this.cursor;
                    this.cursor = 0;
                    this.level--;
                }
                break;
            case 7:
                if (this.level == 1) {
                    if (this.playMode == 2) {
                        unloadState(SCREEN_TILE_GRID);
                        screen = 100;
                    } else {
                        setState((byte) 11);
                    }
                } else {
                    // Key 7 at level 0 returns to the grid and clears the choice.
                    this.cursor = 0;
                    this.pickedTileIndex = this.cursor;
                    this.level++;
                }
                break;
            default:
                break;
        }
    }

    private void drawTileGrid(Graphics g) {
        drawGame(g);
        int columns = 12;
        // Twelve 11 px columns are centred: (208 - 132) / 2 = 38 is the first x, and rows are 30
        // px apart.
        int startX = (208 - 11 * columns) / 2;
        int startY = 50;
        int cellWidth = tileFaceSheet.getWidth() / 34;
        int height = tileFaceSheet.getHeight();
        for (int idx = 0; idx < 34; idx++) {
            g.drawImage(this.tileBaseImages[1], startX + 11 * (idx % columns), startY + (idx / columns) * 30, 20);
            GraphicsUtil.drawClippedTransformedImage(g, tileFaceSheet, cellWidth * idx, 0, cellWidth, height, 0, startX + 11 * (idx % columns), startY + (idx / columns) * 30);
        }
        // At level 0 the chosen grid entry keeps a marker while a second cursor marks the hand
        // tile.
        if (this.level < 1) {
            this.cursorArrow.drawFrame(g, this.cursorArrow.sequences[0].frames[this.animFrame % this.cursorArrow.sequences[0].frameCount], startX + (this.pickedTileIndex % columns) * 11, startY + (this.pickedTileIndex / columns) * 30 - 6);
        }
        if (this.level == 0) {
            int lastIndex = this.hand.tiles.size() - 2;
            int baseX = this.handOrigins[0][0] - (11 * lastIndex);
            if (this.cursor == lastIndex + 1) {
                baseX += 5;
            }
            int baseY = this.handOrigins[0][1];
            this.cursorArrow.drawFrame(g, this.cursorArrow.sequences[0].frames[this.animFrame % this.cursorArrow.sequences[0].frameCount], baseX + 11 * this.cursor, baseY - 6);
        } else {
            this.cursorArrow.drawFrame(g, this.cursorArrow.sequences[0].frames[this.animFrame % this.cursorArrow.sequences[0].frameCount], startX + (this.cursor % columns) * 11, startY + (this.cursor / columns) * 30 - 6);
        }
    }

    private void handleHandKey(int keyCode) {
        switch (keyCode) {
            case 3:
            case 52:
                this.cursor--;
                if (this.cursor < 0) {
                    this.cursor = this.hand.tiles.size() - 1;
                }
                break;
            case 4:
            case 54:
                this.cursor++;
                if (this.cursor > this.hand.tiles.size() - 1) {
                    this.cursor = 0;
                }
                break;
            case 5:
            case 6:
            case 53:
                // Replaces the chosen hand tile with one of the 34 kinds at random, using the same
                // index * 4 + 1 code form as the grid.
                int randomIndex = randomInt(34);
                Tile tile = (Tile) this.hand.tiles.elementAt(this.cursor);
                Tile randomTile = new Tile((randomIndex * 4) + 1);
                swapTiles(randomTile, tile);
                this.itemUsed[1] = 1;
                ItemData.counts[1]--;
                this.speechKind = 4;
                this.itemEffectTick = 0;
                this.itemEffectSprite = loadAction("dj_yhjm", new String[]{"dj_yhjm"});
                this.effectPlaying = true;
                if (this.playMode == 2) {
                    unloadState((byte) 61);
                    screen = 100;
                } else {
                    setState((byte) 11);
                }
                break;
            case 7:
                if (this.playMode == 2) {
                    unloadState((byte) 61);
                    screen = 100;
                } else {
                    setState((byte) 11);
                }
                break;
            default:
                break;
        }
    }

    private void drawHandCursor(Graphics g) {
        drawGame(g);
        // Worked example with p = handOrigins[0][0]: with 14 tiles, lastIndex is 12 and baseX
        // is p - 132. Cursor 12 lands on p, and cursor 13 lands on p + 16 because the final tile
        // is drawn 5 px apart from the rest.
        int lastIndex = this.hand.tiles.size() - 2;
        int baseX = this.handOrigins[0][0] - (11 * lastIndex);
        int baseY = this.handOrigins[0][1];
        if (this.cursor == lastIndex + 1) {
            baseX += 5;
        }
        this.cursorArrow.drawFrame(g, this.cursorArrow.sequences[0].frames[this.animFrame % this.cursorArrow.sequences[0].frameCount], baseX + 11 * this.cursor, baseY - 6);
    }

    private void handlePeekKey(int keyCode) {
        switch (keyCode) {
            case 3:
            case 52:
                // The seat can be changed only before the item is spent; after that the revealed
                // seat stays fixed.
                if (this.itemUsed[3] == 0) {
                    this.targetSeat--;
                    if (this.targetSeat < 1) {
                        this.targetSeat = 3;
                    }
                }
                break;
            case 4:
            case 54:
                if (this.itemUsed[3] == 0) {
                    this.targetSeat++;
                    if (this.targetSeat > 3) {
                        this.targetSeat = 1;
                    }
                }
                break;
            case 5:
            case 6:
            case 53:
                // The first confirm spends the item and shows the seat's tiles. The second confirm
                // closes the screen with the effect.
                if (this.itemUsed[3] == 0) {
                    this.itemUsed[3] = 1;
                    ItemData.counts[3]--;
                } else {
                    this.speechKind = 4;
                    this.itemEffectTick = 0;
                    this.itemEffectSprite = loadAction("dj_hyjj", new String[]{"dj_hyjj"});
                    this.effectPlaying = true;
                    if (this.playMode == 2) {
                        unloadState((byte) 62);
                        screen = 100;
                    } else {
                        setState((byte) 11);
                    }
                }
                break;
            case 7:
                // Leaving after the reveal still plays the effect. Leaving before it spends
                // nothing.
                if (this.itemUsed[3] == 1) {
                    this.speechKind = 4;
                    this.itemEffectTick = 0;
                    this.itemEffectSprite = loadAction("dj_hyjj", new String[]{"dj_hyjj"});
                    this.effectPlaying = true;
                }
                if (this.playMode == 2) {
                    unloadState((byte) 62);
                    screen = 100;
                } else {
                    setState((byte) 11);
                }
                break;
            default:
                break;
        }
    }

    private void drawPlayerHand(Graphics g) {
        drawGame(g);
        CardList[] cardLists = midlet.tableGetCards();
        int size = cardLists[this.targetSeat].size();
        int startX = (208 - size * 11) / 2;
        int y = 104;
        // The seat's tiles are drawn face up, centred in 11 px steps, only after the item is
        // spent. Before that the seat pointer shows.
        if (this.itemUsed[3] == 1) {
            for (int idx = 0; idx < size; idx++) {
                drawTileFace(g, (Tile) cardLists[this.targetSeat].elementAt(idx), startX + 11 * idx, y, true, false, 5);
            }
        } else {
            drawSeatPointer(g);
        }
    }

    private void handleTakeTileKey(int keyCode) {
        switch (keyCode) {
            case 3:
            case 52:
                // Level 2 picks the seat, level 1 the player's own tile, and level 0 the seat's
                // tile to take.
                if (this.level == 2) {
                    this.targetSeat--;
                    if (this.targetSeat < 1) {
                        this.targetSeat = 3;
                    }
                } else if (this.level == 1) {
                    this.cursor--;
                    if (this.cursor < 0) {
                        this.cursor = this.hand.tiles.size() - 1;
                    }
                } else if (this.level == 0) {
                    this.cursor--;
                    if (this.cursor < 0) {
                        this.cursor = this.targetTiles.size() - 1;
                    }
                }
                break;
            case 4:
            case 54:
                if (this.level == 2) {
                    this.targetSeat++;
                    if (this.targetSeat > 3) {
                        this.targetSeat = 1;
                    }
                } else if (this.level == 1) {
                    this.cursor++;
                    if (this.cursor > this.hand.tiles.size() - 1) {
                        this.cursor = 0;
                    }
                } else if (this.level == 0) {
                    this.cursor++;
                    if (this.cursor > this.targetTiles.size() - 1) {
                        this.cursor = 0;
                    }
                }
                break;
            case 5:
            case 6:
            case 53:
                if (this.level == 0) {
                    Tile dstTile = (Tile) this.hand.tiles.elementAt(this.pickedTileIndex);
                    // The own tile at pickedTileIndex and the seat's tile at cursor exchange
                    // contents.
                    swapTiles((Tile) this.targetTiles.elementAt(this.cursor), dstTile);
                    this.itemUsed[4] = 1;
                    ItemData.counts[4]--;
                    this.speechKind = 4;
                    this.itemEffectTick = 0;
                    this.itemEffectSprite = loadAction("dj_ssqy", new String[]{"dj_ssqy"});
                    this.effectPlaying = true;
                    if (this.playMode == 2) {
                        unloadState((byte) 63);
                        screen = 100;
                    } else {
                        setState((byte) 11);
                    }
                } else if (this.level == 1) {
                    this.pickedTileIndex = this.cursor;
                    this.cursor = 0;
                    this.level--;
                } else if (this.level == 2) {
                    // targetTiles is fixed from the seat chosen here. Level 0 reads it for cursor
                    // wrapping and the swap, so it must be set before stepping down.
                    this.targetTiles = midlet.tableGetCards()[this.targetSeat];
                    this.level--;
                }
                break;
            case 7:
                if (this.level == 2) {
                    if (this.playMode == 2) {
                        unloadState((byte) 63);
                        screen = 100;
                    } else {
                        setState((byte) 11);
                    }
                } else {
                    // Key 7 below level 2 goes back up one level.
                    this.level++;
                }
                break;
            default:
                break;
        }
    }

    private void drawPlayerTiles(Graphics g) {
        drawGame(g);
        if (this.level == 2) {
            drawSeatPointer(g);
        } else {
            int size = this.targetTiles.size();
            // Every seat tile is drawn with tileBackImages[0], so no faces are shown. At level 0 two
            // markers appear: one on the seat tile under the cursor and one on the own tile at
            // pickedTileIndex.
            int startX = (208 - size * this.tileBackImages[0].getWidth()) / 2;
            int y = 104;
            for (int idx = 0; idx < size; idx++) {
                g.drawImage(this.tileBackImages[0], startX + this.tileBackImages[0].getWidth() * idx, y, 0);
            }
            if (this.level == 1) {
                int lastIndex = this.hand.tiles.size() - 2;
                startX = this.handOrigins[0][0] - (11 * lastIndex);
                if (this.cursor == lastIndex + 1) {
                    startX += 5;
                }
                y = this.handOrigins[0][1];
                this.cursorArrow.drawFrame(g, this.cursorArrow.sequences[0].frames[this.animFrame % this.cursorArrow.sequences[0].frameCount], startX + 11 * this.cursor, y - 6);
            }
            if (this.level == 0) {
                this.cursorArrow.drawFrame(g, this.cursorArrow.sequences[0].frames[this.animFrame % this.cursorArrow.sequences[0].frameCount], startX + this.tileBackImages[0].getWidth() * this.cursor, y - 6);
                int lastIndex = this.hand.tiles.size() - 2;
                int baseX = this.handOrigins[0][0] - (11 * lastIndex);
                if (this.pickedTileIndex == lastIndex + 1) {
                    baseX += 5;
                }
                int baseY = this.handOrigins[0][1];
                this.cursorArrow.drawFrame(g, this.cursorArrow.sequences[0].frames[this.animFrame % this.cursorArrow.sequences[0].frameCount], baseX + 11 * this.pickedTileIndex, baseY - 6);
            }
        }
    }

    private void handlePlayerSwap(int keyCode) {
        switch (keyCode) {
            case 3:
            case 52:
                this.targetSeat--;
                if (this.targetSeat < 1) {
                    this.targetSeat = 3;
                }
                break;
            case 4:
            case 54:
                this.targetSeat++;
                if (this.targetSeat > 3) {
                    this.targetSeat = 1;
                }
                break;
            case 5:
            case 6:
            case 53:
                // Swap the own hand (keeping the last drawn tile) with the chosen seat's hand
                Tile tile = (Tile) this.hand.tiles.lastElement();
                this.hand.tiles.removeElementAt(this.hand.tiles.size() - 1);
                CardList ownTiles = new CardList();
                for (int idx = 0; idx < this.hand.tiles.size(); idx++) {
                    ownTiles.addElement(this.hand.tiles.elementAt(idx));
                }
                this.hand.tiles.removeAllElements();
                // The chosen seat's tiles are copied into the player's list, then the player's
                // saved tiles refill that seat.
                for (int idx = 0; idx < midlet.server.hands[this.targetSeat].size(); idx++) {
                    this.hand.tiles.addElement(midlet.server.hands[this.targetSeat].elementAt(idx));
                }
                this.hand.tiles.addElement(tile);
                midlet.server.hands[this.targetSeat].removeAllElements();
                for (int idx = 0; idx < ownTiles.size(); idx++) {
                    midlet.server.hands[this.targetSeat].addElement(ownTiles.elementAt(idx));
                }
                ownTiles = new CardList();
                // The same copy, clear and refill exchange is repeated for melds, swapping
                // entry 0 with the chosen seat's entry.
                for (int idx = 0; idx < this.hand.melds[0].size(); idx++) {
                    ownTiles.addElement(this.hand.melds[0].elementAt(idx));
                }
                this.hand.melds[0].removeAllElements();
                for (int idx = 0; idx < this.hand.melds[this.targetSeat].size(); idx++) {
                    this.hand.melds[0].addElement(this.hand.melds[this.targetSeat].elementAt(idx));
                }
                this.hand.melds[this.targetSeat].removeAllElements();
                for (int idx = 0; idx < ownTiles.size(); idx++) {
                    this.hand.melds[this.targetSeat].addElement(ownTiles.elementAt(idx));
                }
                this.itemUsed[5] = 1;
                ItemData.counts[5]--;
                this.speechKind = 4;
                this.itemEffectTick = 0;
                this.itemEffectSprite = loadAction("dj_hjmh", new String[]{"dj_hymh"});
                this.effectPlaying = true;
                if (this.playMode == 2) {
                    unloadState((byte) 64);
                    screen = 100;
                } else {
                    setState((byte) 11);
                }
                break;
            case 7:
                // Leaving without swapping still sets speechKind 4.
                this.speechKind = 4;
                if (this.playMode == 2) {
                    unloadState((byte) 64);
                    screen = 100;
                } else {
                    setState((byte) 11);
                }
                break;
            default:
                break;
        }
    }

    private void drawPlayerPanel(Graphics g) {
        drawGame(g);
        drawSeatPointer(g);
    }

    void drawSeatPointer(Graphics g) {
        // targetSeat 1, 2 and 3 select the three placements, and any other value draws nothing.
        // In the first and third cases the image height is measured along x and its width along y.
        switch (this.targetSeat - 1) {
            case 0:
                GraphicsUtil.drawImageWithTransform(g, this.targetPointer, 20, (208 - this.targetPointer.getWidth()) / 2, 5);
                break;
            case 1:
                GraphicsUtil.drawImageWithTransform(g, this.targetPointer, (208 - this.targetPointer.getWidth()) / 2, 30, 1);
                break;
            case 2:
                GraphicsUtil.drawImageWithTransform(g, this.targetPointer, (208 - this.targetPointer.getHeight()) - 20, (208 - this.targetPointer.getWidth()) / 2, 6);
                break;
            default:
                break;
        }
    }

    private void handleSpecialTileKey(int keyCode) {
        switch (keyCode) {
            case 1:
            case 50:
                this.cursorIndex2--;
                if (this.cursorIndex2 < 0) {
                    this.cursorIndex2 = 7;
                    // Wrapping up from row 0 jumps to row 7 and scrolls to 8 - 5 = 3.
                    this.listScrollTop = 8 - this.visibleRows;
                } else if (this.listScrollTop > this.cursorIndex2) {
                    this.listScrollTop--;
                }
                break;
            case 2:
            case 56:
                this.cursorIndex2++;
                if (this.cursorIndex2 > 7) {
                    this.cursorIndex2 = 0;
                    this.listScrollTop = 0;
                } else if (this.cursorIndex2 > (this.visibleRows - 1) + this.listScrollTop) {
                    this.listScrollTop++;
                }
                break;
            case 5:
            case 53:
                // Key 5 or 53 opens the shop and returns here afterward.
                backScreen = 71;
                setState((byte) 6);
                break;
            case 6:
                // Row 0 uses counts[2], and rows 1..7 use counts[9 + row - 1], so row 3 uses
                // counts[11]. Each use clears dealProgress and starts a new game with presetHand
                // set to the row.
                if (this.cursorIndex2 == 0 && ItemData.counts[2] > 0) {
                    ItemData.counts[2]--;
                    this.midlet.usePresetHand = true;
                    this.midlet.presetHand = this.cursorIndex2;
                    this.midlet.newGame();
                    for (int i = 0; i < this.dealProgress.length; i++) {
                        this.dealProgress[i] = 0;
                    }
                    this.loadTarget = 11;
                    setState((byte) 4);
                } else if (this.cursorIndex2 <= 0 || ItemData.counts[9 + this.cursorIndex2 - 1] <= 0) {
                    this.softKeysShown = false;
                    this.alertLines[0] = "\u8be5\u7269\u54c1\u5df2\u7528\u5b8c";
                    this.alertLines[1] = "\u8bf7\u53bb\u5546\u5e97\u8d2d\u4e70";
                    alertReturnScreen = 71;
                    flush();
                    screen = 73;
                } else {
                    ItemData.counts[9 + this.cursorIndex2 - 1]--;
                    this.midlet.usePresetHand = true;
                    this.midlet.presetHand = this.cursorIndex2;
                    this.midlet.newGame();
                    for (int i = 0; i < this.dealProgress.length; i++) {
                        this.dealProgress[i] = 0;
                    }
                    this.loadTarget = 11;
                    setState((byte) 4);
                }
                break;
            case 7:
                // This starts a game without setting usePresetHand or presetHand.
                this.midlet.newGame();
                for (int i = 0; i < this.dealProgress.length; i++) {
                    this.dealProgress[i] = 0;
                }
                this.loadTarget = 11;
                setState((byte) 4);
                break;
            default:
                break;
        }
    }

    private void drawSpecialTilePage(Graphics g) {
        g.setClip(0, 0, 208, 208);
        g.setColor(12314864);
        g.fillRect(0, 0, 208, 208);
        for (int col = 0; col < 3; col++) {
            GraphicsUtil.drawClippedTransformedImage(g, itemIcons[0], itemIcons[0].getWidth() / 3 * col, 0, itemIcons[0].getWidth() / 3, itemIcons[0].getHeight(), 0, (69 - itemIcons[0].getWidth() / 3) / 2 + 69 * col, 2);
        }
        g.setColor(0);

        // At most visibleRows of the 8 rows are shown, starting at listScrollTop. Row 0 is a
        // single item, and rows 1..7 map to itemNames and counts 9..15.
        int endRow = 8;
        if (listScrollTop + visibleRows < endRow) {
            endRow = listScrollTop + visibleRows;
        }
        for (int row = listScrollTop; row < endRow; row++) {
            int y = 25 + lineSpacing * (row - listScrollTop);
            if (cursorIndex2 == row) {
                g.setColor(16773120);
                g.fillRect(0, y - 2, 208, fontHeight + 4);
            }
            g.setColor(0);
            if (row == 0) {
                g.drawString("\u9053\u5177", (69 - charWidth * 2) / 2, y, 0);
                drawCenteredText(g, "\u968f\u5fc3\u6240\u6b32", y);
                drawNumber(g, ItemData.counts[2], 183, y + countOffset, itemIcons[1], 0);
            } else {
                g.drawString("\u7279\u6b8a\u724c", (69 - charWidth * 3) / 2, y, 0);
                drawCenteredText(g, ItemData.itemNames[9 + (row - 1)], y);
                drawNumber(g, ItemData.counts[9 + (row - 1)], 183, y + countOffset, itemIcons[1], 0);
            }
        }
        // Description index: row 0 uses entry 20, and row r uses 34 + (r - 1) * 2, so row 3 uses
        // 38, the same entry the shop shows for special tile tab row 2.
        int itemSlot;
        if (cursorIndex2 == 0) {
            itemSlot = 20;
        } else {
            itemSlot = 34 + (cursorIndex2 - 1) * 2;
        }
        int centerX = (208 - shopSignImage.getWidth()) / 2;
        drawCenteredText(g, ItemData.itemNames[itemSlot], 28 + lineSpacing * visibleRows);
        GraphicsUtil.drawImageWithTransform(g, arrowIcon, centerX - arrowIcon.getWidth() - 2, 208 - arrowIcon.getHeight() - 2, 1);
        g.drawImage(arrowIcon, centerX + shopSignImage.getWidth() + 2, 208 - arrowIcon.getHeight() - 2, 0);
        if (softKeysShown) {
            drawImageBottomLeft(g, buttonLabels[4]);
            drawImageBottomRight(g, buttonLabels[5]);
            g.drawImage(shopSignImage, centerX, 208 - shopSignImage.getHeight() - 2, 0);
        }
    }

    /**
     * OK key handler for the alert dialog. It clears both dialog lines and routes by
     * pendingAction: 1 goes to state 21, 2 goes to screen 22 with selection off, 3 goes to state
     * 16, and anything else returns to the alertReturnScreen screen. pendingAction is always reset
     * afterwards.
     */
    private void onOkPressed(int keyCode) {
        switch (keyCode) {
            case 5:
            case 53:
                this.alertLines[0] = "";
                this.alertLines[1] = "";
                softKeysShown = true;
                if (pendingAction == 1) {
                    setState((byte) 21);
                } else if (pendingAction == 2) {
                    softKeysShown = false;
                    cursorIndex2 = 0;
                    screen = (byte) 22;
                } else if (pendingAction == 3) {
                    mallReturnScreen = 6;
                    cursorIndex2 = 0;
                    setState((byte) 16);
                } else {
                    screen = alertReturnScreen;
                }
                pendingAction = 0;
                break;
        }
    }

    private void drawDialogBox(Graphics g) {
        // The panel is 198 px wide with 5 px side margins, drawn over the last frame without
        // clearing it.
        int dialogX = (208 - (208 - 5 * 2)) / 2;
        int dialogY = 54;
        drawPanel(g, dialogX, dialogY, 208 - 5 * 2, 90, 0, -1);
        for (int i = 0; i < this.alertLines.length; i++) {
            if (this.alertLines[i] == null) {
                continue;
            }
            drawCenteredText(g, this.alertLines[i], dialogY + 30 + i * 24);
        }
    }

    private void handleShopKey(int keyCode) {
        // Tab 0 lists items 0..8 and tab 1 lists 9..15. The item index is tabIndex * 9 +
        // cursorIndex2.
        int itemCount = this.tabIndex == 0 ? 9 : 7;
        switch (this.level) {
            case 0: {
                switch (keyCode) {
                    //确定
                    case 6: {
                        // Key 6 at the confirm level buys: the price is paid, the count rises by
                        // one, and level 2 shows the success panel.
                        ItemData.yuanbao -= ItemData.itemPrices[this.tabIndex * 9 + this.cursorIndex2];
                        int itemIndex = this.tabIndex * 9 + this.cursorIndex2;
                        ItemData.counts[itemIndex]++;
                        this.level = 2;
                        return;
                    }

                    case 7: {
                        // Key 7 cancels the purchase and returns to the list.
                        this.level = 1;
                        softKeysShown = true;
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
                        if (this.cursorIndex2 > itemCount - 1) {
                            this.cursorIndex2 = 0;
                            this.listScrollTop = 0;
                            return;
                        }
                        if (this.cursorIndex2 > this.visibleRows - 1 + this.listScrollTop) {
                            ++this.listScrollTop;
                            return;
                        }
                        return;
                    }

                    case 4:
                    case 54: {
                        this.cursorIndex2 = 0;
                        this.listScrollTop = 0;
                        ++this.tabIndex;
                        if (this.tabIndex > 1) {
                            this.tabIndex = 0;
                            return;
                        }
                        return;
                    }

                    case 3:
                    case 52: {
                        this.cursorIndex2 = 0;
                        this.listScrollTop = 0;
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
                            this.cursorIndex2 = itemCount - 1;
                            // Wrapping up shows the last rows: for tab 0, 9 - 5 = 4; for tab 1, 7
                            // - 5 = 2.
                            this.listScrollTop = itemCount - this.visibleRows;
                            return;
                        }
                        if (this.listScrollTop > this.cursorIndex2) {
                            --this.listScrollTop;
                            return;
                        }
                        return;
                    }
                    case 5:
                    case 6:
                    case 53: {
                        softKeysShown = false;
                        // Outside the tutorial, only the funds are checked. In the tutorial's shop
                        // step, only item 0 may be bought.
                        if (this.playMode != 2) {
                            if (ItemData.yuanbao >= ItemData.itemPrices[this.tabIndex * 9 + this.cursorIndex2]) {
                                this.level = 0;
                                return;
                            }
                            this.alertLines[0] = "元宝不足，不能购买";
                            alertReturnScreen = (byte) 6;
                            // Only this alert sets pending action 3, so OK on it goes to state 16
                            // through onOkPressed with mallReturnScreen 6.
                            this.pendingAction = 3;
                            this.flush();
                            screen = (byte) 73;
                            return;
                        }
                        if (this.scriptKeyMode == 5) {
                            if (this.tabIndex * 9 + this.cursorIndex2 == 0) {
                                this.level = 0;
                                return;
                            }
                            this.alertLines[0] = "请购买道具偷天换日";
                            alertReturnScreen = (byte) 100;
                            this.flush();
                            screen = (byte) 73;
                            return;
                        }
                        if (ItemData.yuanbao >= ItemData.itemPrices[this.tabIndex * 9 + this.cursorIndex2]) {
                            this.level = 0;
                            return;
                        }
                        this.alertLines[0] = "元宝不足，不能购买";
                        alertReturnScreen = (byte) 6;
                        this.flush();
                        screen = (byte) 73;
                        return;
                    }
                    case 7: {
                        if (this.playMode == 2) {
                            if (this.scriptKeyMode == 5) {
                                softKeysShown = false;
                                this.alertLines[0] = "请购买道具偷天换日";
                                alertReturnScreen = (byte) 100;
                                this.flush();
                                screen = (byte) 73;
                                return;
                            }
                            this.unloadState((byte) 6);
                            screen = (byte) 100;
                            return;
                        }
                        // Outside the tutorial, key 7 returns to backScreen.
                        setState(backScreen);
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
                        softKeysShown = true;
                        // In the tutorial's shop step, acknowledging the purchase moves the script
                        // on.
                        if (this.playMode == 2 && this.scriptKeyMode == 5) {
                            ++this.scriptRow;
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
        // shopImages[0] is centred at the top. Its height plus 5 is where the column headers start.
        int x = (208 - this.shopImages[0].getWidth()) / 2;
        g.drawImage(this.shopImages[0], x, 0 + 2, 0);
        y += this.shopImages[0].getHeight() + 5;
        g.drawImage(this.shopImages[2], 0, 0 + 2, 0);
        g.setColor(0);
        g.drawString("" + ItemData.yuanbao, 25, 0 + 5, 0);
        g.drawImage(this.leftRightArrow, 208 - this.leftRightArrow.getWidth(), 0, 0);
        // shopImages[1] is cut into three equal-width slices, one header per column, placed at
        // columnX.
        int columnWidth = this.shopImages[1].getWidth() / 3;
        int height = this.shopImages[1].getHeight();
        for (int i = 0; i < 3; ++i) {
            GraphicsUtil.drawClippedTransformedImage(g, this.shopImages[1], i * columnWidth, 0, columnWidth, height, 0, this.columnX[i], y);
        }
        y += 3 + height;
        // Tab 0 has 9 rows and tab 1 has 7. At most visibleRows rows are drawn from listScrollTop.
        int endRow = this.tabIndex == 0 ? 9 : 7;
        if (this.listScrollTop + this.visibleRows < endRow) {
            endRow = this.listScrollTop + this.visibleRows;
        }
        for (int j = this.listScrollTop; j < endRow; ++j) {
            int rowY = y + this.lineSpacing * (j - this.listScrollTop);
            if (this.cursorIndex2 == j) {
                g.setColor(16773120);
                g.fillRect(0, y - 2 + this.lineSpacing * (this.cursorIndex2 - this.listScrollTop), 208, this.fontHeight + 4);

            }
            g.setColor(0);
            int nameX = this.tabIndex == 0 ? 5 : 15;
            g.drawString(ItemData.itemNames[this.tabIndex * 9 + j], nameX, rowY, 0);
            g.drawString("/个", this.columnX[1] + 21, rowY, 0);
            drawNumber(g, ItemData.itemPrices[this.tabIndex * 9 + j], this.columnX[1] + 20, rowY + this.countOffset, this.shopImages[3], 0);
            drawNumber(g, ItemData.counts[this.tabIndex * 9 + j], columnX[2] + 18, rowY + this.countOffset, this.shopImages[3], 0);
        }
        g.setColor(0);
        int hintY = y + this.lineSpacing * this.visibleRows;
        // Description index 16 + cursor * 2 + tab * 18. For example, tab 1 with cursor 2 reads
        // entry 38.
        drawCenteredText(g, ItemData.itemNames[16 + cursorIndex2 * 2 + tabIndex * 18], hintY + 3);

        GraphicsUtil.drawImageWithTransform(g, arrowIcon, 104 - arrowIcon.getWidth() - 5, (208 - arrowIcon.getHeight() - 2), 1);
        g.drawImage(arrowIcon, 104 + 5, (208 - arrowIcon.getHeight() - 2), 0);

        int width = 198;
        int panelY = 54;
        if (this.level == 0) {
            drawPanel(g, (208 - width) / 2, panelY, width, 60, 0, 0);
            drawCenteredText(g, "是否购买", panelY + 20);

        } else if (this.level == 2) {
            drawPanel(g, (208 - width) / 2, panelY, width, 60, 0, -1);
            g.setColor(16711680);
            drawCenteredText(g, "道具购买成功", panelY + 20);

        }
        // The soft-key images are hidden while softKeysShown is false, such as during the buy
        // confirmation.
        if (softKeysShown) {
            drawImageBottomLeft(g, buttonLabels[6]);
            drawImageBottomRight(g, buttonLabels[7]);
        }
    }

    void handleMallKey(int keyCode) {
        if (!purchased) {
            switch (keyCode) {
                case 2:
                case 56: {
                    this.cursorIndex2++;
                    // The cursor wraps over the four gifts in superGiftNames.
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
                    // Gift 1 is refused once bought (roundFlags[3]), and the thank-you panel shows
                    // instead.
                    if (this.cursorIndex2 == 0 && this.roundFlags[3] == 1) {
                        this.purchased = true;
                        return;
                    }
                    this.dialogTicks = 0;
                    // Gifts 0..3 become paid actions 6..9.
                    this.actionId = this.cursorIndex2 + 6;
                    this.setState((byte) 21);
                    return;
                }
                case 7: {
                    this.setState(this.mallReturnScreen);
                    return;
                }
            }
        } else {
            switch (keyCode) {
                // Only key 5 dismisses the thank-you panel.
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
        int boxWidth = 168;
        int boxHeight = this.fontHeight + 10;
        int boxX = (208 - boxWidth) / 2;
        for (int i = 0; i < this.superGiftNames.length; ++i) {
            graphics.setColor(16686082);
            graphics.fillRect(boxX + 3, n2 + 3, boxWidth - 6, boxHeight - 6);
            drawPlainFrame(graphics, boxX, n2, boxWidth, boxHeight);
            graphics.setColor(0);
            this.drawCenteredText(graphics, this.superGiftNames[i], n2 + 5);
            if (this.cursorIndex2 == i) {
                n = 104;
                graphics.drawImage(this.arrowImages[0], n - this.arrowImages[0].getWidth() - 3 * this.charWidth, n2 + 6, 0);
                graphics.drawImage(this.arrowImages[0], n + 3 * this.charWidth, n2 + 6, 0);
            }
            n2 += boxHeight + 0;
        }
        int panelWidth = 208 - 6;
        int descHeight = this.fontHeight + 10;
        boxX = (208 - panelWidth) / 2;
        graphics.setColor(16686082);
        graphics.fillRect(boxX + 3, n2 + 3, panelWidth - 6, descHeight - 6);
        drawPlainFrame(graphics, boxX, n2, panelWidth, descHeight);
        graphics.setColor(0);
        this.drawCenteredText(graphics, giftDescriptions[this.cursorIndex2], (n2 += 5));
        if (this.purchased) {
            n2 = 50;
            panelWidth = 188;
            boxX = (208 - panelWidth) / 2;
            n = (208 - n2) / 2;
            drawPlainFrame(graphics, boxX, n, panelWidth, n2);
            graphics.setColor(0);
            this.drawCenteredText(graphics, "您已购买，谢谢支持", n + (n2 - this.fontHeight) / 2);
            return;
        }
        this.drawImageBottomLeft(graphics, this.buttonLabels[4]);
        this.drawImageBottomRight(graphics, this.buttonLabels[7]);
    }

    /**
     * SMS purchase key handler. It has three modes: the "not finished paying" prompt (payPending),
     * the purchase confirmation (waiting), and paging through smsLines.
     */
    void handleSmsKey(int keyCode) {
        if (this.payPending) {
            switch (keyCode) {
                // While the leave prompt is up, keys 5 and 7 send again, because the right label
                // reads 付费. Key 6, under 退出, leaves.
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
                    if (this.activeDialog != null && this.activeDialog.sending) {
                        return;
                    }
                    this.pendingAction = 0;
                    this.running = true;
                    // If a counted send happened during this visit, actions 1 and 2 record an
                    // unfinished purchase and play goes on. The main menu reopens that purchase
                    // later.
                    if (this.sawDialog) {
                        switch (this.actionId) {
                            case 1: {
                                try {
                                    this.savedLevel = 1;
                                    byte[] array = new byte[1];
                                    array[0] = this.savedLevel;
                                    this.writeStoreRecord(this.otherStoreName, 2, array);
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
                                    this.writeStoreRecord(this.otherStoreName, 2, array2);
                                } catch (Exception ex2) {
                                    System.out.println("isSNSPass err");
                                }
                                screen = 2;
                                ++this.scriptRow;
                                this.advanceScript();
                                return;
                            }
                            case 3: {
                                this.playMode = 1;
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
                                this.storyScene = 2;
                                this.saveRecordStore();
                                this.setState((byte) 1);
                                return;
                            }
                        }
                        return;
                    }
                    // Nothing was counted, so leaving returns to where the purchase was started.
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
                            MahjongCanvas.screen = alertReturnScreen;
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
                            this.storyScene = 2;
                            this.saveRecordStore();
                            this.setState((byte) 1);
                            return;
                        }
                    }
                }
                default:
                    return;
            }
        } else {
            switch (keyCode) {
                case 4:
                case 54: {
                    // Paging moves 8 lines at a time and stops at either end.
                    if (this.activeDialog == null && this.running && !this.waiting) {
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
                    if (this.activeDialog == null && this.running && !this.waiting) {
                        if (this.dialogTicks == 0) {
                            return;
                        }
                        this.dialogTicks -= 8;
                        return;
                    }
                    return;
                }
                case 7: {
                    if (this.activeDialog != null && this.activeDialog.sending) {
                        return;
                    }
                    // While sends are still needed, key 7 first asks for confirmation; after the
                    // success text it is ignored.
                    if (this.running) {
                        if (this.waiting) {
                            return;
                        }
                        this.payPending = true;
                        return;
                    } else {
                        // After a failure, key 7 leaves directly.
                        this.dialogTicks = 0;
                        this.pendingAction = 0;
                        this.running = true;
                        switch (this.actionId) {
                            case 1: {
                                this.setState((byte) 1);
                                return;
                            }
                            case 2: {
                                this.unlockNoticePending = false;
                                this.unloadState((byte) 2);
                                this.setState((byte) 1);
                                return;
                            }
                            case 3: {
                                MahjongCanvas.screen = alertReturnScreen;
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
                                this.storyScene = 2;
                                this.saveRecordStore();
                                this.setState((byte) 1);
                                return;
                            }
                        }
                        return;
                    }
                }
                case 6: {
                    // After all sends succeed, key 6 goes to the action's follow-up screen.
                    if (this.waiting) {
                        this.waiting = false;
                        switch (this.actionId) {
                            case 1: {
                                // Without a pending SNS request the player goes straight on.
                                // Otherwise state 1 is unloaded first, and the openingDone decides
                                // between the mode 2 path and the mode 0 path.
                                if (!this.hasSnsRequest) {
                                    this.setState((byte) 8);
                                    return;
                                }
                                this.unloadState((byte) 1);
                                if (this.openingDone == 0) {
                                    this.playMode = 2;
                                    this.loadTarget = 2;
                                    this.setState((byte) 56);
                                    return;
                                }
                                this.playMode = 0;
                                this.setState((byte) 32);
                                return;
                            }
                            case 2: {
                                if (!this.hasSnsRequest) {
                                    MahjongCanvas.screen = 2;
                                    ++this.scriptRow;
                                    this.advanceScript();
                                    return;
                                }
                                this.unloadState((byte) 1);
                                return;
                            }
                            case 3: {
                                this.playMode = 1;
                                this.unloadState((byte) 1);
                                this.setState((byte) 99);
                                return;
                            }
                            case 4: {
                                this.playMode = 1;
                                this.level = 0;
                                screen = (byte) 80;
                                return;
                            }
                            case 5: {
                                this.playMode = 1;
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
                    // Otherwise key 6 starts a send, unless one is already active.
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
            if (this.waiting) {
                graphics.setColor(16711680);
                final int lineStep = this.fontHeight + 2 + 2;
                if (this.resultIndex == 10) {
                    // Each line takes fontHeight + 4 pixels, and the block is centred vertically.
                    // With a font height of 12 this gives lineStep = 16, so two lines start at (208 - 32)
                    // / 2 = 88 and three start at (208 - 48) / 2 = 80.
                    int messageY = (208 - lineStep * 2) / 2;
                    this.drawCenteredText(graphics, "购买成功", messageY);
                    messageY += lineStep;
                    this.drawCenteredText(graphics, "点击确定", messageY);
                    this.drawCenteredText(graphics, "从本场景继续游戏", messageY + lineStep);
                } else {
                    int messageY = (208 - lineStep * 3) / 2;
                    this.drawCenteredText(graphics, "购买成功", messageY);
                    messageY += lineStep;
                    drawCenteredText(graphics, "重新开始游戏后", messageY);
                    this.drawCenteredText(graphics, this.purchaseMessages[this.resultIndex], messageY + lineStep);
                }
                GraphicsUtil.drawOutlinedString(graphics, "确定", 2, 208 - this.fontHeight - 2, 16777215, 0);
                return;
            }
            final int topY = 10;
            final int textX = (208 - this.charWidth * 10) / 2;
            int lineY = topY;
            int endLine;
            // Eight lines per page, starting at dialogTicks.
            if (this.dialogTicks + 8 > this.smsLines.length) {
                endLine = this.smsLines.length;
            } else {
                endLine = this.dialogTicks + 8;
            }
            for (int i = this.dialogTicks; i < endLine; ++i) {
                graphics.setColor(16777215);
                if (this.smsLines[i] == null) {
                    continue;
                }
                // Red lines: the first two in layout 0, the last four in layout 1, and the last
                // two in layout 2.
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
                drawCenteredText(graphics, this.smsLines[i], lineY);
                lineY += fontHeight + 2;
            }
            graphics.setColor(16711680);
            if (this.dialogTicks > 0) {
                graphics.drawString("<--", 208 / 2 - 2 - font.stringWidth("<--"), 208 - this.fontHeight - 2, 0);
            }
            if (endLine < this.smsLines.length) {
                graphics.drawString("-->", 208 / 2 + 2, 208 - this.fontHeight - 2, 0);
            }
            if (this.payPending) {
                int promptLineHeight = this.fontHeight + 2;
                int promptHeight = promptLineHeight * 2 + 10;
                int promptY = 208 - this.fontHeight - 5 - promptHeight;
                graphics.setColor(9474703);
                graphics.fillRect(0, promptY, 208, promptHeight);
                graphics.setColor(0);
                graphics.drawString("您还未完成付费，", textX, promptY += 5, 0);
                graphics.drawString("建议您继续付费。", textX, promptY + (promptLineHeight + 2), 0);
                GraphicsUtil.drawOutlinedString(graphics, "退出", 2, 208 - this.fontHeight - 2, 16777215, 0);
                GraphicsUtil.drawOutlinedString(graphics, "付费", 208 - this.font.stringWidth("付费") - 2, 208 - this.fontHeight - 2, 16777215, 0);
                return;
            }
            GraphicsUtil.drawOutlinedString(graphics, "点播", 2, 208 - this.fontHeight - 2, 16777215, 0);
            GraphicsUtil.drawOutlinedString(graphics, "返回", 208 - this.font.stringWidth("返回") - 2, 208 - this.fontHeight - 2, 16777215, 0);
        } else {
            graphics.setColor(16711680);
            this.drawCenteredText(graphics, "短信发送失败", 208 / 2 - this.fontHeight - 2);
            this.drawCenteredText(graphics, "点击继续，重新发送短信", 208 / 2 + 2);
            GraphicsUtil.drawOutlinedString(graphics, "继续", 2, 208 - this.fontHeight - 2, 16777215, 0);
            GraphicsUtil.drawOutlinedString(graphics, "返回", 208 - this.font.stringWidth("返回") - 2, 208 - this.fontHeight - 2, 16777215, 0);
        }
    }

    private void handleSpecialTilePromptKey(int n) {
        switch (n) {
            // Key 6 opens the special tile page; key 7 deals a normal hand.
            case 6:
            {
                setState((byte) 71);
                return;
            }
            case 7:
            {
                midlet.newGame();
                // Starting a new game also zeroes every entry of dealProgress before going to state
                // 4.
                for (int i = 0; i < dealProgress.length; i++) {
                    dealProgress[i] = 0;
                }
                loadTarget = 11;
                setState((byte) 4);
                return;
            }
        }
    }

	private void drawSpecialTilePrompt(Graphics c){
		c.setClip(0,0,208,208);
		// 背景
		c.setColor(0xC2D96F);
		c.fillRect(0,0,208,208);
		// 桌面
		c.drawImage(boardImages2[1],(208-boardImages2[1].getWidth())/2,(208-boardImages2[1].getHeight())/2,0);
		drawSeatIndicators(c);
		int width=198;
		int y=59;
		drawPanel(c,(208-width)/2,y,width,60,0,0);
		c.setColor(0);
		drawCenteredText(c,"是否使用特殊牌",y+20);
	}

	// 左、上、右三家的头像,图片横向分为13格
	void drawSeatIndicators(Graphics c){
		// The avatar strip holds 13 equal cells, so every opponentRoles value must be in 0..12.
		int w=boardImages2[0].getWidth()/13;
		int h=boardImages2[0].getHeight();
		GraphicsUtil.drawClippedTransformedImage(c,boardImages2[0],w*opponentRoles[0],0,w,h,0,0,(208-h)/2);
		GraphicsUtil.drawClippedTransformedImage(c,boardImages2[0],w*opponentRoles[1],0,w,h,0,(208-w)/2,0);
		GraphicsUtil.drawClippedTransformedImage(c,boardImages2[0],w*opponentRoles[2],0,w,h,0,208-w,(208-h)/2);
	}

	void drawDealScreen(Graphics c){
		c.setClip(0,0,208,208);
		// 背景
		int w=208,h=208;
		c.setColor(0xC2D96F);
		c.fillRect(0,0,w,h);
		// 桌面
		c.drawImage(boardImages2[1],(w-boardImages2[1].getWidth())/2,(h-boardImages2[1].getHeight())/2,0);

		drawSeatIndicators(c);

		CardList[] handList=midlet.tableGetCards();

		for(int seat=1;seat<3+1;seat++){
			switch(seat){
			case 1:{
				int x,y;
				// Side seats show dealProgress*4 tiles from the end of the list, or 13 when the
				// count is 4. For example, with size 13 and a count of 4, start is 13-16+3 = 0.
				int start=handList[1].size()-(dealProgress[1]*4);
				if(dealProgress[1]==4)
					start+=3;
				for(int meldTile=handList[1].size()-1;meldTile>=start;meldTile--){
					x=handOrigins[1][0];
					y=handOrigins[1][1]-(tileBackImages[0].getWidth()*meldTile);
					GraphicsUtil.drawImageWithTransform(c,tileBackImages[0],x,y,6);
				}

				break;
			}

			case 2:{
				int x,y;
				int start=handList[2].size()-(dealProgress[2]*4);
				if(dealProgress[2]==4)
					start+=3;
				for(int meldTile=handList[2].size()-1;meldTile>=start;meldTile--){
					x=handOrigins[2][0]+(tileBackImages[0].getWidth()*meldTile);
					y=handOrigins[2][1];
					c.drawImage(tileBackImages[0],x,y,0);
				}

				break;
			}

			case 3:{
				int x,y;
				int start=handList[3].size()-(dealProgress[3]*4);
				if(dealProgress[3]==4)
					start+=3;
				for(int meldTile=handList[3].size()-1;meldTile>=start;meldTile--){
					x=handOrigins[3][0];
					y=handOrigins[3][1]-(tileBackImages[0].getWidth()*meldTile);
					GraphicsUtil.drawImageWithTransform(c,tileBackImages[0],x,y,5);
				}
				break;
			}
			}
		}

		// 底部
		int count=hand.tiles.size();
		// 手牌数为3k+2时不画最后一张
		if(count%3==2){count-=1;}
		int x=handOrigins[0][0];
		int y=handOrigins[0][1];

		// The player's hand is revealed in groups of four from the right, with the same 3-tile
		// adjustment the side seats use when the count reaches 4.
		int end=count-dealProgress[0]*4;
		if(dealProgress[0]==4){end+=3;}
		for(int tileIndex=count-1;tileIndex>=end;tileIndex--){
			// 玩家手牌
			Tile tile=(Tile)hand.tiles.elementAt(tileIndex);
			if(tile!=null)
				drawTileFace(c,tile,x,y,false,true,5);
			x-=11;
		}

		dealSprite.drawFrame(c,dealSprite.sequences[0].frames[(((animFrame/2)%dealSprite.sequences[0].frameCount))],104,104);
	}
	
	boolean isFreeModeCleared(){
		// Our free score must be strictly above every other seat, and every coin flag must be set.
		// The loop bound comes from chosenRoles but indexes rolePatternMet, so both arrays must stay the
		// same length.
		for(int seat=1;seat<4;seat++){
			if(midlet.freeScores[0]<=midlet.freeScores[seat])
				return false;
		}
		for(int i=0;i<chosenRoles.length;i++){
			if(rolePatternMet[i]==0){
				return false;
			}
		}
		return true;
	}

	void settleGame(){
		int playerRank=0;
		// Counts opponents whose score is strictly below the player's. For example, {5000, 4000,
		// 6000, 3000} gives 2.
		for(int seat=1;seat<4;seat++){
			if(midlet.totalScores[sceneIndex][0]>midlet.totalScores[sceneIndex][seat])
				playerRank++;
		}
		// Scene 7 requires beating all three opponents; the other scenes require beating two.
		if(this.storyScene==7){
			if(playerRank>=3){
				matchWon=true;
				currentText=DialogText.winTaunts[sceneIndex];
			}else{
				matchWon=false;
				currentText=DialogText.lossTaunts[sceneIndex];
			}
		}else{
			if(playerRank>=2){
				matchWon=true;
				currentText=DialogText.winTaunts[sceneIndex];
			}else{
				matchWon=false;
				currentText=DialogText.lossTaunts[sceneIndex];
			}
		}
		if(matchWon){
			// Earnings are what exceeds 1.5 times the starting score, divided by 10. For example,
			// a start of 1000 and a finish of 2000 give 50 yuanbao, and a finish below 1500 gives
			// none.
			int earnings=(midlet.totalScores[sceneIndex][0]-((midlet.initScores[sceneIndex][0]*3)/2))/10;
			if(earnings>0){
				ItemData.yuanbao+=earnings;
			}
			packGameState();
			try{
				writeStoreRecord(this.smsChannel,1,this.saveData);
			}catch(Exception ex){}
		}
		this.level=0;
		setState((byte)79);
	}

	/**
	 *进入下一步界面
	 */
	void finishRound(){
		// In the tutorial the result screen goes back to the script.
		if(this.playMode==2){
			unloadState((byte)15);
			screen=100;
			scriptRow++;
			advanceScript();
		}

		else if(this.playMode==0){
			// In story mode, play after deal 0 of a scene needs purchase action 1 unless its flag
			// is set.
			if(this.roundFlags[0]==0&&cursorPos==0){
				this.actionId=1;
				setState((byte)21);
				return;
			}
			// A seat at or below 0 ends the scene. Seat 0 is checked first, so the player's own
			// loss takes priority.
			for(int user=0;user<4;user++){
				if(midlet.totalScores[sceneIndex][user]<=0){
					if(user==0){	  // 自己分数不大于0
						matchWon=false;
						currentText=DialogText.lossTaunts[sceneIndex];
						level=0;
						setState((byte)79);
					}else{			 // 对方分数不大于0
						settleGame();
					}
					return;
				}
			}
			// Deal 7 is the last of a scene, which gives eight deals counting deal 0.
			if(cursorPos==7){
				settleGame();
			}else{
				cursorPos++;
				setState((byte)8);
			}
		}
		else if(this.playMode==1){
			// In free mode, an opponent at 0 or below, or game 16, ends the match. The clear check
			// then decides matchWon, and the conditions screen (mode 1) shows the outcome.
			for(int seat=0;seat<4;seat++){
				if(midlet.freeScores[seat]<=0){
					if(seat!=0){  // 其它玩家分数不大于0
						if(isFreeModeCleared()){
							// Each chosenRoles value is used as an index into roleCleared, so it must
							// stay within 0..11. Three entries are marked, which is why the count
							// rises by 3.
							for(int i=0;i<chosenRoles.length;i++){
								roleCleared[chosenRoles[i]]=1;
							}
							this.clearedRoleCount+=3;
							this.matchWon=true;
						}
					}
					this.conditionsMode=1;
					setState((byte)81);
					return;
				}
			}
			if(midlet.numGames==16){
				if(isFreeModeCleared()){
					for(int i=0;i<chosenRoles.length;i++){
						roleCleared[chosenRoles[i]]=1;
					}
					this.clearedRoleCount+=3;
					this.matchWon=true;
				}
				conditionsMode=1;
				setState((byte)81);
				return;
			}
			this.setState((byte)8);
		}
	}

	private final void applyScoreOnKey(int key){
		switch(key){
		case 5: case 53:{
			// A drawn hand ignores keys; tick moves on after 30 frames.
			if(this.hasWinner){
				if(this.scorePage==1){
					for(int seat=0;seat<4;seat++){
						if(playMode==1){
							// Changes are clamped so no score goes below 0, matching the preview
							// drawn on page 1.
							midlet.freeScores[seat]+=this.scoreDeltas[seat];
							if(midlet.freeScores[seat]<0){
								midlet.freeScores[seat]=0;
							}

						}else{
							midlet.totalScores[sceneIndex][seat]+=this.scoreDeltas[seat];
							if(midlet.totalScores[sceneIndex][seat]<0){
								midlet.totalScores[sceneIndex][seat]=0;
							}

						}
					}
					finishRound();
				}else{
					// 切到分数变化页
					this.scorePage=1;
				}
			}
			break;
		}}
	}

	private final void drawScoreScreen(Graphics c){
		// 分数
		int w=208;
		int h=208;
		// 位置
		int x=0;
		int y=0;
		int yOfSet=0;
		if(this.hasWinner){
			drawPanel(c,x,y,w,h,0,-1);
			drawIconBox(c,77,y+h-35,buttonLabels[4]);

			// 遍历,绘制计分
			int[] columnX={x+20,(208-(scoreImages[0].getWidth()/3))/2,x+w-20-(scoreImages[0].getWidth()/3)};
			// 计分1
			if(this.scorePage==0){
				for(int i=0;i<2;i++){
					GraphicsUtil.drawClippedTransformedImage(c,arrowImages[0],(arrowImages[0].getWidth()/2)*i,0,(arrowImages[0].getWidth()/2),arrowImages[0].getHeight(),0,((208-arrowImages[0].getWidth())/4)+104*i,y+10);
				}
				c.setColor(0x7BBBE7);
				c.drawLine(x+20,y+34,x+w-20,y+34);
				for(int i=0;i<6;i++){
					c.drawLine(x+20,y+58+i*lineSpacing,x+w-20,y+58+i*lineSpacing);
				}
				c.setColor(0);
				for(int i=0;i<this.fanNames.length;i++){
					c.drawString(this.fanNames[i],74-(this.charWidth*2),y+38+lineSpacing*i+yOfSet,0);
					c.drawString(this.fanScoreTexts[i],129,y+38+lineSpacing*i+yOfSet,0);
				}
			}
			// 计分2
			else if(this.scorePage==1){
				c.setColor(0x7BBBE7);
				for(int i=0;i<5;i++){
					c.drawLine(x+10,y+45+i*26,x+w-10,y+45+i*26);
				}
				for(int i=0;i<3;i++){
					GraphicsUtil.drawClippedTransformedImage(c,scoreImages[0],(scoreImages[0].getWidth()/3)*i,0,scoreImages[0].getWidth()/3,scoreImages[0].getHeight(),0,columnX[i],y+25);
				}
				c.setColor(0);
				for(int i=0;i<4;i++){
					if(i==0){
						c.drawString("贾宝玉",columnX[0]-5,y+50+26*i+yOfSet,0);
					}else{
						// Row 0 is always the player. The other rows follow opponentRoles.
						c.drawString(this.characterNames[opponentRoles[i-1]],columnX[0]-5,y+50+26*i+yOfSet,0);
					}
				}
				for(int i=0;i<4;i++){
					// 计分字
					if(scoreDeltas[i]>0){
						GraphicsUtil.drawClippedTransformedImage(c,scoreImages[4],0,0,(scoreImages[4].getWidth()/2),scoreImages[4].getHeight(),0,columnX[1]-5,y+55+26*i);
						drawNumber(c,scoreDeltas[i],columnX[1]+35,y+60+26*i,scoreImages[3],0);
					}else{
						GraphicsUtil.drawClippedTransformedImage(c,scoreImages[4],(scoreImages[4].getWidth()/2),0,(scoreImages[4].getWidth()/2),scoreImages[4].getHeight(),0,columnX[1]-5,y+55+26*i);
						drawNumber(c,Math.abs(scoreDeltas[i]),columnX[1]+35,y+60+26*i,scoreImages[2],0);
					}

				}
				for(int i=0;i<4;i++){
					int score;
					if(this.playMode==1){
						score=midlet.freeScores[i];
					}else{
						score=midlet.totalScores[sceneIndex][i];
					}
					// The preview adds the change to the current score and clamps at 0, the same
					// value applyScoreOnKey will store.
					int point=score+scoreDeltas[i];
					if(point<0)
						point=0;
					drawNumber(c,point,x+w-10,y+60+26*i,scoreImages[1],0);

				}
			}
			drawParticles(c);

		}
		// 提示计分
		else{
			c.drawImage(drawnGameImage,(208-drawnGameImage.getWidth())/2,(208-drawnGameImage.getHeight())/2,0);
		}
	}

	private final void toggleViewOnKey(int key){
		switch(key){
		// Up, down or back leaves the review. Left or right toggles between discards (level 0) and
		// melds (level 1).
		case 1: case 2: case 7: case 50: case 56:{
			if(this.playMode==2){
				unloadState((byte)17);
				screen=100;
			}else{
				this.setState((byte)11);
			}
			break;
		}
		case 3: case 4: case 52: case 54:{
			if(this.level==0){
				this.level=1;
			}else{
				this.level=0;
			}
			break;
		}
		}
	}

	private final void drawDiscardScreen(Graphics c){
		int w=208,h=208;
		c.setClip(0,0,w,h);
		// 背景
		c.setColor(0xF5E7D8);
		c.fillRect(0,0,w,h);
		c.setColor(0xFF);
		// 箭头,隔帧左右晃动
		c.drawString("-->",208-font.stringWidth("-->")-10+(animFrame%4==0?0:2),5,0);
		if(this.level==0){
			int tileW=11;
			int tileH=16;
			int columns=15;
			c.setColor(0);
			// 102 outlined slots in rows of 15. The discards are then drawn over them in order.
			for(int tile=0;tile<102;tile++){
				drawEmptyTileSlot(c,2+(tile%columns)*tileW,(fontHeight+3)+(tile/columns)*tileH);
			}
			// 已出牌
			for(int tile=0;tile<hand.discards.size();tile++){
				drawTileFace(c,(Tile)hand.discards.elementAt(tile),2+(tile%columns)*tileW,(fontHeight+3)+(tile/columns)*tileH,true,false,5);
			}
			// 文字
			c.drawString("桌面已出牌",2,5,0);
			c.setColor(0);
		}
		// 四家的牌组
		else{
			int offsetY=20;
			// 左方
			for(int playedTile=0;playedTile<16;playedTile++){
				int tileX=10+(playedTile%4)*11;
				int tileY=offsetY+35+(playedTile/4)*16;
				// 背景
				c.setColor(0xCAFEFC);
				c.fillRect(tileX,tileY,11,16);
				// 方框
				c.setColor(0);
				drawEmptyTileSlot(c,tileX,tileY);
			}
			// 上方
			for(int playedTile=0;playedTile<16;playedTile++){
				int tileX=82+(playedTile%4)*11;
				int tileY=offsetY+(playedTile/4)*16;
				c.setColor(0xFAD9EA);
				c.fillRect(tileX,tileY,11,16);
				c.setColor(0);
				drawEmptyTileSlot(c,tileX,tileY);
			}
			// 右方
			for(int playedTile=0;playedTile<16;playedTile++){
				int tileX=154+(playedTile%4)*11;
				int tileY=offsetY+35+(playedTile/4)*16;
				c.setColor(0xFCFBBF);
				c.fillRect(tileX,tileY,11,16);
				c.setColor(0);
				drawEmptyTileSlot(c,tileX,tileY);
			}
			// 底部
			for(int playedTile=0;playedTile<16;playedTile++){
				int tileX=82+(playedTile%4)*11;
				int tileY=offsetY+100+(playedTile/4)*16;
				c.setColor(0xE6FFD5);
				c.fillRect(tileX,tileY,11,16);
				c.setColor(0);
				drawEmptyTileSlot(c,tileX,tileY);
			}

			for(int seat=0;seat<4;seat++){
				// Each meld takes one row of its seat's 4x4 block, with its tiles left to right.
				for(int meldGroup=0;meldGroup<hand.melds[seat].size();meldGroup++){
					Vector meldGroupVector=(Vector)hand.melds[seat].elementAt(meldGroup);
					for(int playedTile=0;playedTile<meldGroupVector.size();playedTile++){
						Tile tile=(Tile)meldGroupVector.elementAt(playedTile);
						int tileX=0;
						int tileY=0;
						switch(seat){
						case 0:
							tileX=82+playedTile*11;
							tileY=offsetY+100+meldGroup*16;
							break;
						case 1:
							tileX=10+playedTile*11;
							tileY=offsetY+35+meldGroup*16;
							break;
						case 2:
							tileX=82+playedTile*11;
							tileY=offsetY+meldGroup*16;
							break;
						case 3:
							tileX=154+playedTile*11;
							tileY=offsetY+35+meldGroup*16;
							break;
						}
						drawTileFace(c,tile,tileX,tileY,true,false,5);
					}
				}
			}
			// 名字
			c.setColor(0);
			c.drawString(this.characterNames[opponentRoles[0]],10+((4*11-font.stringWidth(this.characterNames[opponentRoles[0]]))/2),offsetY+35-fontHeight,0);
			drawCenteredText(c,this.characterNames[opponentRoles[1]],offsetY-fontHeight);
			c.drawString(this.characterNames[opponentRoles[2]],154+((4*11-font.stringWidth(this.characterNames[opponentRoles[2]]))/2),offsetY+35-fontHeight,0);
			drawCenteredText(c,"玩家",offsetY+100-fontHeight);
		}
		// 绘制切换按钮
		drawImageBottomRight(c,buttonLabels[7]);
	}

	void drawEmptyTileSlot(Graphics c,int x,int y){
		// Outline of one 11x16 tile slot.
		c.drawLine(x,y,x+11,y);
		c.drawLine(x,y,x,y+16);
		c.drawLine(x,y+16,x+11,y+16);
		c.drawLine(x+11,y,x+11,y+16);
	}

	private final void handleEndingKey(int key){
		switch(key){
		case 5: case 53:{
			advanceScript();
			break;
		}}
	}

	/**
	 * 背景上叠加对话框
	 */
	void drawEnding(Graphics c){
		c.drawImage(backgroundImage2,0,0,0);

		if(this.scriptRowType==1){
			drawDialog(c,currentText,dialogStyle,portraitImage);
		}

		else if(this.scriptRowType==21){
			int width=198;
			int height=60+(dialogLines.length-1)*(fontHeight+2);
			int y=(208-height)/2;
			drawPanel(c,(208-width)/2,y,width,height,0,-1);
			for(int line=0;line<dialogLines.length;line++){
				drawCenteredText(c,dialogLines[line],y+20+line*(fontHeight+2));
			}
		}

	}

	private final void handleGameMenuKey(int key){
		switch(key){
		case 1: case 50:{
			// gameMenuCursor wraps within 0..4. In mode 2, index 1 is stepped over in both directions,
			// which matches the hidden item in drawGameMenu.
			gameMenuCursor--;
			// 该模式下跳过第二项
			if(this.playMode==2&&gameMenuCursor==1){
				gameMenuCursor--;
			}
			if(gameMenuCursor<0){
				gameMenuCursor=4;
			}
			break;
		}
		case 2: case 56:{
			gameMenuCursor++;
			if(this.playMode==2&&gameMenuCursor==1){
				gameMenuCursor++;
			}
			if(gameMenuCursor>4){
				gameMenuCursor=0;
			}
			break;
		}
		case 5: case 6: case 53:{
			// backScreen is set to 19 before dispatch so the sub-screens return to this menu.
			backScreen=19;
			switch(gameMenuCursor){
			case 0:{
				if(this.playMode==2){
					unloadState((byte)19);
					screen=100;
				}else{
					setState((byte)11);
				}
				break;
			}
			case 1:{
				this.mallReturnScreen=19;
				this.cursorIndex2=0;
				setState((byte)16);
				break;
			}
			case 2:{
				setState((byte)14);
				break;
			}
			case 3:{
				setState((byte)12);
				break;
			}
			case 4:{
				backScreen=19;
				screen=111;
				this.exitPrompt="是否退出";
				this.exitChoice=1;
				break;
			}}
			break;
		}
		case 7: {
			if(this.playMode==2){
				unloadState((byte)19);
				screen=100;
			}else{
				setState((byte)11);
			}
			break;
		}
		}
	}

	private final void drawGameMenu(Graphics c){
		drawGame(c);
		c.setClip(0,0,208,208);
		c.setColor(0);
		int y=208-(menuImages[0].getHeight()+2)*5-23;
		int itemWidth=menuImages[0].getWidth();
		int itemHeight=menuImages[0].getHeight();

		// 菜单
		int labelWidth=menuImages[2].getWidth();
		// menuImages[2] and [3] each hold five stacked labels; [3] is the highlighted set.
		int labelHeight=menuImages[2].getHeight()/5;
		for(int i=0;i<5;i++){
			// 该模式下隐藏第二项
			if(i!=1||this.playMode!=2){
				if(gameMenuCursor==i){
					// 背景
					c.drawImage(menuImages[1],2,y+i*(itemHeight+2),0);
					// 文字
					GraphicsUtil.drawClippedTransformedImage(c,menuImages[3],0,labelHeight*i,labelWidth,labelHeight,0,2+((itemWidth-labelWidth)/2),y+i*(itemHeight+2)+(itemHeight-labelHeight)/2);
				}else{
					c.drawImage(menuImages[0],2,y+i*(itemHeight+2),0);
					// 文字
					GraphicsUtil.drawClippedTransformedImage(c,menuImages[2],0,labelHeight*i,labelWidth,labelHeight,0,2+((itemWidth-labelWidth)/2),y+i*(itemHeight+2)+(itemHeight-labelHeight)/2);
				}
			}
		}

	}

	private final void handleAboutKey(int key){
		switch(key){
		case 7:{
			// A backScreen of 1 goes through state 56 with loadTarget set. Any other value is used
			// directly as the target state.
			if(backScreen==1){
				this.loadTarget=1;
				setState((byte)56);
			}
			// 其它状态返回
			else{
				setState(backScreen);
			}
			break;
		}}
	}

	private void drawContactPanel(Graphics g) {
		g.setClip(0, 0, 208, 208);
		g.setColor(0xbbe8f0);
		g.fillRect(0, 0, 208, 208);
		int boxWidth = 198;
		int boxHeight = ((fontHeight + 4) * contactLines.length + 10);
		int boxX = (208 - boxWidth)/2; 
		int boxY = (208 - boxHeight)/2; 
		g.drawImage(aboutTitleImage, (208 - aboutTitleImage.getWidth()) / 2, 2,
				Graphics.TOP | Graphics.LEFT);
		drawPanel(g, boxX, boxY, boxWidth,
				boxHeight, 0, -1);
		g.setColor(0x000000);
		boxY = boxY + 5;
		for (int i = 0; i < contactLines.length; ++i) {
			g.drawString(contactLines[i], boxX+5, boxY,
					Graphics.TOP | Graphics.LEFT);
			boxY += (fontHeight + 4);
		}
		
		drawImageBottomRight(g, buttonLabels[7]);
	}

	/**
	 * Key 6 steps through help pages 0 to 10 and wraps back to 0. Key 7 leaves the help screen: a
	 * backScreen of 1 sets loadTarget and goes to SCREEN_LOADING, and any other backScreen is used directly
	 * as the next state.
	 */
	private void handleHelpKey(int key) {
		switch (key) {
		case 6:
			helpPage++;
			if (helpPage > 10) {
				helpPage = 0;
			}
			break;
		case 7:
			if(backScreen == 1){
				loadTarget = 1;
				setState(SCREEN_LOADING);
			}else{
				setState(backScreen);
			}
			break;
		}
	}

	private void drawHelpPage(Graphics g) {
		g.setClip(0, 0, 208, 208);
		g.setColor(0xbbe8f0);
		g.fillRect(0, 0, 208, 208);
		g.drawImage(helpTitleImages[helpPage > 6 ? 1 : 0],
				(208 - helpTitleImages[helpPage > 6 ? 1 : 0].getWidth()) / 2, 5,
				Graphics.TOP | Graphics.LEFT);
		int lines = 4;
		int row = 2;
		int fanCount = 6;
		int boxY = 30;
		int boxHeight = 130;
		int boxWidth = 208;

		drawPanel(g, (208 - boxWidth)/2, boxY, boxWidth,
				boxHeight, 0, 1);
		g.setColor(0x000000);
		int y = boxY+20;
		int x = (208 -  charWidth * 9 )/2;
		for (int i = 0; i < lines; i++) {
			g.drawString(HelpText.helpText[helpPage * lines + i], x,
					y, Graphics.TOP | Graphics.LEFT);
			y += 24;
		}
		// 番型页：在文字后画出 14 张示例牌
		if (helpPage > fanCount) {
			y = boxY+20;
			x = (208 - charWidth * 9)/2;
			// Each of the two tile rows on pages 7 to 10 reads exampleHands row (helpPage - 7) *
			// 2 + k, which covers rows 0 to 7. A row starts just after text line k * 2 and sits k
			// * 48 px lower, which is two 24 px text lines.
			for (int k = 0; k < row; k++) {
				x = (208 - charWidth * 9) / 2
						+ font.stringWidth(HelpText.helpText[helpPage
								* lines + k * 2]);
				y = boxY+20;
				y += k * 48;
				// After the fifth tile (n == 4) the row wraps to the left margin 22 px lower. The
				// 14th tile is set 7 px apart from the other 13. Each face is an 11 px slice of
				// helpTileImages[1].
				for (int n = 0; n < 14; n++) {
					if (n == 13) {
						x += 7;
					}
					g.drawImage(helpTileImages[0], x, y, Graphics.TOP
							| Graphics.LEFT);
					GraphicsUtil.drawClippedTransformedImage(g,
							helpTileImages[1], 11
									* HelpText.exampleHands[(helpPage - (fanCount + 1))
									* row + k][n], 0,
									11, helpTileImages[1]
									                                        .getHeight(), Sprite.TRANS_NONE, x, y);
					x += 11;
					if (n == 4) {
						x = (208 - charWidth * 9)/2;
						y += 22;
					}
				}
			}
		}
	}

	/**
	 * Exceptions from saving are swallowed, so choice 0 still exits and choice 1 still returns to
	 * state 1 when the save fails. Round state is saved only in playMode 1.
	 */
	private void handleExitPromptKey(int key) {
        switch (key) {
	    case 6: 
	    	// exitChoice 0 comes from the main menu and exits. 1 comes from the game menu and
	    	// returns to the main menu.
	    	switch(exitChoice){
	    	case 0:
	    		saveRecordStore();
	    		packGameState();
	    		try {writeStoreRecord(smsChannel, 1, saveData);} catch (Exception ex) {}
	            midlet.exit();
	            break;
	    	case 1:
	    		if(playMode == 1){
	    			freeGameSaved = 1;
	    			packRoundState();
	    			try {writeStoreRecord(freeStoreName, 1, saveData);} catch (Exception ex) {}
	    		}
	    		setState((byte)1);
	    		break;
	    	}
	        break;
	    case 7:
	          // Key 7 sets screen directly, because the screen behind the prompt still has its
	          // images loaded.
	          screen = backScreen;
	          break;
	    }
	}	
	private void drawExitPrompt(Graphics g) {
		int boxHeight = 60;
		int boxWidth = 198;
		int boxY = (208 - boxHeight)/2 - 20;
		drawPanel(g, (208 - boxWidth)/2, boxY, boxWidth,
				boxHeight, 0xBFFFFFFF, 0);
		g.setColor(0x000000);
		drawCenteredText(g, exitPrompt, boxY + 20);
	}

	/**
	 * Background music plays again only when sound is on and backgroundMusic is set.
	 */
	void handlePauseKey(int key) {
		switch (key) {
		case 7:
			idleFrames = 0;
			screen = screenBeforePause;
			if (soundEnabled && backgroundMusic != null) {
				backgroundMusic.play();
			}
			break;
		}
	}

	void drawPauseScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 208, 208);
		g.setColor(0xFFFFFF);
		drawCenteredText(g, "暂停", (208 - fontHeight) / 2);
		g.drawString("继续", 208 - font.stringWidth("继续") - 2,  208 - fontHeight - 2,
				Graphics.LEFT | Graphics.TOP);
	}

	private void resetLayout() {
		initLayout();
	}

	private void initLayout() {
		softKeysShown = true;
		int width = tileBackImages[0].getWidth();
		// 自己手牌
		handOrigins[0][0] = 156;
		handOrigins[0][1] = 162;
		handOrigins[1][0] = boardImages2[0].getWidth() / 13;
		handOrigins[1][1] = (208 + 13 * width) / 2 - width;
		handOrigins[2][0] = (208 - 13 * width) / 2;
		handOrigins[2][1] = boardImages2[0].getHeight();
		handOrigins[3][0] = 208 - boardImages2[0].getWidth() / 13
				- tileBackImages[0].getHeight();
		handOrigins[3][1] = (208 + 13 * width) / 2 - width;

		discardPositions[0][0] = 98;
		discardPositions[0][1] = 134;
		discardPositions[1][0] = 63;
		discardPositions[1][1] = 98;
		discardPositions[2][0] = 98;
		discardPositions[2][1] = 64;
		discardPositions[3][0] = 134;
		discardPositions[3][1] = 98;

		// Twelve tiles to the left of the anchor, 132 px, plus a 5 px gap: the player's melds
		// start at 156 - 137 = 19.
		meldOrigins[0][0] = handOrigins[0][0] - 132 - 5;
		meldOrigins[0][1] = handOrigins[0][1];
		meldOrigins[1][0] = handOrigins[1][0];
		meldOrigins[1][1] = (208 - 13 * width) / 2;
		meldOrigins[2][0] = handOrigins[2][0] + width * 12;
		meldOrigins[2][1] = handOrigins[2][1];
		meldOrigins[3][0] = handOrigins[3][0];
		meldOrigins[3][1] = (208 - 13 * width) / 2;

		int shift = 0;
		dealerPositions[0][0] = 114;
		dealerPositions[0][1] = 208 - dealerImage.getHeight();
		dealerPositions[1][0] = 2;
		dealerPositions[1][1] = 124 + shift;
		dealerPositions[2][0] = 119 + shift;
		dealerPositions[2][1] = 5;
		dealerPositions[3][0] = 208 - dealerImage.getWidth() - 2;
		dealerPositions[3][1] = 124 + shift;

		calloutPositions[0][0] = 91;
		calloutPositions[0][1] = discardPositions[0][1] + 20 + 5;
		calloutPositions[1][0] = discardPositions[1][0] - 32;
		calloutPositions[1][1] = discardPositions[1][1];
		calloutPositions[2][0] = 91;
		calloutPositions[2][1] = discardPositions[2][1] - 25;
		calloutPositions[3][0] = discardPositions[3][0] + 11 + 5;
		calloutPositions[3][1] = discardPositions[3][1];
		speechTicks = 0;
	}

	private void handleGameKey(int key) {
		if (!huShown) {
			actionImage = null;
			switch (actionStage) {
			case 0:
				// Key 6 opens the game menu only while GameServer.currentSeat is 1.
				if (GameServer.currentSeat == 1 && key == 6) {
					gameMenuCursor = 0;
					setState((byte) 19);
					return;
				}
				// Key 51 is the '3' key, which matches hintText, shown while gungOfferDeferred is set.
				if (gungOfferDeferred && key == 51) {
					gungOfferDeferred = false;
					gungOfferOpen = true;
					boardTile = null;
					actionStage = 1;
					actionCursor = 1;
					return;
				}
				if (key == 7) {
					// In playMode 2, leaving is refused until playerTurns reaches 2.
					if (playMode == 2 && midlet.server.playerTurns < 2) {
						softKeysShown = false;
						alertLines[0] = "请先打一轮";
						alertReturnScreen = 100;
						flush();
						screen = 73;
					} else {
						backScreen = 11;
						setState((byte) 6);
					}
					return;
				}
				if (key == 35) {
					setState((byte) 57);
					return;
				}
				if (key == 42 && playMode == 1) {
					conditionsMode = 0;
					setState((byte) 81);
					return;
				}
				if (mayDiscard) {
					// Discard keys work only when the hand holds 3k + 2 tiles, such as 14 right
					// after a draw.
					if ((hand.tiles != null) && (hand.tiles.size() % 3 == 2)) {
						switch (key) {
						case 1:
						case 2:
						case 50:
						case 56:
							setState((byte) 17);
							break;
						case 3:
						case 52:
							moveHandCursor(-1);
							break;
						case 4:
						case 54:
							moveHandCursor(1);
							break;
						case 5:
						case 53:
							// mayDiscard is cleared before the discard is sent, so a repeated key
							// cannot play a second tile.
							if(!discardBlocked){
								mayDiscard = false;
								gungOfferDeferred = false;
								resetActionFlags();
								midlet.tablePlayedCard(selectedTile);
								selectedTile = null;
							}
							break;
						}
					}
				}
				break;
			case 1:
				// 选择动作
				switch (key) {
				case 3:
				case 52:
					moveBoardCursor(-1);
					break;
				case 4:
				case 54:
					moveBoardCursor(1);
					break;
				case 5:
				case 6:
				case 53: {
					resetActionFlags();
					int action = actionCursor;
					actionCursor = 0;
					// The cursor is reset before handleAction runs, so the next board starts at
					// slot 0.
					handleAction(action);
					}
					break;
				case 7:
					resetActionFlags();
					// Key 7 on the board declines every offered action.
					handleAction(4);
					break;
				}
				break;
			case 2:
				// 选择吃牌组合
				switch (key) {
				case 1:
				case 56:
					moveEatCursor(-1);
					break;
				case 2:
				case 50:
					moveEatCursor(1);
					break;
				case 5:
				case 53:
					actionStage = 0;
					eatOptionIndex = 0;
					// Sends the combination under the cursor with the discard it claims.
					midlet.tableDoEat(
							lastDiscards[discarderIndex], eatOptions[actionCursor]);
					lastDiscards[discarderIndex] = null;
					actionCursor = 0;
					break;
				}
				break;
			case 3:
				// 选择杠牌
				switch (key) {
				case 3:
				case 52:
					moveGungCursor(-1);
					break;
				case 4:
				case 54:
					moveGungCursor(1);
					break;
				case 5:
				case 53:
					actionStage = 0;
					gungTiles.removeAllElements();
					// tableDoGung takes the 1-based position in gungTiles.
					midlet.tableDoGung(actionCursor + 1);
					lastDiscards[discarderIndex] = null;
					actionCursor = 0;
					break;
				}
				break;
			}
		}
	}
	
	private void drawGame(Graphics g) {
		drawRoundScreen(g);
	}

	void drawNumber(Graphics g, int num, int x, int y, Image img, int dir) {
		// The digit strip holds 0..9 in ten equal cells. dir 0 or below right-aligns at x: for
		// example, 123 with 8 px digits starts at x - 24. dir 1 and 3 stack rotated digits along
		// y.
		String digits = Integer.toString(num);
		int count = digits.length();
		int digitWidth = img.getWidth() / 10;
		int digitHeight = img.getHeight();
		if (dir <= 0)
			x -= digitWidth * count;
		for (int i = 0; i < count; i++) {
			int value = Integer.parseInt(String.valueOf(digits.charAt(i)));
			if (dir == 1)
				GraphicsUtil.drawClippedTransformedImage(g, img, value
						* digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_ROT90,
						x - digitHeight / 2, y + (i - count) * digitWidth);
			else if (dir == 3)
				GraphicsUtil.drawClippedTransformedImage(g, img, value
						* digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_ROT270,
						x - digitHeight / 2, y + (1 - i) * digitWidth);
			else
				GraphicsUtil.drawClippedTransformedImage(g, img, value
						* digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, x
						+ i * digitWidth, y - digitHeight / 2);
		}
	}

	private void drawRoundScreen(Graphics g) {
		g.setClip(0, 0, 208, 208);
		g.setColor(0xc2d96f);
		g.fillRect(0, 0, 208, 208);
		g.drawImage(boardImages2[1], (208 - boardImages2[1].getWidth()) / 2,
				(208 - boardImages2[1].getHeight()) / 2,
				Graphics.TOP | Graphics.LEFT);
		drawSeatIndicators(g);
		//总分数显示
		g.setColor(0);
		if (playMode == 1) {
			// Free mode shows freeScores; other modes show the current scene's row of totalScores.
			drawNumber(g, midlet.freeScores[0], 208 - 52 - 52,
					208 - scoreImage.getHeight() - 2, scoreImage, 0);
			drawNumber(g, midlet.freeScores[1], 12, 84, scoreImage, 1);
			drawNumber(g, midlet.freeScores[2], 84, 10, scoreImage, 0);
			drawNumber(g, midlet.freeScores[3], 208 - 12, 84,
					scoreImage, 3);
		} else {
			drawNumber(g, midlet.totalScores[sceneIndex][0], 208 - 52 - 52,
					208 - scoreImage.getHeight() - 2, scoreImage, 0);
			drawNumber(g, midlet.totalScores[sceneIndex][1], 12, 84, scoreImage, 1);
			drawNumber(g, midlet.totalScores[sceneIndex][2], 84, 10, scoreImage, 0);
			drawNumber(g, midlet.totalScores[sceneIndex][3], 208 - 12, 84,
					scoreImage, 3);
		}
		// 定庄
		g.drawImage(dealerImage, dealerPositions[midlet.dealer - 1][0],
				dealerPositions[midlet.dealer - 1][1], Graphics.TOP
						| Graphics.LEFT);
		CardList[] cards = midlet.tableGetCards();
		for (int i = 1; i < 4; i++) {
			int x = meldOrigins[i][0];
			int y = meldOrigins[i][1];
			// Opponents' melds are drawn as three face-down tiles each.
			int dy = tileBackImages[1].getWidth();
			int dx = tileBackImages[1].getWidth();
			int meldCount = hand.melds[i].size();
			for (int j = 0; j < meldCount; j++) {
				switch (i) {
				case 1:
					for (int k = 0; k < 3; k++) {
						GraphicsUtil.drawImageWithTransform(g, tileBackImages[1], x, y,
								Sprite.TRANS_ROT270);
						y = y + dy;
					}
					break;
				case 2:
					for (int k = 0; k < 3; k++) {
						g.drawImage(tileBackImages[1], x, y, Graphics.TOP
								| Graphics.LEFT);
						x = x - dx;
					}
					break;
				case 3:
					for (int k = 0; k < 3; k++) {
						GraphicsUtil.drawImageWithTransform(g, tileBackImages[1], x, y,
								Sprite.TRANS_ROT90);
						y = y + dy;
					}
					break;
				}
			}
			switch (i) {
			case 1:
				for (int j = cards[1].size() - 1; j >= 0; j--) {
					GraphicsUtil.drawImageWithTransform(g, tileBackImages[0],
							handOrigins[1][0], handOrigins[1][1] - j
									* tileBackImages[0].getWidth(),
							Sprite.TRANS_ROT270);
				}
				break;
			case 2:
				for (int j = 0; j < cards[2].size(); j++) {
					g.drawImage(tileBackImages[0], handOrigins[2][0]
							+ j * tileBackImages[0].getWidth(), handOrigins[2][1],
							Graphics.TOP | Graphics.LEFT);
				}
				break;
			case 3:
				for (int j = cards[3].size() - 1; j >= 0; j--) {
					GraphicsUtil.drawImageWithTransform(g, tileBackImages[0],
							handOrigins[3][0], handOrigins[3][1] - j
									* tileBackImages[0].getWidth(), Sprite.TRANS_ROT90);
				}
				break;
			}
		}
		for (int i = 0; i < lastDiscards.length; i++) {
			if (lastDiscards[i] != null) {
				drawTileFace(g, lastDiscards[i], discardPositions[i][0],
						discardPositions[i][1], true, false, Sprite.TRANS_ROT90);
			}
		}
		// 拿的牌
		int tileCount = hand.tiles.size();
		// With 3k + 2 tiles, the newest tile is drawn 16 px right of the hand, apart from the
		// rest.
		if ((tileCount % 3) == 2) {
			Tile lastTile = (Tile) hand.tiles.lastElement();
			if (screen == 60 || screen == 61 || screen == 63) {
				drawTileFace(g, lastTile, handOrigins[0][0] + 11
						+ 5, handOrigins[0][1], true, true, Sprite.TRANS_ROT90);
			} else {
				drawTileFace(g, lastTile, handOrigins[0][0] + 11
						+ 5, handOrigins[0][1], false, true, Sprite.TRANS_ROT90);
			}

		}
		if (tileCount % 3 == 2) {
			tileCount--;
		}
		int x = handOrigins[0][0];
		int y = handOrigins[0][1];
		int tileStep = 11;
		for (int i = tileCount - 1; i >= 0; i--) {
			Tile t = (Tile) hand.tiles.elementAt(i);
			if (t != null) {
				// On the tile-grid and random-tile screens, the tiles are passed as
				// isOppositePlayer, so the selected tile is not raised or marked and only the item
				// cursor shows.
				if (screen == 60 || screen == 61) {
					drawTileFace(g, t, x, y, true, true, Sprite.TRANS_NONE);
				} else {
					drawTileFace(g, t, x, y, false, true, Sprite.TRANS_ROT90);
				}
			}

			x = x - tileStep;
		}

		int meldX = meldOrigins[0][0];
		int meldY = meldOrigins[0][1];
		int meldStep = 11;
		int ownMeldCount = hand.melds[0].size();
		for (int i = 0; i < ownMeldCount; i++) {
			Vector meld = (Vector) hand.melds[0].elementAt(i);
			for (int j = 0; j < 3; j++) {
				Tile t = (Tile) meld.elementAt(j);
				drawTileFace(g, t, meldX, meldY, true, false, Sprite.TRANS_ROT90);
				// A four-tile meld draws its middle tile a second time, shifted by offsetTable[0]
				// (2 px up).
				if ((meld.size() % 3) == 1 && j == 1) {
					drawTileFace(g, t, meldX + offsetTable[0][0], meldY
							+ offsetTable[0][1], true, false, Sprite.TRANS_ROT90);
				}
				meldX = meldX + meldStep;
			}
		}
		g.setClip(0, 0, 208, 208);
		if (hintScrolling && !huShown) {
			int hintY = 40;
			g.setColor(0x6C7B1A);
			g.fillRect(0, hintY, 208, fontHeight + 4);
			g.setColor(0xFFFFFF);
			g.drawString(scrollingHint, hintX, hintY + 2, Graphics.TOP
					| Graphics.LEFT);
			g.setColor(0);
		}
		if (actionImage != null) {
			g.drawImage(actionImage, calloutPositions[actorIndex][0],
					calloutPositions[actorIndex][1], Graphics.TOP
							| Graphics.LEFT);
		}
		int BASE_X = 74;
		int BASE_Y = 134;
		if (!huShown) {
			switch (actionStage) {
			case 1:
				drawBoard(g, (208 - boardImages[0].getWidth()) / 2,
						(208 - boardImages[0].getHeight()) / 2);
				break;
			case 2:
				drawEatOptions(g, eatOptions);
				break;
			case 3:
				int nTiles = gungTiles.size();
				int gungX = BASE_X + 4;
				int gungY = BASE_Y - 4;
				int gungTileWidth = 11;
				for (int i = 0; i < nTiles; i++) {
					Tile t = (Tile) gungTiles.elementAt(i);
					drawTile(g, t, gungX, gungY);
					gungX += gungTileWidth + 4;
				}
				// The cursor steps 15 px, the same 11 + 4 px step as the gang tiles above it.
				cursorArrow.drawFrame(g, cursorArrow.sequences[0].frames[animFrame
						% cursorArrow.sequences[0].frameCount], BASE_X
						+ 15 * actionCursor, BASE_Y);
				break;
			}
		}
		g.setClip(0, 0, 208, 208);
		if (gungOfferDeferred && !huShown) {
			GraphicsUtil.drawOutlinedString(g, hintText, 104 - font.stringWidth(hintText) / 2, 104,
					0xFFFF00, 0);
		}
		
		if (huShown) {
			g.drawImage(huPaiImage, (208 - huPaiImage.getWidth()) / 2,
					(208 - huPaiImage.getHeight()) / 2, Graphics.TOP
							| Graphics.LEFT);
		}
		if (effectPlaying) {
			itemEffectSprite
					.drawFrame(
							g,
							itemEffectSprite.sequences[0].frames[itemEffectTick >= itemEffectSprite.sequences[0].frameCount ? itemEffectSprite.sequences[0].frameCount - 1
									: itemEffectTick], 94, 104);
		}
		// While the action board is up, only the right label is shown.
		if (actionStage == 1) {
			drawImageBottomRight(g, buttonLabels[5]);
		} else {
			if (!(screen == 81 || screen == 79)) {
				if(softKeysShown){
					g.drawImage(leftButtonImage, 2, 208
							- leftButtonImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);
					g.drawImage(shopSignImage, 208
							- shopSignImage.getWidth() - 2, 208
							- shopSignImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);
				}
			}
		}
		if (speechKind > 0) {
			g.setColor(0);
			drawSpeechBubbles(g, speechKind);
		}
	}

    /**
     * Shows the three other players' lines one at a time, driven by speechTicks. Types 1, 2 and 4
     * pick a line per player through opponentRoles. Type 3 and unknown types below 5 leave all three
     * empty, so every window is skipped. Types 5 and up show currentTip for one speaker.
     */
    void drawSpeechBubbles(Graphics g, int type) {
        String[] contents = new String[3];
        switch (type) {
            case 1:
                for (int i = 0; i < 3; i++) {
                    // The player at position actorIndex-1 gets line 2 and the others line 0;
                    // actorIndex 0 gives everyone line 0.
                    contents[i] = DialogText.dialogLines[opponentRoles[i]][(actorIndex == i + 1 ? 2 : 0)];
                }
                break;
            case 2:
                for (int i = 0; i < 3; i++) {
                    // The player at actorIndex-1 says nothing and is skipped below.
                    if ((actorIndex - 1) == i) {
                        contents[i] = null;
                    } else {
                        contents[i] = DialogText.dialogLines[opponentRoles[i]][1];
                    }
                }
                break;
            case 4:
                for (int i = 0; i < 3; i++) {
                    contents[i] = DialogText.dialogLines[opponentRoles[i]][3];
                }
                break;
            default:
                break;
        }
        // 依次显示三位玩家的发言，没有内容的直接跳过
        if (type < 5) {
            // Each speaker gets a window of speechStepTicks. An empty line skips its window by
            // adding speechStepTicks. For example, with 10 ticks per window the second speaker
            // shows during ticks 10..19.
            if (speechTicks < speechStepTicks) {
                if (contents[0] == null || contents[0].equals("")) {
                    speechTicks += speechStepTicks;
                } else {    //1号说
                    drawDialog(g, characterNames[opponentRoles[0]] + "：" + contents[0],
                            1, null);
                }
            } else if (speechTicks < speechStepTicks * 2) {
                if (contents[1] == null || contents[1].equals("")) {
                    speechTicks += speechStepTicks;
                } else { //2号说
                    drawDialog(g, characterNames[opponentRoles[1]] + "：" + contents[1],
                            2, null);
                }

            } else if (speechTicks < speechStepTicks * 3) {
                if (contents[2] == null || contents[2].equals("")) {
                    speechTicks += speechStepTicks;
                } else { //3号说
                    drawDialog(g, characterNames[opponentRoles[2]] + "：" + contents[2],
                            3, null);
                }
            }

        }

        if (type >= 5) {
            // Types 5 and up show currentTip for the random speaker chosen in updateTips.
            drawDialog(g, characterNames[opponentRoles[speaker]] + "：" + currentTip, speaker + 1, null);
        }

    }

    /*--------------------------------- 画图 -------------------------------------*/
    public void paint(Graphics g) {
        // Every screen draws with the same font, set before dispatch.
        g.setFont(font);
        switch (screen) {
            case SCREEN_TITLE:
                drawTitleScreen(g);
                break;
            case SCREEN_MAIN_MENU:
                drawMenuScreen(g);
                break;
            case SCREEN_SCENE_MAP:
                paintSceneMap(g);
                break;
            case SCREEN_TUTORIAL_PROMPT:
                drawTutorialPrompt(g);
                break;
            case SCREEN_DEAL:
                drawDealScreen(g);
                break;
            case SCREEN_PAUSE:
                drawPauseScreen(g);
                break;
            case SCREEN_SHOP:
                drawShopPage(g);
                break;
            case SCREEN_SPECIAL_TILE_PROMPT:
                drawSpecialTilePrompt(g);
                break;
            case SCREEN_SPLASH:
                drawSplashScreen(g);
                break;
            case SCREEN_TABLE:
                drawGame(g);
                break;
            case SCREEN_HELP:
                drawHelpPage(g);
                break;
            case SCREEN_ABOUT:
                drawContactPanel(g);
                break;
            case SCREEN_SOUND_MENU:
                paintSoundMenu(g);
                break;
            case SCREEN_RESULT:
                drawScoreScreen(g);
                break;
            case SCREEN_MALL:
                drawMallPage(g);
                break;
            case SCREEN_REVIEW:
                drawDiscardScreen(g);
                break;
            case SCREEN_GAME_MENU:
                drawGameMenu(g);
                break;
            case SCREEN_PURCHASE:
                drawSmsPage(g);
                break;
            case SCREEN_UNLOCK:
                paintUnlockDialog(g);
                break;
            case SCREEN_ENDING:
                drawEnding(g);
                break;
            case SCREEN_LOGO_DROP:
                drawLogoScreen(g);
                break;
            case SCREEN_STORY_END:
                paintStoryEndMenu(g);
                break;
            case SCREEN_SOUND_PROMPT:
                drawSoundPrompt(g);
                break;
            case SCREEN_LOADING:
                drawLoadingScreen(g);
                break;
            case SCREEN_ITEM_MENU:
                drawItemMenu(g);
                break;
            case SCREEN_TILE_GRID:
                drawTileGrid(g);
                break;
            case SCREEN_RANDOM_TILE:
                drawHandCursor(g);
                break;
            case SCREEN_PEEK:
                drawPlayerHand(g);
                break;
            case SCREEN_TAKE_TILE:
                drawPlayerTiles(g);
                break;
            case SCREEN_SWAP_HAND:
                drawPlayerPanel(g);
                break;
            case SCREEN_SPECIAL_TILES:
                drawSpecialTilePage(g);
                break;
            case SCREEN_ALERT:
                drawDialogBox(g);
                break;
            case SCREEN_STORY_PROGRESS:
                paintStoryProgress(g);
                break;
            case SCREEN_ROLE_CHOICE:
                paintRoleInfo(g);
                break;
            case SCREEN_WIN_CONDITIONS:
                paintWinConditions(g);
                break;
            case SCREEN_FREE_MODE_INTRO:
                paintFreeModeIntro(g);
                break;
            case SCREEN_FREE_MODE_MENU:
                paintFreeModeMenu(g);
                break;
            case SCREEN_SCRIPT:
                paintScript(g);
                break;
            case SCREEN_EXIT_PROMPT:
                drawExitPrompt(g);
                break;
            default:
                break;
        }
    }


    /*--------------------------------- 事件函数入口 -------------------------------------*/

    public void dispatchKey(int keyCode) {
        // Screens missing here, such as 0, 4, 10 and 56, ignore keys.
        switch (screen) {
            case SCREEN_MAIN_MENU:
                handleMainMenuKey(keyCode);
                break;
            case SCREEN_SCENE_MAP:
                handleSceneMapKey(keyCode);
                break;
            case SCREEN_TUTORIAL_PROMPT:
                handleTutorialPromptKey(keyCode);
                break;
            case SCREEN_PAUSE:
                handlePauseKey(keyCode);
                break;
            case SCREEN_SHOP:
                handleShopKey(keyCode);
                break;
            case SCREEN_SPECIAL_TILE_PROMPT:
                handleSpecialTilePromptKey(keyCode);
                break;
            case SCREEN_TABLE:
                handleGameKey(keyCode);
                break;
            case SCREEN_HELP:
                handleHelpKey(keyCode);
                break;
            case SCREEN_ABOUT:
                handleAboutKey(keyCode);
                break;
            case SCREEN_SOUND_MENU:
                handleSoundMenuKey(keyCode);
                break;
            case SCREEN_RESULT:
                applyScoreOnKey(keyCode);
                break;
            case SCREEN_MALL:
                handleMallKey(keyCode);
                break;
            case SCREEN_REVIEW:
                toggleViewOnKey(keyCode);
                break;
            case SCREEN_GAME_MENU:
                handleGameMenuKey(keyCode);
                break;
            case SCREEN_PURCHASE:
                handleSmsKey(keyCode);
                break;
            case SCREEN_UNLOCK:
                handleUnlockKey(keyCode);
                break;
            case SCREEN_ENDING:
                handleEndingKey(keyCode);
                break;
            case SCREEN_LOGO_DROP:
                handleLogoDropKey(keyCode);
                break;
            case SCREEN_STORY_END:
                handleStoryEndKey(keyCode);
                break;
            case SCREEN_SOUND_PROMPT:
                handleSoundPromptKey(keyCode);
                break;
            case SCREEN_ITEM_MENU:
                handleItemMenuKey(keyCode);
                break;
            case SCREEN_TILE_GRID:
                handleTileGridKey(keyCode);
                break;
            case SCREEN_RANDOM_TILE:
                handleHandKey(keyCode);
                break;
            case SCREEN_PEEK:
                handlePeekKey(keyCode);
                break;
            case SCREEN_TAKE_TILE:
                handleTakeTileKey(keyCode);
                break;
            case SCREEN_SWAP_HAND:
                handlePlayerSwap(keyCode);
                break;
            case SCREEN_SPECIAL_TILES:
                handleSpecialTileKey(keyCode);
                break;
            case SCREEN_ALERT:
                onOkPressed(keyCode);
                break;
            case SCREEN_STORY_PROGRESS:
                handleStoryProgressKey(keyCode);
                break;
            case SCREEN_ROLE_CHOICE:
                handleRoleKey(keyCode);
                break;
            case SCREEN_WIN_CONDITIONS:
                handleWinConditionsKey(keyCode);
                break;
            case SCREEN_FREE_MODE_INTRO:
                handleFreeModeIntroKey(keyCode);
                break;
            case SCREEN_FREE_MODE_MENU:
                handleFreeModeMenuKey(keyCode);
                break;
            case SCREEN_SCRIPT:
                handleScriptKey(keyCode);
                break;
            case SCREEN_EXIT_PROMPT:
                handleExitPromptKey(keyCode);
                break;
            default:
                break;
        }
    }

    //---------------------------------------------------------------------------------
    // 这里存储一个按键值，然后在run里面异步判断
    protected void keyPressed(int keyCode) {
        // Only the key is recorded; the run loop handles it when keyWaiting is set. A second press
        // before then overwrites the first. abs turns negative key codes positive.
        lastKey = Math.abs(keyCode);
        keyWaiting = true;
    }

    public void onTileChosen(int seat, Tile tile) {
    }

    /**
     * 暂停一秒，用于硬性阻塞
     */
    public void sleepOneSecond() {
        try {
            // Blocks the calling thread; showRoundResult uses it to pause before showing the
            // result.
            Thread.sleep(1000L);
        } catch (Exception e) {
        }
    }

    /**
     * winnerSeat 0 clears the selection. Any other seat sets actorIndex to winnerSeat-1 and
     * discardBlocked to selfDrawn.
     */
    public void showRoundResult(int winnerSeat, boolean selfDrawn, Vector[] hands, Vector fanEntries, int[] scoreDeltas) {
        if (winnerSeat != 0) {
            this.discardBlocked = selfDrawn;
            actorIndex = winnerSeat - 1;
            hasWinner = true;
        } else {
            hasWinner = false;
        }
        // During this pause, fanEntries and scoreDeltas still hold the previous round's values.
        sleepOneSecond();
        this.fanEntries = fanEntries;
        this.scoreDeltas = scoreDeltas;
        boolean noWinner = true;
        // The last seat with a positive delta becomes winnerIndex; e.g. {-8,0,8,0} gives 2. If
        // none is positive, the state goes to 15 and winnerIndex keeps its earlier value.
        for (int i = 0; i < this.scoreDeltas.length; i++) {
            if (this.scoreDeltas[i] > 0) {
                noWinner = false;
                winnerIndex = i;
            }
        }
        if (noWinner) {
            setState((byte) 15);
        } else {
            speechKind = 1;
            huShown = true;
        }
    }

    // 画麻将牌

    private void drawTile(Graphics g, Tile tile, int x, int y) {
        // Face-up tile in the layout shared by the board and gang lists.
        drawTileFace(g, tile, x, y, false, false, 5);
    }

    private void drawTileFace(Graphics g, Tile tile, int x, int y, boolean isOppositePlayer, boolean isChosenTile, int seat) {
        // A selected tile of the player is raised 4 px and gets the cursor marker below.
        if (tile != null && !isOppositePlayer && tile.selected)
            y -= 4;
        // tileFaceSheet holds 34 faces in one row and tile.code is the column; a 340 px sheet gives
        // 10 px faces, and code 5 starts at x 50.
        int faceWidth = tileFaceSheet.getWidth() / 34;
        int faceHeight = tileFaceSheet.getHeight();
        if (tile != null) {
            int offset = tile.code;
            // Suit 5 tiles draw no face, though a selected one still gets the marker.
            if (tile.suit != 5)
                if (isChosenTile) {
                    // A chosen tile uses the upright base with its face 4 px lower. Seat 5 uses
                    // the flat base with the face 2 px lower. Seats 1 and 3 draw rotated, and
                    // other seats draw nothing.
                    g.drawImage(tileBaseImages[0], x, y, Graphics.TOP |
                            Graphics.LEFT);
                    GraphicsUtil.drawClippedTransformedImage(g, tileFaceSheet, offset * faceWidth, 0, faceWidth, faceHeight,
                            Sprite.TRANS_NONE, x, y + 4);
                } else if (seat == 5) {
                    g.drawImage(tileBaseImages[1], x, y, Graphics.TOP |
                            Graphics.LEFT);
                    GraphicsUtil.drawClippedTransformedImage(g, tileFaceSheet,
                            offset * faceWidth, 0, faceWidth, faceHeight, Sprite.TRANS_NONE, x, y + 2);
                } else {
                    switch (seat) {
                        case 1:
                            GraphicsUtil.drawImageWithTransform(g, tileBaseImages[0], x, y, Sprite.TRANS_ROT90);
                            GraphicsUtil.drawClippedTransformedImage(g, tileFaceSheet, offset * faceWidth, 0, faceWidth, faceHeight,
                                    Sprite.TRANS_ROT90, x, y + 2);
                            break;

                        case 3:
                            GraphicsUtil.drawImageWithTransform(g, tileBaseImages[0], x, y, Sprite.TRANS_ROT270);
                            GraphicsUtil.drawClippedTransformedImage(g, tileFaceSheet,
                                    offset * faceWidth, 0, faceWidth, faceHeight, Sprite.TRANS_ROT270, x, y + 2);
                            break;

                        default:
                            break;
                    }
                }
        }
        if (tile != null && !isOppositePlayer && tile.selected) {
            cursorArrow.drawFrame(g, cursorArrow.sequences[0].frames[animFrame % cursorArrow.sequences[0].frameCount], x, y - 7);
        }
    }

    public void setLastDiscard(int seat, Tile tile) {
        // seat is 1-based and must be 1..4 to index lastDiscards.
        discarderIndex = seat - 1;
        lastDiscards[discarderIndex] = tile;
    }

    int randomInt(int bound) {
        // The unsigned shift clears the sign bit, so the result is 0..bound - 1. A bound of 0
        // divides by zero.
        return (random.nextInt() >>> 1) % bound;
    }

    int randomRange(int offset, int bound) {
        // Shifting by more bits narrows the random range before the modulus.
        return (random.nextInt() >>> (1 + offset)) % bound;
    }

    /**
     * bgColor -1 skips the fill; any other value fills white. buttonPair -1 skips the buttons. Otherwise
     * buttonLabels[buttonPair*2] and [buttonPair*2+1] go in 53x33 boxes 10 px below the panel, at its left and
     * right ends.
     */
    void drawPanel(Graphics g, int x, int y, int w, int h, int bgColor, int buttonPair) {
        if (bgColor != -1) {
            g.setColor(0xffffff);
            g.fillRect(x + 3, y + 3, w - 6, h - 6);
            g.setColor(0);
        }
        drawPlainFrame(g, x, y, w, h);
        if (buttonPair != -1) {
            drawIconBox(g, x + 10, y + h + 10, buttonLabels[buttonPair * 2]);
            drawIconBox(g, x + w - 10 - 53, y + h + 10, buttonLabels[buttonPair * 2 + 1]);
        }
    }

    void drawIconBox(Graphics g, int x, int y, Image img) {
        // Fixed 53x33 framed box with the image centred inside.
        int w = 53, h = 33;
        drawPlainFrame(g, x, y, w, h);
        g.drawImage(img, x + (w - img.getWidth()) / 2, y + (h - img.getHeight()) / 2, 0);
    }

    void drawFramed(Graphics g, int x, int y, int w, int h, int bgColor) {
        // Frame built from the big corner and edge images.
        drawFrame(g, bigFrameImages[0], bigFrameImages[1], x, y, w, h, bgColor);
    }

    void drawFrame(Graphics g, Image corner, Image edge, int x, int y, int w, int h, int bgColor) {
        int cw = corner.getWidth(), ch = corner.getHeight(), mw, mh, i;
        if (edge != null) {
            if (bgColor != -1) {
                g.setColor(bgColor);
                g.fillRect(x, y, w, h);
            }

            // 画出四条边
            mw = edge.getWidth();
            mh = edge.getHeight();
			// Edge pieces repeat (w - 2 * corner width) / edge width times along each side.
			// Vertical sides reuse the edge width rotated.
			for (i = 0; i < ((w - cw * 2) / mw); i++) {
                g.drawImage(edge, x + cw + mw * i, y, 0);
            }
			for (i = 0; i < ((w - cw * 2) / mw); i++) {
                g.drawImage(edge, (x + cw) + mw * i, y + h - mh + 1, 0);
            }
			for (i = 0; i < ((h - ch * 2) / mw); i++) {
                GraphicsUtil.drawImageWithTransform(g, edge, x - 1, y + ch + mw * i,
                        Sprite.TRANS_ROT90);
            }
			for (i = 0; i < ((h - ch * 2) / mw); i++) {
                GraphicsUtil.drawImageWithTransform(g, edge, (x + w - mh), y + ch +
                        mw * i, Sprite.TRANS_ROT90);
            }
        } else {
            // With no edge image, the inset rectangle is just filled with bgColor.
            g.setColor(bgColor);
            g.fillRect(x + 1, y + 1, w - 2, h - 2);
        }

        // 四角
        g.drawImage(corner, x, y, 0);
        GraphicsUtil.drawImageWithTransform(g, corner, x + w - cw, y, Sprite.TRANS_MIRROR);
        GraphicsUtil.drawImageWithTransform(g, corner, x, y + h - ch, Sprite.TRANS_MIRROR_ROT180);
        GraphicsUtil.drawImageWithTransform(g, corner, x + w - cw, y + h - ch, Sprite.TRANS_ROT180);
    }

    void drawEatOptions(Graphics g, Tile[][] options) {
        int w = 100, h = 100, tileX;
        int x = (208 - w) / 2;
        int y = (208 - h) / 2;
        drawFramed(g, x, y, w, h, 1068414);
        tileX = 82;

		// Rows are 22 px apart. A null combination leaves its row empty.
		for (int i = 0; i < options.length; i++) {
			if (options[i] != null) {
                // 对光标所在行画出相应背景
                if (i == actionCursor) {
                    g.setColor(15331830);
                    g.fillRect(x + 5, y + 14, w - 10, 22);
                }

                // 画出相应的麻将牌
                for (int j = 0; j < 2; j++)
                    drawTileFace(g, options[i][j + 1], tileX + 11 * j, y + 15, true, false, 5);
                drawTileFace(g, options[i][0], tileX + 33, y + 15, true, false, 5);
            }

            y += 22;
        }
    }

    // 对话框的绘制
    void drawDialog(Graphics g, String s, int type, Image img) {
        g.setColor(0);
        int lineCount;
        int x = 0, y = 0;
        // Characters per line: 10 for type 0, 8 for seat bubbles, 7 with a portrait. measureText
        // and splitText read this field, so it must be set first.
        charsPerLine = 7;
        if (type == 0) {
            charsPerLine = 10;
        } else if (type > 0) {
            charsPerLine = 8;
        }
        int textSize[] = measureText(s);
        lineCount = textSize[0];
        int w;
        int h;
        // Bottom boxes have a fixed two-line height. A bubble grows by lineSpacing per line, and a
        // one-line bubble fits its text: 5 characters give 5 * charWidth + 20.
        if (type <= 0) {
            w = 153;
            h = 12 + fontHeight + lineSpacing;
        } else {
            h = fontHeight + 12 + (lineCount - 1) * lineSpacing;
            w = (textSize[0] > 1 ? charsPerLine * charWidth + 20 : textSize[1] * charWidth + 20);
        }
        String texts[] = splitText(s, lineCount);
        switch (type) {
            // 话语框放在下面
            case -1:
			case 0:
                y = 208 - h;
                drawPlainFrame(g, 0, y, 208, h);
                if (img == null) {
                    x = 0;
                    w = 208;
                } else {
                    x = 45;
                    // portrait 1 draws the whole image; other values pick frame
                    // portrait-1 of a 13-frame strip.
                    if (portrait == 1) {
                        g.drawImage(img, 5, y + 2, 0);
                    } else {
                        int frameWidth = img.getWidth() / 13;
                        GraphicsUtil.drawClippedTransformedImage(g, img, frameWidth * (portrait - 1), 0,
                                frameWidth, img.getHeight(), Sprite.TRANS_NONE, 5, y + 2);
                    }
                }
                break;


            // 话语框放在左面
            case 1:
                x = 5;
                y = 40;
                drawPlainFrame(g, x, y, w, h);
                GraphicsUtil.drawImageWithTransform(g, panelImages[2], x + 20,
                        y + h - 3, Sprite.TRANS_MIRROR);
                break;

            // 话语框放在上面
            case 2:
                x = (208 - w) / 2;
                y = 40;
                drawPlainFrame(g, x, y, w, h);
                GraphicsUtil.drawImageWithTransform(g, panelImages[2], 94, y
                        - panelImages[2].getHeight() + 3, Sprite.TRANS_MIRROR_ROT180);
                break;

            // 话语放在右面，x为框的右边缘
            case 3:
                // For type 3, x is the bubble's right edge, so the text starts at x - w.
                x = 208 - 5;
                y = 40 - 5;
                drawPlainFrame(g, x - w, y, w, h);
                g.drawImage(panelImages[2], x - panelImages[2].getWidth() - 20,
                        y + h - 3, 0);
                break;

            default:
                break;
        }
        g.setColor(0);

        // 将文字输出到绘制屏幕上去
        if (type != 3) {
            for (int i = 0; i < texts.length; i++)
                g.drawString(texts[i], x + 10, y + 5 + lineSpacing * i, 0);
        } else {
            for (int i = 0; i < texts.length; i++)
                g.drawString(texts[i], x - w + 10, y + 5 + lineSpacing * i, 0);
        }
    }


    // 画窗口/边框
    void drawPlainFrame(Graphics g, int x, int y, int w, int h) {
        int cw = panelImages[0].getWidth(), ch = panelImages[0].getHeight(), mw,
                mh, i;
        mw = panelImages[1].getWidth();
        mh = panelImages[1].getHeight();
        g.setColor(0xffffff);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(0);

        // 画出四条边
		for (i = 0; i < ((w - cw * 2) / mw) + 1; i++) {
            g.drawImage(panelImages[1], x + cw + mw * i, y, 0);
        }
		for (i = 0; i < ((w - cw * 2) / mw) + 1; i++) {
            g.drawImage(panelImages[1], (x + cw) + mw * i, y + h - mh + 1, 0);
        }
		for (i = 0; i < ((h - ch * 2) / mw) + 1; i++) {
            GraphicsUtil.drawImageWithTransform(g, panelImages[1], x - 1, y + ch +
                    mw * i, Sprite.TRANS_ROT90);
        }
		for (i = 0; i < ((h - ch * 2) / mw) + 1; i++) {
            GraphicsUtil.drawImageWithTransform(g, panelImages[1], (x + w - mh), y + ch +
                    mw * i, Sprite.TRANS_ROT90);
        }

        // 四角
        g.drawImage(panelImages[0], x, y, 0);
        GraphicsUtil.drawImageWithTransform(g, panelImages[0], x + w - cw, y, Sprite.TRANS_MIRROR);
        GraphicsUtil.drawImageWithTransform(g, panelImages[0], x, y + h - ch,
                Sprite.TRANS_MIRROR_ROT180);
        GraphicsUtil.drawImageWithTransform(g, panelImages[0], x + w - cw, y + h - ch,
                Sprite.TRANS_ROT180);
    }


    // 绘制四向操作板，并在中间显示相关的牌
    void drawBoard(Graphics g, int x, int y) {
        int boardWidth = boardImages[0].getWidth(), boardHeight = boardImages[0].getHeight();
        // boardImages[1] and [2] hold four arrows each, dim and lit. boardImages[3] holds a plain
        // button and a highlighted one side by side.
        int arrowWidth = boardImages[1].getWidth() / 4, arrowHeight = boardImages[1].getHeight();//四个箭头之一的宽、高
        int buttonWidth = boardImages[3].getWidth() / 2, buttonHeight = boardImages[3].getHeight();//按钮底框的宽、高
        // Slot 0 sits at the top, 1 at the bottom, 2 at the right and 3 at the left.
        int[][] arrowPos = {{(208 - arrowWidth) / 2, y + (buttonHeight - arrowHeight) / 2},
                {(208 - arrowWidth) / 2, y + boardHeight - (buttonHeight + arrowHeight) / 2},
                {x + boardWidth - (buttonWidth + arrowWidth) / 2, (208 - arrowHeight) / 2},
                {x + (buttonWidth - arrowWidth) / 2, (208 - arrowHeight) / 2}};
        // 按钮底框的坐标位置
        int[][] buttonPos = {{(208 - buttonWidth) / 2, y}, {(208 - buttonWidth) / 2, y
                + boardHeight - buttonHeight}, {x + boardWidth - buttonWidth, (208 - buttonHeight) / 2},
                {x, (208 - buttonHeight) / 2}};
        // 绘制板子
        g.drawImage(boardImages[0], x, y, 0);
        for (int i = 0; i < 4; i++) {
			if (actionFlags[i]) {
                if (i == actionCursor) {
                    GraphicsUtil.drawClippedTransformedImage(g, boardImages[3], buttonWidth, 0, buttonWidth, buttonHeight,
                            Sprite.TRANS_NONE, buttonPos[i][0], buttonPos[i][1]);
                } else {
                    GraphicsUtil.drawClippedTransformedImage(g, boardImages[3], 0, 0, buttonWidth, buttonHeight,
                            Sprite.TRANS_NONE, buttonPos[i][0], buttonPos[i][1]);
                }
                GraphicsUtil.drawClippedTransformedImage(g, boardImages[2], arrowWidth * i, 0, arrowWidth, arrowHeight,
                        Sprite.TRANS_NONE, arrowPos[i][0], arrowPos[i][1]);//绘制四个箭头
            } else {
                GraphicsUtil.drawClippedTransformedImage(g, boardImages[1], arrowWidth * i, 0, arrowWidth, arrowHeight,
                        Sprite.TRANS_NONE, arrowPos[i][0], arrowPos[i][1]);
            }
        }
        if (actionFlags[0]) {
            // With slot 0 enabled, GameServer.currentSeat 1 shows the last tile of the hand;
            // otherwise the tile stored for discarderIndex.
            if (GameServer.currentSeat == 1) {
                boardTile = (Tile) hand.tiles.elementAt(hand.tiles.size() - 1);
            } else {
                boardTile = lastDiscards[discarderIndex];
            }
        } else if (!gungOfferOpen) {
            if (lastDiscards[discarderIndex] != null) {
                boardTile = lastDiscards[discarderIndex];
            } else {
                boardTile = (Tile) hand.tiles.elementAt(hand.tiles.size() - 1);
            }
        } else if (gungOfferCount > 1) {
            boardTile = null;
        }
        if (boardTile != null)
        {
            drawTileFace(g, boardTile, 98, 94, true, false, 5);
        }

    }


    void initParticles() {
        particleCount = 50;
        particleX = new int[particleCount];
        particleY = new int[particleCount];
        particleVy = new int[particleCount];
        particleState = new int[particleCount];
        particleFrame = new int[particleCount];
        particleSprite = loadAction("sl_tq", new String[]{"sl_tq"});
        // All 50 slots fall with vy 5. The first 30 start falling at random spots; the other 20
        // wait in state 0.
        for (int i = 0; i < particleCount; i++) {
            particleState[i] = 0;
            particleVy[i] = 5;
        }
        for (int i = 0; i < 30; i++) {
            particleState[i] = 2;
            particleX[i] = randomInt(208);
            particleY[i] = randomInt(208);
            particleVy[i] = 5;
            particleFrame[i] = randomInt(4);
        }
    }

    // 粒子状态：0 待生成，1 刚出现，2 下落中，3 落出屏幕
    byte updateParticles() {
        // Up to 30 + animFrame / 2 slots run, capped at 50. For example, at animFrame 20 the first
        // 40 slots update.
        int limit = 30 + animFrame / 2;
        if (limit > particleCount) {
            limit = particleCount;
        }

        for (int i = 0; i < limit; ++i) {
            if (particleState[i] == 0) {
                particleState[i] = 1;
                particleX[i] = randomInt(208);
                particleY[i] = -20;
                particleFrame[i] = 0;
            } else if (particleState[i] == 1) {
                particleFrame[i]++;
                particleY[i] += particleVy[i];
                particleState[i] = 2;
            } else if (particleState[i] == 2) {
                particleFrame[i]++;
                particleY[i] += particleVy[i];
                if (particleY[i] > 208) {
                    particleFrame[i] = 0;
                    particleState[i] = 3;
                }
            } else if (particleState[i] == 3) {
                particleState[i] = 0;
            }
        }

        // Always returns 0.
        return 0;
    }

    int[] measureText(String text) {
        int len = text.length();
        // Lines needed at charsPerLine per line. For example, 16 characters at 8 per line give 2
        // lines and 17 give 3. An empty string still counts as 1.
        int numLines = (len - 1) / charsPerLine + 1;
        int[] result = new int[2];
        result[0] = numLines;
        result[1] = len;
        return result;
    }

    String[] splitText(String text, int numLines) {
        String[] result = new String[numLines];
        int len = text.length();
        int start = 0;
        for (int i = 0; i < numLines; i++) {
            int end;
            // Full lines take charsPerLine characters. Once the remainder fits one line, it is
            // taken whole. For example, 18 characters at 8 per line split into 8, 8 and 2.
            if ((len - 1) / charsPerLine < 1) {
                end = start + len;
            } else {
                end = start + charsPerLine;
            }

            result[i] = new String(text.substring(start, end));
            start = end;
            len -= charsPerLine;
        }

        return result;
    }

    void buildSmsPrompt(int index) {
        StringBuffer buffer = new StringBuffer();

        if (listMode == 0) {
            // The backslash-n pairs in these texts are line-break markers read by wrapSmsText, not
            // real newlines.
            buffer.append(new StringBuffer().append("您已经发送").append(completedCount).append("条，还需发送").append(counter - completedCount).append("条，请点击确认第").append(completedCount + 1).append("条。\\n").toString());
            buffer.append(smsNote);
        } else {
            buffer.append("点击“点播”，您将获取");
            // index selects both the item name and its entry in tilePrices, which has ten entries.
            buffer.append(messageTexts[index]);
            buffer.append(new StringBuffer().append("需").append(counter).append("条收费短信，").append(smsPrice).append("元/条，合计").append(tilePrices[index]).append("元(不含通信费)，客服电话010-00000000。\\n").toString());
            buffer.append(new StringBuffer().append(smsNote).append("\\n").toString());
            buffer.append(new StringBuffer().append("您已经发送").append(completedCount).append("条短信，还需发送").append(counter - completedCount).append("条短信").toString());

            if (listMode == 1) {
                buffer.append("，第一条免费短信是用来接收免费游戏信息。");
            }
        }

        wrapSmsText(buffer.toString());
    }

    // Splits the text into lines of at most ten characters, also breaking at literal "\n" markers.
    public void wrapSmsText(String text) {
        // Room for 60 lines. An empty line between two markers stays null, which drawSmsPage
        // skips.
        String[] lines = new String[60];
        int textLength = text.length();
        int lineWidth = 10;
        int lineStart = -1;
        int lineIndex = 0;
        int lineLength = 0;

        for (int pos = 0; (pos < textLength); pos++) {
            if (text.charAt(pos) == '\\') {
                if (++pos < textLength) {
                    switch (text.charAt(pos)) {
                        case 'n':
                        case 'N':
                            if (lineStart != -1) {
                                lines[lineIndex] = text.substring(lineStart, lineStart + lineLength);
                            }

                            lineIndex++;
                            lineStart = -1;
                            lineLength = 0;

                            break;

                        default:
                            break;
                    }
                }
            } else {
                if (lineStart == -1) {
                    lineStart = pos;
                }

                if (++lineLength == lineWidth) {
                    lines[lineIndex] = text.substring(lineStart, lineStart + lineLength);
                    lineIndex++;
                    lineStart = -1;
                    lineLength = 0;
                }
            }
        }

        if (lineStart != -1) {
            lines[lineIndex] = text.substring(lineStart, lineStart + lineLength);
        }

        int lineCount = lines.length;

        // Only trailing null lines are trimmed.
        for (int k = lines.length - 1; ((k >= 0) && (lines[k] == null)); k--) {
            lineCount--;
        }

        String[] trimmed = new String[lineCount];
        System.arraycopy(lines, 0, trimmed, 0, lineCount);
        smsLines = trimmed;
        System.out.println(new StringBuffer().append("end smsConnent=").append(smsLines == null).toString());
    }

    void drawParticles(Graphics graphics) {
        // Only particles on screen or just appearing (states 1 and 2) are drawn.
        for (int i = 0; i < particleCount; i++) {
            if ((particleState[i] == 1) || (particleState[i] == 2)) {
                particleSprite.drawFrame(graphics, particleSprite.sequences[0].frames[particleFrame[i] % particleSprite.sequences[0].frameCount], particleX[i], particleY[i]);
            }
        }
    }

    private void moveGungCursor(int moveDir) {
        // Wraps within the gang list. A step of 0 only clamps a cursor left out of range.
        actionCursor += moveDir;

        if (actionCursor >= gungTiles.size()) {
            actionCursor = 0;
        }

        if (actionCursor < 0) {
            actionCursor = gungTiles.size() - 1;
        }
    }

    private void moveHandCursor(int moveDir) {
        CardList cards = hand.tiles;
        int i = cards.size();
        // If the selected tile is no longer in the hand, indexOf gives -1, so the step starts from
        // before the first tile and wraps. selectedTile must not be null.
        int currentIdx = cards.indexOf(selectedTile);
        selectTile(cards, currentIdx + moveDir, i);
    }

    public void selectTile(CardList cards, int newIndex, int size) {
        // Wraps the index and moves the selected flag from the old tile to the new one.
        if (newIndex >= size) {
            newIndex = 0;
        }

        if (newIndex < 0) {
            newIndex = size - 1;
        }

        selectedTile.selected = false;
        selectedTile = (Tile) cards.elementAt(newIndex);
        selectedTile.selected = true;
    }

    public void offerGung(Vector claimTiles) {
        gungTiles = claimTiles;
        gungOfferDeferred = true;

        // Tiles already in offeredGungTiles are skipped, so repeated offers count each tile once.
        // gungOfferDeferred stays true only if every offered tile was already recorded.
        for (int i = 0; i < claimTiles.size(); i++) {
            Tile tile = (Tile) claimTiles.elementAt(i);

            if (TextUtil.findCard(offeredGungTiles, tile.suit, tile.code) == null) {
                gungOfferDeferred = false;

                System.out.println(new StringBuffer().append("mjGung card=").append(tile.code).append(" card.img=").append(tile.code).toString());
                boardTile = tile;
                gungOfferOpen = true;
                gungOfferCount++;
                offeredGungTiles.addElement(tile);
            }
        }

        // Slot 1 of actionFlags is the gang option, matching case 1 in handleAction.
        actionFlags[1] = true;

        if (!gungOfferDeferred) {
            actionStage = 1;
            actionCursor = 1;
        }
    }

    public void selectLastTile() {
        // The player may now discard, and the newest tile becomes the selection.
        mayDiscard = true;

        if (selectedTile != null) {
            selectedTile.selected = false;
        }

        selectedTile = (Tile) hand.tiles.lastElement();
        selectedTile.selected = true;
    }

    public void setHand(Hand hand) {
        // Starts a new hand: no claim stage, no discards shown, offers cleared and the gang
        // history emptied.
        this.hand = hand;
        actionStage = 0;
        mayDiscard = false;

        for (int i = 0; i < lastDiscards.length; i++) {
            lastDiscards[i] = null;
        }

        for (int i = 0; i < 4; i++) {
            actionFlags[i] = false;
        }

        offeredGungTiles.removeAllElements();
    }

    private void moveEatCursor(int moveDir) {
        // -1 means no row is marked yet. Otherwise the old row's marks are cleared before the
        // cursor moves.
        if (actionCursor != -1) {
            eatOptions[actionCursor][1].selected = false;
            eatOptions[actionCursor][2].selected = false;
        }

        // Repeats until a non-null row is found, so at least one combination must exist.
        do {
            actionCursor += moveDir;

            if (actionCursor > 2) {
                actionCursor = 0;
            }

            if (actionCursor < 0) {
                actionCursor = 2;
            }

        } while (eatOptions[actionCursor] == null);

        eatOptions[actionCursor][1].selected = true;
        eatOptions[actionCursor][2].selected = true;
    }

    private void handleAction(int action) {
        speechTicks = 0;
        gungOfferOpen = false;
        gungOfferCount = 0;

        // action is an actionFlags slot: 0 hu, 1 gang, 2 pong, 3 eat, 4 no action.
        switch (action) {
            case 0:
                System.out.println("胡牌");
                midlet.tableDoHu();
                gameOver = true;
                break;

            case 1:
                System.out.println("杠牌");

                // A single gang candidate is sent at once; with several, actionStage 3 lets the player
                // choose, and moveGungCursor(0) clamps the cursor first.
                if (gungTiles.size() == 1) {
                    gungTiles.removeAllElements();
                    midlet.tableDoGung(1);

                    if (selectedTile != null) {
                        selectedTile.selected = false;
                        selectedTile = null;
                    }

                    lastDiscards[discarderIndex] = null;
                } else {
                    actionStage = 3;
                    moveGungCursor(0);
                }

                break;

            case 2:
                // A pong always claims the last discard.
                midlet.tableDoPong(lastDiscards[discarderIndex]);
                lastDiscards[discarderIndex] = null;
                break;

            case 3:
                // With exactly one eat combination, eatOptionIndex already points at it, so no choice
                // is needed.
                if (eatOptionCount == 1) {
                    midlet.tableDoEat(lastDiscards[discarderIndex], eatOptions[eatOptionIndex]);
                    lastDiscards[discarderIndex] = null;
                } else {
                    actionStage = 2;
                    actionCursor = -1;
                    moveEatCursor(1);
                }

                break;

            case 4:
                midlet.tableNoAction();
                break;
        }
    }

    public void offerAction(int action) {
        // If hu was already offered, the cursor stays on it; otherwise it moves to the new action.
        boolean huOffered = actionFlags[0];
        actionFlags[action] = true;
        actionStage = 1;

        if (!huOffered) {
            this.actionCursor = action;
        }
    }

    public void offerEat(Tile[][] options) {
        eatOptionCount = 0;

        // Counts the non-null combinations. eatOptionIndex ends on the last one found, which is the
        // only one when the count is 1.
        for (int i = 0; i < 3; i++) {
            if (options[i] != null) {
                eatOptionIndex = i;
                eatOptionCount++;
            }
        }

        eatOptions = options;
        actionFlags[3] = true;
        actionStage = 1;

        // The cursor goes to eat only when neither hu nor pong is on offer.
        if (!actionFlags[0] && !actionFlags[2]) {
            actionCursor = 3;
        }
    }

    public void setPlayerAction(int seat, int action) {
        this.lastSeatAction = action;

        if (this.lastSeatAction == 0) {
            animTick = 0;
        }

        // Actions above 3 leave speechKind unchanged and would index past the three images in
        // actionImages.
        if (action == 0) {
            speechKind = 1;
        } else if ((action == 1) || (action == 2) || (action == 3)) {
            speechKind = 2;
        }

        if (action > 0) {
            actionImage = actionImages[action - 1];
            actionTimer = 0;
        }

        // seat is 1-based, while actorIndex is 0-based.
        actorIndex = seat - 1;
    }

    void loadTableImages() {
        // Three callout images, indexed by action - 1 in setPlayerAction.
        actionImages = new Image[3];

        for (int i = 0; i < 3; i++) {
            actionImages[i] = loadImage(new StringBuffer().append("actImg").append(i).toString());
        }

        tileBaseImages = new Image[2];
        tileBaseImages[0] = loadImage("cardUP");
        tileBaseImages[1] = loadImage("cardDown");

        tileFaceSheet = loadImage("cards");

        tileBackImages = new Image[2];

        for (int i = 0; i < 2; i++) {
            tileBackImages[i] = loadImage(new StringBuffer().append("backcro").append(i).toString());
        }

        boardImages = new Image[4];

        for (int i = 0; i < boardImages.length; i++) {
            boardImages[i] = loadImage(new StringBuffer().append("button").append(i).toString());
        }

        scoreImage = loadImage("totle2");

        boardImages2 = new Image[2];
        boardImages2[0] = loadImage("csRole1");
        boardImages2[1] = loadImage("table");

        leftButtonImage = loadImage("menuSign");
        shopSignImage = loadImage("shopSign");

        dealerImage = loadImage("zhuang");
        huPaiImage = loadImage("hupai");

        cursorArrow = loadAction("jiant", new String[]{"jiant"});
    }

    private void releaseTableImages() {
        // huPaiImage and cursorArrow are not cleared here and stay loaded.
        imagesLoaded = false;
        actionImages = null;
        actionImage = null;
        tileFaceSheet = null;
        tileBaseImages = null;
        tileBackImages = null;
        boardImages = null;
        scoreImage = null;
        boardImages2 = null;
        leftButtonImage = null;
        shopSignImage = null;
        dealerImage = null;

        extraSprites = null;

        System.gc();
    }

    void readStoreRecord(String storeName, int recordId) {
        System.out.println(new StringBuffer().append("loadRecord record=").append(recordId).toString());
        RecordStore rms = null;

        try {
            rms = RecordStore.openRecordStore(storeName, true);

            // Record IDs start at 1 and are taken to be contiguous, so a count of at least recordId is
            // treated as that record existing. On an exception saveData keeps its previous value.
            if (rms.getNumRecords() >= recordId) {
                byte[] bytes = rms.getRecord(recordId);
                rms.closeRecordStore();
                rms = null;
                saveData = bytes;
            } else {
                saveData = null;
            }
        } catch (RecordStoreException e) {
            if (rms != null) {
                try {
                    rms.closeRecordStore();
                } catch (RecordStoreException closeException) {
                    // the store is abandoned either way
                }
                rms = null;
            }
        }
    }

    public void writeStoreRecord(String storeName, int recordId, byte[] data) {
        RecordStore rms = null;

        try {
            rms = RecordStore.openRecordStore(storeName, true);
            int recordCount = rms.getNumRecords();

            // Pads with empty records so the new data lands at id recordId. For example, with 2 records
            // and recordId = 5, ids 3 and 4 are added empty and the data takes id 5.
            if (recordCount < recordId) {
                for (int i = 0; i < ((recordId - recordCount) - 1); i++) {
                    rms.addRecord(null, 0, 0);
                }

                rms.addRecord(data, 0, data.length);
            } else {
                rms.setRecord(recordId, data, 0, data.length);
            }

            rms.closeRecordStore();
            rms = null;
        } catch (RecordStoreException e) {
            if (rms != null) {
                try {
                    rms.closeRecordStore();
                } catch (RecordStoreException closeException) {
                    // the store is abandoned either way
                }
                rms = null;
            }
        }
    }

    void packSmsData() {
        try {
            int i = 0;
            // Layout: sent count, then three strings each with a 2-byte big-endian length and
            // UTF-8 bytes, then the required count and the price. unpackSmsData reads them in the
            // same order.
            saveData = new byte[1000];
            saveData[i++] = (byte) (completedCount & 255);

            byte[] bs = pendingName.getBytes("UTF-8");
            saveData[i++] = (byte) (bs.length >> 8 & 255);
            saveData[i++] = (byte) (bs.length & 255);

            for (int ui = 0; ui < bs.length; ui++) {
                saveData[i++] = bs[ui];
            }

            byte[] commandBytes = pendingValue.getBytes("UTF-8");
            saveData[i++] = (byte) (commandBytes.length >> 8 & 255);
            saveData[i++] = (byte) (commandBytes.length & 255);

            for (int ui = 0; ui < commandBytes.length; ui++) {
                saveData[i++] = commandBytes[ui];
            }

            byte[] noticeBytes = smsNote.getBytes("UTF-8");
            saveData[i++] = (byte) (noticeBytes.length >> 8 & 255);
            saveData[i++] = (byte) (noticeBytes.length & 255);

            for (int ui = 0; ui < noticeBytes.length; ui++) {
                saveData[i++] = noticeBytes[ui];
            }

            saveData[i++] = (byte) (counter & 255);
            saveData[i++] = (byte) (smsPrice & 255);
            System.out.println(new StringBuffer().append("setSMSDate pos=").append(i).toString());
        } catch (Exception exception) {
            System.out.println("setSMSDate Exception");
        }
    }

    void unpackSmsData() {
        int i = 0;
        int length = 0;
        completedCount = saveData[i++] & 255;

        // Rebuilds a 16-bit length. For example, bytes 0x01 and 0x2C give 300.
        length = (saveData[i++] << 8 & 65280) | (saveData[i++] & 255);

        byte[] bs = new byte[length];
        for (int ui = 0; ui < length; ui++) {
            bs[ui] = saveData[i++];
        }

        pendingName = bytesToString(bs);
        length = (saveData[i++] << 8 & 65280) | (saveData[i++] & 255);
        byte[] commandBytes = new byte[length];
        for (int ui = 0; ui < length; ui++) {
            commandBytes[ui] = saveData[i++];
        }

        pendingValue = bytesToString(commandBytes);
        length = (saveData[i++] << 8 & 65280) | (saveData[i++] & 255);

        byte[] noticeBytes = new byte[length];
        for (int ui = 0; ui < length; ui++) {
            noticeBytes[ui] = saveData[i++];
        }

        smsNote = bytesToString(noticeBytes);
        counter = saveData[i++] & 255;
        smsPrice = saveData[i++] & 255;
    }

    String bytesToString(byte[] bs) {
        String text = null;

        try {
            // Returns null if decoding fails.
            text = new String(bs, "UTF-8");
        } catch (Exception exception) {
            System.out.println("byteToStr Exception");
        }

        return text;
    }

    public void packGameState() {
        int i = 0;
        // The 30 bytes must hold 2 + counts.length + roundFlags.length.
        saveData = new byte[30];

        // Yuanbao is stored in 16 bits. For example, 2000 becomes 0x07, 0xD0, and higher bits are
        // lost.
        saveData[i++] = (byte) (ItemData.yuanbao >> 8 & 255);
        saveData[i++] = (byte) (ItemData.yuanbao & 255);

        for (int ui = 0; ui < ItemData.counts.length; ui++) {
            // Only the low byte is stored, and unpackGameState reads it back signed, so values
            // round-trip only within 0..127.
            saveData[i++] = (byte) (ItemData.counts[ui] & 255);
        }

        for (int ui = 0; ui < roundFlags.length; ui++) {
            saveData[i++] = roundFlags[ui];
        }
    }

    void unpackGameState() {
        int i = 0;
        // Reads back the layout packGameState writes: yuanbao, item counts, then roundFlags.
        ItemData.yuanbao = (saveData[i++] << 8 & 65280) | (saveData[i++] & 255);

        for (int ui = 0; ui < ItemData.counts.length; ui++) {
            ItemData.counts[ui] = saveData[i++];
        }

        for (int ui = 0; ui < roundFlags.length; ui++) {
            roundFlags[ui] = saveData[i++];
        }
    }

    void packStoryProgress() {
        // Three bytes in the order the constructor reads them from record 1 of the other store.
        saveData = new byte[3];
        saveData[0] = openingDone;
        saveData[1] = storyScene;
        saveData[2] = scenesUnlocked;
    }

    void unpackRoundState() {
        int pos = 0;
        // Must mirror packRoundState byte for byte: 1 + 8 + 12 + 3 + 3 + 5 = 32 bytes.
        freeGameSaved = saveData[pos++];

        for (int i = 0; i < 4; i++) {
            midlet.freeScores[i] = (saveData[pos++] << 8 & 65280) | (saveData[pos++] & 255);
        }

        for (int i = 0; i < 12; i++) {
            roleCleared[i] = saveData[pos++];
        }

        for (int i = 0; i < 3; i++) {
            chosenRoles[i] = saveData[pos++];
        }

        for (int i = 0; i < 3; i++) {
            rolePatternMet[i] = saveData[pos++];
        }

        clearedRoleCount = saveData[pos++];
        midlet.numGames = saveData[pos++];
        midlet.numDeals = saveData[pos++];
        midlet.dealer = saveData[pos++];
        sceneIndex = saveData[pos++];
    }

    void packRoundState() {
        int pos = 0;
        // Scores are kept in 16 bits each, and the bytes follow the order unpackRoundState reads.
        saveData = new byte[100];
        saveData[pos++] = freeGameSaved;

        for (int i = 0; i < 4; i++) {
            saveData[pos++] = (byte) (midlet.freeScores[i] >> 8 & 255);
            saveData[pos++] = (byte) (midlet.freeScores[i] & 255);
        }

        for (int i = 0; i < 12; i++) {
            saveData[pos++] = roleCleared[i];
        }

        for (int i = 0; i < 3; i++) {
            saveData[pos++] = chosenRoles[i];
        }

        for (int i = 0; i < 3; i++) {
            saveData[pos++] = rolePatternMet[i];
        }

        saveData[pos++] = clearedRoleCount;
        saveData[pos++] = (byte) midlet.numGames;
        saveData[pos++] = (byte) midlet.numDeals;
        saveData[pos++] = (byte) midlet.dealer;
        saveData[pos++] = sceneIndex;
    }

    void loadRecordStore() {
        try {
            RecordStore rms = RecordStore.openRecordStore(mainStoreName, true);
            // With no record yet, all fields keep their current values.
            if (rms.getNumRecords() == 0) {
                return;
            }
            byte[] bytes = rms.getRecord(1);
            ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
            DataInputStream din = new DataInputStream(bin);

            // Reads totalScores rows 0..3 column by column, the same order saveRecordStore writes.
            // Then come unlock flags, deck, deal count, dealer, story fields and opponents.
            for (int col = 0; col < 4; col++) {
                for (int row = 0; row < 4; row++) {
                    midlet.totalScores[row][col] = din.readInt();
                }
            }

            for (int i = 0; i < pendingActions.length; i++) {
                pendingActions[i] = din.readByte();
            }

            // opponentPool is reallocated only when opponentPoolSize is positive; otherwise it keeps its
            // old contents.
            opponentPoolSize = din.readInt();
            if (opponentPoolSize > 0) {
                opponentPool = new int[opponentPoolSize];
                for (int i = 0; i < opponentPoolSize; i++) {
                    opponentPool[i] = din.readInt();
                }
            }
            midlet.numDeals = din.readInt();
            midlet.dealer = din.readInt();
            cursorPos = din.readInt();

            storyScene = din.readByte();
            scenesUnlocked = din.readByte();

            for (int i = 0; i < 3; i++) {
                opponentRoles[i] = din.readInt();
            }
            din.close();
            bin.close();
            rms.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("readRecord Exception");
        }
    }

    public void saveRecordStore() {
        try {
            RecordStore rms = RecordStore.openRecordStore(mainStoreName, true);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);

            for (int col = 0; col < 4; col++) {
                for (int row = 0; row < 4; row++) {
                    dout.writeInt(midlet.totalScores[row][col]);
                }
            }

            for (int i = 0; i < pendingActions.length; i++) {
                dout.writeByte(pendingActions[i]);
            }

            dout.writeInt(opponentPoolSize);
            // opponentPool must hold at least opponentPoolSize entries.
            if (opponentPoolSize > 0) {
                for (int i = 0; i < opponentPoolSize; i++) {
                    dout.writeInt(opponentPool[i]);
                }
            }
            dout.writeInt(midlet.numDeals);
            dout.writeInt(midlet.dealer);

            dout.writeInt(cursorPos);

            dout.writeByte(storyScene);
            dout.writeByte(scenesUnlocked);

            for (int i = 0; i < 3; i++) {
                dout.writeInt(opponentRoles[i]);
            }
            byte[] bytes = bout.toByteArray();
            // Always a single record: added the first time, replaced afterwards.
            if (rms.getNumRecords() == 0) {
                rms.addRecord(bytes, 0, bytes.length);
            } else {
                rms.setRecord(1, bytes, 0, bytes.length);
            }
            dout.close();
            bout.close();
            rms.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("save Exception");
            ex.printStackTrace();
        }
    }

    public void applyMusicSetting() {
        // Does nothing until a player exists. Turning sound on starts it, and turning it off stops
        // it.
        if (backgroundMusic != null) {
            if (soundEnabled) {
                backgroundMusic.play();
            } else {
                backgroundMusic.stop();
            }
        }
    }

    public void resetFlags() {
        // Clears the per-hand flags, including any held gang offer.
        gungOfferDeferred = false;
        gameOver = false;
        showHint = false;
        playing = false;
        pauseTicks = 0;
        discardBlocked = false;
    }

    public void hideNotify() {
        // screenBeforePause is taken only on the first hide, so a repeated hide does not overwrite the
        // saved state with 5.
        if (screen != 5) {
            screenBeforePause = screen;
            screen = 5;
        }

        // The music is stopped here. handlePauseKey plays it again when the pause ends.
        if ((soundEnabled) && (backgroundMusic != null)) {
            backgroundMusic.stop();
        }
    }

    /**
     * Nothing resumes on show; the pause screen stays until its key is pressed.
     */
    public void showNotify() {
    }
}
