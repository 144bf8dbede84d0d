package unnamed;

import com.solmevo.client.MahjongMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MahjongCanvas extends Canvas implements Runnable, HelpText {
    byte mode = 0;
    byte[] actions = new byte[12];
    byte round = 0;
    byte dealer = 0;
    byte touxiang = 1;
    byte gameMode = 1;
    public byte[] itemFlags = new byte[4];
    int smsSentCount = 0;
    int smsType = 0;
    String smsMessage = null;
    String smsAddress = null;
    String smsCommand = null;
    int smsTotalCount = 0;
    int smsPrice = 0;
    String smsNotice = null;
    Animator animator;
    final byte codeBack = 56;
    final byte codePositive = 99;
    final byte codeA = 97;
    final byte actionPong = 80;
    final byte optionsScreen = 79;
    final byte codeConfirmBuy = 60;
    final byte codeBuyItem = 62;
    final byte codeOpenShop = 63;
    final byte codeEndRound = 73;
    final byte keyUp = 1;
    final byte keyRight = 4;
    final byte codeNextPage = 21;
    final byte codePrevPage = 22;
    final byte codeRules = 17;
    final byte gameMode_NINETEEN = 19;
    Animation arrowAnim;
    public Screen bgMusic;
    boolean soundOn;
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
    private Vector playerTiles;
    private boolean isCanMeng;
    private boolean isLoaded;
    private CardList discardTiles;
    int[] lastScore;
    int item_count = 0;
    int selectedIndex = 0;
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
    String[] smsLines;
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

    void showSmsPrompt(int index) {
        StringBuffer buffer = new StringBuffer();

        if (smsType == 0) {
            // The backslash-n pairs in these texts are line-break markers read by shortest, not
            // real newlines.
            buffer.append(new StringBuffer().append("您已经发送").append(smsSentCount).append("条，还需发送").append(smsTotalCount - smsSentCount).append("条，请点击确认第").append(smsSentCount + 1).append("条。\\n").toString());
            buffer.append(smsNotice);
        } else {
            buffer.append("点击“点播”，您将获取");
            // index selects both the item name and its entry in itemPrices, which has ten entries.
            buffer.append(smsItemNames[index]);
            buffer.append(new StringBuffer().append("需").append(smsTotalCount).append("条收费短信，").append(smsPrice).append("元/条，合计").append(itemPrices[index]).append("元(不含通信费)，客服电话010-00000000。\\n").toString());
            buffer.append(new StringBuffer().append(smsNotice).append("\\n").toString());
            buffer.append(new StringBuffer().append("您已经发送").append(smsSentCount).append("条短信，还需发送").append(smsTotalCount - smsSentCount).append("条短信").toString());

            if (smsType == 1) {
                buffer.append("，第一条免费短信是用来接收免费游戏信息。");
            }
        }

        shortest(buffer.toString());
    }

    // Splits the text into lines of at most ten characters, also breaking at literal "\n" markers.
    public void shortest(String string) {
        // Only 60 lines fit; longer text throws ArrayIndexOutOfBoundsException. For example, 25
        // plain characters give lines of 10, 10 and 5.
        String[] string_array = new String[60];
        int string_len = string.length();
        int curr_state = 10;
        int i = -1;
        int i_7 = 0;
        int i_8 = 0;

        for (int i_9 = 0; (i_9 < string_len); i_9++) {
            // A backslash and the character after it are consumed together. Only n or N starts a
            // new line; any other pair is dropped, and a trailing lone backslash is ignored.
            if (string.charAt(i_9) == '\\') {
                if (++i_9 < string_len) {
                    switch (string.charAt(i_9)) {
                        case 'n':
                        case 'N':
                            // A marker right after a full line, or two markers in a row, leaves an
                            // empty slot that stays null in the result.
                            if (i != -1) {
                                string_array[i_7] = string.substring(i, i + i_8);
                            }

                            i_7++;
                            i = -1;
                            i_8 = 0;

                            break;

                        default:
                            break;
                    }
                }
            } else {
                if (i == -1) {
                    i = i_9;
                }

                if (++i_8 == curr_state) {
                    string_array[i_7] = string.substring(i, i + i_8);
                    i_7++;
                    i = -1;
                    i_8 = 0;
                }
            }
        }

        if (i != -1) {
            string_array[i_7] = string.substring(i, i + i_8);
        }

        int string2_len = string_array.length;

        // Only trailing nulls are trimmed, so an empty input gives a zero-length array, while null
        // slots between lines remain.
        for (int i_12 = string_array.length - 1; ((i_12 >= 0) && (string_array[i_12] == null)); i_12--) {
            string2_len--;
        }

        String[] newString = new String[string2_len];
        System.arraycopy(string_array, 0, newString, 0, string2_len);
        smsLines = newString;
        System.out.println(new StringBuffer().append("end smsConnent=").append(smsLines == null).toString());
    }

    void drawMarks(Graphics graphics) {
        for (int i = 0; i < mc_count; i++) {
            // Only kinds 1 and 2 are drawn. The modulo keeps any id inside the first frame's image
            // count.
            if ((mc_kind[i] == 1) || (mc_kind[i] == 2)) {
                cardAnim2.draw(graphics, cardAnim2.frames[0].images[mc_id[i] % cardAnim2.frames[0].count], mcx[i], mcy[i]);
            }
        }
    }

    /**
     * Wraps around both ends. Called with 0, it only pulls an out-of-range cursor back into range;
     * with an empty list the cursor ends at -1.
     */
    private void moveCardCursor(int i) {
        selectedOption += i;

        if (selectedOption >= playerTiles.size()) {
            selectedOption = 0;
        }

        if (selectedOption < 0) {
            selectedOption = playerTiles.size() - 1;
        }
    }

    private void moveHandCursor(int moveDir) {
        CardList cards = playerHand.tiles;
        int i = cards.size();
        // If the selected tile is no longer in the hand, indexOf gives -1, so the step starts from
        // before the first tile and wraps. playerDrawnTile must not be null.
        int currentIdx = cards.indexOf(playerDrawnTile);
        selectTile(cards, currentIdx + moveDir, i);
    }

    public void selectTile(CardList cards, int newIndex, int size) {
        if (newIndex >= size) {
            newIndex = 0;
        }

        if (newIndex < 0) {
            newIndex = size - 1;
        }

        playerDrawnTile.selected = false;
        playerDrawnTile = (Tile) cards.elementAt(newIndex);
        playerDrawnTile.selected = true;
    }

    public void setHandTiles(Vector pgCards) {
        playerTiles = pgCards;
        isCanMeng = true;

        // Tiles already in discardTiles are skipped, so repeated offers count each tile once.
        // isCanMeng stays true only if every offered tile was already recorded.
        for (int i = 0; i < pgCards.size(); i++) {
            Tile tile = (Tile) pgCards.elementAt(i);

            if (TextUtil.findCard(discardTiles, tile.kind, tile.id) == null) {
                isCanMeng = false;

                System.out.println(new StringBuffer().append("mjGung card=").append(tile.id).append(" card.img=").append(tile.image).toString());
                snapTile = tile;
                snapPlayerCan = true;
                allowSnapCount++;
                discardTiles.addElement(tile);
            }
        }

        // Slot 1 of actions1 is the gang option, matching case 1 in handleAction.
        actions1[1] = true;

        if (!isCanMeng) {
            turn = 1;
            selectedOption = 1;
        }
    }

    public void selectLastTile() {
        isSelectable = true;

        if (playerDrawnTile != null) {
            playerDrawnTile.selected = false;
        }

        playerDrawnTile = (Tile) playerHand.tiles.lastElement();
        playerDrawnTile.selected = true;
    }

    public void setHand(Hand hand) {
        playerHand = hand;
        turn = 0;
        isSelectable = false;

        for (int i = 0; i < lastDiscardTile.length; i++) {
            lastDiscardTile[i] = null;
        }

        // Slot 4, the no-action choice, is left set, so passing is always offered.
        for (int i = 0; i < 4; i++) {
            actions1[i] = false;
        }

        discardTiles.removeAllElements();
    }

    private void moveActionCursor(int moveDir) {
        // -1 means no pair is highlighted yet, so there is nothing to clear.
        if (selectedOption != -1) {
            pgCardsLists[selectedOption][1].selected = false;
            pgCardsLists[selectedOption][2].selected = false;
        }

        // At least one of the three entries must be non-null, or this loop never ends. Entries
        // need at least three tiles, since tiles 1 and 2 are highlighted.
        do {
            selectedOption += moveDir;

            if (selectedOption > 2) {
                selectedOption = 0;
            }

            if (selectedOption < 0) {
                selectedOption = 2;
            }

        } while (pgCardsLists[selectedOption] == null);

        pgCardsLists[selectedOption][1].selected = true;
        pgCardsLists[selectedOption][2].selected = true;
    }

    private void handleAction(int key) {
        drawSeatIdx = 0;
        snapPlayerCan = false;
        allowSnapCount = 0;

        // Keys match the actions1 slots: 0 hu, 1 gang, 2 pong, 3 eat, 4 no action.
        switch (key) {
            case 0:
                System.out.println("胡牌");
                mahjongMidlet.tableDoHu();
                isGameRunning = true;
                break;

            case 1:
                System.out.println("杠牌");

                // A single gang candidate is sent at once; with several, turn 3 lets the player
                // choose, and moveCardCursor(0) clamps the cursor first.
                if (playerTiles.size() == 1) {
                    playerTiles.removeAllElements();
                    mahjongMidlet.tableDoGung(1);

                    if (playerDrawnTile != null) {
                        playerDrawnTile.selected = false;
                        playerDrawnTile = null;
                    }

                    lastDiscardTile[localPlayer] = null;
                } else {
                    turn = 3;
                    moveCardCursor(0);
                }

                break;

            case 2:
                mahjongMidlet.tableDoPong(lastDiscardTile[localPlayer]);
                lastDiscardTile[localPlayer] = null;
                break;

            case 3:
                // With exactly one eat combination, selectIdx already points at it, so no choice
                // is needed.
                if (snapSeatIdx == 1) {
                    mahjongMidlet.tableDoEat(lastDiscardTile[localPlayer], pgCardsLists[selectIdx]);
                    lastDiscardTile[localPlayer] = null;
                } else {
                    turn = 2;
                    selectedOption = -1;
                    moveActionCursor(1);
                }

                break;

            case 4:
                mahjongMidlet.tableNoAction();
                break;
        }
    }

    public void markActionDone(int turnIndex) {
        // Read before the slot is set. While hu is on offer the cursor stays on it; otherwise it
        // jumps to the newly offered action.
        boolean isEqual = actions1[0];
        actions1[turnIndex] = true;
        turn = 1;

        if (!isEqual) {
            this.selectedOption = turnIndex;
        }
    }

    public void setMeldOptions(Tile[][] pgCards) {
        snapSeatIdx = 0;

        // Counts the non-null combinations. selectIdx ends on the last one found, which is the
        // only one when the count is 1.
        for (int i = 0; i < 3; i++) {
            if (pgCards[i] != null) {
                selectIdx = i;
                snapSeatIdx++;
            }
        }

        pgCardsLists = pgCards;
        actions1[3] = true;
        turn = 1;

        // The cursor moves to eat only when neither hu nor pong is offered, so those keep
        // priority.
        if (!actions1[0] && !actions1[2]) {
            selectedOption = 3;
        }
    }

    public void setPlayerAction(int seat, int action) {
        this.numPlayerActions = action;

        if (this.numPlayerActions == 0) {
            pauseType = 0;
        }

        // Actions above 3 leave actionType unchanged and would index past the three images in
        // imgQQZT.
        if (action == 0) {
            actionType = 1;
        } else if ((action == 1) || (action == 2) || (action == 3)) {
            actionType = 2;
        }

        if (action > 0) {
            actionImg = imgQQZT[action - 1];
            actionAnimFrame = 0;
        }

        // seat is 1-based, while lastDiscardSeat is 0-based.
        lastDiscardSeat = seat - 1;
    }

    void loadImages2() {
        imgQQZT = new Image[3];

        for (int ui = 0; ui < 3; ui++) {
            imgQQZT[ui] = loadImage(new StringBuffer().append("actImg").append(ui).toString());
        }

        imgBgNumber = new Image[2];
        imgBgNumber[0] = loadImage("cardUP");
        imgBgNumber[1] = loadImage("cardDown");

        imgCardJia = loadImage("cards");

        imgMouseClick = new Image[2];

        for (int ui = 0; ui < 2; ui++) {
            imgMouseClick[ui] = loadImage(new StringBuffer().append("backcro").append(ui).toString());
        }

        imgLeftClickButton = new Image[4];

        for (int i = 0; i < imgLeftClickButton.length; i++) {
            imgLeftClickButton[i] = loadImage(new StringBuffer().append("button").append(i).toString());
        }

        imgTotal = loadImage("totle2");

        imgRoleTable = new Image[2];
        imgRoleTable[0] = loadImage("csRole1");
        imgRoleTable[1] = loadImage("table");

        imgMenuSign = loadImage("menuSign");
        imgShopSign = loadImage("shopSign");

        imgZhuang = loadImage("zhuang");
        imgHupai = loadImage("hupai");

        arrowAnim = loadAction("jiant", new String[]{"jiant"});
    }

    private void releaseImages() {
        isLoaded = false;
        imgQQZT = null;
        actionImg = null;
        imgCardJia = null;
        imgBgNumber = null;
        imgMouseClick = null;
        imgLeftClickButton = null;
        imgTotal = null;
        imgRoleTable = null;
        imgMenuSign = null;
        imgShopSign = null;
        imgZhuang = null;

        tileAnim = null;

        System.gc();
    }

    void loadSmsRecord(String string, int i) {
        System.out.println(new StringBuffer().append("loadRecord record=").append(i).toString());
        RecordStore rms = null;

        try {
            rms = RecordStore.openRecordStore(string, true);

            // Record IDs start at 1 and are taken to be contiguous, so a count of at least i is
            // treated as record i existing. On an exception stuffToSend keeps its previous value.
            if (rms.getNumRecords() >= i) {
                byte[] bytes = rms.getRecord((int) i);
                rms.closeRecordStore();
                rms = null;
                stuffToSend = bytes;
            } else {
                stuffToSend = null;
            }
        } catch (RecordStoreException recordstoreexception) {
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

    public void saveRecord2(String string, int i, byte[] bytes) {
        RecordStore rms = null;

        try {
            rms = RecordStore.openRecordStore(string, true);
            int num = rms.getNumRecords();

            // Pads with empty records so the new data lands at id i. For example, with 2 records
            // and i = 5, ids 3 and 4 are added empty and the data takes id 5.
            if (num < i) {
                for (int ui = 0; ui < ((i - num) - 1); ui++) {
                    rms.addRecord(null, 0, 0);
                }

                rms.addRecord(bytes, 0, bytes.length);
            } else {
                rms.setRecord((int) i, (byte[]) bytes, (int) 0, (int) bytes.length);
            }

            rms.closeRecordStore();
            rms = null;
        } catch (RecordStoreException recordstoreexception) {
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

    /**
     * Layout: sent count, then address, command and notice, each as a 2-byte big-endian length
     * followed by UTF-8 bytes, then total count and price. Every count is kept to its low 8 bits
     * (0..255). Any exception leaves the buffer partly filled.
     */
    void packSmsData() {
        try {
            int i = 0;
            stuffToSend = new byte[1000];
            stuffToSend[i++] = (byte) (smsSentCount & 255);

            byte[] bs = smsAddress.getBytes("UTF-8");
            stuffToSend[i++] = (byte) (bs.length >> 8 & 255);
            stuffToSend[i++] = (byte) (bs.length & 255);

            for (int ui = 0; ui < bs.length; ui++) {
                stuffToSend[i++] = bs[ui];
            }

            byte[] commandBytes = smsCommand.getBytes("UTF-8");
            stuffToSend[i++] = (byte) (commandBytes.length >> 8 & 255);
            stuffToSend[i++] = (byte) (commandBytes.length & 255);

            for (int ui = 0; ui < commandBytes.length; ui++) {
                stuffToSend[i++] = commandBytes[ui];
            }

            byte[] noticeBytes = smsNotice.getBytes("UTF-8");
            stuffToSend[i++] = (byte) (noticeBytes.length >> 8 & 255);
            stuffToSend[i++] = (byte) (noticeBytes.length & 255);

            for (int ui = 0; ui < noticeBytes.length; ui++) {
                stuffToSend[i++] = noticeBytes[ui];
            }

            stuffToSend[i++] = (byte) (smsTotalCount & 255);
            stuffToSend[i++] = (byte) (smsPrice & 255);
            System.out.println(new StringBuffer().append("setSMSDate pos=").append(i).toString());
        } catch (Exception exception) {
            System.out.println("setSMSDate Exception");
        }
    }

    void unpackSmsData() {
        int i = 0;
        int length = 0;
        smsSentCount = stuffToSend[i++] & 255;

        // Masking with 65280 undoes sign extension of the high byte. For example, bytes 0x01 and
        // 0x2C give 300. The reads must follow the order used in packSmsData.
        length = (stuffToSend[i++] << 8 & 65280) | (stuffToSend[i++] & 255);

        byte[] bs = new byte[length];
        for (int ui = 0; ui < length; ui++) {
            bs[ui] = stuffToSend[i++];
        }

        smsAddress = bytesToString(bs);
        length = (stuffToSend[i++] << 8 & 65280) | (stuffToSend[i++] & 255);
        byte[] commandBytes = new byte[length];
        for (int ui = 0; ui < length; ui++) {
            commandBytes[ui] = stuffToSend[i++];
        }

        smsCommand = bytesToString(commandBytes);
        length = (stuffToSend[i++] << 8 & 65280) | (stuffToSend[i++] & 255);

        byte[] noticeBytes = new byte[length];
        for (int ui = 0; ui < length; ui++) {
            noticeBytes[ui] = stuffToSend[i++];
        }

        smsNotice = bytesToString(noticeBytes);
        smsTotalCount = stuffToSend[i++] & 255;
        smsPrice = stuffToSend[i++] & 255;
    }

    String bytesToString(byte[] bs) {
        String string = null;

        try {
            string = new String(bs, "UTF-8");
        } catch (Exception exception) {
            System.out.println("byteToStr Exception");
        }

        return string;
    }

    public void packItemData() {
        int i = 0;
        // The 30 bytes must hold 2 + costEach.length + itemFlags.length.
        stuffToSend = new byte[30];

        stuffToSend[i++] = (byte) (ItemData.costCount >> 8 & 255);
        stuffToSend[i++] = (byte) (ItemData.costCount & 255);

        for (int ui = 0; ui < ItemData.costEach.length; ui++) {
            // Only the low byte is stored, and unpackItemData reads it back signed, so values
            // round-trip only within 0..127.
            stuffToSend[i++] = (byte) (ItemData.costEach[ui] & 255);
        }

        for (int ui = 0; ui < itemFlags.length; ui++) {
            stuffToSend[i++] = itemFlags[ui];
        }
    }

    void unpackItemData() {
        int i = 0;
        ItemData.costCount = (stuffToSend[i++] << 8 & 65280) | (stuffToSend[i++] & 255);

        for (int ui = 0; ui < ItemData.costEach.length; ui++) {
            ItemData.costEach[ui] = stuffToSend[i++];
        }

        for (int ui = 0; ui < itemFlags.length; ui++) {
            itemFlags[ui] = stuffToSend[i++];
        }
    }

    void packModeData() {
        stuffToSend = new byte[3];
        stuffToSend[0] = mode;
        stuffToSend[1] = gameMode;
        stuffToSend[2] = touxiang;
    }

    void unpackGameData() {
        int i = 0;
        // Must mirror packGameData byte for byte: 1 + 8 + 12 + 3 + 3 + 5 = 32 bytes.
        round = stuffToSend[i++];

        for (int ui = 0; ui < 4; ui++) {
            // Scores come back unsigned, so only 0..65535 round-trips. For example, -1 is stored
            // as 0xFF 0xFF and read back as 65535.
            mahjongMidlet.freeScores[ui] = (stuffToSend[i++] << 8 & 65280) | (stuffToSend[i++] & 255);
        }

        for (int ui = 0; ui < 12; ui++) {
            playerStates[ui] = stuffToSend[i++];
        }

        for (int ui = 0; ui < 3; ui++) {
            purchases[ui] = stuffToSend[i++];
        }

        for (int ui = 0; ui < 3; ui++) {
            lastPurchaseRank[ui] = stuffToSend[i++];
        }

        cardsTaken = stuffToSend[i++];
        mahjongMidlet.numGames = stuffToSend[i++];
        mahjongMidlet.numDeals = stuffToSend[i++];
        mahjongMidlet.dealer = stuffToSend[i++];
        dealer = stuffToSend[i++];
    }

    void packGameData() {
        int i = 0;
        stuffToSend = new byte[100];
        stuffToSend[i++] = round;

        for (int ui = 0; ui < 4; ui++) {
            stuffToSend[i++] = (byte) (mahjongMidlet.freeScores[ui] >> 8 & 255);
            stuffToSend[i++] = (byte) (mahjongMidlet.freeScores[ui] & 255);
        }

        for (int ui = 0; ui < 12; ui++) {
            stuffToSend[i++] = playerStates[ui];
        }

        for (int ui = 0; ui < 3; ui++) {
            stuffToSend[i++] = purchases[ui];
        }

        for (int ui = 0; ui < 3; ui++) {
            stuffToSend[i++] = lastPurchaseRank[ui];
        }

        stuffToSend[i++] = cardsTaken;
        stuffToSend[i++] = (byte) mahjongMidlet.numGames;
        stuffToSend[i++] = (byte) mahjongMidlet.numDeals;
        stuffToSend[i++] = (byte) mahjongMidlet.dealer;
        stuffToSend[i++] = dealer;
    }

    void loadRecordStore() {
        try {
            RecordStore rms = RecordStore.openRecordStore(gamename, true);
            if (rms.getNumRecords() == 0) {
                return;
            }
            byte[] bytes = rms.getRecord((int) 1);
            ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
            DataInputStream din = new DataInputStream(bin);

            // Both the loops and the field order must match saveRecordStore exactly. The outer
            // loop runs over the second index, so scores are stored column by column.
            for (int col = 0; col < 4; col++) {
                for (int row = 0; row < 4; row++) {
                    mahjongMidlet.totalScores[row][col] = din.readInt();
                }
            }

            for (int i = 0; i < actions.length; i++) {
                actions[i] = din.readByte();
            }

            // lastScore is reallocated only when item_count is positive; otherwise it keeps its
            // old contents.
            item_count = din.readInt();
            if (item_count > 0) {
                lastScore = new int[item_count];
                for (int i = 0; i < item_count; i++) {
                    lastScore[i] = din.readInt();
                }
            }
            mahjongMidlet.numDeals = din.readInt();
            mahjongMidlet.dealer = din.readInt();
            selectedIndex = din.readInt();

            gameMode = din.readByte();
            touxiang = din.readByte();

            for (int i = 0; i < 3; i++) {
                itemArray[i] = din.readInt();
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
            RecordStore rms = RecordStore.openRecordStore(gamename, true);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);

            for (int col = 0; col < 4; col++) {
                for (int row = 0; row < 4; row++) {
                    dout.writeInt(mahjongMidlet.totalScores[row][col]);
                }
            }

            for (int i = 0; i < actions.length; i++) {
                dout.writeByte(actions[i]);
            }

            dout.writeInt(item_count);
            // lastScore must hold at least item_count entries.
            if (item_count > 0) {
                for (int i = 0; i < item_count; i++) {
                    dout.writeInt(lastScore[i]);
                }
            }
            dout.writeInt(mahjongMidlet.numDeals);
            dout.writeInt(mahjongMidlet.dealer);

            dout.writeInt(selectedIndex);

            dout.writeByte(gameMode);
            dout.writeByte(touxiang);

            for (int i = 0; i < 3; i++) {
                dout.writeInt(itemArray[i]);
            }
            byte[] bytes = bout.toByteArray();
            // A fresh store hands out id 1 to its first addRecord, which is the id loadRecordStore
            // reads.
            if (rms.getNumRecords() == 0) {
                rms.addRecord(bytes, 0, bytes.length);
            } else {
                rms.setRecord((int) 1, (byte[]) bytes, (int) 0, (int) bytes.length);
            }
            dout.close();
            bout.close();
            rms.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("save Exception");
            ex.printStackTrace();
        }
    }

    public void updateMusic() {
        if (bgMusic != null) {
            if (soundOn) {
                bgMusic.play();
            } else {
                bgMusic.stop();
            }
        }
    }

    public void resetFlags() {
        isCanMeng = false;
        isGameRunning = false;
        isRunning = false;
        roundFinished = false;
        selectedTileIndex = 0;
        drawLocked = false;
    }

    public void hideNotify() {
        // backupState is taken only on the first hide, so a repeated hide does not overwrite the
        // saved state with 5.
        if (mainMcState != 5) {
            backupState = mainMcState;
            mainMcState = 5;
        }

        if ((soundOn) && (bgMusic != null)) {
            bgMusic.stop();
        }
    }

    public void showNotify() {
    }
}
