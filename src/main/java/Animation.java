/*
 * Loads a binary sprite animation resource into three tables: pieces, frames and actions. Pieces
 * are source rectangles in an image. Each frame is one packed byte array holding three counts,
 * then piece, clip and anchor records. Each action is a list of frame indices with a transform
 * code. The constructor loads at once. Entity reads these arrays directly, and the TRANSFORMS
 * table combines a piece's transform code with an action's transform code.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class Animation {
   
    /**
     * Source x and y of each piece, as signed shorts, indexed by the piece id stored in frame
     * records.
     */
    public short[][] piecePositions;
    /**
     * Width and height of each piece as signed bytes, so any size above 127 reads back negative.
     */
    public byte[][] pieceSizes;
    /**
     * Layout: [0..2] hold the piece, clip and anchor counts. Piece records of 4 bytes (id, x, y,
     * transform) start at 3. Clip records of 4 bytes (x, y, w, h) follow, then anchor records of 2
     * bytes (dx, dy).
     */
    public byte[][] frames;
    /**
     * Layout: [0] holds the frame count, [1] the transform code, and [2..] the frame indices into
     * frames.
     */
    public byte[][] actions;
    
    public int pieceCount;
    public int frameCount;
    public int actionCount;

    /**
     * Entity.paint reads it as TRANSFORMS[pieceTransform][actionTransform]. Row 0 and column 0 are
     * the identity, but the table is not symmetric: [1][4] is 5 while [4][1] is 6, so index order
     * matters.
     */
    public static final byte[][] TRANSFORMS = {
      { 0, 1, 2, 3, 4, 5, 6, 7 },
      { 1, 0, 3, 2, 5, 4, 7, 6 },
      { 2, 3, 0, 1, 6, 7, 4, 5 },
      { 3, 2, 1, 0, 7, 6, 5, 4 },
      { 4, 6, 5, 7, 0, 2, 1, 3 },
      { 5, 7, 4, 6, 1, 3, 0, 2 },
      { 6, 4, 7, 5, 2, 0, 3, 1 },
      { 7, 5, 6, 4, 3, 1, 2, 0 } 
    };

    public Animation(String path) {
        load(path);
    }   
    
    private void load(String path) {     
        try {            
            // For path "hero" this opens "/res/_hero" on the classpath. A missing resource yields
            // a null stream, so the first read fails and the catch below handles it.
            InputStream file = (getClass().getResourceAsStream(new StringBuffer().append("/res/_").append(path).toString())); 
            DataInputStream stream = new DataInputStream(file);
            // A wrong first byte aborts the whole load through the catch, leaving every table
            // null.
            if (stream.readByte() != 80) throw new Exception("invalid SpriteX format\n");
            
            // piece data
            pieceCount = stream.readShort();
            // pieceCount comes from a signed short, so a value of 32768 or more becomes negative
            // and array creation fails.
            piecePositions = new short[pieceCount][2];
            pieceSizes = new byte[pieceCount][2];
            for (int i = 0; i < pieceCount; ++i) {
                piecePositions[i][0] = stream.readShort();
                piecePositions[i][1] = stream.readShort();
                pieceSizes[i][0] = stream.readByte();
                pieceSizes[i][1] = stream.readByte();
            } 
            // frame data
            frameCount = stream.readShort();   
            frames = new byte[frameCount][]; 
            for (int i = 0; i < frameCount; ++i) {             
                byte nPieces = stream.readByte();
                byte nClips = stream.readByte();
                byte nAnchors = stream.readByte();
                // Counts are signed bytes, so at most 127 each. Example: 2 pieces, 1 clip and 1
                // anchor give 3+8+4+2 = 17 bytes, with clips starting at 11 and the anchor at 15.
                frames[i] = new byte[3 
                                    + nPieces * 4 
                                    + nClips * 4 
                                    + nAnchors * 2];
                frames[i][0] = nPieces;
                frames[i][1] = nClips;
                frames[i][2] = nAnchors;
                // parse piece data
                int a = 3;
                for (int p = 0; p < nPieces; p++) {
                    frames[i][0 + a] = stream.readByte();
                    frames[i][1 + a] = stream.readByte();
                    frames[i][2 + a] = stream.readByte();
                    frames[i][3 + a] = stream.readByte();                
                    a += 4; // 4 bytes per piece
                } 
                // parse clip data
                for (int p = 0; p < nClips; p++) {
                    frames[i][0 + a] = stream.readByte();
                    frames[i][1 + a] = stream.readByte();
                    frames[i][2 + a] = stream.readByte();
                    frames[i][3 + a] = stream.readByte();                
                    a += 4; // 4 bytes per clip
                }   
                // parse anchor data
                for (int p = 0; p < nAnchors; p++) {
                    frames[i][0 + a] = stream.readByte();
                    frames[i][1 + a] = stream.readByte();             
                    a += 2; // 2 bytes per anchor
                }
            }
            actionCount = stream.readShort();
            actions = new byte[actionCount][];
            for (int i = 0; i < actionCount; ++i) {
                byte nFrames = stream.readByte();
                // Two header bytes come before the frame indices, so entry p sits at 2+p.
                actions[i] = new byte[2 + nFrames];
                actions[i][0] = nFrames;
                actions[i][1] = stream.readByte(); // transform data
                int a = 2;
                for (int p = 0; p < nFrames; p++) { 
                    actions[i][a] = stream.readByte();
                    a++;
                }
            }
            file.close(); 
            
        } catch (Exception e) { 
            // Errors are only printed and the constructor returns normally, so tables read before
            // the failure stay filled and the later ones stay null.
            e.printStackTrace();
        } 
    }
}
