/*
 * Draws and animates a map NPC backed by a shop entry, using a hero-style avatar. update plays a
 * random idle animation or walks along a path; paintOverlay decides which NPC is focused, either
 * by the player touching its box or by its profile matching the currently selected unit. The
 * static focused flag and focusedInfo are shared by all instances: once one NPC claims focus, the
 * others skip the check. paintHud reads focusedThisFrame set by paintOverlay, so overlay must be
 * painted before the HUD for the key hint to appear.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NpcSprite2 extends Actor2 {
    private ShopEntry info;
    private short cooldown;
    public static boolean focused;
    public static ShopEntry focusedInfo;
    private static SpriteSheet focusSprite = new SpriteSheet();
    private static SpriteSheet relationSprite;
    private boolean nameHighlighted;
    private byte focusFrame;
    private boolean focusedThisFrame;

    static {
        // Each region row is four numbers; paintHud reads the third as a width and the fourth as a
        // height.
        short[][] focusRegions = new short[][]{{0, 13, 7, 10}, {8, 13, 7, 10}, {16, 13, 7, 10}, {39, 13, 7, 10}, {24, 13, 7, 10}, {31, 13, 8, 10}, {0, 0, 7, 13}, {7, 0, 7, 13}, {15, 0, 55, 14}};
        NpcSprite2.focusSprite.regions = focusRegions;
        NpcSprite2.focusSprite.image = UiAssets.loadUiImage("mirrorfocus");
        NpcSprite2.relationSprite = new SpriteSheet();
        short[][] relationRegions = new short[][]{{15, 0, 13, 13}, {0, 0, 15, 16}};
        NpcSprite2.relationSprite.regions = relationRegions;
        NpcSprite2.relationSprite.image = UiAssets.loadUiImage("relation");
    }

    public NpcSprite2() {
        super();
        this.setFacing(((byte)5));
        this.pathFollower = new PathFollower(this);
        // No partner is passed to the AI.
        this.monsterAi = new MonsterAi(this, null, this.pathFollower);
        this.model = new HeroAvatar();
    }

    public final void setInfo(ShopEntry info) {
        this.info = info;
    }

    /**
     * The shadow depends only on the floating-text setting; the focus check runs every frame, even
     * without it.
     */
    public final void paintOverlay(Graphics graphics) {
        if(MenuScreen.floatingTextSetting == 1) {
            UiAssets.getShadow().drawRegionFlipped(graphics, this.screenX, this.screenY, 1, 3);
        }

        this.focusedThisFrame = false;
        if(!NpcSprite2.focused) {
            this.nameHighlighted = false;
            if(AudioManager.getInstance().getState() == 1) {
                Rect hitRect = Battlefield.getInstance().getPlayer().getBounds();
                // The NPC's hit box is 24 by 32 pixels, centred on its x and standing above its y;
                // focus also needs MenuScreen.indexOfValue(5) to be found.
                if(hitRect.intersects(this.getX() - 12, this.getY() - 32, 24, 32) && MenuScreen.indexOfValue(5) != -1) {
                    NpcSprite2.focused = true;
                }
            }
            else if(UnitSwitchScreen.getCurrentUnit() != null && UnitSwitchScreen.getCurrentUnit().profile.id == this.info.profile.id) {
                NpcSprite2.focused = true;
            }

            if(NpcSprite2.focused) {
                this.focusedThisFrame = true;
                NpcSprite2.focusedInfo = this.info;
                // focusFrame cycles 0 to 14, so each of the five select-sprite frames shows for
                // three paints.
                this.focusFrame = ((byte)((this.focusFrame + 1) % 15));
                int frame = this.focusFrame / 3;
                UiAssets.drawSelectSprite(graphics, UiAssets.npcSelectImage, frame, this.screenX, this.screenY - 3);
                this.nameHighlighted = true;
            }
        }
    }

    public final void paint(Graphics graphics) {
        ((HeroAvatar)this.model).paintHero(graphics, this.screenX, this.screenY);
    }

    /**
     * Reaching the end of the path switches to idle before the state is handled.
     */
    public final void update() {
        if(this.pathFollower.followPath()) {
            this.setState(((byte)-1));
        }

        switch(this.state) {
            case -1: {
                HeroAvatar avatar = (HeroAvatar)this.model;
                // A change to the idle action uses up the tick, so animation starts on the next
                // one.
                if(avatar.getAction() != 0) {
                    avatar.setAction(((byte)0));
                    return;
                }

                if(this.cooldown > 0) {
                    --this.cooldown;
                }

                // idle animation plays at random, with a pause after each full cycle
                if(this.cooldown == 0 && Utils.randomBelow(2) == 0) {
                    this.model.advance();
                    if(this.model.getFrame() == 0) {
                        // The cooldown is set when the frame wraps back to 0, pausing the idle
                        // animation for 80 update ticks.
                        this.cooldown = 80;
                    }
                }

                break;
            }
            case 0:
            case 1:
            case 2:
            case 3: {
                // Walking states re-apply pose 2 when the action is not 2, or when the direction
                // is wrong for states 0 and 2, then step in the fixed direction 5 and advance one
                // frame each tick.
                HeroAvatar avatar = (HeroAvatar)this.model;
                if(this.model.getAction() != 2) {
                    avatar.applyPose(((byte)2), this.action);
                }

                if(this.state == 0) {
                    if(avatar.getDirection() != 1) {
                        avatar.applyPose(((byte)2), this.action);
                    }
                }
                else if(this.state == 2 && avatar.getDirection() != 0) {
                    avatar.applyPose(((byte)2), this.action);
                }

                Battlefield.getInstance();
                int direction = 5;
                this.pathFollower.stepInDirection(((byte)direction));
                avatar.advance();
                return;
            }
            default:
                break;
        }
    }

    /**
     * Elements stack upward from 48 pixels above the feet: the name 20 pixels higher when names
     * are shown, the relation icon above that, and the key hint on top.
     */
    public final void paintHud(Graphics graphics) {
        int textY = this.screenY - 48;
        if(MenuScreen.characterNameSetting == 1) {
            textY -= 20;
            GraphicsUtil.clipToScreen(graphics);
            if(this.info != null && this.info.profile != null && this.info.profile.name != null) {
                if(this.info.profile.highlight == 1) {
                    // Highlighted profiles use a different colour pair and put the prompt sprite
                    // just left of the centred name.
                    UiRenderer.drawOutlinedText(graphics, this.info.profile.name, this.nameHighlighted ? 1 : 0, this.screenX, textY, 16711680, 5314583, 17);
                    UiAssets.roundPromptSprite.drawRegionFlipped(graphics, this.screenX - Utils.textWidth(this.info.profile.name, Utils.font) / 2 - 1, textY + 1, 0, 24);
                }
                else {
                    UiRenderer.drawOutlinedText(graphics, this.info.profile.name, this.nameHighlighted ? 1 : 0, this.screenX, textY, 13434777, 153, 17);
                }
            }
        }

        if(this.info != null && this.info.profile != null) {
            byte relation = this.info.profile.flagH;
            if(relation > 0) {
                // Relation 1 uses region 0; any higher value uses region 1. textY rises by that
                // region's height so the icon sits on top.
                int region = relation == 1 ? 0 : 1;
                textY -= NpcSprite2.relationSprite.regions[region][3];
                NpcSprite2.relationSprite.drawRegionFlipped(graphics, this.screenX, textY, region, 17);
            }
        }

        // Shown only on the NPC that took focus this frame; the hint is region 6, then the key
        // glyph from indexOfValue(5), then region 8 one pixel past that glyph's width, then region
        // 7 37 pixels further.
        if(this.focusedThisFrame && MenuScreen.operationDisplaySetting == 1 && MenuScreen.indexOfValue(5) != -1) {
            int hintX = this.screenX - 30;
            int hintY = textY - (Utils.fontHeight - 1);
            NpcSprite2.focusSprite.drawRegion(graphics, hintX, hintY, 6);
            hintX += 8;
            int keyRegion = MenuScreen.indexOfValue(5);
            NpcSprite2.focusSprite.drawRegion(graphics, hintX, hintY, keyRegion);
            int labelX = hintX + (NpcSprite2.focusSprite.regions[keyRegion][2] + 1);
            NpcSprite2.focusSprite.drawRegion(graphics, labelX, hintY, 8);
            labelX += 37;
            NpcSprite2.focusSprite.drawRegion(graphics, labelX, hintY, 7);
        }
    }

    /**
     * Releases the avatar images and drops the shop entry; getInfo returns null afterwards.
     */
    public final void reset() {
        HeroAvatar avatar = (HeroAvatar)this.model;
        avatar.releaseImages();
        this.info = null;
    }

    public final ShopEntry getInfo() {
        return this.info;
    }
}
