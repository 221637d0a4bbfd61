import static org.junit.Assert.*;

import org.junit.Test;

/** Entries 6 and 7 open the exit prompt; a menu key goes back, RSOFT ends the MIDlet. */
public class ExitPromptTest {

	@Test
	public void promptGoesBackOnMenuKeyAndEndsOnCancel() {
		GameView view = GameHarness.menu();
		// Moving up from entry 0 wraps to the last entry, 7.
		GameHarness.press(-3);
		assertEquals(7, view.menuScreen.menuIndex);
		GameHarness.press(-5);
		assertEquals(6, view.menuScreen.state);
		GameHarness.press(-5);
		assertEquals(1, view.menuScreen.state);
		// Leaving the prompt with -5 must not end the MIDlet.
		assertFalse(GameHarness.ended());

		GameHarness.press(-3);
		GameHarness.press(-5);
		assertEquals(6, view.menuScreen.state);
		GameHarness.press(-7);
		GameHarness.waitFor("the MIDlet to end", GameHarness::ended, 5000);
	}
}
