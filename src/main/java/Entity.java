/*
 * A positioned sprite instance that plays one action of an Animation at a time. It maps that
 * action's frame data into placed anchors, clip rectangles and drawn pieces. setSpriteData must
 * run before the other methods because they all index spriteData. Frame stepping only happens once
 * paint has set playing, and setAction clears it, so a new action rests on frame 0 until drawn.
 * Transform codes 0–7 from the action (or the per-entity override array) mirror offsets for codes
 * 1–3 and also swap the axes for codes 4–7. The same mapping is applied in getAnchorPoint,
 * getFrameRect and paint, which keeps hit boxes in step with the drawn image.
 */
import javax.microedition.lcdui.Graphics;

public class Entity {
    
    /**
     * World position in 1/128 pixel units; the methods below shift it right by 7 to get pixels.
     */
    public int worldX, worldY;
    public Animation spriteData = null;

    public int actionIndex = 0;
    public int frameIndex = 0;     
    /**
     * Per-action transform codes, one per action, that replace the stored ones while transformed
     * is true.
     */
    public byte[] transforms;
    public boolean transformed;
    /**
     * Set by paint and cleared by setAction; nextFrame and advanceFrame do nothing while it is
     * false.
     */
    public boolean playing = false;

    /**
     * The override array starts as a copy of each action's stored code, so drawing is unchanged
     * until an entry is edited.
     */
    public final void setSpriteData(Animation data) {
        spriteData = data;
        transformed = true;
        transforms = new byte[spriteData.actionCount];
        
        for (int i = 0; i < transforms.length; i++)
            transforms[i] = spriteData.actions[i][1];
    }
    
    /**
     * Also restarts at frame 0 and pauses stepping until the next paint.
     */
    public final void setAction(int index) { 
        if (index < 0 || index >= spriteData.actionCount) {
            Game.log("actionIndex: " + index + "   sp.actionCount:" + spriteData.actionCount);
            throw new IndexOutOfBoundsException();
        }
        playing = false;
        actionIndex = index;
        frameIndex = 0;
    }

    /**
     * Keeps frameIndex. If it is not below the new action's frame count, getFrameId then reads
     * another byte or throws, so callers must keep it in range.
     */
    public final void setActionIndex(int index) {   
        if (index < 0 || index >= spriteData.actionCount) {
            Game.log("actionIndex: " + index + "   sp.actionCount:" + spriteData.actionCount);
            throw new IndexOutOfBoundsException();
        }
        actionIndex = index;
    }
    
    public final void setFrameIndex(int index) {  
        if (index < 0 || index >= getFrameCount())
            throw new IndexOutOfBoundsException();
        frameIndex = index; 
    }

    /**
     * Wraps around: with 3 frames it steps 0→1→2→0.
     */
    public final void nextFrame() {  
        if (playing) {
            if (++frameIndex >= getFrameCount()) 
                frameIndex = 0; 
        }
    }    
    
    /**
     * Stops on the last frame without wrapping. With 3 frames, successive calls from frame 0
     * return false, false, then true on every call after that.
     */
    public final boolean advanceFrame() {
        if (playing) {
            if (frameIndex < getFrameCount() - 1) { 
                ++frameIndex;
                return false;
            }
            return true; // anim end
        }
        return false;
    }
    
    public final int getFrameId() {
        // Frame indices are signed bytes, so only frames 0–127 can be referenced.
        return spriteData.actions[actionIndex][2 + frameIndex];
    }
    
    public final int getFrameCount() {
        return spriteData.actions[actionIndex][0];
    } 
     
