package unnamed;

import com.solmevo.client.MahjongMidlet;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Full-screen mahjong game canvas; its own thread runs the game loop.
 */
public class MahjongCanvas extends Canvas implements Runnable, CanvasListener
{
    /**
     * Shared by every instance, so all random draws in the game come from one sequence.
     */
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
    boolean waiting = false;
    int resultIndex = 0;
    int completedCount = 0;
    int listMode = 0;
    Dialog currentDialog = null;
    String message = null;
    String extraText = null;
    String pendingName = null;
    String pendingValue = null;
    int counter = 0;
    int smsPrice = 0;
    String smsNote = null;
    CardSet cardSheet;
    final byte codeZero = 0;

    /**
     * These codes are bytes, so each value must stay within -128..127; codeSettle at 111 is close
     * to that limit.
     */
    final byte maxSlots = 10;
    final byte CMD_FIRST = 55;
    final byte CMD_SECOND = 56;
    final byte limitValue = 100;
    final byte CMD_THIRD = 99;
    final byte codeA = 97;
    final byte actionPong = 80;
    final byte codeBase = 81;
    final byte optionsScreen = 79;
    final byte confirmCode = 57;
    final byte CMD_FOURTH = 60;
    final byte stateMarker = 61;
    final byte CMD_FIFTH = 62;
    final byte CMD_SIXTH = 63;
    final byte chiCode = 64;
	final byte gangCode = 71; 
    final byte CMD_SEVENTH = 73;
    final byte keyUp = 1;
	final byte actionReady = 31;
	final byte screenEndId = 32;
	final byte codeAlpha = 2;
	final byte keyDown = 3;
	final byte keyRight = 4;
	final byte codeDelta = 5;
	final byte buttonGap = 6;
    final byte MODE_EIGHT = 8;
    final byte MODE_NINE = 9;
	final byte MODE_ELEVEN = 11;
	final byte MODE_SIXTEEN = 16; 
    final byte MODE_TWELVE = 12;
    final byte MODE_THIRTEEN = 13;
    final byte MODE_FOURTEEN = 14;
    final byte MODE_FIFTEEN = 15;
	final byte codeNextPage = 21;
	final byte codePrevPage = 22;
	final byte codeRules = 17;
    final byte MODE_NINETEEN = 19; 
	final byte codeMeld = 29;
	final byte codeSettle = 111;
	
	
    /**
     * Arguments are Font.FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
     */
    final Font smallFont = Font.getFont(0, 0, 8);
 private final Font font = smallFont;
    /**
     * Field initializers run in textual order, so font must be declared above this line. Moving it
     * below would make stringWidth run on a null font.
     */
    int charWidth = font.stringWidth("\u5b57");
    int fontHeight = font.getHeight();
    int level = 1;
    int[][] anchorPositions = { { 20, 260 }, { 95, 245 }, { 210, 260 } };

    private String[] levelNames = { "沁芳亭", "暖香坞", "蘅芜苑", "秋爽斋", "杏林在望", "缀锦楼", "潇湘馆" };
    private String[] characterNames = { "薛宝钗", "林黛玉", "史湘云", "秦可卿", "惜春", "巧姐",
                                            "元春", "迎春", "妙玉", "李纨", "王熙凤", "探春 ", "刘姥姥" };

    String[] handNames = { "十三幺", "大四喜", "混一色", "四暗刻", "七小对", "一条龙", "大三元", "自摸", "清一色", "小平胡", "庄家连3", "碰碰胡" };
    /**
     * Holds 12 pairs, the same count as handNames. If the two arrays are indexed together, they
     * must keep equal lengths.
     */
    int[][] roleCounts = { { 5, 4 }, { 4, 4 }, { 4, 3 }, { 5, 3 }, { 3, 5 }, { 3, 4 }, { 5, 4 }, { 4, 4 }, { 3, 5 }, { 3, 4 }, { 3, 5 }, { 4, 3 } };

    Image background;
    public byte[] itemUsed = new byte[9];
	
    int selectedRow = 0;
    int lastTicks = 0;

    Animation animator;

    public Screen currentScreen;

    Image[] buttonImages;
    Image[] pageImages;
    Image[] wallImages;

    Image[] logoImages;
    Image tileSheet;
    public byte cursorIndex = 0;

    Animation characterSprite;
    boolean dialogOpen;
    Image logoImage;
    Image[] playerImages;

    Animation tableSprite;

    Image backgroundImage;
    Image dialogImage;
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
	
    int[][] tilePositions;
    int[][] handPositions;

    Image[] tileImages;
    Image[] selectImages;

    Animation[] sprites;
    Animation tileAnimator;

    boolean tutorialDone = false;
    int gameMode2 = 0;

