import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The static hub: world state, object pools, stage navigation and the helpers every screen and
 * world object calls. World coordinates are fixed point (pixels << 7), tiles are 24 px.
 */
public final class Game {

    // frame counter and loading bar
    public static int frameCounter = 0;
    public static int loadState;
    public static int loadProgress;
    public static int loadTotal;

    // object pools; activeMobs holds indices into mobs of the mobs in view, -1 for a free slot
    public static Mob player = null;
    public static Mob[] mobs = new Mob[100];
    public static int mobCount;
    public static int[] activeMobs = new int[100];
    public static int activeMobCount;
    // draw layers: slots of activeMobs drawn behind the actors, and between the actors and player
    public static int[] nearOrder = new int[100];
    public static int nearCount;
    public static int[] midOrder = new int[100];
    public static int midCount;
    public static int[] farOrder = new int[100];
    public static int farCount;
    public static Projectile[] projectiles = new Projectile[100];
    public static int projectileCount;
    public static int[] bulletSlots = new int[100];
    public static int bulletCount;
    public static int[] plainBulletSlots = new int[100];
    public static int plainBulletCount;
    public static Actor[] actors = new Actor[100];
    public static int actorCount;
    public static Projectile activeProjectile = null;
    public static Entity respawnEffect = null;
    public static Entity frameEntity = null;
    public static Animation frameAnim = null;

    // maps and camera
    public static byte[][] collisionMap;
    public static byte[][] tileMap;
    public static int mapWidth;
    public static int mapHeight;
    public static int mapRight;
    public static int mapBottom;
    public static int cameraX;
    public static int cameraY;
    public static int viewOffset;
    public static boolean scrolledLeft;
    public static boolean scrolledRight;

    // stage navigation
    public static int stage;
    public static int entrance;
    public static int savedStage;
    public static int savedEntrance;
    public static int stageIndex;
    public static boolean stageFinished;
    public static boolean showClearScreen;
    public static boolean levelEnabled = true;
    public static boolean flagsEnabled = true;
    public static boolean[][] levelFlags = new boolean[24][4];
    public static boolean alertSent;
    public static int[] scrollSteps = new int[1];

    // progression
    public static int level;
    public static int exp;
    public static int expToNext;
    public static int healthPercent;
    public static int mpPercent;
    public static int damageScale;
    public static int hpGrowth;
    public static int mpGrowth;
    public static int attackGrowth;
    public static int speedBonus;
    public static int spawnWeight = 128;
    public static int difficulty;
    public static int loopCount;
    public static boolean respawning;
    public static boolean playerBelow;
    public static boolean bossDefeated;
    public static boolean stageCleared;
    public static boolean gameCleared;
    public static boolean gameOver;
    public static int resultTimer;
    public static boolean started;

    // unit stats and animation tables
    public static StageConfig[] stageConfigs = new StageConfig[20];
    public static Animation[] unitAnimations = new Animation[50];
    public static Animation[] bulletAnimations = new Animation[50];
    public static Animation[] blastAnimations = new Animation[10];
    public static Animation[] itemAnimations = new Animation[20];

    // HUD messages and per-frame flags
    public static boolean showMessage;
    public static int messageType;
    public static int messageTimer;
    public static int messageValue;
    public static boolean movementLocked;
    public static boolean pauseRequested;
    public static boolean rageMode;
    public static int rageTimer;
    public static boolean inputEnabled = true;
    public static boolean attacking;
    public static int hitsThisFrame;
    public static int spawnsThisFrame;
    public static int soundsThisFrame;
    public static boolean freshStage;

    // menus, settings, text
    public static Audio audio = new Audio();
    public static boolean soundOn;
    public static boolean musicOn;
    public static boolean vibrate;
    public static int controlScheme = 0;
    // text ids of the main menu's entries: continue, new game, load, help, about, exit, and two
    // that open the exit prompt
    public static int[] menuItems = {0, 1, 2, 4, 5, 3, 6, 7};
    public static int scrollOffset;
    private static String[] texts = null;