    // Anchor i of the current frame after the action's transform; optionally moved to the
    // entity's position and/or given in 1/128 pixel units
    public final int[] getAnchorPoint(int i, boolean atPosition, boolean fixedPoint) {
        byte trans = transformed ? transforms[actionIndex] : spriteData.actions[actionIndex][1];
        int offX=0, offY=0, dx, dy;
        int f = getFrameId();
        // Skips the header and the piece and clip records. Example: 2 pieces, 1 clip and i = 0
        // give 3+8+4+0 = 15.
        int anchorElementStart = 3 + (spriteData.frames[f][0] << 2) + (spriteData.frames[f][1] << 2) + (i << 1);
        dx = spriteData.frames[f][anchorElementStart];
        dy = spriteData.frames[f][anchorElementStart + 1];
        
        // Codes 1–3 negate one or both offsets; codes 4–7 also swap dx and dy. These match the
        // rectangle mapping in getFrameRect.
        switch(trans) {
        case 0: // 0
           offX = dx; offY = dy;
        break;
        
        case 1: // flipY
            offX = dx;
            offY = -dy;  
        break;

        case 2: // flipX
            offX = -dx; 
            offY = dy;
        break;

        case 3: // flipX & Y 
            offX = -dx; 
            offY = -dy;
        break;

        case 4:
            offX = dy; 
            offY = dx; 
        break;

        case 5:  
            offX = -dy; 
            offY = dx; 
        break;

        case 6:
            offX = dy; 
            offY = -dx; 
        break;

        case 7: 
            offX = -dy; 
            offY = -dx; 
        break; 
        }
        
        if (atPosition) {
            // Example: worldX 1280 (10 px) and offX 3 give 1280+384 = 1664 in fixed point, or 10+3
            // = 13 in pixels.
            if (fixedPoint) return new int[] { (worldX + (offX << 7)), (worldY + (offY << 7)) }; 
            return new int[] { ((worldX >> 7) + offX), ((worldY >> 7) + offY) };   
        } else { 
            if (fixedPoint) return new int[] { ((offX << 7)), ((offY << 7)) }; 
            return new int[] { (offX), (offY) };  
        }    
    }
       
    // Clip rectangle i of the current frame {x, y, w, h} after the action's transform; optionally
    // moved to the entity's position and/or given in 1/128 pixel units
    public final int[] getFrameRect(int i, boolean atPosition, boolean fixedPoint) {
        byte trans = transformed ? transforms[actionIndex] : spriteData.actions[actionIndex][1];
        int[] result = null;
        int f = getFrameId(); 
        // Clip records come right after the piece records, 4 bytes each.
        int clipStart = 3 + (spriteData.frames[f][0] << 2) + (i << 2);
        // In fixed-point mode every value is scaled by 128 so it matches worldX and worldY
        // directly.
        int x = (fixedPoint ? (spriteData.frames[f][clipStart] << 7) : spriteData.frames[f][clipStart]);
        int y = (fixedPoint ? (spriteData.frames[f][clipStart + 1] << 7) : spriteData.frames[f][clipStart + 1]);
        int w = (fixedPoint ? (spriteData.frames[f][clipStart + 2] << 7) : spriteData.frames[f][clipStart + 2]);
        int h = (fixedPoint ? (spriteData.frames[f][clipStart + 3] << 7) : spriteData.frames[f][clipStart + 3]);
        if (atPosition) { 
            int originX = (fixedPoint ? worldX : (worldX >> 7));
            int originY = (fixedPoint ? worldY : (worldY >> 7));
            // Mirroring an axis moves the origin by the size so the box covers the mirrored span.
            // Example: x 2 and w 5 cover 2..7; for code 2 x becomes -7, covering -7..-2. Codes 4–7
            // also swap w and h.
            switch (trans) {
            case 0: 
                result = new int[] { originX + x, originY + y, w, h };
                break; 
            case 1: // invert Y
                result = new int[] { originX + x, originY -y - h, w, h }; 
                break; 
            case 2: // invert X
                result = new int[] { originX - x - w, originY + y, w, h }; 
                break; 
            case 3:  // invert XY
                result = new int[] { originX - x - w, originY - y - h, w, h }; 
                break;  
            case 4:
                result = new int[] { originX + y, originY + x, h, w }; 
                break; 
            case 5:
                result = new int[] { originX - y - h, originY + x, h, w };  
                break;  
            case 6:
                result = new int[] { originX + y, originY - x - w, h, w }; 
                break; 
            case 7:
                result = new int[] { originX - y - h, originY - x - w, h, w }; 
                break;   
            }
        } else { 
            switch (trans) {
            case 0: 
                result = new int[] { x, y, w, h };
                break; 
            case 1: // invert Y
                result = new int[] { x, -y - h, w, h }; 
                break; 
            case 2: // invert X
                result = new int[] { -x - w, y, w, h }; 
                break; 
            case 3:  // invert XY
                result = new int[] { -x - w, -y - h, w, h }; 
                break;  
            case 4:
                result = new int[] { y, x, h, w }; 
                break; 
            case 5:
                result = new int[] { -y - h, x, h, w };  
                break;  
            case 6:
                result = new int[] { y, -x - w, h, w }; 
                break; 
            case 7:
                result = new int[] { -y - h, -x - w, h, w }; 
                break;   
            } 
        } 
        return result;
    }    
    
