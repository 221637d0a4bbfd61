import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless host, as the host starts it, and presses keys
 * through the host's event thread. One game per JVM: surefire gives each test class its own.
 */
public final class GameHarness {

	public static MIDlet midlet;
	public static Canvas canvas;

	/** Starts the game (once per JVM) and returns its current Canvas, the GameView. */
	public static Canvas start() {
		// canvas doubles as the started flag, since the game can start only once per JVM.
		if (canvas == null) {
			// Headless.main constructs the MIDlet, calls startApp and returns; rms is in memory.
			Headless.main(new String[] {"--usesystemclassloader", "GameMIDlet"});
			waitFor("GameMIDlet to start and show a Canvas", new Callable<Boolean>() {
				public Boolean call() {
					midlet = MIDletBridge.getCurrentMIDlet();
					return midlet instanceof GameMIDlet
							&& Display.getDisplay(midlet).getCurrent() instanceof Canvas;
				}
			}, 10000);
			canvas = (Canvas) Display.getDisplay(midlet).getCurrent();
		}
		return canvas;
	}

	/** Waits until screen is current, done loading and has entered its state by itself. */
	public static void loaded(final BaseScreen screen) {
		final GameView view = (GameView) canvas;
		// Waits for both the screen's own state and the global loadState 2 to finish.
		waitFor("loading of " + screen.getClass().getName(), () -> view.currentScreen == screen
				&& screen.state != -2 && Game.loadState == 2, 10000);
	}

	/** Starts the game and waits for the main menu. */
	public static GameView menu() {
		GameView view = (GameView) start();
		loaded(view.menuScreen);
		return view;
	}

	/** From the start, as a player does: new game, story skipped, stage screen, play on stage 0. */
	public static GameView play() {
		GameView view = menu();
		press(-5);
		loaded(view.gameMenuScreen);
		press(-7);
		loaded(view.gameScreen);
		press(-5);
		loaded(view.gameScreen);
		return view;
	}

	/** True once the MIDlet has called notifyDestroyed: the host dropped its context. */
	public static boolean ended() {
		// Equal to null once the host has dropped the context.
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	/** Presses keyCode as the host does (its event thread calls keyPressed), holds it two frames. */
	public static void press(int keyCode) {
		DisplayAccess host = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		host.keyPressed(keyCode);
		// Held two frames so the game loop sees the key down before release, then one frame for
		// the release to take effect.
		frames(2);
		host.keyReleased(keyCode);
		frames(1);
	}

	/** Waits for n frames of the game loop (Game.frameCounter), or n * 250 ms if it stands still. */
	public static void frames(int n) {
		// The time limit keeps a stopped loop from blocking forever, which ExitTest relies on.
		long end = System.currentTimeMillis() + n * 250L;
		long last = Game.frameCounter;
		int seen = 0;
		while (seen < n && System.currentTimeMillis() < end) {
			sleep(5);
			long now = Game.frameCounter;
			if (now != last) {
				// A counter that moved backwards counts as one frame.
				seen += now > last ? (int) (now - last) : 1;
				last = now;
			}
		}
	}

	/** Polls cond every 20 ms until it returns true; fails with what after ms milliseconds. */
	public static void waitFor(String what, Callable<Boolean> cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		Exception last = null;
		while (System.currentTimeMillis() < end) {
			try {
				// A condition that throws counts as not yet true; the last exception goes into the
				// failure message.
				if (Boolean.TRUE.equals(cond.call())) {
					return;
				}
			} catch (Exception e) {
				last = e;
			}
			sleep(20);
		}
		Assert.fail("timed out waiting for " + what + (last == null ? "" : " (last error: " + last + ")"));
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Rethrown unchecked so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}
}
