package unnamed;

import com.solmevo.client.MahjongMidlet;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Runs one game for four seats. Seats are 1 to 4, and every array uses index seat-1. Seat 1 is the
 * local player and the others are PlayerSeat objects. Commands arrive through postMessage and are
 * handled on the server thread.
 */
public class GameServer implements Runnable {

	private MahjongMidlet midlet;

	public PlayerSeat[] players = new PlayerSeat[4];

	public int eastSeat = 1;

	/**
	 * Static, so it is shared by every instance; the constructor resets it to 1.
	 */
	public static int currentSeat;

	public static int messageSeat;

	private Tile lastCard;

	private boolean cardPlayed;

	public int playerTurns;

	/**
	 * stockpile of mahjong tiles
	 */
	CardList wall = new CardList();

	/**
	 * number of tiles kept back at the end of the wall
	 */
	private int reserveSize = 14;

	public CardList hands[] = new CardList[4];

	public CardList flowers[] = new CardList[4];

	/**
	 * after each played a card, each player has a respond, this array tracks the
	 * respond for each player
	 */
	private int action[] = new int[4];

	private CardList calls[] = new CardList[4];

	int turnEnd = 0;

	private int claimSeat;

	private Thread thread;

	/**
	 * queue of coming messages from clients
	 */
	private Vector messageQueue = new Vector();

