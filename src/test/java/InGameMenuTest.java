import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** RSOFT opens the in-game menu (resume, info, main menu); hiding the game pauses into it. */
public class InGameMenuTest {

	@Test
	public void menuResumesShowsInfoPausesOnHideAndLeaves() {
		GameView view = GameHarness.play();
		GameScreen screen = view.gameScreen;
		GameHarness.press(-7);
		assertEquals(0, screen.state);
		GameHarness.press(-2);
		GameHarness.press(-6);
		assertEquals(2, screen.state);
		GameHarness.press(-7);
		assertEquals(0, screen.state);
		// Closing info returns to the menu with the info entry still selected.
		assertEquals(1, screen.selectedIndex);
		GameHarness.press(-1);
		GameHarness.press(-6);
		assertEquals(1, screen.state);

		Display display = Display.getDisplay(GameHarness.midlet);
		// Showing another Displayable hides the canvas, which must drop the game into its menu
		// state 0.
		display.setCurrent(new Form("away"));
		GameHarness.waitFor("the game to pause", () -> screen.state == 0, 3000);
		display.setCurrent(view);
		// Both the canvas being shown and the loop running again are awaited before keys are sent.
		GameHarness.waitFor("the loop to run again", () -> view.isShown() && view.running, 3000);

		GameHarness.press(-2);
		GameHarness.press(-2);
		GameHarness.press(-6);
		GameHarness.press(-7);
		// Cancelling the main menu confirmation stays in the in-game menu.
		assertEquals("RSOFT cancels the confirmation", 0, screen.state);
		GameHarness.press(-6);
		GameHarness.press(-6);
		GameHarness.loaded(view.menuScreen);
		assertEquals(1, view.menuScreen.state);
		// Leaving for the main menu selects entry 0 there.
		assertEquals(0, view.menuScreen.menuIndex);
	}
}
