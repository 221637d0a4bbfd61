/*
 * Defines the level objects (pickups, hazards, doors and triggers) that react to the player each
 * frame. The constructor stores the position, type, kind and sourceId, then initSprite picks an
 * animation from Game.itemAnimations. drawWith decides visibility and paints. update runs the
 * per-type behaviour against Game.player and returns true when the actor is off screen. State -1
 * plays an exit animation and -2 marks the actor finished. Actors share Game statics such as
 * stage, levelFlags and alertSent, so one actor's action can change what the others do.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Level object whose behaviour is picked by type (101, 102, 103, 106, 108) and refined by kind.
 */
public final class Actor extends GridSprite {

    /**
     * Read only by setState to index Game.scrollSteps. It is this actor's own field, not
     * Game.stage.
     */
    public int stage;

    /**
     * For type 106, values above 100 mark a proximity trigger and drop by 100 when it fires. For
     * type 108 the kind becomes the message type passed to healPlayer.
     */
    public int kind;

    public int imageIndex;

    public int blastIndex;

    /**
     * Copied into Game.player.heldItem while the player touches a type 103 actor.
     */
    public int sourceId;

    /**
     * For type 101 this is set on first contact with frame rect 1 and starts the expiry count. For
     * type 106 it is set on the first update.
     */
    public boolean triggered = false;

    /**
     * Built only for type 106 kind -1, as {x, y, width, height} around the spawn point, and never
     * moved afterwards.
     */
    public int[] hitBox = null;

    /**
     * Once set it stays true, so the drift keeps going after the player moves away.
     */
    public boolean collected = false;
    /**
     * The type selects the sprite and behaviour in initSprite and update.
     */
    public Actor(int x, int y, byte type, int kind, int sourceId) {
        this.sourceId = sourceId;
        this.kind = kind;
        this.type = type;
        worldX = x;
        worldY = y;
        // Runs after worldX and worldY are stored because kind -1 builds hitBox from them.
        initSprite();
    }

    private void initSprite() {
        // Types 101 and 102 match no case here, so no sprite data is set for them in this method.
        switch (type) {
        case 108:
            imageIndex = 7;
            setSpriteData(Game.itemAnimations[imageIndex]);
            setAction(0);
            break;
        case 106:
            triggered = false;
            switch (kind) {
            case -2:
                imageIndex = 8;
                setSpriteData(Game.itemAnimations[imageIndex]);
                setAction(3);
                break;
            case -1:
                // Half sizes are 20 px in fixed point, so the box is 40 px on each axis around
                // worldX and worldY.
                int hw = Game.toFixed(20);
                int hh = Game.toFixed(20);
                // area centred on the actor: x, y, width, height
                hitBox = new int[]{worldX - hw, worldY - hh, hw << 1, hh << 1};
                break;
            default:
                imageIndex = 8;
                setSpriteData(Game.itemAnimations[imageIndex]);
                // A proximity trigger (kind above 100) uses action 2, except on stage 23, where
                // every kind uses action 1.
                if ((kind > 100) && (Game.stage != 23)) {
                    setAction(2);
                } else {
                    setAction(1);
                }
                break;
            }
            break;
        case 103:
            switch (kind) {
            case 11:
                imageIndex = 4;
                setSpriteData(Game.itemAnimations[imageIndex]);
                setAction(2);
                break;
            case 10:
                imageIndex = 4;
                setSpriteData(Game.itemAnimations[imageIndex]);
                setAction(1);
                break;
            default:
                imageIndex = 4;
                setSpriteData(Game.itemAnimations[imageIndex]);
                setAction(0);
                break;
            }
            break;
        }
    }

