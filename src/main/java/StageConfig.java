/**
 * Stats chosen by configId; only ids 0 and 2 set values, and any other id keeps zero stats.
 */
public final class StageConfig extends Entity {

    public int configId;

    public int elapsed;

    public int count;
    public int delayBase;
    public int energy;
    public int energyCap;
    public int kindId;
    public int spawnDelay;
    public int speedMode;
    public int lifeTime;
    public int range;
    public int size;
    public int radius;
    public int weight;
    public int randomDelay;
    public int damage;

    public int rate;

    public int jitter;
    public int level;
    public int tier;

    public int cooldown = 0;

    public int burst = 0;

    public int offset = 0;

    public int pace = 0;

    public boolean isRanged = false;

    public StageConfig(int t) {
        configId = t;
        elapsed = 0;
        switch (configId) {
        case 0:
            count = 0;
            delayBase = 0;
            energy = 2000;
            energyCap = 2000;
            kindId = 0;
            spawnDelay = 0;
            speedMode = 0;
            lifeTime = 0;
            range = 100;
            size = 15;
            radius = 7;
            weight = 17;
            randomDelay = Game.toFixed(5);
            damage = 25;
            rate = 30;
            jitter = Game.toFixed(5);
            level = 1;
            tier = 1;
            isRanged = true;
            break;
        case 2:
            count = 10;
            delayBase = 60;
            energy = 400;
            energyCap = 400;
            kindId = 19;
            spawnDelay = 10;
            speedMode = 1;
            lifeTime = 3;
            range = 300;
            size = 15;
            radius = 12;
            weight = 13;
            randomDelay = Game.toFixed(6);
            damage = 30;
            rate = 20;
            jitter = Game.toFixed(5);
            level = 1;
            tier = 1;
            isRanged = false;
            break;
        }
        // Cap and range are doubled after the switch, so id 0 ends with 4000 energy and range 200,
        // and id 2 with 800 energy and range 600; the energy set in the switch is replaced by the
        // doubled cap.
        energyCap <<= 1;
        energy = energyCap;
        range <<= 1;
    }

}
