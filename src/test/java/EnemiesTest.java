import static org.junit.Assert.*;

import org.junit.Test;

/** Map markers place enemies and objects; shots hurt; dead mobs give exp; pickups, triggers, levels. */
public class EnemiesTest {

	/** The first mob of that kind in view. */
	static Mob mob(int kind) {
		for (int i = 0; i < Game.activeMobs.length; i++) {
			if (Game.activeMobs[i] != -1 && Game.mobs[Game.activeMobs[i]].type == kind) {
				return Game.mobs[Game.activeMobs[i]];
			}
		}
		return null;
	}

	static void view(int cameraX, int playerX) {
		Game.cameraX = cameraX;
		Game.player.worldX = Game.toFixed(playerX);
		Game.refreshVisible();
	}

	@Test
	public void enemiesShootAndDieObjectsAndPickupsWork() {
		GameHarness.play();
		Mob player = Game.player;
		int health = player.health;
		// These positions bring the walker and turret of stage 0 into view.
		view(470, 560);
		Mob walker = mob(50);
		Mob turret = mob(54);
		GameHarness.waitFor("shots from the walker and the turret", () -> PlayerTest.find(77) != null
				&& PlayerTest.find(113) != null, 5000);
		GameHarness.waitFor("a hit", () -> player.health < health, 5000);
		assertTrue(player.recovering);

		walker.health = 1;
		int exp = Game.exp;
		GameHarness.waitFor("the walker to die", () -> {
			if (walker.state >= 0) {
				// Kept one tile on the side the player faces each poll, so every -5 press can
				// reach it until it starts dying.
				walker.worldX = player.worldX + Game.toFixed(player.direction == 0 ? 24 : -24);
			}
			GameHarness.press(-5);
			return walker.state == -2;
		}, 5000);
		// Half the walker's max health is granted as exp.
		assertEquals(exp + (walker.maxHealth >> 1), Game.exp);
		assertEquals(turret, mob(54));

		player.health = 100;
		// Placed at the player's feet, half the player's height below its center.
		Game.spawnActor(player.worldX >> 7, (player.worldY >> 7) + player.halfHeight, (byte) 108, 0);
		GameHarness.waitFor("the pickup to be collected", () -> player.health == 300, 5000);
		assertEquals(0, Game.messageType);

		view(650, 744);
		GameHarness.waitFor("the trigger to send a runner", () -> mob(52) != null, 3000);
		assertTrue(mob(52).disposable);

		// Reaching the threshold levels up within two frames, shows message 51 and refills health.
		Game.exp = Game.expToNext;
		GameHarness.frames(2);
		assertEquals(2, Game.level);
		assertEquals(51, Game.messageType);
		assertEquals(player.maxHealth, player.health);
	}
}
