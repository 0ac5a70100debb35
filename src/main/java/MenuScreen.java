/**
 * Runs the game's menu as a small state machine: activate picks the starting screen, and handleKey
 * sends each key to the handler for the current state. Handlers read the key code from
 * GameEngine.lastKeyCode; the key argument is only compared with lastKey to ignore repeats when
 * moving the main cursor. They update state, menuIndex and optionIndex, write the sound flags in
 * GameUtil, and leave the menu by calling game.setState with 2 to start play or 6 after the exit
 * prompt. The help and about texts are built once in the constructor, and optionIndex is clamped
 * to their last indexes, 4 and 2.
 */
public class MenuScreen
{
	/**
	 * State codes: 0 main menu, 1 high scores, 2 and 5 the two-choice sound screens, 3 help, 4
	 * about, 6 the exit prompt.
	 */
	private LegoBricksMIDlet midlet;
	/**
	 * Shared with the engine: used to change its state, reach its soundPlayer and adjust its
	 * stateStartTime.
	 */
	private GameEngine game;
	private long lastTime;
	public byte state;
	/**
	 * Main menu cursor (0 to 4) in state 0, but the 0/1 choice on the sound and exit screens;
	 * leaving a sub-screen puts it back on the item that opened it.
	 */
	public byte menuIndex;
	/**
	 * Cursor saved when the exit prompt opens, restored if the prompt is declined.
	 */
	public byte savedMenuIndex;
	/**
	 * Key from the previous handleKey call, so a held key moves the main cursor only once.
	 */
	private int lastKey;
	/**
	 * Page index on the help and about screens, reset to 0 whenever either opens.
	 */
	public byte optionIndex;
	public StringBuffer[] aboutLines;
	public StringBuffer[] helpLines;

	public MenuScreen(LegoBricksMIDlet midlet, GameEngine game)
	{
		this.midlet = midlet;
		this.game = game;
		this.helpLines = new StringBuffer[5];
		this.aboutLines = new StringBuffer[3];
		this.helpLines[0] = new StringBuffer();
		this.helpLines[0].append("Conforme os Blocos LEGO caem do topo da tela, gire e posicione eles para criar linhas de tr\u00eas ou mais blocos da mesma cor. Os Blocos ir\u00e3o cair mais rapidamente");

		this.helpLines[1] = new StringBuffer();
		this.helpLines[1].append(" conforme novos n\u00edveis forem atingidos. Cuidado com blocos com linhas horizontais ou verticais. Quando acionados eles destruir\u00e3o os blocos que");

		this.helpLines[2] = new StringBuffer();
		this.helpLines[2].append("estiverem verticais ou horizontais a ele. Os blocos de GELO ir\u00e3o congelar a linha na qual forem posicionados e descongelar lentamente.");

		this.helpLines[3] = new StringBuffer();
		this.helpLines[3].append("Controles Use as teclas de navega\u00e7\u00e3o ou as teclas 2, 4, 6 e 8 para mover e girar os blocos que caem. Pause a partida apertando a tecla virtual direita.");

		this.helpLines[4] = new StringBuffer();
		this.helpLines[4].append("Aperte a tecla virtual esquerda ou a tecla central de navega\u00e7\u00e3o para selecionar as op\u00e7\u00f5es no menu de pausa.");

		this.aboutLines[0] = new StringBuffer();
		this.aboutLines[0].append("O jogo de celular LEGO Bricks \u00e9 publicado pela BRIGHTPATH sob licen\u00e7a da Kestrel Licensing Corp. e Redfern Studios Corp.");

		this.aboutLines[1] = new StringBuffer();
		this.aboutLines[1].append("(C)2006 BRIGHTPATH GAMES Corp. HELP@BRIGHTPATH.EXAMPLE WWW.BRIGHTPATH.EXAMPLE LEGO, o logo LEGO e a Minifigura s\u00e3o ");
		// Kept if the property lookup throws.
		String str = "1.3.1";
		try
		{
			str = midlet.getAppProperty("MIDlet-Version");
		}
		catch (Exception exception)
		{
		}
		this.aboutLines[2] = new StringBuffer();
		this.aboutLines[2].append("marcas comerciais do The LEGO Group. (C)2006 The LEGO Group. Vers\u00e3o " + str + " ");

	}

