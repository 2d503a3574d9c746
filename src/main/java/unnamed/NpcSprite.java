/*
 * Holds one map NPC decoded from a packet, with its name, label and optional animated sprite, and
 * draws it each frame. read fills the fields in wire order and creates the image and sprite
 * loaders. drawHover runs the proximity check, sets hovered and picks the facing half of the
 * sprite's actions. drawSprite then stacks the body, the label, a quest flag and the press tip
 * upward from the feet, using hovered. updateAnimation advances frameCounter and frameIndex
 * between draws. Quest flag sheets and the press tip image are static and shared by all NPCs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NpcSprite {
    private byte kind;
    private byte direction;
    private String name;
    private byte type;
    private String defaultMessage;
    private byte messageChance;
    private byte messageCount;
    private String[] messages;
    private int height;
    private int level;
    private byte interactFlag;
    private short displayNumber;
    private short labelNumber;
    private ImageLoader nameImage;
    private ImageLoader labelImage;
    private short frameCount;
    private SpriteResource sprite;
    private byte shadowIndex;
    private byte state;
    private byte animTick;
    private byte selectTick;
    private static SpriteSheet questFlags;
    private static SpriteSheet smallQuestFlags;
    /**
     * Loaded once when the class initializes and shared by every NPC.
     */
    private static Image pressTipImage = UiAssets.loadUiImage("npcpresstip");
    private short frameCounter;
    private short frameIndex;
    private long lastPulseTime;
    private short cachedHeight;
    private boolean hovered;
    private int flags;

    public final int getFlags() {
        return this.flags;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setLevel(int i) {
        this.level = i;
    }

    /**
     * The constructor is private, so this is the only way to create an NpcSprite. Dropped reads
     * only skip wire fields, and the order must match the sender.
     */
    public static NpcSprite read(Packet packet) {
        NpcSprite npcSprite = new NpcSprite();
        npcSprite.kind = packet.readByte();
        npcSprite.direction = packet.readByte();
        packet.readInt();
        npcSprite.name = packet.readString();
        packet.readString();
        npcSprite.type = packet.readByte();
        packet.readByte();
        packet.readByte();
        npcSprite.flags = packet.readInt();
        npcSprite.defaultMessage = packet.readString();
        npcSprite.messageChance = packet.readByte();
        npcSprite.messageCount = packet.readByte();
        npcSprite.messages = packet.readStrings(npcSprite.messageCount);
        packet.readShort();
        npcSprite.interactFlag = packet.readByte();
        npcSprite.displayNumber = packet.readShort();
        npcSprite.labelNumber = packet.readShort();
        // The name image is named from labelNumber and the label image from displayNumber, each
        // with the UiMessages.values[0] suffix. UiAssets.questionImage is passed only to the name
        // loader.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(npcSprite.labelNumber);
        stringBuffer.append(UiMessages.values[0]);
        npcSprite.nameImage = new ImageLoader(true, (byte) 4, stringBuffer.toString(), UiAssets.questionImage);
        npcSprite.labelImage = new ImageLoader(true, (byte) 11, new StringBuffer(String.valueOf((int) npcSprite.displayNumber)).append(UiMessages.values[0]).toString(), null);
        npcSprite.frameCount = packet.readShort();
        // sprite stays null when frameCount is 0 or less. Every method that touches sprite checks
        // frameCount > 0 first.
        if (npcSprite.frameCount > 0) {
            npcSprite.sprite = new SpriteResource(true, (byte) 13, new StringBuffer(String.valueOf((int) npcSprite.frameCount)).toString());
        }
        npcSprite.shadowIndex = packet.readByte();
        // State 3 starts the NPC with no quest flag, since drawSprite draws a flag only for states
        // 0 to 2.
        npcSprite.state = (byte) 3;
        npcSprite.frameCounter = (short) 0;
        npcSprite.frameIndex = (short) 0;
        return npcSprite;
    }

    /**
     * The first NPC built loads both flag sheets. getQuestFlags can create the large sheet alone
     * if called earlier, in which case this block does not run and smallQuestFlags stays unset.
     */
    private NpcSprite() {
        if (questFlags == null) {
            // Frame regions within the flag images
            questFlags = new SpriteSheet();
            questFlags.image = UiAssets.loadUiImage("questflag");
            questFlags.regions = new short[][]{new short[]{0, 0, 6, 17}, new short[]{6, 0, 7, 19}, new short[]{0, 19, 9, 16}, new short[]{9, 19, 10, 19}, new short[]{0, 38, 9, 16}, new short[]{9, 38, 10, 19}};
            smallQuestFlags = new SpriteSheet();
            smallQuestFlags.image = UiAssets.loadUiImage("smallquestflag");
            smallQuestFlags.regions = new short[][]{new short[]{0, 0, 1, 7}, new short[]{1, 0, 5, 7}, new short[]{6, 0, 5, 7}};
        }
    }

    public final int getHeight() {
        return this.height;
    }

    public final byte getKind() {
        return this.kind;
    }

    public final byte getDirection() {
        return this.direction;
    }

    /**
     * Must run before drawSprite in the same frame, because it resets hovered and sets it again
     * only when the player overlaps the NPC. It also updates frameIndex for facing.
     */
    public final void drawHover(Graphics graphics, int i, int i2) {
        if (MenuScreen.floatingTextSetting == 1) {
            UiAssets.getShadow().drawRegionFlipped(graphics, i, i2, this.shadowIndex, 3);
        }
        this.hovered = false;
        BattleScene2 player = Battlefield.getInstance().getPlayer();
        // kind and direction act as tile coordinates here: shifted left by 4 they give a 16x16 box
        // in pixels, so kind 5 starts at x 80. Stats refresh on every frame of overlap while
        // interactFlag is 1.
        if (this.level == 1 && player.getBounds().intersects(this.kind << 4, this.direction << 4, 16, 16)) {
            if (this.interactFlag == 1) {
                player.refreshStats();
                if (Battlefield.getInstance().getPartner() != null && Battlefield.getInstance().getPartner().isActive()) {
                    Battlefield.getInstance().getPartner().syncStats();
                }
            }
            this.hovered = true;
            // selectTick cycles 0 to 14, and dividing by 3 shows frames 0 to 4, each for three
            // frames.
            this.selectTick = (byte) ((this.selectTick + 1) % 15);
            UiAssets.drawSelectSprite(graphics, UiAssets.npcSelectImage, this.selectTick / 3, i, i2 - 3);
            if (this.frameCount <= 0) {
                return;
            }
            if (this.sprite.getSprite() != null) {
                short s = this.sprite.getSprite().actionCount;
                if (s > 1) {
                    // Face the half of the actions that points toward the player
                    if ((this.kind << 4) > player.getX()) {
                        // With 4 actions, s/2 is 2. frameIndex 3 becomes 1 when the NPC is right
                        // of the player, and 1 + 2 = 3 when it is not.
                        this.frameIndex = (byte) (this.frameIndex % (s / 2));
                        return;
                    }
                    this.frameIndex = (byte) ((this.frameIndex % (s / 2)) + (s / 2));
                }
            }
        }
    }

    /**
     * i3 is the height drawn at the feet position (i, i2). Everything above it is stacked upward
     * from there.
     */
    public final void drawSprite(Graphics graphics, int i, int i2) {
        int i3;
        short s = this.cachedHeight;
        if (this.frameCount > 0) {
            if (!this.nameImage.isLoaded()) {
                this.nameImage.reload();
                // While the image or the sprite is still loading, a fixed height of 32 keeps the
                // label and flag placed above an empty body.
                i3 = 32;
            } else if (!this.sprite.isLoaded()) {
                this.sprite.ensureLoaded();
                i3 = 32;
            } else {
                // The height of the first frame of action 0 is measured once and cached. A cached
                // 0 means it has not been measured yet.
                s = s == 0 ? this.cachedHeight = (short) this.sprite.getSprite().getFrameBounds(0, 0).height : s;
                this.sprite.drawSprite(graphics, this.nameImage.getImage(), this.frameIndex, this.frameCounter / 2, i, i2);
                i3 = s;
            }
        } else {
            i3 = this.nameImage.drawImage(graphics, i, i2, 33) - 0;
        }
        // Each element above the body leaves a 4-pixel gap. labelTop is what remains after the
        // label image's returned height.
        int nameTop = (i2 - i3) - 4;
        int labelTop = nameTop - (this.labelImage.drawImage(graphics, i, nameTop, 33) - 0);
        int i4 = labelTop - 4;
        if (this.state == 0 || this.state == 1 || this.state == 2) {
            // animTick runs 0 to 7, so animTick / 4 alternates between two frames for four ticks
            // each. State s uses regions 2s and 2s+1: state 2 uses regions 4 and 5. The flag then
            // takes 16 + 4 pixels before the press tip.
            questFlags.drawRegionFlipped(graphics, i, i4 - 9, (this.state << 1) + (this.animTick / 4), 3);
            this.animTick = (byte) ((this.animTick + 1) % 8);
            i4 = (i4 - 16) - 4;
        }
        if (this.hovered && MenuScreen.operationDisplaySetting == 1 && AudioManager.getInstance().getState() == 1) {
            GraphicsUtil.drawImageAligned(graphics, pressTipImage, i, i4, 0, 0, pressTipImage.getWidth(), pressTipImage.getHeight(), 33);
        }
    }

    public final byte getState() {
        return this.state;
    }

    public final void setState(byte b) {
        this.state = b;
    }

    public final String getName() {
        return this.name;
    }

    public final void setHeight(int i) {
        this.height = i;
    }

    /**
     * Advances the animation by one tick. Each frame is held for two ticks (frameCounter / 2).
     * With at least four actions, an even frameIndex idles; every 3000 ms it may switch, if the
     * random draw is above 50, to the next odd action. That action plays through once and then
     * steps back to the even one. Otherwise the current action loops.
     */
    public final void updateAnimation() {
        if (this.frameCount > 0 && this.sprite.isLoaded()) {
            if (this.sprite.getSprite().actionCount >= 4) {
                if (this.frameIndex % 2 != 0) {
                    this.frameCounter = (short) (this.frameCounter + 1);
                    if ((this.frameCounter / 2) < this.sprite.getSprite().actions[this.frameIndex].length) {
                        return;
                    }
                    this.frameCounter = (short) 0;
                    this.frameIndex = (short) (this.frameIndex - 1);
                    return;
                } else if (System.currentTimeMillis() - this.lastPulseTime >= 3000) {
                    this.lastPulseTime = System.currentTimeMillis();
                    if (Utils.randomBelow(100) > 50) {
                        this.frameCounter = (short) 0;
                        this.frameIndex = (short) (this.frameIndex + 1);
                        return;
                    }
                }
            }
            this.frameCounter = (short) (this.frameCounter + 1);
            if ((this.frameCounter / 2) >= this.sprite.getSprite().actions[this.frameIndex].length) {
                this.frameCounter = (short) 0;
            }
        }
    }

    public final ImageLoader getLabel() {
        return this.labelImage;
    }

    /**
     * Creates only the large flag sheet when needed. Unlike the constructor, it leaves
     * smallQuestFlags untouched.
     */
    public static SpriteSheet getQuestFlags() {
        if (questFlags == null) {
            questFlags = new SpriteSheet();
            questFlags.image = UiAssets.loadUiImage("questflag");
            questFlags.regions = new short[][]{new short[]{0, 0, 6, 17}, new short[]{6, 0, 7, 19}, new short[]{0, 19, 9, 16}, new short[]{9, 19, 10, 19}, new short[]{0, 38, 9, 16}, new short[]{9, 38, 10, 19}};
        }
        return questFlags;
    }

    public static SpriteSheet getSmallQuestFlags() {
        return smallQuestFlags;
    }

    /**
     * Returns the default message when there are no extra messages, or when messageChance is not
     * above the random draw. Otherwise it picks one extra message at random.
     */
    public final String pickMessage() {
        if (this.messageCount == 0 || this.messageChance <= Utils.randomBelow(100)) {
            return this.defaultMessage;
        }
        return this.messages[Utils.randomBelow(this.messageCount)];
    }

    public final byte getType() {
        return this.type;
    }
}
