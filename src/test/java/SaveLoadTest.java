import static org.junit.Assert.*;

import org.junit.Test;

/** The save made on the way to stage 22 is offered by the menu's load entry and continued. */
public class SaveLoadTest {

	@Test
	public void loadEntryContinuesOnTheRestStageWhoseDoorLeadsBack() {
		GameView view = GameHarness.play();
		GameHarness.press(-4);
		Game.player.health = 1234;
		DoorsTest.enterDoor(37);
		GameHarness.press(-6);
		GameHarness.loaded(view.gameScreen);
		assertEquals(11, view.gameScreen.state);

		// back to the main menu through the in-game menu, the way a player leaves
		GameHarness.press(-6);
		GameHarness.loaded(view.gameScreen);
		GameHarness.press(-5);
		GameHarness.loaded(view.gameScreen);
		GameHarness.press(-7);
		GameHarness.press(-2);
		GameHarness.press(-2);
		GameHarness.press(-6);
		GameHarness.press(-6);
		GameHarness.loaded(view.menuScreen);
		GameHarness.press(-4);
		GameHarness.press(-4);
		GameHarness.press(-5);
		assertEquals(2, view.menuScreen.state);

		GameHarness.press(-5);
		GameHarness.loaded(view.gameScreen);
		assertEquals(13, view.gameScreen.state);
		assertEquals(22, Game.stage);
		assertEquals(1234, Game.player.health);
		assertEquals(72, Game.player.worldX >> 7);

		DoorsTest.enterDoor(1);
		GameHarness.loaded(view.gameScreen);
		assertEquals("the stage reached before the save", 1, Game.stage);
		assertEquals(9, view.gameScreen.state);
	}
}
