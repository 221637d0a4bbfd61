/*
 * Runs a MIDP game on a full-screen Canvas. A thread started from showNotify repaints about every
 * frameDelay milliseconds, and each paint passes the Graphics to currentScreen, which setScreen
 * swaps. Key events build two values: keyState, a bit mask of keys held down, and keySnapshot, a
 * copy for one frame that paint clears. newGame resets the static fields of Game, and saveGame and
 * loadGame write and read them as one record in the same field order. loadResources fills the
 * image and animation slots that the screens and Game read later.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Acts both as the Displayable that receives paint and key callbacks and as the Runnable for its
 * own frame loop, so painting, input and timing all meet on this one object.
 */
public final class GameView extends Canvas implements Runnable {
   public GameMIDlet midlet = null;
   /**
    * The loop thread checks on each pass that it is still the thread held here. Setting this to
    * null, or replacing it with a new thread, makes any older loop exit at its next check.
    */
   private volatile Thread thread;
   /**
    * Holds the start time of the current frame, then how long that frame took, which run uses to
    * size its wait.
    */
   public long frameTime;
   public static final byte fontHeight;
   /**
    * Target length of one frame in milliseconds. run waits only for the part of it the frame did
    * not already use.
    */
   public int frameDelay = 120;
   public int keyState = 0;
   /**
    * Set equal to keyState on every key press and cleared after every paint. A key pressed and
    * released between two paints still shows here for one frame, because keyReleased never touches
    * this field.
    */
   public int keySnapshot = 0;
   public static byte[] menuKeys;
   public static byte[] cancelKeys;
   public static byte[] scrollUpKeys;
   public static byte[] leftKeys;
   public static byte[] rightKeys;
   public static byte[] scrollDownKeys;
   /**
    * Two rows of four key groups each. The second row holds the same groups as the first, in a
    * different order.
    */
   public static byte[][][] keyTable;
   public byte mode = 0;
   public byte transition = 0;
   public MenuScreen menuScreen = null;
   public GameScreen gameScreen = null;
   public GameMenuScreen gameMenuScreen = null;
   public BaseScreen currentScreen = null;
   public BaseScreen previousScreen = null;
   public Font font = null;
   public boolean initialized = false;
   public boolean spritesLoaded = false;
   public String[] helpLines = null;
   public String[] aboutLines = null;
   public Sprite menuImage = null;
   public Sprite menuArrow = null;
   public Sprite[] sprites = null;
   public Sprite popup = null;
   public Sprite lastImage = null;
   public Sprite[] numberImages = new Sprite[11];
   public Sprite emblemImage = null;
   public Sprite uiImage = null;
   public Sprite uiPanel = null;
   public Sprite[] buttonImages = new Sprite[3];
   public Sprite[] unitImages = new Sprite[50];
   public Sprite[] bulletImages = new Sprite[50];
   public Sprite[] blastImages = new Sprite[10];
   public Sprite[] itemImages = new Sprite[20];
   /**
    * Assigned once in the constructor, so the array reference never changes, though its contents
    * can.
    */
   public final byte[] slots;
   public boolean running = false;
   /**
    * Pixel offset used by drawScrollList. It is kept across calls and is not reset in this class,
    * so a new list starts at the previous list's offset.
    */
   public int scrollOffset = 0;

   static {
      // Font.getFont(0, 0, 8) asks for the system face, plain style and medium size. Its pixel
      // height is narrowed to a byte.
      fontHeight = (byte)Font.getFont(0, 0, 8).getHeight();
      menuKeys = new byte[]{5, 17, 14};
      cancelKeys = new byte[]{18};
      scrollUpKeys = new byte[]{11, 2};
      leftKeys = new byte[]{10, 4};
      rightKeys = new byte[]{12, 6};
      scrollDownKeys = new byte[]{13, 8};
      keyTable = new byte[][][]{{{11, 2}, {13, 8}, {7}, {9}}, {{9}, {7}, {11, 2}, {13, 8}}};
   }

