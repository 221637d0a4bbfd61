import static org.junit.Assert.*;

import org.junit.Test;

/** GameView.saveGame and loadGame through the host's record store. */
public class SaveTest {

	@Test
	public void savedGameLoadsBack() {
		GameView v = GameHarness.menu();
		assertFalse("no record yet", GameView.loadGame());
		v.newGame();
		Game.stage = 3;
		Game.level = 4;
		Game.loopCount = 2;
		Game.exp = 77;
		Game.expToNext = 300;
		Game.player.health = 1234;
		Game.player.typeIndex = 2;
		Game.levelFlags[5][2] = false;
		Game.stageConfigs[2].health = 999;
		GameView.saveGame();

		v.newGame(); // back to a fresh game, which differs in every field above
		assertEquals(0, Game.stage);
		assertTrue(Game.levelFlags[5][2]);
		assertTrue(GameView.loadGame());
		assertEquals(3, Game.stage);
		assertEquals(4, Game.level);
		assertEquals(2, Game.loopCount);
		assertEquals(77, Game.exp);
		assertEquals(300, Game.expToNext);
		assertEquals(1234, Game.player.health);
		assertEquals(2, Game.player.typeIndex);
		assertFalse(Game.levelFlags[5][2]);
		assertTrue(Game.levelFlags[5][1]);
		assertEquals(999, Game.stageConfigs[2].health);
	}
}
