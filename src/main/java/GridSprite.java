// 网格精灵基类
public abstract class GridSprite extends Entity {
    public int velocityX;     // X速度
    public int velocityY;     // Y速度

    public byte type;         // 类型
    public byte state;        // 状态
    public byte direction;    // 方向
    public int waitTicks = 0;             // 等待帧数

    // 获取屏幕X坐标
    public final int screenX() {
        // The fine coordinate is shifted down by 7, which divides it by 128, and then the camera
        // offset is subtracted. A worldX of 1280 with cameraX 3 gives 7.
        return (worldX >> 7) - Game.cameraX;
    }

    // 获取屏幕Y坐标
    public final int screenY() {
        return (worldY >> 7) - Game.cameraY;
    }

    // 计算距离的平方（分量先除以8）
    public static int distanceSquared(int x, int y, GridSprite sprite) {
        // Subtraction binds tighter than the shift, so this is (x - sprite.worldX) >> 3. A
        // difference of 80 gives 10, which squares to 100.
        int dx = x - sprite.worldX >> 3;
        y -= sprite.worldY;
        // Dividing each component by 8 before squaring widens the range of differences that can be
        // squared without overflowing an int.
        y >>= 3;
        return dx * dx + y * y;
    }
}