   public GameView(GameMIDlet midlet) {
      // Full-screen mode is set before any screen exists, so every screen draws on the whole
      // canvas.
      this.setFullScreenMode(true);
      this.midlet = midlet;
      this.menuScreen = new MenuScreen(this);
      this.gameScreen = new GameScreen(this);
      this.gameMenuScreen = new GameMenuScreen(this);
      // The game menu screen is shown first, and only the three screens built here can be current
      // until setScreen changes it.
      this.currentScreen = this.gameMenuScreen;
      this.font = Font.getFont(0, 0, 8);
      this.slots = new byte[]{0, 4, 6};
      // Slot 2 of the unit animations and images is filled here, before loadResources runs, so it
      // is ready as soon as the view is built.
      Game.unitAnimations[2] = new Animation("machine2.sprite");
      this.unitImages[2] = Game.loadImage("machine2.png");
   }

   public final void loadResources() {
      Game.unitAnimations[0] = new Animation("player.sprite");
      this.unitImages[0] = Game.loadImage("player.png");
      // The player animation and image are stored before Game.resetPlayer is called. This order is
      // kept.
      Game.resetPlayer();
      this.spritesLoaded = true;
      this.uiPanel = Game.loadImage("ui3.png");
      this.buttonImages[0] = Game.loadImage("ok.png");
      this.buttonImages[1] = Game.loadImage("cancel.png");
      this.uiImage = Game.loadImage("ui.png");
      Game.bulletAnimations[0] = new Animation("bullet0.sprite");
      this.bulletImages[0] = Game.loadImage("bullet0.png");
      Game.bulletAnimations[12] = new Animation("bullet12.sprite");
      this.bulletImages[12] = Game.loadImage("bullet12.png");
      Game.blastAnimations[0] = new Animation("blast0.sprite");
      this.blastImages[0] = Game.loadImage("blast0.png");
      Game.blastAnimations[1] = new Animation("blast1.sprite");
      this.blastImages[1] = Game.loadImage("blast1.png");
      // The respawn effect is an Entity driven by blast animation 1, so blast slot 1 must be
      // loaded before this line. newGame calls setAction on it and so needs this method to have
      // run first.
      Game.respawnEffect = new Entity();
      Game.respawnEffect.setSpriteData(Game.blastAnimations[1]);
      Game.itemAnimations[4] = new Animation("item4.sprite");
      this.itemImages[4] = Game.loadImage("item4.png");
      Game.itemAnimations[7] = new Animation("item7.sprite");
      this.itemImages[7] = Game.loadImage("item7.png");

      // All 20 stage configs are built here and built again in newGame. Only the first 9 are
      // written by saveGame.
      for(int i = 0; i < 20; ++i) {
         Game.stageConfigs[i] = new StageConfig(i);
      }

      Game.frameAnim = new Animation("frame.sprite");
      Game.frameEntity = new Entity();
      Game.frameEntity.setSpriteData(Game.frameAnim);

      // The loop loads 11 images named numnormal0.png through numnormal10.png, one for each slot
      // of numberImages.
      for(int i = 0; i < this.numberImages.length; ++i) {
         this.numberImages[i] = Game.loadImage("numnormal" + i + ".png");
      }

   }

   public final void paint(Graphics graphics) {
      try {
         // The font is set again on every frame, so a screen that changes the font during paint
         // does not carry that change into the next frame.
         graphics.setFont(this.font);
         this.currentScreen.paint(graphics);
      } catch (Exception e) {
         // A failing screen paint is printed and swallowed, so the loop keeps running and the next
         // frame tries again.
         e.printStackTrace();
      } finally {
         // The snapshot is cleared after every paint, even when paint throws, so a key press
         // counts for a single frame while keyState keeps held keys.
         this.keySnapshot = 0;
      }

   }

   private synchronized void startThread() {
      this.thread = new Thread(this);
      this.thread.start();
   }

   /**
    * No notify is sent, so a loop that is waiting still sleeps out the rest of its wait before it
    * sees the null and exits.
    */
   public final synchronized void stopThread() {
      this.thread = null;
   }

   public final void run() {
      Thread current = Thread.currentThread();

      while(current == this.thread) {
         try {
            // When the counter overflows past the largest int it wraps to a negative value, and
            // the check below sets it back to 0. The counter therefore never goes below 0.
            ++Game.frameCounter;
            if (Game.frameCounter < 0) {
               Game.frameCounter = 0;
            }

            this.frameTime = System.currentTimeMillis();
            // The loop paints only while the canvas is shown. serviceRepaints blocks until paint
            // has run, so frameTime includes the drawing.
            if (this.isShown()) {
               this.repaint();
               this.serviceRepaints();
            }

            this.frameTime = System.currentTimeMillis() - this.frameTime;
            // For example, with frameDelay at 120 a frame that took 30 ms is followed by a 90 ms
            // wait. A frame of 120 ms or longer only yields.
            if (this.frameTime < this.frameDelay) {
               synchronized(this) {
                  this.wait(this.frameDelay - this.frameTime);
               }
            } else {
               Thread.yield();
            }
         } catch (Exception e) {
         }
      }

   }