	/**
	 * Also clears table state left over from the previous game.
	 */
	public GameServer(MahjongMidlet midlet) {
		currentSeat = 1;
		messageSeat = 1;
		this.midlet = midlet;
		this.midlet.table.huShown = false;
		this.midlet.table.lastSeatAction = 0;
		for (int i = 0; i < this.midlet.table.itemUsed.length; i++) {
			this.midlet.table.itemUsed[i] = 0;
		}
		int i;
		for (i = 0; i < this.midlet.table.lastDiscards.length; i++) {
			this.midlet.table.lastDiscards[i] = null;
		}
		// Wall index n holds Tile(n + 1). newOrder holds wall indices and decides the final order.
		for (i = 0; i < 144; i++) {
			Tile card = new Tile(i + 1);

			wall.addElement(card);
		}
		Random r = new Random();

		int newOrder[] = new int[144];

		for (i = 0; i < 144; i++) {
			newOrder[i] = i;
		}

		// put a preset group of tiles at the front of the wall
		if (midlet.usePresetHand) {
			// Cleared so the preset applies to this game only. A presetHand of 0 picks a random
			// preset from 1 to 7 and keeps it.
			midlet.usePresetHand = false;
			if (midlet.presetHand == 0) {
				midlet.presetHand = Math.abs(r.nextInt()) % 7 + 1;
			}
			int presetCount = 0;
			switch (midlet.presetHand) {
			case 0:
				break;
			case 1: {
				presetCount = 8;

				// 34種牌變化
				shuffleOrder = new int[34];
				for (int b = 0; b < 34; b++) {
					shuffleOrder[b] = b + 1;
				}
				for (int b = 0; b < 34; b++) {
					int c = Math.abs(r.nextInt()) % 34;
					int temp = shuffleOrder[b];
					shuffleOrder[b] = shuffleOrder[c];
					shuffleOrder[c] = temp;
				}
				// Each chosen value k fills two slots with wall indices 4k-1 and 4k-2, so k = 3
				// gives 11 and 10. Ten slots are filled but only eight are used.
				for (int b = 0; b < presetCount / 2 + 1; b++) {
					presetTiles[2 * b] = shuffleOrder[b] * 4 - 1;
					presetTiles[2 * b + 1] = shuffleOrder[b] * 4 - 2;
				}

			}
				break;
			case 2: {
				presetCount = 8;

				// **風 12種牌變化
				shuffleOrder = new int[12];
				for (int b = 0; b < 4; b++) {
					for (int c = 0; c < 3; c++) {
						// b = 0 gives 111, 110 and 109. There are twelve candidates and eight are
						// used.
						shuffleOrder[3 * b + c] = (28 + b) * 4 - (c + 1);
					}
				}
				for (int b = 0; b < 12; b++) {
					int c = Math.abs(r.nextInt()) % 12;
					int temp = shuffleOrder[b];
					shuffleOrder[b] = shuffleOrder[c];
					shuffleOrder[c] = temp;
				}

				for (int b = 0; b < presetCount; b++) {
					presetTiles[b] = shuffleOrder[b];
				}

			}
				break;
			case 3: {
				presetCount = 7;

				// **元 9种牌变化
				shuffleOrder = new int[9];
				for (int b = 0; b < 3; b++) {
					for (int c = 0; c < 3; c++) {
						// b = 0 gives 127, 126 and 125. There are nine candidates and seven are
						// used.
						shuffleOrder[3 * b + c] = (32 + b) * 4 - (c + 1);
					}
				}
				for (int b = 0; b < 9; b++) {
					int c = Math.abs(r.nextInt()) % 9;
					int temp = shuffleOrder[b];
					shuffleOrder[b] = shuffleOrder[c];
					shuffleOrder[c] = temp;
				}

				for (int b = 0; b < presetCount; b++) {
					presetTiles[b] = shuffleOrder[b];
				}

			}
				break;

			case 4: {
				// 34種牌變化
				shuffleOrder = new int[34];
				for (int b = 0; b < 34; b++) {
					shuffleOrder[b] = b + 1;
				}
				for (int b = 0; b < 34; b++) {
					int c = Math.abs(r.nextInt()) % 34;
					int temp = shuffleOrder[b];
					shuffleOrder[b] = shuffleOrder[c];
					shuffleOrder[c] = temp;
				}

				presetCount = 9;
				for (int b = 0; b < 3; b++) {
					for (int c = 0; c < 3; c++) {
						// Three indices for each of three values: k = 2 gives 7, 6 and 5.
						presetTiles[3 * b + c] = shuffleOrder[b] * 4
								- (c + 1);
					}
				}
			}
				break;

			case 5: {
				// ** 36種牌變化 **//萬或筒或索 //混乱
				presetCount = 9;
				shuffleOrder = new int[36];
				int suit = Math.abs(r.nextInt()) % 3;
				for (int b = 0; b < 36; b++) {
					// suit picks a block of 36 values: suit = 1 gives 36 to 71.
					shuffleOrder[b] = suit * 36 + b;
				}

				for (int b = 0; b < 36; b++) {
					int c = Math.abs(r.nextInt()) % 36;
					int temp = shuffleOrder[b];
					shuffleOrder[b] = shuffleOrder[c];
					shuffleOrder[c] = temp;
				}

				for (int b = 0; b < presetCount; b++) {
					presetTiles[b] = shuffleOrder[b];
				}
			}
				break;

			case 6: {
				// **四样式 13種組合變化
				presetCount = 8;
				shuffleOrder = new int[] { 0, 32, 36, 68, 72, 104, 108, 112,
						116, 120, 124, 128, 132 };
				// shuffle cards
				for (int b = 0; b < shuffleOrder.length; b++) {
					int c = Math.abs(r.nextInt()) % shuffleOrder.length;
					int temp = shuffleOrder[b];
					shuffleOrder[b] = shuffleOrder[c];
					shuffleOrder[c] = temp;
				}
				// deal
				for (int b = 0; b < presetCount; b++) {
					presetTiles[b] = shuffleOrder[b];
				}
			}
				break;

			case 7: {
				// ** 萬或筒或索，順序
				presetCount = 9;
				shuffleOrder = new int[9];
				int suit = Math.abs(r.nextInt()) % 3;
				for (int b = 0; b < 9; b++) {
					// suit = 0 gives 0, 4, 8 up to 32: nine indices, four apart.
					shuffleOrder[b] = suit * 36 + b * 4;
				}

				for (int b = 0; b < presetCount; b++) {
					presetTiles[b] = shuffleOrder[b];
				}

			}
				break;
			default:
				break;
			}

			// Move these cards to the begin of array, to be dealed to hand
			// (swap with where the value now stands: an earlier swap may have moved it off its own index)
			for (i = 0; i < presetCount; i++) {
				int at = i;
				while (newOrder[at] != presetTiles[i]) at++;
				int temp = newOrder[i];
				newOrder[i] = presetTiles[i];
				newOrder[at] = temp;
			}

			// cards to be shuffles
			int rest[] = new int[newOrder.length - presetCount];
			i = 0;
			do {
				rest[i] = newOrder[i + presetCount];
			} while (++i < newOrder.length - presetCount);

			// Only positions after the preset are shuffled. With presetCount at 8, positions 135 down
			// to 1 each swap with a random position from 0 to 135.
			for (int a = 1; a < 143 - presetCount + 1; a++) {
				// new position random from the begin to the end
				int b = Math.abs(r.nextInt()) % (142 - presetCount + 1);
				// swap
				int temp = rest[143 - a - presetCount + 1];
				rest[143 - a - presetCount + 1] = rest[b];
				rest[b] = temp;

			}
			int a = presetCount;
			do {
				newOrder[a] = rest[a - presetCount];
			} while (++a < 144);

		} else {
			reserveSize = 14;

			// Positions 143 down to 1 each swap with a random position from 0 to 141.
			for (int a = 0; a < 143; a++) {
				// new position random from the begin to the end
				int b = Math.abs(r.nextInt()) % 142;
				// swap
				int temp = newOrder[144 - a - 1];
				newOrder[144 - a - 1] = newOrder[b];
				newOrder[b] = temp;

			}

		}

		CardList newWall = new CardList();
		i = 0;
		do {
			newWall.addElement(wall.elementAt(newOrder[i]));
		} while (++i < 144);

		this.wall = newWall;

		// Created here but started only by startThread.
		this.thread = new Thread(this);
	}

