import static org.junit.Assert.*;

import org.junit.Test;

/** The player's hp reaching 0 on unit 0 ends the game on the lose screen. */
public class GameOverTest {

	@Test
	public void noHealthLeftShowsTheLoseScreenThenTheMenu() {
		GameView view = GameHarness.play();
		Game.applyDamage(Game.player, Game.player.health);
		// Only the lose screen's loading is awaited; no frames are run by hand after the damage.
		GameHarness.loaded(view.gameMenuScreen);
		assertTrue(Game.gameOver);
		assertEquals(4, view.gameMenuScreen.state);
		GameHarness.press(-5);
		GameHarness.loaded(view.menuScreen);
		// Leaving the lose screen drops the game, and the menu comes back on entry 1.
		assertFalse(view.initialized);
		assertEquals(1, view.menuScreen.menuIndex);
	}
}
