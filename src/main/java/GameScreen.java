/*
 * Runs the in-game screen. The state byte held by the base class decides what drawContent shows
 * each frame: the pause menu, the running stage, help text, the stage intro, the stage-clear
 * prompt or the rest-stage prompt. During play, a frame first updates the player from the keys and
 * then the mobs, projectiles and actors, scrolls the camera, and draws in this order: backdrop
 * layers, tiles, mobs in three depth groups, actors, the player, bullets and the HUD. loadStage
 * reads a map resource into tile and collision grids, turning marker bytes into spawned objects
 * and player start points. Most shared state is in static fields of Game; this class keeps the
 * layer tables, tile sprites and weapon settings.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * super.state picks the mode that drawContent runs. super.game supplies the images, key sets and
 * screen switching used throughout.
 */
public final class GameScreen extends BaseScreen {
   /**
    * Index into game.slots for the pause menu. It wraps at both ends and is reset by setState(0).
    */
   public int selectedIndex = 0;
   /**
    * One row per background layer, paired with bgImages[row]. drawLayers changes column 0 (x)
    * during play, so the table is rebuilt by loadBackground for each stage.
    */
   public int[][] bgLayerData = null;
   /**
    * Only cleared to null in this class. drawLayers skips the foreground pass while it is null.
    */
   public int[][] fgLayerData = null;
   /**
    * Holds up to ten layers each. releaseResources replaces both arrays with fresh empty ones.
    */
   public Sprite[] bgImages = new Sprite[10];
   public Sprite[] fgImages = new Sprite[10];
   /**
    * Weapon settings, written in this class only by setupWeapon.
    */
   public int unitType = 1;
   public int fireRate = 1;
   public int burstCount = 1;
   public int rangeMin = 0;
   public int rangeMax = 0;
   public int damage = 0;
   public int recoil = 0;
   /**
    * 0 while browsing the pause menu, 1 while its leave-to-main-menu confirmation is shown.
    */
   private int menuState = 0;
   /**
    * Indexed by tile byte value and filled lazily in loadStage on the first use of each value. Its
    * size of 120 bounds the tile values a map may use.
    */
   public Sprite[] tileImages = new Sprite[120];

   public GameScreen(GameView game) {
      super(game);
   }

   /**
    * States 8 and 10 draw nothing, and states 3 to 7 have no case, so nothing is drawn for them
    * either. State 13 runs a reduced play frame without mobs.
    */
   public final void drawContent(Graphics graphics) {
      switch(super.state) {
         case 0:
            this.drawMenu(graphics);
            return;
         case 1:
            this.runGameFrame(graphics);
            return;
         case 2:
            this.drawHelp(graphics);
            return;
         case 8:
            return;
         case 9:
            this.drawStageInfo(graphics);
            return;
         case 10:
            return;
         case 11:
            this.drawRestStage(graphics);
            return;
         case 12:
            this.drawStageClear(graphics);
            return;
         case 13:
            this.drawPlaying(graphics);
         default:
      }
   }

   /**
    * Trimmed play frame for state 13: no pause check, no death or game-over handling, and mobs are
    * neither updated nor drawn.
    */
   private void drawPlaying(Graphics graphics) {
      super.game.drawOverlay(graphics);
      // Per-frame counters start from zero before any update can add to them.
      Game.hitsThisFrame = 0;
      Game.spawnsThisFrame = 0;
      Game.soundsThisFrame = 0;
      // If the back key opened the menu, or updatePlayer handled a finished stage, the frame ends
      // without drawing the world.
      if(this.handleBackAction()) {
         return;
      } else if(this.updatePlayer()) {
         return;
      } else {
         this.updateProjectiles();
         this.updateActors();
         this.drawBackdrop(graphics);
         this.drawTiles(graphics);
         this.drawActors(graphics);
         this.drawPlayerLayer(graphics);
         this.drawBullets(graphics);
         this.drawHud(graphics);
      }
   }

   /**
    * Prompt shown in state 11 while the rest stage (stage 22) is entered. The menu key goes to the
    * stage intro, state 9.
    */
   private void drawRestStage(Graphics graphics) {
      super.game.drawOverlay(graphics);
      Game.drawText(graphics, Game.getText(111), 88, 55, 17, 16777215, 144872);
      super.game.buttonImages[0].drawImage(graphics, 17, 218, 36);
      if(this.consumeAnyKeyAndReset(GameView.menuKeys)) {
         Game.stage = Game.savedStage;
         Game.entrance = Game.savedEntrance;
         this.showState((byte)9, (byte)0);
      }

   }

   /**
    * For stages 4, 9, 16 and 20 an extra line of text is drawn, then the code falls through to the
    * shared buttons and key handling.
    */
   private void drawStageClear(Graphics graphics) {
      super.game.drawOverlay(graphics);
      Game.drawText(graphics, Game.getText(105), 88, 55, 17, 16777215, 144872);
      switch(Game.stage) {
         case 4:
         case 9:
         case 16:
         case 20:
            Game.drawText(graphics, Game.getText(108), 88, 85, 17, 16777215, 144872);
         default:
            super.game.buttonImages[0].drawImage(graphics, 7, 218, 36);
            super.game.buttonImages[1].drawImage(graphics, 170, 218, 40);
            // The left key remembers the current stage and entrance, then moves to stage 22.
            // drawRestStage's left key puts them back.
            if(this.consumeAnyKeyAndReset(GameView.menuKeys)) {
               Game.savedStage = Game.stage;
               Game.savedEntrance = Game.entrance;
               Game.stage = 22;
               Game.entrance = 0;
               this.showState((byte)11, (byte)0);
            } else if(this.consumeAnyKeyAndReset(GameView.cancelKeys)) {
               this.showState((byte)9, (byte)0);
            }

      }
   }

   /**
    * Clears the screen to black and draws the emblem that loadData(9) loads.
    */
   private void drawStageInfo(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 220);
      super.game.emblemImage.drawImage(graphics, 0, 110, 36);
      // Numbers stages across loops, five per loop. For example, stage 2 in loopCount 1 shows 2 +
      // 1 + 5 = 8.
      int stageNumber = Game.stage + 1 + Game.loopCount * 5;
      Game.drawText(graphics, (new StringBuffer()).append(Game.getText(35)).append("  ").append(stageNumber).toString(), 88, 128, 17, 16777215, 255);
      // Blinks the prompt: it is drawn for two frames and hidden for two, since frameCounter >> 1
      // changes every second frame.
      if((Game.frameCounter >> 1) % 2 == 0) {
         Game.drawText(graphics, Game.getText(10), 88, 219, 33, 16777215, 16711680);
      }

