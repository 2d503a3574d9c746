/*
 * One entry of a map tree, read from a stream in one of two layouts. Kind 0 is a box with
 * polylines, labels, map images and an optional nested SceneGroup. Kind 1 is a marker drawn from
 * arrowImage1 that refers to another node by id. The constructor creates ImageLoaders for mapP and
 * mapQ, triggerEvent and stopPlayback start their loads, and isReady reports whether mapQ has
 * finished. The draw methods choose what to paint by kind and by the owning group's sceneId.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SceneNode {
    public byte kind;
    public short startX;
    public short endX;
    public byte flagD;
    public byte flagE;
    public byte flagF;
    public short posX;
    public short posY;

    /**
     * Polylines: polyline i has pointLens[i] points in pointXs[i] and pointYs[i], and
     * pointMarks[i] above 0 adds an end marker.
     */
    private byte pointCount;
    private byte[] pointLens;
    private short[][] pointXs;
    private short[][] pointYs;
    private byte[] pointMarks;

    public byte level;
    public String label;
    public byte flagK;

    private short mapId;
    private byte mapMode;
    private short mapIdB;
    private short mapIdC;
    private byte flagB;
    public String description;
    private int valueC;
    private int valueD;
    private int valueE;
    private short shortF;
    private byte iconIndex;

    public SceneGroup parentGroup;
    public SceneGroup childGroup;

    public ImageLoader mainMap;
    public ImageLoader mapP;
    public ImageLoader mapQ;
    public static ImageLoader sharedMap;

    /**
     * Fill colours used when flagK is 1, indexed by level minus one, so level must be 1 to 4
     * there.
     */
    private static int[] levelColors = new int[] { 9814785, 16762766, 13500364, 16762766 };
    private int blinkFrame;

    public SceneNode(DataInputStream stream, SceneGroup group) throws IOException {
        this.parentGroup = group;
        this.kind = stream.readByte();
        // Kind 0 layout; the short after startX and the byte after mapIdC are read and discarded
        // so that the following fields line up.
        if (this.kind == 0) {
            this.startX = stream.readShort();
            stream.readShort();
            this.endX = stream.readShort();
            this.flagD = stream.readByte();
            this.flagE = stream.readByte();
            this.flagF = stream.readByte();
            this.posX = stream.readShort();
            this.posY = stream.readShort();
            this.pointCount = stream.readByte();
            this.pointLens = new byte[this.pointCount];
            this.pointXs = new short[this.pointCount][];
            this.pointYs = new short[this.pointCount][];
            this.pointMarks = new byte[this.pointCount];
            // Each polyline is a length byte, that many x,y short pairs, then its mark byte.
            for (int i = 0; i < this.pointCount; i++) {
                byte pointLen = this.pointLens[i] = stream.readByte();
                this.pointXs[i] = new short[pointLen];
                this.pointYs[i] = new short[pointLen];
                for (int j = 0; j < pointLen; j++) {
                    this.pointXs[i][j] = stream.readShort();
                    this.pointYs[i][j] = stream.readShort();
                }
                this.pointMarks[i] = stream.readByte();
            }
            this.level = stream.readByte();
            this.label = stream.readUTF();
            this.flagK = stream.readByte();
            this.mapId = stream.readShort();
            this.mapMode = stream.readByte();
            this.mapIdB = stream.readShort();
            this.mapIdC = stream.readShort();
            stream.readByte();
            this.flagB = stream.readByte();
            this.description = stream.readUTF();
            this.valueC = stream.readInt();
            this.valueD = stream.readInt();
            this.valueE = stream.readInt();
            this.shortF = stream.readShort();
            // Image names are "map/" plus the id, so mapIdB 12 gives "map/12"; ids of 0 or less
            // create no loader, and mapP is never created in groups with sceneId 2.
            if (this.mapIdB > 0 && group.sceneId != 2) {
                this.mapP = new ImageLoader(new StringBuffer("map/").append(this.mapIdB).toString());
            }
            if (this.mapIdC > 0) {
                this.mapQ = new ImageLoader(new StringBuffer("map/").append(this.mapIdC).toString());
            }
            // A nested group is read from the same stream right after this node's fields, so the
            // whole tree comes from one depth-first pass.
            if (this.flagE == 1) {
                this.childGroup = new SceneGroup(stream, group.sceneId + 1);
                this.childGroup.parentScene = group;
                this.childGroup.parentNode = this;
                this.childGroup.currentIndex = this.childGroup.findHintIndex();
            }
        } else if (this.kind == 1) {
            this.posX = stream.readShort();
            this.posY = stream.readShort();
            this.startX = stream.readShort();
            this.iconIndex = stream.readByte();
        }
    }

    /**
     * mapMode 0 uses the "map/" naming; any other mode builds the name from mapId followed by
     * UiMessages.values[0].
     */
    public final void loadMap() {
        if (this.mapMode == 0) {
            this.mainMap = new ImageLoader(new StringBuffer("map/").append(this.mapId).toString());
        } else {
            this.mainMap = new ImageLoader(false, false, (byte) 15, new StringBuffer(String.valueOf(this.mapId)).append(UiMessages.values[0]).toString());
        }
    }

    /**
     * Kind 0 starts loading mapQ. Kind 1 looks up the node whose startX equals its own, first in
     * the scene above its group and then in SceneGroup.currentScene, and starts that node's mapP
     * load.
     */
    public final void triggerEvent() {
        if (this.kind == 0) {
            if (this.mapQ != null) {
                this.mapQ.load(false);
            }
        } else if (this.kind == 1) {
            SceneNode node;
            if ((node = (this.parentGroup.parentScene).findNodeById(this.startX)) == null) {
                node = SceneGroup.currentScene.findNodeById(this.startX);
            }
            if (node != null) {
                node.stopPlayback();
            }
        }
    }

    /**
     * Only a kind-0 node whose mapQ exists and has not finished loading reports false.
     */
    public final boolean isReady() {
        if (this.kind == 0) {
            if (this.mapQ != null && !this.mapQ.isLoaded()) {
                return false;
            }
        } else if (this.kind == 1) {
            return true;
        }
        return true;
    }

    public final void stopPlayback() {
        if (this.mapP != null) {
            this.mapP.load(false);
        }
    }

    /**
     * In groups with sceneId 1 or 2 only mapQ is drawn, so such nodes need mapIdC above 0.
     */
    public final void drawSprite(Graphics graphics) {
        if (this.parentGroup.sceneId == 1 || this.parentGroup.sceneId == 2) {
            short x = this.posX;
            short y = this.posY;
            this.mapQ.drawImage(graphics, x, y, 20);
            return;
        }
        // In groups 3 and 4, kind-0 nodes get a 27 by 15 box, coloured by level when flagK is 1.
        if ((this.parentGroup.sceneId == 3 || this.parentGroup.sceneId == 4) && this.kind == 0) {
            GraphicsUtil.fillRectClipped(graphics, this.posX, this.posY, 27, 15, this.flagK == 1 ? levelColors[this.level - 1] : 12632256);
            GraphicsUtil.drawRectOutline(graphics, this.posX, this.posY, 27, 15, 3482686);
            GameState gameState = PacketRouter.getCombatState();
            short nodeId = this.endX;
            // slot assigned to this node, or -1 when it has none
            byte slotIndex = -1;
            // Linear search of the combat state's slot list for this node's endX.
            for (int i = 0; i < gameState.slotCount; i++) {
                if (gameState.slotIds[i] == nodeId) {
                    slotIndex = gameState.slotIndices[i];
                    break;
                }
            }
            if (slotIndex != -1) {
                // slotIndex is passed minus one, so slot 1 draws badge 0.
                UiAssets.drawZyBadge(graphics, this.posX + 6, this.posY, (byte) (slotIndex - 1));
            }
            if (this.flagB == 1) {
                UiAssets.roundPromptSprite.drawRegionFlipped(graphics, this.posX + 13, this.posY + 7, 0, 3);
            }
            if (this.endX == PacketRouter.getCombatState().activeId) {
                // blinkFrame counts 0 to 15 and the flag frame is blinkFrame / 4, so each of
                // frames 0 to 3 shows for four draws.
                this.blinkFrame = (this.blinkFrame + 1) % 16;
                UiAssets.heroFlagSprite.drawRegionFlipped(graphics, this.posX + 14, this.posY + 2, this.blinkFrame / 4, 17);
            }
        }
    }

    public final void drawTag(Graphics graphics) {
        // Kind 0 gets two outlines one pixel apart around its 27 by 15 box; kind 1 gets an 11 by
        // 11 frame centred on its position.
        if (this.kind == 0) {
            GraphicsUtil.drawRectOutline(graphics, this.posX - 1, this.posY - 1, 29, 17, 65535);
            GraphicsUtil.drawRectOutline(graphics, this.posX, this.posY, 27, 15, 65535);
        } else if (this.kind == 1) {
            int index = indexForKind(this.iconIndex);
            GraphicsUtil.drawImageFrame(graphics, BigMapScene.arrowImage1, this.posX - 5, this.posY - 5, 11, 11, 0, 0, index);
        }
    }

    /**
     * True when drawLabel has something to draw: a positive valueC or level 3.
     */
    public final boolean hasLabel() {
        if (this.valueC > 0) {
            return true;
        }
        if (this.level == 3) {
            return true;
        }
        return false;
    }

    public final void drawLabel(Graphics graphics, int x, int y) {
        // The strip starts at the left edge of the label centred on x; x 120 with a label 40 wide
        // gives textX 100, and the y values are fixed.
        int textX = x - graphics.getFont().stringWidth(this.label) / 2;
        // Level 3 draws valueE's digits and region 4, then shifts textX by 26 and draws region 1
        // when shortF is 1, or shortF's digits between regions 5 and 6 otherwise.
        if (this.level == 3) {
            DigitRenderer.drawDigits(graphics, 1, this.valueE, textX - 9, 55);
            BigMapScene.mapData.drawRegion(graphics, textX - 30, 53, 4);
            textX += 26;
            if (this.shortF == 1) {
                BigMapScene.mapData.drawRegion(graphics, textX + 3, 53, 1);
            } else {
                DigitRenderer.drawDigits(graphics, 1, this.shortF, textX + 28, 55);
                BigMapScene.mapData.drawRegion(graphics, textX - 15, 53, 5);
                BigMapScene.mapData.drawRegion(graphics, textX + 40, 53, 6);
            }
        } else if (this.valueC > 0) {
            textX -= 14;
            BigMapScene.mapData.drawRegion(graphics, textX, 53, 0);
            textX += 48;
            int nextX = DigitRenderer.drawDigits(graphics, 1, this.valueD, textX, 55);
            BigMapScene.mapData.drawRegion(graphics, nextX, 53, 3);
            nextX += 6;
            DigitRenderer.drawDigits(graphics, 1, this.valueC, nextX, 55);
        }
    }

    public final void drawWires(Graphics graphics) {
        graphics.setColor(16315392);
        // Lines join consecutive points, so a one-point polyline draws no line; a mark above 0
        // adds a 9 by 9 frame centred on the last point.
        for (int i = 0; i < this.pointCount; i++) {
            GraphicsUtil.clipToScreen(graphics);
            for (int j = 1; j < this.pointLens[i]; j++) {
                graphics.drawLine(this.pointXs[i][j - 1], this.pointYs[i][j - 1], this.pointXs[i][j], this.pointYs[i][j]);
            }
            byte mark;
            if ((mark = this.pointMarks[i]) > 0) {
                int index = indexForKind(mark);
                short lastX = this.pointXs[i][this.pointLens[i] - 1];
                short lastY = this.pointYs[i][this.pointLens[i] - 1];
                GraphicsUtil.drawImageFrame(graphics, BigMapScene.arrowImage, lastX - 4, lastY - 4, 9, 9, 0, 0, index);
            }
        }
    }

    /**
     * Maps a kind to a frame index: 1 to 0, 2 to 3, 3 to 6, 4 to 5, and anything else to 0.
     */
    private static int indexForKind(int kind) {
        int result = 0;
        if (kind == 1) {
            result = 0;
        } else if (kind == 2) {
            result = 3;
        } else if (kind == 3) {
            result = 6;
        } else if (kind == 4) {
            result = 5;
        }
        return result;
    }
}
