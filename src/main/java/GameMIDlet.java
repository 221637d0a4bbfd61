import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import yzcg.CL;
import yzcg.Cgs;

public final class GameMIDlet extends MIDlet implements CL {

	public Display display = null;
	private GameView canvas = null;

	public GameMIDlet(int i) {
		display = null;
		canvas = null;
	}

	/**
	 * Reuses an existing canvas, so a resume keeps game state; onGS nulls the fields first so a
	 * new GameView is built. Any exception while showing it is swallowed.
	 */
	public final void cgappstart() {
		display = Display.getDisplay(this);
		try {
			if(canvas == null) {
				canvas = new GameView(this);
			}
			canvas.showNotify();
			display.setCurrent(canvas);
		} catch (Exception e) {}
	}

	public final void cgpau() {
		canvas.hideNotify();
	}

	public final void cgdes(boolean unconditional) {
		exit();
	}

	public final void exit() {
		notifyDestroyed();
	}

	public void cgconstart() {
		display = null;
		canvas = null;
	}

	/**
	 * Does nothing, so the canvas is shown only through cgappstart.
	 */
	public void startApp()
	{
	}

	public void pauseApp(){}

	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}

	public void onGS()
	{
		cgconstart();
		cgappstart();
	}

	public void onEx()
	{
		destroyApp(false);
		notifyDestroyed();
	}

	public GameMIDlet()
	{
		Cgs.cg(this, this, 8, "shadow", true);
	}
}
