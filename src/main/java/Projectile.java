/*
 * Runs each shot and effect in flight. A constructor fixes the type, the variant and either a
 * velocity or a fixed rectangle, initState picks the sprite and the damage, and each update call
 * advances the projectile by one tick: it tests placement and tiles, moves, resolves hits and
 * steps the animation. The player's shots hit units in Game.mobs, and other shots hit Game.player,
 * either by sprite collision or by the bounds rectangle, always through Game.applyDamage.
 * setStatus(-1) swaps in a blast animation, and after that update only plays it out, spawning
 * split pieces or dealing area damage, and sets -2 at its end. Type 91 also sets
 * Game.activeProjectile and later clears Game.movementLocked, and type 90 marks units paused.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Projectile behaviour is chosen by the type code and variant: initState sets damage, and update
 * moves, ages and resolves hits. state -1 marks the ending animation; -2 is the status set
 * once that animation ends or the projectile is spent.
 */
public final class Projectile extends GridSprite
{
    /**
     * Picks the side. True hits live units in Game.mobs and scales damage by the player's level;
     * false hits only Game.player and scales damage by difficulty.
     */
    public boolean fromPlayer;
    /**
     * Final hit value after initState's scaling, passed unchanged to Game.applyDamage on each hit.
     */
    public int damage;
    /**
     * Added to velocityY on each moving tick, up to the cap in accelerate. A positive value also
     * lets isBlocked test positions above the map against row 0 instead of treating them as
     * blocked.
     */
    public int accel;
    /**
     * Damage rectangle {x, y, width, height} read by damageInArea. The first constructor supplies
     * it, updateBounds rebuilds it for type 91, and setStatus rebuilds it for type 75.
     */
    public int[] bounds;
    public int variant;
    public boolean stationary = false;
    /**
     * Set only by the moving constructor and cleared at the end of the first update, so a new shot
     * is tested and can hit at its spawn point before it moves.
     */
    public boolean justCreated;
    /**
     * Half-size of the type-75 blast rectangle and full size of the type-91 rectangle, in
     * Game.toFixed units.
     */
    public int width;
    public int height;
    /**
     * Last rectangle origin computed by updateBounds.
     */
    public int boundsX;
    public int boundsY;
    /**
     * Velocity magnitude. Types 79 and 93 grow it by one Game.toFixed unit per tick, and type 95
     * resets it to 20 when it redirects.
     */
    public int speed;
    /**
     * Heading in degrees. It turns by 180 for direction 1 and by turnStep while homing, and
     * setVelocityFromAngle converts it into velocityX and velocityY.
     */
    public int angle;
    /**
     * Heading on the previous type-93 tick, so alignAngle runs only after a turn.
     */
    public int lastAngle = 0;
    /**
     * Index into Game.mobs of the homing or redirect target, or -1 when no target was found.
     */
    public int targetIndex;
    public int turnStep;
    /**
     * Index into Game.bulletAnimations for the flight sprite.
     */
    public int imageIndex;
    /**
     * Index into Game.blastAnimations that setStatus(-1) loads for the ending animation.
     */
    public int blastIndex;
    /**
     * When true, update steps the flight animation on each tick until the ending starts.
     */
    public boolean animated;
    /**
     * Unit the type-90 beam starts from; -1 uses the player's anchor point.
     */
    public int sourceIndex = -1;
    /**
     * Unit hit by the type-90 beam, chosen on its first tick. It is -1 when there is none, which
     * hides the beam and ends the effect.
     */
    public int destIndex = 0;
    /**
     * One colour per band drawn by drawRings, innermost band first.
     */
    public static final int[] rangeColors = { 0xFFFFFF, 0xAFBCFF, 0x2348FF };
    /**
     * Player anchor read on the most recent drawRings call.
     */
    public int anchorX;
    public int anchorY;

    /**
     * Creates a projectile with a fixed bounds rectangle and no movement of its own. stationary
     * makes update skip the placement checks and the movement step.
     */
    public Projectile(byte type, int variant, int[] bounds, boolean fromPlayer) {
        super.type = type;
        this.variant = variant;
        this.bounds = bounds;
        this.stationary = true;
        this.fromPlayer = fromPlayer;
        initState();
    }

    /**
     * Creates a projectile whose effect starts at unit sourceIndex (-1 means the player), such as
     * the type-90 chain. stationary skips placement checks and movement as in the bounds
     * constructor.
     */
    public Projectile(byte type, int variant, int sourceIndex, boolean fromPlayer) {
        super.type = type;
        this.variant = variant;
        this.sourceIndex = sourceIndex;
        this.stationary = true;
        this.fromPlayer = fromPlayer;
        initState();
    }