    // saved with the game by GameView
    public static int lives;
    public static int score;
    public static int coins;
    public static int startEnergy;
    public static int startLives;
    public static int startSpeed;
    public static int startRange;
    public static int startDamage;
    public static int startFire;
    public static int startCooldown;
    public static int[][] stageStats = new int[2][4];
    public static int[][] stageCosts = new int[2][3];
    public static int[] unlocks;
    public static String[] messages;
    public static boolean active;
    public static boolean bonus;
    public static boolean showHud;
    public static boolean levelDone;
    public static int kills;
    public static int wave;
    public static int ticks;
    public static int combo;
    public static int waitTimer;
    public static int energyTimer;
    public static int spawnTimer;
    public static int cursorX;
    public static int cursorY;

    private static final Random random = new Random();

    /**
     * Seven fraction bits: 24 px, one tile, becomes 3072.
     */
    public static int toFixed(int pixels) {
        return pixels << 7;
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    public static int nextRandom() {
        // The unsigned shift clears the sign bit, so results lie in 0 to 2^31 - 1 and the modulo
        // in randomRange never goes negative.
        return random.nextInt() >>> 1;
    }

    /**
     * Returns low up to high - 1, e.g. (3, 7) gives 3 to 6; high equal to low divides by zero.
     */
    public static int randomRange(int low, int high) {
        return low + nextRandom() % (high - low);
    }

    /**
     * Truncates toward zero; a negative value gives NaN, which the cast turns into 0.
     */
    public static int isqrt(int value) {
        return (int) Math.sqrt(value);
    }

    // trigonometry scaled by 1 << 14; screen y points down, so -80 degrees points up
    public static int cosOf(int degrees) {
        // Truncates toward zero: 90 gives 16384, 60 gives 8192.
        return (int) (Math.cos(Math.toRadians(degrees)) * 16384);
    }

    public static int sinOf(int degrees) {
        return (int) (Math.sin(Math.toRadians(degrees)) * 16384);
    }

    public static int shakeOffset(Mob mob) {
        // Bit 1 of the timer flips every two ticks: timer 0 and 1 give 2, 2 and 3 give -2.
        return (mob.recoverTimer & 2) == 0 ? 2 : -2;
    }

    public static void log(String message) {
        System.out.println(message);
    }

    /**
     * True while the entity lies within the 176x220 view widened by margin pixels on each side.
     */
    public static boolean isInView(Entity e, int margin) {
        // Shifting to pixels first matters because the camera is kept in pixels, not fixed point.
        int x = (e.worldX >> 7) - cameraX;
        int y = (e.worldY >> 7) - cameraY;
        return x > -margin && x < 176 + margin && y > -margin && y < 220 + margin;
    }

    public static boolean isOnScreen(Entity e) {
        return isInView(e, 24);
    }

    public static boolean isOnScreenWide(Projectile p) {
        return isInView(p, 88);
    }

    /**
     * Stages 0 to 4 form a ring: door 0 leads back to entrance 1 of the stage before, door 1 on to
     * entrance 0 of the stage after.
     */
    public static int[] resolveLevel(int stage, int door) {
        if (door == 0) {
            // Adding 4 instead of subtracting 1 keeps the remainder non-negative: stage 0 door 0
            // gives stage 4, entrance 1.
            return new int[] { (stage + 4) % 5, 1 };
        }
        // Any door other than 0 leads forward; stage 4 door 1 wraps to stage 0, entrance 0.
        return new int[] { (stage + 1) % 5, 0 };
    }

    // spawns; positions are in pixels unless the constructor takes fixed point

    public static void spawnMob(int x, int y, byte type, byte direction, boolean disposable) {
        // Takes the first free slot and passes its index to the mob; with all 100 slots taken the
        // spawn is dropped silently.
        for (int i = 0; i < mobs.length; i++) {
            if (mobs[i] == null) {
                mobs[i] = new Mob(x, y, type, direction, disposable, i);
                mobCount++;
                // Lists the new mob at once if it is in view.
                refreshVisible();
                return;
            }
        }
    }

    public static void spawnActor(int x, int y, byte type, int kind) {
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] == null) {
                // Converts the pixel position to fixed point here, unlike spawnMob.
                actors[i] = new Actor(toFixed(x), toFixed(y), type, kind, i);
                actorCount++;
                return;
            }
        }
    }

    public static void spawnEffect(byte type, int variant, int[] bounds, boolean fromPlayer) {
        // Effects and events go into the plain list, spawnBullet into the image list.
        addProjectile(new Projectile(type, variant, bounds, fromPlayer), true);
    }

    public static void spawnEvent(byte type, int variant, int sourceIndex, boolean fromPlayer) {
        addProjectile(new Projectile(type, variant, sourceIndex, fromPlayer), true);
    }

    public static void spawnBullet(int x, int y, byte type, int variant, int speed, int angle, byte direction,
            int accel, boolean fromPlayer) {
        addProjectile(new Projectile(x, y, type, variant, speed, angle, direction, accel, fromPlayer), false);
    }

    /**
     * Plain projectiles draw without an image, so they go in their own slot list.
     */
    private static void addProjectile(Projectile p, boolean plain) {
        // With every slot taken the projectile is dropped and no count changes.
        for (int i = 0; i < projectiles.length; i++) {
            if (projectiles[i] == null) {
                projectiles[i] = p;
                projectileCount++;
                int[] slots = plain ? plainBulletSlots : bulletSlots;
                for (int j = 0; j < slots.length; j++) {
                    if (slots[j] == -1) {
                        slots[j] = i;
                        break;
                    }
                }
                if (plain) {
                    plainBulletCount++;
                } else {
                    bulletCount++;
                }
                return;
            }
        }
    }

    /**
     * Only the slot lists change here; projectiles[index] and projectileCount are left as they
     * are.
     */
    public static void releaseProjectile(int index) {
        for (int j = 0; j < bulletSlots.length; j++) {
            if (bulletSlots[j] == index) {
                bulletSlots[j] = -1;
                bulletCount--;
            }
            if (plainBulletSlots[j] == index) {
                plainBulletSlots[j] = -1;
                plainBulletCount--;
            }
        }
    }

    /**
     * Shows the health bar and starts the hit recovery; a mob other than the player dies at 0.
     */
    public static void applyDamage(Mob target, int damage) {
        // Health is not clamped and may go below zero.
        target.health -= damage;
        target.healthBarVisible = true;
        target.recovering = true;
        target.recoverTimer = 6;
        // The player is never put in the dying state -1 here, even at zero health or below.
        if (target != player && target.health <= 0) {
            target.setState((byte) -1);
        }
    }

    public static void addExp(int points) {
        exp += points;
        messageValue = points;
        // Restarting the timer makes a new gain replace the message still showing.
        messageType = 50;
        showMessage = true;
        messageTimer = 0;
    }

    /**
     * Adds the mobs now in view to activeMobs and rebuilds the draw layers: objects and the boss
     * behind the actors, every other mob in front of them.
     */
    public static void refreshVisible() {
        // Only adds entries: a mob that leaves the view stays listed here, and a mob finding no
        // free slot is not listed.
        for (int i = 0; i < mobs.length; i++) {
            if (mobs[i] != null && isOnScreen(mobs[i])) {
                int free = -1;
                boolean listed = false;
                for (int j = 0; j < activeMobs.length; j++) {
                    if (activeMobs[j] == i) {
                        listed = true;
                    } else if (activeMobs[j] == -1 && free == -1) {
                        free = j;
                    }
                }
                if (!listed && free != -1) {
                    activeMobs[free] = i;
                    activeMobCount++;
                }
            }
        }
        nearCount = 0;
        midCount = 0;
        for (int j = 0; j < activeMobs.length; j++) {
            if (activeMobs[j] != -1) {
                // Each listed index must point at a non-null mob.
                int kind = mobs[activeMobs[j]].type;
                if (kind == 55 || kind == 66) {
                    // The draw layers store slot numbers of activeMobs, not indices into mobs;
                    // farOrder is left untouched here.
                    nearOrder[nearCount++] = j;
                } else {
                    midOrder[midCount++] = j;
                }
            }
        }
    }

    public static void prepareStage(int progress) {
        loadTotal = progress;
        alertSent = false;
    }

    public static void clearEffects() {
        // -1 marks a free slot, but both arrays start at 0, so this must run before the first
        // projectile is added.
        for (int j = 0; j < bulletSlots.length; j++) {
            bulletSlots[j] = -1;
            plainBulletSlots[j] = -1;
        }
        nearCount = 0;
        midCount = 0;
        farCount = 0;
        movementLocked = false;
    }

    /**
     * A new game starts at entrance 0 with empty pools and every door open.
     */
    public static void clearWorld() {
        // Counts are reset, but the pool arrays keep their objects.
        entrance = 0;
        savedStage = 0;
        savedEntrance = 0;
        mobCount = 0;
        activeMobCount = 0;
        projectileCount = 0;
        bulletCount = 0;
        plainBulletCount = 0;
        actorCount = 0;
        for (int i = 0; i < levelFlags.length; i++) {
            for (int j = 0; j < levelFlags[i].length; j++) {
                levelFlags[i][j] = true;
            }
        }
        clearEffects();
    }

    public static void resetPlayer() {
        // Percentages of the base value: 100 is full.
        healthPercent = 100;
        mpPercent = 100;
        damageScale = 100;
        hpGrowth = 10;
        mpGrowth = 10;
        attackGrowth = 10;
        speedBonus = 0;
    }

    // images, text and drawing

    public static Image createImage(String name) {
        try {
            return Image.createImage("/res/" + name);
        } catch (Exception e) {
            log("Image: " + name + " not found");
            // Callers get null for a missing image and must check it.
            return null;
        }
    }

    public static Sprite loadImage(String name) {
        Sprite sprite = new Sprite();
        sprite.load(name);
        return sprite;
    }

    // Loads the image as loadImage(name) does; the int is not used.
    public static Sprite loadImage(String name, int unused) {
        return loadImage(name);
    }

    /**
     * Text id n is line n of /res/text.txt (UTF-8).
     */
    public static String getText(int id) {
        // Loaded once and cached; after a failure texts stays null, so the next call tries again.
        if (texts == null) {
            try {
                InputStream in = Game.class.getResourceAsStream("/res/text.txt");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    out.write(b);
                }
                in.close();
                String all = new String(out.toByteArray(), "UTF-8");
                // One entry more than there are newlines: "a\nb" gives two, and a trailing newline
                // gives an empty last entry.
                int count = 1;
                for (int i = 0; i < all.length(); i++) {
                    if (all.charAt(i) == '\n') {
                        count++;
                    }
                }
                texts = new String[count];
                int start = 0;
                for (int i = 0; i < count; i++) {
                    int end = all.indexOf('\n', start);
                    if (end < 0) {
                        end = all.length();
                    }
                    // A '\r' before the newline stays in the line.
                    texts[i] = all.substring(start, end);
                    start = end + 1;
                }
            } catch (Exception e) {
                log("text load error");
                return "";
            }
        }
        // An id past the last line throws.
        return texts[id];
    }

    /**
     * Breaks text into lines no wider than width pixels, between any two characters.
     */
    public static String[] wrapText(String text, int width, Font font, boolean unused) {
        // At most one line per character plus one, so this array never overflows.
        String[] lines = new String[text.length() + 1];
        int count = 0;
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The non-empty check puts a character wider than width on a line of its own instead
            // of looping; e.g. width 10 with 4 px characters splits "abcde" into "ab", "cd", "e".
            if (line.length() > 0 && font.stringWidth(line.toString()) + font.charWidth(c) > width) {
                lines[count++] = line.toString();
                line.setLength(0);
            }
            line.append(c);
        }
        // Empty text yields one empty line.
        lines[count++] = line.toString();
        String[] result = new String[count];
        System.arraycopy(lines, 0, result, 0, count);
        return result;
    }

    /**
     * Draws text in color over a one-pixel outline in outline.
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color, int outline) {
        // The four shifted copies are drawn first so the main color lands on top.
        g.setColor(outline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public static void drawNumber(Graphics g, Sprite[] digits, int value, int x, int y, boolean unused) {
        String text = String.valueOf(value);
        for (int i = 0; i < text.length(); i++) {
            // Every digit is spaced by the width of digits[0]; anchor 20 is TOP | LEFT. A negative
            // value would index digits[-3] with its '-'.
            digits[text.charAt(i) - '0'].drawImage(g, x + i * digits[0].width, y, 20);
        }
    }

    public static void drawBeam(Graphics g, int x1, int y1, int x2, int y2, int color, int unused) {
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * Reads (read true) or replaces the single record of the named store; a read of an empty store
     * returns null.
     */
    public static byte[] accessRecord(boolean read, byte[] data, String name) {
        RecordStore store = null;
        try {
            // Creates the store when it does not exist yet.
            store = RecordStore.openRecordStore(name, true);
            if (read) {
                // The first record added to a new store gets id 1, which both read and write rely
                // on. The return still runs the finally and closes the store.
                return store.getNumRecords() > 0 ? store.getRecord(1) : null;
            }
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
            log("record store error");
        } finally {
            try {
                // If opening failed, store is null and the resulting exception is swallowed.
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
        // A write always returns null.
        return null;
    }
}
