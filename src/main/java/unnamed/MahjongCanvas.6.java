package unnamed;

import com.solmevo.client.MahjongMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws and handles keys for the item screens on a fixed 208 x 208 area. Each key handler that
 * applies an item sets itemUsed[n] and decrements ItemData.counts[n]. It then starts the effect
 * with actionKind 4, effectFrame 0, currentSprite and effectPlaying. Finally it leaves through
 * unloadState and screen 100 when gameMode2 is 2, and through setState(11) otherwise.
 */
public class MahjongCanvas extends Canvas
        implements Runnable, HelpText {

    byte mode = 0;
    byte[] slotFlags = new byte[12];
    byte subMode = 0;
    byte step = 0;
    int counter = 0;
    String message = null;
    CardSet cardSheet;

    final byte CMD_THIRD = 99;
    final byte CMD_FOURTH = 60;
    final byte CMD_SEVENTH = 73;
    final byte keyUp = 1;
    final byte actionReady = 31;
    final byte screenEndId = 32;
    final byte codeAlpha = 2;
    final byte keyDown = 3;
    final byte keyRight = 4;
    final byte codeDelta = 5;
    final byte buttonGap = 6;
    final byte codeEight = 8;
    final byte codeNine = 9;
    final byte codeNineteen = 19;

    int charWidth = font.stringWidth("\u5b57");
    int fontHeight = font.getHeight();
    int level = 1;

    public byte[] itemUsed = new byte[9];
    Animation animator;
    int gameMode2 = 0;
    Image[] itemIcons;
    Image arrowIcon;
    Image[] buttonImages2;
    private int animFrame;
    protected static byte screen = 0;
    byte confirmFlag = 0;
    static byte backKey;
    static byte alertFlag;
    private MahjongMidlet midClass;
    private PlayerHand hand;
    private int actionKind;
    Animation currentSprite;
    int effectFrame = 0;
    boolean effectPlaying = false;
    Image[] tileImages2;
    Image tileSheet2;
    Image[] cardFaceImages;
    Image centerImage;
    int roundCount;
    int selectedItem = 0;
    int cursor = 0;
    int playerIndex = 1;
    Image playerTile;
    CardList playerTiles;
    String[] dialogLines2 = new String[2];
    public boolean canSelect = true;
    int cursorIndex2 = 0;
    int visibleRows = 5;
    int lineSpacing = fontHeight + 2;
    int countOffset = 10;
    int scrollOffset2 = 0;
    int[] itemCounts = new int[4];
    int[][] cursorPositions2 = new int[4][2];

    private void drawItemMenu(Graphics g) {
        g.setClip(0, 0, 208, 208);
        g.setColor(12314864);
        g.fillRect(0, 0, 208, 208);
        g.setColor(0);
        // The header has three 69 px columns, and each one shows a third of itemIcons[0], centred.
        for (int col = 0; col < 3; col++) {
            ImageUtil.drawClippedTransformedImage(g, itemIcons[0], itemIcons[0].getWidth() / 3 * col, 0, itemIcons[0].getWidth() / 3, itemIcons[0].getHeight(), 0, (69 - itemIcons[0].getWidth() / 3) / 2 + 69 * col, 5);
        }

        // This list has nine rows, shown as a window of visibleRows starting at scrollOffset2. For
        // example, scroll 6 with 5 visible rows gives rows 6..8.
        int endRow = 9;
        if (scrollOffset2 + visibleRows < endRow) {
            endRow = scrollOffset2 + visibleRows;
        }
        for (int row = scrollOffset2; row < endRow; row++) {
            int y = 30 + lineSpacing * (row - scrollOffset2);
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
        // The description name is read at 16 + cursorIndex2 * 2, so cursor 2 reads itemNames[20].
        drawCenteredText(g, ItemData.itemNames[16 + cursorIndex2 * 2], 33 + lineSpacing * visibleRows);
        ImageUtil.drawImageWithTransform(g, arrowIcon, 104 - arrowIcon.getWidth() - 5, 208 - arrowIcon.getHeight() - 2, 1);
        g.drawImage(arrowIcon, 109, 208 - arrowIcon.getHeight() - 2, 0);
        // At level 0 a confirmation panel replaces the buttons, with a (208 - 198) / 2 = 5 px side
        // margin.
        if (this.level == 0) {
            int panelWidth = 198;
            int panelY = 54;
            drawPanel(g, (208 - panelWidth) / 2, panelY, panelWidth, 60, 0, 0);
            drawCenteredText(g, "\u662f\u5426\u4f7f\u7528\u9053\u5177", panelY + 20);
        } else if (canSelect) {
            drawImageBottomLeft(g, buttonImages2[4]);
            drawImageBottomRight(g, buttonImages2[5]);
        }
    }

    /**
     * Exchanges the five fields in place rather than the Tile objects, so any list holding either
     * tile keeps the same object and only its contents change. With a freshly built Tile as the
     * first argument, this overwrites a hand tile and leaves the hand tile's old contents in the
     * throwaway object.
     */
    void swapTiles(Tile szdTile, Tile dstTile) {
        int tmpCode = szdTile.code;
        int tmpSuit = szdTile.suit;
        int tmpRank = szdTile.rank;
        int tmpGroup = szdTile.group;
        int tmpFlag = szdTile.flag;
        szdTile.code = dstTile.code;
        szdTile.suit = dstTile.suit;
        szdTile.rank = dstTile.rank;
        szdTile.group = dstTile.group;
        szdTile.flag = dstTile.flag;
        dstTile.code = tmpCode;
        dstTile.suit = tmpSuit;
        dstTile.rank = tmpRank;
        dstTile.group = tmpGroup;
        dstTile.flag = tmpFlag;
    }

    private void handleTableKey(int keyCode) {
        switch (keyCode) {
            // Each case pairs a small code with a Canvas numeric key code: 50, 56, 52, 54 and 53
            // are KEY_NUM2, KEY_NUM8, KEY_NUM4, KEY_NUM6 and KEY_NUM5.
            case 1:
            case 50:
                if (this.level == 1) {
                    // Up and down move a whole row of the 12-column grid of 34 entries (indices
                    // 0..33). A move that would leave the grid is ignored instead of wrapping; for
                    // example, cursor 30 moving down gives 42 > 33, so the cursor stays. Left and
                    // right wrap around.
                    int u = this.cursor - 12;
                    if (u < 0) return; // return == break
                    this.cursor = u;
                }
                break;
            case 2:
            case 56:
                if (this.level == 1) {
                    int u = this.cursor + 12;
                    if (u > 33) return; // return == break
                    this.cursor = u;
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
                // it. Confirm at level 1 stores the choice in selectedItem and steps down; confirm
                // at level 0 applies it.
                if (this.level == 0) {
                    Tile tile = (Tile) this.hand.tiles.elementAt(this.cursor);
                    // The grid index becomes a code as index * 4 + 1, so selectedItem 5 gives 21.
                    Tile tile1 = new Tile((this.selectedItem * 4) + 1);
                    swapTiles(tile1, tile);
                    this.itemUsed[0] = 1;
                    ItemData.counts[0]--;
                    this.actionKind = 4;
                    this.effectFrame = 0;
                    this.currentSprite = loadAction("dj_tthr", new String[]{"dj_tthr"});
                    this.effectPlaying = true;
                    if (this.gameMode2 == 2) {
                        this.roundCount++;
                        advanceScript();
                        unloadState(CMD_FOURTH);
                        screen = 100;
                    } else {
                        setState((byte) 11);
                    }
                } else {
                    this.selectedItem = this.cursor;
                    this.cursor = 0;
                    this.level--;
                }
                break;
            case 7:
                if (this.level == 1) {
                    if (this.gameMode2 == 2) {
                        unloadState(CMD_FOURTH);
                        screen = 100;
                    } else {
                        setState((byte) 11);
                    }
                } else {
                    // The cursor is reset before it is copied, so both values end at 0.
                    this.cursor = 0;
                    this.selectedItem = this.cursor;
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
        // There are 12 columns 11 px wide, so startX is (208 - 132) / 2 = 38, and rows are 30 px
        // apart. Entry 25 sits at column 1, row 2, which is x 49, y 110.
        int startX = (208 - 11 * columns) / 2;
        int startY = 50;
        // This treats the sheet as 34 equal cells laid side by side.
        int cellWidth = tileSheet2.getWidth() / 34;
        int height = tileSheet2.getHeight();
        for (int idx = 0; idx < 34; idx++) {
            g.drawImage(this.cardFaceImages[1], startX + 11 * (idx % columns), startY + (idx / columns) * 30, 20);
            ImageUtil.drawClippedTransformedImage(g, tileSheet2, cellWidth * idx, 0, cellWidth, height, 0, startX + 11 * (idx % columns), startY + (idx / columns) * 30);
        }
        // Below level 1 the grid choice stays marked while the cursor moves over the hand.
        if (this.level < 1) {
            this.animator.drawFrame(g, this.animator.actions[0].frames[this.animFrame % this.animator.actions[0].frameCount], startX + (this.selectedItem % columns) * 11, startY + (this.selectedItem / columns) * 30 - 6);
        }
        if (this.level == 0) {
            int lastIndex = this.hand.tiles.size() - 2;
            // This is the same hand-cursor placement as in drawHandCursor, including the 5 px gap
            // before the final tile.
            int baseX = this.cursorPositions2[0][0] - (11 * lastIndex);
            if (this.cursor == lastIndex + 1) {
                baseX += 5;
            }
            int baseY = this.cursorPositions2[0][1];
            this.animator.drawFrame(g, this.animator.actions[0].frames[this.animFrame % this.animator.actions[0].frameCount], baseX + 11 * this.cursor, baseY - 6);
        } else {
            this.animator.drawFrame(g, this.animator.actions[0].frames[this.animFrame % this.animator.actions[0].frameCount], startX + (this.cursor % columns) * 11, startY + (this.cursor / columns) * 30 - 6);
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
                // The index from randomInt(34) is turned into a code with the same * 4 + 1 form as
                // the grid item.
                int randomIndex = randomInt(34);
                Tile tile = (Tile) this.hand.tiles.elementAt(this.cursor);
                Tile tile1 = new Tile((randomIndex * 4) + 1);
                swapTiles(tile1, tile);
                this.itemUsed[1] = 1;
                ItemData.counts[1]--;
                this.actionKind = 4;
                this.effectFrame = 0;
                this.currentSprite = loadAction("dj_yhjm", new String[]{"dj_yhjm"});
                this.effectPlaying = true;
                if (this.gameMode2 == 2) {
                    unloadState((byte) 61);
                    screen = 100;
                } else {
                    setState((byte) 11);
                }
                break;
            case 7:
                if (this.gameMode2 == 2) {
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
        // Worked example with p = cursorPositions2[0][0]: with 14 tiles, lastIndex is 12 and baseX
        // is p - 132. Cursor 12 lands on p, and cursor 13 lands on p + 16 because the final tile
        // is drawn 5 px apart from the rest.
        int lastIndex = this.hand.tiles.size() - 2;
        int baseX = this.cursorPositions2[0][0] - (11 * lastIndex);
        int baseY = this.cursorPositions2[0][1];
        if (this.cursor == lastIndex + 1) {
            baseX += 5;
        }
        this.animator.drawFrame(g, this.animator.actions[0].frames[this.animFrame % this.animator.actions[0].frameCount], baseX + 11 * this.cursor, baseY - 6);
    }

    private void handleSelectKey(int keyCode) {
        switch (keyCode) {
            case 3:
            case 52:
                // Before the item is consumed, the seat cycles through 1..3. The first confirm
                // consumes the item and fixes the seat, and a second confirm plays the effect and
                // leaves. Back before consumption leaves with no effect and no count change.
                if (this.itemUsed[3] == 0) {
                    this.playerIndex--;
                    if (this.playerIndex < 1) {
                        this.playerIndex = 3;
                    }
                }
                break;
            case 4:
            case 54:
                if (this.itemUsed[3] == 0) {
                    this.playerIndex++;
                    if (this.playerIndex > 3) {
                        this.playerIndex = 1;
                    }
                }
                break;
            case 5:
            case 6:
            case 53:
                if (this.itemUsed[3] == 0) {
                    this.itemUsed[3] = 1;
                    ItemData.counts[3]--;
                } else {
                    this.actionKind = 4;
                    this.effectFrame = 0;
                    this.currentSprite = loadAction("dj_hyjj", new String[]{"dj_hyjj"});
                    this.effectPlaying = true;
                    if (this.gameMode2 == 2) {
                        unloadState((byte) 62);
                        screen = 100;
                    } else {
                        setState((byte) 11);
                    }
                }
                break;
            case 7:
                if (this.itemUsed[3] == 1) {
                    this.actionKind = 4;
                    this.effectFrame = 0;
                    this.currentSprite = loadAction("dj_hyjj", new String[]{"dj_hyjj"});
                    this.effectPlaying = true;
                }
                if (this.gameMode2 == 2) {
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
        CardList[] cardLists = midClass.tableGetCards();
        int size = cardLists[this.playerIndex].size();
        int startX = (208 - size * 11) / 2;
        int y = 104;
        // The chosen seat's faces are drawn only once itemUsed[3] is set; before that, only the
        // seat marker is shown.
        if (this.itemUsed[3] == 1) {
            for (int idx = 0; idx < size; idx++) {
                drawTileFace(g, (Tile) cardLists[this.playerIndex].elementAt(idx), startX + 11 * idx, y, true, false, 5);
            }
        } else {
            drawCenterTile(g);
        }
    }

    private void handleNavKey(int keyCode) {
        switch (keyCode) {
            case 3:
            case 52:
                // There are three levels: 2 chooses the seat, 1 chooses an own tile, and 0 chooses
                // one of that seat's tiles. Confirm steps 2 to 1 to 0 and applies at 0. Back steps
                // up a level, and leaves from level 2.
                if (this.level == 2) {
                    this.playerIndex--;
                    if (this.playerIndex < 1) {
                        this.playerIndex = 3;
                    }
                } else if (this.level == 1) {
                    this.cursor--;
                    if (this.cursor < 0) {
                        this.cursor = this.hand.tiles.size() - 1;
                    }
                } else if (this.level == 0) {
                    this.cursor--;
                    if (this.cursor < 0) {
                        this.cursor = this.playerTiles.size() - 1;
                    }
                }
                break;
            case 4:
            case 54:
                if (this.level == 2) {
                    this.playerIndex++;
                    if (this.playerIndex > 3) {
                        this.playerIndex = 1;
                    }
                } else if (this.level == 1) {
                    this.cursor++;
                    if (this.cursor > this.hand.tiles.size() - 1) {
                        this.cursor = 0;
                    }
                } else if (this.level == 0) {
                    this.cursor++;
                    if (this.cursor > this.playerTiles.size() - 1) {
                        this.cursor = 0;
                    }
                }
                break;
            case 5:
            case 6:
            case 53:
                if (this.level == 0) {
                    Tile dstTile = (Tile) this.hand.tiles.elementAt(this.selectedItem);
                    // The own tile at selectedItem and the seat's tile at cursor exchange
                    // contents.
                    swapTiles((Tile) this.playerTiles.elementAt(this.cursor), dstTile);
                    this.itemUsed[4] = 1;
                    ItemData.counts[4]--;
                    this.actionKind = 4;
                    this.effectFrame = 0;
                    this.currentSprite = loadAction("dj_ssqy", new String[]{"dj_ssqy"});
                    this.effectPlaying = true;
                    if (this.gameMode2 == 2) {
                        unloadState((byte) 63);
                        screen = 100;
                    } else {
                        setState((byte) 11);
                    }
                } else if (this.level == 1) {
                    this.selectedItem = this.cursor;
                    this.cursor = 0;
                    this.level--;
                } else if (this.level == 2) {
                    // playerTiles is fixed from the seat chosen here. Level 0 reads it for cursor
                    // wrapping and the swap, so it must be set before stepping down.
                    this.playerTiles = midClass.tableGetCards()[this.playerIndex];
                    this.level--;
                }
                break;
            case 7:
                if (this.level == 2) {
                    if (this.gameMode2 == 2) {
                        unloadState((byte) 63);
                        screen = 100;
                    } else {
                        setState((byte) 11);
                    }
                } else {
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
            drawCenterTile(g);
        } else {
            int size = this.playerTiles.size();
            // Every seat tile is drawn with tileImages2[0], so no faces are shown. At level 0 two
            // markers appear: one on the seat tile under the cursor and one on the own tile at
            // selectedItem.
            int startX = (208 - size * this.tileImages2[0].getWidth()) / 2;
            int y = 104;
            for (int idx = 0; idx < size; idx++) {
                g.drawImage(this.tileImages2[0], startX + this.tileImages2[0].getWidth() * idx, y, 0);
            }
            if (this.level == 1) {
                int lastIndex = this.hand.tiles.size() - 2;
                startX = this.cursorPositions2[0][0] - (11 * lastIndex);
                if (this.cursor == lastIndex + 1) {
                    startX += 5;
                }
                y = this.cursorPositions2[0][1];
                this.animator.drawFrame(g, this.animator.actions[0].frames[this.animFrame % this.animator.actions[0].frameCount], startX + 11 * this.cursor, y - 6);
            }
            if (this.level == 0) {
                this.animator.drawFrame(g, this.animator.actions[0].frames[this.animFrame % this.animator.actions[0].frameCount], startX + this.tileImages2[0].getWidth() * this.cursor, y - 6);
                int lastIndex = this.hand.tiles.size() - 2;
                int baseX = this.cursorPositions2[0][0] - (11 * lastIndex);
                if (this.cursor == lastIndex + 1) {
                    baseX += 5;
                }
                int baseY = this.cursorPositions2[0][1];
                this.animator.drawFrame(g, this.animator.actions[0].frames[this.animFrame % this.animator.actions[0].frameCount], baseX + 11 * this.selectedItem, baseY - 6);
            }
        }
    }

    private void handlePlayerSwap(int keyCode) {
        switch (keyCode) {
            case 3:
            case 52:
                this.playerIndex--;
                if (this.playerIndex < 1) {
                    this.playerIndex = 3;
                }
                break;
            case 4:
            case 54:
                this.playerIndex++;
                if (this.playerIndex > 3) {
                    this.playerIndex = 1;
                }
                break;
            case 5:
            case 6:
            case 53:
                // Swap the own hand (keeping the last drawn tile) with the chosen seat's hand
                Tile tile = (Tile) this.hand.tiles.lastElement();
                this.hand.tiles.removeElementAt(this.hand.tiles.size() - 1);
                // The remaining tiles are copied before clearing, because removeAllElements on the
                // hand would otherwise lose the tiles that must go to the seat.
                CardList cardList = new CardList();
                for (int idx = 0; idx < this.hand.tiles.size(); idx++) {
                    cardList.addElement(this.hand.tiles.elementAt(idx));
                }
                this.hand.tiles.removeAllElements();
                for (int idx = 0; idx < midClass.server.seatHands[this.playerIndex].size(); idx++) {
                    this.hand.tiles.addElement(midClass.server.seatHands[this.playerIndex].elementAt(idx));
                }
                this.hand.tiles.addElement(tile);
                midClass.server.seatHands[this.playerIndex].removeAllElements();
                for (int idx = 0; idx < cardList.size(); idx++) {
                    midClass.server.seatHands[this.playerIndex].addElement(cardList.elementAt(idx));
                }
                Object cardList2 = null;
                cardList = new CardList();
                // The same copy, clear and refill exchange is repeated for seatTiles, swapping
                // entry 0 with the chosen seat's entry.
                for (int idx = 0; idx < this.hand.seatTiles[0].size(); idx++) {
                    cardList.addElement(this.hand.seatTiles[0].elementAt(idx));
                }
                this.hand.seatTiles[0].removeAllElements();
                for (int idx = 0; idx < this.hand.seatTiles[this.playerIndex].size(); idx++) {
                    this.hand.seatTiles[0].addElement(this.hand.seatTiles[this.playerIndex].elementAt(idx));
                }
                this.hand.seatTiles[this.playerIndex].removeAllElements();
                for (int idx = 0; idx < cardList.size(); idx++) {
                    this.hand.seatTiles[this.playerIndex].addElement(cardList.elementAt(idx));
                }
                this.itemUsed[5] = 1;
                ItemData.counts[5]--;
                this.actionKind = 4;
                this.effectFrame = 0;
                this.currentSprite = loadAction("dj_hjmh", new String[]{"dj_hymh"});
                this.effectPlaying = true;
                if (this.gameMode2 == 2) {
                    unloadState((byte) 64);
                    screen = 100;
                } else {
                    setState((byte) 11);
                }
                break;
            case 7:
                this.actionKind = 4;
                if (this.gameMode2 == 2) {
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
        drawCenterTile(g);
    }

    void drawCenterTile(Graphics g) {
        // playerIndex 1, 2 and 3 select the three placements, and any other value draws nothing.
        // In the first and third cases the image height is measured along x and its width along y.
        switch (this.playerIndex - 1) {
            case 0:
                ImageUtil.drawImageWithTransform(g, this.playerTile, 20, (208 - this.playerTile.getWidth()) / 2, 5);
                break;
            case 1:
                ImageUtil.drawImageWithTransform(g, this.playerTile, (208 - this.playerTile.getWidth()) / 2, 30, 1);
                break;
            case 2:
                ImageUtil.drawImageWithTransform(g, this.playerTile, (208 - this.playerTile.getHeight()) - 20, (208 - this.playerTile.getWidth()) / 2, 6);
                break;
            default:
                break;
        }
    }

    private void handleItemKey(int keyCode) {
        switch (keyCode) {
            case 1:
            case 50:
                this.cursorIndex2--;
                // There are eight rows, 0..7. Wrapping from the top to the bottom sets scroll to 8
                // - visibleRows (3 with 5 rows), so row 7 is the last visible row. Moving past
                // either edge of the window scrolls by one row.
                if (this.cursorIndex2 < 0) {
                    this.cursorIndex2 = 7;
                    this.scrollOffset2 = 8 - this.visibleRows;
                } else if (this.scrollOffset2 > this.cursorIndex2) {
                    this.scrollOffset2--;
                }
                break;
            case 2:
            case 56:
                this.cursorIndex2++;
                if (this.cursorIndex2 > 7) {
                    this.cursorIndex2 = 0;
                    this.scrollOffset2 = 0;
                } else if (this.cursorIndex2 > (this.visibleRows - 1) + this.scrollOffset2) {
                    this.scrollOffset2++;
                }
                break;
            case 5:
            case 53:
                backKey = 71;
                setState((byte) 6);
                break;
            case 6:
                // Row 0 uses counts[2], and rows 1..7 use counts[9 + row - 1], so row 3 uses
                // counts[11]. Each use clears itemCounts and starts a new game with whichCardsUse
                // set to the row.
                if (this.cursorIndex2 == 0 && ItemData.counts[2] > 0) {
                    ItemData.counts[2]--;
                    this.midClass.isUsePai = true;
                    this.midClass.whichCardsUse = this.cursorIndex2;
                    this.midClass.newGame();
                    for (int eye = 0; eye < this.itemCounts.length; eye++) {
                        this.itemCounts[eye] = 0;
                    }
                    this.confirmFlag = 11;
                    setState((byte) 4);
                } else if (this.cursorIndex2 <= 0 || ItemData.counts[9 + this.cursorIndex2 - 1] <= 0) {
                    this.canSelect = false;
                    this.dialogLines2[0] = "\u8be5\u7269\u54c1\u5df2\u7528\u5b8c";
                    this.dialogLines2[1] = "\u8bf7\u53bb\u5546\u5e97\u8d2d\u4e70";
                    alertFlag = 71;
                    flush();
                    screen = 73;
                } else {
                    ItemData.counts[9 + this.cursorIndex2 - 1]--;
                    this.midClass.isUsePai = true;
                    this.midClass.whichCardsUse = this.cursorIndex2;
                    this.midClass.newGame();
                    for (int eye2 = 0; eye2 < this.itemCounts.length; eye2++) {
                        this.itemCounts[eye2] = 0;
                    }
                    this.confirmFlag = 11;
                    setState((byte) 4);
                }
                break;
            case 7:
                // This starts a game without setting isUsePai or whichCardsUse.
                this.midClass.newGame();
                for (int eye3 = 0; eye3 < this.itemCounts.length; eye3++) {
                    this.itemCounts[eye3] = 0;
                }
                this.confirmFlag = 11;
                setState((byte) 4);
                break;
            default:
                break;
        }
    }

    private void drawItemPage(Graphics g) {
        g.setClip(0, 0, 208, 208);
        g.setColor(12314864);
        g.fillRect(0, 0, 208, 208);
        for (int col = 0; col < 3; col++) {
            ImageUtil.drawClippedTransformedImage(g, itemIcons[0], itemIcons[0].getWidth() / 3 * col, 0, itemIcons[0].getWidth() / 3, itemIcons[0].getHeight(), 0, (69 - itemIcons[0].getWidth() / 3) / 2 + 69 * col, 2);
        }
        g.setColor(0);

        // At most visibleRows of the 8 rows are shown, starting at scrollOffset2. Row 0 is a
        // single item, and rows 1..7 map to itemNames and counts 9..15.
        int endRow = 8;
        if (scrollOffset2 + visibleRows < endRow) {
            endRow = scrollOffset2 + visibleRows;
        }
        for (int row = scrollOffset2; row < endRow; row++) {
            int y = 25 + lineSpacing * (row - scrollOffset2);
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
        int spare = 0;
        int itemSlot;
        // This picks the description text index: row 0 uses 20, and row r uses 34 + (r - 1) * 2,
        // so row 3 reads itemNames[38].
        if (cursorIndex2 == 0) {
            itemSlot = 20;
        } else {
            itemSlot = 34 + (cursorIndex2 - 1) * 2;
        }
        int centerX = (208 - centerImage.getWidth()) / 2;
        drawCenteredText(g, ItemData.itemNames[itemSlot], 28 + lineSpacing * visibleRows);
        ImageUtil.drawImageWithTransform(g, arrowIcon, centerX - arrowIcon.getWidth() - 2, 208 - arrowIcon.getHeight() - 2, 1);
        g.drawImage(arrowIcon, centerX + centerImage.getWidth() + 2, 208 - arrowIcon.getHeight() - 2, 0);
        if (canSelect) {
            drawImageBottomLeft(g, buttonImages2[4]);
            drawImageBottomRight(g, buttonImages2[5]);
            g.drawImage(centerImage, centerX, 208 - centerImage.getHeight() - 2, 0);
        }
    }
}