    /**
     * Type 103 with kind below 10 is drawn only while flags are enabled and that level's flag
     * for the kind is set. Type 106 is drawn only for kinds below 100 other than -1, or on level
     * 23.
     */
    public final void drawWith(Graphics g, Sprite s) {
        switch (type) {
        case 103:
            // Kinds 10 and 11 bypass the flag check and are always drawn.
            if (kind < 10) {
                if (!Game.flagsEnabled || !Game.levelFlags[Game.stage][kind]) {
                    return;
                }
            }
            paint(g, s, screenX(), screenY());
            return;
        case 106:
            // Kind 5 is drawn. Kind 105 and kind -1 stay hidden except on stage 23.
            if ((kind != -1 && kind < 100) || Game.stage == 23) {
                break;
            }
            return;
        }
        paint(g, s, screenX(), screenY());
    }

    /**
     * Returns true only when Game.isOnScreen rejects the actor; state -1 means dying, and once
     * the animation finishes it moves to -2.
     */
    public final boolean update() {
        // This is checked before the on-screen test, so a dying actor finishes its animation even
        // off screen and is never reported as off screen meanwhile.
        if (state == -1) {
            if (advanceFrame()) {
                setState((byte) -2);
            }
            return false;
        }
        if (!Game.isOnScreen(this)) {
            return true;
        }
        switch (type) {
        case 101:
            // Type 101 expires after 21 triggered frames even if the player never touches it.
            if (waitTicks > 20) {
                setState((byte) -1);
                return false;
            }
            if ((Game.player != null) && (Game.player.state != -1)) {
                // Box 0 is tested before box 1, so touching the body removes the actor at once,
                // even before it has triggered.
                if (collidesWith(0, Game.player, 0)) {
                    setState((byte) -1);
                    return false;
                }
                if (!triggered && collidesWith(1, Game.player, 0)) {
                    triggered = true;
                    setAction(1);
                }
            }
            if (triggered) {
                nextFrame();
                waitTicks++;
            }
            break;
        case 102:
            if ((Game.player != null) && (Game.player.state != -1)
                    && collidesWith(0, Game.player, 0)) {
                Game.applyDamage(Game.player, 1);
            }
            break;
        case 103:
            // levelFlags is indexed by kind here, so kind must be a valid flag index for type
            // 103.
            if (!Game.flagsEnabled || !Game.levelFlags[Game.stage][kind] || (Game.player == null)
                    || (Game.player.state == -1)) {
                break;
            }
            if (collidesWith(0, Game.player, 0)) {
                // Action 3 is set only on a change, so the animation is not restarted on every
                // contact frame.
                if (actionIndex != 3) {
                    setAction(3);
                }
                nextFrame();
                Game.player.holdingItem = true;
                Game.player.heldItem = sourceId;
                if (Game.levelEnabled) {
                    if (Game.stage == 22) {
                        // On stage 22 only kinds 0 and 1 change level. Any other kind just records
                        // the held item.
                        if (kind == 0) {
                            Game.stage = Game.savedStage;
                            Game.entrance = Game.savedEntrance;
                            Game.stageFinished = true;
                        } else if (kind == 1) {
                            int[] levelNum = Game.resolveLevel(
                                    Game.savedStage, Game.savedEntrance);
                            Game.stage = levelNum[0];
                            Game.entrance = levelNum[1];
                            Game.stageFinished = true;
                        }
                    } else {
                        // This is called before Game.stage is overwritten because it reads the
                        // current stage. This branch never runs on stage 22, so only stage 23
                        // suppresses the clear screen here.
                        requestClearScreen();
                        // The kind is passed as the entrance. The result is read as {new stage,
                        // new entrance}.
                        int[] levelNum = Game.resolveLevel(Game.stage, kind);
                        Game.stage = levelNum[0];
                        Game.entrance = levelNum[1];
                        Game.stageFinished = true;
                    }
                }
            } else {
                if (actionIndex != 0) {
                    setAction(0);
                }
                nextFrame();
            }
            break;
        case 106:
            // The first update only sets triggered, so collision checks start on the following
            // frame.
            if (triggered) {
                switch (kind) {
                case -1:
                    if ((Game.player != null) && (Game.player.state != -1)) {
                        int[] pBox = Game.player.getFrameRect(0, true,true);
                        if (Entity.intersects(hitBox, pBox)) {
                            // On even frames the mob spawns at (worldX >> 7) + 88 with byte 1. On
                            // odd frames it spawns at - 88 with byte 0.
                            if ((Game.frameCounter % 2) == 0) {
                                Game.spawnMob((worldX >> 7) + 88, worldY >> 7, (byte) 52, (byte) 1, true);
                            } else {
                                Game.spawnMob((worldX >> 7)-88, worldY >> 7, (byte) 52, (byte) 0, true);
                            }
                            // State -2 after a single spawn, so this trigger fires only once.
                            setState((byte) -2);
                            return false;
                        }
                    }
                    break;
                case -2:
                    nextFrame();
                    if ((Game.player != null) && (Game.player.state != -1)
                            && collidesWith(0, Game.player, 0)) {
                        // The bullet starts at the actor's worldX with y 0 and uses the actor's
                        // direction.
                        Game.spawnBullet(worldX, 0, (byte) 87, 1, 0, 0, direction, Game.spawnWeight, false);
                        setState((byte) -2);
                        return false;
                    }
                    break;
                default:
                    nextFrame();
                    if ((kind > 100) && (Game.player != null)) {
                        // Example: kind 105 with the player 20 px away horizontally, less than
                        // toFixed(30). If no alert was sent, kind becomes 5, Game.alertSent is set
                        // and the actor is removed.
                        int distance = Game.abs(Game.player.worldX - worldX);
                        if (distance < Game.toFixed(30)) {
                            // Game.alertSent is shared. Only the first trigger to fire sets state
                            // -2; later ones stay in place while the player is in range.
                            if (!Game.alertSent) {
                                kind = kind - 100;
                                Game.alertSent = true;
                                setState((byte) -2);
                            }
                            return false;
                        }
                    } else {
                        if ((Game.player != null) && (Game.player.state != -1)
                                && collidesWith(0, Game.player, 0)) {
                            if (!Game.alertSent) {
                                Game.alertSent = true;
                                setState((byte) -2);
                            }
                            return false;
                        }
                    }
                    break;
                }
            } else {
                triggered = true;
            }
            break;
        case 108:
            if ((Game.player != null) && (Game.player.state != -1)
                    && collidesWith(0, Game.player, 0)) {
                collected = true;
            }
            if (collected) {
                drift();
            }
            break;
        }
        // Every path that reaches this line has the actor still on screen, so the result is false.
        return false;
    }