    Image[] itemIcons;
    Image[] uiImages;
    Image avatarImage;

    Image arrowIcon;
    String hintText = "杠牌请按3";
    Image backgroundImage2;

    Image logoImage2;
    String[] rowLabels;
    String[] rowValues;
    int deckIndex;
    String pendingLabel;

    Image blankImage;
    private int[] scoreDeltas;
    Image[] menuImages;
    Image[] buttonImages2;
    Image[] panelImages;

    Image[] buttonImages3;

    private byte savedState; 

    public boolean showHint;
    public int pauseTicks;
    public boolean playing;
    public boolean paused;
    private int animFrame;
    int menuIndex2 = 0;
    private int animTick;
    public boolean gameOver;
    int rowLimit = 10;

    /**
     * Static, so the screen id is shared by every canvas instance rather than held per object.
     */
    protected static byte screen = 0;
    byte confirmFlag = 0;
    static byte backKey;
    static byte alertFlag;
    byte defaultState;
    byte cancelScene;

    private MahjongMidlet midlet;
	private Hand hand;
    private int actionStage;
    private Vector discards;
	private Tile selectedTile;
    private boolean roundOver;
    Tile[] pendingCalls = new Tile[4];
    int activeSeat;

    public int focusIndex;
    private boolean hasSelection;
    private boolean[] actionFlags = { false, false, false, false, true };
    private int actionCursor;
    private int actionKind;
    private int animStep;
    int idleTicks = 0;
	private Tile[][] eatOptions;
    private int meldOptionCount;
    private int meldSeat;
    private Vector gungTiles;
    private boolean allOwned;
    private boolean imagesLoaded;
    private CardList discardPile;
    int[] seatScores;
    private Image[] scoreImages;
    int[] extraScores;
    int deckSize = 0;
    int cursorPos = 0;
    private int[] playerOrder = new int[3];
    String currentTip;
    int speaker;
    Thread thread;
    Animation currentSprite;
    int flashTicks = 0;
    Animation[] extraSprites;
    int effectFrame = 0;
    boolean effectPlaying = false;
    Image[] arrowImages;
    Image[] tileImages2;

    Image rightButtonImage;
    Image[] cardFaceImages;
    Image[] boardImages;
    Image actionImage;
    Image[] actionImages;

    int actionTimer = 0;
    Image[] boardImages2;
    Image scoreImage;
    Image leftButtonImage;

    Image centerImage;

    Image dealerImage;
    Image huPaiImage;

    int[][] handPositions2 = new int[4][2];

    int[][] cursorPositions = new int[4][2];
    int[][] meldPositions = new int[4][2];
    int[][] dealerPositions = new int[4][2];

    byte maxTiles = 15;
	private static final int[][] offsetTable =
		{{0, -2}, {0, -2}, {0, -2}, {0, -2}};

    long startTime;

    boolean needRedraw = false;
	

    boolean soundPending = false;
    String hintText2 = null;
    int hintX = 0;
    int menuRow = 0;
    int lastRow = 0;
    boolean exitRequested = false;
    int textY = 0;
    int logoY = -20;

    int logoSpeed = -20;
    int menuCursor = 0;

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
    int scrollX = 0;

    int randomOffsetX = 0;
    int overlayX = 0;
    int overlayY = 0;
    int nextScore = 0;
    private byte animStage = 0;

    private byte keyState = 0;
    int rowCount;

    int roundCount;
    int dialogType = 0;
    int dialogX = 0;

    String currentText;
    int portrait;
    String[][] script;
    String[] dialogLines;
    boolean pendingRoundEnd = false;

    byte pendingEffect = -1;
    int textOffset = 0;
    String[] headerNames = { "种类", "名称", "现有数量" };
    String[] itemTypes = { "道具", "特殊牌" };

    boolean showDialog = false;
    int selectedIndex = -1;
    int selectedItem = 0;
    int cursor = 0;
    int playerIndex = 1;
    Image dialogBg;
    CardList cardList;
    public boolean canSelect = true;
    String[] pairLabels = new String[2];
    String[] columnNames = { "名称", "价格", "数量" };

    int[] columnX = { 15, 90, 160 };
    int cursorIndex2 = 0;
    int tabIndex = 0;
    int visibleRows = 5;
    /**
     * Depends on fontHeight being set earlier in declaration order. For a 14-pixel font it gives
     * 16.
     */
    int lineSpacing = fontHeight + 2;
    int countOffset = 10;

    int scrollOffset2 = 0;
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

    final int[] tilePrices = { 4, 2, 2, 4, 2, 4, 4, 2, 4, 2 };
    final int seatLimit = 2;
    String[] smsLines;
    boolean purchased = false;

