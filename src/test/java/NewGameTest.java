import static org.junit.Assert.*;

import org.junit.Test;

/** New game, the story scroll (skipped with RSOFT), the stage screen, play on stage 0. */
public class NewGameTest {

	@Test
	public void newGameShowsStoryThenStageScreenThenPlaysStageZero() {
		GameView view = GameHarness.menu();
		GameHarness.press(-5);
		assertTrue(view.initialized);
		GameHarness.loaded(view.gameMenuScreen);
		assertEquals(5, view.gameMenuScreen.state);
		int offset = Game.scrollOffset;
		GameHarness.frames(3);
		assertTrue("the story scrolls up", Game.scrollOffset < offset);

		GameHarness.press(-7);
		GameHarness.loaded(view.gameScreen);
		assertEquals(9, view.gameScreen.state);
		assertNotNull(view.emblemImage);
		assertEquals(0, Game.stage);

		GameHarness.press(-5);
		GameHarness.loaded(view.gameScreen);
		assertEquals(1, view.gameScreen.state);
		assertEquals(40, Game.mapWidth);
		GameHarness.frames(5);
		assertEquals("the player stands at the entrance", 1, Game.player.state);
		assertEquals(72 + 7, Game.player.worldX >> 7, 7);
		assertEquals(10 * 24 - 1, (Game.player.worldY >> 7) + Game.player.halfHeight);
	}
}