    /**
     * Levels 22 and 23 never set showClearScreen on a level change.
     */
    private static void requestClearScreen() {
        switch (Game.stage) {
        case 22:
        case 23:
            break;
        default:
            Game.showClearScreen = true;
            break;
        }
    }

    /**
     * Moves left by 12 px and down by 16 px each frame; once it leaves the view, kind feeds
     * healPlayer and the actor is removed.
     */
    private void drift() {
        worldX -= Game.toFixed(12);
        worldY += Game.toFixed(16);
        if (!Game.isInView(this, 0)) {
            // The kind passes through as the message type shown with the heal.
            healPlayer(kind);
            setState((byte) -2);
        }
    }

    /**
     * Adds 200 health capped at maxHealth; for example, health 1900 with cap 2000 ends at 2000,
     * not 2100.
     */
    private static void healPlayer(int messageType) {
        Game.messageType = messageType;
        Game.showMessage = true;
        // The timer is reset so the message runs from its start, even if one was already showing.
        Game.messageTimer = 0;
        if (Game.player.health + 200 > Game.player.maxHealth) {
            Game.player.health = Game.player.maxHealth;
        } else {
            Game.player.health += 200;
        }
    }

    /**
     * Stores the state. Only -1 on type 101 drops an item and applies
     * scrollSteps[stage], so stage must index that array.
     */
    private void setState(byte state) {
        this.state = state;
        switch (state) {
        case -1:
            // For other types, and for any state other than -1, the state is only stored.
            if (type == 101) {
                setAction(0);
                // The drop effect is placed using frame rect 1 of the current animation.
                Game.spawnEffect(type, 1, getFrameRect(1, true, true), false);
                healPlayer(Game.scrollSteps[stage]);
            }
            break;
        }
    }
}
