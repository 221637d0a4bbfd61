import static org.junit.Assert.*;

import org.junit.Test;

/** Entries 3 and 4 show the wrapped help and about texts, which scroll; RSOFT goes back. */
public class HelpAboutTest {

	@Test
	public void helpAndAboutScrollAndCancelGoesBack() {
		GameView view = GameHarness.menu();
		GameHarness.press(-4);
		GameHarness.press(-4);
		GameHarness.press(-5);
		assertEquals(4, view.menuScreen.state);
		// Width 132 must match the width GameView wraps with, or the arrays differ.
		assertArrayEquals(Game.wrapText(Game.getText(17), 132, view.font, true), view.helpLines);
		GameHarness.press(-2);
		int scrolled = view.scrollOffset;
		assertTrue("DOWN scrolls", scrolled > 0);
		GameHarness.press(-1);
		assertTrue("UP scrolls back", view.scrollOffset < scrolled);
		GameHarness.press(-7);
		assertEquals(1, view.menuScreen.state);

		GameHarness.press(-4);
		GameHarness.press(-5);
		assertEquals(5, view.menuScreen.state);
		// Opening the about text starts at the top again, whatever the help text scrolled to.
		assertEquals(0, view.scrollOffset);
		assertArrayEquals(Game.wrapText(Game.getText(29), 132, view.font, true), view.aboutLines);
		GameHarness.press(-7);
		assertEquals(1, view.menuScreen.state);
	}
}
