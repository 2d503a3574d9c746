/*
 * Loads an animated sprite from three little-endian 16-bit tables (regions, actions and frames)
 * and draws its frames. The tables come either from three separate resource files or from one
 * buffer that holds three length-prefixed chunks. Each table keeps its entry count in the third
 * short, and its data starts at the fourth. A region row is {srcX, srcY, width, height} in the
 * sheet image. A frame is a list of parts {region, x, y, flip}, and an action is a list of frame
 * indices. Regions must be loaded before any bounds or offsets are computed, because every part
 * refers to one.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite extends SpriteSheet {
    /**
     * Indexed [frame][part][field]. An entry is null when its table ended early, because the
     * parser stops at the exception and leaves the later entries unset.
     */
    private short[][][] frames;
    public short[][] actions;
    private short  frameCount;
    public short  actionCount;
    private short partCount;
    private short frameTotal;
    private short actionTotal;
    /**
     * Per frame, the {width, height} that covers all of its parts. Null frames keep {0, 0}.
     */
    private short[][] frameOffsets;

    public Sprite(String name, String prefix) {
        this.regions = this.readParts(name, prefix + "_mod.bin");
        this.actions = this.readActions(name, prefix + "_act.bin");
        this.frames = this.readFrames(name, prefix + "_frame.bin");
        this.actionCount = this.actionTotal;
        this.frameCount = this.frameTotal;
        // This runs last because it reads regions, frames and frameCount, which the three readers
        // have just set.
        this.computeFrameOffsets();
    }

    public Sprite() {
    }

    /**
     * The chunks must be in the order parts, actions, frames. Each chunk is read as an int length
     * followed by that many bytes.
     */
    public final void loadData(byte[] data) {
        byte chunkCount = 3;
        byte[][] chunks = new byte[chunkCount][];
        ByteStream stream = new Packet();
        stream.setBuffer(data);
        for (byte i = 0; i < chunkCount; i = (byte) (i + 1)) {
            chunks[i] = stream.readBytes(stream.readInt());
        }
        this.regions = this.parseParts(chunks[0]);
        this.actions = this.parseActions(chunks[1]);
        this.frames = this.parseFrames(chunks[2]);
        this.actionCount = this.actionTotal;
        this.frameCount = this.frameTotal;
        this.computeFrameOffsets();
    }

    /**
     * Example for one frame: a part at x=-5 with region width 10 and a part at x=3 with width 4
     * give right edges {5, 7} and lefts {-5, 3}, so the width is 7 - (-5) = 12.
     */
    private void computeFrameOffsets() {
        this.frameOffsets = new short[this.frameCount][2];
        for (short frame = 0; frame < this.frameCount; frame = (short) (frame + 1)) {
            if (this.frames[frame] != null) {
                short[] rightEdges = new short[this.frames[frame].length];
                short[] bottomEdges = new short[this.frames[frame].length];
                short[] lefts = new short[this.frames[frame].length];
                short[] tops = new short[this.frames[frame].length];
                short partCount = (short) rightEdges.length;
                for (short part = 0; part < partCount; part = (short) (part + 1)) {
                    short[] entry = this.frames[frame][part];
                    // A negative region index selects the same region as its absolute value.
                    rightEdges[part] = (short) (entry[1] + this.regions[Math.abs(entry[0])][2]);
                    bottomEdges[part] = (short) (entry[2] + this.regions[Math.abs(entry[0])][3]);
                    lefts[part] = entry[1];
                    tops[part] = entry[2];
                }
                sortShorts(rightEdges);
                sortShorts(bottomEdges);
                sortShorts(lefts);
                sortShorts(tops);
                // A frame with no parts gets {0, 0} rather than reading past the empty arrays.
                if (rightEdges.length > 0) {
                    this.frameOffsets[frame][0] = (short) (rightEdges[rightEdges.length - 1] - lefts[0]);
                    this.frameOffsets[frame][1] = (short) (bottomEdges[bottomEdges.length - 1] - tops[0]);
                } else {
                    this.frameOffsets[frame][0] = 0;
                    this.frameOffsets[frame][1] = 0;
                }
            }
        }
    }

    /**
     * Bubble sort into ascending order. Each outer pass moves the smallest remaining value down to
     * index i.
     */
    private static void sortShorts(short[] values) {
        for (short i = 0; i < values.length; i = (short) (i + 1)) {
            for (short j = (short) (values.length - 2); j >= i; j = (short) (j - 1)) {
                if (values[j + 1] < values[j]) {
                    short temp = values[j + 1];
                    values[j + 1] = values[j];
                    values[j] = temp;
                }
            }
        }
    }

    /**
     * After the header, each frame is a part count followed by four shorts per part.
     */
    private short[][][] readFrames(String name, String fileName) {
        short[] signed = readShorts(name, fileName);
        this.frameTotal = signed[2];
        short offset = 3;
        short[][][] result = new short[this.frameTotal][][];
        try {
            for (int frame = 0; frame < this.frameTotal; frame++) {
                short count = signed[offset++];
                result[frame] = new short[count][4];
                for (int part = 0; part < count; part++) {
                    for (int value = 0; value < 4; value++) {
                        result[frame][part][value] = signed[offset++];
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    private short[][][] parseFrames(byte[] data) {
        short[] signed = toShorts(data);
        this.frameTotal = signed[2];
        short offset = 3;
        short[][][] result = new short[this.frameTotal][][];
        try {
            for (int frame = 0; frame < this.frameTotal; frame++) {
                short count = signed[offset++];
                result[frame] = new short[count][4];
                for (int part = 0; part < count; part++) {
                    for (int value = 0; value < 4; value++) {
                        result[frame][part][value] = signed[offset++];
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * A missing resource makes readShorts return null. In that case partCount keeps its previous
     * value (0 on a new instance), and the NullPointerException from the copy loop is swallowed.
     */
    private short[][] readParts(String name, String fileName) {
        short[] signed = readShorts(name, fileName);
        try {
            this.partCount = signed[2];
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        short offset = 3;
        short[][] result = new short[this.partCount][4];
        try {
            for (int part = 0; part < this.partCount; part++) {
                for (int value = 0; value < 4; value++) {
                    result[part][value] = signed[offset++];
                }
            }
        } catch (Exception e2) {
        }
        return result;
    }

    private short[][] parseParts(byte[] data) {
        short[] signed = toShorts(data);
        this.partCount = signed[2];
        short offset = 3;
        short[][] result = new short[this.partCount][4];
        try {
            for (int part = 0; part < this.partCount; part++) {
                for (int value = 0; value < 4; value++) {
                    result[part][value] = signed[offset++];
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * After the header, each action is a frame count followed by that many frame indices.
     */
    private short[][] readActions(String name, String fileName) {
        short[] signed = readShorts(name, fileName);
        this.actionTotal = signed[2];
        short offset = 3;
        short[][] result = new short[this.actionTotal][];
        try {
            for (int action = 0; action < this.actionTotal; action++) {
                short count = signed[offset++];
                result[action] = new short[count];
                for (int part = 0; part < count; part++) {
                    result[action][part] = signed[offset++];
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    private short[][] parseActions(byte[] data) {
        short[] signed = toShorts(data);
        this.actionTotal = signed[2];
        short offset = 3;
        short[][] result = new short[this.actionTotal][];
        try {
            for (int action = 0; action < this.actionTotal; action++) {
                short count = signed[offset++];
                result[action] = new short[count];
                for (int part = 0; part < count; part++) {
                    result[action][part] = signed[offset++];
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Pairs of bytes are decoded low byte first, so bytes 0x34, 0x12 become 0x1234.
     */
    private static short[] toShorts(byte[] data) {
        short[] result = new short[data.length >> 1];
        for (int offset = 0; offset < data.length; offset += 2) {
            result[offset >> 1] = (short) ((data[offset + 1] & 0xFF) << 8 | data[offset] & 0xFF);
        }
        return result;
    }

    /**
     * Returns null if the resource cannot be read. When name is given, the path is
     * "/name/fileName". The bytes are decoded the same way as in toShorts.
     */
    private static short[] readShorts(String name, String fileName) {
        short[] data = null;
        try {
            String path = fileName;
            if (name != null) {
                path = "/" + name + "/" + fileName;
            }
            InputStream input = ResourceLoader.getInstance().getResource(path);
            ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[128];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            byte[] bytes = output.toByteArray();
            data = new short[bytes.length >> 1];
            for (int i = 0; i < bytes.length; i += 2) {
                data[i >> 1] = (short) ((bytes[i + 1] & 0xFF) << 8 | bytes[i] & 0xFF);
            }
            input.close();
            output.close();
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Returns null when the action or the frame position within it is out of range. Otherwise it
     * measures the frame that this position maps to.
     */
    public final Rect getFrameBounds(int action, int frame) {
        if (action >= 0 && action < this.actions.length) {
            if (frame >= 0 && frame < this.actions[action].length) {
                return this.getBounds(this.actions[action][frame]);
            }
        }
        return null;
    }

    /**
     * The box always contains the origin, because the minimums and maximums start at 0. A single
     * part at (5, 5) that is 10 by 8 gives Rect(0, 0, 15, 13).
     */
    public final Rect getBounds(int frame) {
        short minX = 0;
        short minY = 0;
        int maxX = 0;
        int maxY = 0;
        int partCount = this.frames[frame].length;
        short[][] frameParts = this.frames[frame];
        for (int i = 0; i < partCount; i++) {
            int regionIndex = Math.abs(frameParts[i][0]);
            short x = frameParts[i][1];
            short y = frameParts[i][2];
            short width = this.regions[regionIndex][2];
            short height = this.regions[regionIndex][3];
            if (x < minX) {
                minX = x;
            }
            if (x + width > maxX) {
                maxX = x + width;
            }
            if (y < minY) {
                minY = y;
            }
            if (y + height > maxY) {
                maxY = y + height;
            }
        }
        return new Rect(minX, minY, maxX - minX, maxY - minY);
    }

    public static final void drawFrame(Graphics g, Sprite sprite, Image image,
            int action, int frame, int baseX, int baseY) {
        // A frame past the end of the action is clamped to its last frame, so animations that
        // overrun keep showing the final pose.
        if (frame > sprite.actions[action].length - 1) {
            frame = sprite.actions[action].length - 1;
        }
        short frameIndex = sprite.actions[action][frame];
        // Frame indices outside the loaded frames draw nothing.
        if (frameIndex >= 0 && frameIndex < sprite.frameCount) {
            int partCount = sprite.frames[frameIndex].length;
            for (int part = 0; part < partCount; part++) {
                short flip = sprite.frames[frameIndex][part][3];
                int regionIndex = Math.abs(sprite.frames[frameIndex][part][0]);
                int x = baseX + sprite.frames[frameIndex][part][1];
                int y = baseY + sprite.frames[frameIndex][part][2];
                short srcX = sprite.regions[regionIndex][0];
                short srcY = sprite.regions[regionIndex][1];
                int width = sprite.regions[regionIndex][2];
                int height = sprite.regions[regionIndex][3];
                // Anchor 20 is Graphics.TOP | LEFT. Flip codes 4 to 6 switch to TOP | RIGHT,
                // BOTTOM | LEFT and BOTTOM | RIGHT. Codes outside 1 to 7 keep transform 0 and take
                // the plain path below.
                int transform = 0;
                int anchor = 20;
                switch (flip) {
                case 0:
                    break;
                case 1:
                    transform = 2;
                    break;
                case 2:
                    transform = 1;
                    break;
                case 3:
                    transform = 3;
                    break;
                case 4:
                    transform = 5;
                    anchor = 24;
                    break;
                case 5:
                    transform = 6;
                    anchor = 36;
                    break;
                case 6:
                    transform = 7;
                    anchor = 40;
                    break;
                case 7:
                    transform = 4;
                    break;
                }
                if (transform > 0) {
                    GraphicsUtil.clipToGameArea(g);
                    // drawRegion throws if the source rectangle extends beyond the image, so the
                    // width and height are trimmed to fit.
                    if (srcX + width > image.getWidth()) {
                        width = image.getWidth() - srcX;
                    }
                    if (srcY + height > image.getHeight()) {
                        height = image.getHeight() - srcY;
                    }
                    g.drawRegion(image, srcX, srcY, width, height,
                            transform, x, y, anchor);
                } else {
                    // Without a transform, the clip limits drawing to the destination rectangle.
                    // The whole image is shifted so that the region's source corner lands at (x,
                    // y).
                    g.setClip(x, y, width, height);
                    g.drawImage(image, x - srcX, y - srcY, 20);
                }
            }
        }
    }

    /**
     * Draws with the sheet image held in the sprite itself.
     */
    public static void drawAt(Graphics g, Sprite sprite,
            int action, int frame, int x, int y) {
        drawFrame(g, sprite, sprite.image, action, frame, x, y);
    }
}
