/*
 * Runs the title menu and its sub-pages: main carousel, load prompt, sound toggle, help and about
 * lists, exit prompt and an info page. The state picks which page drawContent draws. Each page
 * reads its own keys while drawing and changes page through setState, which clears input so the
 * key that caused the change is not read again. On the main page, updateMenu moves menuIndex or
 * hands the choice to handleKeys before drawMenu shows the current item. loadData fills cached
 * text and the three images for showState 1, and releaseResources drops the images on -1.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends BaseScreen {

    /**
     * Starts at 1 because index 0 is only reachable once game.initialized is set (see
     * updateMenu).
     */
    public byte menuIndex = 1;

    /**
     * At 1, the arrow is drawn 20 px higher, left and right keys are ignored and every confirm
     * opens the connect prompt. loadData resets it to 0.
     */
    public byte subMode = 0;

    public final String[] urls = {"http://portal.example/go/jpgd", "http://portal.example/go/jpgd"};
    /**
     * At 0 the exit prompt shows the plain confirm text. At 1 it shows lastImage and the two
     * connect lines.
     */
    public int connectPrompt = 0;
    public MenuScreen(GameView owner) {
        super(owner);
    }

    public final void setState(byte state) {
        this.state = state;
        clearInput();
        switch (state) {
        case 4:
        case 5:
            // Resets scrollOffset so the help and about lists always open at the top.
            game.scrollOffset = 0;
            break;
        }
    }

    public final void drawContent(Graphics g) {
        switch (state) {
        case 1:
            drawMainPage(g);
            break;
        case 2:
            drawLoadDialog(g);
            break;
        case 3:
            drawSoundOptions(g);
            break;
        case 4:
        case 5:
            drawListScreen(g);
            break;
        case 6:
            drawExitConfirm(g);
            break;
        case 7:
            drawMoreGames(g);
            break;
        }
    }

    /**
     * Text wrapping is cached on game and done only while the field is null, so reshowing the
     * menu does not rewrap it; the three images are reloaded on every show.
     */
    public final void loadData(byte showState) {
        switch (showState) {
        case 1:
            if (!game.spritesLoaded) {
                // Shared resources load once, guarded by spritesLoaded.
                game.loadResources();
            }
            subMode = 0;
            if (game.helpLines == null) {
                // A wrap width of 132 matches the 132 px panel filled in drawListScreen.
                game.helpLines = Game.wrapText(Game.getText(17), 132, game.font, true);
            }
            if (game.aboutLines == null) {
                game.aboutLines = Game.wrapText(Game.getText(29), 132, game.font, true);
            }
            game.menuImage = Game.loadImage("menu.png", 30);
            game.lastImage = Game.loadImage("last.png");
            game.menuArrow = Game.loadImage("menuarr.png");
            break;
        }
    }

    public final void releaseResources(byte hideState) {
        switch (hideState) {
        case -1:
            game.menuImage = null;
            game.menuArrow = null;
            game.lastImage = null;
            break;
        }
        // The collector is requested for every hideState, not only -1.
        System.gc();
    }

    public final void onHide() {
        if (state == 1) {
            // Hiding while on the main page leaves the screen on the about list (state 5).
            setState((byte) 5);
        }
    }

    private void drawMenu(Graphics g) {
        byte locIndex = menuIndex;
        GameView.fillBackground(g, 0, null);
        game.menuImage.drawImage(g, 88, 0, Graphics.HCENTER | Graphics.TOP);
        // Only the selected item's text is drawn, centred at x 88.
        Game.drawText(g, Game.getText(Game.menuItems[locIndex]), 88, 190, 17, 0x582000, 0xFFFF00);
        int dy = 0;
        if (subMode == 1) {
            dy = 20;
        }
        // The arrow alternates every two frames: frameCounter 0 and 1 give x 44, 2 and 3 give x
        // 46.
        if (((Game.frameCounter >> 1) % 2) == 0) {
            game.menuArrow.drawImage(g, 40 + 4, 191-dy, 17);
        } else {
            game.menuArrow.drawImage(g, 40 + 6, 191-dy, 17);
        }
    }

    /**
     * State 5 shows game.aboutLines with title text 5, otherwise game.helpLines with title text
     * 4; the clip is reset after the list draw narrows it.
     */
    private void drawListScreen(Graphics g) {
        String[] displayList = null;
        game.drawOverlay(g);
        if (state == 5) {
            displayList = game.aboutLines;
            Game.drawText(g, Game.getText(5), 88, 5, 17, 0xFFFF00, 0xFF0000);
        } else {
            displayList = game.helpLines;
            Game.drawText(g, Game.getText(4), 88, 5, 17, 0xFFFF00, 0xFF0000);
        }

        g.setColor(0xF46904);
        // The panel spans x 22 to 154, centred on the 88 px midline.
        g.fillRect(22, 40, 132, 150);

        game.drawScrollList(g, displayList, 40, 150, GameView.fontHeight);
        // drawScrollList narrows the clip, so it is reset to the full 176 by 220 screen before the
        // button is drawn.
        g.setClip(0, 0, 176, 220);
        game.buttonImages[1].drawImage(g, 170, 218, 40);
        // Cancel is checked after drawing, so the main page appears on the next frame.
        if (consumeAnyKey(GameView.cancelKeys)) {
            setState((byte) 1);
        }
    }

    private void drawLoadDialog(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        game.drawOverlay(g);
        // The record is read on every frame of this dialog; null means no save exists.
        byte[] saveData = Game.accessRecord(true, null, "save");
        game.buttonImages[1].drawImage(g, 170, 218, 40);
        if (saveData == null) {
            Game.drawText(g, Game.getText(104), 88, 55, 17, 0xFFFFFF, 0x0235E8);
        } else {
            game.buttonImages[0].drawImage(g, 0 + 7, 218, 36);
            Game.drawText(g, Game.getText(103), 88, 55, 17, 0xFFFFFF, 0x0235E8);
        }
        if (consumeAnyKey(GameView.menuKeys)) {
            // Confirming with no save consumes the key and does nothing.
            if (saveData != null) {
                game.newGame();
                clearInput();
                // newGame runs before the switch, and the game screen opens in state 0x0d.
                game.setScreen(game.gameScreen, (byte) 0x0d, (byte) -1);
            }
        } else if (consumeAnyKey(GameView.cancelKeys)) {
            setState((byte) 1);
        }
    }

    private void drawSoundOptions(Graphics g) {
        game.drawOverlay(g);
        game.buttonImages[1].drawImage(g, 170, 218, 40);
        // Cancel returns before drawing, so nothing of this page is drawn on that frame.
        if (consumeAnyKey(GameView.cancelKeys)) {
            setState((byte) 1);
            return;
        }
        if (consumeAnyKey(GameView.leftKeys)) {
            Game.soundOn = true;
        } else if (consumeAnyKey(GameView.rightKeys)) {
            Game.soundOn = false;
        }
        // Input is cleared after the left and right checks, so other keys held this frame are
        // dropped.
        clearInput();
        g.setColor(0xFFFF00);
        g.drawString(Game.getText(120), 88, 70, 17);
        // The active choice is drawn in white and the other in grey.
        g.setColor((Game.soundOn) ? 0xffffff : 0x888888);
        g.drawString(Game.getText(8), 88 - 20, 130, 17);
        g.setColor((!Game.soundOn) ? 0xffffff : 0x888888);
        g.drawString(Game.getText(9), 88 + 20, 130, 17);
    }

    /**
     * Dispatches the selection. Index 0 needs game.initialized; index 5 stops the thread
     * before exiting the MIDlet; 6 and 7 both open the plain exit prompt. In subMode 1 every
     * selection opens the connect prompt.
     */
    private void handleKeys() {
        switch (subMode) {
        case 0:
            switch (menuIndex) {
            case 0:
                // Index 0 is ignored until initialized, matching the minIndex limit in updateMenu.
                if (game.initialized) {
                    game.setScreen(game.gameScreen, (byte)0, (byte)-1);
                }
                break;
            case 1:
                game.newGame();
                game.scrollOffset = 0;
                // Choosing index 1 also resets scrollOffset and opens gameMenuScreen in state 5.
                game.setScreen(game.gameMenuScreen, (byte)5, (byte)-1);
                break;
            case 2:
                setState((byte) 2);
                break;
            case 3:
                setState((byte) 4);
                break;
            case 4:
                setState((byte) 5);
                break;
            case 5:
                game.stopThread();
                game.midlet.exit();
                break;
            case 6:

                connectPrompt = 0;
                setState((byte) 6);
                break;
            case 7:

                connectPrompt = 0;
                setState((byte) 6);
                break;
            }
            break;
        case 1:
            connectPrompt = 1;
            setState((byte) 6);
            break;
        }
    }

    private void drawExitConfirm(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        if (connectPrompt == 0) {
         Game.drawText(g,"确认退出", 88, 110, 17, 0xFFFFFF, 0x0235E8);
        } else {
            game.lastImage.drawImage(g, 88, 0, Graphics.HCENTER | Graphics.TOP);
            Game.drawText(g ,"连接网络" , 88, 100, 17, 0xFFFFFF, 0x0235E8);
            Game.drawText(g, "并退出游戏?", 88, 120, 17, 0xFFFFFF, 0x0235E8);
        }
        Game.drawText(g, Game.getText(13), 0 + 2, 215, 36, 0xFFFFFF, 0x0C9923);
        Game.drawText(g, Game.getText(12), 176 - 2, 215, 40, 0xFFFFFF, 0xFF0000);
        // Menu keys return to the main page. Cancel opens urls[1] and exits whatever openUrl
        // returns.
        if (consumeAnyKeyAndReset(GameView.menuKeys)) {
            setState((byte) 1);
        } else if (consumeAnyKeyAndReset(GameView.cancelKeys)) {
            openUrl(urls[1]);
            game.midlet.exit();
        }
    }

    private void drawMoreGames(Graphics g) {
        // Keys are checked before drawing, so the frame that acts on a key draws nothing.
        if (consumeAnyKeyAndReset(GameView.menuKeys)) {
            openUrl(urls[1]);
            game.midlet.exit();
        } else if (consumeAnyKeyAndReset(GameView.cancelKeys)) {
            game.stopThread();
            game.midlet.exit();
        } else {
            g.setColor(0);
            g.fillRect(0, 0, 176, 220);
            game.lastImage.drawImage(g, 88, 0, Graphics.HCENTER | Graphics.TOP);
            Game.drawText(g ,"更多精彩游戏" , 88, 90, 17, 0xFFFFFF, 0x0235E8);
            Game.drawText(g ,"尽在游戏频道" , 88, 110, 17, 0xFFFFFF, 0x0235E8);
            Game.drawText(g ,"wap.games.example" , 88, 130, 17, 0xFFFFFF, 0x0235E8);

            Game.drawText(g, "确认", 0 + 2, 215, 36, 0xFFFFFF, 0xFF0000);
            Game.drawText(g, "退出", 176 - 2, 215, 40, 0xFFFFFF, 0x0C9923);
        }
    }

    /**
     * Returns early with no keys held so clearInput is not called on idle frames.
     */
    private boolean updateMenu() {
        // An idle frame returns false at once, so drawMenu still runs.
        if (game.keySnapshot == 0) {
            return false;
        }
        boolean skipDraw = false;
        // Index 0 becomes reachable only after initialized is set.
        byte minIndex = (byte) (game.initialized ? 0 : 1);
        if (consumeAnyKey(GameView.menuKeys)) {
            handleKeys();
            // handleKeys does not change menuIndex, so this tests the item just chosen; index 1
            // switches screens, and drawing is skipped that frame.
            if (menuIndex == 1) {
                skipDraw = true;
            }
        } else if (consumeAnyKey(GameView.leftKeys) && subMode == 0) {
            menuIndex = (byte) (menuIndex - 1);
            // Example with 8 menu items and initialized false: left from 1 gives 0, which is below
            // 1, so it wraps to 7.
            if (menuIndex < minIndex) {
                menuIndex = (byte) (Game.menuItems.length - 1);
            }
        } else if (consumeAnyKey(GameView.rightKeys) && subMode == 0) {
            menuIndex = (byte) (menuIndex + 1);
            // Example with 8 menu items: right from 7 gives 8, which equals the length, so it
            // wraps to minIndex.
            if (menuIndex == Game.menuItems.length) {
                menuIndex = minIndex;
            }
        }
        clearInput();
        return skipDraw;
    }

    private boolean openUrl(String url) {
        try {
            // Returns platformRequest's answer, or false if it throws. Neither caller reads the
            // result.
            if (!game.midlet.platformRequest(url)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private void drawMainPage(Graphics g) {
        if (!updateMenu()) {
            drawMenu(g);
        }
    }

}