   /**
    * The old screen is kept in previousScreen before the switch. start runs on the new screen
    * before transition is stored, so start still sees the old transition value.
    */
   public final void setScreen(BaseScreen screen, byte param, byte transition) {
      this.previousScreen = this.currentScreen;
      this.currentScreen = screen;
      this.currentScreen.start(param);
      this.transition = transition;
   }

   /**
    * Each known key code sets one bit in keyState. Codes 48 to 57 set bit 1 << (code - 48), so
    * code 52 sets 16. The keyReleased masks below clear the same bits.
    */
   public final void keyPressed(int keyCode) {
      switch (keyCode) {
         case -7:
            this.keyState |= 262144;
            break;
         case -6:
            this.keyState |= 131072;
            break;
         case -5:
            this.keyState |= 16384;
            break;
         case -4:
            this.keyState |= 4096;
            break;
         case -3:
            this.keyState |= 1024;
            break;
         case -2:
            this.keyState |= 8192;
            break;
         case -1:
            this.keyState |= 2048;
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27:
         case 28:
         case 29:
         case 30:
         case 31:
         case 32:
         case 33:
         case 34:
         case 36:
         case 37:
         case 38:
         case 39:
         case 40:
         case 41:
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
         default:
            break;
         case 35:
            this.keyState |= 65536;
            break;
         case 42:
            this.keyState |= '耀';
            break;
         case 48:
            this.keyState |= 1;
            break;
         case 49:
            this.keyState |= 2;
            break;
         case 50:
            this.keyState |= 4;
            break;
         case 51:
            this.keyState |= 8;
            break;
         case 52:
            this.keyState |= 16;
            break;
         case 53:
            this.keyState |= 32;
            break;
         case 54:
            this.keyState |= 64;
            break;
         case 55:
            this.keyState |= 128;
            break;
         case 56:
            this.keyState |= 256;
            break;
         case 57:
            this.keyState |= 512;
            break;
         case 99:
            this.keyState |= 524288;
      }

      // The snapshot is copied even for key codes that set no bit, so an unknown key still
      // refreshes it with whatever keys are held.
      this.keySnapshot = this.keyState;
   }

   /**
    * Clears only the bit for the released key. Other held keys stay set, and keySnapshot is left
    * alone until the next paint.
    */
   public final void keyReleased(int keyCode) {
      switch (keyCode) {
         case -7:
            this.keyState &= -262145;
            break;
         case -6:
            this.keyState &= -131073;
            break;
         case -5:
            this.keyState &= -16385;
            break;
         case -4:
            this.keyState &= -4097;
            break;
         case -3:
            this.keyState &= -1025;
            break;
         case -2:
            this.keyState &= -8193;
            break;
         case -1:
            this.keyState &= -2049;
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27:
         case 28:
         case 29:
         case 30:
         case 31:
         case 32:
         case 33:
         case 34:
         case 36:
         case 37:
         case 38:
         case 39:
         case 40:
         case 41:
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
         default:
            break;
         case 35:
            this.keyState &= -65537;
            break;
         case 42:
            this.keyState &= -32769;
            break;
         case 48:
            this.keyState &= -2;
            break;
         case 49:
            this.keyState &= -3;
            break;
         case 50:
            this.keyState &= -5;
            break;
         case 51:
            this.keyState &= -9;
            break;
         case 52:
            this.keyState &= -17;
            break;
         case 53:
            this.keyState &= -33;
            break;
         case 54:
            this.keyState &= -65;
            break;
         case 55:
            this.keyState &= -129;
            break;
         case 56:
            this.keyState &= -257;
            break;
         case 57:
            this.keyState &= -513;
            break;
         case 99:
            this.keyState &= -524289;
      }

   }

   /**
    * onHide runs on every hide whenever a screen is set, even when the loop is already stopped.
    */
   public final void hideNotify() {
      if (this.currentScreen != null) {
         this.currentScreen.onHide();
      }

      // Only the first hide after a show calls clearInput and stops the loop; running stops a
      // second hide from calling it again.
      if (this.running) {
         this.running = false;
         this.currentScreen.clearInput();
         this.stopThread();
      }

   }

