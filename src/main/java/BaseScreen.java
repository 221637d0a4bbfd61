/*
 * Base for screens that load their data on a background thread while the paint side draws a
 * progress bar, then hand over to their own drawing. start(mode) sets state to -2 and resets the
 * shared Game load counters, which routes paint to paintLoading. The first paintLoading call
 * releases the previous screen's resources and starts run on a new thread. Later calls advance
 * loadProgress by 5 per paint, up to loadTotal. run calls loadData, raises loadTotal to 100, waits
 * until painting has pushed loadProgress to 100, then sets loadState 2 so the next paint calls
 * setState. The key helpers test and clear bits of game.keySnapshot and game.keyState.
 */
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen implements Runnable {
    
    public GameView game = null;
    public Thread thread = null; 
    public byte state;

    public BaseScreen(GameView game) {
        this.game = game;
        
    }

    public void run() {
        switch (state) {

            case -2:
                                  
                // frameDelay is set to 10 for the loading wait and to 120 once it ends.
                game.frameDelay = 10;
                // load game resources
                loadData(game.mode); 
                // Until this point loadTotal is 0, so paintLoading clamps progress at 0 and the
                // bar only starts growing once loadData has returned.
                Game.loadTotal = 100; 
                synchronized (this) {
                    try {
                        // loadProgress rises only in paintLoading, so this loop ends only while
                        // paint keeps being called. wait needs the monitor, hence the synchronized
                        // block. An interrupt ends the wait early and the screen still proceeds to
                        // loadState 2.
                        while (Game.loadProgress < 100) {
                            wait(10L);
                        }
                    } catch (InterruptedException e) {
                    }
                }
                game.frameDelay = 120;
                this.thread = null;
                // loadState 2 makes the next paintLoading call setState.
                Game.loadState = 2;
 
            break;             
            default:
            break;
        }
    }

    public final void paint(Graphics g) {
        switch (state) {
            // State -2 is the loading phase that start sets; every other value draws the screen's
            // own content.
            case -2:
                paintLoading(g);
            break; 
            default:
                drawContent(g);
            break;
       }
    }

    public abstract void drawContent(Graphics g);
    public abstract void onHide();
    public abstract void releaseResources(byte mode);
    public abstract void setState(byte mode);
    public abstract void loadData(byte mode);

    /**
     * Must be called before paint for a new load; resetting loadState to 0 makes the next
     * paintLoading start the loader thread.
     */
    public final void start(byte mode) {
        state = -2;
        Game.loadState = 0;
        game.mode = mode;
        Game.loadTotal = 0;
        Game.loadProgress = 0;
    }
    
    public void showState(byte nextState, byte previousState) {
        game.setScreen(this, nextState, previousState);
    }

    public final void paintLoading(Graphics g) { 
        int row; 
        switch (Game.loadState) {
            // Runs once per load because loadState moves to 1 at once. It falls through into case
            // 1 so the bar is also drawn on this first paint.
            case 0:
                
                // let the previous screen step with the pending transition
                if (game.transition != -2 && 
                    game.previousScreen != null) {             
                    game.previousScreen.releaseResources(game.transition);
                }
                
                this.thread = new Thread(this);
                this.thread.start();
                Game.loadState = 1;
                
            case 1: 
                
                Game.loadProgress += 5;
                // limit
                if (Game.loadProgress > Game.loadTotal) Game.loadProgress = Game.loadTotal;
                game.drawOverlay(g);             
                g.setColor(0xFFFF00);
                // Maps 0–100 onto a 176-pixel bar: progress 50 gives 88 pixels. The bar spans y
                // 190 to 200 starting at x 4.
                int progress = (Game.loadProgress * 176) / 100;
                for (row = 0; row != 11; row++) {
                    g.setColor(0x484747);
                    g.drawLine(4, 190 + row, 176 + 4, 190 + row);
                }  
                for (row = 0; row != 11; row++) {
                    // The top and bottom rows are drawn white to outline the yellow fill.
                    g.setColor((row == 0 || row == 11 - 1) ? 
                                0xFFFFFF : 0xFFE100);
                    g.drawLine(4, 190 + row, 4 + progress, 190 + row);                
                } 
                // open game 
                if (Game.loadState == 2) {
                    if ((Game.frameCounter >> 1) % 2 == 0) 
                       Game.drawText(g, Game.getText(10), 
                         88, 219, 
                         33, 0xFFFFFF, 0xFF0000);
                    if (consumeAnyKeyAndReset(GameView.menuKeys)) {
                        setState(game.mode);
                    }
                }
            break; 
            case 2:
               setState(game.mode);
            break;
        }   
    }

    // input handling

    public final boolean consumeKey(byte key) {

        // A pending press bit is cleared once read, so it counts only once. A key still held in
        // keyState keeps returning true without clearing anything. Example: key 3 with snapshot
        // 0b1000 returns true and leaves the snapshot at 0.
        if (((game.keySnapshot >>> key) & 1) == 1) {
            game.keySnapshot &= ~(1 << key); 
            return true;
        } else if (((game.keyState >>> key) & 1) == 1) {
            return true;
        }
        return false;
    }

    public final boolean consumeKeyAndReset(byte key) {
        if (((game.keySnapshot >>> key) & 1) == 1) {
            // Drops every pending press, not just this key. keyState is not checked.
            game.keySnapshot = 0; 
            return true;
        }
        return false;
    }

    public final boolean consumeAnyKey(byte[] keys) { 

        // Keys are checked in array order and the first hit returns, so a held earlier key can
        // return true while a later key's pending bit stays set.
        for (int i = 0; i < keys.length; i++) {
            if (((game.keySnapshot >>> keys[i]) & 1) == 1) {
                game.keySnapshot &= ~(1 << keys[i]);
               
                return true;
            }
            
            else if (((game.keyState >>> keys[i]) & 1) == 1) {
                return true;
            }
        }
        return false;
    }

    public final boolean consumeAnyKeyAndReset(byte[] keys) {
        // Returns early when nothing is pending; held keys in keyState never count here.
        if (game.keySnapshot == 0) return false;
        for (int i = 0; i < keys.length; i++) { 
            if (((game.keySnapshot >>> keys[i]) & 1) == 1) { 
                game.keySnapshot = 0;
                return true;
            }
        }
        return false;
    }

    public final void clearInput() { 
        game.keySnapshot = game.keyState = 0;
    }
    
}
