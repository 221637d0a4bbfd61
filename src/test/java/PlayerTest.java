import static org.junit.Assert.*;

import org.junit.Test;

/** The player walks with tile collision, jumps twice, drops through a platform, attacks and shoots. */
public class PlayerTest {

	static Projectile find(int kind) {
		for (int i = 0; i < Game.projectiles.length; i++) {
			if (Game.projectiles[i] != null && Game.projectiles[i].type == kind) {
				return Game.projectiles[i];
			}
		}
		return null;
	}

	@Test
	public void walkJumpDropAttackAndShoot() {
		GameHarness.play();
		Mob player = Game.player;
		GameHarness.press(-3);
		assertTrue("the wall at column 2 stops the walk left", (player.worldX >> 7) - player.halfWidth >= 72);
		int ground = player.worldY;
		GameHarness.press(-1);
		assertTrue(player.airborne && player.worldY < ground);
		GameHarness.press(50);
		assertTrue("a second jump in the air", player.invulnerable);
		GameHarness.frames(40);
		assertEquals(ground, player.worldY);
		assertFalse(player.airborne || player.invulnerable);

		int x = player.worldX;
		for (int i = 0; i < 8; i++) {
			GameHarness.press(-4);
		}
		assertTrue(player.worldX > x);
		assertTrue("the camera follows", Game.cameraX > 24);

		// stand on the platform at row 7, columns 6 to 9, then drop through it
		player.worldX = Game.toFixed(180);
		player.worldY = Game.toFixed(7 * 24 - player.halfHeight - 1);
		GameHarness.frames(3);
		assertEquals(1, player.state);
		GameHarness.press(-2);
		GameHarness.frames(20);
		assertEquals(ground, player.worldY);

		// the melee hit breaks the object standing at column 16
		player.worldX = Game.toFixed(16 * 24 - 16);
		Game.cameraX = 300;
		Game.refreshVisible();
		GameHarness.waitFor("the object to break", () -> {
			GameHarness.press(-5);
			return Game.collisionMap[9][16] == 30;
		}, 5000);

		GameHarness.press(48);
		GameHarness.waitFor("a player shot", () -> find(70) != null, 3000);
		Projectile shot = find(70);
		int from = shot.worldX;
		GameHarness.frames(2);
		assertTrue("the shot flies right", shot.worldX > from);
	}
}