   public final void showNotify() {
      // Only one loop is started per shown period. A second showNotify while running does not
      // start another thread.
      if (!this.running) {
         this.running = true;
         this.startThread();
      }

   }

   /**
    * When rect is null the whole 176 by 220 area is filled. Otherwise rect holds x, y, width and
    * height, in that order.
    */
   public static void fillBackground(Graphics graphics, int color, int[] rect) {
      if (rect == null) {
         graphics.setColor(color);
         graphics.fillRect(0, 0, 176, 220);
      } else {
         graphics.setColor(color);
         graphics.fillRect(rect[0], rect[1], rect[2], rect[3]);
      }

   }

   /**
    * Puts every game field in Game back to its start value and builds fresh 100-slot arrays for
    * mobs, projectiles and actors. It relies on respawnEffect already holding an Entity, which
    * loadResources sets up.
    */
   public final void newGame() {
      Game.loopCount = 0;
      Game.score = 0;
      Game.coins = 0;
      Game.soundOn = true;
      Game.gameOver = false;
      Game.clearWorld();
      Game.gameCleared = false;
      Game.respawnEffect.setAction(0);
      Game.kills = 0;
      Game.resetPlayer();
      Game.stage = 0;
      Game.unlocks = null;
      Game.unlocks = new int[]{100, 10, 10, 10};
      Game.active = true;
      Game.difficulty = 1;
      Game.showClearScreen = false;
      Game.wave = 0;
      Game.ticks = 0;

      // Each slot of activeMobs is set to -1. The loop uses a byte index, so it relies on the
      // array having at most 127 slots.
      for(byte index = 0; index < Game.activeMobs.length; ++index) {
         Game.activeMobs[index] = -1;
      }

      Game.mobs = null;
      Game.mobs = new Mob[100];
      Game.projectiles = null;
      Game.projectiles = new Projectile[100];
      Game.actors = null;
      Game.actors = new Actor[100];
      Game.stageIndex = 2;
      Game.lives = 2;
      Game.messages = null;
      Game.cameraX = 0;
      Game.cameraY = 0;
      Game.showHud = false;
      Game.levelDone = false;
      Game.combo = 0;
      Game.waitTimer = 0;
      Game.energyTimer = 0;
      Game.exp = 0;
      Game.expToNext = 100;
      Game.level = 1;
      Game.spawnTimer = 0;
      Game.bonus = false;
      Game.cursorX = 0;
      Game.cursorY = 0;
      Game.musicOn = false;
      Game.vibrate = false;

      for(int i = 0; i < 20; ++i) {
         Game.stageConfigs[i] = new StageConfig(i);
      }

      // stageIndex was just set to 2, so the start values come from row 1 of stageStats and
      // stageCosts. stageIndex must be at least 1 to avoid a negative index.
      Game.startEnergy = Game.stageStats[Game.stageIndex - 1][0];
      Game.startLives = Game.stageStats[Game.stageIndex - 1][1];
      Game.startSpeed = Game.stageStats[Game.stageIndex - 1][2];
      Game.startRange = Game.stageStats[Game.stageIndex - 1][3];
      Game.startDamage = Game.stageCosts[Game.stageIndex - 1][0];
      Game.startFire = Game.stageCosts[Game.stageIndex - 1][1];
      Game.startCooldown = Game.stageCosts[Game.stageIndex - 1][2];
      Game.player = new Mob(72, 48);
      // initialized is set only after the player exists, so code that checks it can use
      // Game.player.
      this.initialized = true;
   }

   public final void drawScrollList(Graphics graphics, String[] text, int top, int height, int lineHeight) {
      // For example, 10 lines with a lineHeight of 14 take 10 * 16 = 160 pixels. With a height of
      // 100 the offset can reach 60. A list shorter than the area clamps to 0 and cannot scroll.
      int maxOffset = text.length * (lineHeight + 2) - height;
      if (maxOffset < 0) {
         maxOffset = 0;
      }

      // Scroll-down is checked first, so when keys for both directions are pressed in the same
      // frame only the down scroll happens. Each call moves the list 5 pixels.
      if (this.currentScreen.consumeAnyKey(scrollDownKeys)) {
         this.scrollOffset += 5;
         if (this.scrollOffset > maxOffset) {
            this.scrollOffset = maxOffset;
         }
      } else if (this.currentScreen.consumeAnyKey(scrollUpKeys)) {
         this.scrollOffset -= 5;
         if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
         }
      }

