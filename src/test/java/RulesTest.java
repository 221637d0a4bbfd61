import static org.junit.Assert.*;

import org.junit.Test;

/** The stage ring of doors and the fixed point and angle helpers. */
public class RulesTest {

	@Test
	public void doorsRingStagesZeroToFour() {
		int[] next = {1, 2, 3, 4, 0};
		int[] back = {4, 0, 1, 2, 3};
		for (int s = 0; s < 5; s++) {
			assertArrayEquals("door 1 of stage " + s, new int[] {next[s], 0}, Game.resolveLevel(s, 1));
			assertArrayEquals("door 0 of stage " + s, new int[] {back[s], 1}, Game.resolveLevel(s, 0));
		}
	}

	@Test
	public void fixedPointAndAngles() {
		assertEquals(24 * 128, Game.toFixed(24));
		assertEquals(-128, Game.toFixed(-1));
		assertEquals(300, Game.toFixed(300) >> 7);
		// scaled by 1 << 14
		assertEquals(16384, Game.cosOf(0));
		assertEquals(0, Game.sinOf(0));
		assertEquals(-16384, Game.cosOf(180));
		assertEquals(0, Game.cosOf(90));
		// screen y points down: 90 degrees is down, -90 and -80 up
		assertEquals(16384, Game.sinOf(90));
		assertEquals(-16384, Game.sinOf(-90));
		assertTrue(Game.sinOf(-80) < -16000 && Game.cosOf(-80) > 0);
		assertEquals(8192, Game.sinOf(30), 1);
	}
}
