import javax.microedition.lcdui.Graphics;

public final class Mob extends GridSprite {

	public int halfWidth;
	public int halfHeight;
	public int jumpPower;
	public int defense;
	public int dodge;
	public int health;
	public int mp;
	public int acceleration;
	public int typeIndex;
	public int mpRegen;
	public int maxHealth;
	public byte lastDirection = 0;
	public boolean stationary;
	public boolean airborne = false;
	public boolean invulnerable = false;
	public boolean enraged = false;
	public int[] timers = new int[10];
	public int effectTimer = 0;
	public boolean effectActive = false;
	public boolean offsetToggle = false;
	public boolean recovering = false;
	public int recoverTimer = 0;
	public boolean healthBarVisible = false;
	public boolean locked = false;
	public int frameCount = 0;
	public boolean attacking = false;
	public int maxMp;
	public int power;
	public int healthBarTimer = 10;
	public int spawnCounter;
	public boolean disposable;
	public int column;
	public int blastIndex;
	public boolean needsTurn = false;
	public boolean paused = false;
	public boolean holdingItem = false;
	public int heldItem;
	public int hurtTimer = 0;
	public boolean busy = false;
	public boolean shieldOn = false;
	public int shieldDrain;
	public int skillCooldown = 0;

	public Mob(int x, int y, byte type, byte direction, boolean disposable, int slot)
	{
		this.disposable = disposable;
		this.type = type;
		worldX = Game.toFixed(x);
		worldY = Game.toFixed(y);
		this.direction = direction;
		lastDirection = this.direction;

		switch (type)
		{
		case 50:
			health = 100+100*Game.loopCount;
			maxHealth = 100+100*Game.loopCount;
			typeIndex = 2;
			setSpriteData(Game.unitAnimations[typeIndex]);
			setState((byte) 1);
			stationary = false;

			acceleration = Game.stageConfigs[typeIndex].acceleration;
			velocityX = Game.stageConfigs[typeIndex].moveSpeed;
			velocityY = 0;
			jumpPower = Game.stageConfigs[typeIndex].jumpPower;
			blastIndex = Game.stageConfigs[typeIndex].blastIndex;
			halfWidth = Game.stageConfigs[typeIndex].halfWidth;
			halfHeight = Game.stageConfigs[typeIndex].halfHeight;

			// Raises the spawn so the feet sit 1 pixel above the given y.
			worldY -= Game.toFixed(halfHeight+1);
			break;
		case 51:
			health = 200+200*Game.loopCount;
			maxHealth = 200+200*Game.loopCount;
			typeIndex = 2;
			setSpriteData(Game.unitAnimations[typeIndex]);
			setState((byte) 1);
			stationary = false;

			acceleration = Game.stageConfigs[typeIndex].acceleration;
			velocityX = Game.stageConfigs[typeIndex].moveSpeed;
			velocityY = 0;
			jumpPower = Game.stageConfigs[typeIndex].jumpPower;
			blastIndex = Game.stageConfigs[typeIndex].blastIndex;
			halfWidth = Game.stageConfigs[typeIndex].halfWidth;
			halfHeight = Game.stageConfigs[typeIndex].halfHeight;

			worldY -= Game.toFixed(halfHeight+1);
			break;
		case 52:
			health = 30+30*Game.loopCount;
			maxHealth = 30+30*Game.loopCount;
			typeIndex = 27;
			setSpriteData(Game.unitAnimations[typeIndex]);

			if(this.direction == 1){
				setAction(1);
			}else{
				setAction(0);
			}

			stationary = true;
			acceleration = 0;
			velocityX = Game.toFixed(8);
			velocityY = 0;
			jumpPower = 0;
			blastIndex = 1;
			halfWidth = 0;
			halfHeight = 0;
			break;

		case 54:
			health = 150+150*Game.loopCount;
			maxHealth = 150+150*Game.loopCount;
			typeIndex = 24;
			setSpriteData(Game.unitAnimations[typeIndex]);
			turnTowardPlayer();
			stationary = true;
			acceleration = 0;
			velocityX = 0;
			velocityY = 0;
			jumpPower = 0;
			blastIndex = 1;
			halfWidth = 0;
			halfHeight = 0;
			break;

		case 55:
			health = 1;
			maxHealth = 1;
			typeIndex = 5;
			setSpriteData(Game.itemAnimations[typeIndex]);
			stationary = true;
			acceleration = 0;
			velocityX = 0;
			velocityY = 0;
			jumpPower = 0;
			blastIndex = 1;
			halfWidth = 0;
			halfHeight = 0;
			break;

		case 66:
			Game.bossDefeated = false;
			health = 1500+2800*Game.loopCount;
			maxHealth = 1500+2800*Game.loopCount;
			typeIndex = 11;
			setSpriteData(Game.unitAnimations[typeIndex]);
			setAction(0);
			stationary = true;
			acceleration = 0;
			velocityX = 0;
			velocityY = 0;
			jumpPower = 0;
			blastIndex = 1;
			halfWidth = 0;
			halfHeight = 0;
			power = 1;
			break;
		}

		// scale health by difficulty
		if(type != 55){
			switch (Game.difficulty){
			case 1:
				maxHealth = maxHealth >> 1;
				health = maxHealth;
				break;
			case 3:
				maxHealth = maxHealth + (maxHealth >> 2);
				break;
			}
		}

		if(type != 55){
			maxHealth -= maxHealth >> 1;
			health = maxHealth;
		}
	}
	private void turnTowardPlayer()
	{
		if(worldX > Game.player.worldX){
			this.direction = 1;
			if(lastDirection != this.direction){
				if(enraged){
					setAction(1);
				}else{
					setAction(0);
				}
			}
		}else{
			this.direction = 0;
			if(lastDirection != this.direction){
				if(enraged){
					setAction(3);
				}else{
					setAction(2);
				}
			}
		}
	}
	public Mob(int x, int y)
	{
		worldX = Game.toFixed(x);
		worldY = Game.toFixed(y);
		type = 99;
		direction = 0;
		stationary = false;
		typeIndex = 0;
		setSpriteData(Game.unitAnimations[typeIndex]);
		setState((byte) 1);

		maxHealth = Game.stageConfigs[typeIndex].maxHealth * Game.healthPercent / 100;

		maxMp = Game.stageConfigs[typeIndex].maxMp * Game.mpPercent / 100;
		mpRegen = Game.stageConfigs[typeIndex].mpRegen * Game.mpPercent / 100;

		mp = maxMp;
		health = maxHealth;
		power = Game.stageConfigs[typeIndex].power;
		defense = Game.stageConfigs[typeIndex].defense;
		dodge = Game.stageConfigs[typeIndex].dodge;

		acceleration = Game.stageConfigs[typeIndex].acceleration;
		velocityX = Game.stageConfigs[typeIndex].moveSpeed + Game.toFixed(Game.speedBonus);
		velocityY = 0;

		jumpPower = Game.stageConfigs[typeIndex].jumpPower;
		blastIndex = Game.stageConfigs[typeIndex].blastIndex;
		halfWidth = Game.stageConfigs[typeIndex].halfWidth;
		// The player body is 14 pixels shorter than the config. setType uses the full halfHeight.
		halfHeight = Game.stageConfigs[typeIndex].halfHeight - 14;
	}


