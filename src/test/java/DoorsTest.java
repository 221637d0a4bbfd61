import static org.junit.Assert.*;

import org.junit.Test;

/** A door leads through the clear screen; LSOFT saves and shows stage 22; LSOFT there returns. */
public class DoorsTest {

	/** Puts the player at the door standing at column col of row 9 and lets the frames run. */
	static void enterDoor(int col) {
		GameScreen screen = ((GameView) GameHarness.canvas).gameScreen;
		byte state = screen.state;
		// Clamped so the 176 px view stays between x 24 and the map's right edge.
		Game.cameraX = Math.min(Game.mapRight - 176, Math.max(24, col * 24 - 88));
		GameHarness.waitFor("the door to take the player", () -> {
			// Set again on every poll since the game may move the player between frames.
			Game.player.worldX = Game.toFixed(col * 24);
			GameHarness.frames(1);
			return screen.state != state;
		}, 5000);
	}

	@Test
	public void doorClearScreenRestStageAndBack() {
		GameView view = GameHarness.play();
		enterDoor(37);
		assertEquals(12, view.gameScreen.state);
		assertEquals(1, Game.stage);
		assertEquals(0, Game.entrance);
		// Taking a door alone writes no save.
		assertNull(Game.accessRecord(true, null, "save"));

		GameHarness.press(-6);
		GameHarness.loaded(view.gameScreen);
		assertEquals(11, view.gameScreen.state);
		assertEquals(22, Game.stage);
		assertNotNull("going to stage 22 saves the game", Game.accessRecord(true, null, "save"));

		GameHarness.press(-6);
		GameHarness.loaded(view.gameScreen);
		assertEquals(9, view.gameScreen.state);
		GameHarness.press(-5);
		GameHarness.loaded(view.gameScreen);
		assertEquals(1, view.gameScreen.state);
		assertEquals(1, Game.stage);
		// Coming back puts the player at x 72 of stage 1.
		assertEquals(72, Game.player.worldX >> 7);
	}
}