    /**
     * Creates a moving shot at (startX, startY). speed and angle give the starting velocity,
     * direction sets the facing that types 19 and 79 turn round on, and accel is added to
     * velocityY on each moving tick.
     */
    public Projectile(int startX, int startY, byte type, int variant, int speed, int angle, byte direction, int accel,
            boolean fromPlayer) {
        this.justCreated = true;
        super.type = type;
        this.variant = variant;
        this.accel = accel;
        this.fromPlayer = fromPlayer;
        super.direction = direction;
        this.speed = speed;
        this.angle = angle;
        setVelocityFromAngle(this.speed, this.angle);
        this.worldX = startX;
        this.worldY = startY;
        // initState runs after worldX/worldY are set, because types 77 and 113 aim at the player
        // from the current position.
        initState();
    }

    /**
     * Sets the per-type animated flag, image, blast and base damage. Then it scales damage for the
     * player's shots or for the difficulty mode on other shots.
     */
    private void initState() {
        // Types with no case here keep the field defaults, so their damage is 0 before the scaling
        // below.
        switch (super.type) {
            case 69: {
                animated = true;
                imageIndex = 6;
                setSpriteData(Game.bulletAnimations[imageIndex]);
                blastIndex = 0;
                damage = 0;
                break;
            }
            case 70: {
                animated = true;
                imageIndex = 0;
                setSpriteData(Game.bulletAnimations[imageIndex]);
                blastIndex = 0;
                setAction(variant);
                break;
            }
            case 71: {
                animated = true;
                imageIndex = 1;
                setSpriteData(Game.bulletAnimations[imageIndex]);
                blastIndex = 0;
                switch (variant) {
                    case 1: {
                        damage = 0;
                        break;
                    }
                    case 2: {
                        damage = 0;
                        break;
                    }
                    case 3: {
                        damage = 0;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 72: {
                animated = true;
                imageIndex = 3;
                setSpriteData(Game.bulletAnimations[imageIndex]);
                blastIndex = 0;
                damage = 0;
                break;
            }
            case 73: {
                animated = true;
                imageIndex = 3;
                setSpriteData(Game.bulletAnimations[imageIndex]);
                blastIndex = 0;
                damage = 0;
                // Types 73 and 74 use type 72's image and differ from it only in the action set
                // here: 1 for type 73 and 2 for type 74.
                setAction(1);
                break;
            }
            case 74: {
                animated = true;
                imageIndex = 3;
                setSpriteData(Game.bulletAnimations[imageIndex]);
                blastIndex = 0;
                damage = 0;
                setAction(2);
                break;
            }

            case 19: {
                animated = true;
                switch (variant) {
                    case 1: {
                        damage = 15;
                        break;
                    }
                    case 2: {
                        damage = 25;
                        break;
                    }
                    case 3:
                    case 4: {
                        damage = 40;
                        break;
                    }
                }
                // falls through: shares the damage and direction setup of case 79
            }
            case 79: {
                animated = true;
                switch (variant) {
                    case 1: {
                        damage = 10;
                        break;
                    }
                    case 2: {
                        damage = 15;
                        break;
                    }
                    case 3:
                    case 4: {
                        damage = 25;
                        break;
                    }
                }
                // direction 1 turns the projectile round: angle 20 becomes 200 and the velocity
                // is recomputed from it.
                if (super.direction == 1) {
                    setAction(0);
                    angle += 180;
                    setVelocityFromAngle(speed, angle);
                } else {
                    setAction(1);
                }
                break;
            }
            case 75: {
                animated = true;
                imageIndex = 5;
                setSpriteData(Game.bulletAnimations[imageIndex]);
                switch (variant) {
                    case 1: {
                        blastIndex = 1;
                        damage = 0;
                        // The size grows with the variant.
                        width = Game.toFixed(20);
                        height = Game.toFixed(20);
                        break;
                    }
                    case 2: {
                        blastIndex = 1;
                        damage = 0;
                        width = Game.toFixed(25);
                        height = Game.toFixed(25);
                        break;
                    }
                    case 3: {
                        blastIndex = 1;
                        damage = 0;
                        width = Game.toFixed(35);
                        height = Game.toFixed(35);
                        break;
                    }
                }
                break;
            }
            case 77: {
                animated = true;
                damage = 15;
                imageIndex = 12;
                setSpriteData(Game.bulletAnimations[imageIndex]);
                blastIndex = 0;
                // Aims straight at the player's current position. The constructor's speed becomes
                // the magnitude, replacing the velocity derived from the angle.
                setVelocityTowards(speed, Game.player);
                break;
            }
            case 113: {
                animated = true;
                imageIndex = 24;
                setSpriteData(Game.bulletAnimations[imageIndex]);
                blastIndex = 1;
                setVelocityTowards(speed, Game.player);
                damage = 15;
                break;
            }

            case 28: {
                animated = false;
                break;
            }
            case 101: {
                animated = false;
                damage = 100;
                break;
            }
            // Type 90 sets damage 200 only for variant 1, and the player scaling below leaves it
            // unscaled.
            case 90: {
                animated = false;
                switch (variant) {
                    case 1: {
                        damage = 200;
                        break;
                    }
                }
                break;
            }
            case 91: {
                animated = false;
                switch (variant) {
                    case 1: {
                        damage = 40;
                        // The type-91 rectangle is 176 by 12 before conversion. updateBounds
                        // places it beside the player on every tick.
                        width = Game.toFixed(176);
                        height = Game.toFixed(12);
                        break;
                    }
                }
                // Only one type-91 projectile is tracked. update clears this reference when
                // it expires.
                Game.activeProjectile = this;
                break;
            }
            case 93: {
                // The homing shot picks its target at creation. turnStep is how many degrees
                // steerTowardTarget turns on each tick.
                this.targetIndex = findNearestTarget();
                this.turnStep = 6;
                animated = true;
                switch (variant) {
                    case 1: {
                        imageIndex = 2;
                        setSpriteData(Game.bulletAnimations[imageIndex]);
                        blastIndex = 1;
                        damage = 50;
                        break;
                    }
                }
                break;
            }
            case 94: {
                animated = true;
                switch (variant) {
                    case 1: {
                        imageIndex = 4;
                        setSpriteData(Game.bulletAnimations[imageIndex]);
                        blastIndex = 0;
                        damage = 10;
                        break;
                    }
                }
                break;
            }
            case 95: {
                this.animated = true;
                switch (variant) {
                    case 1: {
                        this.imageIndex = 4;
                        setSpriteData(Game.bulletAnimations[this.imageIndex]);
                        this.blastIndex = 1;
                        damage = 50;
                        break;
                    }
                }
                break;
            }
            case 87: {
                animated = true;
                imageIndex = 16;
                setSpriteData(Game.bulletAnimations[imageIndex]);
                blastIndex = 2;
                // This damage is dealt both on a normal hit and on each overlapping tick of the
                // ending animation.
                damage = 150;
                break;
            }
        }
        // Player shots add the player's level, then scale by damageScale as a percent. Example:
        // base 10, level 5, damageScale 120 gives 15*120/100 = 18; type 73 halves this to 9 and
        // type 74 quarters it to 4.
        if (fromPlayer) {
            switch (super.type) {
                case 73: {
                    damage += Game.stageConfigs[Game.player.typeIndex].level;
                    damage = (damage * Game.damageScale) / 100;
                    damage = damage >> 1;
                    break;
                }
                case 74: {
                    damage += Game.stageConfigs[Game.player.typeIndex].level;
                    damage = (damage * Game.damageScale) / 100;
                    damage = damage >> 2;
                    break;
                }
                // These types keep their base damage unscaled.
                case 90:
                case 91:
                case 93:
                case 94:
                case 95:
                    break;
                default: {
                    damage += Game.stageConfigs[Game.player.typeIndex].level;
                    damage = (damage * Game.damageScale) / 100;
                    break;
                }
            }
        } else {
            // Enemy damage changes only on difficulty 1 and 3. A base of 15 becomes 15 - 3 = 12 on
            // difficulty 1 and 15 + 3 = 18 on difficulty 3, and 0 stays 0.
            switch (Game.difficulty) {
                default: {
                    break;
                }
                case 1: {
                    damage -= damage >> 2;
                    break;
                }
                case 3: {
                    damage += damage >> 2;
                    break;
                }
            }
        }
    }

    /**
     * Both components use the same length and a 14-bit shift, so the direction follows the angle
     * in degrees. Adding 180 flips the sign of both components.
     */
    private void setVelocityFromAngle(final int length, final int angle) {
        this.velocityX = Game.cosOf(angle) * length >> 14;
        this.velocityY = Game.sinOf(angle) * length >> 14;
    }

    /**
     * Type 90 draws only its beam and then falls into the return, so no sprite image is drawn.
     * Types 28, 91 and 101 draw nothing here.
     */
    public final void paint(final Graphics g, final Sprite image) {
        switch (super.type) {
            case 90: {
                drawTargetLine(g);
            }
            case 28:
            case 91:
            case 101: {
                return;
            }
            default: {
                paint(g, image, this.screenX(), this.screenY());
            }
        }
    }

    /**
     * Draws the beam from the source (the player anchor or unit sourceIndex) to unit destIndex in
     * screen coordinates. Unit positions are shifted right 7 bits and offset by the camera. The
     * dark blue beam is drawn first and the yellow one over it, and nothing is drawn if either
     * unit slot is empty.
     */
    private void drawTargetLine(final Graphics g) {
        if (destIndex == -1) {
            return;
        }
        int fromX;
        int fromY;
        if (sourceIndex == -1) {
            final int[] srcPos = Game.player.getAnchorPoint(0, true, false);
            fromX = srcPos[0] - Game.cameraX;
            fromY = srcPos[1] - Game.cameraY;
        } else {
            if (Game.mobs[sourceIndex] == null) {
                return;
            }
            fromX = (Game.mobs[sourceIndex].worldX >> 7) - Game.cameraX;
            fromY = (Game.mobs[sourceIndex].worldY >> 7) - Game.cameraY;
        }
        if (Game.mobs[destIndex] != null) {
            final int toX = (Game.mobs[destIndex].worldX >> 7) - Game.cameraX;
            final int toY = (Game.mobs[destIndex].worldY >> 7) - Game.cameraY;
            Game.drawBeam(g, fromX, fromY, toX, toY, 0x044BEE, 0);
            Game.drawBeam(g, fromX, fromY, toX, toY, 0xFFFF00, 0);
        }
    }

    /**
     * The ending branch runs alone and returns. Otherwise the order is placement check, tile
     * check, movement, per-type hit logic and finally the flight frame. It returns true only when
     * the placement test sends the projectile into its ending; every other path returns false.
     */
    public final boolean update() {
        // The ending animation: child spawns happen on its first frame, and the type-75 area hit
        // happens on its middle frame. Status becomes -2 once advanceFrame reports the end.
        if (super.state == -1) {
            if (this.frameIndex == 0) {
                switch (super.type) {
                    case 72: {
                        // Type 72 splits into two type-73 pieces only for variant 2 and above.
                        // Type 73 splits again into type 74 only for variant 3.
                        if (this.variant <= 1) {
                            break;
                        }
                        // Both pieces keep this shot's speed and variant, so a variant-3 type 72
                        // yields type-73 pieces that split again into type 74. They use the
                        // player's current direction and Game.spawnWeight, at angles -80 and 260.
                        Game.spawnBullet(this.worldX, this.worldY, (byte) 73, this.variant, this.speed, -80,
                                Game.player.direction, Game.spawnWeight, this.fromPlayer);
                        Game.spawnBullet(this.worldX, this.worldY, (byte) 73, this.variant, this.speed, 260,
                                Game.player.direction, Game.spawnWeight, this.fromPlayer);
                        break;
                    }
                    case 73: {
                        if (this.variant != 3) {
                            break;
                        }
                        Game.spawnBullet(this.worldX, this.worldY, (byte) 74, this.variant, this.speed, -80,
                                Game.player.direction, Game.spawnWeight, this.fromPlayer);
                        Game.spawnBullet(this.worldX, this.worldY, (byte) 74, this.variant, this.speed, 260,
                                Game.player.direction, Game.spawnWeight, this.fromPlayer);
                    }
                }
            }
            switch (super.type) {
                case 75: {
                    // getFrameCount() >> 1 picks the middle frame: 7 frames gives frame 3, so the
                    // area hit happens exactly once in the ending.
                    if (this.frameIndex == this.getFrameCount() >> 1) {
                        this.damageInArea();
                    }
                    break;
                }
                case 87: {
                    // During its ending animation, type 87 hurts the player on every tick of
                    // overlap, whatever fromPlayer is.
                    if (Game.player == null || Game.player.state == -1 || !this.collidesWith(0, Game.player, 0)) {
                        break;
                    }
                    Game.applyDamage(Game.player, this.damage);
                    break;
                }
            }
            if (advanceFrame()) {
                this.setStatus((byte) -2);
            }
            return false;
        }
        // stationary projectiles skip both the placement and the tile checks.
        if (!this.stationary) {
            switch (super.type) {
                default: {
                    // Leaving the visible area starts the ending, and update returns true at once,
                    // skipping movement and hits for this tick.
                    if (!Game.isOnScreen(this)) {
                        this.setStatus((byte) -1);
                        return true;
                    }
                    break;
                }
                // These types are checked with the wide placement test instead of the default
                // one.
                case 19:
                case 71:
                case 77:
                case 79:
                case 113: {
                    if (!Game.isOnScreenWide(this)) {
                        this.setStatus((byte) -1);
                        return true;
                    }
                    break;
                }
            }
            // The default case falls into case 94's break, so only type 94 skips the tile check.
            switch (super.type) {
                default: {
                    if (super.state != -1) {
                        // A tile hit also starts the ending but returns false, unlike the
                        // placement failure above.
                        if (this.isBlocked()) {
                            this.setStatus((byte) -1);
                            return false;
                        }
                    }
                }
                case 94: {
                    break;
                }
            }
        }
        // Movement is skipped for stationary projectiles and for the first tick after the moving
        // constructor.
        if (!this.stationary && !this.justCreated) {
            // accelerate runs before move, so the new velocityY is applied in the same tick.
            this.accelerate();
            this.move();
        }
        switch (super.type) {
            case 28: {
                // Types 28 and 101 hit everything inside bounds once, then end without a blast
                // animation.
                this.damageInArea();
                this.setStatus((byte) -2);
                break;
            }
            case 101: {
                this.damageInArea();
                this.setStatus((byte) -2);
                break;
            }
            case 90: {
                // fireAtTarget reads waitTicks before this increment, so its first call sees 0 and
                // picks the target then.
                this.fireAtTarget();
                ++this.waitTicks;
                break;
            }
            case 91: {
                // Type 91 lasts while waitTicks is at most 6. On each tick it re-places its
                // rectangle beside the player and hurts everything inside it. On expiry it
                // releases Game.movementLocked and ends without an ending animation.
                if (this.waitTicks > 6) {
                    Game.movementLocked = false;
                    this.setStatus((byte) -2);
                    Game.activeProjectile = null;
                    return false;
                }
                this.updateBounds();
                this.damageInArea();
                ++this.waitTicks;
                break;
            }
            case 19: {
                this.attackTarget();
                break;
            }
            case 69: {
                this.attackTarget();
                break;
            }
            case 70: {
                this.attackTarget();
                break;
            }
            case 71: {
                this.attackTarget();
                break;
            }
            case 72: {
                this.attackTarget();
                // Type 72 times out once waitTicks passes 11 if it hits nothing first, and its
                // ending then runs the split spawns. Type 73 below times out after 9.
                if (this.waitTicks > 11) {
                    this.setStatus((byte) -1);
                }
                ++this.waitTicks;
                break;
            }
            case 73: {
                this.attackTarget();
                if (this.waitTicks > 9) {
                    this.setStatus((byte) -1);
                }
                ++this.waitTicks;
                break;
            }
            case 74: {
                this.attackTarget();
                break;
            }
            case 77: {
                this.attackTarget();
                break;
            }
            case 75: {
                this.waitForTarget();
                break;
            }
            case 79: {
                if (this.velocityX < Game.toFixed(23)) {
                    this.speed += Game.toFixed(1);
                }
                // Velocity is rebuilt from speed and angle on every tick, so any change to speed
                // takes effect at once.
                setVelocityFromAngle(this.speed, this.angle);
                this.attackTarget();
                break;
            }
            case 93: {
                if (this.speed < Game.toFixed(23)) {
                    this.speed += Game.toFixed(1);
                }
                // With no target, it searches again and keeps flying straight at the current
                // angle. A removed or dead target triggers a new search with no turn this tick.
                // Otherwise it steers only while waitTicks is below 55 and then flies straight.
                if (this.targetIndex == -1) {
                    this.targetIndex = findNearestTarget();
                    setVelocityFromAngle(this.speed, this.angle);
                } else if (Game.mobs[this.targetIndex] == null || Game.mobs[this.targetIndex].state == -1) {
                    this.targetIndex = this.findNearestTarget();
                } else if (this.waitTicks < 55) {
                    this.steerTowardTarget();
                }
                // alignAngle picks the sprite action for the new heading, only after a turn and
                // only before the ending.
                if (super.state != -1 && this.lastAngle != this.angle) {
                    this.alignAngle();
                }
                this.lastAngle = this.angle;
                this.attackTarget();
                ++this.waitTicks;
                break;
            }
            case 94: {
                // Type 94 damages whatever it overlaps on every tick without ending. Once
                // waitTicks passes 25 it vanishes with no ending animation.
                this.strikeTarget();
                if (this.waitTicks > 25) {
                    this.setStatus((byte) -2);
                }
                ++this.waitTicks;
                break;
            }
            case 95: {
                this.attackTarget();
                // At waitTicks 15 the shot redirects once, at speed 20, toward the unit nearest
                // the player. If no unit is left, it starts its ending instead.
                if (this.waitTicks == 15) {
                    this.targetIndex = this.findNearestTarget();
                    this.speed = Game.toFixed(20);
                    if (this.targetIndex != -1) {
                        this.setVelocityTowards(this.speed, Game.mobs[this.targetIndex]);
                    } else {
                        this.setStatus((byte) -1);
                    }
                }
                ++this.waitTicks;
                break;
            }
            case 87: {
                this.attackTarget();
                break;
            }
            case 113: {
                this.attackTarget();
                break;
            }
        }
        // Only animated projectiles that have not started ending animate here. The ending
        // animation advances in the state -1 branch.
        if (animated && super.state != -1) {
            this.nextFrame();
        }
        // Cleared last, so on a new shot's first update the hit test runs but movement does not.
        this.justCreated = false;
        return false;
    }

    /**
     * Maps the heading to one of 20 actions, each covering 18 degrees; adding 6 shifts where one
     * action gives way to the next. Example: angle 100 gives 106 / 18 = action 5, and angle -30
     * gives -24, which wraps to 360 - 24 = 336, action 18.
     */
    private void alignAngle() {
        int normalized = this.angle + 6;
        if (normalized >= 360) {
            normalized %= 360;
        } else if (normalized < 0) {
            normalized = 360 - -normalized % 360;
        }
        this.setActionIndex(normalized / 18);
    }

    /**
     * Tries turning left and right by turnStep degrees and keeps whichever probe point, speed
     * ahead, is closer to the target. It always turns, so the path weaves. The caller guarantees a
     * live target.
     */
    private void steerTowardTarget() {
        final int leftAngle = this.angle - this.turnStep;
        final int rightAngle = this.angle + this.turnStep;
        final int leftX = this.worldX + (Game.cosOf(leftAngle) * this.speed >> 14);
        final int leftY = this.worldY + (Game.sinOf(leftAngle) * this.speed >> 14);
        final int rightX = this.worldX + (Game.cosOf(rightAngle) * this.speed >> 14);
        final int rightY = this.worldY + (Game.sinOf(rightAngle) * this.speed >> 14);
        if (GridSprite.distanceSquared(leftX, leftY, Game.mobs[this.targetIndex]) < GridSprite
                .distanceSquared(rightX, rightY, Game.mobs[this.targetIndex])) {
            this.angle = leftAngle;
        } else {
            this.angle = rightAngle;
        }
        this.velocityX = Game.cosOf(this.angle) * this.speed >> 14;
        this.velocityY = Game.sinOf(this.angle) * this.speed >> 14;
    }

    /**
     * The rectangle is vertically centred on the player's anchor. It extends left of the anchor
     * when the player's direction is 1, otherwise right. Example: anchor (100, 50), width 60,
     * height 10 with direction 1 gives (40, 45, 60, 10).
     */
    private void updateBounds() {
        final int[] anchor = Game.player.getAnchorPoint(2, true, true);
        if (Game.player.direction == 1) {
            this.boundsX = anchor[0] - this.width;
        } else {
            this.boundsX = anchor[0];
        }
        this.boundsY = anchor[1] - (this.height >> 1);
        this.bounds = new int[] { this.boundsX, this.boundsY, this.width, this.height };
    }

    /**
     * Runs one link of the type-90 chain. On the first tick it picks the nearest unpaused unit to
     * the source, damages it, pauses it and passes its index to Game.spawnEvent with type 90, so
     * the paused unit is skipped by later searches. The link ends after waitTicks exceeds 5. If no
     * target was found, it also clears paused on the units so later chains can hit them again.
     */
    private void fireAtTarget() {
        if (this.waitTicks == 0) {
            this.destIndex = findTargetNear(this.sourceIndex);
        }
        if (this.destIndex == -1) {
            if (this.waitTicks > 5) {
                this.setStatus((byte) -2);
                byte count = 0;
                for (int i = 0; i < Game.mobs.length; ++i) {
                    if (Game.mobs[i] != null) {
                        Game.mobs[i].paused = false;
                        ++count;
                    }
                    // The scan stops once Game.mobCount non-null units have been seen.
                    if (count >= Game.mobCount) {
                        break;
                    }
                }
            }
            return;
        }
        // Only the first tick deals damage. Later ticks keep the beam shown until waitTicks passes
        // 5.
        if (this.waitTicks == 0) {
            Game.applyDamage(Game.mobs[this.destIndex], this.damage);
            Game.mobs[this.destIndex].paused = true;
            Game.spawnEvent((byte) 90, this.variant, this.destIndex, true);
        }
        if (this.waitTicks > 5) {
            this.setStatus((byte) -2);
        }
    }

    /**
     * Every live unit whose frame rectangle overlaps bounds takes damage, not just the first one,
     * and the projectile's state is left unchanged. Enemy shots test only the player.
     */
    private void damageInArea() {
        if (this.fromPlayer) {
            for (byte i = 0; i < Game.mobs.length; ++i) {
                if (Game.mobs[i] != null && Game.mobs[i].state != -1) {
                    final int[] targetRect = Game.mobs[i].getFrameRect(0, true, true);
                    if (Entity.intersects(this.bounds, targetRect)) {
                        Game.applyDamage(Game.mobs[i], this.damage);
                    }
                }
            }
        } else if (Game.player != null && Game.player.state != -1) {
            final int[] targetRect2 = Game.player.getFrameRect(0, true, true);
            if (Entity.intersects(this.bounds, targetRect2)) {
                Game.applyDamage(Game.player, this.damage);
            }
        }
    }

    /**
     * velocityY grows by accel while it is below the 23 px limit, and is clamped when it
     * overshoots.
     */
    private void accelerate() {
        if (this.velocityY < Game.toFixed(23)) {
            this.velocityY += this.accel;
            if (this.velocityY > Game.toFixed(23)) {
                this.velocityY = Game.toFixed(23);
            }
        }
    }

    /**
     * Units are tried in index order, and only the first overlapping live one is hit. The hit then
     * starts the ending animation, so a shot damages at most one unit per call.
     */
    private void attackTarget() {
        if (this.fromPlayer) {
            for (byte i = 0; i < Game.mobs.length; ++i) {
                if (Game.mobs[i] != null && Game.mobs[i].state != -1 && this.collidesWith(0, Game.mobs[i], 0)) {
                    Game.applyDamage(Game.mobs[i], this.damage);
                    this.setStatus((byte) -1);
                    break;
                }
            }
        } else if (Game.player != null && Game.player.state != -1 && this.collidesWith(0, Game.player, 0)) {
            Game.applyDamage(Game.player, this.damage);
            this.setStatus((byte) -1);
        }
    }

    /**
     * Starts the ending animation on contact without dealing damage. For type 75, the damage
     * comes later from damageInArea on the middle ending frame.
     */
    private void waitForTarget() {
        if (this.fromPlayer) {
            for (byte i = 0; i < Game.mobs.length; ++i) {
                if (Game.mobs[i] != null && Game.mobs[i].state != -1 && this.collidesWith(0, Game.mobs[i], 0)) {
                    this.setStatus((byte) -1);
                    break;
                }
            }
        } else if (Game.player != null && Game.player.state != -1 && this.collidesWith(0, Game.player, 0)) {
            this.setStatus((byte) -1);
        }
    }

    /**
     * Works like attackTarget, but the projectile keeps going, so the same unit can be hurt again
     * on each later tick of overlap.
     */
    private void strikeTarget() {
        if (this.fromPlayer) {
            for (byte i = 0; i < Game.mobs.length; ++i) {
                if (Game.mobs[i] != null && Game.mobs[i].state != -1 && this.collidesWith(0, Game.mobs[i], 0)) {
                    Game.applyDamage(Game.mobs[i], this.damage);
                    break;
                }
            }
        } else if (Game.player != null && Game.player.state != -1 && this.collidesWith(0, Game.player, 0)) {
            Game.applyDamage(Game.player, this.damage);
        }
    }

    private void move() {
        this.worldX += this.velocityX;
        this.worldY += this.velocityY;
    }

    /**
     * Status -1 starts the ending animation. For type 75 it also builds a rectangle of twice
     * width and height centred on the position: worldX 1000 with width 10 gives x 990 and width
     * 20. Other statuses are only stored.
     */
    private void setStatus(final byte status) {
        super.state = status;
        switch (status) {
            case -1: {
                switch (super.type) {
                    case 75: {
                        this.setAction(0);
                        this.setSpriteData(Game.blastAnimations[this.blastIndex]);
                        this.bounds = new int[] { this.worldX - this.width, this.worldY - this.height, this.width << 1,
                                this.height << 1 };
                        break;
                    }
                    default: {
                        this.setAction(0);
                        this.setSpriteData(Game.blastAnimations[this.blastIndex]);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns the nearest live, unpaused unit to the player's anchor (sourceIdx -1) or to unit
     * sourceIdx, and marks it paused. It returns -1 when there are no units, activeMobCount is 0 or
     * nothing qualifies.
     */
    private int findTargetNear(final int sourceIdx) {
        if (Game.mobCount == 0) {
            return -1;
        }
        if (Game.activeMobCount == 0) {
            return -1;
        }
        // bestIdx starts at 0 but is returned only once found has been set by a qualifying unit.
        boolean found = false;
        byte checked = 0;
        int bestIdx = 0;
        int bestDist = Integer.MAX_VALUE;
        int originX;
        int originY;
        if (sourceIdx == -1) {
            final int[] origin = Game.player.getAnchorPoint(0, true, true);
            originX = origin[0];
            originY = origin[1];
        } else {
            originX = Game.mobs[sourceIdx].worldX;
            originY = Game.mobs[sourceIdx].worldY;
        }
        // An exception during the scan is printed, and the best unit found before it is still
        // used.
        try {
            for (int i = 0; i < Game.activeMobs.length; ++i) {
                if (Game.activeMobs[i] != -1) {
                    if (Game.mobs[Game.activeMobs[i]].state != -1 && !Game.mobs[Game.activeMobs[i]].paused) {
                        found = true;
                        final int dist = GridSprite.distanceSquared(originX, originY, Game.mobs[Game.activeMobs[i]]);
                        if (dist < bestDist) {
                            bestDist = dist;
                            bestIdx = Game.activeMobs[i];
                        }
                    }
                    ++checked;
                }
                // Only the first activeMobCount non-empty slots of activeMobs are examined.
                if (checked >= Game.activeMobCount) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (found) {
            // Pausing the chosen unit stops later chain searches from picking it again.
            Game.mobs[bestIdx].paused = true;
            return bestIdx;
        }
        return -1;
    }

    /**
     * Runs the same scan as findTargetNear, but always measures from the player's anchor, ignores
     * paused flags and pauses nothing. It returns the index of the live unit closest to the
     * player, or -1.
     */
    private int findNearestTarget() {
        if (Game.mobCount == 0) {
            return -1;
        }
        if (Game.activeMobCount == 0) {
            return -1;
        }
        boolean found = false;
        byte checked = 0;
        int bestIdx = 0;
        int bestDist = Integer.MAX_VALUE;
        final int[] origin = Game.player.getAnchorPoint(0, true, true);
        final int originX = origin[0];
        final int originY = origin[1];
        try {
            for (int i = 0; i < Game.activeMobs.length; ++i) {
                if (Game.activeMobs[i] != -1) {
                    if (Game.mobs[Game.activeMobs[i]].state != -1) {
                        found = true;
                        final int dist = GridSprite.distanceSquared(originX, originY, Game.mobs[Game.activeMobs[i]]);
                        if (dist < bestDist) {
                            bestDist = dist;
                            bestIdx = Game.activeMobs[i];
                        }
                    }
                    ++checked;
                }
                if (checked >= Game.activeMobCount) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (found) {
            return bestIdx;
        }
        return -1;
    }

    /**
     * Draws three coloured horizontal line pairs from the player's anchor: to x 175 when the
     * player's direction is 0, or from x 0 when it is 1. Any other direction leaves every
     * coordinate at 0.
     */
    public final void drawRings(final Graphics g) {
        final int[] anchor = Game.player.getAnchorPoint(2, true, false);
        this.anchorX = anchor[0];
        this.anchorY = anchor[1];
        int startX = 0;
        int endX = 0;
        int otherY = 0;
        switch (Game.player.direction) {
            case 0: {
                startX = this.anchorX - Game.cameraX;
                endX = 175;
                otherY = this.anchorY - Game.cameraY;
                break;
            }
            case 1: {
                startX = 0;
                endX = this.anchorX - Game.cameraX;
                otherY = this.anchorY - Game.cameraY;
                break;
            }
        }
        // Each colour adds one row above and one below the anchor line, or two of each while
        // waitTicks is below 6. The second colour is drawn only once waitTicks reaches 1, and the
        // third only once waitTicks reaches 2, so the bands widen over the first ticks.
        for (int i = 0; i < Projectile.rangeColors.length; ++i) {
            final int offset = i << 1;
            g.setColor(Projectile.rangeColors[i]);
            g.drawLine(startX, otherY + offset, endX, otherY + offset);
            g.drawLine(startX, otherY - (offset + 1), endX, otherY - (offset + 1));
            if (this.waitTicks < 6) {
                g.drawLine(startX, otherY + offset + 1, endX, otherY + offset + 1);
                g.drawLine(startX, otherY - (offset + 1 + 1), endX, otherY - (offset + 1 + 1));
            }
            if (i == 1) {
                if (this.waitTicks < 2) {
                    break;
                }
            } else {
                if (i != 2) {
                    continue;
                }
                if (this.waitTicks < 3) {
                    break;
                }
            }
        }
    }

    /**
     * Scales the offset to the target to length magnitude. Both offsets are shifted right 3 bits
     * before squaring, which keeps the sum smaller without changing the ratio. Example: magnitude
     * 1000, dx 30 and dy 40 give dist 50 and velocity (600, 800). When both shifted offsets are 0,
     * dist is 0 and the shot goes left at full magnitude.
     */
    private void setVelocityTowards(final int magnitude, final GridSprite target) {
        final int dx = target.worldX - this.worldX >> 3;
        final int dy = target.worldY - this.worldY >> 3;
        final int dist = Game.isqrt(dx * dx + dy * dy);
        if (dist == 0) {
            this.velocityX = (short) (-magnitude);
            this.velocityY = 0;
            return;
        }
        this.velocityX = (short) (magnitude * dx / dist);
        this.velocityY = (short) (magnitude * dy / dist);
    }

    /**
     * Converts the position to a tile by shifting 7 bits and dividing by 24: worldX 6144 gives 48,
     * which is tile column 2. Positions past the right, left or bottom edge count as blocked.
     * Above the top, the position is tested against row 0 only when accel is positive and is
     * blocked otherwise. Tile values above 31 block, except 37 and 38.
     */
    private boolean isBlocked() {
        int tileY = (this.worldY >> 7) / 24;
        final int tileX = (this.worldX >> 7) / 24;
        if (tileX > Game.collisionMap[0].length - 1) {
            return true;
        }
        if (tileX < 0) {
            return true;
        }
        if (tileY > Game.collisionMap.length - 1) {
            return true;
        }
        if (tileY < 0) {
            tileY = 0;
            if (this.accel <= 0) {
                return true;
            }
        }
        return Game.collisionMap[tileY][tileX] > 31 && Game.collisionMap[tileY][tileX] != 37
                && Game.collisionMap[tileY][tileX] != 38;
    }
}
