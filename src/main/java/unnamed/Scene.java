/*
 * Loads a scene record made of source images, rectangular parts cut from them, frames built from
 * offset parts, animations, and placed objects, then draws those objects. Type-0 objects draw a
 * static frame part by part from images supplied through setImage. Any other type draws an
 * animation whose sprite data and image load on demand during drawing. drawObjects adds the
 * record's level to every y and scales the shared x by each object's objScale in sixteenths, so
 * objects can move at different rates.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Scene extends DataRecord {
    private byte nameCount;
    private String[] names;
    private Image[] images;
    private short partCount;
    private short[] partSrcX;
    private short[] partSrcY;
    private short[] partWidth;
    private short[] partHeight;
    /**
     * Index into images for each part; the other part arrays give its source rectangle.
     */
    private byte[] partImage;
    private short frameCount;
    private byte[] frameSize;
    private short[][] frameParts;
    private short[][] frameDx;
    private short[][] frameDy;
    private byte[][] frameFlags;
    private byte animCount;
    private String[] animNames;
    private String[] animPaths;
    private SpriteResource[] animSprites;
    private ImageLoader[] animTimers;
    /**
     * Draw-call counter per animation, not per object, so objects sharing an animation advance it
     * together.
     */
    private short[] animFrame;
    private short objCount;
    private byte[] objType;
    /**
     * Frame index for static objects, animation index for the others.
     */
    private byte[] objFrame;
    /**
     * Action number for animated objects; it is read from the stream only for type 1 and stays
     * zero otherwise.
     */
    private byte[] objParam;
    private short[] objX;
    private short[] objY;
    private byte[] objScale;
    /**
     * A nonzero value makes drawObjects skip the object.
     */
    private byte[] objHidden;

    public Scene(String name, String path) {
        super(name, path, (byte)2);
    }

    public final short getObjX(int index) {
        return this.objX[index];
    }

    public final short getObjY(int index) {
        // The result is cast back to short, so the sum wraps outside -32768..32767.
        short y = (short)(this.objY[index] + this.level);
        return y;
    }

    public final void setImage(int index, Image image) {
        this.images[index] = image;
    }

    /**
     * Sections are read in fixed order: names, parts, frames, animations, objects, each led by its
     * own count. The images array is only allocated here; its entries stay null until setImage
     * fills them.
     */
    public final void readFrom(DataInputStream stream) throws IOException {
        this.nameCount = stream.readByte();
        this.names = new String[this.nameCount];
        this.images = new Image[this.nameCount];

        int i;
        for(i = 0; i < this.nameCount; ++i) {
            this.names[i] = stream.readUTF();
        }

        this.partCount = stream.readShort();
        this.partImage = new byte[this.partCount];
        this.partSrcX = new short[this.partCount];
        this.partSrcY = new short[this.partCount];
        this.partWidth = new short[this.partCount];
        this.partHeight = new short[this.partCount];

        for(i = 0; i < this.partCount; ++i) {
            this.partImage[i] = stream.readByte();
            this.partSrcX[i] = stream.readShort();
            this.partSrcY[i] = stream.readShort();
            this.partWidth[i] = stream.readShort();
            this.partHeight[i] = stream.readShort();
        }

        this.frameCount = stream.readShort();
        // frameSize keeps each frame's part count, which drawFrame uses as its loop limit.
        this.frameSize = new byte[this.frameCount];
        this.frameParts = new short[this.frameCount][];
        this.frameDx = new short[this.frameCount][];
        this.frameDy = new short[this.frameCount][];
        this.frameFlags = new byte[this.frameCount][];

        int j;
        for(i = 0; i < this.frameCount; ++i) {
            byte size;
            size = this.frameSize[i] = stream.readByte();
            this.frameParts[i] = new short[size];
            this.frameDx[i] = new short[size];
            this.frameDy[i] = new short[size];
            this.frameFlags[i] = new byte[size];

            for(j = 0; j < size; ++j) {
                this.frameParts[i][j] = stream.readShort();
                this.frameDx[i][j] = stream.readShort();
                this.frameDy[i][j] = stream.readShort();
                this.frameFlags[i][j] = stream.readByte();
            }
        }

        this.animCount = stream.readByte();
        this.animNames = new String[this.animCount];
        this.animPaths = new String[this.animCount];
        this.animSprites = new SpriteResource[this.animCount];
        this.animTimers = new ImageLoader[this.animCount];
        this.animFrame = new short[this.animCount];

        for(i = 0; i < this.animCount; ++i) {
            this.animNames[i] = stream.readUTF();
            // Each image path gets UiMessages.values[0] appended. The sprite and image loaders are
            // created here but load only when first drawn.
            this.animPaths[i] = stream.readUTF().concat(UiMessages.values[0]);
            this.animSprites[i] = new SpriteResource(false, (byte)8, this.animNames[i]);
            this.animTimers[i] = new ImageLoader(false, (byte)9, this.animPaths[i]);
        }

        this.objCount = stream.readShort();
        this.objType = new byte[this.objCount];
        this.objFrame = new byte[this.objCount];
        this.objParam = new byte[this.objCount];
        this.objX = new short[this.objCount];
        this.objY = new short[this.objCount];
        this.objScale = new byte[this.objCount];
        this.objHidden = new byte[this.objCount];

        for(i = 0; i < this.objCount; ++i) {
            byte type;
            type = this.objType[i] = stream.readByte();
            this.objFrame[i] = stream.readByte();
            // Only type 1 stores a parameter byte, so the stream layout differs per object type.
            if (type == 1) {
                this.objParam[i] = stream.readByte();
            }

            this.objX[i] = stream.readShort();
            this.objY[i] = stream.readShort();
            this.objScale[i] = stream.readByte();
            this.objHidden[i] = stream.readByte();
        }

    }

    public final void drawObjects(Graphics graphics, int x, int y) {
        y += this.level;

        for(int i = 0; i < this.objCount; ++i) {
            if (this.objHidden[i] == 0) {
                // Example: x 100 with objScale 8 gives 50 plus objX; objScale 16 moves one to one
                // with x.
                this.drawFrame(graphics, i, (x * this.objScale[i] >> 4) + this.objX[i], y + this.objY[i]);
            }
        }

    }

    /**
     * x and y are final screen positions, because drawObjects has already applied scale and level.
     */
    public final void drawFrame(Graphics graphics, int index, int x, int y) {
        byte frameIndex = this.objFrame[index];
        if (this.objType[index] == 0) {
            byte size = this.frameSize[frameIndex];

            for(byte part = 0; part < size; ++part) {
                short piece = this.frameParts[frameIndex][part];
                int partX = x + this.frameDx[frameIndex][part];
                int partY = y + this.frameDy[frameIndex][part];
                short width = this.partWidth[piece];
                short height = this.partHeight[piece];
                // Parts wholly outside screenRect are skipped.
                if (GameConfig.screenRect.intersects(partX, partY, width, height)) {
                    byte flags = this.frameFlags[frameIndex][part];
                    byte image = this.partImage[piece];
                    short srcX = this.partSrcX[piece];
                    short srcY = this.partSrcY[piece];
                    GraphicsUtil.drawImageFrame(graphics, this.images[image], partX, partY, width, height, srcX, srcY, flags);
                }
            }
        } else {
            byte action = this.objParam[index];
            SpriteResource sprite = this.animSprites[frameIndex];
            ImageLoader loader = this.animTimers[frameIndex];
            // While loading, the call returns without drawing or advancing the counter, so the
            // object first appears on the first call after both are loaded.
            if (!sprite.isLoaded()) {
                sprite.load();
                return;
            }

            if (!loader.isLoaded()) {
                loader.load();
                return;
            }

            // each animation frame is shown for two calls
            this.animFrame[frameIndex]++;
            // With an action of three frames, the counter climbs to 6, where 6 / 2 = 3 reaches the
            // length and the counter resets to 0.
            if (this.animFrame[frameIndex] / 2 >= this.animSprites[frameIndex].getSprite().actions[action].length) {
                this.animFrame[frameIndex] = 0;
            }

            int step = this.animFrame[frameIndex] / 2;
            // The step is the frame within the chosen action, drawn from the loader's image.
            sprite.drawSprite(graphics, loader.getImage(), action, step, x, y);
        }

    }

    public final byte getNameCount() {
        return this.nameCount;
    }

    public final String[] getNames() {
        return this.names;
    }

    public final short getObjCount() {
        return this.objCount;
    }

    public final byte[] getObjHidden() {
        return this.objHidden;
    }
}
