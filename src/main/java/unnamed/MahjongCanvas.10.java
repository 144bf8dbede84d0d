package unnamed;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/*游戏画布：负责各界面的绘制与按键分发*/
public class MahjongCanvas extends Canvas implements Runnable, GameListener {
    static Random random = new Random();
    byte phase = 0;   //阶段标志
    byte currentSeat = 0;
    byte cursorCount = 1;
    int actionId = 0;
    boolean running = true;
    Dialog currentDialog = null; //当前使用的弹窗
    int tickCount = 0;

    final byte CMD_FIRST = 55;
    final byte CMD_SECOND = 56;
    final byte CMD_THIRD = 99;
    final byte codeA = 97;
    final byte actionPong = 80;
    final byte optionsScreen = 79;
    final byte CMD_FOURTH = 60;
    final byte CMD_FIFTH = 62;
    final byte CMD_SIXTH = 63;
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

    // 字体
    private final Font font = baseFont;
    /**
     * Field initializers run in order, so font must be set before these. charWidth is the width of
     * one CJK glyph and serves as the width of every character when dialogs are sized.
     */
    int charWidth = font.stringWidth("\u5b57"), fontHeight = font.getHeight();

    Animation gunbackImg; // 暗牌上方的标记动画
    private int[] scoreDeltas;
    Image buttonImages[]; // 按钮图片，每两张一组
    Image panelImages[]; // 对话框边框图片
    Image buttonImages3[]; // 边框的角与边图片

    public boolean discardLocked;
    private int animFrame; // 动画帧计数
    /**
     * Paints each speaker stays up in drawInfo. animStep windows are [0,animSpeed),
     * [animSpeed,2*animSpeed) and [2*animSpeed,3*animSpeed).
     */
    int animSpeed = 10;
    /**
     * Static, so every canvas instance shares the current screen id; paint and dispatchKey both
     * switch on it.
     */
    protected static byte screen = 0;  //当前屏幕ID
    private Hand currentHand;// 当前手牌
    private Vector discards; // 出牌
    Tile[] pendingCalls = new Tile[4];
    int activeSeat;
    public int focusIndex; // 选中牌索引
    private boolean hasSelection;
    private boolean[] actionFlags = { false, false, false, false, true }; // 操作标记
    private int actionCursor; // 操作光标位置
    private int actionKind; // 操作类型
    private int animStep; // 发言显示的进度
    private int[] playerOrder = new int[3];
    String currentTip; //当前提示
    int speaker; //说话人
    Image tileSheet2; // 牌面图片，横排34张
    Image[] disposableCardBack; // 牌背图片
    Image boardImages[]; // 操作板图片
    int PORTRAIT_MODE; // 头像帧，1表示整张图
    /**
     * Derived from fontHeight above; a 12 px font gives 14 px between line tops.
     */
    int lineSpacing = fontHeight + 2; // 行间隔
    int lastKey;
    boolean keyPending;
    boolean paused2 = false;
    int winImageSlot = -1;
    int dialogMaxCharsPerLine = 0; // 对话框每行字数
    Tile currentTile; //当前牌
    boolean claimPending = false;
    int gungCount = 0;
    Animation bgSprite;
    int drawCount2;
    int[] drawX, drawY, particleVy, drawKind, drawIndex;

