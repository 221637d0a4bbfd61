import static org.junit.Assert.*;

import org.junit.Test;

/** Key latching between GameView and BaseScreen. */
public class InputTest {

	static final GameView v = (GameView) GameHarness.start();

	@Test
	public void pressesLatchUntilConsumed() throws Exception {
		v.stopThread(); // each paint clears keySnapshot; no paints from here on
		Thread.sleep(500);
		BaseScreen s = v.currentScreen;
		s.clearInput();
		v.keyPressed(-5);
		assertEquals(1 << 14, v.keyState);
		assertEquals(1 << 14, v.keySnapshot);
		assertTrue(s.consumeAnyKeyAndReset(GameView.menuKeys));
		assertEquals(0, v.keySnapshot);
		assertFalse("one press acts once", s.consumeAnyKeyAndReset(GameView.menuKeys));
		assertTrue("a held key still counts", s.consumeAnyKey(GameView.menuKeys));

		v.keyPressed(-4);
		v.keyReleased(-5);
		assertEquals("release clears only its bit", 1 << 12, v.keyState);
		assertTrue("a tap released before the frame is still seen", s.consumeAnyKey(GameView.menuKeys));
		assertFalse(s.consumeAnyKey(GameView.menuKeys));
		s.clearInput();
		assertEquals(0, v.keyState | v.keySnapshot);
		assertFalse(s.consumeKey((byte) 12));
	}
}