	void startThread() {
		if (thread != null) {
			thread.start();
		}
	}

	private void settleHu() {
		int num = midlet.numDeals;

		// compute fan
		CardList huList;
		// Seat 1, or any seat once gameOver is set, uses the tiles sent with its hu message; other
		// seats compute their own.
		if (claimSeat == 1
				|| midlet.table.gameOver) { // use the tiles sent with the claim

			huList = calls[claimSeat - 1];

		} else {
			int roundWind = midlet.getRoundWind();

			CardList finalCards = players[claimSeat - 1].getHuTiles(
					lastCard,
					messageSeat,
					roundWind,
					eastSeat,
					num, midlet.dealer,
					!cardPlayed, // no card played yet
					wall.size() == reserveSize);

			huList = finalCards;
		}
		int fan = TextUtil.countFan(huList);

		/**
		 * score change for each seat
		 */
		int[] scoreChanges = new int[4];

		// On a self-drawn win, each loser pays 2 + fan, the dealer pays 1 + 2 * numDeals more, and
		// the winner takes the total. With fan 3, numDeals 1, dealer seat 2 and winner seat 1:
		// seat 2 pays 8, seats 3 and 4 pay 5, and seat 1 gains 18.
		if (claimSeat == currentSeat) {
			int points = 0;

			int i = 0;
			do {
				if (i + 1 != claimSeat) {

					int baseScore = 2;
					int scorePerFan = 1;
					scoreChanges[i] = -baseScore - scorePerFan * fan;
					if (i + 1 == midlet.dealer) {
						scoreChanges[i] -= 1 + num * 2;
					}

					points += scoreChanges[i];
				}
			} while (++i < 4);

			scoreChanges[claimSeat - 1] = -points;

		} else {

			// this tile means nothing but to let client
			// distinguish two kind of hu
			Tile tiles = TextUtil.makeTextTile("推倒胡", 2);
			huList.addElement(tiles);
			// On a discard only the discarder (currentSeat) pays, so fan 3 moves 5 points.
			int baseScore = 2;
			int scorePerFan = 1;
			scoreChanges[claimSeat - 1] = baseScore + scorePerFan * fan;
			scoreChanges[currentSeat - 1] = -scoreChanges[claimSeat - 1];
		}

		midlet.serverHuMJGame(claimSeat, claimSeat == currentSeat,
				huList, scoreChanges);
	}
			
		