    /**
     * Shows the three other players' lines one at a time, driven by animStep. Types 1, 2 and 4
     * pick a line per player through playerOrder. Type 3 and unknown types below 5 leave all three
     * empty, so every window is skipped. Types 5 and up show currentTip for one speaker.
     */
    void drawInfo(Graphics g, int type) {
        String[] contents = new String[3];
        switch (type) {
            case 1:
                for (int i = 0; i < 3; i++) {
                    // The player at position focusIndex-1 gets line 2 and the others line 0;
                    // focusIndex 0 gives everyone line 0.
                    contents[i] = DialogText.dialogLines[playerOrder[i]][(focusIndex == i + 1 ? 2 : 0)];
                }
                break;
            case 2:
                for (int i = 0; i < 3; i++) {
                    // The player at focusIndex-1 says nothing and is skipped below.
                    if ((focusIndex - 1) == i) {
                        contents[i] = null;
                    } else {
                        contents[i] = DialogText.dialogLines[playerOrder[i]][1];
                    }
                }
                break;
            case 4:
                for (int i = 0; i < 3; i++) {
                    contents[i] = DialogText.dialogLines[playerOrder[i]][3];
                }
                break;
            default:
                break;
        }
        // 依次显示三位玩家的发言，没有内容的直接跳过
        if (type < 5) {
            if (animStep < animSpeed) {
                if (contents[0] == null || contents[0].equals("")) {
                    animStep += animSpeed;
                } else {    //1号说
                    // The dialog type is position+1: 1 is the left bubble, 2 the top, 3 the right.
                    drawDialog(g, seatNames[playerOrder[0]] + "：" + contents[0],
                            1, null);
                }
            } else if (animStep < animSpeed * 2) {
                if (contents[1] == null || contents[1].equals("")) {
                    animStep += animSpeed;
                } else { //2号说
                    drawDialog(g, seatNames[playerOrder[1]] + "：" + contents[1],
                            2, null);
                }

            } else if (animStep < animSpeed * 3) {
                if (contents[2] == null || contents[2].equals("")) {
                    animStep += animSpeed;
                } else { //3号说
                    drawDialog(g, seatNames[playerOrder[2]] + "：" + contents[2],
                            3, null);
                }
            }

        }

        if (type >= 5) {
            // speaker is 0..2 and also picks the bubble side.
            drawDialog(g, seatNames[playerOrder[speaker]] + "：" + currentTip, speaker + 1, null);
        }

    }

    /*--------------------------------- 画图 -------------------------------------*/
    public void paint(Graphics g) {
        g.setFont(font);
        // Screen ids without a case draw nothing. Keep ids in step with dispatchKey.
        switch (screen) {
            case 0:
                paintScreen0(g);
                break;
            case 1:
                paintScreen1(g);
                break;
            case 2:
                paintScreen2(g);
                break;
            case 3:
                paintScreen3(g);
                break;
            case 4:
                paintScreen4(g);
                break;
            case 5:
                paintScreen5(g);
                break;
            case 6:
                paintScreen6(g);
                break;
            case 8:
                paintScreen8(g);
                break;
            case 10:
                paintScreen10(g);
                break;
            case 11:
                paintScreen11(g);
                break;
            case 12:
                paintScreen12(g);
                break;
            case 13:
                paintScreen13(g);
                break;
            case 14:
                paintScreen14(g);
                break;
            case 15:
                paintScreen15(g);
                break;
            case 16:
                paintScreen16(g);
                break;
            case 17:
                paintScreen17(g);
                break;
            case 19:
                paintScreen19(g);
                break;
            case 21:
                paintScreen21(g);
                break;
            case 22:
                paintScreen22(g);
                break;
            case 29:
                paintScreen29(g);
                break;
            case 31:
                paintScreen31(g);
                break;
            case 32:
                paintScreen32(g);
                break;
            case 55:
                paintScreen55(g);
                break;
            case 56:
                paintScreen56(g);
                break;
            case 57:
                paintScreen57(g);
                break;
            case 60:
                paintScreen60(g);
                break;
            case 61:
                paintScreen61(g);
                break;
            case 62:
                paintScreen62(g);
                break;
            case 63:
                paintScreen63(g);
                break;
            case 64:
                paintScreen64(g);
                break;
            case 71:
                paintScreen71(g);
                break;
            case 73:
                paintScreen73(g);
                break;
            case 79:
                paintScreen79(g);
                break;
            case 80:
                paintScreen80(g);
                break;
            case 81:
                paintScreen81(g);
                break;
            case 97:
                paintScreen97(g);
                break;
            case 99:
                paintScreen99(g);
                break;
            case 100:
                paintScreen100(g);
                break;
            case 111:
                paintScreen111(g);
                break;
            default:
                break;
        }
    }


