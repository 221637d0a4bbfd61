import static org.junit.Assert.*;

import org.junit.Test;

/** The host starts the game; the intro passes to the menu screen, which loads and opens. */
public class StartTest {

	@Test
	public void introLoadsTheMenuWhichOpensByItself() {
		GameView view = (GameView) GameHarness.start();
		assertTrue(view.isShown());
		GameHarness.waitFor("the main menu to open with no key", () -> view.currentScreen == view.menuScreen
				&& view.menuScreen.state == 1, 10000);
		int frame = Game.frameCounter;
		GameHarness.frames(3);
		assertTrue("the loop runs", Game.frameCounter > frame);
		assertTrue(view.spritesLoaded);
		assertEquals(1, view.menuScreen.menuIndex);
		assertNotNull(view.menuImage);
	}
}
