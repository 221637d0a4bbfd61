import static org.junit.Assert.*;

import org.junit.Test;

/** The boss on stage 4 calls helpers and drops rocks; its last defeat clears the game. */
public class WinTest {

	@Test
	public void lastBossDefeatShowsTheEndingAndTheWinScreen() {
		GameView view = GameHarness.play();
		Game.stage = 3;
		DoorsTest.enterDoor(37);
		GameHarness.press(-7);
		GameHarness.loaded(view.gameScreen);
		assertEquals("stage 5 of the first loop", 4, Game.stage);
		GameHarness.press(-5);
		GameHarness.loaded(view.gameScreen);

		Game.loopCount = 5;
		Game.cameraX = 200;
		Game.player.worldX = Game.toFixed(300);
		Game.refreshVisible();
		Mob boss = EnemiesTest.mob(66);
		boolean[] rocks = new boolean[1];
		GameHarness.waitFor("helpers", () -> {
			rocks[0] |= PlayerTest.find(87) != null;
			return EnemiesTest.mob(52) != null;
		}, 20000);
		assertTrue("rocks fell", rocks[0]);

		boss.health = 1;
		GameHarness.waitFor("the boss to fall", () -> {
			Game.player.worldX = Game.toFixed(300);
			GameHarness.press(-5);
			return Game.loopCount == 6;
		}, 10000);
		GameHarness.loaded(view.gameMenuScreen);
		assertEquals(8, view.gameMenuScreen.state);
		GameHarness.press(-7);
		GameHarness.loaded(view.gameMenuScreen);
		assertEquals(3, view.gameMenuScreen.state);
		GameHarness.press(-5);
		GameHarness.loaded(view.menuScreen);
		assertFalse(view.initialized);
	}
}