    /*--------------------------------- 事件函数入口 -------------------------------------*/

    public void dispatchKey(int keyCode) {
        // Screens 0, 4, 10 and 56 paint but have no key handler here, so keys on them are dropped.
        switch (screen) {
            case 1:
                handleKeyScreen1(keyCode);
                break;
            case 2:
                handleKeyScreen2(keyCode);
                break;
            case 3:
                handleKeyScreen3(keyCode);
                break;
            case 5:
                handleKeyScreen5(keyCode);
                break;
            case 6:
                handleKeyScreen6(keyCode);
                break;
            case 8:
                handleKeyScreen8(keyCode);
                break;
            case 11:
                handleKeyScreen11(keyCode);
                break;
            case 12:
                handleKeyScreen12(keyCode);
                break;
            case 13:
                handleKeyScreen13(keyCode);
                break;
            case 14:
                handleKeyScreen14(keyCode);
                break;
            case 15:
                handleKeyScreen15(keyCode);
                break;
            case 16:
                handleKeyScreen16(keyCode);
                break;
            case 17:
                handleKeyScreen17(keyCode);
                break;
            case 19:
                handleKeyScreen19(keyCode);
                break;
            case 21:
                handleKeyScreen21(keyCode);
                break;
            case 22:
                handleKeyScreen22(keyCode);
                break;
            case 29:
                handleKeyScreen29(keyCode);
                break;
            case 31:
                handleKeyScreen31(keyCode);
                break;
            case 32:
                handleKeyScreen32(keyCode);
                break;
            case 55:
                handleKeyScreen55(keyCode);
                break;
            case 57:
                handleKeyScreen57(keyCode);
                break;
            case 60:
                handleKeyScreen60(keyCode);
                break;
            case 61:
                handleKeyScreen61(keyCode);
                break;
            case 62:
                handleKeyScreen62(keyCode);
                break;
            case 63:
                handleKeyScreen63(keyCode);
                break;
            case 64:
                handleKeyScreen64(keyCode);
                break;
            case 71:
                handleKeyScreen71(keyCode);
                break;
            case 73:
                handleKeyScreen73(keyCode);
                break;
            case 79:
                handleKeyScreen79(keyCode);
                break;
            case 80:
                handleKeyScreen80(keyCode);
                break;
            case 81:
                handleKeyScreen81(keyCode);
                break;
            case 97:
                handleKeyScreen97(keyCode);
                break;
            case 99:
                handleKeyScreen99(keyCode);
                break;
            case 100:
                handleKeyScreen100(keyCode);
                break;
            case 111:
                handleKeyScreen111(keyCode);
                break;
            default:
                break;
        }
    }

    //---------------------------------------------------------------------------------
    // 这里存储一个按键值，然后在run里面异步判断
    protected void keyPressed(int keyCode) {
        // Only the key is recorded; the run loop handles it when keyPending is set. A second press
        // before then overwrites the first. abs turns negative key codes positive.
        lastKey = Math.abs(keyCode);
        keyPending = true;
    }

    public void onTileChosen(int seat, Tile tile) {
    }

    /**
     * 暂停一秒，用于硬性阻塞
     */
    public void pause() {
        // Blocks the calling thread for one second; an interrupt ends the wait early and is
        // ignored.
        try {
            Thread.sleep(1000L);
        } catch (Exception e) {
        }
    }

    /**
     * operatorSeat 0 clears the selection. Any other seat sets focusIndex to operatorSeat-1 and
     * discardLocked to declared.
     */
    public void setupRound(int operatorSeat, boolean declared, Vector[] revealedSets, Vector discards, int[] scoreDeltas) {
        if (operatorSeat != 0) {
            this.discardLocked = declared;
            focusIndex = operatorSeat - 1;
            hasSelection = true;
        } else {
            hasSelection = false;
        }
        // During this pause, discards and scoreDeltas still hold the previous round's values.
        pause();
        this.discards = discards;
        this.scoreDeltas = scoreDeltas;
        boolean flag = true;
        // The last seat with a positive delta becomes winImageSlot; e.g. {-8,0,8,0} gives 2. If
        // none is positive, the state goes to 15 and winImageSlot keeps its earlier value.
        for (int i = 0; i < this.scoreDeltas.length; i++) {
            if (this.scoreDeltas[i] > 0) {
                flag = false;
                winImageSlot = i;
            }
        }
        if (flag) {
            setState((byte) 15);
        } else {
            actionKind = 1;
            paused2 = true;
        }
    }

