import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** Key latching between GameView and BaseScreen, and Game.wrapText with the game's font. */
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

	@Test
	public void wrapsTextToTheWidth() {
		Font f = v.font;
		String text = Game.getText(17);
		String[] lines = Game.wrapText(text, 132, f, true);
		assertTrue(lines.length > 1);
		StringBuffer all = new StringBuffer();
		for (String line : lines) {
			assertTrue(line, f.stringWidth(line) <= 132);
			all.append(line);
		}
		assertEquals(text, all.toString());
		assertArrayEquals(new String[] {"OK"}, Game.wrapText("OK", 132, f, true));
	}
}
