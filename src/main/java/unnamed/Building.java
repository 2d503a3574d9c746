package unnamed;

import com.evrabex.GameLoop;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Overlay effect attached to a unit through create(). It counts down a delay and, when its view is
 * enabled, loads and animates a sprite drawn above the unit.
 */
public final class Building {
    public short level;
    public byte  kind;
    /** Countdown, decreased by the frame delta in {@link #update()}. */
    public int   delay;

    public byte  layer;

    /** Overlay animation, created once both resources are loaded. */
    private SecondarySprite animation;

    /** Unit this overlay is drawn on. */
    private Unit2     owner;

    /** Whether the overlay is shown at all. */
    private boolean   activeView;

    /** Vertical anchor mode of the overlay. */
    private byte      anchor;

    private Image icon;
    private ImageLoader imageLoader;
    private SpriteResource sprite;

    private Building() {}

    private void makeImg() {
        animation    = SecondarySprite.create(sprite, imageLoader);
        animation.setEnabled(true);
    }

    /**
     * Loads/composes the overlay when visible, advances its frame every fourth call while active,
     * and counts the delay down; returns true once the delay has run out.
     */
    public final boolean update() {
        Building self = this;
        if (self.imageLoader == null) {
            String s = new StringBuffer(String.valueOf(self.level)).toString();
            if (self.activeView) {
                self.anchor = StringTable.getInstance().getLevel(self.level);
                // Levels 6 to 8 reuse the shared EffectList resources at index level - 6. All
                // other levels load their own resources named after the level number.
                if (self.level <= 5 || self.level >= 9) {
                    boolean ready       = false;
                    self.imageLoader = new ImageLoader(true, (byte) 17, new StringBuffer(String.valueOf(s)).append(UiMessages.values[0]).toString());
                    self.sprite = new SpriteResource(true, (byte) 16, s);
                    Building loaded = self;
                    loaded.imageLoader.reload();
                    loaded.sprite.ensureLoaded();
                    // When either resource is still loading, animation stays null, and the block
                    // below retries makeImg on every later call.
                    if ((ready   = loaded.imageLoader.isLoaded() && loaded.sprite.isLoaded() ? true : false) != false)
                        self.makeImg();
                } else {
                    self.imageLoader = EffectList.tiles[self.level - 6];
                    self.sprite = EffectList.frames[self.level - 6];
                    self.makeImg();
                }
            }
        }
        if (self.activeView) {
            if (self.animation == null) {
                if (self.imageLoader.isLoaded() && self.sprite.isLoaded())
                    self.makeImg();
            } else {
                self.frameCounter++;
                // The animation steps once every four calls. Resetting the counter to 0 keeps the
                // byte from wrapping.
                if (self.frameCounter % 4 == 0) {
                    self.animation.advance();
                    self.frameCounter = 0;
                }
            }
        }
        // A start delay of 0 returns true on the first call. Otherwise the delay is decremented,
        // may go below zero, and true comes on the following call.
        if (self.delay > 0) {
            self.delay = (int) (self.delay - GameLoop.frameDelta);
            return false;
        }
        return true;
    }
    private byte   frameCounter;

    public static void create(Unit2 owner, short level, int delay, boolean flag, int value, byte layer, byte kind) {
        Building building     = new Building();
        building.owner       = owner;
        building.level         = level;
        building.delay         = delay;
        building.kind          = kind;
        // Level 8 never shows its overlay, whatever the string table says.
        if (level == 8)
            building.activeView = false;
        else
            building.activeView = StringTable.getInstance().isEnabled(level);
        building.layer = layer;
        // Index level - 1, so the level must be at least 1 and within EffectList.images.
        building.icon   = EffectList.images[level - 1];
        boolean added = owner.getEffects2().addItem(building);
        // The slot effect is added only when addItem accepted this building. Its type is level +
        // 3, e.g. level 2 gives slot type 5.
        if (added) {
            byte slotType    = (byte) (building.level + 3);
            EffectSlot slot = new EffectSlot(owner, slotType, false, 0);
            owner.getEffects2().addEffect(slot);
        }
    }

    /** Draws the active overlay relative to the unit's foot point with the selected anchor. */
    public final void draw(Graphics g, int x, int y) {
        if (!activeView || animation == null || !animation.isRunning())
            return;
        short height = owner.getHeight();
        // Any anchor other than 0, 1 or 2 draws nothing. Offsets are measured up from the foot
        // point y: half the height, the full height plus 8, or a quarter of the height.
        switch (anchor) {
            case 0:
                animation.draw(g, x, y - height / 2);
                break;
            case 1:
                animation.draw(g, x, y - height - 8);
                break;
            case 2:
                animation.draw(g, x, y - height / 4);
                break;
        }
    }

    /** Outlines the slot using the caller color and draws the icon just inside it. */
    public final void drawHighlight(Graphics g, int x, int y, int color) {
        g.setColor(color);
        // drawRect covers 11 by 11 pixels, so an icon drawn at +1 sits inside the border.
        g.drawRect(x, y, 10, 10);
        g.drawImage(icon, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
    }

}