	public int getRemainingTiles() {
		if (wall == null) {
			// wall is null only after release.
			return 10;
		}

		return wall.size() - reserveSize;
	}

	/**
	 * After seat s discards with no claim, nextSeat(s) plays next: 1 goes to 4, and 4 goes to
	 * 3.
	 */
	private int nextSeat(int seat) {
		return seat == 1 ? 4 : seat - 1;
	}

	/**
	 * seek the winning seat first
	 */
	private int findHuSeat() {
		// currentSeat is still the discarder, so the other three seats are searched in play order
		// and the nearest claimant wins.
		int i = nextSeat(currentSeat);
		int k = 0;
		do {
			if (action[i - 1] == 6) {
				return i;

			}
			i = nextSeat(i);
		} while (++k < 3);

		return 0;
	}

	/**
	 * seek the pong seat, traversal from the next seat
	 */
	private int findPongSeat() {
		int i = nextSeat(currentSeat);
		int k = 0;
		do {
			if (action[i - 1] == 2) {
				this.midlet.table.lastDiscards[messageSeat - 1] = null;
				return i;

			}
			i = nextSeat(i);
		} while (++k < 3);

		return 0;
	}

	/**
	 * seek the gung seat, traversal from the next seat
	 */
	private int findGungSeat() {
		int i = nextSeat(currentSeat);
		int k = 0;
		do {
			if (action[i - 1] == 1) {
				this.midlet.table.lastDiscards[messageSeat - 1] = null;
				return i;

			}
			i = nextSeat(i);
		} while (++k < 3);

		return 0;
	}

	/**
	 * seek the eat seat, traversal from the next seat
	 */
	private int findEatSeat() {
		int i = nextSeat(currentSeat);
		int k = 0;
		do {
			if (action[i - 1] == 3) {
				this.midlet.table.lastDiscards[messageSeat - 1] = null;
				return i;
			}
			i = nextSeat(i);
		} while (++k < 3);

		return 0;
	}

	private void doPong() {

		players[claimSeat - 1].pong(lastCard, calls[claimSeat - 1]);
		midlet.serverPong(claimSeat, lastCard, calls[claimSeat - 1]);
		currentSeat = claimSeat;

		promptNextTurn();
	}

	private void doGung() {

		players[claimSeat - 1].openGung(lastCard, calls[claimSeat - 1]);
		midlet.serverOpenGung(claimSeat, lastCard, calls[claimSeat - 1]);
		
		currentSeat = claimSeat;
		// An open gung draws a replacement, while pong and eat go straight to a discard.
		finishTurn();
	}

	private void doEat() {

		players[claimSeat - 1].eat(lastCard, calls[claimSeat - 1]);
		midlet.serverEat(claimSeat, lastCard, calls[claimSeat - 1]);
		currentSeat = claimSeat;
		promptNextTurn();
	}

	/**
	 * process the returned action response from client
	 */
	private int resolveActions() {

		// Hu beats pong, pong beats gung, and gung beats eat.
		claimSeat = findHuSeat();
		if (claimSeat != 0) {
			settleHu();
			return 6;

		}
		claimSeat = findPongSeat();
		if (claimSeat != 0) {
			doPong();
			return 2;

		}
		claimSeat = findGungSeat();
		if (claimSeat != 0) {
			doGung();
			return 1;

		}
		claimSeat = findEatSeat();
		if (claimSeat != 0) {
			doEat();
			return 3;

		}
		return 0;

	}