	public final void render(Graphics g, Sprite image)
	{
		int x = screenX();
		int y = screenY();

		int shake = 0;

		switch (type)
		{
		case 50:
		case 51:
		case 52:
		case 54:
		case 99:
			// shake while recovering from a hit
			if(recoverTimer%2 == 1) {
				shake = Game.shakeOffset(this);
			}
			break;
		default:
			break;
		}

		x += shake;

		paint(g, image, x, y);
		switch (type)
		{
		case 99:
			break;
		default:
			if(healthBarVisible) {
				drawHealthBar(g);
			}
			break;
		}
	}


	public final void drawHealthBar(Graphics g)
	{
		g.setColor(255, 0, 0);

		int healthBarWidth = 0;
		int healthBarOffset = 0;

		switch (type)
		{
		case 51:
			healthBarOffset = 30;
			healthBarWidth = 20;
			g.setColor(255, 255, 0);
			break;
		case 55:
			healthBarWidth = 0;
			healthBarOffset = 0;
			break;
		case 66:
			healthBarOffset = 30;
			healthBarWidth = 50;
			break;
		default:
			healthBarOffset = 38;
			healthBarWidth = 20;
			break;
		}

		// maxHealth must be nonzero. For example, 20 × 30 / 60 fills 10 pixels.
		int filledWidth = healthBarWidth * health / maxHealth;

		int x = screenX() - (healthBarWidth >> 1);
		if(recoverTimer%2 == 1){
			x += Game.shakeOffset(this);
		}
		g.fillRect(x, screenY() - healthBarOffset, filledWidth, 5);


		g.setColor(0);
		g.drawRect(x, screenY() - healthBarOffset, healthBarWidth, 5);

		// The bar hides after 10 draws, and hits set it visible again.
		healthBarTimer -= 1;
		if(healthBarTimer <= 0)
		{
			healthBarTimer = 10;
			healthBarVisible = false;
		}
	}


