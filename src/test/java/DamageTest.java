import static org.junit.Assert.*;

import org.junit.Test;

/** Game.applyDamage and the death of mobs that Mob.update finishes. */
public class DamageTest {

	static {
		// No MIDlet runs in this test, so the stage and animation tables the mobs read are filled
		// by hand.
		for (int i = 0; i < 20; i++) Game.stageConfigs[i] = new StageConfig(i);
		Game.unitAnimations[0] = new Animation("player.sprite");
		Game.unitAnimations[2] = new Animation("machine2.sprite");
		Game.blastAnimations[1] = new Animation("blast1.sprite");
		Game.itemAnimations[5] = new Animation("item5.sprite");
		Game.itemAnimations[7] = new Animation("item7.sprite"); // the drop a death may spawn
		Game.resetPlayer();
		Game.clearWorld();
		Game.player = new Mob(72, 48);
		Game.collisionMap = new byte[8][10];
		// Every tile starts as 32 so the test can see which tile turns into 30.
		for (byte[] row : Game.collisionMap) java.util.Arrays.fill(row, (byte) 32);
	}

	/** Updates a dying mob until it is done (state -2). */
	static void finish(Mob m) {
		m.playing = true; // set by the first paint
		for (int n = 0; m.state != -2; n++) {
			assertEquals(-1, m.state);
			assertFalse(m.update());
			// Fails after 100 updates instead of looping forever.
			assertTrue(n < 100);
		}
	}

	@Test
	public void hitsHurtAndKill() {
		Mob p = Game.player;
		Game.applyDamage(p, p.health);
		assertEquals(0, p.health);
		assertTrue(p.healthBarVisible && p.recovering);
		assertEquals("the player does not die here", 1, p.state);

		Mob m = new Mob(72, 144, (byte) 50, (byte) 1, false, 0);
		int max = m.maxHealth;
		Game.applyDamage(m, max - 1);
		assertEquals(1, m.health);
		assertTrue(m.healthBarVisible && m.recovering);
		assertEquals(1, m.state);
		Game.applyDamage(m, 1);
		assertEquals("dying", -1, m.state);
		assertSame(Game.blastAnimations[m.blastIndex], m.spriteData);
		int exp = Game.exp;
		finish(m);
		// Exp is half the mob's max health and is granted by the end of finish, not by the killing
		// hit.
		assertEquals(exp + (max >> 1), Game.exp);
		assertEquals(50, Game.messageType);
		assertEquals(max >> 1, Game.messageValue);
		assertFalse(m.update());
	}

	@Test
	public void breakableObjectFreesItsTile() {
		// placed as the map loader places it: (col * 24, (row + 1) * 24) for the tile at row 2, col 1
		Mob box = new Mob(24, 72, (byte) 55, (byte) 1, false, 0);
		assertEquals(32, Game.collisionMap[2][1]);
		Game.applyDamage(box, 1);
		assertEquals(-1, box.state);
		// Only the tile holding the object changes; row 2 is 72 / 24 - 1, and the row below keeps
		// 32.
		assertEquals(30, Game.collisionMap[2][1]);
		assertEquals(32, Game.collisionMap[3][1]);
		int exp = Game.exp;
		finish(box);
		assertEquals("objects give no exp", exp, Game.exp);
	}
}
