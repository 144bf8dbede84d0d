/*
 * Connects the player's canvas to a GameServer that runs the other three seats; seat 1 is the
 * human player. Methods named table* turn canvas input into numbered commands that go to the
 * server's queue, tagged with seat 1. Methods named server* are called back by the server: they
 * update mjLogic (the player's Hand), refresh the canvas and may offer hu, pong, gung or eat. Each
 * game gets a fresh GameServer and Hand from nextGame. numGames, numDeals and dealer carry over
 * between games and feed both scoring and the hu calculation.
 */
package com.solmevo.client;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.CardList;
import unnamed.GameServer;
import unnamed.Hand;
import unnamed.MahjongCanvas;
import unnamed.Tile;

public class MahjongMidlet extends MIDlet {

   /**
    * Set by the constructor and read by exit.
    */
   static MahjongMidlet instance;

    public static int pengType = 0;  // 1槓  2碰
    public MahjongMidlet() {
        instance = this;
    }

    public GameServer server;
    public int numGames,numDeals,dealer;
    /**
     * GameServer.dealTiles reads totalScores[0][0], or freeScores[0] when table.playMode is 1,
     * and divides it by 1000, so 5000 gives each PlayerSeat 5.
     */
    public int[][] totalScores = {{5000,5000,5000,5000},
		                          {3000,3000,3000,3000},
		                          {4000,4000,4000,4000},
		                          {5000,5000,5000,5000},
		                          {6000,6000,6000,6000},
		                          {7000,7000,7000,7000},
                                  {8000,8000,8000,8000},
    							};


    public int[][] initScores = {{5000, 5000, 5000, 5000}, {3000, 3000, 3000, 3000}, {4000, 4000, 4000, 4000},
            {5000, 5000, 5000, 5000}, {6000, 6000, 6000, 6000}, {7000, 7000, 7000, 7000},
            {8000, 8000, 8000, 8000},};
    public int[] freeScores = {5000, 5000, 5000, 5000};


    public MahjongCanvas table;
    public Hand mjLogic;
    /**
     * True from the start of a game and after serverPlay; cleared once a card is played. While it
     * is false, tableNoAction must send 508.
     */
    private boolean myTurn;
    /**
     * Holds the latest canHu result. tableNoAction uses it to decide whether to call passHu.
     */
    private boolean btnHu;

    boolean isStartApp;
    public int presetHand = 0;
    public boolean usePresetHand = false;

    public Display display;
    public CardList[] tableGetCards() {
        return server.hands;
    }

    /**
     * Each meld callback updates the Hand first, then shows an action code on the canvas, then
     * calls sleepOneSecond. The codes are eat 3, pong 2, and 1 for every gung form, the same
     * values GameServer stores in its action array.
     */
    public void serverEat(int seat, Tile tile, CardList own) {
        mjLogic.eat(seat, tile, own);
        table.setPlayerAction(seat, 3);
        table.sleepOneSecond();
    }

    public void serverAddToPong(int seat, CardList own) {
        mjLogic.addToPong(seat, own);
        table.setPlayerAction(seat, 1);
        table.sleepOneSecond();
    }

    public void serverPong(int seat, Tile tile, CardList own) {
        mjLogic.pong(seat, tile, own);
        table.setPlayerAction(seat, 2);
        table.sleepOneSecond();
    }

    public void serverOpenGung(int seat, Tile tile, CardList own) {
        mjLogic.openGung(seat, tile, own);
        table.setPlayerAction(seat, 1);
        table.sleepOneSecond();
    }

    public void serverHideGung(int seat, CardList own) {
        mjLogic.hiddenGung(seat, own);
        table.setPlayerAction(seat, 1);
        table.sleepOneSecond();
    }

    /**
     * Flowers go into the Hand but are never shown as the chosen tile. Only a non-flower draw by
     * seat 1 runs the self-drawn hu check, canHu(null).
     */
    public void serverPick(int seat, Tile tile) {
        mjLogic.pick(seat, tile);
        if (!tile.isFlower()) {
            table.onTileChosen(seat, tile);
        }
        if(seat == 1 && !tile.isFlower()){
            btnHu =  mjLogic.canHu(null);
            if(btnHu){
                table.offerAction(0);
            }
        }
    }

