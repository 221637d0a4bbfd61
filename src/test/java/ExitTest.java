import static org.junit.Assert.*;

import org.junit.Test;

/** Entry 5 stops the loop and ends the MIDlet. */
public class ExitTest {

	@Test
	public void exitEntryEndsTheMidlet() {
		GameView view = GameHarness.menu();
		for (int i = 0; i < 4; i++) {
			GameHarness.press(-4);
		}
		assertEquals(5, view.menuScreen.menuIndex);
		GameHarness.press(-5);
		GameHarness.waitFor("the MIDlet to end", GameHarness::ended, 5000);
		// Once ended, the frame counter must stand still; frames(3) then just times out after 750
		// ms.
		int frame = Game.frameCounter;
		GameHarness.frames(3);
		assertEquals("the loop stopped", frame, Game.frameCounter);
	}
}
