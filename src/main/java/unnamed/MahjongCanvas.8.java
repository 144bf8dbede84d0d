package unnamed;

import com.solmevo.client.MahjongMidlet;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MahjongCanvas extends Canvas implements Runnable, GameEvents {

	byte[] pendingActions=new byte[12];
	byte phase=0;
	byte currentSeat=0;
	byte gameMode=1;
	public byte[] roundFlags=new byte[4];
	int actionId=0;
	CardSet cardSheet;

	final byte CMD_FIRST=55, CMD_SECOND=56, CMD_THIRD=99, CMD_FOURTH=60, CMD_FIFTH=62, CMD_SIXTH=63, CMD_SEVENTH=73;

	final byte MODE_EIGHT=8,MODE_NINE=9,MODE_ELEVEN=11,MODE_SIXTEEN=16,MODE_TWELVE=12,
	MODE_THIRTEEN=13,MODE_FOURTEEN=14,MODE_FIFTEEN=15,MODE_NINETEEN=19;

	private final Font font=baseFont;
	int charWidth=font.stringWidth("字");
	int fontHeight=font.getHeight();
	int level=1;
	// 图像
	Image dialogImage;
	// 游戏状态
	boolean isRecordMode=false;

	byte[] doneFlags=new byte[12];
	byte clearedCount=0;

	byte[] meldBytes=new byte[3];
	byte[] coinFlags=new byte[3];

	Animation tileAnimator;

	int gameMode2=0;
	Image backgroundImage2;
	String[] rowLabels;
	String[] rowValues;
	Image blankImage;
	private int[] scoreDeltas;
	Image[] menuImages;
	Image[] buttonImages2;
	private byte menuIndex;
	private int animFrame;
	protected static byte screen=0;
	byte confirmFlag=0;
	static byte backKey;
	byte cancelScene;
	private MahjongMidlet midlet;
	private Hand hand;
	private boolean hasSelection;
	private Image[] scoreImages;
	int cursorPos=0;
	private int[] playerOrder=new int[3];
	Image[] arrowImages;
	Image[] tileImages2;
	Image[] boardImages2;
	byte drawCount=0;
	int roundCount;
	int dialogType=0;
	int dialogX=0;
	String currentText;
	String[] dialogLines;
	int cursorIndex2=0;
	int rowHeight=fontHeight+2;
	int[] itemCounts=new int[4];
	int scoreStep=0;
	String exitPrompt="";
	int exitChoice=0;
	int[][] cursorPos2=new int[4][2];
	public byte[] saveData;
	public String smsChannel="SMS";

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
		// The avatar strip holds 13 equal cells, so every playerOrder value must be in 0..12.
		int w=boardImages2[0].getWidth()/13;
		int h=boardImages2[0].getHeight();
		GraphicsUtil.drawClippedTransformedImage(c,boardImages2[0],w*playerOrder[0],0,w,h,0,0,(208-h)/2);
		GraphicsUtil.drawClippedTransformedImage(c,boardImages2[0],w*playerOrder[1],0,w,h,0,(208-w)/2,0);
		GraphicsUtil.drawClippedTransformedImage(c,boardImages2[0],w*playerOrder[2],0,w,h,0,208-w,(208-h)/2);
	}

	void drawGame(Graphics c){
		c.setClip(0,0,208,208);
		// 背景
		int w=208,h=208;
		c.setColor(0xC2D96F);
		c.fillRect(0,0,w,h);
		// 桌面
		c.drawImage(boardImages2[1],(w-boardImages2[1].getWidth())/2,(h-boardImages2[1].getHeight())/2,0);

		drawSeatIndicators(c);

		CardList[] handList=midlet.tableGetCards();

		for(int group=1;group<3+1;group++){
			hand.melds[group].size();
			switch(group){
			case 1:{
				int x,y;
				// Side seats show itemCounts*4 tiles from the end of the list, or 13 when the
				// count is 4. For example, with size 13 and a count of 4, start is 13-16+3 = 0.
				int start=handList[1].size()-(itemCounts[1]*4);
				if(itemCounts[1]==4)
					start+=3;
				for(int meldTile=handList[1].size()-1;meldTile>=start;meldTile--){
					x=cursorPos2[1][0];
					// Tiles on the side seats step along y by the tile image's width.
					y=cursorPos2[1][1]-(tileImages2[0].getWidth()*meldTile);
					GraphicsUtil.drawTransformedImage(c,tileImages2[0],x,y,6);
				}

				break;
			}

			case 2:{
				int x,y;
				int start=handList[2].size()-(itemCounts[2]*4);
				if(itemCounts[2]==4)
					start+=3;
				for(int meldTile=handList[2].size()-1;meldTile>=start;meldTile--){
					x=cursorPos2[2][0]+(tileImages2[0].getWidth()*meldTile);
					y=cursorPos2[2][1];
					c.drawImage(tileImages2[0],x,y,0);
				}

				break;
			}

			case 3:{
				int x,y;
				int start=handList[3].size()-(itemCounts[3]*4);
				if(itemCounts[3]==4)
					start+=3;
				for(int meldTile=handList[3].size()-1;meldTile>=start;meldTile--){
					x=cursorPos2[3][0];
					y=cursorPos2[3][1]-(tileImages2[0].getWidth()*meldTile);
					GraphicsUtil.drawTransformedImage(c,tileImages2[0],x,y,5);
				}
				break;
			}
			}
		}

		// 底部
		int count=hand.tiles.size();
		// 手牌数为3k+2时不画最后一张
		if(count%3==2){count-=1;}
		int x=cursorPos2[0][0];
		int y=cursorPos2[0][1];

		// This uses the same rule as the side seats. Tiles are laid out from the last one
		// leftward, 11 px apart.
		int end=count-itemCounts[0]*4;
		if(itemCounts[0]==4){end+=3;}
		for(int tileIndex=count-1;tileIndex>=end;tileIndex--){
			// 玩家手牌
			Tile tile=(Tile)hand.tiles.elementAt(tileIndex);
			if(tile!=null)
				drawTileFace(c,tile,x,y,false,true,5);
			x-=11;
		}

		// Each animation frame is held for two ticks, and the modulo wraps back to frame 0.
		tileAnimator.draw(c,tileAnimator.sequences[0].frames[(((animFrame/2)%tileAnimator.sequences[0].frameCount))],104,104);
	}
	
	boolean isSettlementReady(){
		// Our free score must be strictly above every other seat, and every coin flag must be set.
		// The loop bound comes from meldBytes but indexes coinFlags, so both arrays must stay the
		// same length.
		for(int group=1;group<4;group++){
			if(midlet.freeScores[0]<=midlet.freeScores[group])
				return false;
		}
		for(int i=0;i<meldBytes.length;i++){
			if(coinFlags[i]==0){
				return false;
			}
		}
		return true;
	}

	void settleGame(){
		int playerRank=0;
		// The rank counts only opponents strictly below our score, so a tie does not raise it.
		// Mode 7 needs all three beaten; other modes need two.
		for(int seat=1;seat<4;seat++){
			if(midlet.totalScores[currentSeat][0]>midlet.totalScores[currentSeat][seat])
				playerRank++;
		}
		if(this.gameMode==7){
			if(playerRank>=3){
				isRecordMode=true;
				currentText=DialogText.winTaunts[currentSeat];
			}else{
				isRecordMode=false;
				currentText=DialogText.lossTaunts[currentSeat];
			}
		}else{
			if(playerRank>=2){
				isRecordMode=true;
				currentText=DialogText.winTaunts[currentSeat];
			}else{
				isRecordMode=false;
				currentText=DialogText.lossTaunts[currentSeat];
			}
		}
		if(isRecordMode){
			// Only the part above 1.5 times the starting score counts, in tenths. For example, a
			// total of 2000 against a start of 1000 gives (2000-1500)/10 = 50. Zero or negative
			// earnings add nothing.
			int earnings=(midlet.totalScores[currentSeat][0]-((midlet.initScores[currentSeat][0]*3)/2))/10;
			if(earnings>0){
				ItemData.counter+=earnings;
			}
			packGameState();
			try{
				// Any exception from saving is ignored, so settlement still reaches state 79.
				saveRecord2(this.smsChannel,1,this.saveData);
			}catch(Exception ex){}
		}
		this.level=0;
		setState((byte)79);
	}

	/**
	 *进入下一步界面
	 */
	void advanceTurnState(){
		if(this.gameMode2==2){
			unloadState((byte)15);
			screen=100;
			roundCount++;
			advanceScript();
		}

		else if(this.gameMode2==0){
			// On the first round, with roundFlags[0] still 0, this branch leaves before any score
			// check.
			if(this.roundFlags[0]==0&&cursorPos==0){
				this.actionId=1;
				setState((byte)21);
				return;
			}
			// Seats are checked in order and the first one at zero or below decides the outcome.
			// Our own seat comes first, so our loss wins over an opponent's loss.
			for(int user=0;user<4;user++){
				if(midlet.totalScores[currentSeat][user]<=0){
					if(user==0){	  // 自己分数不大于0
						isRecordMode=false;
						currentText=DialogText.lossTaunts[currentSeat];
						level=0;
						setState((byte)79);
					}else{			 // 对方分数不大于0
						settleGame();
					}
					return;
				}
			}
			// cursorPos runs from 0 to 7, so a match lasts eight rounds before settlement.
			if(cursorPos==7){
				settleGame();
			}else{
				cursorPos++;
				setState((byte)8);
			}
		}
		else if(this.gameMode2==1){
			for(int seat=0;seat<4;seat++){
				if(midlet.freeScores[seat]<=0){
					if(seat!=0){  // 其它玩家分数不大于0
						if(isSettlementReady()){
							// Each meldBytes value is used as an index into doneFlags, so it must
							// stay within 0..11. Three entries are marked, which is why the count
							// rises by 3.
							for(int i=0;i<meldBytes.length;i++){
								doneFlags[meldBytes[i]]=1;
							}
							this.clearedCount+=3;
							this.isRecordMode=true;
						}
					}
					this.drawCount=1;
					setState((byte)81);
					return;
				}
			}
			// Free mode also ends after 16 games, even when no score has reached zero.
			if(midlet.numGames==16){
				if(isSettlementReady()){
					for(int i=0;i<meldBytes.length;i++){
						doneFlags[meldBytes[i]]=1;
					}
					this.clearedCount+=3;
					this.isRecordMode=true;
				}
				drawCount=1;
				setState((byte)81);
				return;
			}
			this.setState((byte)8);
		}
	}

	private final void applyScoreOnKey(int key){
		switch(key){
		case 5: case 53:{
			if(this.hasSelection){
				// The first confirm only switches to the score-change page. The second applies the
				// deltas and moves on.
				if(this.scoreStep==1){
					// Scores are clamped at 0 after each delta. The preview on the second page
					// clamps the same way, so both must change together.
					for(int seat=0;seat<4;seat++){
						if(gameMode2==1){
							midlet.freeScores[seat]+=this.scoreDeltas[seat];
							if(midlet.freeScores[seat]<0){
								midlet.freeScores[seat]=0;
							}

						}else{
							midlet.totalScores[currentSeat][seat]+=this.scoreDeltas[seat];
							if(midlet.totalScores[currentSeat][seat]<0){
								midlet.totalScores[currentSeat][seat]=0;
							}

						}
					}
					advanceTurnState();
				}else{
					// 切到分数变化页
					this.scoreStep=1;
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
		if(this.hasSelection){
			drawPanel(c,x,y,w,h,0,-1);
			drawIconBox(c,77,y+h-35,buttonImages2[4]);

			// 遍历,绘制计分
			int[] columnX={x+20,(208-(scoreImages[0].getWidth()/3))/2,x+w-20-(scoreImages[0].getWidth()/3)};
			// 计分1
			if(this.scoreStep==0){
				for(int i=0;i<2;i++){
					// The arrow image is split into two halves, drawn 104 px apart.
					GraphicsUtil.drawClippedTransformedImage(c,arrowImages[0],(arrowImages[0].getWidth()/2)*i,0,(arrowImages[0].getWidth()/2),arrowImages[0].getHeight(),0,((208-arrowImages[0].getWidth())/4)+104*i,y+10);
				}
				c.setColor(0x7BBBE7);
				c.drawLine(x+20,y+34,x+w-20,y+34);
				for(int i=0;i<6;i++){
					c.drawLine(x+20,y+58+i*rowHeight,x+w-20,y+58+i*rowHeight);
				}
				c.setColor(0);
				for(int i=0;i<this.rowLabels.length;i++){
					c.drawString(this.rowLabels[i],74-(this.charWidth*2),y+38+rowHeight*i+yOfSet,0);
					c.drawString(this.rowValues[i],129,y+38+rowHeight*i+yOfSet,0);
				}
			}
			// 计分2
			else if(this.scoreStep==1){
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
						// Row 0 is always the player. The other rows follow playerOrder.
						c.drawString(this.seatNames[playerOrder[i-1]],columnX[0]-5,y+50+26*i+yOfSet,0);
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
					int mode_point;
					if(this.gameMode2==1){
						mode_point=midlet.freeScores[i];
					}else{
						mode_point=midlet.totalScores[currentSeat][i];
					}
					int point=mode_point+scoreDeltas[i];
					if(point<0)
						point=0;
					drawNumber(c,point,x+w-10,y+60+26*i,scoreImages[1],0);

				}
			}
			drawMarks(c);

		}
		// 提示计分
		else{
			c.drawImage(blankImage,(208-blankImage.getWidth())/2,(208-blankImage.getHeight())/2,0);
		}
	}

	private final void toggleViewOnKey(int key){
		switch(key){
		case 1: case 2: case 7: case 50: case 56:{
			if(this.gameMode2==2){
				unloadState((byte)17);
				screen=100;
			}else{
				this.setState((byte)11);
			}
			break;
		}
		// The toggle flips level between 0, the discard grid, and 1, the four meld grids.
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
			// 102 slots in 15 columns fill seven rows, and the last row holds 12.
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
				for(int meldGroup=0;meldGroup<hand.melds[seat].size();meldGroup++){
					Vector meldGroupVector=(Vector)hand.melds[seat].elementAt(meldGroup);
					for(int playedTile=0;playedTile<meldGroupVector.size();playedTile++){
						Tile tile=(Tile)meldGroupVector.elementAt(playedTile);
						int tileX=0;
						int tileY=0;
						// Seat 0 is at the bottom, 1 on the left, 2 on top and 3 on the right.
						// Each meld takes one row, and each tile in it takes one column.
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
			c.drawString(this.seatNames[playerOrder[0]],10+((4*11-font.stringWidth(this.seatNames[playerOrder[0]]))/2),offsetY+35-fontHeight,0);
			drawCenteredText(c,this.seatNames[playerOrder[1]],offsetY-fontHeight);
			c.drawString(this.seatNames[playerOrder[2]],154+((4*11-font.stringWidth(this.seatNames[playerOrder[2]]))/2),offsetY+35-fontHeight,0);
			drawCenteredText(c,"玩家",offsetY+100-fontHeight);
		}
		// 绘制切换按钮
		drawImageBottomRight(c,buttonImages2[7]);
	}

	void drawEmptyTileSlot(Graphics c,int x,int y){
		c.drawLine(x,y,x+11,y);
		c.drawLine(x,y,x,y+16);
		c.drawLine(x,y+16,x+11,y+16);
		c.drawLine(x+11,y,x+11,y+16);
	}

	private final void handleConfirmKey(int key){
		switch(key){
		case 5: case 53:{
			advanceScript();
			break;
		}}
	}

	/**
	 * 背景上叠加对话框
	 */
	void drawOverlay(Graphics c){
		c.drawImage(backgroundImage2,0,0,0);

		if(this.dialogType==1){
			drawDialog(c,currentText,dialogX,dialogImage);
		}

		else if(this.dialogType==21){
			int width=198;
			// The panel grows one line height per extra line. For example, 3 lines with fontHeight
			// 14 give 60+2*16 = 92, and y is 58.
			int height=60+(dialogLines.length-1)*(fontHeight+2);
			int y=(208-height)/2;
			drawPanel(c,(208-width)/2,y,width,height,0,-1);
			for(int line=0;line<dialogLines.length;line++){
				drawCenteredText(c,dialogLines[line],y+20+line*(fontHeight+2));
			}
		}

	}

	private final void handleMenuKey2(int key){
		switch(key){
		case 1: case 50:{
			// menuIndex wraps within 0..4. In mode 2, index 1 is stepped over in both directions,
			// which matches the hidden item in drawMenu.
			menuIndex--;
			// 该模式下跳过第二项
			if(this.gameMode2==2&&menuIndex==1){
				menuIndex--;
			}
			if(menuIndex<0){
				menuIndex=4;
			}
			break;
		}
		case 2: case 56:{
			menuIndex++;
			if(this.gameMode2==2&&menuIndex==1){
				menuIndex++;
			}
			if(menuIndex>4){
				menuIndex=0;
			}
			break;
		}
		case 5: case 6: case 53:{
			// backKey is set to 19 before dispatch so the sub-screens return to this menu.
			backKey=19;
			switch(menuIndex){
			case 0:{
				if(this.gameMode2==2){
					unloadState((byte)19);
					screen=100;
				}else{
					setState((byte)11);
				}
				break;
			}
			case 1:{
				this.cancelScene=19;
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
				backKey=19;
				screen=111;
				this.exitPrompt="是否退出";
				this.exitChoice=1;
				break;
			}}
			break;
		}
		case 7: {
			if(this.gameMode2==2){
				unloadState((byte)19);
				screen=100;
			}else{
				setState((byte)11);
			}
			break;
		}
		}
	}

	private final void drawMenu(Graphics c){
		drawMenuBackdrop(c);
		c.setClip(0,0,208,208);
		c.setColor(0);
		// Five rows of (height+2) are stacked so that they end 23 px above the bottom edge.
		int y=208-(menuImages[0].getHeight()+2)*5-23;
		int w=menuImages[0].getWidth();
		int h2=menuImages[0].getHeight();

		// 菜单
		int w3=menuImages[2].getWidth();
		// The label image is split into five equal rows, and row i is the text for item i.
		int h3=menuImages[2].getHeight()/5;
		for(int i=0;i<5;i++){
			// 该模式下隐藏第二项
			if(i!=1||this.gameMode2!=2){
				if(menuIndex==i){
					// 背景
					c.drawImage(menuImages[1],2,y+i*(h2+2),0);
					// 文字
					GraphicsUtil.drawClippedTransformedImage(c,menuImages[3],0,h3*i,w3,h3,0,2+((w-w3)/2),y+i*(h2+2)+(h2-h3)/2);
				}else{
					c.drawImage(menuImages[0],2,y+i*(h2+2),0);
					// 文字
					GraphicsUtil.drawClippedTransformedImage(c,menuImages[2],0,h3*i,w3,h3,0,2+((w-w3)/2),y+i*(h2+2)+(h2-h3)/2);
				}
			}
		}

	}

	private final void handleBackKey(int key){
		switch(key){
		case 7:{
			// A backKey of 1 goes through state 56 with confirmFlag set. Any other value is used
			// directly as the target state.
			if(backKey==1){
				this.confirmFlag=1;
				setState((byte)56);
			}
			// 其它状态返回
			else{
				setState(backKey);
			}
			break;
		}}
	}
}
