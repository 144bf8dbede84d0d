package unnamed;

import com.solmevo.client.MahjongMidlet;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MahjongCanvas extends Canvas implements Runnable, HelpText {
	byte stage = 0;
	byte phase = 0;
	byte currentSeat = 0;
	byte cursorCount = 1;
	boolean running = true;
	CardSet cardSheet;
	final byte CMD_SECOND = 56;
	final byte CMD_THIRD = 99;
	final byte actionPong = 80;
	final byte CMD_FOURTH = 60;
	final byte CMD_FIFTH = 62;
	final byte CMD_SIXTH = 63;
	final byte actionReady = 31;
	final byte codeAlpha = 2;
	final byte keyDown = 3;
	final byte MODE_THIRTEEN = 13;
	final byte MODE_FOURTEEN = 14;
	final byte MODE_FIFTEEN = 15;
	final byte codeNextPage = 21;
	final byte codePrevPage = 22;
	final byte codeRules = 17;
	final byte MODE_NINETEEN = 19;
	final byte codeReturn = 29;
	private final Font font = baseFont;
	int charWidth = font.stringWidth("字");
	int fontHeight = font.getHeight();
	Animation animator;
	public Screen bgMusic;
	Image[] pageImages;
	Image[] helpIcons;
	boolean soundOn;
	int gameMode2 = 0;
	String hintText = "杠牌请按3";
	Image logoImage2;
	Image[] buttonImages2;
	private byte menuIndex;
	public boolean discardLocked;
	private int animFrame;
	int menuIndex2 = 0;
	protected static byte screen = 0;
	byte confirmFlag = 0;
	static byte backKey;
	static byte alertFlag;
	byte defaultState;
	private MahjongMidlet midlet;
	private Hand hand;
	private int actionStage;
	private Tile selectedTile;
	private boolean lastDrawn;
	Tile[] pendingCalls = new Tile[4];
	int activeSeat;
	public int focusIndex;
	private int actionCursor;
	private int actionKind;
	private int animStep;
	private Tile[][] eatOptions;
	private int meldSeat;
	private Vector gungTiles;
	private boolean allOwned;
	Animation currentSprite;
	int flashTicks = 0;
	boolean effectPlaying = false;
	Image[] tileImages2;
	Image[] boardImages;
	Image actionImage;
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
	private static final int[][] meldOffsets = new int[][] { { 0, -2 },
		{ 0, -2 }, { 0, -2 }, { 0, -2 } };
	boolean hasMessage = false;
	String hintText2 = null;
	int hintX = 0;
	byte drawCount = 0;
	public String[] dialogLines2 = new String[2];
	public boolean canSelect = true;
	String[] contactLines = new String[] { "示例工作室出品", "客服电话：",
			"010-55500000", "客服邮箱：", "service@", "studio.example" };
	int helpPage = 0;
	String exitPrompt = "";
	int exitChoice = 0;
	int[][] cursorPositions2 = new int[4][2];
	boolean paused2 = false;
	Tile currentTile;
	boolean claimPending = false;
	public byte[] saveData;
	public String smsChannel = "SMS";
	String freeChannel = "free";

	/**
	 * Paints the contact screen for a fixed 208x208 area. The box grows with the line count: at a
	 * font height of 12, six lines give (12 + 4) * 6 + 10 = 106 px, so boxY = (208 - 106) / 2 =
	 * 51.
	 */
	private void drawContactPanel(Graphics g) {
		g.setClip(0, 0, 208, 208);
		g.setColor(0xbbe8f0);
		g.fillRect(0, 0, 208, 208);
		int boxWidth = 198;
		int boxHeight = ((fontHeight + 4) * contactLines.length + 10);
		int boxX = (208 - boxWidth)/2; 
		int boxY = (208 - boxHeight)/2; 
		g.drawImage(logoImage2, (208 - logoImage2.getWidth()) / 2, 2,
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
		
		drawImageBottomRight(g, buttonImages2[7]);
	}

	/**
	 * Key 6 steps through help pages 0 to 10 and wraps back to 0. Key 7 leaves the help screen: a
	 * backKey of 1 sets confirmFlag and goes to CMD_SECOND, and any other backKey is used directly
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
			if(backKey == 1){
				confirmFlag = 1;
				setState(CMD_SECOND);
			}else{
				setState(backKey);
			}
			break;
		}
	}

	/**
	 * Each page shows four text lines, helpText[helpPage * 4 .. helpPage * 4 + 3], so helpText
	 * needs at least 44 entries. Pages above 6 use the second title image and also draw example
	 * tiles.
	 */
	private void drawHelpPage(Graphics g) {
		g.setClip(0, 0, 208, 208);
		g.setColor(0xbbe8f0);
		g.fillRect(0, 0, 208, 208);
		g.drawImage(pageImages[helpPage > 6 ? 1 : 0],
				(208 - pageImages[helpPage > 6 ? 1 : 0].getWidth()) / 2, 5,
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
			// Each of the two tile rows on pages 7 to 10 reads cardIndexTable row (helpPage - 7) *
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
				// helpIcons[1].
				for (int n = 0; n < 14; n++) {
					if (n == 13) {
						x += 7;
					}
					g.drawImage(helpIcons[0], x, y, Graphics.TOP
							| Graphics.LEFT);
					GraphicsUtil.drawClippedTransformedImage(g,
							helpIcons[1], 11
									* HelpText.cardIndexTable[(helpPage - (fanCount + 1))
									* row + k][n], 0,
									11, helpIcons[1]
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
	 * state 1 when the save fails. Round state is saved only in gameMode2 1.
	 */
	private void handleMenuKey3(int key) {
        switch (key) {
	    case 6: 
	    	switch(exitChoice){
	    	case 0:
	    		saveRecordStore();
	    		packGameState();
	    		try {saveRecord2(smsChannel, 1, saveData);} catch (Exception ex) {}
	            midlet.exit();
	            break;
	    	case 1:
	    		if(gameMode2 == 1){
	    			phase = 1;
	    			packRoundState();
	    			try {saveRecord2(freeChannel, 1, saveData);} catch (Exception ex) {}
	    		}
	    		setState((byte)1);
	    		break;
	    	}
	        break;
	    case 7:
	          screen = backKey;
	          break;
	    }
	}	
	/**
	 * The box is 60 px high and raised 20 px above centre: (208 - 60) / 2 - 20 = 54.
	 */
	private void drawMessageBox(Graphics g) {
		int boxHeight = 60;
		int boxWidth = 198;
		int boxY = (208 - boxHeight)/2 - 20;
		drawPanel(g, (208 - boxWidth)/2, boxY, boxWidth,
				boxHeight, 0xBFFFFFFF, 0);
		g.setColor(0x000000);
		drawCenteredText(g, exitPrompt, boxY + 20);
	}

	/**
	 * Background music is stopped only when sound is on and bgMusic is set.
	 */
	void returnToDefault(int key) {
		switch (key) {
		case 7:
			menuIndex2 = 0;
			screen = defaultState;
			if (soundOn && bgMusic != null) {
				bgMusic.stop();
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

	/**
	 * Seat 0 is the bottom hand, 1 the left, 2 the top, 3 the right. Seat 0's hand is drawn right
	 * to left in 11 px steps from x = 156. Its melds start at 156 - 132 - 5 = 19, which leaves
	 * room for 12 tiles plus a 5 px gap.
	 */
	private void initLayout() {
		canSelect = true;
		int width = tileImages2[0].getWidth();
		// 自己手牌
		cursorPositions2[0][0] = 156;
		cursorPositions2[0][1] = 162;
		cursorPositions2[1][0] = boardImages2[0].getWidth() / 13;
		// Left and right hands are centred vertically over 13 tiles. With a tile width of 10 they
		// span 39 to 169, so the last tile starts at 159.
		cursorPositions2[1][1] = (208 + 13 * width) / 2 - width;
		cursorPositions2[2][0] = (208 - 13 * width) / 2;
		cursorPositions2[2][1] = boardImages2[0].getHeight();
		cursorPositions2[3][0] = 208 - boardImages2[0].getWidth() / 13
				- tileImages2[0].getHeight();
		cursorPositions2[3][1] = (208 + 13 * width) / 2 - width;

		meldPositions[0][0] = 98;
		meldPositions[0][1] = 134;
		meldPositions[1][0] = 63;
		meldPositions[1][1] = 98;
		meldPositions[2][0] = 98;
		meldPositions[2][1] = 64;
		meldPositions[3][0] = 134;
		meldPositions[3][1] = 98;

		handPositions2[0][0] = cursorPositions2[0][0] - 132 - 5;
		handPositions2[0][1] = cursorPositions2[0][1];
		handPositions2[1][0] = cursorPositions2[1][0];
		handPositions2[1][1] = (208 - 13 * width) / 2;
		handPositions2[2][0] = cursorPositions2[2][0] + width * 12;
		handPositions2[2][1] = cursorPositions2[2][1];
		handPositions2[3][0] = cursorPositions2[3][0];
		handPositions2[3][1] = (208 - 13 * width) / 2;

		int shift = 0;
		dealerPositions[0][0] = 114;
		dealerPositions[0][1] = 208 - dealerImage.getHeight();
		dealerPositions[1][0] = 2;
		dealerPositions[1][1] = 124 + shift;
		dealerPositions[2][0] = 119 + shift;
		dealerPositions[2][1] = 5;
		dealerPositions[3][0] = 208 - dealerImage.getWidth() - 2;
		dealerPositions[3][1] = 124 + shift;

		cursorPositions[0][0] = 91;
		cursorPositions[0][1] = meldPositions[0][1] + 20 + 5;
		cursorPositions[1][0] = meldPositions[1][0] - 32;
		cursorPositions[1][1] = meldPositions[1][1];
		cursorPositions[2][0] = 91;
		cursorPositions[2][1] = meldPositions[2][1] - 25;
		cursorPositions[3][0] = meldPositions[3][0] + 11 + 5;
		cursorPositions[3][1] = meldPositions[3][1];
		animStep = 0;
	}

	/**
	 * actionStage 0 is normal play, 1 picks an action, 2 picks an eat combination, and 3 picks the
	 * tile for gung.
	 */
	private void handleGameKey(int key) {
		if (!paused2) {
			actionImage = null;
			switch (actionStage) {
			case 0:
				if (GameServer.currentSeat == 1 && key == 6) {
					menuIndex = 0;
					setState((byte) 19);
					return;
				}
				// Key 51 is the '3' key, which matches hintText, shown while allOwned is set.
				if (allOwned && key == 51) {
					allOwned = false;
					claimPending = true;
					currentTile = null;
					actionStage = 1;
					actionCursor = 1;
					return;
				}
				if (key == 7) {
					// In gameMode2 2, leaving is refused until dealRepeats reaches 2.
					if (gameMode2 == 2 && midlet.server.dealRepeats < 2) {
						canSelect = false;
						dialogLines2[0] = "请先打一轮";
						alertFlag = 100;
						flush();
						screen = 73;
					} else {
						backKey = 11;
						setState((byte) 6);
					}
					return;
				}
				if (key == 35) {
					setState((byte) 57);
					return;
				}
				if (key == 42 && gameMode2 == 1) {
					drawCount = 0;
					setState((byte) 81);
					return;
				}
				if (lastDrawn) {
					// A tile count of 3n + 2 means the hand holds a freshly drawn tile. Only then
					// may the cursor move or a tile be discarded.
					if ((hand.tiles != null) && (hand.tiles.size() % 3 == 2)) {
						hand.tiles.size();
						hand.tiles.indexOf(selectedTile);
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
							// lastDrawn is cleared before the discard is sent, so a repeated key
							// cannot play a second tile.
							if(!discardLocked){
								lastDrawn = false;
								allOwned = false;
								resetKeys();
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
					moveSeat(-1);
					break;
				case 4:
				case 54:
					moveSeat(1);
					break;
				case 5:
				case 6:
				case 53: {
					resetKeys();
					// The choice is saved and actionCursor is zeroed before handleAction runs.
					// handleAction sees the chosen entry, and any stage it opens starts at 0
					// unless it sets the cursor itself. Key 7 always passes choice 4.
					int action = actionCursor;
					actionCursor = 0;
					handleAction(action);
					}
					break;
				case 7:
					resetKeys();
					handleAction(4);
					break;
				}
				break;
			case 2:
				// 选择吃牌组合
				switch (key) {
				case 1:
				case 56:
					moveActionCursor(-1);
					break;
				case 2:
				case 50:
					moveActionCursor(1);
					break;
				case 5:
				case 53:
					actionStage = 0;
					meldSeat = 0;
					midlet.tableDoEat(
							pendingCalls[activeSeat], eatOptions[actionCursor]);
					pendingCalls[activeSeat] = null;
					actionCursor = 0;
					break;
				}
				break;
			case 3:
				// 选择杠牌
				switch (key) {
				case 3:
				case 52:
					moveCardCursor(-1);
					break;
				case 4:
				case 54:
					moveCardCursor(1);
					break;
				case 5:
				case 53:
					actionStage = 0;
					// The candidate list is cleared before the call. tableDoGung takes the choice
					// one-based.
					gungTiles.removeAllElements();
					midlet.tableDoGung(actionCursor + 1);
					pendingCalls[activeSeat] = null;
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

	/**
	 * img must hold ten equal-width digit glyphs, 0 to 9, in order. num must be non-negative,
	 * because parseInt throws on '-'. A dir of 0 or less right-aligns at x: 125 with an 80 px
	 * strip gives a digitWidth of 8, so x moves left by 24. Directions 1 and 3 draw rotated digits
	 * stacked vertically.
	 */
	void drawNumber(Graphics g, int num, int x, int y, Image img, int dir) {
		String s = Integer.toString(num);
		int count = s.length();
		int digitWidth = img.getWidth() / 10;
		int digitHeight = img.getHeight();
		if (dir <= 0)
			x -= digitWidth * count;
		for (int i = 0; i < count; i++) {
			int value = Integer.parseInt(String.valueOf(s.charAt(i)));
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
		if (gameMode2 == 1) {
			drawNumber(g, midlet.freeScores[0], 208 - 52 - 52,
					208 - scoreImage.getHeight() - 2, scoreImage, 0);
			drawNumber(g, midlet.freeScores[1], 12, 84, scoreImage, 1);
			drawNumber(g, midlet.freeScores[2], 84, 10, scoreImage, 0);
			drawNumber(g, midlet.freeScores[3], 208 - 12, 84,
					scoreImage, 3);
		} else {
			drawNumber(g, midlet.totalScores[currentSeat][0], 208 - 52 - 52,
					208 - scoreImage.getHeight() - 2, scoreImage, 0);
			drawNumber(g, midlet.totalScores[currentSeat][1], 12, 84, scoreImage, 1);
			drawNumber(g, midlet.totalScores[currentSeat][2], 84, 10, scoreImage, 0);
			drawNumber(g, midlet.totalScores[currentSeat][3], 208 - 12, 84,
					scoreImage, 3);
		}
		// 定庄
		g.drawImage(dealerImage, dealerPositions[midlet.dealer - 1][0],
				dealerPositions[midlet.dealer - 1][1], Graphics.TOP
						| Graphics.LEFT);
		CardList[] cards = midlet.tableGetCards();
		for (int i = 1; i < 4; i++) {
			int x = handPositions2[i][0];
			int y = handPositions2[i][1];
			int dy = tileImages2[1].getWidth();
			int dx = tileImages2[1].getWidth();
			int sz = hand.melds[i].size();
			// Every meld of the other seats is drawn as three backs, whatever its actual size.
			for (int j = 0; j < sz; j++) {
				switch (i) {
				case 1:
					for (int k = 0; k < 3; k++) {
						GraphicsUtil.drawImageWithTransform(g, tileImages2[1], x, y,
								Sprite.TRANS_ROT270);
						y = y + dy;
					}
					break;
				case 2:
					for (int k = 0; k < 3; k++) {
						g.drawImage(tileImages2[1], x, y, Graphics.TOP
								| Graphics.LEFT);
						x = x - dx;
					}
					break;
				case 3:
					for (int k = 0; k < 3; k++) {
						GraphicsUtil.drawImageWithTransform(g, tileImages2[1], x, y,
								Sprite.TRANS_ROT90);
						y = y + dy;
					}
					break;
				}
			}
			switch (i) {
			case 1:
				for (int j = cards[1].size() - 1; j >= 0; j--) {
					GraphicsUtil.drawImageWithTransform(g, tileImages2[0],
							cursorPositions2[1][0], cursorPositions2[1][1] - j
									* tileImages2[0].getWidth(),
							Sprite.TRANS_ROT270);
				}
				break;
			case 2:
				for (int j = 0; j < cards[2].size(); j++) {
					g.drawImage(tileImages2[0], cursorPositions2[2][0]
							+ j * tileImages2[0].getWidth(), cursorPositions2[2][1],
							Graphics.TOP | Graphics.LEFT);
				}
				break;
			case 3:
				for (int j = cards[3].size() - 1; j >= 0; j--) {
					GraphicsUtil.drawImageWithTransform(g, tileImages2[0],
							cursorPositions2[3][0], cursorPositions2[3][1] - j
									* tileImages2[0].getWidth(), Sprite.TRANS_ROT90);
				}
				break;
			}
		}
		for (int i = 0; i < pendingCalls.length; i++) {
			if (pendingCalls[i] != null) {
				drawTileFace(g, pendingCalls[i], meldPositions[i][0],
						meldPositions[i][1], true, false, Sprite.TRANS_ROT90);
			}
		}
		// 拿的牌
		int sz = hand.tiles.size();
		// The drawn tile is shown 16 px to the right of the hand and left out of the loop below,
		// so it is not drawn twice.
		if ((sz % 3) == 2) {
			Tile lastTile = (Tile) hand.tiles.lastElement();
			if (screen == 60 || screen == 61 || screen == 63) {
				drawTileFace(g, lastTile, cursorPositions2[0][0] + 11
						+ 5, cursorPositions2[0][1], true, true, Sprite.TRANS_ROT90);
			} else {
				drawTileFace(g, lastTile, cursorPositions2[0][0] + 11
						+ 5, cursorPositions2[0][1], false, true, Sprite.TRANS_ROT90);
			}

		}
		if ((sz % 3) != 2) {
		} else {
			sz = sz - 1;
		}
		int x = cursorPositions2[0][0];
		int y = cursorPositions2[0][1];
		int dy = 11;
		for (int i = sz - 1; i >= 0; i--) {
			Tile t = (Tile) hand.tiles.elementAt(i);
			if (t != null) {
				if (screen == 60 || screen == 61) {
					drawTileFace(g, t, x, y, true, true, Sprite.TRANS_NONE);
				} else {
					drawTileFace(g, t, x, y, false, true, Sprite.TRANS_ROT90);
				}
			}

			x = x - dy;
		}

		int x1 = handPositions2[0][0];
		int y1 = handPositions2[0][1];
		int dy1 = 11;
		int sz1 = hand.melds[0].size();
		for (int i = 0; i < sz1; i++) {
			Vector v = (Vector) hand.melds[0].elementAt(i);
			// Only three tiles are laid per meld. A four-tile meld (size % 3 == 1) draws its
			// middle tile again, 2 px higher, to mark it.
			for (int j = 0; j < 3; j++) {
				Tile t = (Tile) v.elementAt(j);
				drawTileFace(g, t, x1, y1, true, false, Sprite.TRANS_ROT90);
				if ((v.size() % 3) == 1 && j == 1) {
					drawTileFace(g, t, x1 + meldOffsets[0][0], y1
							+ meldOffsets[0][1], true, false, Sprite.TRANS_ROT90);
				}
				x1 = x1 + dy1;
			}
		}
		g.setClip(0, 0, 208, 208);
		if (hasMessage && !paused2) {
			int yb = 40;
			g.setColor(0x6C7B1A);
			g.fillRect(0, yb, 208, fontHeight + 4);
			g.setColor(0xFFFFFF);
			g.drawString(hintText2, hintX, yb + 2, Graphics.TOP
					| Graphics.LEFT);
			g.setColor(0);
		}
		if (actionImage != null) {
			g.drawImage(actionImage, cursorPositions[focusIndex][0],
					cursorPositions[focusIndex][1], Graphics.TOP
							| Graphics.LEFT);
		}
		int BASE_X = 74;
		int BASE_Y = 134;
		if (!paused2) {
			switch (actionStage) {
			case 1:
				drawBoard(g, (208 - boardImages[0].getWidth()) / 2,
						(208 - boardImages[0].getHeight()) / 2);
				break;
			case 2:
				drawTileGrid(g, eatOptions);
				break;
			case 3:
				int nTiles = gungTiles.size();
				int xx = BASE_X + 4;
				int yy = BASE_Y - 4;
				int dx1 = 11;
				for (int i = 0; i < nTiles; i++) {
					Tile t = (Tile) gungTiles.elementAt(i);
					drawTile(g, t, xx, yy);
					xx += dx1 + 4;
				}
				// The cursor steps 15 px per choice, matching the 11 px tile plus 4 px gap above.
				// animFrame is wrapped by the frame count.
				animator.draw(g, animator.sequences[0].frames[animFrame
						% animator.sequences[0].frameCount], BASE_X
						+ 15 * actionCursor, BASE_Y);
				break;
			}
		}
		g.setClip(0, 0, 208, 208);
		if (allOwned && !paused2) {
			GraphicsUtil.drawOutlinedString(g, hintText, 104 - font.stringWidth(hintText) / 2, 104,
					0xFFFF00, 0);
		}
		
		if (paused2) {
			g.drawImage(huPaiImage, (208 - huPaiImage.getWidth()) / 2,
					(208 - huPaiImage.getHeight()) / 2, Graphics.TOP
							| Graphics.LEFT);
		}
		if (effectPlaying) {
			currentSprite
					.draw(
							g,
							currentSprite.sequences[0].frames[flashTicks >= currentSprite.sequences[0].frameCount ? currentSprite.sequences[0].frameCount - 1
									: flashTicks], 94, 104);
		}
		if (actionStage == 1) {
			drawImageBottomRight(g, buttonImages2[5]);
		} else {
			if (!(screen == 81 || screen == 79)) {
				if(canSelect){
					g.drawImage(leftButtonImage, 2, 208
							- leftButtonImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);
					g.drawImage(centerImage, 208
							- centerImage.getWidth() - 2, 208
							- centerImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);
				}
			}
		}
		if (actionKind > 0) {
			g.setColor(0);
			drawInfo(g, actionKind);
		}
	}


}