	/**
	 * Returns true only when the mob is alive and off screen. A dying or finished mob returns
	 * false.
	 */
	public final boolean update()
	{
		if (state == -2){
			return false;
		}
		if(recoverTimer > 0){
			--recoverTimer;
		}else if(recovering){
			recovering = false;
		}
		// State -1 plays the death blast. Rewards are given once, when it finishes, and state -2
		// then keeps update a no-op.
		if(state == -1)
		{
			// dying: finish the death animation first
			if(advanceFrame())
			{
				switch (type){
				case 51:
					clearPlatform();
					break;
				case 66:
					Game.stageCleared = true;
					Game.bossDefeated = true;
					Game.loopCount++;
					break;
				default:
					break;
				}

				if(type != 55){
					// Experience is half of maxHealth after scaling. Type 55 gives none.
					Game.addExp(maxHealth >> 1);
				}
				setState((byte) -2);
			}
			return false;
		}
		if(stationary)
		{
			switch (type)
			{
			case 66:
				animateBoss();
				++waitTicks;
				break;
			case 52:
				if(!recovering){
					advance();
				}

				nextFrame();

				++waitTicks;
				if(waitTicks > 150){
					waitTicks = 0;
				}
				break;

			case 54:
				turnTowardPlayer();
				// waitTicks cycles 0 to 25. The mob is enraged from tick 5 to 14, and fire shoots
				// at tick 10.
				if(waitTicks == 5){
					enraged = true;
					if(direction == 1){
						setAction(1);
					}else{
						setAction(3);
					}
				}
				if(waitTicks == 15){
					enraged = false;
					if(direction == 1){
						setAction(0);
					}else{
						setAction(2);
					}
				}

				if(enraged){
					fire();
				}

				++waitTicks;
				if(waitTicks > 25){
					waitTicks = 0;
				}
				lastDirection = direction;
				break;

			default:
				break;
			}
		}
		else
		{
			refreshState();
			updateMovement();


			switch (type)
			{
			case 50:
				int distanceX = Game.abs(worldX - Game.player.worldX);

				if (!hasGroundAhead())
				{
					reverseDirection();
				}

				// player is close: turn towards him and shoot
				if ((distanceX < Game.toFixed(88)) && (waitTicks > 13))
				{
					if (waitTicks == 15)
					{
						if (!recovering)
						{
							if (worldX - Game.player.worldX >= 0)
							{
								if (direction != 1)
									reverseDirection();
							}
							else if (direction != 0)
								reverseDirection();
						}
					}

					if (waitTicks == 17)
					{
						int[] xz = getAnchorPoint(1, true, true);
						Game.spawnBullet(xz[0], xz[1], (byte) 77, 1, Game.toFixed(5), 0, direction, 0, false);
					}
					if ((waitTicks == 18) && (!recovering) && (Game.nextRandom() % 2 == 0))
					{
						reverseDirection();
					}
				}
				else
				{
					if (!(tryMoveForward()) && (!recovering))
						reverseDirection();
				}

				waitTicks++;
				if (waitTicks > 18)
					waitTicks = 0;

				break;

			case 51:
				if (waitTicks > 45) {
					waitTicks = 0;
				}
				waitTicks++;
				break;
			default:
				break;
			}
			updateAnimation();
		}
		if (!Game.isOnScreen(this)){
			return true;
		}

		return false;
	}


