import static org.junit.Assert.*;

import org.junit.Test;

/** Job 1: the host starts the game; the intro passes to the menu screen, which loads and waits. */
public class StartTest {

	@Test
	public void introLoadsTheMenuThenAMenuKeyOpensIt() {
		GameView view = (GameView) GameHarness.start();
		assertTrue(view.isShown());
		GameHarness.waitFor("the menu screen to finish loading", () -> view.currentScreen == view.menuScreen
				&& Game.loadState == 2, 10000);
		int frame = Game.frameCounter;
		GameHarness.frames(3);
		assertTrue("the loop runs", Game.frameCounter > frame);
		assertEquals("waits for a key after loading", -2, view.menuScreen.state);
		assertTrue(view.spritesLoaded);

		GameHarness.press(-5);
		assertEquals(1, view.menuScreen.state);
		assertEquals(1, view.menuScreen.menuIndex);
		assertNotNull(view.tempImage);
	}
}
