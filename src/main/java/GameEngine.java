/*
 * Runs the game's state machine on its own thread. start initialises the board, enters intro state
 * 100 and launches run; run then calls update every 25 ms while needsUpdate is set, and update
 * acts on the static lastKeyCode for the current state. run then repaints and waits for the paint,
 * and render draws whatever state is current. setState switches states and does each state's entry
 * work. suspend and resume stop and restart that loop work. High scores and the sound setting
 * persist in a record store through loadScores and saveScores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameEngine implements Runnable
{

	/**
	 * highScores must be allocated before loadScores copies into it. state keeps its default 0
	 * until start, so an early update takes update's default branch.
	 */
	public GameEngine(LegoBricksMIDlet legobricksmidlet, Display display1)
	{
		quitRequested = false;
		introStartTime = 0L;
		splashPending = true;
		confirmChoice = 0;
		menuItemCount = 4;
		updateEnabled = true;
		keyHandled = false;
		frameCountdown = -1;
		frameTime = 0L;
		loopStarted = false;
		midlet = legobricksmidlet;
		display = display1;
		board = new BrickBoard();
		gameView = new GameScreen(midlet, display, board, this);
		menuController = new MenuScreen(midlet, this);
		soundPlayer = new MusicPlayer();
		highScores = new int[5];
		loadScores();
		firstRun = true;
		needsUpdate = true;
	}

	/**
	 * The board is ready and stateStartTime is set before the thread starts, so run's first update
	 * and render already see a valid intro state.
	 */
	public void start()
	{
		board.initBoard();
		setState(100);
		level = 1;
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	public void resetBoard(int i)
	{
		gameView.resetTimer();
		board.reset();
		needsUpdate = true;
	}

	/**
	 * Every state change clears the view's animation tick and phase before the per-state setup, so
	 * each state's drawing starts from frame zero.
	 */
	public void setState(int newState)
	{
	    boolean firstTime = false;
		state = newState;
		gameView.animationTick = 0;
		gameView.animationPhase = 0;
		switch(newState)
		{
		case 100: // 'd'
			stateStartTime = GameScreen.currentMillis();
			break;

		// lastLevel 0 and lastScore -1 differ from the new level 1 and score 0, so the first
		// gameplay render sets scoreChanged and boardDirty and draws both.
		case 2: // '\002'
			level = 1;
			lastLevel = 0;
			resetBoard(level - 1);
			gameView.collectGarbageQuietly();
			gameView.loadSpriteSheet();
			gameView.currentFont = gameView.darkFont;
			score = 0;
			lastScore = -1;
			combo = 0;
			bonus = 0;
			forceRedraw = false;
			GameUtil.energy = 0;
			GameUtil.speed = 0;
			GameUtil.strength = 0;
			GameUtil.points = 0;
			gameView.redrawAll = true;
			break;

		// The current font is dropped and gc requested before the light font is set, the same swap
		// used wherever fonts change. The timestamp drives the blink in render.
		case 45: // '-'
			gameView.currentFont = null;
			System.gc();
			gameView.currentFont = gameView.lightFont;
			stateStartTime = GameScreen.currentMillis();
			confirmChoice = 0;
			break;

		// scorePending makes whichever of render or updateResultScreen runs first insert the
		// score, once.
		case 3:
			stateStartTime = GameScreen.currentMillis();
			scorePending = true;
			break;

		case 5: // '\005'
			menuController.optionIndex = 0;
			break;

		case 4: // '\004'
			quitRequested = true;
			break;

		// If either image fails to load, introStartTime keeps its earlier value, and render's exit
		// check uses that.
		case 6: // '\006'
			try
			{
				gameView.spriteSheet = null;
				System.gc();
				gameView.introFrame0 = Image.createImage("/mf0.png");
				gameView.introFrame1 = Image.createImage("/mf1.png");
				introStartTime = GameScreen.currentMillis();
			}
			catch(Exception exception) { }
			break;

		// Only the first menu entry skips collectGarbage and passes true to
		// menuController.activate; later entries collect first and pass false.
		case 1: // '\001'
			if(firstRun)
			{
				gameView.loadBackground();
				firstTime = true;
				firstRun = false;
			} else
			{
				gameView.collectGarbage();
				gameView.loadBackground();
			}
			menuController.activate(firstTime);
			timer = 0;
			menuCursor = 0;
			stateStartTime = GameScreen.currentMillis();
			break;
		}
	}

	/**
	 * Anchor 3 centres the first image on the 132x176 screen. The second is shown through a 120x22
	 * clip placed by its own size, so a 100-pixel-wide image starts at x (132-100)/2 = 16. The
	 * clip is restored before the text. Each step swallows its own exception, so a missing image
	 * does not stop the rest.
	 */
	public void drawSplash(Graphics g)
	{
		try
		{
			g.setColor(0);
			g.fillRect(0, 0, 132, 176);
			try
			{
				g.drawImage(gameView.introFrame0, 66, 88, 3);
			}
			catch(Exception exception) { }
			g.setClip((132 - gameView.introFrame1.getWidth()) / 2, (176 - gameView.introFrame1.getHeight()) / 2, 120, 22);
			try
			{
				g.drawImage(gameView.introFrame1, (132 - gameView.introFrame1.getWidth()) / 2, (176 - gameView.introFrame1.getHeight()) / 2, 0);
			}
			catch(Exception exception1) { }
			g.setClip(0, 0, 132, 176);
			gameView.drawTextCentered(g, "(c)2006 EXAMPLE", (132 - gameView.currentFont.measure("(c)2006 EXAMPLE")) / 2, 5);
			gameView.drawTextCentered(g, "STUDIO, Inc", (132 - gameView.currentFont.measure("STUDIO, Inc")) / 2, 18);
			gameView.drawTextCentered(g, "www.studio.example/", (132 - gameView.currentFont.measure("www.studio.example/")) / 2, 132);
			gameView.drawTextCentered(g, "game", (132 - gameView.currentFont.measure("game")) / 2, 152);
		}
		catch(Exception exception2) { }
	}

	public void render(Graphics g)
	{
		switch(state)
		{
		case 100: // 'd'
			drawIntro(g);
			break;

		case 3:
			long currentTime = GameScreen.currentMillis();
			if(scorePending)
			{
				insertScore();
				scorePending = false;
			}
			gameView.drawGameOver(g, (int)(currentTime - stateStartTime));
			break;

		// flag is true for the first 500 ms of each 1000 ms cycle. At 700 ms it is false, and once
		// past 1000 ms stateStartTime is reset, so the next frame shows it true again.
		case 45: // '-'
			boolean flag;
			long currentTime1 = GameScreen.currentMillis();
			flag = true;
			if(currentTime1 - stateStartTime > 500L)
				flag = false;
			if(currentTime1 - stateStartTime > 1000L)
				stateStartTime = currentTime1;
			gameView.drawConfirmDialog(g, flag, confirmChoice);
			break;

		case 6: // '\006'
			drawSplash(g);
			// Exits 4000ms after introStartTime. resume pushes this deadline back.
			if(introStartTime + 4000L < GameScreen.currentMillis())
				try
				{
					midlet.exitGame();
				}
				catch(Exception exception) { }
			break;

		case 1: // '\001'
			drawMainMenu(g);
			break;

		case 5: // '\005'
			gameView.drawInfoScreen(g, menuController);
			break;

		case 4: // '\004'
			drawPauseMenu(g);
			break;

		// Each flag is true when its value changed since the last gameplay render or forceRedraw
		// is set. The stored copies are then updated, so later frames redraw only what changed.
		case 2: // '\002'
			boolean scoreChanged = false;
			boolean anyDirty = false;
			boolean boardDirty = false;
			if(score != lastScore || forceRedraw)
				scoreChanged = true;
			if(board.spawnPending || forceRedraw)
				anyDirty = true;
			if(lastLevel != level || forceRedraw)
				boardDirty = true;
			lastLevel = level;
			lastScore = score;
			forceRedraw = false;
			gameView.drawGame(g, board, scoreChanged, anyDirty, boardDirty);
			break;
		}
	}

	/**
	 * Copies lastKeyCode into GameUtil.keyState, runs the handler for the current state, then
	 * clears the soft-key bits.
	 */
	public void update()
	{
		GameUtil.setKeyState(lastKeyCode);
		switch(state)
		{
		case 6: // '\006'
		default:
			keyHandled = false;
			break;

		case 100: // 'd'
			keyHandled = false;
			// Fonts load once, only after 4000 ms in the intro and only when all three intro
			// images have been released.
			if(splashPending && GameScreen.currentMillis() - stateStartTime > 4000L)
				if(gameView.introFrame0 == null && gameView.introFrame1 == null && gameView.legoBelow == null)
				{
					gameView.loadFonts();
					splashPending = false;
				}
			break;

		case 1: // '\001'
			keyHandled = false;
			menuController.handleKey(lastKeyCode);
			break;

		case 5: // '\005'
			keyHandled = false;
			updateHelpScreen();
			break;

		case 4: // '\004'
			keyHandled = false;
			updatePauseMenu(0);
			break;

		case 2: // '\002'
			keyHandled = false;
			updateGameplay();
			break;

		case 3:
			keyHandled = false;
			updateResultScreen();
			break;

		case 45: // '-'
			keyHandled = false;
			updateConfirmDialog();
			lastKeyCode = 0;
			break;
		}
		// Together the two masks clear bits 0 to 2. A keyState of 7 becomes 1 after the first and
		// 0 after the second, so soft-key flags last a single update.
		GameUtil.keyState &= ~6;
		GameUtil.keyState &= ~5;
	}

	/**
	 * A stateStartTime of 0 never ends the intro. Otherwise the splash is released and the menu
	 * entered once 8000 ms have passed.
	 */
	private void drawIntro(Graphics g)
	{
	    long now;
        now = GameScreen.currentMillis();
        gameView.drawSplash(g, now - stateStartTime);
        if(stateStartTime != 0L && now - stateStartTime > 8000L)
        {
            gameView.splash = null;
            System.gc();
            try
            {
                setState(1);
            }
            catch(Exception exception) { }
        }
	}

	/**
	 * Uses the same 500/1000 ms blink as the confirm dialog, and clears the animation tick after
	 * each draw.
	 */
	private void drawMainMenu(Graphics g)
	{
		boolean animationFlag = true;
		long currentTime = GameScreen.currentMillis();
		if(currentTime - stateStartTime > 500L)
			animationFlag = false;
		if(currentTime - stateStartTime > 1000L)
			stateStartTime = currentTime;
		gameView.drawMenu(g, menuController, animationFlag);
		gameView.animationTick = 0;
	}

	private void updateGameplay()
	{
		// State 4 is assigned directly rather than through setState, so its entry work is skipped,
		// and the board still updates this frame.
		if(lastKeyCode == -6)
			state = 4;
		board.update(this, lastKeyCode);
		score = Math.min(score, 9999999);
		// Past 100 ticks, each capped value steps up. Energy goes 0, 5, 10 and then stays at 10;
		// points reach 450 after ten steps; score gains 500 up to 9999999.
		if(timer > 100)
		{
			timer = 0;
			level++;
			GameUtil.energy+= 5;
			GameUtil.energy = Math.min(GameUtil.energy, 10);
			GameUtil.speed++;
			GameUtil.speed = Math.min(GameUtil.speed, 5);
			GameUtil.strength++;
			GameUtil.strength = Math.min(GameUtil.strength, 10);
			GameUtil.points+= 45;
			GameUtil.points = Math.min(GameUtil.points, 450);
			level = Math.min(level, 99);
			score = Math.min(score + 500, 9999999);
		}
	}

	/**
	 * Key -6 leaves for state 4 with the dark font. Keys 102 and 101 move optionIndex within 0 to
	 * 4.
	 */
	private void updateHelpScreen()
	{
		if(lastKeyCode == -6)
		{
			gameView.currentFont = null;
			System.gc();
			gameView.currentFont = gameView.darkFont;
			setState(4);
			quitRequested = true;
		}
		if(lastKeyCode == 102 && menuController.optionIndex < 4)
			menuController.optionIndex++;
		else
		if(lastKeyCode == 101)
		{
			menuController.optionIndex--;
			if(menuController.optionIndex < 0)
				menuController.optionIndex = 0;
		}
	}

	/**
	 * Keys 103 and 104 set confirmChoice to 1 and 0. Key -7 or 100 confirms: choice 0 returns to the
	 * pause menu and choice 1 opens high scores.
	 */
	private void updateConfirmDialog()
	{
		boolean selectedOption = false;
		if(lastKeyCode == 103)
			confirmChoice = 1;
		else
		if(lastKeyCode == 104)
			confirmChoice = 0;
		else
		if(lastKeyCode == -7 || lastKeyCode == 100)
			selectedOption = true;
		// Font swap before either target state, as in setState's confirm case.
		if(lastKeyCode != -7 || lastKeyCode != 100)
		{
			if(selectedOption)
			{
				gameView.currentFont = null;
				System.gc();
				gameView.currentFont = gameView.darkFont;
				if(confirmChoice == 0)
				{
					quitRequested = true;
					setState(4);
				} else
				if(confirmChoice == 1)
					setState(3);
			}
		}
	}

	/**
	 * Saving happens only when score reaches the lowest table entry. With 50,40,30,20,10 and score
	 * 25, the table becomes 50,40,30,25,20 and is saved. With score 5 nothing is inserted and 5 <
	 * 10, so nothing is saved.
	 */
	private void updateResultScreen()
	{
		if(scorePending)
		{
			insertScore();
			scorePending = false;
		}
		if(lastKeyCode == -7 || lastKeyCode == 100)
		{
			System.gc();
			if(score >= highScores[4])
				saveScores();
			setState(1);
			menuController.state = 0;
		}
	}

	/**
	 * Writes score into the first entry strictly below it and shifts later entries down through
	 * carry, dropping the last. For example, 50,40,30,20,10 with 35 gives 50,40,35,30,20. A tie
	 * goes after the equal entry, and a score above none leaves the table as it is.
	 */
	private void insertScore()
	{
		boolean inserted = false;
		int carry = 0;
		for(int i = 0; i < 5; i++)
			if(!inserted)
			{
				if(score > highScores[i])
				{
					inserted = true;
					carry = highScores[i];
					highScores[i] = score;
				}
			} else
			{
				int tmp = highScores[i];
				highScores[i] = carry;
				carry = tmp;
			}
	}

	/**
	 * Stops music if sound is on and clears needsUpdate, so run skips update and repaint until
	 * resume sets it again.
	 */
	public void suspend()
	{
		BrickBoard.forceDrop = false;
		needsUpdate = false;
		if(GameUtil.soundOn)
			soundPlayer.stop();
	}

	/**
	 * run calls this three frames after resume. Music plays only when sound is on and state is 5,
	 * 4, 45, 3 or 2, or state is 1 while menuController.state is not 5.
	 */
	public void resumeAudio()
	{
		if(board.current != null)
			gameView.redrawAll = false;
		if(GameUtil.soundOn)
			if(state == 5  || state == 4 || state == 45 || state == 3 || menuController.state != 5 && state == 1 || state == 2)
				soundPlayer.play();
	}

	/**
	 * Light top and left edges with dark bottom and right edges outline a (w+1) by (h+1) box.
	 */
	private void drawBorder(Graphics g, int x, int y, int w, int h)
	{
		g.setColor(0xaaaaaa);
		g.drawLine(x, y, x + w, y);
		g.drawLine(x, y, x, y + h);
		g.setColor(0x555555);
		g.drawLine(x, y + h, x + w, y + h);
		g.drawLine(x + w, y, x + w, y + h);
	}

	public void drawPauseMenu(Graphics g)
	{
		int spacing = 2;
		int centerX = 66;
		int centerY = 88;
		centerY-= 4;
		int menuWidth = 66;
		int menuWidth2 = Math.max(menuWidth, 100);
		// itemHeight is 18 and menuWidth2 is 100, so menuX is 16. menuY starts at 84 - 56/2 + 2 =
		// 58.
		int itemHeight = (10 + spacing + spacing) + spacing + spacing;
		int menuX = (132 - menuWidth2) / 2;
		int menuY = (centerY - (menuItemCount * (10 + spacing + spacing)) / 2) + spacing;
		// The border is sized for four 18-pixel rows, 73 pixels tall including its edge.
		drawBorder(g, menuX - 1, menuY - 1, menuWidth2 + 1, itemHeight * menuItemCount + 1);
		for(int i = 0; i < menuItemCount; i++)
		{
			g.setColor(0xbcfaff);
			g.fillRect(menuX, menuY, menuWidth2, itemHeight);
			if(menuCursor == i)
			{
				g.setColor(0x232765);
				g.drawRect(menuX + spacing - 1, menuY + spacing - 1, menuWidth2 - spacing * 2 + 1, itemHeight - spacing * 2 + 1);
				g.setColor(0xffffff);
				g.fillRect(menuX + spacing, menuY + spacing, menuWidth2 - spacing * 2, itemHeight - spacing * 2);
			}
			int centerY2 = menuY + (spacing + spacing);
			if(i == 3)
				gameView.drawTextAligned(g, "sair", 66, centerY2 - 1, 1);
			else
			if(i == 2)
				gameView.drawTextAligned(g, "ajuda", 66, centerY2 - 1, 1);
			else
			if(i == 1)
			{
				String str = "desl.";
				if(GameUtil.soundOn)
					str = "liga";
				gameView.drawTextAligned(g, "som " + str, 66, centerY2 - 1, 1);
			} else
			{
				gameView.drawTextAligned(g, "continuar", 66, centerY2 - 1, 1);
			}
			// Each row advances 4 + 14 = 18 pixels, equal to itemHeight, so the rows at 58, 76, 94
			// and 112 touch.
			menuY = centerY2 + (10 + spacing + spacing);
		}

		g.setColor(0, 115, 37);
		g.fillRect(105, 148, 20, 6);
		g.setColor(0, 116, 37);
		g.fillRect(0, 159, 132, 18);
		g.setColor(0, 0, 0);
		// Copies a 23x5 region at (158,120) of the sprite sheet to (3,165).
		GameUtil.drawClipped(g, gameView.spriteSheet, 158, 120, 23, 5, 0, 3, 165, 0);
		if(state == 5)
		{
			gameView.currentFont = null;
			System.gc();
			gameView.currentFont = gameView.darkFont;
		}
	}

	/**
	 * Keys -7 and 100 act on the cursor item, and -6 resumes. Keys 101 and 102 move the cursor
	 * with wraparound, so moving up from 0 reaches 3. Movement and activation share one
	 * else-chain, so a key never does both.
	 */
	private void updatePauseMenu(int key)
	{
		boolean resume = false;
		boolean advance = false;
		boolean dirty = false;
		if(lastKeyCode == -7 || lastKeyCode == 100)
		{
			advance = true;
			dirty = true;
		}
		if(lastKeyCode == -6)
			resume = true;
		if(lastKeyCode == 101)
		{
			dirty = true;
			menuCursor--;
			if(menuCursor < 0)
				menuCursor = menuItemCount - 1;
		} else
		if(lastKeyCode == 102)
		{
			dirty = true;
			menuCursor++;
			if(menuCursor >= menuItemCount)
				menuCursor = 0;
		} else
		if(advance)
			if(menuCursor == 1)
			{
				GameUtil.soundOn = !GameUtil.soundOn;
				if(GameUtil.soundOn)
					soundPlayer.play();
				else
					soundPlayer.stop();
			} else
			if(menuCursor == 2)
			{
				gameView.currentFont = null;
				System.gc();
				gameView.currentFont = gameView.lightFont;
				setState(5);
			} else
			if(menuCursor == 3)
				setState(45);
			else
				resume = true;
		// Resuming sets state 2 directly and forces a full redraw of the game screen.
		if(resume)
		{
			state = 2;
			forceRedraw = true;
			gameView.redrawAll = true;
		}
		lastKey = key;
		// A confirm or movement key, but not -6, restarts music when the midlet is flagged paused,
		// and clears that flag.
		if(midlet.paused && dirty)
		{
			if(GameUtil.soundOn)
				soundPlayer.play();
			midlet.paused = false;
		}
	}

	// Record 1 holds five high scores followed by the sound setting.
	public void loadScores()
	{
		// Scores are read into a local array and copied only after a full read. A failed read
		// returns early with highScores unchanged and sound on; an empty store yields zeros and
		// sound on.
		RecordStore rs = null;
		boolean sound = true;
		int scores[] = new int[5];
		for(int i = 0; i < 5; i++)
			scores[i] = 0;

		try
		{
			rs = RecordStore.openRecordStore("PBRecords", true);
			if(rs.getNumRecords() != 0)
			{
				byte data[] = rs.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				for(int i = 0; i < 5; i++)
					scores[i] = dis.readInt();

				sound = dis.readBoolean();
				dis.close();
				bais.close();
			}
		}
		catch(Exception e)
		{
			GameUtil.soundOn = true;
			e.printStackTrace();
			return;
		}
		finally
		{
			try
			{
				if(rs != null)
					rs.closeRecordStore();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		for(int i = 0; i < 5; i++)
			highScores[i] = scores[i];

		GameUtil.soundOn = sound;
	}

	/**
	 * Deleting first means setRecord finds no record 1 in the fresh store and throws, so addRecord
	 * stores the data as the store's first record, ID 1. Fields are written in the order
	 * loadScores reads them.
	 */
	public void saveScores()
	{
		RecordStore rs = null;
		try
		{
			try
			{
				// A missing store makes delete throw; that is printed and ignored.
				RecordStore.deleteRecordStore("PBRecords");
			}
			catch(Exception exception1)
			{
				exception1.printStackTrace();
			}
			rs = RecordStore.openRecordStore("PBRecords", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for(int i = 0; i < 5; i++)
				dos.writeInt(highScores[i]);

			dos.writeBoolean(GameUtil.soundOn);
			dos.flush();
			byte data[] = baos.toByteArray();
			try
			{
				rs.setRecord(1, data, 0, data.length);
			}
			catch(Exception e)
			{
				rs.addRecord(data, 0, data.length);
			}
			dos.close();
			baos.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs != null)
					rs.closeRecordStore();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void resume()
	{
		// Setting resumePending makes run call resumeAudio a few frames later.
		if(!GameScreen.resumePending)
			GameScreen.resumePending = true;
		if(state == 6)
		{
			introStartTime = GameScreen.currentMillis();
			needsUpdate = true;
			return;
		}
		needsUpdate = true;
		// Resuming during play drops into the pause menu state directly.
		if(state == 2)
		{
			quitRequested = true;
			state = 4;
		} else
		if(state == 100)
			stateStartTime = GameScreen.currentMillis() - (GameScreen.introPhase - 1) * 2000;
		else
		if(state == 4)
			quitRequested = true;
	}

	/**
	 * Loads images and loops until running is false. With updateEnabled false, a pass skips the
	 * frame work but still sleeps 25 ms. Any Throwable from the frame work is swallowed, so the
	 * loop continues.
	 */
	public void run()
	{
		gameView.loadImages();
		loopStarted = true;
		do
		{
			if(!running)
				break;
			if(needsUpdate)
			{
				if(updateEnabled)
					try
					{
						long startTime = GameScreen.currentMillis();
						update();
						frameTime = GameScreen.currentMillis() - startTime;
						// A key is kept for the next frame only if a handler set keyHandled.
						if(!keyHandled)
							lastKeyCode = 0;
						gameView.repaint();
						gameView.serviceRepaints();
						if(GameScreen.resumePending)
						{
							GameScreen.resumePending = false;
							// Set to 3 on frame N, this reaches 0 on frame N+3. resumeAudio runs
							// then, and the countdown ends at -1.
							frameCountdown = 3;
						}
						if(frameCountdown != -1)
						{
							if(frameCountdown == 0)
								resumeAudio();
							frameCountdown--;
						}
					}
					catch(Throwable throwable) { }
				try
				{
					Thread.sleep(25L);
				}
				catch(Exception exception) { }
			}
		} while(true);
	}

    private LegoBricksMIDlet midlet;
    private Display display;
    public GameScreen gameView;
    private BrickBoard board;
    public MenuScreen menuController;
    public MusicPlayer soundPlayer;
    /**
     * Volatile so that writes from suspend and resume on other threads reach run's loop.
     */
    private volatile boolean needsUpdate;
    public boolean running;
    private boolean forceRedraw;
    public int level;
    public int lastLevel;
    public int score;
    public int lastScore;
    public int combo;
    public int bonus;
    public int state;
    public long stateStartTime;
    public int timer;
    public boolean firstRun;
    private int lastKey;
    public int highScores[];
    private boolean scorePending = true;
    public Thread thread;
	
    public long introStartTime;
    public boolean quitRequested;
    /**
     * Static and written outside the engine; update reads it, and run clears it after each frame.
     */
    public static int lastKeyCode = 0;
    public boolean splashPending;
    public int confirmChoice;
    private int menuItemCount;
    private int menuCursor;
    public boolean updateEnabled;
    public boolean keyHandled;
    /**
     * -1 means no countdown is active.
     */
    public int frameCountdown;
    public static boolean paused = false;
    public long frameTime;
    public boolean loopStarted;
}
