import static org.junit.Assert.*;

import org.junit.Test;

/** The stage ring of doors. */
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
}
