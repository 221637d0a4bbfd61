/**
 * Holds one stat set chosen by configId: combat values (defense, dodge, power), health and mana
 * caps, body size and half extents, and movement values. The constructor fills the fields through
 * a switch on the id, then doubles maxHealth and maxMp and sets health to full. Acceleration and
 * moveSpeed go through Game.toFixed, while the other values are stored as plain numbers.
 */
public final class StageConfig extends Entity {

    public int configId;

    public int elapsed;

    public int defense;
    public int dodge;
    public int health;
    public int maxHealth;
    public int kindId;
    public int mpRegen;
    public int blastIndex;
    public int lifeTime;
    public int maxMp;
    public int size;
    public int halfWidth;
    public int weight;
    public int acceleration;
    public int jumpPower;

    public int halfHeight;

    public int moveSpeed;
    public int level;
    public int power;

    public int mpRegenBonus = 0;

    public int burst = 0;

    public int offset = 0;

    public int pace = 0;

    public boolean isRanged = false;

    public StageConfig(int configId) {
        this.configId = configId;
        elapsed = 0;
        // Any id other than 0 or 2 keeps Java's zero defaults, and the doubling below leaves those
        // values at zero.
        switch (configId) {
        case 0:
            defense = 0;
            dodge = 0;
            health = 2000;
            maxHealth = 2000;
            kindId = 0;
            mpRegen = 0;
            blastIndex = 0;
            lifeTime = 0;
            maxMp = 100;
            size = 15;
            halfWidth = 7;
            weight = 17;
            acceleration = Game.toFixed(5);
            jumpPower = 25;
            halfHeight = 30;
            moveSpeed = Game.toFixed(5);
            level = 1;
            power = 1;
            isRanged = true;
            break;
        case 2:
            defense = 10;
            dodge = 60;
            health = 400;
            maxHealth = 400;
            kindId = 19;
            mpRegen = 10;
            blastIndex = 1;
            lifeTime = 3;
            maxMp = 300;
            size = 15;
            halfWidth = 12;
            weight = 13;
            acceleration = Game.toFixed(6);
            jumpPower = 30;
            halfHeight = 20;
            moveSpeed = Game.toFixed(5);
            level = 1;
            power = 1;
            isRanged = false;
            break;
        }
        // maxHealth and maxMp are doubled after the switch, so id 0 ends with 4000 health and maxMp
        // 200, and id 2 with 800 health and maxMp 600; the health set in the switch is replaced by
        // the doubled maxHealth.
        maxHealth <<= 1;
        health = maxHealth;
        maxMp <<= 1;
    }

}
