package unnamed;

import com.solmevo.client.MahjongMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MahjongCanvas extends Canvas implements Runnable, HelpText {
	byte stage = 0;

	static byte backKey;

	byte phase = 0;

	byte currentSeat = 0;

	byte cursorCount = 1;

	byte gameMode = 1;

	public byte[] roundFlags = new byte[4];

	int actionId = 0;

	boolean running = true;

	int counter = 0;

	final byte CMD_FIRST = 55;

	final byte actionPong = 80;

	final byte optionsScreen = 79;

	final byte CMD_SIXTH = 63;

	final byte CMD_SEVENTH = 73;

	final byte actionReady = 31;

	final byte screenEndId = 32;

	final byte codeAlpha = 2;

	final byte codeDelta = 5;

	final byte MODE_SIXTEEN = 16;

	final byte MODE_FIFTEEN = 15;

	final byte MODE_NINETEEN = 19;

	final byte CMD_EIGHTH = 29;

	int fontHeight = font.getHeight();

	int level = 1;

	private String[] levelNames = new String[] { "沁芳亭", "暖香坞", "蘅芜苑",
			"秋爽斋", "杏林在望", "缀锦楼", "潇湘馆" };

	public byte[] itemUsed = new byte[9];

	int usedSix = 0;

	int usedSeven = 0;

	boolean soundOn;

	Image logoImage;

	Image backgroundImage;

	Image dialogImage;

	boolean isRecordMode = false;

	int[][] tilePositions;

	int[][] handPositions;

	Image[] tileImages;

	Image[] selectImages;

	Animation[] sprites;

	boolean tutorialDone = false;

	int gameMode2 = 0;

	Image backgroundImage2;

	Image[] buttonImages2;

	private int animFrame;

	private int animTick;

	protected static byte screen = 0;

	byte confirmFlag = 0;

	static byte alertFlag;

	private MahjongMidlet midlet;

	private int actionKind;

	private int animStep;

	Animation currentSprite;

	int effectFrame = 0;

	boolean effectPlaying = false;

	Image[] boardImages2;

	boolean hasMessage = false;

	boolean exitRequested = false;

	int lastRole = 0;

	boolean levelFinished = false;

	int scrollX = 0;

	int randomOffsetX = 0;

	int overlayX = 0;

	int overlayY = 0;

	int nextScore = 0;

	private byte animStage = 0;

	private byte keyState = 0;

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

	String[] dialogLines2 = new String[2];

	public boolean canSelect = true;

	int cursorIndex2 = 0;

	int visibleRows = 5;

	int scrollOffset2 = 0;

	int[] itemCounts = new int[4];

	public byte[] saveData;

	String otherStoreName = "other";

	void paintDialog(Graphics g) {
		drawBackdrop(g);
		int w = 208;

		if (gameMode2 == 1) {
			int h = 150;
			// The screen is 208 pixels square, so this panel sits at (208 - 150) / 2 - 15 = 14.
			int y = (208 - h) / 2 - 15;
			drawPanel(g, (208 - w) / 2, y, w, h, 0, 1);
			g.setColor(0);
			for (int i = 0; i < this.dialogLines.length; i++) {
				drawCenteredText(g, this.dialogLines[i], y + 25 + i
						* (this.fontHeight + 2));
			}
		} else if (gameMode2 == 0) {
			if (this.level == 0) {
				drawDialog(g, this.currentText, 0, null);
			} else if (this.level == 1) {
				int h = 70;
				int y = (208 - h) / 2 - 10;
				drawPanel(g, (208 - w) / 2, y, w, h, 0, -1);
				g.setColor(0);
				if (this.isRecordMode) {
					if (gameMode > 7) {
						drawCenteredText(g, "您获得了麻将大赛冠军", y + 25);
					} else {
						drawCenteredText(g, "您和" + this.roleNames[this.lastRole]
								+ "成功晋级", y + 25);
					}
				} else {
					drawCenteredText(g, "挑战失败", y + 25);
				}
			}
		}
	}

	private void onKeyAction(int keyState) {
		if (this.levelFinished) {
			switch (keyState) {
			// While levelFinished is set, the first press raises level from 0 to 1 and shows the
			// unlock text. The second press raises it past 1 and clears the flag.
			case 5:
			case 53:
				if (gameMode > 7) {
					this.levelFinished = false;
					setState((byte) 29);
				} else {
					level++;
					if (this.level == 1) {
						splitLines(this.levelNames[gameMode - 1] + "已解锁");
					}
					if (this.level > 1) {
						this.levelFinished = false;
					}
				}
				return;
			default:
				break;
			}
		} else {
			switch (keyState) {
			case 3:
			case 52:
				if (gameMode2 == 1) {
					// The seat wraps within 0 to cursorCount - 1.
					currentSeat--;
					if (currentSeat < 0) {
						currentSeat = (byte) (this.cursorCount - 1);
					}
				}
				break;
			case 4:
			case 54:
				if (gameMode2 == 1) {
					currentSeat++;
					if (currentSeat > (byte) (this.cursorCount - 1)) {
						currentSeat = 0;
					}
				}
				break;
			case 6:
				if (gameMode2 == 2) {
					if (this.dialogType == 10) {
						this.currentSeat = 0;
						this.confirmFlag = 100;
						setState((byte) 56);
					} else {
						advanceScript();
					}
					return;
				}
			// Key 6 falls through to this case whenever gameMode2 is not 2.
			case 5:
			case 53:
				if (gameMode2 == 2) {
					if (this.dialogType != 10) {
						advanceScript();
					}
				} else if (gameMode2 == 0) {
					if (gameMode == 7 && !this.tutorialDone) {
						this.tutorialDone = true;
						setNameTable(new DialogueScript().finalRoundScript);
					}
					if (this.tutorialDone) {
						advanceScript();
					} else if (gameMode > 0) {
						this.confirmFlag = 8;
						setState((byte) 56);
					}
				} else if (this.cursorCount > 0) {
					this.confirmFlag = 8;
					setState((byte) 56);
				}
				break;
			case 7:
				if (gameMode2 != 2) {
					this.confirmFlag = 1;
					setState((byte) 56);
				} else if (this.dialogType == 10) {
					this.roundCount++;

					advanceScript();
				}
				break;
			}
		}
	}

	private void paintTable(Graphics g) {
		g.drawImage(this.backgroundImage, 0, 0, 0);
		int eatCardCount = this.tilePositions.length;

		// The last eatCard entries of tilePositions are selectable. Entry count-1-seat belongs to
		// seat, so seat 0 is the final entry.
		byte eatCard = gameMode;
		if (gameMode2 == 1) {
			eatCard = this.cursorCount;
		}

		// Non-selectable tiles draw the right half of tileImages[1], while selectable ones draw
		// the left half.
		for (int i = 0; i < eatCardCount - eatCard; i++) {
			g.drawImage(this.tileImages[0], this.tilePositions[i][0],
					this.tilePositions[i][1], 0);
			GraphicsUtil.drawClippedTransformedImage(g, this.tileImages[1],
					this.tileImages[1].getWidth() / 2, 0, this.tileImages[1]
							.getWidth() / 2, this.tileImages[1].getHeight(), 0,
					this.tilePositions[i][0] + 4, this.tilePositions[i][1]);
		}

		for (int i = eatCardCount - eatCard; i < eatCardCount; i++) {
			// The selected seat is skipped here and drawn below with selectImages at its hand
			// position instead.
			if (eatCardCount - 1 - i != currentSeat) {
				g.drawImage(this.tileImages[0], this.tilePositions[i][0],
						this.tilePositions[i][1], 0);
				GraphicsUtil.drawClippedTransformedImage(g, this.tileImages[1],
						0, 0, this.tileImages[1].getWidth() / 2,
						this.tileImages[1].getHeight(), 0,
						this.tilePositions[i][0] + 4, this.tilePositions[i][1]);
			}
		}

		// animFrame grows without bound, and the modulo wraps it into each sprite's frame count.
		this.sprites[0].draw(g,
				this.sprites[0].frameSets[0].frames[this.animFrame
						% this.sprites[0].frameSets[0].count], 193, 133);
		this.sprites[1].draw(g,
				this.sprites[1].frameSets[0].frames[this.animFrame
						% this.sprites[1].frameSets[0].count], this.scrollX,
				this.randomOffsetX);
		g.drawImage(this.backgroundImage2, this.overlayX, this.overlayY, 0);

		if (gameMode2 == 2) {
			paintPrompt(g);
		} else if (gameMode2 == 0 && this.tutorialDone) {
			paintPrompt(g);
		} else if (eatCard > 0 && eatCard <= 7 && !this.levelFinished) {
			g.drawImage(this.selectImages[currentSeat],
					this.handPositions[eatCardCount - 1 - currentSeat][0] + 10,
					this.handPositions[eatCardCount - 1 - currentSeat][1], 0);
		}
		if (this.levelFinished) {
			// Integer division: 3 lines give y = 54 - 25 = 29 and h = 45 + 75 = 120.
			int y = 54 - this.dialogLines.length / 2 * 25;
			int h = 45 + this.dialogLines.length * 25;
			int w = 198;
			drawPanel(g, (208 - w) / 2, y, w, h, 0, -1);
			for (int i = 0; i < this.dialogLines.length; i++) {
				drawCenteredText(g, this.dialogLines[i], y + 25 + i * 24);
			}
		}
		if (gameMode2 != 2 && !this.tutorialDone && !this.levelFinished) {
			drawImageBottomLeft(g, this.buttonImages2[4]);
			drawImageBottomRight(g, this.buttonImages2[7]);
		}
	}

	void paintPrompt(Graphics g) {
		g.setColor(0);
		if (this.dialogType == 1 && screen == 2) {
			drawDialog(g, this.currentText, this.dialogX, this.dialogImage);
		} else if (this.dialogType == 10 && screen == 2) {
			int w = 198;
			int h = 60;
			int y = (208 - h) / 2 - 15;
			drawPanel(g, (208 - w) / 2, y, w, h, 0, 0);
			drawCenteredText(g, "是否进入教程", y + (h - this.fontHeight) / 2);
		} else if (this.dialogType == 21 && screen == 2) {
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
		this.dialogType = Integer.parseInt(this.script[this.roundCount][0]);

		switch (this.dialogType) {
		case 1:
			this.animTick = 0;
			this.portrait = Integer.parseInt(this.script[this.roundCount][2]);

			// The portrait is loaded only for the first page of a row. Later pages of the same row
			// keep the image already set.
			if (this.textOffset == 0) {
				if (this.portrait <= 0) {
					this.dialogImage = null;
				} else if (this.portrait == 1) {
					this.dialogImage = loadImage("npcRole");
				} else {
					this.dialogImage = loadImage("roleSign");
				}
			}

			if (this.dialogImage == null) {
				this.dialogX = 0;
			} else {
				this.dialogX = -1;
			}

			pageText(this.script[this.roundCount][1],
					this.script[this.roundCount][3], this.dialogX);

			// The row index advances only after the last page, so the next confirm press re-runs
			// this same row for its next page.
			if (this.textOffset >= this.script[this.roundCount][3].length()) {
				this.textOffset = 0;
				this.roundCount++;
			}

			this.animStep = 0;
			this.actionKind = 0;
			this.hasMessage = false;
			return;

		case 2:
			pageText("", this.script[this.roundCount][1], 0);
			splitLines(this.script[this.roundCount][2]);
			this.keyState = (byte) Integer
					.parseInt(this.script[this.roundCount][3]);
			System.out.println("keyState=" + this.keyState);
			return;

		case 9:
			// pendingRoundEnd stays set. While it is set, the back key in the item menu shows a
			// prompt instead of leaving.
			this.pendingRoundEnd = true;
			this.roundCount++;
			advanceScript();
			return;

		case 11:
			this.animTick = 0;
			this.dialogX = Integer.parseInt(this.script[this.roundCount][2]);
			pageText(this.script[this.roundCount][1],
					this.script[this.roundCount][3], this.dialogX);

			if (this.textOffset >= this.script[this.roundCount][3].length()) {
				this.textOffset = 0;
				this.roundCount++;
			}
			return;

		case 12:
			// animStage selects what paintScreen draws beneath the dialog.
			this.animStage = Byte
					.parseByte(this.script[this.roundCount][1]);
			this.animFrame = 0;

			if (this.animStage == 31) {
				for (int i = 0; i < this.itemCounts.length; i++) {
					this.itemCounts[i] = 0;
				}
				setState((byte) 4);
				return;
			}

			if (this.animStage == 5) {
				loadState((byte) 6);
				// Stages 5 and 9 record the state they loaded in pendingEffect, so a later
				// stage-12 row can unload it.
				this.pendingEffect = 6;
				this.roundCount++;
				advanceScript();
				return;
			}

			if (this.animStage == 9) {
				loadState((byte) 57);
				this.pendingEffect = 57;
				this.roundCount++;
				advanceScript();
				return;
			}

			// The screen switch is requested before the following rows run. textOffset is reset
			// afterwards so the next paged row starts from its beginning.
			if (this.animStage == 22) {
				this.exitRequested = true;
				this.confirmFlag = 2;
				setState((byte) 56);
				this.roundCount++;
				advanceScript();
				this.textOffset = 0;
				return;
			}

			if (this.pendingEffect > 0) {
				unloadState(this.pendingEffect);
			}

			this.roundCount++;
			advanceScript();
			break;

		case 13:
			// keyState routes later key presses in onKeyEvent. 0 continues at once, and 5 also
			// adds 200 to ItemData.counter.
			this.keyState = Byte
					.parseByte(this.script[this.roundCount][1]);

			if (this.keyState == 5) {
				ItemData.counter += 200;
			}

			if (this.keyState == 0) {
				this.roundCount++;
				advanceScript();
				this.textOffset = 0;
			}
			return;

		case 14:
			this.midlet.isUsePai = true;
			this.midlet.whichCardsUse = 3;
			this.roundCount++;
			advanceScript();
			return;

		case 15:
			this.midlet.newGame();
			this.roundCount++;
			advanceScript();
			return;

		case 16:
			// Every column after the first is an item index that gains one. A repeated index is
			// counted once per occurrence.
			for (int i = 1; i < this.script[this.roundCount].length; i++) {
				ItemData.counts[Integer
						.parseInt(this.script[this.roundCount][i])]++;
			}
			this.roundCount++;
			advanceScript();
			return;

		case 21:
			// Rows 21 and 22 step past themselves but do not recurse. The next confirm press in
			// onKeyEvent runs the following row.
			this.canSelect = false;
			splitLines(this.script[this.roundCount][1]);
			this.roundCount++;
			return;

		case 22:
			this.canSelect = false;
			this.nextScore = Integer
					.parseInt(this.script[this.roundCount][1]);
			this.roundCount++;
			return;

		case 23:
			// The row index is not advanced here, so this row runs again when the script resumes.
			if (this.roundFlags[1] == 0) {
				this.actionId = 2;
				setState((byte) 21);
				return;
			}

			this.roundCount++;
			advanceScript();
			break;

		case 26:
			this.gameMode2 = 0;
			initGame();

			gameMode = 2;
			stage = 1;
			// With gameMode set to 2 just above, this gives seat 1.
			currentSeat = (byte) (gameMode - 1);
			// A failed save is only logged, and the flow continues to the confirm state.
			try {
				packSettings();
				saveRecord2(this.otherStoreName, 1, this.saveData);
				saveRecordStore();
			} catch (Exception e) {
				System.out.println("saveRecord( recordOther, 1, datas ) err");
			}

			this.dialogImage = null;
			this.script = null;
			this.confirmFlag = 2;
			setState((byte) 56);
			return;

		case 27:
			this.tutorialDone = false;
			this.confirmFlag = 8;
			setState((byte) 56);
			break;

		case 29:
			this.confirmFlag = 1;
			setState((byte) 56);
			break;
		}
	}

	// Takes the next page of the content, prefixed with the speaker's name.
	void pageText(String who, String content, int dialogX) {
		this.currentText = "";

		if (content == null) {
			return;
		}

		// A page is two lines of 7 characters when a portrait sits beside the text, or 10 when
		// dialogX is 0. With dialogX 0 and speaker "A", the prefix is "A：" and the page takes 20 -
		// 2 = 18 characters of content.
		int text = 7;
		if (dialogX == 0) {
			text = 10;
		}

		// The speaker name, when given, takes a full-width colon and counts against the page
		// length.
		if ((!who.equals("")) && (who != null)) {
			who = who + "：";
		}

		// textOffset carries over between calls, so repeated calls walk through the content page
		// by page. It ends equal to content.length() on the last page.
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

	/**
	 * Splits the content into lines of at most 8 characters. For example, 19 characters give lines
	 * of 8, 8 and 3. An empty string gives no lines.
	 */
	void splitLines(String content) {
		int char_num = 8;
		int totalLen = content.length();

		int line_num = totalLen / char_num;
		if (totalLen % char_num > 0) {
			line_num++;
		}

		this.dialogLines = new String[line_num];
		for (int i = 0; i < line_num; i++) {
			this.dialogLines[i] = content.substring(i * char_num, totalLen > i
					* char_num + char_num ? i * char_num + char_num : totalLen);
		}
	}

	void onKeyEvent(int keyState) {
		// keyState 7 waits for '#' and keyState 8 waits for key 7. Any other key is ignored while
		// one of these waits.
		if (this.keyState == 11) {
			handleGameKey(keyState);
			return;
		}

		if (this.keyState == 5) {
			handleShopKey(keyState);
			return;
		}

		if (this.keyState == 7) {
			switch (keyState) {
			case '#':
				this.roundCount++;
				advanceScript();
				break;

			}
			return;
		}

		if (this.keyState == 8) {
			switch (keyState) {
			case 7:
				this.roundCount++;
				advanceScript();
				break;

			}
			return;
		}

		if (this.keyState == 9) {
			handleItemKey3(keyState);
			return;
		}

		switch (keyState) {
		case 5:
		case 53:
			this.canSelect = true;
			advanceScript();
			break;
		}
	}

	void paintScreen(Graphics g) {
		if (this.animStage == 11) {
			drawGame(g);
		} else if (this.animStage == 31) {
			drawTableScreen(g);
		} else if (this.animStage == 5) {
			drawShopPage(g);
		} else if (this.animStage == 9) {
			drawItemMenu(g);
		} else if (this.animStage == 22) {
			paintTable(g);
		} else {
			g.setClip(0, 0, 208, 208);
			g.setColor(12769647);
			g.fillRect(0, 0, 208, 208);
			g.drawImage(this.boardImages2[1],
					(208 - this.boardImages2[1].getWidth()) / 2,
					(208 - this.boardImages2[1].getHeight()) / 2, 0);
		}

		if (this.dialogType == 1) {
			g.setColor(0);
			drawDialog(g, this.currentText, this.dialogX, this.dialogImage);
		} else if (this.dialogType == 2) {
			// A type-2 row does not advance roundCount, so this index still points at the row that
			// set up the dialog.
			if (this.script[this.roundCount][1] != null) {
				g.setColor(0);
				drawDialog(g, this.currentText, this.dialogX, this.dialogImage);
			}

			// Integer division: 3 lines give y = 64 - 20 = 44.
			int y = 64 - this.dialogLines.length / 2 * 20;
			int w = 198;
			drawPanel(g, (208 - w) / 2, y, w, 60 + (this.dialogLines.length - 1) * 24, 0, -1);

			g.setColor(0);
			for (int i = 0; i < this.dialogLines.length; i++) {
				drawCenteredText(g, this.dialogLines[i], y + 20 + i * 24);
			}
		} else if (this.dialogType == 11) {
			g.setColor(0);
			drawDialog(g, this.currentText, this.dialogX, null);
		} else if (this.dialogType == 21) {
			int y = 64 - this.dialogLines.length / 2 * 20;
			int w = 198;
			drawPanel(g, (208 - w) / 2, y, w, 60 + (this.dialogLines.length - 1) * 24, 0, -1);

			g.setColor(0);
			for (int i = 0; i < this.dialogLines.length; i++) {
				drawCenteredText(g, this.dialogLines[i], y + 20 + i * 24);
			}
		}
	}

	private void handleMenuKey6(int keyState) {
		switch (keyState) {
		// Left, right or select all toggle the sound setting. The back key returns to backKey,
		// except that value 1 goes through confirm state 56.
		case 3:
		case 4:
		case 5:
		case 52:
		case 53:
		case 54:
			this.soundOn = !this.soundOn;
			updateTimer();
			break;

		case 7:
			if (backKey == 1) {
				this.confirmFlag = 1;
				setState((byte) 56);
			} else {
				setState(backKey);
			}
			break;
		}
	}

	private void paintSoundMenu(Graphics g) {
		g.setClip(0, 0, 208, 208);
		g.setColor(12314864);
		g.fillRect(0, 0, 208, 208);
		g.drawImage(this.logoImage, (208 - this.logoImage.getWidth()) / 2, 5, 0);

		int w = 150;
		int h = 120;
		// Centered vertically: (208 - 120) / 2 = 44.
		int y = (208 - h) / 2;
		drawPanel(g, (208 - w) / 2, y, w, h, 0, -1);

		g.setColor(0);
		int textY = y + (h - this.fontHeight) / 2;
		if (this.soundOn) {
			drawCenteredText(g, "声音 开", textY);
		} else {
			drawCenteredText(g, "声音 关", textY);
		}

		drawImageBottomRight(g, this.buttonImages2[7]);
	}

	private void handleItemKey3(int keyState) {
		switch (keyState) {
		case 1:
		case 50:
			if (this.level == 1) {
				this.cursorIndex2--;
				// The cursor wraps over the 9 items, indices 0 to 8. Wrapping upward scrolls to
				// the last window, offset 9 - 5 = 4.
				if (this.cursorIndex2 < 0) {
					this.cursorIndex2 = 8;
					this.scrollOffset2 = 9 - this.visibleRows;
				} else if (this.scrollOffset2 > this.cursorIndex2) {
					this.scrollOffset2--;
				}
			}
			break;

		case 2:
		case 56:
			if (this.level == 1) {
				this.cursorIndex2++;
				if (this.cursorIndex2 > 8) {
					this.cursorIndex2 = 0;
					this.scrollOffset2 = 0;
				} else if (this.cursorIndex2 > this.visibleRows - 1 + this.scrollOffset2) {
					this.scrollOffset2++;
				}
			}
			break;

		case 5:
		case 6:
		case 53:
			if (this.level == 1) {
				// Item 2 is always refused from this menu. alertFlag depends on gameMode2 and is
				// set before flush and the switch to screen 73.
				if (this.cursorIndex2 == 2) {
					this.canSelect = false;
					this.dialogLines2[0] = "该道具只能在开局时";
					this.dialogLines2[1] = "使用";
					if (gameMode2 == 2) {
						alertFlag = 100;
					} else {
						alertFlag = 57;
					}
					flush();
					screen = 73;
				} else if (this.itemUsed[this.cursorIndex2] == 1) {
					this.canSelect = false;
					this.dialogLines2[0] = "每局中同一个道具只能";
					this.dialogLines2[1] = "使用一次";
					if (gameMode2 == 2) {
						alertFlag = 100;
					} else {
						alertFlag = 57;
					}
					flush();
					screen = 73;
				} else if (ItemData.counts[this.cursorIndex2] <= 0) {
					this.canSelect = false;
					this.dialogLines2[0] = "该道具已用完";
					this.dialogLines2[1] = "请去商店购买";
					if (gameMode2 == 2) {
						alertFlag = 100;
					} else {
						alertFlag = 57;
					}
					flush();
					screen = 73;
				} else {
					// Level 1 is the list and level 0 is the confirm step. The back key at level 0
					// returns to the list.
					this.level--;
				}
				return;
			}
			if (this.level == 0) {
				this.animStep = 0;
				this.actionKind = 0;
				this.hasMessage = false;

				switch (this.cursorIndex2) {
				// Items 0, 1, 3, 4 and 5 only change state here. Items 6 to 8 are marked used,
				// their stock is reduced, and their effect starts playing here.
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
					this.usedSix++;
					ItemData.counts[6]--;
					this.effectFrame = 0;
					this.currentSprite = loadAction("dj_cdqc",
							new String[] { "dj_cdqc" + "" });
					this.effectPlaying = true;

					if (gameMode2 == 2) {
						screen = 100;
					} else {
						setState((byte) 11);
					}
					break;
				case 7:
					this.itemUsed[7] = 1;
					this.usedSeven++;
					ItemData.counts[7]--;
					this.effectFrame = 0;
					this.currentSprite = loadAction("dj_ymbb01",
							new String[] { "dj_ymbb" + "" });
					this.effectPlaying = true;

					if (gameMode2 == 2) {
						screen = 100;
					} else {
						setState((byte) 11);
					}
					break;
				case 8:
					this.itemUsed[8] = 1;
					ItemData.counts[8]--;

					this.effectFrame = 0;
					this.currentSprite = loadAction("dj_zqxs",
							new String[] { "bj_zqxs" + "" });
					this.effectPlaying = true;

					if (gameMode2 == 2) {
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
			if (this.level == 0) {
				this.level++;
			} else if (gameMode2 == 2) {
				if (this.pendingRoundEnd) {
					this.canSelect = false;
					this.dialogLines2[0] = "请使用道具偷天换日";
					alertFlag = 100;
					flush();
					screen = 73;
				} else {
					unloadState((byte) 57);
					screen = 100;
				}
			} else {
				setState((byte) 11);
			}
			break;
		}
	}
}