	private void fire()
	{
		if(waitTicks == 10)
		{
			int x = getAnchorPoint(0, true, true)[0];
			int z = getAnchorPoint(0, true, true)[1];
			Game.spawnBullet(x, z, (byte) 113, 1, Game.toFixed(15), 0, direction, Game.spawnWeight, false);
		}
	}


	private void animateBoss()
	{
		// pick the tick at which each attack of this cycle happens
		if(waitTicks == 0)
		{
			timers[1] = 10;
			// Each cycle picks its attack ticks anew. The first effect starts by tick 70 and runs
			// 13 ticks, so it ends before the second one can start at tick 100 or later.
			timers[2] = Game.randomRange(20, 70);
			timers[3] = 90;
			timers[4] = Game.randomRange(100, 150);
		}

		if(waitTicks == timers[1])
		{
			spawnTurret();
		}

		if(waitTicks == timers[2])
		{
			effectActive = true;
		}

		// Three type 52 mobs enter at the right edge, moving left.
		if(waitTicks == timers[3])
		{
			Game.spawnMob(310, 100, (byte) 52, (byte) 1, true);
			Game.spawnMob(310, 180, (byte) 52, (byte) 1, true);
			Game.spawnMob(310, 260, (byte) 52, (byte) 1, true);
		}

		if(waitTicks == timers[4])
		{
			effectActive = true;
		}

		// The cycle runs from tick 0 to 201, since update increments waitTicks after this call.
		if(waitTicks > 200)
		{
			waitTicks = 0;
		}

		if(effectActive){
			updateEffect();
		}
	}

	private static void spawnTurret()
	{
		switch (Game.level)
		{
		case 1:
			Game.spawnMob(204, 216, (byte) 54, (byte) 1, false);
			break;
		}
	}
	/**
	 * Runs for 13 ticks and moves the view offset by 3 in alternating directions each tick. Three
	 * type 87 bullets drop at x 96, 192 and 264 on tick 5.
	 */
	private void updateEffect()
	{
		toggleOffset();
		effectTimer++;


		if(effectTimer == 5)
		{
			Game.spawnBullet(Game.toFixed(96), 0, (byte) 87, power, 0, 0, direction, Game.spawnWeight, false);
			Game.spawnBullet(Game.toFixed(192), 0, (byte) 87, power, 0, 0, direction, Game.spawnWeight, false);
			Game.spawnBullet(Game.toFixed(264), 0, (byte) 87, power, 0, 0, direction, Game.spawnWeight, false);
		}



		if(effectTimer > 12)
		{
			effectTimer = 0;
			effectActive = false;
			return;
		}
	}


	/**
	 * Returns the player's pixel x on the tick the player's y plus this mob's halfHeight crosses
	 * 281, in either direction. Game.playerBelow makes it fire once per crossing. Otherwise
	 * returns -1.
	 */
	public final int updateMovement()
	{
		if(airborne){
			if(velocityY < 0)
			{
				accelerate();

				if(checkCollision(2)){
					velocityY = 0;
					if(state != 6 && state != 7){
						setState((byte) 3);
					}
				}
				else{
					worldY += velocityY;
					if(velocityY >= 0){
						if(state != 6 && state != 7){
							setState((byte) 3);
						}
					}
				}

				if(Game.playerBelow && (Game.player.worldY >> 7) + halfHeight <= 281){
					Game.playerBelow = false;
					return Game.player.worldX >> 7;
				}

			}
			else
			{
				accelerate();

				if(checkCollision(3)){
					setState((byte) 1);
					velocityY = 0;
				}
				else{
					worldY += velocityY;
				}

				if(!Game.playerBelow){
					if((Game.player.worldY >> 7) + halfHeight >= 281){
						Game.playerBelow = true;
						return Game.player.worldX >> 7;
					}
				}
			}
		}
		else{
			switch (type)
			{
			case 50:
			case 51:
				break;
			default:
				if(!checkCollision(0)){
					setState((byte) 3);
				}
				break;
			}
		}
		return -1;
	}


