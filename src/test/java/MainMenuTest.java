import static org.junit.Assert.*;

import org.junit.Test;

/** LEFT/RIGHT cycle the main menu's entries and wrap; "continue" only after a game. */
public class MainMenuTest {

	@Test
	public void leftAndRightWrapAndSkipContinueUntilAGameStarted() {
		GameView view = GameHarness.menu();
		MenuScreen menu = view.menuScreen;
		for (int i = 2; i < Game.menuItems.length; i++) {
			GameHarness.press(-4);
			assertEquals(i, menu.menuIndex);
		}
		GameHarness.press(-4);
		assertEquals("wraps past the last entry, skipping continue", 1, menu.menuIndex);
		GameHarness.press(-3);
		assertEquals(Game.menuItems.length - 1, menu.menuIndex);

		view.initialized = true;
		GameHarness.press(-4);
		assertEquals("continue is offered once a game started", 0, menu.menuIndex);
		GameHarness.press(-3);
		assertEquals(Game.menuItems.length - 1, menu.menuIndex);
	}
}