    // 画麻将牌

    private void drawTile(Graphics g, Tile tile, int x, int y) {
        drawTileFace(g, tile, x, y, false, false, 5);
    }

    private void drawTileFace(Graphics g, Tile tile, int x, int y, boolean isOppositePlayer, boolean isChosenTile, int seat) {
        // Hidden tiles not drawn as opposite are raised 4 px, and the marker animation goes 7 px
        // above them.
        if (tile != null && !isOppositePlayer && tile.isHidden)
            y -= 4;
        // tileSheet2 holds 34 faces in one row and tile.code is the column; a 340 px sheet gives
        // 10 px faces, and code 5 starts at x 50.
        int i = tileSheet2.getWidth() / 34;
        int j = tileSheet2.getHeight();
        if (tile != null) {
            int offset = tile.code;
            // With no braces this guards the whole chain below, so type 5 tiles get no back or
            // face, only the hidden marker.
            if (tile.type != 5)
                if (isChosenTile) {
                    g.drawImage(disposableCardBack[0], x, y, Graphics.TOP |
                            Graphics.LEFT);
                    GraphicsUtil.drawClippedTransformedImage(g, tileSheet2, offset * i, 0, i, j,
                            Sprite.TRANS_NONE, x, y + 4);
                } else if (seat == 5) {
                    g.drawImage(disposableCardBack[1], x, y, Graphics.TOP |
                            Graphics.LEFT);
                    GraphicsUtil.drawClippedTransformedImage(g, tileSheet2,
                            offset * i, 0, i, j, Sprite.TRANS_NONE, x, y + 2);
                } else {
                    switch (seat) {
                        case 1:
                            GraphicsUtil.drawImageWithTransform(g, disposableCardBack[0], x, y, Sprite.TRANS_ROT90);
                            GraphicsUtil.drawClippedTransformedImage(g, tileSheet2, offset * i, 0, i, j,
                                    Sprite.TRANS_ROT90, x, y + 2);
                            break;

                        case 3:
                            GraphicsUtil.drawImageWithTransform(g, disposableCardBack[0], x, y, Sprite.TRANS_ROT270);
                            GraphicsUtil.drawClippedTransformedImage(g, tileSheet2,
                                    offset * i, 0, i, j, Sprite.TRANS_ROT270, x, y + 2);
                            break;

                        default:
                            break;
                    }
                }
        }
        if (tile != null && !isOppositePlayer && tile.isHidden) {
            // animFrame modulo frameCount loops the marker animation.
            gunbackImg.drawFrame(g, gunbackImg.sequences[0].frames[animFrame % gunbackImg.sequences[0].frameCount], x, y - 7);
        }
    }

    public void setTileAt(int seat, Tile tile) {
        // seat is 1-based and must be 1..4 to index pendingCalls.
        activeSeat = seat - 1;
        pendingCalls[activeSeat] = tile;
    }

    int randomInt(int bound) {
        // >>> 1 clears the sign bit so the result is never negative; bound must be positive. E.g.
        // nextInt -6 becomes 2147483645 before the modulo.
        return (random.nextInt() >>> 1) % bound;
    }

    int randomRange(int offset, int bound) {
        // Shifting by 1+offset also clears the sign bit but keeps fewer random bits; offset 0
        // matches randomInt. The result is in [0, bound).
        return (random.nextInt() >>> (1 + offset)) % bound;
    }