	private boolean tryMoveForward()
	{
		if(isPathClear() && !recovering){
			if(direction == 0){
				worldX += velocityX;
			}else{
				worldX -= velocityX;
			}
			needsTurn = true;
			return true;
		}
		return false;
	}


	private void advance()
	{
		if(direction == 0){
			worldX += velocityX;
		}else{
			worldX -= velocityX;
		}
	}


	private void reverseDirection()
	{
		if(direction == 1){
			direction = 0;
		}else{
			direction = 1;
		}

		if(airborne){
			setState((byte) 5);
		}else{
			setState((byte) 4);
		}
	}


	private void accelerate()
	{
		// Fall speed is capped at 23 pixels per tick, below the 24-pixel tile. This lets
		// checkCollision(3) test only the next row.
		if(velocityY < Game.toFixed(23)){
			velocityY += acceleration;
			if(velocityY > Game.toFixed(23)){
				velocityY = Game.toFixed(23);
			}
		}
	}

	// positions are fixed point (shifted by 7), tiles are 24 pixels wide
	public final boolean isPathClear()
	{
		int sx;
		int sy;
		// Covers every tile row the body overlaps. A body taller than one tile checks several
		// rows.
		int tileYStart = ((worldY >> 7) - halfHeight) / 24;
		int tileYEnd = ((worldY >> 7) + halfHeight) / 24;

		switch (direction)
		{
		case 0:
			sx = ((worldX >> 7) + halfWidth +  (velocityX >> 7)) / 24;

			for (sy = tileYStart; sy <= tileYEnd; sy++)
			{
				// Values 37 and 38 are the walls markPlatform makes from 30 and 31. 32 is also
				// solid sideways.
				if ((Game.collisionMap[sy][sx] == 37) || (Game.collisionMap[sy][sx] == 38) || (Game.collisionMap[sy][sx] == 32))
				{
					// Snaps flush against the wall. For sx 5 and halfWidth 10, the right edge ends
					// 1 px short of pixel 120.
					worldX = (sx * 24 - halfWidth - 1) << 7;
					return false;
				}
			}
			break;
		case 1:
			sx = ((worldX >> 7) - halfWidth -  (velocityX >> 7)) / 24;
			for (sy = tileYStart; sy <= tileYEnd; sy++)
			{
				if ((Game.collisionMap[sy][sx] == 37) || (Game.collisionMap[sy][sx] == 38) || (Game.collisionMap[sy][sx] == 32))
				{
					worldX = ((sx+1) * 24 + halfWidth) << 7;
					return false;
				}
			}
			break;
		}
		return true;
	}




