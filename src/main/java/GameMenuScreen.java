/*
 * Draws each menu-side screen by dispatching on state: the intro blanking frames, the press-start
 * logo, the win and lose results, the difficulty picker, and two scrolling text crawls. Before
 * drawing a crawl, loadData must build labels and reset the shared Game.scrollOffset for states 5
 * and 8, because drawStory and drawEnding read labels.length. setState stores the state and resets
 * Game.resultTimer for states 3 to 5, drawContent runs every frame, and releaseResources drops the
 * sprites and the wrapped lines when the screen leaves a state.
 */
import javax.microedition.lcdui.Graphics;

// 游戏菜单屏幕
public final class GameMenuScreen extends BaseScreen {
    /**
     * These are the wrapped crawl lines. They are non-null only between loadData and
     * releaseResources for state 5 or 8.
     */
    public String[] labels  = null;  // 文本行缓存

    /**
     * This stays true only until the first drawIntro frame, which hands off to clearPending so the
     * intro spans three frames.
     */
    public boolean firstFrame;

    /**
     * The screen starts in state 0 with firstFrame set, so the first frames run the intro blanking
     * sequence, and the crawl position is zeroed.
     */
    public GameMenuScreen(GameView game) {
        super(game);
        clearPending = false;
        firstFrame   = true;
        state = 0;
        Game.scrollOffset = 0;
    }

    public final void drawContent(Graphics g) {
        // States 2 and 6 have no case here, so in those states nothing is drawn.
        switch (state) {
        case 0:
            // 渲染简介
            drawIntro(g);
            return;

        case 1:
            // 渲染开始界面
            drawPressStart(g);
            return;

        case 3:
            // 胜利
            drawWin(g);
            return;

        case 4:
            // 失败
            drawLose(g);
            return;

        case 5:
            // 故事滚屏
            drawStory(g);
            return;

        case 7:
            // 难度选择
            drawDifficulty(g);
            return;

        case 8:
            // 结局滚屏
            drawEnding(g);
            return;
        }
    }

    // 绘制结局滚屏
    private void drawEnding(Graphics g) {
        int lineH = GameView.fontHeight + 2;
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);

        // Text is clipped to the band from y 30 to 190, so lines appear and vanish at the band
        // edges.
        g.setClip(0, 30, 176, 160);

        g.setColor(16776960);

        // Lines whose top is above y 0 are skipped. With a line height of 14 and a scrollOffset of
        // -30, idx is 2 and ys starts at -2.
        int idx = Game.scrollOffset < 0 ? (0 - Game.scrollOffset) / lineH : 0;
        int ys  = Game.scrollOffset + idx * lineH;

        while (idx < labels.length) {
            // Drawing stops at the first line whose top reaches y 190, the bottom of the band,
            // because every later line is lower still.
            if (ys >= 220 - 30)
                break;
            // Brightness peaks where the line sits at y 110. At ys 110 the value is 360, which is
            // clamped to 255. At ys 0 it is 30, and at ys 190 it is 120.
            int brightness = (110 - Math.abs(Math.abs(ys) - 110)) * 3 + 30;
            g.setColor(0, brightness > 255 ? 255 : brightness, 0);

            g.drawString(labels[idx], 22, ys, 20);
            ys += lineH;
            idx++;
        }

        // The crawl rises one pixel per frame. Holding a menu key adds 4 more, for 5 pixels per
        // frame.
        Game.scrollOffset--;

        if (consumeAnyKey(GameView.menuKeys)) {
            Game.scrollOffset -= 4;
        } else if (consumeAnyKeyAndReset(GameView.cancelKeys)) {
            clearInput();
            showState((byte) 3, (byte) 8);
        }