      // The clip is left set when the method returns, so drawing done after it by the caller is
      // limited to this band until the caller resets the clip.
      graphics.setClip(0, top, 176, height);
      int last;
      // Continuing the example, with an offset of 60 the last line is 60/14 + 100/14 + 1 = 12,
      // which is clamped to 9. The first line drawn is 60/16 = 3, at top + 48 - 60, which is
      // partly clipped at the top.
      if ((last = (this.scrollOffset / lineHeight) + (height / lineHeight) + 1) >= text.length) {
         last = text.length - 1;
      }

      graphics.setColor(16777215);

      for(int line = this.scrollOffset / (lineHeight + 2); line <= last; ++line) {
         // Anchor 20 is Graphics.TOP | LEFT, so each string hangs down from its y position, 22
         // pixels in from the left edge.
         graphics.drawString(text[line], 22, top + line * (lineHeight + 2) - this.scrollOffset, 20);
      }

   }

   public final void drawOverlay(Graphics graphics) {
      if (this.popup != null) {
         // When a popup image is set it is drawn from the top-left corner. Otherwise the whole
         // screen is filled with black.
         this.popup.drawImage(graphics, 0, 0, 20);
      } else {
         fillBackground(graphics, 0, null);
      }

   }

   /**
    * Writes, in order, 4 bytes, 16 ints (64 bytes), one byte for each levelFlags cell, 9 stage
    * configs of 24 ints (864 bytes) and 4 unlock ints (16 bytes). loadGame must read them back in
    * exactly this order.
    */
   public static void saveGame() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream data;
         (data = new DataOutputStream(bytes)).writeByte(Game.difficulty);
         data.writeByte(Game.lives);
         data.writeByte(Game.stage);
         data.writeByte(Game.loopCount);
         data.writeInt(Game.score);
         data.writeInt(Game.savedStage);
         data.writeInt(Game.savedEntrance);
         data.writeInt(Game.coins);
         data.writeInt(Game.player.health);
         data.writeInt(Game.player.typeIndex);
         data.writeInt(Game.exp);
         data.writeInt(Game.expToNext);
         data.writeInt(Game.level);
         data.writeInt(Game.startEnergy);
         data.writeInt(Game.startLives);
         data.writeInt(Game.startSpeed);
         data.writeInt(Game.startRange);
         data.writeInt(Game.startDamage);
         data.writeInt(Game.startFire);
         data.writeInt(Game.startCooldown);

         int i;
         for(i = 0; i < Game.levelFlags.length; ++i) {
            // The inner count uses the length of row 0 for every row, so the loop assumes
            // levelFlags is rectangular.
            for(int j = 0; j < Game.levelFlags[0].length; ++j) {
               data.writeBoolean(Game.levelFlags[i][j]);
            }
         }

         // Only stage configs 0 to 8 are stored. Configs 9 to 19 keep whatever values they have in
         // memory.
         for(i = 0; i < 9; ++i) {
            data.writeInt(Game.stageConfigs[i].health);
            data.writeInt(Game.stageConfigs[i].maxHealth);
            data.writeInt(Game.stageConfigs[i].kindId);
            data.writeInt(Game.stageConfigs[i].mpRegenBonus);
            data.writeInt(Game.stageConfigs[i].maxMp);
            data.writeInt(Game.stageConfigs[i].mpRegen);
            data.writeInt(Game.stageConfigs[i].pace);
            data.writeInt(Game.stageConfigs[i].size);
            data.writeInt(Game.stageConfigs[i].blastIndex);
            data.writeInt(Game.stageConfigs[i].burst);
            data.writeInt(Game.stageConfigs[i].halfHeight);
            data.writeInt(Game.stageConfigs[i].lifeTime);
            data.writeInt(Game.stageConfigs[i].offset);
            data.writeInt(Game.stageConfigs[i].defense);
            data.writeInt(Game.stageConfigs[i].dodge);
            data.writeInt(Game.stageConfigs[i].halfWidth);
            data.writeInt(Game.stageConfigs[i].weight);
            data.writeInt(Game.stageConfigs[i].configId);
            data.writeInt(Game.stageConfigs[i].level);
            data.writeInt(Game.stageConfigs[i].acceleration);
            data.writeInt(Game.stageConfigs[i].jumpPower);
            data.writeInt(Game.stageConfigs[i].power);
            data.writeInt(Game.stageConfigs[i].moveSpeed);
            data.writeInt(Game.stageConfigs[i].elapsed);
         }

         for(i = 0; i < 4; ++i) {
            data.writeInt(Game.unlocks[i]);
         }

         // The bytes are taken from the buffer before the streams are closed. DataOutputStream
         // writes straight into the ByteArrayOutputStream here, so nothing is still pending at
         // that point.
         Game.accessRecord(false, bytes.toByteArray(), "save");
         data.close();
         bytes.close();
      } catch (Exception e) {
         // Any failure only logs a message. The caller is not told, and the stored record is left
         // as accessRecord left it.
         Game.log("save data error");
      }

   }

   /**
    * Returns true whenever a record exists, even if reading it throws partway. In that case the
    * Game fields before the failure point have already been overwritten and the rest keep their
    * old values. Game.player and a Game.unlocks array with at least 4 slots must exist before this
    * is called.
    */
   public static boolean loadGame() {
      byte[] record;
      if ((record = Game.accessRecord(true, null, "save")) != null) {
         try {
            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            DataInputStream data;
            // Reads follow saveGame's write order field for field. Moving, adding or removing any
            // write there shifts every value read after it here.
            Game.difficulty = (data = new DataInputStream(bytes)).readByte();
            Game.lives = data.readByte();
            Game.stage = data.readByte();
            Game.loopCount = data.readByte();
            Game.score = data.readInt();
            Game.savedStage = data.readInt();
            Game.savedEntrance = data.readInt();
            Game.coins = data.readInt();
            Game.player.health = data.readInt();
            Game.player.typeIndex = data.readInt();
            Game.exp = data.readInt();
            Game.expToNext = data.readInt();
            Game.level = data.readInt();
            Game.startEnergy = data.readInt();
            Game.startLives = data.readInt();
            Game.startSpeed = data.readInt();
            Game.startRange = data.readInt();
            Game.startDamage = data.readInt();
            Game.startFire = data.readInt();
            Game.startCooldown = data.readInt();

            int i;
            // The cell count comes from the current levelFlags array, so a record saved with a
            // different array size will be read out of step.
            for(i = 0; i < Game.levelFlags.length; ++i) {
               for(int j = 0; j < Game.levelFlags[0].length; ++j) {
                  Game.levelFlags[i][j] = data.readBoolean();
               }
            }

            // As in saveGame, only configs 0 to 8 are read back, into StageConfig objects that
            // must already exist.
            for(i = 0; i < 9; ++i) {
               Game.stageConfigs[i].health = data.readInt();
               Game.stageConfigs[i].maxHealth = data.readInt();
               Game.stageConfigs[i].kindId = data.readInt();
               Game.stageConfigs[i].mpRegenBonus = data.readInt();
               Game.stageConfigs[i].maxMp = data.readInt();
               Game.stageConfigs[i].mpRegen = data.readInt();
               Game.stageConfigs[i].pace = data.readInt();
               Game.stageConfigs[i].size = data.readInt();
               Game.stageConfigs[i].blastIndex = data.readInt();
               Game.stageConfigs[i].burst = data.readInt();
               Game.stageConfigs[i].halfHeight = data.readInt();
               Game.stageConfigs[i].lifeTime = data.readInt();
               Game.stageConfigs[i].offset = data.readInt();
               Game.stageConfigs[i].defense = data.readInt();
               Game.stageConfigs[i].dodge = data.readInt();
               Game.stageConfigs[i].halfWidth = data.readInt();
               Game.stageConfigs[i].weight = data.readInt();
               Game.stageConfigs[i].configId = data.readInt();
               Game.stageConfigs[i].level = data.readInt();
               Game.stageConfigs[i].acceleration = data.readInt();
               Game.stageConfigs[i].jumpPower = data.readInt();
               Game.stageConfigs[i].power = data.readInt();
               Game.stageConfigs[i].moveSpeed = data.readInt();
               Game.stageConfigs[i].elapsed = data.readInt();
            }

            for(i = 0; i < 4; ++i) {
               Game.unlocks[i] = data.readInt();
            }

            bytes.close();
            data.close();
         } catch (Exception e) {
            Game.log("load data error");
         }

         return true;
      } else {
         return false;
      }
   }
}