    /**
     * bgColor -1 skips the fill; any other value fills white. seat -1 skips the buttons. Otherwise
     * buttonImages[seat*2] and [seat*2+1] go in 53x33 boxes 10 px below the panel, at its left and
     * right ends.
     */
    void drawPanel(Graphics g, int x, int y, int w, int h, int bgColor, int seat) {
        if (bgColor != -1) {
            g.setColor(0xffffff);
            g.fillRect(x + 3, y + 3, w - 6, h - 6);
            g.setColor(0);
        }
        drawPlainFrame(g, x, y, w, h);
        if (seat != -1) {
            drawIconBox(g, x + 10, y + h + 10, buttonImages[seat * 2]);
            drawIconBox(g, x + w - 10 - 53, y + h + 10, buttonImages[seat * 2 + 1]);
        }
    }

    void drawIconBox(Graphics g, int x, int y, Image img) {
        int w = 53, h = 33;
        drawPlainFrame(g, x, y, w, h);
        // Centres the image; a 33x17 image lands at offset 10,8 in the box.
        g.drawImage(img, x + (w - img.getWidth()) / 2, y + (h - img.getHeight()) / 2, 0);
    }

    void drawFramed(Graphics g, int x, int y, int w, int h, int bgColor) {
        drawFrame(g, buttonImages3[0], buttonImages3[1], x, y, w, h, bgColor);
    }