	/**
	 * Mode 0 or 1 checks ground under the feet, where values above 30 count. Mode 2 checks the
	 * ceiling, where only 37 and above block. Mode 3 checks landing during a fall. A hit snaps
	 * worldY to the tile edge.
	 */
	private boolean checkCollision(int mode)
	{
		int tileRowAbove = 0;
		int tileRowBelow = 0;

		switch (mode)
		{
		case 0:
		case 1:
			tileRowAbove = ((worldY >> 7) + halfHeight + (acceleration >> 7)) / 24;
			int tileX1 = ((worldX >> 7) + halfWidth) / 24;
			int tileX2 = ((worldX >> 7) - halfWidth) / 24;

			if ((Game.collisionMap[tileRowAbove][tileX2] > 30) || (Game.collisionMap[tileRowAbove][tileX1] > 30))
			{
				worldY = Game.toFixed(tileRowAbove * 24 - halfHeight - 1);
				return true;
			}
			break;
		case 2:
			tileRowAbove = ((worldY >> 7) - halfHeight - Game.abs(velocityY >> 7)) / 24;
			tileX1 = ((worldX >> 7) + halfWidth) / 24;
			tileX2 = ((worldX >> 7) - halfWidth) / 24;
			if ((Game.collisionMap[tileRowAbove][tileX2] >= 37) || (Game.collisionMap[tileRowAbove][tileX1] >= 37))
			{
				worldY = Game.toFixed((tileRowAbove + 1) * 24 + halfHeight);

				return true;
			}
			break;
		case 3:
			tileRowAbove = ((worldY >> 7) + halfHeight) / 24;
			tileRowBelow = ((worldY >> 7) + halfHeight + (velocityY >> 7)) / 24;

			// The feet stay in the same tile row, so no new floor can be reached this tick.
			if (tileRowAbove == tileRowBelow) {
				return false;
			}
			if (tileRowAbove < tileRowBelow)
			{
				tileX1 = ((worldX >> 7) + halfWidth) / 24;
				tileX2 = ((worldX >> 7) - halfWidth) / 24;
				byte left = Game.collisionMap[tileRowBelow][tileX2];
				byte right = Game.collisionMap[tileRowBelow][tileX1];

				if ((left > 30) || (right > 30))
				{
					worldY = Game.toFixed(tileRowBelow * 24 - halfHeight - 1);

					return true;
				}
			}
			break;
		}
		return false;
	}


	/**
	 * Looks one step ahead at the row under the feet. A walker turns around at a ledge instead of
	 * stepping off it.
	 */
	private boolean hasGroundAhead()
	{
		int step = velocityX >> 7;
		int row = ((worldY >> 7) + halfHeight + (acceleration >> 7)) / 24;

		if (direction == 1)
		{
			int col = ((worldX >> 7) - halfWidth - step) / 24;

			if (Game.collisionMap[row][col] > 30) {
				return true;
			}
		}
		else
		{
			int col = ((worldX >> 7) + halfWidth + step) / 24;
			if (Game.collisionMap[row][col] > 30) {
				return true;
			}
		}
		return false;
	}

	public final void jump()
	{
		velocityY = -Game.toFixed(jumpPower);
		setState((byte) 2);
	}

	/**
	 * 31 counts as ground when standing, since it is above 30, but can be dropped through. 32 and
	 * above cannot. The 1 px nudge takes the feet off the floor before falling.
	 */
	public final void tryFall()
	{
		int tileBelow = ((worldY >> 7) + halfHeight)/24 + 1;
		int left = ((worldX >> 7) - halfWidth)/24;
		int right = ((worldX >> 7) + halfWidth)/24;

		if ((Game.collisionMap[tileBelow][left] <= 31) && (Game.collisionMap[tileBelow][right] <= 31))
		{
			worldY += Game.toFixed(1);
			setState((byte) 3);
		}
	}


	/**
	 * The action index is state times two plus direction. For example, state 4 facing direction 1
	 * gives action 9.
	 */
	public final void setState(byte state)
	{
		this.state = state;
		switch (state)
		{
		case -2:
			return;
		case -1:
			setAction(0);

			dropPickup();

			switch (type)
			{
			case 55:
				// free the tile this object was standing on
				int col = (worldX >> 7) / 24;
				int row = (worldY >> 7) / 24 - 1;
				Game.collisionMap[row][col] = 30;
				break;
			default:
				break;
			}

			setSpriteData(Game.blastAnimations[blastIndex]);
			break;
		case 2:
		case 3:
		case 5:
			airborne = true;
			setAction((state<<1)+direction);
			break;
		case 6:
		case 7:
			setAction((state<<1)+direction);
			break;
		default:
			airborne = false;
			invulnerable = false;
			setAction((state<<1)+direction);
			break;
		}
	}


	private void dropPickup()
	{
		int sx = worldX >> 7;
		int sy = (worldY >> 7) + halfHeight + 1;
		// Drops a pickup only when the roll is 0 to 19, which is about a 20% chance.
		if(Game.nextRandom() % 100 < 20){
			Game.spawnActor(sx, sy, (byte) 108, 0);
		}
	}