      // Input is cleared before the switch so the same press does not carry into play state 1,
      // which records 9 as the previous state.
      if(this.consumeAnyKeyAndReset(GameView.menuKeys)) {
         this.clearInput();
         this.showState((byte)1, (byte)9);
      }

   }

   /**
    * Draws a bar of the given width with a filled part of value pixels: first the empty track
    * across the full width, then the fill over it. A value over width is clamped, so 50 of 39
    * draws 39.
    */
   private static void drawStripedBar(Graphics graphics, int x, int y, int value, int width, int style) {
      if(value > width) {
         value = width;
      }

      switch(style) {
         // Style 1 draws nothing.
         case 1:
            return;
         // Style 2 uses four rows of shaded track and fill, then a white outline from y - 1 that
         // is 5 px tall.
         case 2:
            graphics.setColor(14104871);
            graphics.drawLine(x, y, x + width, y);
            graphics.setColor(12268324);
            graphics.drawLine(x, y + 1, x + width, y + 1);
            graphics.setColor(10628641);
            graphics.drawLine(x, y + 2, x + width, y + 2);
            graphics.setColor(8791579);
            graphics.drawLine(x, y + 3, x + width, y + 3);
            graphics.setColor(65280);
            graphics.drawLine(x, y, x + value, y);
            graphics.setColor(253187);
            graphics.drawLine(x, y + 1, x + value, y + 1);
            graphics.setColor(311044);
            graphics.drawLine(x, y + 2, x + value, y + 2);
            graphics.setColor(237059);
            graphics.drawLine(x, y + 3, x + value, y + 3);
            graphics.setColor(16777215);
            graphics.drawRect(x, y - 1, width, 5);
            return;
         case 3:
            // In rageMode the track flashes between red and its normal grey on alternate frames.
            // Otherwise it stays grey.
            if(Game.rageMode) {
               if(Game.frameCounter % 2 == 0) {
                  graphics.setColor(16711680);
               } else {
                  graphics.setColor(4737096);
               }
            } else {
               graphics.setColor(4737096);
            }

            graphics.drawLine(x, y, x + width, y);
            graphics.drawLine(x, y + 1, x + width, y + 1);
            graphics.drawLine(x, y + 2, x + width, y + 2);
            graphics.setColor(14732053);
            graphics.drawLine(x, y, x + value, y);
            graphics.setColor(16776726);
            graphics.drawLine(x, y + 1, x + value, y + 1);
            graphics.setColor(14732053);
            graphics.drawLine(x, y + 2, x + value, y + 2);
            return;
         case 4:
            graphics.setColor(4737096);
            graphics.drawLine(x, y, x + width, y);
            graphics.drawLine(x, y + 1, x + width, y + 1);
            graphics.drawLine(x, y + 2, x + width, y + 2);
            graphics.setColor(15007744);
            graphics.drawLine(x, y, x + value, y);
            graphics.setColor(16711684);
            graphics.drawLine(x, y + 1, x + value, y + 1);
            graphics.setColor(15007744);
            graphics.drawLine(x, y + 2, x + value, y + 2);
            return;
         // Style 5 fills all three rows with a single colour.
         case 5:
            graphics.setColor(4737096);
            graphics.drawLine(x, y, x + width, y);
            graphics.drawLine(x, y + 1, x + width, y + 1);
            graphics.drawLine(x, y + 2, x + width, y + 2);
            graphics.setColor(65535);
            graphics.drawLine(x, y, x + value, y);
            graphics.drawLine(x, y + 1, x + value, y + 1);
            graphics.drawLine(x, y + 2, x + value, y + 2);
         default:
      }
   }

   /**
    * Lists the slots centred on y = 110 at 30 px spacing. With 4 slots, top is 110 - 60 = 50 and
    * the labels sit at 50, 80, 110 and 140. The selected slot is green and the others are yellow.
    */
   private void drawMenu(Graphics graphics) {
      super.game.drawOverlay(graphics);
      int top = 110 - (super.game.slots.length * 30 >> 1);

      for(int i = 0; i < super.game.slots.length; ++i) {
         int color;
         if(i == this.selectedIndex) {
            color = 65280;
         } else {
            color = 16776960;
         }

         String label;
         // The slot values are text ids. Slot 18 shows its label followed by text 19 or 20,
         // depending on soundOn.
         if(super.game.slots[i] == 18) {
            label = (new StringBuffer()).append(Game.getText(18)).append(":").append(Game.getText(Game.soundOn?19:20)).toString();
         } else if(super.game.slots[i] == 6) {
            // Slot 6 uses a fixed literal label instead of a text id.
            label = "回主菜单";
         } else {
            label = Game.getText(super.game.slots[i]);
         }

         Game.drawText(graphics, label, 88, top + i * 30, 17, color, 0);
      }

      // In confirmation mode the whole screen is blacked out over the list and the prompt is
      // drawn. The code then falls through into the button drawing shared with browsing mode.
      switch(this.menuState) {
         case 1:
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 220);
            Game.drawText(graphics, "是否返回主菜单.", 88, 110, 17, 16777215, 144872);
         default:
            super.game.buttonImages[0].drawImage(graphics, 7, 218, 36);
            super.game.buttonImages[1].drawImage(graphics, 170, 218, 40);
            switch(this.menuState) {
               case 0:
                  if(this.consumeAnyKeyAndReset(GameView.menuKeys)) {
                     // Slot 0 resumes play (state 1), slot 4 opens help (state 2), slot 18 toggles
                     // sound, and other slot values do nothing.
                     switch(super.game.slots[this.selectedIndex]) {
                        case 0:
                           this.setState((byte)1);
                           return;
                        case 4:
                           this.setState((byte)2);
                           return;
                        case 6:
                           // ask for confirmation before leaving to the main menu
                           this.menuState = 1;
                           break;
                        case 18:
                           Game.soundOn = !Game.soundOn;
                           return;
                        default:
                           break;
                     }
                     return;
                  } else if(this.consumeAnyKeyAndReset(GameView.cancelKeys)) {
                     this.setState((byte)1);
                     return;
                  } else if(this.consumeAnyKeyAndReset(GameView.scrollUpKeys)) {
                     --this.selectedIndex;
                     if(this.selectedIndex < 0) {
                        this.selectedIndex = super.game.slots.length - 1;
                        return;
                     }
                  } else if(this.consumeAnyKeyAndReset(GameView.scrollDownKeys)) {
                     ++this.selectedIndex;
                     if(this.selectedIndex >= super.game.slots.length) {
                        this.selectedIndex = 0;
                        return;
                     }
                  }
                  break;
               case 1:
                  // Cancel closes the confirmation and returns to the list.
                  if(this.consumeAnyKeyAndReset(GameView.cancelKeys)) {
                     this.menuState = 0;
                     return;
                  } else if(this.consumeAnyKeyAndReset(GameView.menuKeys)) {
                     // Leaves for menuScreen in its state 1 and resets its menuIndex. menuState
                     // goes back to 0 so a later return shows the list, not the confirmation.
                     super.game.setScreen(super.game.menuScreen, (byte)1, (byte)-1);
                     super.game.menuScreen.menuIndex = 0;
                     this.menuState = 0;
                  }
               default:
            }
      }
   }

   /**
    * Shows help in state 2: a title, a filled panel, and helpLines scrolled from
    * game.scrollOffset, which setState(2) resets to 0.
    */
   private void drawHelp(Graphics graphics) {
      super.game.drawOverlay(graphics);
      Game.drawText(graphics, Game.getText(4), 88, 5, 17, 16776960, 16711680);
      graphics.setColor(16017668);
      graphics.fillRect(22, 40, 132, 160);
      super.game.drawScrollList(graphics, super.game.helpLines, 40, 160, GameView.fontHeight);
      // Resets the clip to the whole 176x220 screen before the button is drawn.
      graphics.setClip(0, 0, 176, 220);
      super.game.buttonImages[1].drawImage(graphics, 170, 218, 40);
      // Either the menu or the cancel key returns to the pause menu.
      if(this.consumeAnyKey(GameView.menuKeys) || this.consumeAnyKey(GameView.cancelKeys)) {
         this.setState((byte)0);
         // Set after setState(0), which resets selectedIndex to 0. This order leaves the cursor on
         // the help slot's position, index 1.
         this.selectedIndex = 1;
      }

   }

   /**
    * Full play frame for state 1. The end-of-game checks come first, then death, pause and back,
    * then updates and drawing.
    */
   private void runGameFrame(Graphics graphics) {
      Game.hitsThisFrame = 0;
      Game.spawnsThisFrame = 0;
      Game.soundsThisFrame = 0;
      // gameCleared is tested before loopCount is checked, so the loop limit takes effect one
      // frame after loopCount passes 5.
      if(Game.gameCleared) {
         this.switchScreen(super.game.gameMenuScreen, (byte)8, (byte)0);
         return;
      }

      if(Game.loopCount > 5) {
         Game.gameCleared = true;
      }

      // Set on an earlier frame when a type-0 player dies. This switch happens on the following
      // frame.
      if(Game.gameOver) {
         this.switchScreen(super.game.gameMenuScreen, (byte)4, (byte)0);
         return;
      }

      // When a unit other than type 0 is lost, its stored hp is refilled, the player becomes type
      // 0, and the respawn effect starts. A type-0 loss ends the game instead.
      if(Game.player.health <= 0) {
         if(Game.player.typeIndex == 0) {
            Game.gameOver = true;
            return;
         }

         // The lost unit's stored hp is refilled by difficulty: a quarter of maxHealth, a
         // sixteenth, or 1. At maxHealth 400 that is 100, 25 or 1.
         switch(Game.difficulty) {
            case 1:
               Game.stageConfigs[Game.player.typeIndex].health = Game.stageConfigs[Game.player.typeIndex].maxHealth >> 2;
               break;
            case 2:
               Game.stageConfigs[Game.player.typeIndex].health = Game.stageConfigs[Game.player.typeIndex].maxHealth >> 4;
               break;
            case 3:
               Game.stageConfigs[Game.player.typeIndex].health = 1;
         }

         Game.player.setType(0);
         Game.respawning = true;
         return;
      }

      // State 8 draws nothing in drawContent. setState(8) clears pauseRequested, so this check
      // fires once per request.
      if(this.handlePauseRequest()) {
         return;
      } else if(this.handleBackAction()) {
         return;
      } else if(this.updatePlayer()) {
         return;
      } else {
         // Mobs update before projectiles and actors. The draws are layered: near mobs go under
         // actors, mid mobs between actors and the player, and far mobs over the player but under
         // bullets.
         this.updateMobs();
         this.updateProjectiles();
         this.updateActors();
         this.drawBackdrop(graphics);
         this.drawTiles(graphics);
         this.drawNearMobs(graphics);
         this.drawActors(graphics);
         this.drawMidMobs(graphics);
         this.drawPlayerLayer(graphics);
         this.drawFarMobs(graphics);
         this.drawBullets(graphics);
         this.drawHud(graphics);
      }
   }

   private boolean handlePauseRequest() {
      if(Game.pauseRequested) {
         this.setState((byte)8);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Only on-screen actors are drawn. State -1 draws the blast image picked by blastIndex. Any
    * other state draws the item image picked by imageIndex.
    */
   private void drawActors(Graphics graphics) {
      for(int i = 0; i < Game.actors.length; ++i) {
         if(Game.actors[i] != null && Game.isOnScreen(Game.actors[i])) {
            switch(Game.actors[i].state) {
               case -1:
                  Game.actors[i].drawWith(graphics, super.game.blastImages[Game.actors[i].blastIndex]);
                  break;
               default:
                  Game.actors[i].drawWith(graphics, super.game.itemImages[Game.actors[i].imageIndex]);
            }
         }
      }

   }

   /**
    * Updates each actor and frees the ones that reach state -2, decrementing actorCount. The scan
    * stops once the count of live actors seen reaches actorCount, so with actorCount 0 it returns
    * after slot 0.
    */
   private static void updateActors() {
      byte counted = 0;

      for(byte i = 0; i < Game.actors.length; ++i) {
         if(Game.actors[i] != null) {
            Game.actors[i].update();
            if(Game.actors[i].state == -2) {
               Game.actors[i] = null;
               --Game.actorCount;
            } else {
               ++counted;
            }
         }

         if(counted >= Game.actorCount) {
            return;
         }
      }

   }

   /**
    * For stages 12, 14, 16, 20 and 22 the screen is filled with one colour, which switches to a
    * flash colour when (frameCounter >> 2) % 30 == 6 (for example frames 24 to 27) or frameCounter
    * % 30 == 8 (frames 8, 38, and so on). The code then falls through to the layers. Other stages
    * draw the layers only.
    */
   private void drawBackdrop(Graphics graphics) {
      switch(Game.stage) {
         case 12:
         case 14:
         case 16:
         case 20:
         case 22:
            graphics.setColor(1114097);
            if((Game.frameCounter >> 2) % 30 == 6 || Game.frameCounter % 30 == 8) {
               graphics.setColor(16580368);
            }

            graphics.fillRect(0, 0, 176, 220);
         case 13:
         case 15:
         case 17:
         case 18:
         case 19:
         case 21:
         default:
            this.drawLayers(graphics, false);
      }
   }

   private void drawPlayerLayer(Graphics graphics) {
      // The active projectile's rings are drawn only in state 1, not in state 13.
      if(Game.activeProjectile != null && super.state == 1) {
         Game.activeProjectile.drawRings(graphics);
      }

      if(Game.player.state != -1) {
         Game.player.render(graphics, super.game.unitImages[Game.player.typeIndex]);
         // The shield is three circles 70, 68 and 66 px across. All are centred 8 px above the
         // player's screen point: -35 + 35 = 0 horizontally and -43 + 35 = -8 vertically. The
         // colour alternates between red and yellow every two frames.
         if(Game.player.shieldOn) {
            if((Game.frameCounter >> 1) % 2 == 0) {
               graphics.setColor(16711680);
            } else {
               graphics.setColor(16776960);
            }

            graphics.drawArc(Game.player.screenX() - 35, Game.player.screenY() - 43, 70, 70, 0, 360);
            graphics.drawArc(Game.player.screenX() - 34, Game.player.screenY() - 42, 68, 68, 0, 360);
            graphics.drawArc(Game.player.screenX() - 33, Game.player.screenY() - 41, 66, 66, 0, 360);
         }
      }

      // The respawn effect plays over the player until advanceFrame reports its end. It is then
      // reset to frame 0, ready for the next respawn.
      if(Game.respawning) {
         Game.respawnEffect.paint(graphics, super.game.blastImages[1], Game.player.screenX(), Game.player.screenY());
         if(Game.respawnEffect.advanceFrame()) {
            Game.respawning = false;
            Game.respawnEffect.setFrameIndex(0);
         }
      }

      if(Game.player.healthBarVisible) {
         Game.player.drawHealthBar(graphics);
      }

      if(super.state != 3) {
         // In stage 22 two labels appear, to the left and right of the player 45 px above. They
         // show for two of every six frames, when (frameCounter >> 1) % 3 == 0.
         if(Game.stage == 22 && (Game.frameCounter >> 1) % 3 == 0) {
            // Resets the clip to the full screen before the labels are drawn.
            graphics.setClip(0, 0, 176, 220);
            Game.drawText(graphics, "去下关", Game.player.screenX() - 20, Game.player.screenY() - 45, 24, 16777215, 144872);
            Game.drawText(graphics, "回上关", Game.player.screenX() + 20, Game.player.screenY() - 45, 20, 16777215, 144872);
         }

         // The held actor is painted at its own screen position. drawHud clears holdingItem after
         // each frame, so the item shows only on frames where holdingItem is set again before this
         // point.
         if(Game.player.holdingItem) {
            int item = Game.player.heldItem;
            Game.actors[item].paint(graphics, super.game.itemImages[Game.actors[item].imageIndex], Game.actors[item].screenX(), Game.actors[item].screenY());
         }
      }

   }

   /**
    * Each call advances messageTimer by one, so a message lasts 16 calls before showMessage is
    * cleared. The colour set here applies to the graphics.drawString path and alternates every
    * call.
    */
   private static void drawMessage(Graphics graphics) {
      ++Game.messageTimer;
      if(Game.messageTimer % 2 == 0) {
         graphics.setColor(250, 70, 70);
      } else {
         graphics.setColor(250, 255, 255);
      }

      String text = null;
      // Types 1 to 8 append text ids 62 to 69, and types 9 to 13 append ids 54 to 58, each after
      // text 93. Type 50 appends messageValue to text 91. Type 51 is the level-up text set by
      // updateProgress.
      switch(Game.messageType) {
         case 0:
            text = "增加生命值200";
            break;
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
            text = (new StringBuffer()).append(Game.getText(93)).append(Game.getText(61 + Game.messageType)).toString();
            break;
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
            text = (new StringBuffer()).append(Game.getText(93)).append(Game.getText(45 + Game.messageType)).toString();
            break;
         case 50:
            text = (new StringBuffer()).append(Game.getText(91)).append(Game.messageValue).toString();
            break;
         case 51:
            text = Game.getText(92);
            break;
         case 53:
            text = Game.getText(110);
      }

      // Most types rise from the bottom, one pixel per call: y = 220 - timer - 5, so 214 at timer
      // 1 and 199 at timer 16 (bottom-centre anchor). Types 52 and 53 instead blink at a fixed
      // spot near the top left on even timer values.
      if(Game.messageType != 52 && Game.messageType != 53) {
         graphics.drawString(text, 88, 220 - Game.messageTimer - 5, 33);
      } else if(Game.messageTimer % 2 == 0) {
         Game.drawText(graphics, text, 1, 30, 20, 16777215, 144872);
      }

      if(Game.messageTimer > 15) {
         Game.showMessage = false;
         Game.messageTimer = 0;
      }

   }

   /**
    * nearOrder, midOrder and farOrder hold indexes into activeMobs, and the first nearCount,
    * midCount or farCount entries are used. Slots of -1 are skipped. runGameFrame draws the near,
    * mid and far groups at different depths.
    */
   private void drawNearMobs(Graphics graphics) {
      for(int i = 0; i < Game.nearCount; ++i) {
         if(Game.activeMobs[Game.nearOrder[i]] != -1) {
            this.drawMob(graphics, Game.activeMobs[Game.nearOrder[i]]);
         }
      }

   }

   private void drawFarMobs(Graphics graphics) {
      for(int i = 0; i < Game.farCount; ++i) {
         if(Game.activeMobs[Game.farOrder[i]] != -1) {
            this.drawMob(graphics, Game.activeMobs[Game.farOrder[i]]);
         }
      }

   }

   private void drawMidMobs(Graphics graphics) {
      for(int i = 0; i < Game.midCount; ++i) {
         if(Game.activeMobs[Game.midOrder[i]] != -1) {
            this.drawMob(graphics, Game.activeMobs[Game.midOrder[i]]);
         }
      }

   }

   /**
    * Kind 55 takes its image from itemImages, and other kinds from unitImages.
    */
   private void drawMob(Graphics graphics, int index) {
      // A null mob slot draws nothing. State -1 draws the blast image picked by blastIndex,
      // whatever the kind.
      if(Game.mobs[index] != null) {
         switch(Game.mobs[index].state) {
            case -1:
               Game.mobs[index].render(graphics, super.game.blastImages[Game.mobs[index].blastIndex]);
               break;
            default:
               switch(Game.mobs[index].type) {
                  case 55:
                     Game.mobs[index].render(graphics, super.game.itemImages[Game.mobs[index].typeIndex]);
                     break;
                  default:
                     Game.mobs[index].render(graphics, super.game.unitImages[Game.mobs[index].typeIndex]);
               }
         }
      }

   }

   /**
    * bulletSlots and plainBulletSlots hold projectile indexes or -1. Each scan stops once it has
    * drawn as many bullets as its count, so trailing empty slots are not visited.
    */
   private void drawBullets(Graphics graphics) {
      int drawn = 0;
      Projectile bullet = null;
      if(Game.bulletCount > 0) {
         for(int i = 0; i < Game.bulletSlots.length; ++i) {
            if(Game.bulletSlots[i] != -1) {
               bullet = Game.projectiles[Game.bulletSlots[i]];
            } else {
               bullet = null;
            }

            if(bullet != null) {
               switch(bullet.state) {
                  case -1:
                     bullet.paint(graphics, super.game.blastImages[bullet.blastIndex]);
                     break;
                  default:
                     // A live bullet is drawn with the image picked by its imageIndex. State -1
                     // shows its blast image instead.
                     bullet.paint(graphics, super.game.bulletImages[bullet.imageIndex]);
               }

               ++drawn;
            }

            if(drawn >= Game.bulletCount) {
               break;
            }
         }
      }

      if(Game.plainBulletCount > 0) {
         Projectile plain = null;
         int plainDrawn = 0;

         for(int i = 0; i < Game.plainBulletSlots.length; ++i) {
            if(Game.plainBulletSlots[i] != -1) {
               plain = Game.projectiles[Game.plainBulletSlots[i]];
            } else {
               plain = null;
            }

            if(plain != null) {
               // Plain bullets are painted with no image.
               plain.paint(graphics, null);
               ++plainDrawn;
            }

            if(plainDrawn >= Game.plainBulletCount) {
               return;
            }
         }
      }

   }

   /**
    * Returns true only when key code 18 was pressed, after switching to the pause menu. An empty
    * keySnapshot skips the key check.
    */
   private boolean handleBackAction() {
      if(super.game.keySnapshot == 0) {
         return false;
      } else {
         boolean handled = false;
         if(this.consumeKey((byte)18)) {
            this.setState((byte)0);
            handled = true;
         }

         return handled;
      }
   }

   /**
    * Sets the weapon fields for mode 3, 4 or 7. Any other mode changes nothing.
    */
   private void setupWeapon(byte mode) {
      switch(mode) {
         case 3:
            this.unitType = 1;
            this.fireRate = 8;
            this.burstCount = 5;
            this.rangeMin = 13;
            this.rangeMax = 14;
            this.damage = 70;
            this.recoil = 0;
            // Mode 3 also places the player 35 px right of and 93 px below the camera's top-left,
            // facing direction 0, and rebuilds its animation from frame 0.
            Game.player.direction = 0;
            Game.player.worldX = Game.toFixed(Game.cameraX + 35);
            Game.player.worldY = Game.toFixed(Game.cameraY + 93);
            Game.player.typeIndex = this.unitType;
            Game.player.setSpriteData(Game.unitAnimations[Game.player.typeIndex]);
            Game.player.setFrameIndex(0);
            break;
         case 4:
            this.unitType = 1;
            this.fireRate = 4;
            this.burstCount = 1;
            this.rangeMin = 21;
            this.rangeMax = 27;
            this.damage = 100;
            this.recoil = 0;
         // Mode 4 falls through to this shared break, so it does not move the player.
         case 5:
         case 6:
         default:
            break;
         case 7:
            this.unitType = 1;
            this.fireRate = 4;
            this.burstCount = 3;
            this.rangeMin = 21;
            this.rangeMax = 21;
            this.damage = 70;
            this.recoil = 0;
      }

   }

   /**
    * Leaving the screen mid-play lands on the pause menu.
    */
   public final void onHide() {
      if(super.state == 1) {
         this.setState((byte)0);
      }

   }

   /**
    * 0 loads only the UI images and the background, by falling into case 1 with uiOnly set. 1
    * builds the whole stage. 9 loads the emblem. 11 saves the game. 13 loads a saved game and
    * rebuilds the stage.
    */
   public final void loadData(byte which) {
      boolean uiOnly = false;
      switch(which) {
         case 0:
            uiOnly = true;
         case 1:
            this.loadStage(uiOnly);
            return;
         case 9:
            super.game.emblemImage = new Sprite(Game.loadImage("backmap0.png"), 0, 26, 176, 50, 0);
            return;
         case 11:
            GameView.saveGame();
            return;
         case 13:
            // The stage state is cleared before the saved values are read and the map is rebuilt.
            this.releaseResources((byte)0);
            GameView.loadGame();
            // Converts the current hp back to a base value before the unit is rebuilt. hp 150 at
            // healthPercent 150 stores 100. The stored value is kept at least 1.
            Game.stageConfigs[Game.player.typeIndex].health = Game.player.health * 100 / Game.healthPercent;
            if(Game.stageConfigs[Game.player.typeIndex].health <= 0) {
               Game.stageConfigs[Game.player.typeIndex].health = 1;
            }

            // Rebuilds the unit from its stored config. With entrance 0, loadStage places the
            // player at marker 47.
            Game.player.setType(Game.player.typeIndex);
            Game.entrance = 0;
            this.loadStage(false);
            return;
         default:
      }
   }

   /**
    * Map file layout: a short width, a short height and one skipped boolean, then width * height
    * tile bytes row by row, then the same number of collision bytes. A read error stops reading
    * silently and leaves the rest of both grids at 0.
    */
   private void loadStage(boolean uiOnly) {
      if(uiOnly) {
         super.game.itemImages[7] = Game.loadImage("item7.png");
         super.game.itemImages[4] = Game.loadImage("item4.png");
         super.game.uiImage = Game.loadImage("ui.png");
         this.loadBackground();
      } else {
         this.loadExtraSprites();
         // For example, stage 3 reads /res/map3.map.
         InputStream in = this.getClass().getResourceAsStream((new StringBuffer()).append("/res/map").append(Game.stage).append(".map").toString());
         DataInputStream stream = new DataInputStream(in);

         try {
            Game.mapWidth = stream.readShort();
            Game.mapHeight = stream.readShort();
            stream.readBoolean();
            Game.collisionMap = new byte[Game.mapHeight][Game.mapWidth];
            Game.tileMap = new byte[Game.mapHeight][Game.mapWidth];

            for(int row = 0; row < Game.mapHeight; ++row) {
               for(int col = 0; col < Game.mapWidth; ++col) {
                  byte tile;
                  // marker tiles spawn objects or set the entry point and are drawn as empty
                  switch(tile = stream.readByte()) {
                     case 12:
                        tile = 10;
                        break;
                     case 13:
                        tile = 11;
                        break;
                     case 18:
                        // Markers spawn at the bottom edge of their cell: x = col * 24, y = (row +
                        // 1) * 24. Column 2, row 4 gives (48, 120).
                        Game.spawnMob(col * 24, (row + 1) * 24, (byte)50, (byte)1, false);
                        tile = 0;
                        break;
                     case 19:
                        tile = 0;
                        break;
                     case 20:
                        tile = 0;
                        break;
                     case 21:
                        tile = 0;
                        break;
                     case 22:
                        tile = 0;
                        break;
                     case 23:
                        Game.spawnMob(col * 24, (row + 1) * 24, (byte)54, (byte)1, false);
                        tile = 0;
                        break;
                     case 24:
                        tile = 0;
                        break;
                     case 27:
                        Game.spawnActor(col * 24, (row + 1) * 24, (byte)106, -1);
                        tile = 0;
                        break;
                     case 28:
                        tile = 0;
                        break;
                     case 29:
                        Game.spawnMob(col * 24, (row + 1) * 24, (byte)55, (byte)1, false);
                        tile = 0;
                        break;
                     // Values 31 to 35 are all drawn with the image for tile 30.
                     case 31:
                     case 32:
                     case 33:
                     case 34:
                     case 35:
                        tile = 30;
                        break;
                     case 37:
                     case 38:
                     case 39:
                     case 40:
                     case 41:
                     case 42:
                     case 43:
                     case 44:
                     case 45:
                        tile = 0;
                        break;
                     case 46:
                        tile = 0;
                        break;
                     // Marker 47 is door 0. In stage 22, or when entering by entrance 0, the
                     // player starts 48 px to its right and rests with halfHeight + 1 px of
                     // clearance above the door's y. Column 10, row 5 gives a door at (240, 144)
                     // and a player x of 288.
                     case 47: {
                        int spawnX = col * 24;
                        int spawnY = (row + 1) * 24;
                        Game.spawnActor(spawnX, spawnY, (byte)103, 0);
                        if(Game.stage == 22) {
                           Game.player.worldX = Game.toFixed(spawnX + 48);
                           Game.player.worldY = Game.toFixed(spawnY - Game.player.halfHeight - 1);
                        } else if(Game.entrance == 0) {
                           Game.player.worldX = Game.toFixed(spawnX + 48);
                           Game.player.worldY = Game.toFixed(spawnY - Game.player.halfHeight - 1);
                        }
                        tile = 0;
                        break;
                     }
                     case 48: {
                        int spawnX = col * 24;
                        int spawnY = (row + 1) * 24;
                        Game.spawnActor(spawnX, spawnY, (byte)103, 1);
                        // Doors 1 and 2 put the player 48 px to their left, and door 3 puts it 48
                        // px to the right. Each applies only when entrance matches its number.
                        if(Game.entrance == 1) {
                           Game.player.worldX = Game.toFixed(spawnX - 48);
                           Game.player.worldY = Game.toFixed(spawnY - Game.player.halfHeight - 1);
                        }
                        tile = 0;
                        break;
                     }
                     case 49: {
                        int spawnX = col * 24;
                        int spawnY = (row + 1) * 24;
                        Game.spawnActor(spawnX, spawnY, (byte)103, 2);
                        if(Game.entrance == 2) {
                           Game.player.worldX = Game.toFixed(spawnX - 48);
                           Game.player.worldY = Game.toFixed(spawnY - Game.player.halfHeight - 1);
                        }
                        tile = 0;
                        break;
                     }
                     case 50: {
                        int spawnX = col * 24;
                        int spawnY = (row + 1) * 24;
                        Game.spawnActor(spawnX, spawnY, (byte)103, 3);
                        if(Game.entrance == 3) {
                           Game.player.worldX = Game.toFixed(spawnX + 48);
                           Game.player.worldY = Game.toFixed(spawnY - Game.player.halfHeight - 1);
                        }
                        tile = 0;
                        break;
                     }
                     case 51:
                     case 52:
                        tile = 0;
                        break;
                     case 54:
                        tile = 0;
                        break;
                     case 55:
                        tile = 0;
                        break;
                     case 56:
                        tile = 0;
                        break;
                     case 57:
                        tile = 0;
                        break;
                     case 58:
                        tile = 0;
                        break;
                     case 74:
                        tile = 0;
                        break;
                     case 75:
                        tile = 0;
                        break;
                     case 90:
                     case 91:
                     case 92:
                     case 93:
                     case 94:
                     case 95:
                     case 96:
                     case 97:
                     case 98:
                        tile = 0;
                        break;
                     case 99:
                        // Values 99 and 100 are cleared only in stages 17, 18 and 19. In other
                        // stages they stay as drawn tiles.
                        if(Game.stage != 17 && Game.stage != 18 && Game.stage != 19) {
                           break;
                        }
                        tile = 0;
                        break;
                     case 100:
                        if(Game.stage != 17 && Game.stage != 18 && Game.stage != 19) {
                           break;
                        }
                        tile = 0;
                        break;
                     default:
                        break;
                  }

                  Game.tileMap[row][col] = tile;
                  // Each distinct positive tile value loads "<value>.png" once. Zero and negative
                  // values get no image.
                  if(Game.tileMap[row][col] > 0 && this.tileImages[Game.tileMap[row][col]] == null) {
                     this.tileImages[Game.tileMap[row][col]] = Game.loadImage((new StringBuffer()).append(Game.tileMap[row][col]).append(".png").toString());
                  }
               }
            }

            for(int row = 0; row < Game.mapHeight; ++row) {
               for(int col = 0; col < Game.mapWidth; ++col) {
                  // Each collision byte is stored with 30 added. scrollCamera's stop codes 37 and
                  // 38 therefore come from file bytes 7 and 8.
                  Game.collisionMap[row][col] = (byte)(stream.readByte() + 30);
               }
            }
         } catch (IOException e) {
         }

         try {
            stream.close();
         } catch (IOException e) {
         }

         // The map limits keep the camera off the last column and the bottom rows. Width 40 gives
         // mapRight 936, and height 20 gives mapBottom 453.
         System.gc();
         Game.prepareStage(20);
         this.loadBackground();
         Game.mapRight = Game.mapWidth * 24 - 24;
         Game.mapBottom = Game.mapHeight * 24 - 24 - 3;
         // markPlatforms and centerCamera run after the markers have spawned mobs and set the
         // player's position.
         this.loadBossSprites();
         this.markPlatforms();
         centerCamera();
         Game.refreshVisible();
         // The UI images are reloaded if releaseResources(-1) has dropped them.
         if(super.game.uiImage == null) {
            super.game.itemImages[7] = Game.loadImage("item7.png");
            super.game.itemImages[4] = Game.loadImage("item4.png");
            super.game.uiImage = Game.loadImage("ui.png");
         }

      }
   }

   /**
    * Calls markPlatform on every type-51 mob. The scan stops once the number of non-null slots
    * seen reaches mobCount.
    */
   private static void markPlatforms() {
      byte counted = 0;

      for(byte i = 0; i < Game.mobs.length; ++i) {
         if(Game.mobs[i] != null) {
            if(Game.mobs[i].type == 51) {
               Game.mobs[i].markPlatform();
            }

            ++counted;
         }

         if(counted >= Game.mobCount) {
            return;
         }
      }

   }

   /**
    * Shared per-stage resources, dropped again by releaseResources(0). Bullet image 24 reuses
    * blast2.png.
    */
   private void loadExtraSprites() {
      Game.bulletAnimations[24] = new Animation("bullet24.sprite");
      super.game.bulletImages[24] = Game.loadImage("blast2.png");
      Game.unitAnimations[24] = new Animation("machine24.sprite");
      super.game.unitImages[24] = Game.loadImage("machine24.png");
      Game.unitAnimations[27] = new Animation("machine27.sprite");
      super.game.unitImages[27] = Game.loadImage("machine27.png");
      Game.itemAnimations[5] = new Animation("item5.sprite");
      super.game.itemImages[5] = Game.loadImage("item5.png");
   }

   /**
    * Only stage 4 loads boss resources, and it spawns a type-66 mob at (330, 267).
    */
   private void loadBossSprites() {
      switch(Game.stage) {
         case 4:
            super.game.unitImages[11] = Game.loadImage("boss2.png");
            Game.unitAnimations[11] = new Animation("boss2.sprite");
            Game.bulletAnimations[16] = new Animation("bullet24.sprite");
            super.game.bulletImages[16] = Game.loadImage("blast2.png");
            Game.blastAnimations[2] = new Animation("blast2.sprite");
            super.game.blastImages[2] = Game.loadImage("blast2.png");
            Game.spawnMob(330, 267, (byte)66, (byte)1, false);
         default:
      }
   }

   private void loadBackground() {
      // layer row: x, y, drift, repeat width, scroll mode
      this.bgLayerData = new int[][]{{0, 0, 0, 176, 2}};
      this.bgImages[0] = Game.loadImage("backmap0.png");
   }

   /**
    * Foreground rows are offset by cameraY, background rows are not. Scroll mode 1 draws one copy
    * that bobs down 1 px for 8 frames out of every 16.
    */
   private void drawLayerRow(Graphics graphics, int row, boolean foreground) {
      int x;
      int y;
      if(foreground) {
         x = this.fgLayerData[row][0];
         y = this.fgLayerData[row][1] - Game.cameraY;
         if(this.fgLayerData[row][4] == 1) {
            if((Game.frameCounter >> 3) % 2 == 0) {
               ++y;
            }

            this.fgImages[row].drawImage(graphics, x, y, 20);
            return;
         }

         // A repeat width under the 176 px screen draws four copies, at x - 2w, x - w, x and x +
         // w. A wider repeat draws two copies, at x and x - w. With w 176 and x 100, copies start
         // at 100 and -76.
         if(this.fgLayerData[row][3] < 176) {
            this.fgImages[row].drawImage(graphics, x, y, 20);
            this.fgImages[row].drawImage(graphics, x - this.fgLayerData[row][3], y, 20);
            this.fgImages[row].drawImage(graphics, x - (this.fgLayerData[row][3] << 1), y, 20);
            this.fgImages[row].drawImage(graphics, x + this.fgLayerData[row][3], y, 20);
            return;
         }

         this.fgImages[row].drawImage(graphics, x, y, 20);
         this.fgImages[row].drawImage(graphics, x - this.fgLayerData[row][3], y, 20);
      } else {
         x = this.bgLayerData[row][0];
         y = this.bgLayerData[row][1];
         if(this.bgLayerData[row][4] == 1) {
            if((Game.frameCounter >> 3) % 2 == 0) {
               ++y;
            }

            this.bgImages[row].drawImage(graphics, x, y, 20);
            return;
         }

         if(this.bgLayerData[row][3] < 176) {
            this.bgImages[row].drawImage(graphics, x, y, 20);
            this.bgImages[row].drawImage(graphics, x - this.bgLayerData[row][3], y, 20);
            this.bgImages[row].drawImage(graphics, x - (this.bgLayerData[row][3] << 1), y, 20);
            this.bgImages[row].drawImage(graphics, x + this.bgLayerData[row][3], y, 20);
            return;
         }

         this.bgImages[row].drawImage(graphics, x, y, 20);
         this.bgImages[row].drawImage(graphics, x - this.bgLayerData[row][3], y, 20);
      }

   }

   /**
    * Layer x moves only in states 1 and 13. After the shift, x is pulled back into range by one
    * repeat width: x -2 with width 176 becomes 174. The mode 0 drift at velocityX 384 is 384 >> 7
    * = 3 px, and the mode 2 drift is 384 >> 8 = 1 px.
    */
   private void drawLayers(Graphics graphics, boolean foreground) {
      if(foreground) {
         if(this.fgLayerData != null) {
            for(byte row = 0; row < this.fgLayerData.length; ++row) {
               if(super.state == 1 || super.state == 13) {
                  int shift = 0;
                  switch(this.fgLayerData[row][4]) {
                     case -2:
                        if(Game.frameCounter % 2 == 0) {
                           shift = -this.fgLayerData[row][2];
                        }
                        break;
                     case -1:
                        shift = -this.fgLayerData[row][2];
                        break;
                     case 0:
                        if(Game.scrolledLeft) {
                           // Mode 0 drifts at the player's pixel speed and mode 2 at half of
                           // it, both opposite to the camera. Modes -1 and -2 drift by the
                           // fixed amount in column 2 every frame or every second frame.
                           shift = Game.player.velocityX >> 7;
                        } else if(Game.scrolledRight) {
                           shift = -(Game.player.velocityX >> 7);
                        }
                        break;
                     case 2:
                        if(Game.scrolledLeft) {
                           shift = Game.player.velocityX >> 8;
                        } else if(Game.scrolledRight) {
                           shift = -(Game.player.velocityX >> 8);
                        }
                        break;
                     default:
                        break;
                  }

                  if(shift != 0) {
                     this.fgLayerData[row][0] += shift;
                  }

                  // Only one correction is made per frame, so a shift larger than the repeat width
                  // can leave x outside 0..176 until later frames.
                  if(this.fgLayerData[row][0] < 0) {
                     this.fgLayerData[row][0] += this.fgLayerData[row][3];
                  }

                  if(this.fgLayerData[row][0] > 176) {
                     this.fgLayerData[row][0] -= this.fgLayerData[row][3];
                  }
               }

               this.drawLayerRow(graphics, row, foreground);
            }
         }
      } else {
         for(byte row = 0; row < this.bgLayerData.length; ++row) {
            if(super.state == 1 || super.state == 13) {
               int shift = 0;
               switch(this.bgLayerData[row][4]) {
                  case -2:
                     if(Game.frameCounter % 2 == 0) {
                        shift = -this.bgLayerData[row][2];
                     }
                     break;
                  case -1:
                     shift = -this.bgLayerData[row][2];
                     break;
                  case 0:
                     if(Game.scrolledLeft) {
                        shift = Game.player.velocityX >> 7;
                     } else if(Game.scrolledRight) {
                        shift = -(Game.player.velocityX >> 7);
                     }
                     break;
                  case 2:
                     if(Game.scrolledLeft) {
                        shift = Game.player.velocityX >> 8;
                     } else if(Game.scrolledRight) {
                        shift = -(Game.player.velocityX >> 8);
                     }
                     break;
                  default:
                     break;
               }

               if(shift != 0) {
                  this.bgLayerData[row][0] += shift;
               }

               if(this.bgLayerData[row][0] < 0) {
                  this.bgLayerData[row][0] += this.bgLayerData[row][3];
               }

               if(this.bgLayerData[row][0] > 176) {
                  this.bgLayerData[row][0] -= this.bgLayerData[row][3];
               }
            }

            this.drawLayerRow(graphics, row, foreground);
         }
      }

   }

   /**
    * Covers the tiles under the screen plus one extra column and row, clamped to the map. At
    * cameraX 30, columns 1 to 9 are drawn. Tile 0 is empty.
    */
   private void drawTiles(Graphics graphics) {
      int lastCol;
      if((lastCol = (Game.cameraX + 176) / 24 + 1) >= Game.tileMap[0].length) {
         lastCol = Game.tileMap[0].length - 1;
      }

      int lastRow;
      if((lastRow = (Game.cameraY + 220) / 24 + 1) >= Game.tileMap.length) {
         lastRow = Game.tileMap.length - 1;
      }

      for(int row = Game.cameraY / 24; row <= lastRow; ++row) {
         for(int col = Game.cameraX / 24; col <= lastCol; ++col) {
            switch(Game.tileMap[row][col]) {
               case 0:
                  break;
               default:
                  int screenX = col * 24 - Game.cameraX;
                  int screenY = row * 24 - Game.cameraY;
                  this.tileImages[Game.tileMap[row][col]].drawImage(graphics, screenX, screenY, 20);
            }
         }
      }

   }

   /**
    * game.sprites is cleared for every value of which. -1 drops the UI images and layer sprites. 0
    * resets all per-stage state, lists and counters. 9 drops the emblem.
    */
   public final void releaseResources(byte which) {
      super.game.sprites = null;
      switch(which) {
         case -1:
            super.game.itemImages[7] = null;
            super.game.itemImages[4] = null;
            super.game.uiImage = null;
            this.bgImages = null;
            this.bgImages = new Sprite[10];
            this.fgImages = null;
            this.fgImages = new Sprite[10];
            return;
         case 0:
            if(Game.player != null) {
               Game.player.recovering = false;
            }

            Game.inputEnabled = true;
            Game.showClearScreen = false;
            this.bgLayerData = null;
            this.fgLayerData = null;
            this.bgImages = null;
            this.bgImages = new Sprite[10];
            Game.freshStage = true;
            this.fgImages = null;
            this.fgImages = new Sprite[10];
            Game.messageType = 0;
            Game.showMessage = false;
            Game.messageTimer = 0;
            Game.stageFinished = false;
            Game.pauseRequested = false;
            Game.rageMode = false;
            Game.rageTimer = 0;
            Game.mobs = null;
            Game.mobs = new Mob[100];
            Game.activeMobCount = 0;

            // activeMobs is refilled with -1 in place, unlike mobs, projectiles and actors, which
            // get new arrays.
            for(byte i = 0; i < Game.activeMobs.length; ++i) {
               Game.activeMobs[i] = -1;
            }

            Game.player.holdingItem = false;
            Game.projectiles = null;
            Game.projectiles = new Projectile[100];
            Game.actors = null;
            Game.actors = new Actor[100];
            this.tileImages = null;
            this.tileImages = new Sprite[120];
            Game.projectileCount = 0;
            Game.mobCount = 0;
            Game.bulletCount = 0;
            Game.plainBulletCount = 0;
            Game.actorCount = 0;
            // Each counter is zeroed together with its list, since the update loops stop early by
            // comparing against these counts.
            Game.clearEffects();
            Game.activeProjectile = null;
            Game.respawning = false;
            Game.respawnEffect.setAction(0);
            Game.itemAnimations[2] = null;
            super.game.itemImages[2] = null;
            Game.itemAnimations[3] = null;
            super.game.itemImages[3] = null;
            Game.unitAnimations[24] = null;
            super.game.unitImages[24] = null;
            super.game.unitImages[11] = null;
            Game.unitAnimations[11] = null;
            Game.bulletAnimations[16] = null;
            super.game.bulletImages[16] = null;
            Game.blastAnimations[2] = null;
            super.game.blastImages[2] = null;
            Game.itemAnimations[5] = null;
            super.game.itemImages[5] = null;
            Game.unitAnimations[27] = null;
            super.game.unitImages[27] = null;
            Game.bulletAnimations[24] = null;
            super.game.bulletImages[24] = null;
            return;
         case 9:
            super.game.emblemImage = null;
         default:
      }
   }

   /**
    * Input is cleared on every state change so a press is not read again in the new state.
    */
   public final void setState(byte newState) {
      super.state = newState;
      this.clearInput();
      switch(newState) {
         case 0:
            this.selectedIndex = 0;
            return;
         case 1:
         case 3:
         case 5:
         case 6:
         default:
            return;
         case 2:
            super.game.scrollOffset = 0;
            return;
         case 4:
            // Entering states 4 or 7 sets the weapon for that mode and plays a sound.
            this.setupWeapon((byte)4);
            Game.audio.play(2);
            return;
         case 7:
            this.setupWeapon((byte)7);
            Game.audio.play(1);
            return;
         case 8:
            Game.pauseRequested = false;
      }
   }

   private void switchScreen(BaseScreen screen, byte nextState, byte previousState) {
      super.game.setScreen(screen, nextState, previousState);
   }

   /**
    * Bars are drawn before uiImage, which is drawn over them at (0, 3).
    */
   private void drawHud(Graphics graphics) {
      // Bars are 39 px wide at full value. For example, hp 50 of maxHealth 200 gives 9 px.
      // maxHealth and expToNext must be nonzero.
      int hpWidth = Game.player.health * 39 / Game.player.maxHealth;
      int expWidth = Game.exp * 39 / Game.expToNext;
      drawStripedBar(graphics, 37, 18, hpWidth, 39, 4);
      drawStripedBar(graphics, 36, 22, expWidth, 39, 5);
      super.game.uiImage.drawImage(graphics, 0, 3, 20);
      Game.drawNumber(graphics, super.game.numberImages, Game.level, 25, 7, true);
      super.game.uiPanel.drawImage(graphics, 173, 220, 40);
      if(Game.showMessage) {
         drawMessage(graphics);
      }

      // Cleared after all drawing, so something must set it again each frame for the held item to
      // show.
      Game.player.holdingItem = false;

   }

   /**
    * Returns true after handling a finished stage, which tells the caller to skip the rest of the
    * frame. Returns false after a normal update.
    */
   private boolean updatePlayer() {
      if(Game.player.hurtTimer > 0) {
         --Game.player.hurtTimer;
      }

      // recovering ends once recoverTimer has counted down to 0.
      if(Game.player.recoverTimer > 0) {
         --Game.player.recoverTimer;
      } else if(Game.player.recovering) {
         Game.player.recovering = false;
      }

      // The scroll flags are reset each frame, so drawLayers drifts only on frames where
      // scrollCamera moved the camera.
      Game.scrolledLeft = false;
      Game.scrolledRight = false;
      Game.attacking = false;
      if(Game.stageFinished) {
         this.handleResult();
         return true;
      } else {
         Game.player.refreshState();
         Game.player.updateMovement();
         regenEnergy();
         updateProgress();
         // In attack state 6, an effect of type 28 is spawned on frame 1.
         if(Game.player.state == 6) {
            if(Game.player.frameIndex == 1) {
               Game.spawnEffect((byte)28, 1, Game.player.getFrameRect(1, true, true), true);
            }

            // When the animation ends, the player returns to idle on the ground (unless needsTurn),
            // or to rising or falling by the sign of velocityY.
            if(Game.player.advanceFrame()) {
               if(!Game.player.airborne && !Game.player.invulnerable) {
                  if(!Game.player.needsTurn) {
                     Game.player.setState((byte)1);
                  }
               } else if(Game.player.velocityY >= 0) {
                  Game.player.setState((byte)3);
               } else {
                  Game.player.setState((byte)2);
               }
            }
         }

         // In state 7, a type-70 bullet is fired on frame 2 from anchor point 1. It gets angle 180
         // and flip 1 when facing left (direction 1).
         if(Game.player.state == 7) {
            if(Game.player.frameIndex == 2) {
               int[] point = Game.player.getAnchorPoint(1, true, true);
               int angle = 0;
               int flip = 0;
               if(Game.player.direction == 1) {
                  angle = 180;
                  flip = 1;
               }

               Game.spawnBullet(point[0], point[1], (byte)70, flip, Game.toFixed(5), angle, Game.player.direction, 0, true);
            }

            if(Game.player.advanceFrame()) {
               if(!Game.player.airborne && !Game.player.invulnerable) {
                  if(!Game.player.needsTurn) {
                     Game.player.setState((byte)1);
                  }
               } else if(Game.player.velocityY >= 0) {
                  Game.player.setState((byte)3);
               } else {
                  Game.player.setState((byte)2);
               }
            }
         }

         // All of the action and movement keys below are ignored unless input is enabled and
         // canAct allows it.
         if(Game.inputEnabled && canAct()) {
            // Keys 5 or 14 start attack state 6 and set the attacking flag. Key 0 starts state 7.
            if(this.consumeKey((byte)5) || this.consumeKey((byte)14)) {
               Game.attacking = true;
               if(Game.player.state != 6) {
                  Game.player.setState((byte)6);
               }
            }

            if(this.consumeKeyAndReset((byte)0) && Game.player.state != 7) {
               Game.player.setState((byte)7);
            }

            // A jump in the air is allowed once, until invulnerable is cleared elsewhere.
            if((this.consumeAnyKeyAndReset(GameView.keyTable[Game.controlScheme][0]) || this.consumeKeyAndReset((byte)1) || this.consumeKeyAndReset((byte)3)) && Game.player.state != 6 && Game.player.state != 7 && !Game.player.busy) {
               if(Game.player.airborne) {
                  if(!Game.player.invulnerable) {
                     Game.player.invulnerable = true;
                     Game.player.jump();
                  }
               } else {
                  Game.player.jump();
               }
            }

            // The scheme's second key calls tryFall only while the player is in state 1 and not
            // busy.
            if(this.consumeAnyKeyAndReset(GameView.keyTable[Game.controlScheme][1]) && Game.player.state != 6 && Game.player.state != 7 && !Game.player.busy && Game.player.state == 1) {
               Game.player.tryFall();
            }

            // Moves left on leftKeys or key 1, or on the scheme's first key while already facing
            // left. During states 6 and 7 moving is allowed only in the air. velocityX is added to
            // or taken from worldX as the per-frame step.
            if(this.consumeAnyKey(GameView.leftKeys) || this.consumeKey((byte)1) || this.consumeAnyKey(GameView.keyTable[Game.controlScheme][0]) && Game.player.direction == 1) {
               if((Game.player.state != 6 && Game.player.state != 7 || Game.player.airborne) && !Game.movementLocked) {
                  if(Game.player.isPathClear()) {
                     Game.player.worldX -= Game.player.velocityX;
                  }

                  Game.player.setDirection((byte)1);
               }
            } else if(this.consumeAnyKey(GameView.rightKeys) || this.consumeKey((byte)3) || this.consumeAnyKey(GameView.keyTable[Game.controlScheme][0]) && Game.player.direction == 0) {
               if((Game.player.state != 6 && Game.player.state != 7 || Game.player.airborne) && !Game.movementLocked) {
                  if(Game.player.isPathClear()) {
                     Game.player.worldX += Game.player.velocityX;
                  }

                  Game.player.setDirection((byte)0);
               }
            }
         }

         // refreshVisible runs only on frames where the camera moved.
         if(scrollCamera()) {
            Game.refreshVisible();
         }

         Game.player.updateAnimation();
         return false;
      }
   }

   private static boolean canAct() {
      // While recovering, the player may act only when hurtTimer is between 1 and 20. When not
      // recovering, the player can always act.
      return !Game.player.recovering || Game.player.hurtTimer != 0 && Game.player.hurtTimer <= 20;
   }

   /**
    * Shows the stage-clear prompt (state 12) when showClearScreen was set. Otherwise goes to the
    * stage intro.
    */
   private void handleResult() {
      Game.stageFinished = false;
      Game.attacking = false;
      if(Game.showClearScreen) {
         Game.showClearScreen = false;
         this.setState((byte)12);
      } else {
         this.showState((byte)9, (byte)0);
      }

   }

   /**
    * Every 10th frame adds mpRegen (doubled in rageMode), capped at maxMp. At mp 95, max 100 and
    * regen 10, mp becomes 100. Negative mp left by the shield drain is raised to 0 first.
    */
   private static void regenEnergy() {
      if(Game.player.mp < 0) {
         Game.player.mp = 0;
      }

      if(Game.frameCounter % 10 == 0 && Game.player.mp < Game.player.maxMp) {
         if(Game.rageMode) {
            Game.player.mp += Game.player.mpRegen << 1;
         } else {
            Game.player.mp += Game.player.mpRegen;
         }

         if(Game.player.mp > Game.player.maxMp) {
            Game.player.mp = Game.player.maxMp;
         }
      }

      // rageMode lasts until rageTimer exceeds 200, which is 201 frames of counting.
      if(Game.rageMode) {
         ++Game.rageTimer;
         if(Game.rageTimer > 200) {
            Game.rageTimer = 0;
            Game.rageMode = false;
         }
      }

   }

   private static void updateProgress() {
      // Level up. Percent growth is applied to the unit's base stats, mpRegen also gains the
      // unit's bonus, which grows by 7 each level, and hp and mp are refilled. Each
      // level needs 300 more exp before level 6 and 600 more from then on.
      if(Game.exp >= Game.expToNext) {
         // Only one level is gained per call. At exp 350 with expToNext 300, exp becomes 50, and
         // at level 4 expToNext becomes 600.
         Game.exp -= Game.expToNext;
         ++Game.level;
         Game.damageScale += Game.attackGrowth;
         Game.healthPercent += Game.hpGrowth;
         Game.mpPercent += Game.mpGrowth;
         Game.player.maxHealth = Game.stageConfigs[Game.player.typeIndex].maxHealth * Game.healthPercent / 100;
         Game.player.maxMp = Game.stageConfigs[Game.player.typeIndex].maxMp * Game.mpPercent / 100;
         Game.player.mpRegen = Game.stageConfigs[Game.player.typeIndex].mpRegen * Game.mpPercent / 100;
         // The bonus is raised by 7 before it is added. Base mpRegen 10 at mpPercent 120 gives 12,
         // plus a bonus raised from 0 to 7, for 19 in all.
         Game.player.mpRegen += Game.stageConfigs[Game.player.typeIndex].mpRegenBonus += 7;
         Game.player.health = Game.player.maxHealth;
         Game.player.mp = Game.player.maxMp;
         Game.showMessage = true;
         Game.messageTimer = 0;
         Game.messageType = 51;
         if(Game.level < 6) {
            Game.expToNext += 300;
         } else {
            Game.expToNext += 600;
         }
      }

      if(Game.player.skillCooldown > 0) {
         --Game.player.skillCooldown;
      }

      // The shield drains mp every frame and switches off once mp reaches 0 or below.
      if(Game.player.shieldOn) {
         Game.player.mp -= Game.player.shieldDrain;
         if(Game.player.mp <= 0) {
            Game.player.shieldOn = false;
         }
      }

   }

   /**
    * An update() result of true takes the mob off the active list. If it is disposable, the mob is
    * also freed from mobs. A mob in state -2 is freed. The scan stops once the live mobs seen
    * reach activeMobCount.
    */
   private static void updateMobs() {
      byte counted = 0;

      for(byte i = 0; i < Game.activeMobs.length; ++i) {
         if(Game.activeMobs[i] != -1) {
            if(Game.mobs[Game.activeMobs[i]].update()) {
               if(Game.mobs[Game.activeMobs[i]].disposable) {
                  Game.mobs[Game.activeMobs[i]] = null;
                  --Game.mobCount;
                  --Game.activeMobCount;
                  Game.activeMobs[i] = -1;
               } else {
                  Game.activeMobs[i] = -1;
                  --Game.activeMobCount;
               }
            } else if(Game.mobs[Game.activeMobs[i]].state == -2) {
               Game.mobs[Game.activeMobs[i]] = null;
               --Game.mobCount;
               --Game.activeMobCount;
               Game.activeMobs[i] = -1;
            } else {
               ++counted;
            }
         }

         if(counted >= Game.activeMobCount) {
            return;
         }
      }

   }

   private static void updateProjectiles() {
      byte counted = 0;

      for(byte i = 0; i < Game.projectiles.length; ++i) {
         if(Game.projectiles[i] != null) {
            Game.projectiles[i].update();
            if(Game.projectiles[i].state == -2) {
               // releaseProjectile gets the index while the slot still holds the projectile.
               Game.releaseProjectile(i);
               Game.projectiles[i] = null;
               --Game.projectileCount;
            } else {
               ++counted;
            }
         }

         if(counted >= Game.projectileCount) {
            return;
         }
      }

   }

   /**
    * Moves the camera toward the player and returns whether it moved. worldX and worldY are in
    * 1/128-pixel units, as >> 7 converts them. At cameraY 100 and halfHeight 15, topEdge is 225
    * and bottomEdge is 250.
    */
   private static boolean scrollCamera() {
      boolean scrolled = false;
      int topEdge = Game.cameraY + 110 + Game.player.halfHeight;
      int bottomEdge = Game.cameraY + 220 - 55 - Game.player.halfHeight;
      int playerY = Game.player.worldY >> 7;
      // When rising, the camera follows by the player's velocityY once the player is above
      // topEdge, stopping at 24. When falling past bottomEdge, it follows downward, capped at
      // mapBottom - 220. On the ground below bottomEdge it moves down 5 px a frame.
      if(Game.player.airborne) {
         if(Game.player.velocityY < 0) {
            if(playerY < topEdge && Game.cameraY > 24) {
               Game.cameraY += Game.player.velocityY >> 7;
               scrolled = true;
               if(Game.cameraY < 24) {
                  Game.cameraY = 24;
               }
            }
         } else if(playerY > bottomEdge && Game.cameraY + 220 < Game.mapBottom) {
            Game.cameraY += Game.player.velocityY >> 7;
            scrolled = true;
            if(Game.cameraY + 220 > Game.mapBottom) {
               Game.cameraY = Game.mapBottom - 220;
            }
         }
      } else if(playerY > bottomEdge && Game.cameraY + 220 < Game.mapBottom) {
         Game.cameraY += 5;
         scrolled = true;
         if(Game.cameraY + 220 > Game.mapBottom) {
            Game.cameraY = Game.mapBottom - 220;
         }
      }

      // a column holding collision code 37 or 38 stops horizontal scrolling
      if(Game.player.direction == 1) {
         int column = Game.cameraX / 24;

         for(int row = 1; row < Game.mapHeight - 1; ++row) {
            if(Game.collisionMap[row][column] == 37 || Game.collisionMap[row][column] == 38) {
               return scrolled;
            }
         }

         int leftEdge = Game.cameraX + 88 + Game.player.halfWidth;
         if((Game.player.worldX >> 7) < leftEdge && Game.cameraX > 24) {
            // velocityX >> 7 is the player's per-frame movement in pixels. scrolledLeft and
            // scrolledRight tell the parallax layers which way to drift this frame.
            Game.cameraX -= Game.player.velocityX >> 7;
            Game.scrolledLeft = true;
            scrolled = true;
            if(Game.cameraX < 24) {
               Game.cameraX = 24;
            }
         }
      } else {
         int column = (Game.cameraX + 176) / 24;

         for(int row = 1; row < Game.mapHeight - 1; ++row) {
            if(Game.collisionMap[row][column] == 37 || Game.collisionMap[row][column] == 38) {
               return scrolled;
            }
         }

         int rightEdge = Game.cameraX + 176 - 88 - Game.player.halfWidth;
         if((Game.player.worldX >> 7) > rightEdge && Game.cameraX + 176 < Game.mapRight) {
            Game.cameraX += Game.player.velocityX >> 7;
            Game.scrolledRight = true;
            scrolled = true;
            if(Game.cameraX + 176 > Game.mapRight) {
               Game.cameraX = Game.mapRight - 176;
            }
         }
      }

      return scrolled;
   }

   /**
    * Places the player at screen point (88, 165), then clamps the camera to 24..mapRight - 176
    * across and 24..mapBottom - 220 down. A player at pixel (100, 300) gives cameraX 12, clamped
    * to 24, and cameraY 135.
    */
   private static void centerCamera() {
      Game.cameraX = (Game.player.worldX >> 7) - 88;
      Game.cameraY = (Game.player.worldY >> 7) - 165;
      if(Game.cameraX < 24) {
         Game.cameraX = 24;
      } else if(Game.cameraX + 176 > Game.mapRight) {
         Game.cameraX = Game.mapRight - 176;
      }

      if(Game.cameraY < 24) {
         Game.cameraY = 24;
      } else if(Game.cameraY + 220 > Game.mapBottom) {
         Game.cameraY = Game.mapBottom - 220;
      }

   }
}