	/**
	 * On the first call the state is 5 and the engine's view timer is reset; on later calls the
	 * main menu opens. Either way the cursor starts at 0.
	 */
	public void activate(boolean firstTime)
	{
		// State 5 is the sound screen shown on the first entry; it applies its choice
		// immediately and returns to main menu item 0.
		this.lastTime = GameScreen.currentMillis();
		if (firstTime)
		{
			this.game.gameView.resetTimer();
			this.menuIndex = ((byte) 0);
			this.state = 5;
		}
		else
		{
			this.menuIndex = ((byte) 0);
			this.state = ((byte) 0);
		}
	}

	public void handleKey(int key)
	{
		switch (this.state)
		{
		case 0:
			handleMenuKey(key);
			break;
		case 1:
			handleHighScoresKey(key);
			break;
		case 2: // fall through
		case 5:
			handleSoundKey(key);
			break;
		case 3:
			handleHelpKey(key);
			break;
		case 4:
			handleAboutKey(key);
			break;
		case 6:
			handleExitKey(key);
		}
		// Stored after dispatch so the handler still compares against the previous key.
		this.lastKey = key;
	}

	private void handleMenuKey(int key)
	{
		// Set when the cursor moves, which lets a move end the midlet's pause below.
		int flag = 0;
		// -7 or 100 confirms the highlighted entry; -6 opens the exit prompt.
		if ((GameEngine.lastKeyCode == -7) || (GameEngine.lastKeyCode == 100))
		{
			switch (this.menuIndex)
			{
			case 0:
				// Leaves the menu to start play and resets the four GameUtil counters to zero.
				this.game.setState((byte) 2);
				GameUtil.energy = 0;
				GameUtil.energy = Math.min(GameUtil.energy, 10);
				GameUtil.speed = 0;
				GameUtil.speed = Math.min(GameUtil.speed, 5);
				GameUtil.strength = 0;
				GameUtil.strength = Math.min(GameUtil.strength, 10);
				GameUtil.points = 0;
				GameUtil.points = Math.min(GameUtil.points, 450);
				break;
			case 1:
				this.state = ((byte) 1);
				break;
			case 2:
				this.state = ((byte) 2);
				// Opens the sound screen on the current setting: sound on gives choice 1, off
				// gives 0.
				GameUtil.soundSelection = GameUtil.soundOn;
				this.menuIndex = ((byte) (GameUtil.soundOn ? 1 : 0));
				break;
			case 3:
				this.state = ((byte) 3);
				this.optionIndex = ((byte) 0);
				break;
			case 4:
				this.state = ((byte) 4);
				this.optionIndex = ((byte) 0);
				break;
			case 5:
				this.savedMenuIndex = this.menuIndex;
				this.state = ((byte) 6);
				this.menuIndex = ((byte) 0);
			}
		}
		else if (GameEngine.lastKeyCode == -6)
		{
			// The prompt starts on choice 0, which returns to this saved item.
			this.savedMenuIndex = this.menuIndex;
			this.state = ((byte) 6);
			this.menuIndex = ((byte) 0);
		}
		else if ((GameEngine.lastKeyCode == 101) &&
		    (key != this.lastKey))
		{
			flag = 1;
			// Wraps around: 0 minus 1 gives -1, so the cursor goes to 4; moving down from 4 gives
			// 5, which wraps to 0.
			this.menuIndex = ((byte) (this.menuIndex - 1));
			if (this.menuIndex < 0)
			{
				this.menuIndex = ((byte) 4);
			}
			// Backdates stateStartTime by 500 from the current time.
			this.game.stateStartTime =
			    (GameScreen.currentMillis() - 500L);
		}
		else if ((GameEngine.lastKeyCode == 102) &&
		    (key != this.lastKey))
		{
			flag = 1;
			this.menuIndex = ((byte) (this.menuIndex + 1));
			if (this.menuIndex >= 5)
			{
				this.menuIndex = ((byte) 0);
			}
			this.game.stateStartTime =
			    (GameScreen.currentMillis() - 500L);
		}
		// Any cursor move while paused clears the pause and restarts the sound player if sound is
		// on.
		if ((this.midlet.paused) && (flag != 0))
		{
			if (GameUtil.soundOn)
			{
				this.game.soundPlayer.play();
			}
			this.midlet.paused = false;
		}
	}

	private void handleHighScoresKey(int key)
	{
		if (GameEngine.lastKeyCode == -6)
		{
			// Back to the main menu with the cursor on item 1, the item that opened this screen.
			this.state = ((byte) 0);
			this.menuIndex = ((byte) 1);
		}
	}

