/*
 * Static state shared across the game: key flags, stat counters and the sound setting. setKeyState
 * merges a key code with GameScreen's pending soft-key flags, drawClipped copies part of an image,
 * and randomInt gives bounded random values.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtil
{

	public GameUtil()
	{
	}

	/**
	 * Soft-key flags are ORed in as 6 and 5, so both together give 7. GameScreen's flags are
	 * cleared on each call, so each press counts once.
	 */
	public static void setKeyState(int state)
	{
		prevKeyState = keyState;
		keyState = state;
		if(GameScreen.leftSoftKeyDown || GameScreen.pendingActionA)
			keyState|= 6;
		if(GameScreen.rightSoftKeyDown || GameScreen.pendingActionB)
			keyState|= 5;
		GameScreen.pendingActionA = false;
		GameScreen.pendingActionB = false;
		GameScreen.leftSoftKeyDown = false;
		GameScreen.rightSoftKeyDown = false;
	}

	// Draws a width x height region of the image at (destX, destY) through a temporary clip.
	public static void drawClipped(Graphics g, Image sourceImage, int srcX, int srcY, int width, int height, int flags, int destX, int destY, int anchor)
	{
		int savedX = g.getClipX();
		int savedY = g.getClipY();
		int savedW = g.getClipWidth();
		int savedH = g.getClipHeight();
		g.setClip(destX, destY, width, height);
		// Offsetting the whole image by srcX and srcY places the wanted region exactly inside the
		// clip.
		g.drawImage(sourceImage, destX - srcX, destY - srcY, 0);
		g.setClip(savedX, savedY, savedW, savedH);
	}

	public static int randomInt(int i)
	{
		return Math.abs(random.nextInt()) % i;
	}

	public static Random random = new Random();
	public static boolean soundSelection;
	public static int energy;
	public static int speed;
	public static int strength;
	public static int points;
	public static boolean soundOn = true;
	public static int counter = 0;
	public static int bonusCount = 0;
	public static int keyState;
	public static int prevKeyState;
	public static int leftSoftKey;
	public static int rightSoftKey;

}