	/**
	 * resolve actions for every player respond to play a card
	 */
	private void resolveClaims() {
		int actionResponded = resolveActions();

		// restore action array for next use
		int i = 0;
		do {
			this.action[i] = 0;
		} while (++i < 4);

		if (actionResponded != 0) {
			return;
		}

		// begin next seat turn if none wants to take the tile
		currentSeat = messageSeat;
		currentSeat = nextSeat(currentSeat);
		this.midlet.table.lastDiscards[currentSeat - 1] = null;
		finishTurn();
	}

	private Tile drawTile() {

		// The last reserveSize tiles are never drawn; null tells the caller the wall is used up.
		if (this.wall.size() <= this.reserveSize) {
			return null;
		}
		Tile card = (Tile) this.wall.elementAt(0);
		this.wall.removeElementAt(0);
		return card;
	}

	public synchronized void release() {
		int i = 0;
		do {
			if (players[i] != null) {
				players[i].release();
			}
		} while (++i < 4);

		// Clearing thread and waking the waiter ends the loop in run.
		thread = null;
		notifyAll();

		wall.removeAllElements();
		wall = null;
		midlet = null;

	}

	public synchronized void postMessage(int command, Object[] data) {
		Hashtable message = new Hashtable();
		message.put("code", new Integer(command));
		if (data != null) {
			message.put("data", data);
		}
		messageQueue.addElement(message);
		notifyAll();
	}

	private void handleMessage(int command, Object[] data) {
		if (data != null) {
			messageSeat = ((Integer) data[0]).intValue();
		}

		switch (command) {
		case 508: // no action
			resolveClaims();
			break;

		case 822: // eat
			action[messageSeat - 1] = 3;
			calls[messageSeat - 1] = (CardList) data[1];
			resolveClaims();
			break;

		case 820: { // gung
			int gungType = ((Integer) data[1]).intValue();
			CardList gungTiles = (CardList) data[2];
			// Every gung, of any type, keeps two more tiles back, so the wall ends two draws
			// earlier.
			this.reserveSize = this.reserveSize + 2;
			if (gungType == 1) {
				action[messageSeat - 1] = 1;
				calls[messageSeat - 1] = gungTiles;
				resolveClaims();
			} else {
				if (gungType == 2) {
					midlet.serverHideGung(messageSeat, gungTiles);
					players[messageSeat - 1].hiddenGung(gungTiles);
				} else {
					midlet.serverAddToPong(messageSeat, gungTiles);
					players[messageSeat - 1].addToPong((Tile) gungTiles.elementAt(0));
				}
				// A hidden gung or an addition to a pong happens on the player's own turn, so a
				// replacement is drawn at once.
				finishTurn();
			}
		}
			break;

		case 816: // hu
			action[messageSeat - 1] = 6;
			calls[messageSeat - 1] = (CardList) data[1];
			// A self-drawn hu settles at once; a hu on a discard goes through claim resolution.
			if (currentSeat == messageSeat) {
				claimSeat = messageSeat;
				settleHu();
			} else {
				resolveClaims();

			}
			break;

		case 818: // pong
			action[messageSeat - 1] = 2;
			calls[messageSeat - 1] = (CardList) data[1];
			resolveClaims();
			break;

		case 828: // a card was played
			cardPlayed = true;
			lastCard = (Tile) data[1];
			boolean forbid = false;
			int m = 1;
			// Starts at index 1 because seat 1's options are decided by
			// MahjongMidlet.serverPlayedCard.
			do {
				if (m + 1 != messageSeat) {
					action[m] = players[m].checkAction(lastCard);
					calls[m] = players[m].getCallTiles();
					if (action[m] != 0) {
						forbid = true;
					}
				}
			} while (++m < 4);

			// Eat is checked only for the next seat in play order, never for seat 1, and only when
			// no seat wants hu, pong or gung.
			if (!forbid) {

				int eatSeat = nextSeat(messageSeat);
				if (eatSeat != 1) {
					action[eatSeat - 1] = players[eatSeat - 1].canEat(lastCard)?3:0;
					calls[eatSeat - 1] = players[eatSeat - 1].getCallTiles();
				}
			}

			if (messageSeat == 1) {
				players[0].markPlayed(lastCard);
			}

			// Seat 1 has an option, so its reply (508 or a claim) calls resolveClaims later.
			if (midlet.serverPlayedCard(messageSeat, lastCard, forbid)) {
				return;
			}
			
			// The pause lets the discard be seen before claims resolve.
			try {
				Thread.sleep(800L);
			} catch (InterruptedException ex1) {
			}

			resolveClaims();
			break;

		}
	}