        // The crawl ends once the last line's top is at least one line height above y 30, so it
        // has left the band. With 20 lines of height 14, that happens at scrollOffset -250.
        if (Game.scrollOffset <= 30 - labels.length * lineH) {
            clearInput();
            showState((byte) 3, (byte) 5);
        }
    }

    // 绘制难度选择
    private void drawDifficulty(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);

        // Left and right step the difficulty through 1, 2 and 3, wrapping at both ends.
        if (consumeAnyKeyAndReset(GameView.leftKeys)) {
            Game.difficulty--;

            if (Game.difficulty < 1) {
                Game.difficulty = 3;
            }
        }

        if (consumeAnyKeyAndReset(GameView.rightKeys)) {
            Game.difficulty++;

            if (Game.difficulty > 3) {
                Game.difficulty = 1;
            }
        }

        game.buttonImages[0].drawImage(g, 17, 218, 36);

        // The hint is hidden on one frame in every nine, which makes it blink.
        if ((Game.frameCounter % 9) != 0) {
            Game.drawText(g, "按左右键选择难度", 88, 80, 17, 16777215, 144872);
        }

        // The selected name is redrawn in its own colour over the grey one. Shifting x by 40 lines
        // it up with the grey labels at 48 and 128.
        int textX = 88;
        g.setColor(9408399);
        g.drawString("简单", 48, 110, 17);
        g.drawString("普通", 88, 110, 17);
        g.drawString("困难", 128, 110, 17);

        String label = null;

        switch (Game.difficulty) {
        case 1:
            label     = "简单";
            g.setColor(458496);
            textX -= 40;
            break;

        case 2:
            label = "普通";
            g.setColor(16776960);
            break;

        case 3:
            label     = "困难";
            g.setColor(16726244);
            textX += 40;
            break;

        default:
            break;
        }

        g.drawString(label, textX, 110, 17);

        // Confirming always begins from stage 0 on the game screen.
        if (consumeAnyKeyAndReset(GameView.menuKeys)) {
            Game.stageIndex = 0;
            clearInput();
            game.setScreen(game.gameScreen, (byte) 9, (byte) 7);
        }
    }

    public final void onHide() {
    }

    public final void releaseResources(byte stateId) {
        // Sprites are released on every state change. Labels are dropped only for states 5 and 8,
        // the two states whose text loadData builds.
        game.sprites = null;
        switch (stateId) {
        case 0:
            return;
        case 1:
            return;
        case 3:
            return;
        case 4:
            return;
        case 5:
            labels = null;
            return;
        case 6:
            return;
        case 8:
            labels = null;
            return;
        default:
            return;
        }
    }

    public final void setState(byte newState) {
        state = newState;
        clearInput();
        switch (newState) {
        case 0:
            return;
        case 1:
            return;
        // States 3, 4 and 5 zero the result timer. A zero timer sends drawWin and drawLose
        // straight to their prompt branch.
        case 3:
        case 4:
        case 5:
            Game.resultTimer = 0;
        }
    }

    public final void loadData(byte stateId) {
        switch (stateId) {
        case 0:
            return;
        case 1:
            // drawPressStart reads game.sprites[0], while releaseResources nulls game.sprites on
            // every state change.
            game.loadResources();
            return;
        case 3:
            return;
        case 4:
            return;
        case 5:
            // Starting at 190 places the first line at the bottom edge of the clip band, so the
            // text enters from below.
            Game.scrollOffset = 220 - 30;
            // The width of 132 starts at x 22, which leaves a 22-pixel margin on each side of the
            // 176-pixel screen.
            labels = Game.wrapText(Game.getText(34), 132, game.font, true);
            return;
        case 8:
            Game.scrollOffset = 220 - 30;
            String text = Game.getText(98);
            labels = Game.wrapText(text, 132, game.font, true);
            return;
        default:
            return;
        }
    }

    // 绘制开场动画
    private void drawIntro(Graphics g) {
        g.setClip(0, 0, 176, 220);
        // The first frame and the second frame each blank the screen. The third frame collects
        // garbage and moves to the press-start state.
        if (firstFrame) {
            // 第一帧，填充黑色背景
            g.setColor(0);
            g.fillRect(0, 0, 176, 220);
            firstFrame   = false;
            clearPending = true;
        } else if (clearPending) {
            // 第二帧清屏
            g.setColor(0);
            g.fillRect(0, 0, 176, 220);
            Game.started = false;
            clearPending = false;
        } else {
            System.gc();
            game.setScreen(game.menuScreen, (byte) 1, (byte) 1);
        }
    }

    public boolean clearPending;

    // 绘制开始界面
    private void drawPressStart(Graphics g) {
        // Logo
        game.sprites[0].drawImage(g, 0, 0, 20);
        // The prompt is drawn only on even frames, so it flickers.
        if ((Game.frameCounter % 2) == 0) {
            Game.drawText(g, Game.getText(10), 88, 220 - 5, 33, 16711680, 16777215);
        }

        if (consumeAnyKeyAndReset(GameView.menuKeys)) {
            Game.started = true;
            game.setScreen(game.menuScreen, (byte) 1, (byte) 1);
        }
    }

    // 绘制胜利界面
    private void drawWin(Graphics g) {
        // The win banner shows while the timer counts down. After that, the prompt waits for a
        // menu key to return to the menu.
        if (Game.resultTimer > 0) {
            Game.resultTimer--;
            GameView.fillBackground(g, 0, null);
            g.setClip(0, 0, 176, 220);
            g.drawString("你赢了", 88, 10, 17);
            return;
        } else {
            // 显示提示文字
            g.setColor(16711680);
            g.drawString(Game.getText(10), 88, 220 - 30, 17);
            if (consumeAnyKeyAndReset(GameView.menuKeys)) {
                game.initialized = false;
                game.setScreen(game.menuScreen, (byte) 1, (byte) 3);
                game.menuScreen.menuIndex = 1;
            }
            return;
        }
    }

    // 绘制失败界面
    private void drawLose(Graphics g) {
        if (Game.resultTimer > 0) {
            Game.resultTimer--;
            GameView.fillBackground(g, 0, null);
            g.setClip(0, 0, 176, 220);
            g.drawString("你输了", 88, 10, 17);
            return;
        }

        // 失败界面
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        g.setClip(0, 0, 176, 220);
        Game.drawText(g, "失败", 88, 220 - 60, 17, 16777215, 16711680);

        // The record is read on every frame. Whether it exists decides both the prompt text and
        // what confirming does.
        byte[]  saveData = Game.accessRecord(true, null, "save");
        game.buttonImages[0].drawImage(g, 7, 218, 36);
        if (saveData == null) {
            Game.drawText(g, Game.getText(10), 88, 220 - 40, 17, 16777215, 144872);
        } else {
            game.buttonImages[1].drawImage(g, 170, 218, 40);
            Game.drawText(g, Game.getText(103), 88, 220 - 30, 17, 16777215, 144872);
        }

        if (consumeAnyKey(GameView.menuKeys)) {
            if (saveData != null) {
                // When a save exists, confirming resets the game and loads the save on the game
                // screen. Without a save, it returns to the menu.
                game.newGame();
                clearInput();
                game.setScreen(game.gameScreen, (byte) 13, (byte) -1);
            } else {
                game.initialized = false;
                game.setScreen(game.menuScreen, (byte) 1, (byte) 4);
                game.menuScreen.menuIndex = 1;
            }
        } else if (consumeAnyKey(GameView.cancelKeys)) {
            game.initialized = false;
            game.setScreen(game.menuScreen, (byte) 1, (byte) 4);
            game.menuScreen.menuIndex = 1;
        }
    }

    // 绘制故事滚屏界面
    private void drawStory(Graphics g) {
        // 绘制故事滚屏画面
        int lineH = GameView.fontHeight + 2;
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        g.setClip(0, 30, 176, 160);
        g.setColor(16776960);
        int idx = 0;
        // Lines above y=0 are skipped here in the same way drawEnding skips them.
        if (Game.scrollOffset < 0) {
            idx = (0 - Game.scrollOffset) / lineH;
        }
        int ys = Game.scrollOffset;
        ys += idx * lineH;
        while (idx < labels.length) {
            if (ys >= 220 - 30)
                break;
            // This uses the same fade curve as drawEnding: full brightness near y=110, and
            // darker toward the band edges.
            int brightness = (110 - Math.abs(Math.abs(ys) - 110)) * 3 + 30;
            g.setColor(0, brightness > 255 ? 255 : brightness, 0);
            g.drawString(labels[idx], 22, ys, 20);

            ys += lineH;
            idx++;
        }
        Game.scrollOffset--;
        if (consumeAnyKey(GameView.menuKeys)) {
            Game.scrollOffset -= 4; // 快速滚动
        } else if (consumeAnyKeyAndReset(GameView.cancelKeys)) {
            clearInput();
            Game.stageIndex = 0;
            clearInput();
            game.setScreen(game.gameScreen, (byte) 9, (byte) 7);
        }
        // Finishing the scroll leads to the same place as cancelling: stage 0 on the game
        // screen.
        if (Game.scrollOffset <= 30 - labels.length * lineH) {
            clearInput();
            Game.stageIndex = 0;
            clearInput();
            game.setScreen(game.gameScreen, (byte) 9, (byte) 7);
        }
    }
}
