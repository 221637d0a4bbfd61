/*
 * Wraps one MIDP Image, either loaded by name through Game.createImage or built as a solid
 * rectangle, and draws it whole or in part. width mirrors the image width and stays 0 after a
 * failed load. drawRegion draws a source rectangle at (x, y) with the top-left anchor. If the
 * platform rejects that rectangle, it logs the image name, clips the rectangle to the image and
 * draws again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
    public int width = 0;
    private Image image = null;
    private String imageName = null;
    private Graphics imageGraphics = null;

    public Sprite() {}

    /**
     * Copies a width-by-height area of original starting at (x, y). The new image is filled with
     * color first, then original is drawn shifted by (-x, -y) so that point lands at the top-left,
     * leaving color wherever original does not reach.
     */
    public Sprite(Sprite original, final int x, final int y, final int width, final int height, final int color) {
        this.createFilled(width, height, color);
        this.imageGraphics = this.image.getGraphics();
        original.drawImage(this.imageGraphics, -x, -y, 20);
    }

    /**
     * A failed load resets width and imageName, so a Sprite that loaded before no longer reports
     * the old image; the result says whether an image was loaded.
     */
    public final boolean load(String imageName) {
        this.image = Game.createImage(imageName);
        if (this.image == null) {
            this.width = 0;
            this.imageName = null;
            return false;
        }
        this.width = this.image.getWidth();
        this.imageName = imageName;
        return true;
    }

    private void createFilled(int width, int height, int color) {
        this.image = Image.createImage(width, height);
        this.imageGraphics = this.image.getGraphics();
        this.imageGraphics.setColor(color);
        this.imageGraphics.fillRect(0, 0, width, height);
        this.width = width;
        this.imageName = null;
    }

    public final void drawImage(final Graphics g, final int x, final int y, final int anchor) {
        g.drawImage(this.image, x, y, anchor);
    }

    public final void drawRegion(final Graphics g, int x, int y, int regionX, int regionY, int regionWidth, int regionHeight,
            final int transform) {
        try {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x, y) is the destination's top-left
            // corner.
            g.drawRegion(this.image, regionX, regionY, regionWidth, regionHeight, transform, x, y, 20);
        } catch (Exception e) {
            Game.log(new StringBuffer().append("Image: ").append(this.imageName).append(" region out of side.")
                    .toString());
            // Clipping example: regionX -5 with width 20 becomes regionX 0 and width 15, and x
            // moves right by 5, so the visible part stays where it would have been drawn.
            if (regionX < 0) {
                regionWidth += regionX;
                if (regionWidth <= 0) {
                    return;
                }
                x -= regionX;
                regionX = 0;
                if (regionWidth > this.image.getWidth()) {
                    regionWidth = this.image.getWidth();
                }
            } else {
                // A region that is empty or starts at or past the right edge draws nothing.
                // Otherwise it is cut to fit: regionX 30 with width 20 on a 40-wide image keeps
                // width 10.
                if (regionWidth <= 0 || regionX >= this.image.getWidth()) {
                    return;
                }
                if (regionWidth + regionX > this.image.getWidth()) {
                    regionWidth = this.image.getWidth() - regionX;
                }
            }
            if (regionY < 0) {
                regionHeight += regionY;
                if (regionHeight <= 0) {
                    return;
                }
                y -= regionY;
                regionY = 0;
                if (regionHeight > this.image.getHeight()) {
                    regionHeight = this.image.getHeight();
                }
            } else {
                if (regionHeight <= 0 || regionY >= this.image.getHeight()) {
                    return;
                }
                if (regionHeight + regionY > this.image.getHeight()) {
                    regionHeight = this.image.getHeight() - regionY;
                }
            }
            g.drawRegion(this.image, regionX, regionY, regionWidth, regionHeight, transform, x, y, 20);
        }
    }
}