    /**
     * index1 and index2 are clip indices in each entity's current frame, compared in whole pixels
     * at each entity's position.
     */
    public final boolean collidesWith(int index1, Entity other, int index2) {
        int[] rect = getFrameRect(index1, true, false); 
        int[] otherRect = other.getFrameRect(index2, true, false); 
        return overlaps(rect[0], rect[1], rect[2], rect[3], otherRect[0], otherRect[1], otherRect[2], otherRect[3]);
    }  
    
    public static boolean overlaps(int x, int y, int width, int height, int x1, int y1, int width1, int height1) {
        // Edges are inclusive, so boxes that only touch count as overlapping. Example: x 0, width
        // 10 and x1 10 return true.
        if ((y1 + height1 >= y) && (y1 <= y + height) && (x1 + width1 >= x) && (x1 <= x + width)) return true;
        return false; 
    }
    
    /**
     * ox and oy are the draw origin supplied by the caller; worldX and worldY are not used here.
     */
    public final void paint(Graphics g, Sprite image, int ox, int oy) {
        playing = true;
        byte t = transformed ? transforms[actionIndex] : spriteData.actions[actionIndex][1];
        // With no action transform, each piece is drawn at its stored offset with its own
        // transform.
        if (t == 0) { 

            int f = getFrameId();
            byte pieceCount = spriteData.frames[f][0];
            int a = 3; // start of piecedata
            for (int p = 0; p < pieceCount; p++) {    
                byte pieceId = spriteData.frames[f][0 + a];
                int xx = ox + spriteData.frames[f][1 + a]; 
                int yy = oy + spriteData.frames[f][2 + a]; 
                byte transform = spriteData.frames[f][3 + a];
                image.drawRegion(g, xx, yy, spriteData.piecePositions[pieceId][0], spriteData.piecePositions[pieceId][1], spriteData.pieceSizes[pieceId][0], spriteData.pieceSizes[pieceId][1], transform);
                a += 4; // 4 bytes per piece
            }

        } else {
            int f = getFrameId();
            byte pieceCount = spriteData.frames[f][0];
            int a = 3; // start of piecedata
            for (int p = 0; p < pieceCount; p++) { 
                byte pieceId = spriteData.frames[f][0 + a];
                int xx = ox + spriteData.frames[f][1 + a];
                int yy = oy + spriteData.frames[f][2 + a];
                byte transform = spriteData.frames[f][3 + a];                
                short srcX = spriteData.piecePositions[pieceId][0];
                short srcY = spriteData.piecePositions[pieceId][1];
                byte width = spriteData.pieceSizes[pieceId][0];
                byte height = spriteData.pieceSizes[pieceId][1];       
                // relx and rely are the negated piece offsets, -dx and -dy.
                int relx = ox - xx;
                int rely = oy - yy;       
                // Combines the piece's own transform with the action's through the lookup table.
                byte tOut = Animation.TRANSFORMS[transform][t]; 
                switch (t) {
                case 1: 
                    yy = oy - (height - rely);
                break;

                case 2: 
                    // Mirrors the piece about ox. Example: ox 100, dx 3 and width 8 span 103..111
                    // unmirrored; this gives xx = 100-(8+3) = 89, so 89..97.
                    xx = ox - (width - relx);
                break;

                case 3: 
                    xx = ox - (width - relx);                               
                    yy = oy - (height - rely);
                break;

                case 4: 
                    // Axis-swapping codes exchange the offsets, so xx = ox+dy and yy = oy+dx.
                    xx = ox - rely;     
                    yy = oy - relx;                               
                break;

                case 5: 
                    xx = ox - (height - rely);     
                    yy = oy - relx; 
                break; 
                case 6: 
                    xx = ox - rely;     
                    yy = oy - (width - relx);                              
                break;

                case 7: 
                    xx = ox - (height - rely);     
                    yy = oy - (width - relx);                               
                break; 
                } 
                a += 4; // 4 bytes per piece
                image.drawRegion(g, xx, yy, srcX, srcY, width, height, tOut);
            }
        } 
    }
    
    /**
     * Both arrays are {x, y, w, h}, as returned by getFrameRect.
     */
    public static boolean intersects(int[] rect, int[] intersectRect) { 
        if (overlaps(rect[0], rect[1], rect[2], rect[3], intersectRect[0], intersectRect[1], intersectRect[2], intersectRect[3])) return true;
        return false;
    }
}