    /**
     * The four corners come from one image by mirroring and rotating. They are drawn last, so they
     * sit over the edge ends. With edge null, no edges are drawn and bgColor fills the area inset
     * by 1 px.
     */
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
			// Integer division drops any remainder, leaving a gap before the far corner; w 100,
			// corner 8, edge 10 gives 8 tiles covering 80 of 84 px.
			for (i = 0; i < ((w - cw * 2) / mw); i++) {
                g.drawImage(edge, x + cw + mw * i, y, 0);
            }
			for (i = 0; i < ((w - cw * 2) / mw); i++) {
                g.drawImage(edge, (x + cw) + mw * i, y + h - mh + 1, 0);
            }
			// The rotated edge is mw long vertically, so mw is also the step along the sides.
			for (i = 0; i < ((h - ch * 2) / mw); i++) {
                GraphicsUtil.drawImageWithTransform(g, edge, x - 1, y + ch + mw * i,
                        Sprite.TRANS_ROT90);
            }
			for (i = 0; i < ((h - ch * 2) / mw); i++) {
                GraphicsUtil.drawImageWithTransform(g, edge, (x + w - mh), y + ch +
                        mw * i, Sprite.TRANS_ROT90);
            }
        } else {
            g.setColor(bgColor);
            g.fillRect(x + 1, y + 1, w - 2, h - 2);
        }

        // 四角
        g.drawImage(corner, x, y, 0);
        GraphicsUtil.drawImageWithTransform(g, corner, x + w - cw, y, Sprite.TRANS_MIRROR);
        GraphicsUtil.drawImageWithTransform(g, corner, x, y + h - ch, Sprite.TRANS_MIRROR_ROT180);
        GraphicsUtil.drawImageWithTransform(g, corner, x + w - cw, y + h - ch, Sprite.TRANS_ROT180);
    }

    void drawTileGrid(Graphics g, Tile[][] tileGrid) {
        int w = 100, h = 100, tileX;
        // Centred on the 208 px screen: x = y = 54.
        int x = (208 - w) / 2;
        int y = (208 - h) / 2;
        drawFramed(g, x, y, w, h, 1068414);
        // tileX is fixed, not derived from x.
        tileX = 82;

		for (int i = 0; i < tileGrid.length; i++) {
			if (tileGrid[i] != null) {
                // 对光标所在行画出相应背景
                if (i == actionCursor) {
                    g.setColor(15331830);
                    g.fillRect(x + 5, y + 14, w - 10, 22);
                }

                // 画出相应的麻将牌
                for (int j = 0; j < 2; j++)
                    drawTileFace(g, tileGrid[i][j + 1], tileX + 11 * j, y + 15, true, false, 5);
                drawTileFace(g, tileGrid[i][0], tileX + 33, y + 15, true, false, 5);
            }

            y += 22;
        }
    }

    // 对话框的绘制
    void drawDialog(Graphics g, String s, int type, Image img) {
        g.setColor(0);
        int num;
        int x = 0, y = 0;
        // Must be set before measureText and splitText, which both read it: 10 for type 0, 8 for
        // side bubbles, 7 for -1.
        dialogMaxCharsPerLine = 7;
        if (type == 0) {
            dialogMaxCharsPerLine = 10;
        } else if (type > 0) {
            dialogMaxCharsPerLine = 8;
        }
        int buwei[] = measureText(s);
        num = buwei[0];
        int w;
        int h;
        if (type <= 0) {
            w = 153;
            h = 12 + fontHeight + lineSpacing;
        } else {
            // E.g. 3 lines with a 12 px font: 12+12+2*14 = 52 px.
            h = fontHeight + 12 + (num - 1) * lineSpacing;
            // Multi-line bubbles take the full line width; a single line shrinks to its length,
            // e.g. 5 chars at 12 px give 80 px.
            w = (buwei[0] > 1 ? dialogMaxCharsPerLine * charWidth + 20 : buwei[1] * charWidth + 20);
        }
        String texts[] = splitText(s, num);
        switch (type) {
            // 话语框放在下面
            case -1:
			case 0:
                // Bottom boxes span the full 208 px; with a portrait, text starts at x 45.
                y = 208 - h;
                drawPlainFrame(g, 0, y, 208, h);
                if (img == null) {
                    x = 0;
                    w = 208;
                } else {
                    x = 45;
                    // PORTRAIT_MODE 1 draws the whole image; other values pick frame
                    // PORTRAIT_MODE-1 of a 13-frame strip.
                    if (PORTRAIT_MODE == 1) {
                        g.drawImage(img, 5, y + 2, 0);
                    } else {
                        int imw = img.getWidth() / 13;
                        GraphicsUtil.drawClippedTransformedImage(g, img, imw * (PORTRAIT_MODE - 1), 0,
                                imw, img.getHeight(), Sprite.TRANS_NONE, 5, y + 2);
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
                // Here x is the right edge, so the frame and text start at x - w.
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
        // boardImages[1] and [2] are 4-frame arrow strips, disabled and enabled; boardImages[3]
        // has 2 frames, normal and under the cursor.
        int mw = boardImages[0].getWidth(), height = boardImages[0].getHeight();
        int widtth_side = boardImages[1].getWidth() / 4, hight_side = boardImages[1].getHeight();//四个箭头之一的宽、高
        int width_main = boardImages[3].getWidth() / 2, hight_main = boardImages[3].getHeight();//按钮底框的宽、高
        // Rows 0..3 are top, bottom, right and left; slot i uses arrow frame i.
        int[][] ay = {{(208 - widtth_side) / 2, y + (hight_main - hight_side) / 2},
                {(208 - widtth_side) / 2, y + height - (hight_main + hight_side) / 2},
                {x + mw - (width_main + widtth_side) / 2, (208 - hight_side) / 2},
                {x + (width_main - widtth_side) / 2, (208 - hight_side) / 2}};
        // 按钮底框的坐标位置
        int[][] accessible = {{(208 - width_main) / 2, y}, {(208 - width_main) / 2, y
                + height - hight_main}, {x + mw - width_main, (208 - hight_main) / 2},
                {x, (208 - hight_main) / 2}};
        // 绘制板子
        g.drawImage(boardImages[0], x, y, 0);
        // Only the first four actionFlags are board slots.
        for (int i = 0; i < 4; i++) {
			if (actionFlags[i]) {
                if (i == actionCursor) {
                    GraphicsUtil.drawClippedTransformedImage(g, boardImages[3], width_main, 0, width_main, hight_main,
                            Sprite.TRANS_NONE, accessible[i][0], accessible[i][1]);
                } else {
                    GraphicsUtil.drawClippedTransformedImage(g, boardImages[3], 0, 0, width_main, hight_main,
                            Sprite.TRANS_NONE, accessible[i][0], accessible[i][1]);
                }
                GraphicsUtil.drawClippedTransformedImage(g, boardImages[2], widtth_side * i, 0, widtth_side, hight_side,
                        Sprite.TRANS_NONE, ay[i][0], ay[i][1]);//绘制四个箭头
            } else {
                GraphicsUtil.drawClippedTransformedImage(g, boardImages[1], widtth_side * i, 0, widtth_side, hight_side,
                        Sprite.TRANS_NONE, ay[i][0], ay[i][1]);
            }
        }
        if (actionFlags[0]) {
            // With slot 0 enabled, GameServer.currentSeat 1 shows the last tile of the hand;
            // otherwise the tile stored for activeSeat.
            if (GameServer.currentSeat == 1) {
                currentTile = (Tile) currentHand.tiles.elementAt(currentHand.tiles.size() - 1);
            } else {
                currentTile = pendingCalls[activeSeat];
            }
        } else if (!claimPending) {
            if (pendingCalls[activeSeat] != null) {
                currentTile = pendingCalls[activeSeat];
            } else {
                currentTile = (Tile) currentHand.tiles.elementAt(currentHand.tiles.size() - 1);
            }
        } else if (gungCount > 1) {
            currentTile = null;
        }
        if (currentTile != null)
        {
            drawTileFace(g, currentTile, 98, 94, true, false, 5);
        }

    }


    void initParticles() {
        drawCount2 = 50;
        drawX = new int[drawCount2];
        drawY = new int[drawCount2];
        particleVy = new int[drawCount2];
        drawKind = new int[drawCount2];
        drawIndex = new int[drawCount2];
        bgSprite = loadAction("sl_tq", new String[]{"sl_tq"});
        // Of the 50 slots, the first 30 start falling at random spots with vy 5; the other 20 wait
        // in state 0.
        for (int i = 0; i < drawCount2; i++) {
            drawKind[i] = 0;
        }
        for (int i = 0; i < 30; i++) {
            drawKind[i] = 2;
            drawX[i] = randomInt(208);
            drawY[i] = randomInt(208);
            particleVy[i] = 5;
            drawIndex[i] = randomInt(4);
        }
    }

    // 粒子状态：0 待生成，1 刚出现，2 下落中，3 落出屏幕
    byte updateParticles() {
        // Active slots grow with animFrame up to 50; animFrame 20 allows 40.
        int limit = 30 + animFrame / 2;
        if (limit > drawCount2) {
            limit = drawCount2;
        }

        for (int i = 0; i < limit; ++i) {
            if (drawKind[i] == 0) {
                drawKind[i] = 1;
                drawX[i] = randomInt(208);
                // New particles start 20 px above the screen.
                drawY[i] = -20;
                drawIndex[i] = 0;
            } else if (drawKind[i] == 1) {
                drawIndex[i]++;
                drawY[i] += particleVy[i];
                drawKind[i] = 2;
            } else if (drawKind[i] == 2) {
                drawIndex[i]++;
                drawY[i] += particleVy[i];
                // Past the 208 px bottom a particle goes to state 3, then to 0 on the next update,
                // then respawns.
                if (drawY[i] > 208) {
                    drawIndex[i] = 0;
                    drawKind[i] = 3;
                }
            } else if (drawKind[i] == 3) {
                drawKind[i] = 0;
            }
        }

        // Always returns 0.
        return 0;
    }

    int[] measureText(String text) {
        int len = text.length();
        // Ceiling division; e.g. 17 chars at 8 per line gives 3. Empty text still gives one line,
        // since -1/8 is 0 in Java.
        int numLines = (len - 1) / dialogMaxCharsPerLine + 1;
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
            // True when the rest fits in one line. len counts down by the line width, so 17 chars
            // at 8 split as 0-8, 8-16, 16-17.
            if ((len - 1) / dialogMaxCharsPerLine < 1) {
                end = start + len;
            } else {
                end = start + dialogMaxCharsPerLine;
            }

            result[i] = new String(text.substring(start, end));
            start = end;
            len -= dialogMaxCharsPerLine;
        }

        return result;
    }

}