	private void promptNextTurn() {
		if (currentSeat == 1) {
			midlet.table.idleTicks = 0;

			// playerTurns belongs to this server, and there is one server per game, so the script
			// advances once per game, on seat 1's second turn.
			if(midlet.table.playMode == 2){
				playerTurns = 1 + playerTurns;
				if (playerTurns == 2) {
					midlet.table.scriptRow++;
					midlet.table.advanceScript();
				} 

			}

			midlet.serverPlay();

		} else {
			players[currentSeat - 1].takeTurn();
		}
	}

	private void finishTurn() {
		boolean drawn = drawReplacement();
		// The wall is used up: the game is a draw with zero scores, and seat 0 keeps the dealer.
		if (!drawn) {
			int[] scores = new int[4];
			midlet.serverHuMJGame(0, false, new CardList(), scores);
		} else {
			promptNextTurn();
		}

	}

	/**
	 * draw tiles for the current seat until one is not a flower
	 */
	private boolean drawReplacement() {

		boolean done = false;
		// Flowers are shown and kept, and drawing repeats until a normal tile arrives. Returns
		// false if the reserve is reached first.
		while (done == false) {

			Tile card = drawTile();
			if (card == null) {
				return false;
			}
			midlet.serverPick(currentSeat, card);
			players[currentSeat - 1].pick(card);
			if (!card.isFlower())
				done = true;
		}

		return true;
	}

	/**
	 * wait releases the lock so postMessage can queue and notify. A message is removed only after
	 * it has been handled. The loop ends once release clears thread.
	 */
	public synchronized void run() {
		Thread thisThread;
		for (thisThread = Thread.currentThread(); thisThread == thread;) {
			while (messageQueue.size() > 0) {
				Hashtable message = (Hashtable) messageQueue.firstElement();
				int code = ((Integer) message.get("code")).intValue();
				Object data[] = (Object[]) message.get("data");
				handleMessage(code, data);
				messageQueue.removeElementAt(0);
			}
			try {
				wait();
			} catch (InterruptedException ex) {

			}
		}
	}

	/**
	 * start a new round, dealer first
	 */
	public void dealTiles() {
		Random r = new Random();
		eastSeat = Math.abs(r.nextInt()) % 4 + 1;

		int i = 0;
		do {
			hands[i] = new CardList();
			flowers[i] = new CardList();

			// The dealer gets 14 tiles and the others 13. Flowers don't count toward this, so a
			// seat that draws flowers draws more.
			int handTileCount = i + 1 != midlet.dealer ? 13 : 14;

			int j = 0;
			do {
				Tile card = drawTile();

				if (card.isFlower()) {
					flowers[i].addElement(card);
				} else {
					hands[i].addElement(card);
					j++;
				}
			} while (j < handTileCount);
			// auto sort
			Hand.sort(hands[i]);
		} while (++i < 4);
		currentSeat = midlet.dealer;

		int k = 0;
		do {
			int startScore = midlet.totalScores[0][0];
			if (midlet.table.playMode == 1) {
				startScore = midlet.freeScores[0];
			}
			players[k] = new PlayerSeat(this, k + 1, hands[k], flowers[k],
					startScore / 1000);
		} while (++k < 4);
		midlet.serverDeal(hands[0], flowers[0]);

		// Pause before a computer dealer takes its first turn.
		if (currentSeat != 1) {
			try {
				Thread.sleep(500L);
			} catch (InterruptedException ex2) {
			}
		}

		promptNextTurn();
	}
	public int[] presetTiles = new int[14];
	int shuffleOrder[];


    }