	private void handleHelpKey(int key)
	{
		if (GameEngine.lastKeyCode == -6)
		{
			this.state = ((byte) 0);
			this.menuIndex = ((byte) 3);
		}
		else if (GameEngine.lastKeyCode == 102)
		{
			// Five help lines give pages 0 to 4, so a sixth press stays at 4.
			this.optionIndex = ((byte) (this.optionIndex + 1));
			// Help and about pages clamp at their ends instead of wrapping.
			if (this.optionIndex >= 4)
			{
				this.optionIndex = ((byte) 4);
			}
		}
		else if (GameEngine.lastKeyCode == 101)
		{
			this.optionIndex = ((byte) (this.optionIndex - 1));
			if (this.optionIndex < 0)
			{
				this.optionIndex = ((byte) 0);
			}
		}
	}

	private void handleAboutKey(int key)
	{
		if (GameEngine.lastKeyCode == -6)
		{
			this.state = ((byte) 0);
			this.menuIndex = ((byte) 4);
		}
		else if (GameEngine.lastKeyCode == 102)
		{
			this.optionIndex = ((byte) (this.optionIndex + 1));
			if (this.optionIndex >= 2)
			{
				this.optionIndex = ((byte) 2);
			}
		}
		else if (GameEngine.lastKeyCode == 101)
		{
			this.optionIndex = ((byte) (this.optionIndex - 1));
			if (this.optionIndex < 0)
			{
				this.optionIndex = ((byte) 0);
			}
		}
	}

	private void handleSoundKey(int key)
	{
		// 104 picks choice 0 (sound off) and 103 picks choice 1 (sound on). Only soundSelection
		// changes until the choice is applied.
		if (GameEngine.lastKeyCode == 104)
		{
			this.menuIndex = ((byte) 0);
			GameUtil.soundSelection = false;
			this.game.stateStartTime =
			    (GameScreen.currentMillis() - 500L);
		}
		else if (GameEngine.lastKeyCode == 103)
		{
			this.menuIndex = ((byte) 1);
			GameUtil.soundSelection = true;
			this.game.stateStartTime =
			    (GameScreen.currentMillis() - 500L);
		}
		// On the first-run screen every key applies the choice to soundOn at once, and confirming
		// goes to main menu item 0. On screen 2 the choice applies only on confirm, and -6 returns
		// to item 2 with soundOn unchanged.
		if (this.state == 5)
		{
			GameUtil.soundOn = GameUtil.soundSelection;
			if ((GameEngine.lastKeyCode == -7) || (GameEngine.lastKeyCode == 100))
			{
				this.state = ((byte) 0);
				this.menuIndex = ((byte) 0);
				if (GameUtil.soundOn)
				{
					this.game.soundPlayer.play();
				}
				else
				{
					this.game.soundPlayer.stop();
				}
			}
		}
		else if ((GameEngine.lastKeyCode == -7) || (GameEngine.lastKeyCode == 100))
		{
			GameUtil.soundOn = GameUtil.soundSelection;
			this.state = ((byte) 0);
			this.menuIndex = ((byte) 2);
			if (GameUtil.soundOn)
			{
				this.game.soundPlayer.play();
			}
			else
			{
				this.game.soundPlayer.stop();
			}
		}
		else if (GameEngine.lastKeyCode == -6)
		{
			this.state = ((byte) 0);
			this.menuIndex = ((byte) 2);
		}
	}

	private void handleExitKey(int key)
	{
		// Same 104/103 choice keys as the sound screen, but stateStartTime is set to the current
		// time rather than backdated.
		if (GameEngine.lastKeyCode == 104)
		{
			this.menuIndex = ((byte) 0);
			this.game.stateStartTime =
			    GameScreen.currentMillis();
		}
		else if (GameEngine.lastKeyCode == 103)
		{
			this.menuIndex = ((byte) 1);
			this.game.stateStartTime =
			    GameScreen.currentMillis();
		}
		if ((GameEngine.lastKeyCode == -7) || (GameEngine.lastKeyCode == 100))
		{
			// Choice 0 returns to the saved cursor; choice 1 stops the sound and hands the engine
			// state 6.
			if (this.menuIndex == 0)
			{
				this.state = ((byte) 0);
				this.menuIndex = this.savedMenuIndex;
			}
			else
			{
				this.game.soundPlayer.stop();
				this.game.setState((byte) 6);
			}
		}
	}
}