	/**
	 * If movement is locked, or the direction is unchanged, only needsTurn is set. A real turn
	 * goes through turning state 4 on the ground or 5 in the air.
	 */
	public final void setDirection(byte direction)
	{
		if(direction != this.direction)
		{
			if(Game.movementLocked){
				needsTurn = true;
			}else{
				this.direction = direction;
				if(airborne){
					setState((byte) 5);
				}else{
					setState((byte) 4);
				}
			}
		}else{
			needsTurn = true;
		}
	}


	/**
	 * Turning states last one tick. After that the mob goes back to rising, falling or standing.
	 */
	public final void refreshState()
	{
		if(state == 4 || state == 5){
			if(airborne){
				if(velocityY < 0){
					setState((byte) 2);
				}else{
					setState((byte) 3);
				}
			}else{
				setState((byte) 1);
			}
		}
	}


	/**
	 * needsTurn must be set again every tick to keep state 0. It is cleared here, and a tick
	 * without it drops back to state 1.
	 */
	public final void updateAnimation()
	{
		if(state != 4 && state != 5 && state != 6 && state != 7 && !airborne){
			if(needsTurn){
				if(state != 0){
					setState((byte) 0);
				}else{
					nextFrame();
				}
			}else{
				setState((byte) 1);
			}
		}
		needsTurn = false;
	}


	/**
	 * health becomes at least 1, even when the scaled config value rounds to 0. Position and
	 * direction are kept.
	 */
	public final void setType(int typeIndex)
	{


		setState((byte) 1);
		this.typeIndex = typeIndex;
		setSpriteData(Game.unitAnimations[typeIndex]);




		attacking = false;
		setState((byte) 1);
		health = Game.stageConfigs[typeIndex].health * Game.healthPercent / 100;
		if(health <= 0){
			health = 1;
		}




		maxHealth = Game.stageConfigs[typeIndex].maxHealth * Game.healthPercent / 100;




		maxMp = Game.stageConfigs[typeIndex].maxMp * Game.mpPercent / 100;
		mpRegen = Game.stageConfigs[typeIndex].mpRegen * Game.mpPercent / 100;

		mp = maxMp;
		power = Game.stageConfigs[typeIndex].power;

		acceleration = Game.stageConfigs[typeIndex].acceleration;
		velocityX = Game.stageConfigs[typeIndex].moveSpeed + Game.toFixed(Game.speedBonus);
		velocityY = 0;

		defense = Game.stageConfigs[typeIndex].defense;
		dodge = Game.stageConfigs[typeIndex].dodge;

		jumpPower = Game.stageConfigs[typeIndex].jumpPower;

		blastIndex = Game.stageConfigs[typeIndex].blastIndex;

		halfWidth = Game.stageConfigs[typeIndex].halfWidth;
		halfHeight = Game.stageConfigs[typeIndex].halfHeight;
	}

	private void toggleOffset()
	{
		if(offsetToggle)
		{
			offsetToggle = false;
			Game.viewOffset += 3;
		}
		else
		{
			offsetToggle = true;
			Game.viewOffset -= 3;
		}
	}

	/**
	 * For pixel x 100, tile 4, column is 5 when direction is 1 and 2 otherwise. The top and bottom
	 * rows are left unchanged.
	 */
	public final void markPlatform()
	{
		if(direction == 1){
			column = (worldX >> 7)/24 + 1;
		}else{
			column = (worldX >> 7)/24 - 2;
		}

		int row = 1;

		while (row < Game.mapHeight - 1)
		{
			if (Game.collisionMap[row][column] == 30)
			{
				Game.collisionMap[row][column] = 37;
			}
			if (Game.collisionMap[row][column] == 31)
			{
				Game.collisionMap[row][column] = 38;
			}

			row++;
		}
	}


	/**
	 * Reverses markPlatform on the column it recorded. If markPlatform never ran, column stays 0.
	 */
	private void clearPlatform()
	{
		int row = 1;

		while (row < Game.mapHeight - 1)
		{
			if (Game.collisionMap[row][column] == 37){
				Game.collisionMap[row][column] = 30;
			}
			if (Game.collisionMap[row][column] == 38){
				Game.collisionMap[row][column] = 31;
			}
			row++;
		}
	}

}
