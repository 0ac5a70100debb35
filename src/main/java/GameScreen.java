/*
 * Draws a brick-board game on a full-screen 132 x 176 MIDP canvas, covering the timed intro
 * splash, the front-end menus, the game-over panel and the in-game board with its side bars. It
 * also turns key events into codes on the GameEngine. paint clears the engine's updateEnabled
 * flag, lets the engine render, and in state 2 draws the three active pieces over the board.
 * drawGame builds the HUD from sprite-sheet regions and keeps the 8 x 14 board in a 64 x 112
 * offscreen image. That image is rebuilt only while redrawAll is set. Images and fonts are loaded
 * by the load methods, which must run before the drawing methods that use them, and all text
 * drawing shares one StringBuffer.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas {
   /**
    * Owner MIDlet; showNotify calls its resumeGame.
    */
   private LegoBricksMIDlet midlet;
   private Display display;
   /**
    * Engine whose state, score, level, timer and high scores drive every drawing method here, and
    * which receives the key codes.
    */
   private GameEngine gameState;
   private BrickBoard board;
   public Image spriteSheet;
   public Image background;
   public Image splash;
   public Image introFrame0;
   public Image introFrame1;
   public Image reflection;
   public Image legoBelow;
   private int tickCount;
   private boolean started;
   private long startTime;
   public int animationTick;
   public int animationPhase;
   /**
    * Per-phase tables for the animated cell frames, filled by initTileTables and indexed by a
    * cell's phase in drawBoard. Each frame has a sprite-sheet source rectangle plus a draw offset.
    */
   public short[] frameX;
   public short[] frameY;
   public byte[] frameWidth;
   public byte[] frameHeight;
   public byte[] offsetX;
   public byte[] offsetY;
   public BitmapFont currentFont;
   public BitmapFont lightFont;
   public BitmapFont darkFont;
   /**
    * Reused by drawText, drawTextAligned, drawTextCentered and drawNumber, so text drawing does
    * not allocate a new buffer per call.
    */
   private StringBuffer textBuffer;
   /**
    * Set to 1 only from the Cheat-Enabled application property. While it is 1, key '9' sets the
    * timer to 101.
    */
   public int cheatEnabled;
   public final int menuStartY;
   public final int menuItemHeight;
   public String[] menuItems;
   public Graphics cachedGraphics;
   public Image offscreenImage;
   /**
    * Intro step, starting at 1 and set to 2, 3 or 4 by drawSplash as elapsed time crosses 2, 4 and
    * 6 seconds.
    */
   public static int introPhase;
   public int backgroundHeight;
   /**
    * While true, drawGame rebuilds the offscreen board. drawBoard sets it again whenever an
    * animated or flagged cell remains.
    */
   public boolean redrawAll;
   public Graphics bufferGraphics;
   /**
    * Makes drawGame repaint the side bars and queued pieces even when drawSides is false. Cleared
    * once they are drawn.
    */
   public boolean redrawHud;
   public boolean pendingRepaint;
   public final int menuCount;
   public static boolean resumePending;
   public static boolean pendingActionA;
   public static boolean pendingActionB;
   public static boolean rightSoftKeyDown;
   public static boolean leftSoftKeyDown;
   public boolean visible;

   public GameScreen(LegoBricksMIDlet midlet, Display display, BrickBoard board, GameEngine gameState) {
      this.cheatEnabled = 0;
      // Menu row y is menuStartY + item * menuItemHeight + 24, so item 0 sits at 67 and item 4 at
      // 119.
      this.menuStartY = 43;
      this.menuItemHeight = 13;
      this.menuItems = (new String[] {"jogar partida", "recordes", "op\u00e7\u00f5es", "ajuda", "sobre"});
      this.cachedGraphics = null;
      this.backgroundHeight = 0;
      this.redrawAll = true;
      this.pendingRepaint = false;
      this.menuCount = 5;
      this.visible = true;
      // Switches the canvas to full-screen mode, which the fixed 132 x 176 layout below relies on.
      this.setFullScreenMode(true);
      this.midlet = midlet;
      this.display = display;
      this.gameState = gameState;
      this.board = board;
      // The frame tables must exist before drawBoard first reads them.
      this.initTileTables();
      this.initSoftKeys();
      this.textBuffer = new StringBuffer();

      try {
         // If the property is absent, getAppProperty returns null and parseInt throws
         // NumberFormatException. The catch then leaves cheatEnabled at 0, and any non-numeric
         // value is handled the same way.
         this.cheatEnabled = Integer.parseInt(midlet.getAppProperty("Cheat-Enabled"));
      } catch (Exception ex) {
         ;
      }

   }

   public void paint(Graphics graphics) {
      if (this.gameState.loopStarted) {
         // The flag stays false for the whole paint and is set back to true at the end, but only
         // when loopStarted is true.
         this.gameState.updateEnabled = false;
         if (this.gameState.quitRequested) {
            // A quit request forces a full redraw of score, sides and level, and is then cleared
            // so that the next paint goes back to the engine's render.
            this.drawGame(graphics, this.board, true, true, true);
            this.gameState.quitRequested = false;
         } else {
            this.gameState.render(graphics);
            if (this.gameState.state == 2) {
               // Once the board has been fully redrawn, the tiles of current, pieceSecond and
               // pieceThird are drawn over it. Each goes at board origin (36, 29) plus 8 px per
               // column and per row.
               if (!this.redrawAll) {
                  if (this.board.current != null) {
                     // The tile is the 8 x 8 sprite at x = 8 * type on row 160. Bit 8 of height
                     // adds the overlay at x 80, or else bit 16 adds the one at x 88. For example,
                     // type 3 at column 2, row 5 is drawn from (24, 160) to screen (52, 69).
                     GameUtil.drawClipped(graphics, this.spriteSheet, 0 + 8 * this.board.current.type, 160, 8, 8, 0, 36 + this.board.current.column * 8, 29 + this.board.current.row * 8, 0);
                     if ((this.board.current.height & 8) != 0) {
                        GameUtil.drawClipped(graphics, this.spriteSheet, 80, 160, 8, 8, 0, 36 + this.board.current.column * 8, 29 + this.board.current.row * 8, 0);
                     } else if ((this.board.current.height & 16) != 0) {
                        GameUtil.drawClipped(graphics, this.spriteSheet, 88, 160, 8, 8, 0, 36 + this.board.current.column * 8, 29 + this.board.current.row * 8, 0);
                     }
                  }

                  if (this.board.pieceSecond != null) {
                     GameUtil.drawClipped(graphics, this.spriteSheet, 0 + 8 * this.board.pieceSecond.type, 160, 8, 8, 0, 36 + this.board.pieceSecond.column * 8, 29 + this.board.pieceSecond.row * 8, 0);
                     if ((this.board.pieceSecond.height & 8) != 0) {
                        GameUtil.drawClipped(graphics, this.spriteSheet, 80, 160, 8, 8, 0, 36 + this.board.pieceSecond.column * 8, 29 + this.board.pieceSecond.row * 8, 0);
                     } else if ((this.board.pieceSecond.height & 16) != 0) {
                        GameUtil.drawClipped(graphics, this.spriteSheet, 88, 160, 8, 8, 0, 36 + this.board.pieceSecond.column * 8, 29 + this.board.pieceSecond.row * 8, 0);
                     }
                  }

                  if (this.board.pieceThird != null) {
                     GameUtil.drawClipped(graphics, this.spriteSheet, 0 + 8 * this.board.pieceThird.type, 160, 8, 8, 0, 36 + this.board.pieceThird.column * 8, 29 + this.board.pieceThird.row * 8, 0);
                     if ((this.board.pieceThird.height & 8) != 0) {
                        GameUtil.drawClipped(graphics, this.spriteSheet, 80, 160, 8, 8, 0, 36 + this.board.pieceThird.column * 8, 29 + this.board.pieceThird.row * 8, 0);
                     } else if ((this.board.pieceThird.height & 16) != 0) {
                        GameUtil.drawClipped(graphics, this.spriteSheet, 88, 160, 8, 8, 0, 36 + this.board.pieceThird.column * 8, 29 + this.board.pieceThird.row * 8, 0);
                     }
                  }
               }
            }
         }

         this.gameState.updateEnabled = true;
      }
   }

   public void drawText(Graphics graphics, String text, int x, int y) {
      // Clears the shared buffer first so text from an earlier call is not drawn again. Anchor 4
      // is passed to the font.
      this.textBuffer.setLength(0);
      this.textBuffer.append(text);
      this.currentFont.drawString(graphics, this.textBuffer, x, y, 4);
   }

   public void drawTextAligned(Graphics graphics, String text, int x, int y, int anchor) {
      this.textBuffer.setLength(0);
      this.textBuffer.append(text);
      this.currentFont.drawString(graphics, this.textBuffer, x, y, anchor);
   }

   public void drawTextCentered(Graphics graphics, String text, int x, int y) {
      this.textBuffer.setLength(0);
      this.textBuffer.append(text);
      // Hands the text to the font's drawWrapped with 127 as its last argument. The x given is
      // passed through unchanged.
      this.currentFont.drawWrapped(graphics, this.textBuffer, x, y, 127);
   }

   public void resetTimer() {
      this.animationTick = 0;
      this.animationPhase = 0;
      // Restarts the animation counters and the clock together, and clears the started flag.
      this.startTime = currentMillis();
      this.tickCount = 0;
      this.started = false;
   }

   public void loadImages() {
      try {
         // The offscreen image is 64 x 112, exactly 8 columns and 14 rows of 8-pixel cells, as
         // drawBoard fills it.
         this.offscreenImage = Image.createImage(64, 112);
         this.splash = Image.createImage("/cobra_splash.png");
         this.introFrame0 = Image.createImage("/mf0.png");
         this.introFrame1 = Image.createImage("/mf1.png");
         this.legoBelow = Image.createImage("/lego_130_130_below.png");
         this.reflection = Image.createImage("/tt_reflection.png");
      } catch (Exception ex) {
         // One failure skips all loads after it, leaving those images null.
         System.out.println("Error loading splash screen");
      }

   }

   public void drawSplash(Graphics graphics, long elapsed) {
      // Picks one intro frame by elapsed milliseconds: below 2000 the two intro frames on black,
      // below 4000 the lego image, below 6000 the reflection, and after that the splash.
      // Coordinates 66 and 88 are the centre of the 132 x 176 screen.
      if (elapsed < 2000L) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 132, 176);
         graphics.drawImage(this.introFrame0, 66, 88, Graphics.HCENTER | Graphics.VCENTER);
         graphics.drawImage(this.introFrame1, (132 - this.introFrame1.getWidth()) / 2, (176 - this.introFrame1.getHeight()) / 2, 0);
      } else if (elapsed < 4000L) {
         introPhase = 2;
         graphics.setColor(16316664);
         graphics.fillRect(0, 0, 132, 176);
         graphics.drawImage(this.legoBelow, 66, 88, Graphics.HCENTER | Graphics.VCENTER);
         if (this.introFrame0 != null && this.introFrame1 != null) {
            // Dropping the references to images whose phase has passed lets the garbage collector
            // reclaim them. The null checks make this happen once.
            this.introFrame0 = null;
            this.introFrame1 = null;
         }
      } else if (elapsed < 6000L) {
         introPhase = 3;
         graphics.setColor(255, 255, 255);
         graphics.fillRect(0, 0, 132, 176);
         graphics.drawImage(this.reflection, 66, 88, Graphics.HCENTER | Graphics.VCENTER);
         if (this.legoBelow != null) {
            this.legoBelow = null;
         }
      } else {
         introPhase = 4;
         graphics.setColor(0);
         graphics.fillRect(0, 0, 132, 176);
         graphics.drawImage(this.splash, 66, 88, Graphics.HCENTER | Graphics.VCENTER);
         if (this.reflection != null) {
            this.reflection = null;
         }
      }

   }

   public void loadFonts() {
      try {
         // Both fonts load the same resource and differ only in the colour passed in. A failure
         // leaves them null, and drawGame falls back to darkFont only when currentFont is null.
         this.lightFont = new BitmapFont("font", 16316664);
         this.darkFont = new BitmapFont("font", 131586);
      } catch (Exception ex) {
         ;
      }

   }

   public void loadBackground() {
      try {
         // Selects the light font for the menus. The background is loaded once and its height is
         // kept, because the menu layouts place text relative to it.
         this.currentFont = this.lightFont;
         if (this.background == null) {
            this.background = Image.createImage("/frontend_background.png");
            this.backgroundHeight = this.background.getHeight();
         }
      } catch (Exception ex) {
         ;
      }

   }

   public void loadSpriteSheet() {
      // Runs a collection before decoding the sprite sheet, which nearly every drawing method
      // reads.
      System.gc();

      try {
         this.spriteSheet = Image.createImage("/lego_OSD_spritesheet.png");
      } catch (Exception ex) {
         ;
      }

   }

   public void collectGarbage() {
      System.gc();
   }

   public void collectGarbageQuietly() {
      System.gc();
   }

   public void drawGame(Graphics graphics, BrickBoard gameBoard, boolean drawScore, boolean drawSides, boolean drawLevel) {
      // Fills the 4-pixel strip at the right edge and the bottom bar in the same green before the
      // sprite regions go on top.
      graphics.setColor(0, 116, 37);
      graphics.fillRect(128, 0, 4, 172);
      graphics.setColor(0, 116, 37);
      graphics.fillRect(0, 159, 132, 18);
      GameUtil.drawClipped(graphics, this.spriteSheet, 162, 128, 19, 5, 0, 105, 165, 0);
      // Obtained lazily and then reused, so loadImages must have created offscreenImage before the
      // first call.
      if (this.bufferGraphics == null) {
         this.bufferGraphics = this.offscreenImage.getGraphics();
      }

      if (this.currentFont == null) {
         this.currentFont = this.darkFont;
      }

      if (this.redrawAll) {
         // Copies the board's empty background from the sprite sheet at (36, 29), size 64 x 112,
         // into the buffer. Board cells are then drawn over it.
         GameUtil.drawClipped(this.bufferGraphics, this.spriteSheet, 36, 29, 64, 112, 0, 0, 0, 0);
         graphics.drawImage(this.offscreenImage, 36, 29, 0);
      }

      if (drawLevel) {
         // Level panel: a white box with two digits drawn separately, so level 7 shows as 0 and 7
         // at x 111 and 118.
         GameUtil.drawClipped(graphics, this.spriteSheet, 100, 0, 28, 141, 0, 100, 0, 0);
         graphics.setColor(-1);
         graphics.fillRect(109, 6, 16, 13);
         this.drawNumber(graphics, this.gameState.level / 10, 111, 7);
         this.drawNumber(graphics, this.gameState.level % 10, 118, 7);
      }

      if (this.redrawAll) {
         // redrawAll is cleared before drawBoard so that drawBoard can set it again for the next
         // frame if animated cells remain.
         this.redrawAll = false;
         this.drawBoard(this.bufferGraphics, graphics);
      }

      if (drawScore) {
         GameUtil.drawClipped(graphics, this.spriteSheet, 42, 141, 86, 19, 0, 42, 141, 0);
         this.drawNumber(graphics, this.gameState.score, 48, 145);
         // The timer bar is scaled from 100 to 104 pixels and grows upward from y 136. Timer 50
         // gives 52 pixels drawn from y 84, and timer 101 gives 105 pixels.
         int barHeight = 104 * this.gameState.timer / 100;
         GameUtil.drawClipped(graphics, this.spriteSheet, 155, 0, 7, barHeight, 0, 113, 136 - barHeight, 0);
      }

      if (drawSides || this.redrawHud) {
         GameUtil.drawClipped(graphics, this.spriteSheet, 0, 0, 105, 29, 0, 0, 0, 0);
         GameUtil.drawClipped(graphics, this.spriteSheet, 0, 29, 36, 112, 0, 0, 29, 0);
         this.drawBoardPieces(graphics, gameBoard);
         GameUtil.drawClipped(graphics, this.spriteSheet, 0, 141, 43, 19, 0, 0, 141, 0);
         GameUtil.drawClipped(graphics, this.spriteSheet, 128, 0, 27, 141, 0, 0, 0, 0);
         this.redrawHud = false;
      }

      // The buffer is always drawn at the board origin (36, 29), the same origin paint uses for
      // the active pieces.
      graphics.drawImage(this.offscreenImage, 36, 29, 0);
   }

   /**
    * Draws the queued pieces in the top bar and the left bar. Each queue slot holds three tiles in
    * queueType1 to queueType3, and type 10 marks an empty tile.
    */
   private void drawBoardPieces(Graphics graphics, BrickBoard gameBoard) {
      int x = 35;
      if (this.gameState.quitRequested) {
         // During a quit redraw this method also sets the board's dropDelay to 10, so drawing
         // changes board state here.
         gameBoard.dropDelay = 10;
      }

      int y = 15;

      int slot;
      // top queue, drawn right to left
      for(slot = 1; slot >= 0; --slot) {
         if (gameBoard.queueType1[slot] != 10) {
            // The top bar is offset left by dropDelay. Slot 1 lands at x 35, 43, 51 and slot 0 at
            // x 71, 79, 87 when dropDelay is 0.
            this.drawTile(graphics, x - gameBoard.dropDelay, y, gameBoard.queueType1[slot], gameBoard.queueFlag1[slot], true);
         }

         x += 8;
         if (gameBoard.queueType2[slot] != 10) {
            this.drawTile(graphics, x - gameBoard.dropDelay, y, gameBoard.queueType2[slot], gameBoard.queueFlag2[slot], true);
         }

         x += 8;
         if (gameBoard.queueType3[slot] != 10) {
            this.drawTile(graphics, x - gameBoard.dropDelay, y, gameBoard.queueType3[slot], gameBoard.queueFlag3[slot], true);
         }

         x += 20;
      }

      x = 9;
      y = 34;

      // side queue, drawn top to bottom
      for(slot = 2; slot < 5; ++slot) {
         if (gameBoard.queueType1[slot] != 10) {
            // The left bar is offset down by dropDelay. Slots 2, 3 and 4 start at y 34, 65 and 96,
            // with tiles 8 px apart and a 15 px gap after each slot's third tile.
            this.drawTile(graphics, x, y + gameBoard.dropDelay, gameBoard.queueType1[slot], gameBoard.queueFlag1[slot], false);
         }

         y += 8;
         if (gameBoard.queueType2[slot] != 10) {
            this.drawTile(graphics, x, y + gameBoard.dropDelay, gameBoard.queueType2[slot], gameBoard.queueFlag2[slot], false);
         }

         y += 8;
         if (gameBoard.queueType3[slot] != 10) {
            this.drawTile(graphics, x, y + gameBoard.dropDelay, gameBoard.queueType3[slot], gameBoard.queueFlag3[slot], false);
         }

         y += 15;
      }

   }

   private void drawTile(Graphics graphics, int x, int y, int type, int flags, boolean horizontal) {
      // In the top bar a type-8 tile is moved 8 px right. Type 8 never gets an overlay.
      if (horizontal && type == 8) {
         x += 8;
      }

      GameUtil.drawClipped(graphics, this.spriteSheet, 0 + 8 * type, 160, 8, 8, 0, x, y, 0);
      if (type != 8) {
         // Unlike the board, where height is tested bit by bit, flags must equal exactly 8 or 16
         // here, and any other nonzero value draws no overlay.
         if (flags != 0) {
            if (flags == 8) {
               GameUtil.drawClipped(graphics, this.spriteSheet, 80, 160, 8, 8, 0, x, y, 0);
            } else if (flags == 16) {
               GameUtil.drawClipped(graphics, this.spriteSheet, 88, 160, 8, 8, 0, x, y, 0);
            }

         }
      }
   }

   /**
    * Redraws all 8 x 14 cells of 8 px into the 64 x 112 offscreen image, so column c and row r
    * land at (8c, 8r). Cells whose phase is 1 to 3, whose height has bit 2, or whose type is 4 to 7
    * set redrawAll, keeping the board redrawn for as long as any of them stays.
    */
   public void drawBoard(Graphics target, Graphics screen) {
      int x = 0;
      int y = 0;
      // The 4-pixel margin is half a cell, so together with the negative frame offsets each
      // animation frame is centred on its cell. Phase 1 (16 x 12, offset -8, -6) is drawn with its
      // top-left corner 4 px left of and 2 px above the cell.
      int margin = 4;
      int edgeLeft = 0;
      int edgeTop = 0;
      int edgeRight = 0;
      int edgeBottom = 0;

      for(int column = 0; column < 8; ++column) {
         for(int row = 0; row < 14; ++row) {
            // The grid is indexed column first, then row.
            SpriteData cell = this.board.grid[column][row];
            if (cell.phase > 0 && cell.phase < 4) {
               byte phase = cell.phase;
               this.redrawAll = true;
               GameUtil.drawClipped(target, this.spriteSheet, this.frameX[phase], this.frameY[phase], this.frameWidth[phase], this.frameHeight[phase], 0, x + this.offsetX[phase] + margin, y + this.offsetY[phase] + margin, 0);
            }

            if ((cell.height & 2) != 0 || cell.type >= 4 && cell.type <= 7) {
               this.redrawAll = true;
            }

            // Type 10 marks an empty cell. Heights 1, 9 and 17 are bit 1 alone or with the 8 or 16
            // overlay bit, and those cells draw no tile.
            if (cell.type != 10 && cell.height != 1 && cell.height != 9 && cell.height != 17) {
               GameUtil.drawClipped(target, this.spriteSheet, 0 + 8 * cell.type, 160, 8, 8, 0, x, y, 0);
               if ((cell.height & 8) != 0) {
                  GameUtil.drawClipped(target, this.spriteSheet, 80, 160, 8, 8, 0, x, y, 0);
               } else if ((cell.height & 16) != 0) {
                  GameUtil.drawClipped(target, this.spriteSheet, 88, 160, 8, 8, 0, x, y, 0);
               }
            }

            y += 8;
         }

         x += 8;
         y = 0;
      }

   }

   public void drawConfirmDialog(Graphics graphics, boolean blinkOn, int selection) {
      // The question is centred in the 132-pixel width. "sim" aligns with its left edge and "não"
      // with its right edge, both on y 67.
      int left = (132 - this.currentFont.measure("tem certeza?")) / 2;
      this.drawFrame(graphics);
      this.drawText(graphics, "tem certeza?", left, 54);
      if (blinkOn) {
         // The selected answer blinks: with selection 1, "sim" is drawn only while blinkOn is true
         // and "não" is always drawn. Otherwise the roles swap.
         if (selection == 1) {
            this.drawText(graphics, "sim", left, 67);
         } else {
            this.drawText(graphics, "n\u00e3o", left + this.currentFont.measure("tem certeza?") - this.currentFont.measure("n\u00e3o"), 67);
         }
      }

      if (selection == 1) {
         this.drawText(graphics, "n\u00e3o", left + this.currentFont.measure("tem certeza?") - this.currentFont.measure("n\u00e3o"), 67);
      } else {
         this.drawText(graphics, "sim", left, 67);
      }

      this.drawText(graphics, "ok", 7, 158);
   }

   public void drawFrame(Graphics graphics) {
      // Fills the screen, draws three nested 1-pixel borders and centres the background image
      // horizontally at y 3. Every menu screen starts from this frame.
      graphics.setColor(3573645);
      graphics.fillRect(0, 0, 132, 176);
      graphics.setColor(16503305);
      graphics.drawRect(0, 0, 131, 175);
      graphics.drawRect(1, 1, 129, 173);
      graphics.setColor(0);
      graphics.drawRect(2, 2, 127, 171);
      graphics.drawImage(this.background, (132 - this.background.getWidth()) / 2, 3, 0);
   }

   public void drawMenu(Graphics graphics, MenuScreen menu, boolean blinkOn) {
      this.drawFrame(graphics);
      int cursor;
      int selection;
      int item;
      // menu.state picks the screen: 0 main menu, 1 high scores, 2 and 5 sound option, 3 help, 4
      // about, 6 confirmation. Any other state draws only the frame.
      switch(menu.state) {
      case 0:
         this.drawText(graphics, "ok", 7, 158);
         // Right soft-key labels are right-aligned, with their measured width subtracted so they
         // end 7 px from the screen edge.
         this.drawText(graphics, "sair", 132 - this.currentFont.measure("sair") - 7, 158);

         for(item = 0; item < this.menuItems.length; ++item) {
            // Only the item at menuIndex blinks. The others are always drawn centred on x 66.
            if (item == menu.menuIndex) {
               if (blinkOn) {
                  this.drawTextAligned(graphics, this.menuItems[item], 66, this.menuStartY + (item * this.menuItemHeight + 2) + 22, 1);
               }
            } else {
               this.drawTextAligned(graphics, this.menuItems[item], 66, this.menuStartY + (item * this.menuItemHeight + 2) + 22, 1);
            }
         }
         break;
      case 1:
         this.drawText(graphics, "voltar", 132 - this.currentFont.measure("voltar") - 7, 158);
         this.drawTextAligned(graphics, "recordes", 66, this.backgroundHeight + 3 + 10, 1);
         // Time 0 is passed, so 0 % 600 is never above 300 and the row matching the current score
         // does not blink on this screen.
         this.drawHighScores(graphics, 0, 34, this.backgroundHeight + 3 + 11);
         break;
      case 2:
      case 5:
         // State 5 shows only "ok", while state 2 also offers "voltar".
         if (menu.state == 2) {
            this.drawText(graphics, "ok", 7, 158);
            this.drawText(graphics, "voltar", 132 - this.currentFont.measure("voltar") - 7, 158);
         } else {
            this.drawText(graphics, "ok", 7, 158);
         }

         this.drawTextAligned(graphics, "som", 66, 88, 1);
         // With GameUtil.soundSelection set, "liga" blinks, otherwise "desl." blinks.
         if (GameUtil.soundSelection) {
            if (blinkOn) {
               this.drawText(graphics, "liga", 31, 99);
            }

            this.drawText(graphics, "desl.", 77, 99);
         } else {
            if (blinkOn) {
               this.drawText(graphics, "desl.", 77, 99);
            }

            this.drawText(graphics, "liga", 31, 99);
         }
         break;
      case 3:
         this.drawText(graphics, "voltar", 132 - this.currentFont.measure("voltar") - 7, 158);
         this.drawTextCentered(graphics, menu.helpLines[menu.optionIndex].toString(), 5, this.backgroundHeight + 10);
         graphics.setColor(255, 255, 255);
         // The up arrow appears when there is an earlier page. The down arrow appears while
         // optionIndex is below 4 here and below 2 in the about state.
         if (menu.optionIndex > 0) {
            graphics.drawLine(63, this.backgroundHeight + 9, 66, this.backgroundHeight + 6);
            graphics.drawLine(66, this.backgroundHeight + 6, 69, this.backgroundHeight + 9);
         }

         if (menu.optionIndex < 4) {
            graphics.drawLine(63, 168, 66, 171);
            graphics.drawLine(66, 171, 69, 168);
         }
         break;
      case 4:
         this.drawText(graphics, "voltar", 132 - this.currentFont.measure("voltar") - 7, 158);
         this.drawTextCentered(graphics, menu.aboutLines[menu.optionIndex].toString(), 5, this.backgroundHeight + 10 + 13);
         graphics.setColor(255, 255, 255);
         if (menu.optionIndex > 0) {
            graphics.drawLine(63, this.backgroundHeight + 9, 66, this.backgroundHeight + 6);
            graphics.drawLine(66, this.backgroundHeight + 6, 69, this.backgroundHeight + 9);
         }

         if (menu.optionIndex < 2) {
            graphics.drawLine(63, 168, 66, 171);
            graphics.drawLine(66, 171, 69, 168);
         }
         break;
      case 6:
         this.drawText(graphics, "ok", 7, 158);
         cursor = 0;
         // Menu index 1 preselects "sim". Every other index preselects "não".
         if (menu.menuIndex == 1) {
            selection = 1;
         } else {
            selection = 0;
         }

         this.drawConfirmDialog(graphics, blinkOn, selection);
      }

   }

   /**
    * Draws the same layout as the help state of drawMenu, for callers that have a MenuScreen but
    * do not go through drawMenu.
    */
   public void drawInfoScreen(Graphics graphics, MenuScreen menu) {
      this.drawFrame(graphics);
      this.drawText(graphics, "voltar", 132 - this.currentFont.measure("voltar") - 7, 158);
      this.drawTextCentered(graphics, menu.helpLines[menu.optionIndex].toString(), 5, this.backgroundHeight + 10);
      graphics.setColor(16777215);
      if (menu.optionIndex > 0) {
         graphics.drawLine(63, this.backgroundHeight + 9, 66, this.backgroundHeight + 6);
         graphics.drawLine(66, this.backgroundHeight + 6, 69, this.backgroundHeight + 9);
      }

      if (menu.optionIndex < 4) {
         graphics.drawLine(63, 168, 66, 171);
         graphics.drawLine(66, 171, 69, 168);
      }

   }

   /**
    * Draws the full HUD directly on the screen without the offscreen board, then draws a box over
    * the board area with the title and the high-score table.
    */
   public void drawGameOver(Graphics graphics, int time) {
      graphics.setColor(0, 116, 37);
      graphics.fillRect(0, 159, 132, 18);
      GameUtil.drawClipped(graphics, this.spriteSheet, 100, 0, 28, 141, 0, 100, 0, 0);
      graphics.setColor(-1);
      graphics.fillRect(109, 6, 16, 13);
      this.drawNumber(graphics, this.gameState.level / 10, 111, 7);
      this.drawNumber(graphics, this.gameState.level % 10, 118, 7);
      GameUtil.drawClipped(graphics, this.spriteSheet, 42, 141, 86, 19, 0, 42, 141, 0);
      int barHeight = 104 * this.gameState.timer / 100;
      this.drawNumber(graphics, this.gameState.score, 48, 145);
      GameUtil.drawClipped(graphics, this.spriteSheet, 155, 0, 7, barHeight, 0, 113, 136 - barHeight, 0);
      GameUtil.drawClipped(graphics, this.spriteSheet, 0, 0, 105, 29, 0, 0, 0, 0);
      GameUtil.drawClipped(graphics, this.spriteSheet, 0, 29, 36, 112, 0, 0, 29, 0);
      GameUtil.drawClipped(graphics, this.spriteSheet, 0, 141, 43, 19, 0, 0, 141, 0);
      GameUtil.drawClipped(graphics, this.spriteSheet, 128, 0, 27, 141, 0, 0, 0, 0);
      graphics.setColor(0, 115, 37);
      graphics.fillRect(105, 148, 20, 6);
      GameUtil.drawClipped(graphics, this.spriteSheet, 164, 108, 7, 5, 0, 14, 165, 0);
      graphics.setColor(2303845);
      graphics.drawRect(31, 29, 74, 112);
      graphics.setColor(12385023);
      graphics.fillRect(32, 30, 73, 111);
      int textOffset = 2;
      this.drawTextCentered(graphics, "FIM DE", 28 + (74 - this.currentFont.measure("GAME")) / 2, 29 + textOffset);
      this.drawTextCentered(graphics, "JOGO", 31 + (74 - this.currentFont.measure("OVER")) / 2, 42 + textOffset);
      // time drives the blink of the row holding the current score.
      this.drawHighScores(graphics, time, 35, 55 + textOffset);
   }

   private void drawHighScores(Graphics graphics, int time, int x, int y) {
      boolean searching = true;
      boolean showRow = true;
      int rowY = y;

      // Lists five ranks 10 px apart, starting 30 px below y, each as the rank number and then the
      // score 15 px to the right.
      for(int rank = 0; rank < 5; ++rank) {
         // the current score's row blinks
         if (searching && this.gameState.score == this.gameState.highScores[rank]) {
            searching = false;
            if (time % 600 > 300) {
               showRow = false;
            }
         }

         if (showRow) {
            this.drawNumber(graphics, rank + 1, x, rowY + 30);
            this.drawNumber(graphics, this.gameState.highScores[rank], x + 15, rowY + 30);
         }

         // Resetting showRow hides only the matched row, never the ones after it.
         showRow = true;
         rowY += 10;
      }

   }

   private void initTileTables() {
      this.frameX = new short[4];
      this.frameY = new short[4];
      this.frameWidth = new byte[4];
      this.frameHeight = new byte[4];
      this.offsetX = new byte[4];
      this.offsetY = new byte[4];
      // All four frames come from sprite-sheet row 141, at x 128, 141, 160 and 176. Each offset is
      // minus half the frame size, which centres the frame. drawBoard only reads phases 1 to 3.
      int baseX = 128;
      int baseY = 141;
      this.frameX[0] = (short)baseX;
      this.frameY[0] = (short)baseY;
      this.frameWidth[0] = 12;
      this.frameHeight[0] = 10;
      this.offsetX[0] = -6;
      this.offsetY[0] = -5;
      this.frameX[1] = (short)(baseX + 13);
      this.frameY[1] = (short)baseY;
      this.frameWidth[1] = 16;
      this.frameHeight[1] = 12;
      this.offsetX[1] = -8;
      this.offsetY[1] = -6;
      this.frameX[2] = (short)(baseX + 32);
      this.frameY[2] = (short)baseY;
      this.frameWidth[2] = 16;
      this.frameHeight[2] = 12;
      this.offsetX[2] = -8;
      this.offsetY[2] = -6;
      this.frameX[3] = (short)(baseX + 48);
      this.frameY[3] = (short)baseY;
      this.frameWidth[3] = 12;
      this.frameHeight[3] = 10;
      this.offsetX[3] = -6;
      this.offsetY[3] = -5;
   }

   public void hideNotify() {
      // Losing visibility clears the forced drop, so a held down key does not stay active across a
      // pause, and then suspends the engine.
      BrickBoard.forceDrop = false;
      this.gameState.suspend();
   }

   public void showNotify() {
      // Becoming visible again goes through the MIDlet's resume path rather than the engine
      // directly.
      this.midlet.resumeGame();
   }

   public void keyPressed(int keyCode) {
      BrickBoard.forceDrop = false;
      // In state 100 every key is ignored, the last code is cleared and keyHandled is left unset.
      if (this.gameState.state == 100) {
         this.gameState.lastKeyCode = 0;
      } else {
         // Key code -8 is treated as the right soft key in both key handlers.
         if (keyCode == -8) {
            keyCode = GameUtil.rightSoftKey;
         }

         if (keyCode == GameUtil.leftSoftKey) {
            this.gameState.lastKeyCode = -7;
            leftSoftKeyDown = true;
         } else if (keyCode == GameUtil.rightSoftKey || keyCode == -4) {
            this.gameState.lastKeyCode = -6;
            rightSoftKeyDown = true;
         }

         if (keyCode != GameUtil.rightSoftKey && keyCode != GameUtil.leftSoftKey) {
            int action = 0;

            try {
               // getGameAction throws for key codes it does not recognise. action then stays 0 and
               // only the numeric keys below can match.
               action = this.getGameAction(keyCode);
            } catch (Exception ex) {
               ;
            }

            // Each direction matches either its MIDP game action or its number key: UP or '2'
            // gives 101, DOWN or '8' gives 102 and forces a drop, LEFT or '4' gives 103, RIGHT or
            // '6' gives 104, and FIRE or '5' gives 100.
            if (action != 1 && keyCode != '2') {
               if (action != 6 && keyCode != '8') {
                  if (action != 2 && keyCode != '4') {
                     if (action != 5 && keyCode != '6') {
                        if (action != 8 && keyCode != '5') {
                           if (keyCode == '9' && this.cheatEnabled == 1) {
                              this.gameState.timer = 101;
                           }
                        } else {
                           this.gameState.lastKeyCode = 100;
                        }
                     } else {
                        this.gameState.lastKeyCode = 104;
                     }
                  } else {
                     this.gameState.lastKeyCode = 103;
                  }
               } else {
                  BrickBoard.forceDrop = true;
                  this.gameState.lastKeyCode = 102;
               }
            } else {
               this.gameState.lastKeyCode = 101;
            }
         }

         // Set for every key outside state 100, including keys that left lastKeyCode unchanged.
         this.gameState.keyHandled = true;
      }
   }

   public void keyReleased(int keyCode) {
      if (this.gameState.state == 100) {
         BrickBoard.forceDrop = false;
         this.gameState.lastKeyCode = 0;
      } else {
         int action = 0;
         if (keyCode == -8) {
            keyCode = GameUtil.rightSoftKey;
         }

         if (keyCode != GameUtil.rightSoftKey && keyCode != GameUtil.leftSoftKey) {
            try {
               action = this.getGameAction(keyCode);
            } catch (Exception ex) {
               ;
            }
         }

         // Only releasing down (DOWN or '8') ends the forced drop that keyPressed started.
         if (action == 6 || keyCode == '8') {
            BrickBoard.forceDrop = false;
         }

         if (keyCode == GameUtil.leftSoftKey) {
            leftSoftKeyDown = false;
         } else if (keyCode == GameUtil.rightSoftKey) {
            rightSoftKeyDown = false;
         }
      }

   }

   // key codes of the left and right soft keys
   private final void initSoftKeys() {
      GameUtil.leftSoftKey = -1;
      GameUtil.rightSoftKey = -4;
   }

   private void drawNumber(Graphics graphics, int value, int x, int y) {
      // Builds the decimal digits in the shared buffer. For 345 the divisor climbs to 100, then
      // the digits 3 and 4 are appended and the last remainder 5 follows.
      this.textBuffer.setLength(0);

      int divisor;
      // highest power of ten not above the value
      for(divisor = 1; divisor * 10 <= value; divisor *= 10) {
         ;
      }

      int remainder = value;

      for(; divisor > 1; divisor /= 10) {
         int digit = remainder / divisor;
         this.textBuffer.append(digit);
         remainder = value % divisor;
      }

      this.textBuffer.append(remainder);
      // The buffer is turned into a String first because drawText clears and refills the same
      // buffer. A value below 10, including a negative one, is appended whole.
      this.drawText(graphics, this.textBuffer.toString(), x, y);
   }

   // retries until the clock reports a non-negative time
   public static long currentMillis() {
      long now = System.currentTimeMillis();
      if (now < 0L) {
         now = currentMillis();
      }

      return now;
   }

   static {
      // Static defaults: the intro starts at phase 1, and every pending-action and soft-key flag
      // starts false.
      introPhase = 1;
      resumePending = false;
      pendingActionA = false;
      pendingActionB = false;
      rightSoftKeyDown = false;
      leftSoftKeyDown = false;
   }
}