    Session activeDialog = null;
    int dialogTicks = 0;
	
    final int maxRecords = 8;
    String[] purchaseMessages = { "元宝将被清空", "道具将被清空", "此功能不再付费" };
    boolean payPending = false;
    boolean sawDialog = false;
    byte savedLevel = 0;
    boolean hasSnsRequest = false;
    int[] itemCounts = new int[4];
    int scoreFrame = 0;

    String[] contactLines =
    {
        "示例工作室出品",
        "客服电话：", "000-00000000",
        "客服邮箱：", "support@","studio.example"
    };
    int helpPage = 0;
    String exitPrompt = "";
    int exitChoice = 0;

    int[][] cursorPositions2 = new int[4][2];
    int[][] seatOffsets = { { 0, 265 }, { 6, 245 }, { 24, 229 }, { 40, 215 }, { 54, 203 } };
    int[][] seatOffsetsB = { { 223, 261 }, { 206, 242 }, { 192, 226 }, { 180, 212 }, { 170, 201 } };

    int dealIndex = 0;
    int lastKey;
    boolean introDone;
    boolean menuShown = false;
    int selectedSlot = -1;
    int charsPerLine = 0;
    Tile currentTile;

    boolean claimPending = false; 
    int gungCount = 0;
    Animation bgSprite;
    int tileIndex = 0;

    int drawCount2;
    int[] drawX;
    int[] drawY;
    int[] particleVy;
    int[] drawKind;

    int[] drawIndex;
    int actionResult = 0;
    public byte[] saveData;
    final String smsNumKey = "SMSNum";
    public String smsChannel = "SMS";
    
    String otherStoreName = "other";
    String freeChannel = "free";
    String recordName = "mahjong";

    public MahjongCanvas(MahjongMidlet midlet)
    {
        // Full-screen mode is set before anything is loaded, so the canvas covers the soft-key
        // area from the start.
        setFullScreenMode(true);
        this.midlet = midlet;
        loadImages();

        // If an allocation here throws, only a message is printed and the remaining fields stay
        // null. Construction still continues.
        try
        {
            eatOptions = new Tile[3][];
            gungTiles = new Vector();
            discardPile = new CardList();
        }
        catch(Exception e)
        {
            System.out.print("MJTable Exception");
        }        
        try
        {
            // Bytes 0, 1 and 2 of the first record restore stage, gameMode and cursorCount. If
            // saveData is still null afterwards, the defaults of 0, 1 and 1 remain.
            loadSmsRecord(otherStoreName, 1);
            if(saveData != null)
            {
                stage = saveData[0];
                gameMode = saveData[1];
                cursorCount = saveData[2];
            }                     
            // The second record is loaded and then unpacked. Any exception in this block is
            // swallowed, and values already restored above are kept.
            loadSmsRecord(smsChannel, 1);
            unpackGameState();
        }
        catch(Exception e) { }
        // The state is reset and set before the thread starts, so the loop never sees a half-built
        // canvas. The thread must stay the last step.
        animFrame = 0;
        setState((byte)0);
        thread = new Thread(this);
        thread.start();
    }

    void loadImages()
    {
        panelImages = new Image[3];
        for(int i = 0; i < panelImages.length; i++)
        {
            // Resource names are built from a 0-based index: sayFrame0 to sayFrame2.
            panelImages[i] = loadImage(new StringBuffer().append("sayFrame").append(i).toString());
        }
        buttonImages3 = new Image[2];
        for(int i = 0; i < 2; i++)
        {
            // These names are 1-based, unlike the others: bigframe1 and bigframe2.
            buttonImages3[i] = loadImage(new StringBuffer().append("bigframe").append(i + 1).toString());
        }
		// Clears the per-item usage flags each time images are loaded, not only when the array is
		// first created.
		for(int i = 0; i < itemUsed.length; i++)
		{
			itemUsed[i] = 0;
		}
        buttonImages2 = new Image[8];
        for(int i = 0; i < buttonImages2.length; i++)
        {
            // framefont0 to framefont7, one per slot in buttonImages2.
            buttonImages2[i] = loadImage(new StringBuffer().append("framefont").append(i).toString());
        }
    }

    /**
     * Starts a new scripted sequence. Progress, key state, exit and round-end flags are all reset
     * before the new table is used.
     */
    void setNameTable(String[][] script)
    {
        animStage = 0;
        keyState = 0;
        pendingRoundEnd = false;
        exitRequested = false;
        textOffset = 0;
        this.script = script;
        // A null script throws here, after the flags above are already reset. An empty script
        // gives a rowCount of 0.
        rowCount = this.script.length;
        roundCount = 0;
        portrait = 0;
    }

}