    public void serverDeal(CardList cards, CardList flowerTiles) {
    	CardList ori = cards.copy();
        mjLogic.flowers = flowerTiles.copy();
        mjLogic.tiles = ori;
        table.setHand(mjLogic);
    }

    CardList[] tableGetFlowers() {
        return server.flowers;
    }

    int getEastSeat() {
        return server.eastSeat;
    }

    /**
     * A failing writeStoreRecord is ignored so the next game still starts.
     */
    public void newGame() {
    	table.saveRecordStore();
        // packGameState runs before writeStoreRecord, which is given table.saveData.
        table.packGameState();
        try {
            table.writeStoreRecord(table.smsChannel, 1, table.saveData);
        } catch (Exception e) {
        }

        nextGame();        
       
      }
    
    /**
     * Gives 1 to 4. For example, numGames 5 gives 5 / 4 = 1, then 1 % 4 = 1, plus 1 = 2.
     */
    public int getRoundWind() {
        return numGames / 4 % 4 + 1;
    }
    public void nextGame(){
        // release nulls the old server's thread and wakes it, so its run loop exits.
        if (this.server != null) {
            this.server.release();
        }
        // The GameServer constructor reads and resets fields on table, so startApp must have
        // created the canvas first.
        server = new GameServer(this);

        // Must exist before dealTiles, because dealTiles calls serverDeal, which writes mjLogic.
        mjLogic = new Hand();
        server.dealTiles();
        myTurn = true;
        table.softKeysShown = true;
        table.resetFlags();
        
        // dealTiles has set currentSeat to the dealer.
        if(GameServer.currentSeat == 1){// the human seat starts the round
            btnHu =  mjLogic.canHu(null);
            if(btnHu){
                table.offerAction(0);
            }
    	}
        
        System.gc();
    }
    
    protected void startApp() {
        // startApp is called again on resume, and this return stops the canvas from being rebuilt.
        if (isStartApp) {
            return;
        }
        isStartApp = true;
        if (display == null) {
            display = Display.getDisplay(this);
        }
        table = new MahjongCanvas(this);
        display.setCurrent(table);
    }

    public void pauseApp() {
        table.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
        System.gc();
        notifyDestroyed();
    }

