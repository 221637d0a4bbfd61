import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Tile collision through Mob, driven frame by frame as GameScreen.updatePlayer drives the player. */
public class PhysicsTest {

	Mob p;

	@Before
	public void setUp() {
		for (int i = 0; i < 20; i++) Game.stageConfigs[i] = new StageConfig(i);
		Game.unitAnimations[0] = new Animation("player.sprite");
		Game.unitAnimations[2] = new Animation("machine2.sprite");
		Game.resetPlayer();
		// '.' empty 30, '-' one-way 31, '#' solid 32, '|' wall 37
		map("..........", "..........", "..........", ".|........", ".|--......",
				".|......#.", "##########", "##########");
		p = Game.player = new Mob(72, 48);
	}

	static void map(String... rows) {
		Game.collisionMap = new byte[rows.length][];
		for (int r = 0; r < rows.length; r++) {
			Game.collisionMap[r] = new byte[rows[r].length()];
			for (int c = 0; c < rows[r].length(); c++)
				Game.collisionMap[r][c] = (byte) (30 + ".-#....|".indexOf(rows[r].charAt(c)));
		}
	}

	void frame() {
		p.refreshState();
		p.updateMovement();
		p.updateAnimation();
	}

	/** Frames until the player stands (state 1); returns how many it took. */
	int land() {
		for (int n = 1; n < 50; n++) {
			frame();
			if (p.state == 1) return n;
		}
		throw new AssertionError("never landed");
	}

	int feetOn(int row) {
		return Game.toFixed(row * 24 - p.halfHeight - 1);
	}

	@Test
	public void fallsLandsAndUsesOneWayPlatforms() {
		frame();
		assertEquals("nothing underfoot: falls", 3, p.state);
		assertTrue(p.airborne);
		assertTrue(land() > 1);
		assertEquals("lands on the one-way platform from above", feetOn(4), p.worldY);
		p.tryFall();
		assertEquals(3, p.state);
		land();
		assertEquals("drops through it onto solid ground", feetOn(6), p.worldY);
		p.tryFall();
		assertEquals("no dropping through solid ground", 1, p.state);
		assertEquals(feetOn(6), p.worldY);

		p.jump();
		assertEquals(2, p.state);
		assertTrue(p.velocityY < 0);
		frame();
		assertTrue("rises", p.worldY < feetOn(6));
		boolean fell = false;
		while (p.state != 1) {
			frame();
			fell |= p.state == 3;
		}
		assertTrue("then falls", fell);
		assertEquals("jumps up through the platform and lands on it", feetOn(4), p.worldY);
	}

	@Test
	public void wallsStopAndPushBack() {
		// the player heads right (direction 0) into the solid tile at column 8, row 5
		p.worldY = feetOn(6);
		p.worldX = Game.toFixed(150);
		assertTrue(p.isPathClear());
		assertEquals(Game.toFixed(150), p.worldX);
		p.worldX = Game.toFixed(190);
		assertFalse(p.isPathClear());
		assertEquals(Game.toFixed(8 * 24 - p.halfWidth - 1), p.worldX);
		// a walker heads left (direction 1) into the wall (37) at column 1
		Mob m = new Mob(44, 144, (byte) 50, (byte) 1, false, 0);
		assertEquals(1, m.direction);
		assertFalse(m.isPathClear());
		assertEquals(Game.toFixed(2 * 24 + m.halfWidth), m.worldX);
	}
}