    public void exit() {
        // Any exception is printed, not rethrown.
        try {
            instance.destroyApp(true);
            instance.notifyDestroyed();
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void gotoURL(String url) {
        try {
            boolean b = platformRequest(url);
            System.out.println(b);
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Index f is seat f + 1, so only seat 1's score gets the modifiers. Example: 3 becomes 300.
     * With roundFlags[3] set and gameOver it becomes 600, and itemUsed[6] doubles it to 1200.
     * Without gameOver it halves to 150, then itemUsed[7] halves it to 75. Integer division
     * truncates.
     */
    public void serverHuMJGame(int winnerSeat, boolean zimo, CardList realHuTiles, int[] scores) {
        for (int f = 0; f < 4; f++) {
    		//一胡倍数要乘上100
    		scores[f] = scores[f] * 100;
    		if(f == 0){
	    		if(MahjongMidlet.this.table.roundFlags[3] == 1){
		    			if(table.gameOver){
		    				scores[0] = scores[0] * 2;
		    			}else{
		    				scores[0] = scores[0] / 2;
		    			}
	    		}
	    		if(table.gameOver){
	    			if(table.itemUsed[6] == 1){
	    				scores[0] = scores[0] * 2;
	    			}
		    	}else{
		    		if(table.itemUsed[7] == 1){
		    			scores[0] = scores[0] / 2;
		    		}
		    	}
    		}
        }
        // winnerSeat 0 is the exhausted-wall result from finishTurn. A draw or a dealer win keeps
        // the dealer and counts another deal. Any other win starts the next game with a new
        // dealer.
        if(winnerSeat == 0 || winnerSeat == dealer){
        	numDeals++;
        }else{
            numGames++;
            numDeals = 0;
            dealer = Hand.nextSeat(dealer);
        }
          table.showRoundResult(winnerSeat, zimo, server.hands, realHuTiles, scores);
    }

    public void tableNoAction() {
        if (!myTurn) {
            // Sent without data, so the server keeps its previous messageSeat.
            sendCommand(508);
        }
        if (btnHu) {
        	mjLogic.passHu();
        }
    }

    public void tableDoHu() {
		// seatWind is 1 plus the number of Hand.nextSeat steps from eastSeat to seat 1.
		int s = server.eastSeat;
		int seatWind = 1;
		while (s != 1) {
			s = Hand.nextSeat(s);
			seatWind++;
		}
		
		// The last argument is true when no tiles remain above the reserve.
		CardList finalCards = mjLogic.getHuTiles(
				getRoundWind(),
				seatWind, numDeals,
				dealer, server.getRemainingTiles()==0);
		
		// The server settles at once if seat 1 is the current seat. Otherwise the claim goes
		// through resolveClaims, where hu outranks pong, gung and eat.
		sendCommand(816, new Object[] { new Integer(1), finalCards });
    }

    public void tablePlayedCard(Tile t) {
        myTurn = false;
        sendCommand(828, new Object[] { new Integer(1), t });
    }

    public void tableDoGung(int choice) {
        // choice is one-based. GameServer treats gung type 1 as claiming a discard, 2 as a hidden
        // gung, and anything else as adding to a pong.
        sendCommand(820, new Object[] { new Integer(1), new Integer(mjLogic.getGungType(choice -1)), mjLogic.getGungTiles(choice-1) });
    }

    public void tableDoPong(Tile t) {
        // The server records action 2 for seat 1 with these tiles, then resolves claims.
        sendCommand(818, new Object[] { new Integer(1), mjLogic.getPongTiles() });

    }

    public void tableDoEat(Tile t, Tile[] tiles) {
    	CardList own = new CardList();
		// Only tiles[1] and tiles[2] go into the list sent with 822.
		own.addElement(tiles[1]);
		own.addElement(tiles[2]);
        sendCommand(822, new Object[] { new Integer(1), own});
    }

    /**
     * Returns true if any option was offered. GameServer then returns without resolving and waits
     * for seat 1's reply. On false it sleeps 800 ms and resolves claims itself.
     */
    public boolean serverPlayedCard(int fromSeat, Tile card, boolean forbidOps) {
        myTurn = false;
       
    	boolean showActionNotice = false;
        if (fromSeat != 1) {// card played by another seat
            //判断是否能胡
        	btnHu = mjLogic.canHu(card);
            if(btnHu){
                table.offerAction(0);
                showActionNotice = true;
            }
            if(mjLogic.canPong(card))
            {
            	table.offerAction(2);
            	showActionNotice = true;
            }
            if(mjLogic.canGung(card))  ///玩家可以杠牌
            {
            	pengType = 1;
            	table.offerGung(mjLogic.getGungCandidates());
            	showActionNotice = true;
            }
          //检测其他动作
            if(!forbidOps) {
	            if (Hand.nextSeat(fromSeat)==1) {
	            	
	            	Tile[][] calls = mjLogic.getEatOptions(card);
	            	if (calls[0]!=null || calls[1]!=null || calls[2]!=null)	{
	            		table.offerEat(calls);
	            		showActionNotice = true;
	            }
	            
	            }
            }
        }
        
        // The discard is recorded after the checks, so they see the hand before the discard is
        // stored.
        mjLogic.discard(fromSeat,card);
        table.setLastDiscard(fromSeat,card);
        return showActionNotice;
    }

    public void serverPlay() {
    	//抓牌完成，更新摸到的牌逻辑
    	if (mjLogic.canSelfGung())
    	{
    		pengType = 1;
    		table.offerGung(mjLogic.getGungCandidates());
    	}
        table.selectLastTile();
        myTurn = true;
    }

    private void sendCommand(int command) {
        sendCommand(command, null);
    }

    private void sendCommand(int command, Object[] data) {
        // Queued for the server's run loop. Every command sent from this class with data puts seat
        // 1 in data[0].
        server.postMessage(command, data);
    }
}
