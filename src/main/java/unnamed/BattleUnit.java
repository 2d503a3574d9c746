/*
 * BattleUnit is a map-placed fighter driven by a MonsterAi, PathFollower, SlotManager and
 * EffectList that the constructor builds around it. loadUnit places it on a level marker and
 * stores that spot as the AI home. setup binds an ItemTemplate, building the sprite model, layout,
 * zones, stance and activation from the marker flag; endAction reuses both by returning home and
 * re-running setup. Each frame, update either resets the unit while off screen or runs the state
 * machine, effect ticks, death handling and blinking. onKey spawns Enemy objects and enters state
 * 5, sendState reports position over the connection, and three paint passes draw body, shadow and
 * HUD.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleUnit extends Unit2 {
    private int level;
    private short weaponId;
    private int unitId;
    private ItemTemplate unitData;
    /**
     * Indexed by the template's bar index, so that index must be 0, 1 or 2.
     */
    public static short[] barWidths = {55, 40, 30};
    private boolean blinking;
    private byte blinkTimer;
    private boolean blinkVisible;
    private boolean ready;
    /**
     * Added to by addMoveCount, zeroed while off screen and by resetMoveCount, and sent as the
     * last int in sendState.
     */
    private int moveCount;
    /**
     * Zero until primary falls to zero; it then holds a snapshot of the effect count, and the unit
     * is removed once the count drops below it. A snapshot of zero leaves it at zero, so the zero
     * check repeats next frame.
     */
    private int turnTimer = 0;
    /**
     * Frame of the flash sprite drawn in paint while dirty is set.
     */
    private int flashFrame;

    public BattleUnit() {
        this.pathFollower = new PathFollower(this);
        this.monsterAi = new MonsterAi(this, this, this.pathFollower);
        this.slotManager = new SlotManager(this);
        this.effectList = new EffectList(this);
    }

    /**
     * Marker coordinates are tiles, shifted left 4 into pixels (tile 3 becomes 48). The same point
     * becomes the AI home that endAction returns to. unitId must index the level's marker arrays.
     */
    public final void loadUnit(int unitId) {
        this.unitId = unitId;
        setFacing((byte) 1);
        Level sprites = GameMap.getInstance().getSprites();
        setX((short) (sprites.getMarkerX()[unitId] << 4));
        setY((short) (sprites.getMarkerY()[unitId] << 4));
        this.monsterAi.setHomeX(this.x);
        this.monsterAi.setHomeY(this.y);
        this.level = sprites.getMarkerValues()[unitId];
        this.weaponId = SecondarySprite.scaleHeight(sprites.getMarkerIds()[unitId]);
        setTargetId((short) -1);
    }

    /**
     * Needs the helpers made in the constructor. Kind 3 gets no slot items, and the template
     * stance is inverted: 0 becomes AI stance 1 and any other value becomes 0.
     */
    public final void setup(ItemTemplate itemTemplate, int unitId) {
        this.unitData = itemTemplate;
        this.ready = this.unitData.isEnabled();
        if (this.unitData.getKind() == 3) {
            this.slotManager.setItems((MonsterInfo2[]) null);
        } else {
            this.slotManager.setItems(this.unitData.getItems());
        }
        this.monsterAi.initZones(this.unitData.getHomeZone(), this.unitData.getGuardZone(), this.unitData.getLeashZone(), this.unitData.getSeekZone(), this.unitData.getWanderZone());
        if (this.unitData.getStance() == 0) {
            this.monsterAi.setStance((byte) 1);
        } else {
            this.monsterAi.setStance((byte) 0);
        }
        setTargetId((short) -1);
        this.world = SpriteFrame2.parseFromReader(itemTemplate);
        this.monsterAi.idle();
        addPrimary(itemTemplate.getMaxValue());
        moveCount = 0; // 初始化移动计数
        addSecondary(itemTemplate.getSecondaryValue());
        SecondarySprite build = SecondarySprite.create(itemTemplate.getSpriteSheet(), itemTemplate.getSubImage());
        setModel(build);
        this.layer = build.buildLayout();
        setWidth(this.layer.getWidth());
        // Height comes from frame 0 of the sprite sheet, while width comes from the built layout.
        setHeight((short) itemTemplate.getSpriteSheet().getSprite().getBounds(0).height);
        Level sprites = GameMap.getInstance().getSprites();
        // Marker flag 1 leaves the unit inactive and hidden.
        if (sprites.getMarkerFlags()[unitId] == 1) {
            setActive(false);
            setVisible(false);
            return;
        }
        setActive(true);
        setVisible(true);
    }

    /**
     * Off screen, the unit drops all effects, passes its max value to addPrimary and zeroes
     * moveCount. Nothing else runs in that case, including death and blink handling.
     */
    public final void update() {
        if (!this.onScreen) {
            this.effectList.clearItems();
            this.effectList.clearBuffs();
            this.effectList.clearAllSkills();
            addPrimary(this.unitData.getMaxValue());
            moveCount = 0; // 重置移动计数
        } else {
            // The state machine and active2 animation run only when refreshReady() is false and
            // the unit is visible; buff ticks, death handling and blinking run either way.
            if (!refreshReady() && isVisible()) {
                this.slotManager.updateAll();
                this.monsterAi.update();
                if (!isActive2()) {
                    switch (this.state) {
                        // Idle: keeps pose 0 and advances one frame whenever counter is a multiple
                        // of the frame interval minus 8, so interval 12 advances every 4th tick.
                        // The interval must differ from 8, or the modulo divides by zero.
                        case -1:
                            if (this.model.getAction() != 0) {
                                ((SecondarySprite) this.model).applyPose((byte) 0, this.action);
                            }
                            int disturbance = this.world.getFrameInterval();
                            this.counter++;
                            if (this.counter % (disturbance - 8) == 0) {
                                this.model.advance();
                                break;
                            }
                            break;
                        // Moving states: on each input-ready tick the tactic is refreshed. Every
                        // (interval - 8) ticks a step is sent, the frame advances and counter
                        // restarts at 0.
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            updateInputFlags();
                            if (this.canInput) {
                                this.counter++;
                                int disturbanceInterval = this.world.getFrameInterval();
                                int disturbanceInterval2 = disturbanceInterval - 8;
                                this.monsterAi.setTactic(this.world.getSpeed());
                                if (this.state == 0) {
                                    setAction((byte) 1);
                                } else if (this.state == 2) {
                                    setAction((byte) 0);
                                }
                                if (this.counter % disturbanceInterval2 == 0) {
                                    sendCommand(this.monsterAi.getTactic());
                                    this.model.advance();
                                    this.counter = 0;
                                }
                                // Horizontal states (0, 2) reapply walk pose 1 when either the
                                // pose or its variant differs from action. Vertical states (1, 3)
                                // reapply it only when the pose is not 1.
                                byte b = this.model.getAction();
                                if (this.state != 3 && this.state != 1) {
                                    if (this.state == 0 || this.state == 2) {
                                        if (this.model.getAction() != 1) {
                                            ((SecondarySprite) this.model).applyPose((byte) 1, this.action);
                                            break;
                                        } else if (this.action != ((SecondarySprite) this.model).getVariant()) {
                                            ((SecondarySprite) this.model).applyPose((byte) 1, this.action);
                                            break;
                                        }
                                    }
                                } else if (b != 1) {
                                    ((SecondarySprite) this.model).applyPose((byte) 1, this.action);
                                }
                            }
                            break;
                        // Attack state: runs until the frame wraps from nonzero back to 0, then
                        // returns to idle state -1 with model action 1.
                        case 5:
                            int frameIndex = this.model.getFrame();
                            applyDelayA(this.world.getOriginX());
                            if (frameIndex != 0 && this.model.getFrame() == 0) {
                                this.model.setAction((byte) 1);
                                setState((byte) -1);
                                break;
                            }
                            break;
                    }
                }
                updateTimers();
                this.effectList.tickItems();
                // The active2 animation advances until the frame equals the frame count, then
                // restores idle pose 0 unless pose 2 is showing.
                if (this.active2) {
                    this.model.advance();
                    int frameCount = this.model.getFrameCount();
                    if (this.model.getFrame() == frameCount) {
                        this.active2 = false;
                        if (this.model.getAction() != 2) {
                            ((SecondarySprite) this.model).applyPose((byte) 0, this.action);
                        }
                    }
                }
            }
            this.effectList.tickBuffs();
            // When primary reaches zero, the unit is marked ready, primary is clamped to 0 and the
            // effect count is recorded.
            if (turnTimer == 0) {
                if (primary.get() <= 0) {
                    setReady(true);
                    primary.set(0);
                    turnTimer = this.effectList.getCount();
                }
            } else {
                // This local shadows the field; the field moveCount is not touched here.
                int moveCount;
                if ((moveCount = this.effectList.getCount()) < turnTimer) {
                    turnTimer = 0;
                    // 清除所有buff和item效果
                    this.effectList.clearBuffs();
                    this.effectList.clearAllSkills();
                    this.effectList.clearItems();
                    // Before removal, a partner targeting this unit goes home. So does the player,
                    // if it is in transition, targets this uid and its own uid has no living unit
                    // on the battlefield.
                    Actor2 partner = Battlefield.getInstance().getPartner();
                    short uid = getUid();
                    if (partner != null && partner.getTargetId() == uid) {
                        partner.getMover().returnHome();
                    }
                    BattleScene2 player = Battlefield.getInstance().getPlayer();
                    Actor2 p = player;
                    if (player.getInTransition() && p.getTargetId() == uid && !Battlefield.getInstance().hasLivingUnitWithId(p.getUid())) {
                        p.getMover().returnHome();
                    }
                    Battlefield.getInstance().removeUnitsById(getUid());
                }
            }
            // A blink lasts 12 ticks, flipping visibility at ticks 3, 6, 9 and 12. Tick 12 then
            // forces it hidden, deactivates the unit and stops blinking.
            if (this.blinking) {
                this.blinkTimer = (byte) (this.blinkTimer + 1);
                if (this.blinkTimer % 3 == 0) {
                    this.blinkVisible = !this.blinkVisible;
                }
                if (this.blinkTimer == 12) {
                    this.blinkVisible = false;
                    setActive(false);
                    this.blinkTimer = (byte) 0;
                    this.blinking = false;
                }
            }
        }
    }

    /**
     * Packet command 0 carries, in order: state byte, marker x and y bytes, tile x and y bytes,
     * weapon short, template max int and moveCount int. Tiles are pixels shifted right 4, e.g. x
     * 200 gives 12. Values are cast to byte, so tiles above 127 come out negative.
     */
    public final void sendState(byte state) {
        int[] markerPosition = GameMap.getInstance().getSprites().getMarkerPosition(this.unitId);
        Connection2 objectState = PacketRouter.getObjectState();
        byte markerX = (byte) markerPosition[0];
        byte markerY = (byte) markerPosition[1];
        byte tileX = (byte) (this.x >> 4);
        byte tileY = (byte) (this.y >> 4);
        short weapon = this.weaponId;
        int maxValue = this.unitData.getMaxValue();
        int moves = this.moveCount;
        int sentMax = maxValue;
        short sentWeapon = weapon;
        byte sentTileY = tileY;
        byte sentTileX = tileX;
        byte sentMarkerY = markerY;
        byte sentMarkerX = markerX;
        byte sentState = state;
        Connection2 connection = objectState;
        Packet packet;
        (packet = new Packet()).setCommand(0);
        packet.writeByte(sentState);
        packet.writeByte(sentMarkerX);
        packet.writeByte(sentMarkerY);
        packet.writeByte(sentTileX);
        packet.writeByte(sentTileY);
        packet.writeShort(sentWeapon);
        packet.writeInt(sentMax);
        packet.writeInt(moves);
        connection.send(packet);
    }

    /**
     * State 5 is entered only from another state while the model is not in pose 2. The unit then
     * faces its target (action 1 when it stands right of it, else 0), shows pose 2 and puts the AI
     * in state 2. getCell must return an actor for the current target id. Other states are stored
     * as given, without Actor2's action mapping.
     */
    public final void setState(byte state) {
        if (state == 5) {
            byte b;
            if (this.state != 5 && (b = this.model.getAction()) != 2) {
                this.state = state;
                Actor2 actor2 = Battlefield.getInstance().getCell(getTargetId());
                setAction(getX() > actor2.getX() ? (byte) 1 : (byte) 0);
                ((SecondarySprite) this.model).applyPose((byte) 2, this.action);
                this.monsterAi.setState((byte) 2);
            }
        } else {
            this.state = state;
        }
    }

    public final void paintOverlay(Graphics g) {
        this.unitData.drawShadow(g, this.screenX, this.screenY);
    }

    public final void paint(Graphics g) {
        // The body is skipped during the hidden phases of a blink.
        if (this.model != null && isActive() && (!this.blinking || this.blinkVisible)) {
            SecondarySprite sprites;
            ((sprites = (SecondarySprite) this.model)).draw(g, this.screenX, this.screenY);
        }
        // While active2 is set, draws rage hit frames 0 to 2 at mid-height, one per paint, counted
        // by resetTimer.
        if (this.active2 && this.resetTimer < 3) {
            UiAssets.drawRageHit(g, this.resetTimer, this.screenX, this.screenY - this.height / 2);
            this.resetTimer++;
        }
        // Each paint shows the next flash frame; with 6 frames in action 0, frames 0 to 4 are
        // drawn before dirty clears and the frame resets to 0.
        if (this.dirty) {
            Sprite.drawAt(g, UiAssets.yasuiSprite, 0, this.flashFrame, this.screenX, this.screenY);
            this.flashFrame++;
            int index;
            if ((index = UiAssets.yasuiSprite.actions[0].length) <= this.flashFrame + 1) {
                this.dirty = false;
                this.flashFrame = 0;
            }
        }
    }

    /**
     * The bar sits 11 pixels above the sprite top, centred on screenX. Its colour comes from three
     * bands: above half of max, below a third, else the middle band. Fill is (width - 2) * primary
     * / max, e.g. width 55, primary 45, max 90 gives 26.
     */
    public final void paintHud(Graphics g) {
        int hudTop = this.screenY - getHeight() - 11;
        short hudWidth = barWidths[this.unitData.getBarIndex()];
        int hudLeft = this.screenX - hudWidth / 2;
        // Clip is reset to the full back area so the bar is not cut by a clip left from earlier
        // drawing.
        g.setClip(0, 0, GameConfig.backRect.width, GameConfig.screenHeight);
        if (this.primary.get() > this.unitData.getMaxValue() / 2) {
            g.setColor(65280);
        } else if (this.primary.get() < this.unitData.getMaxValue() / 3) {
            g.setColor(16711680);
        } else {
            g.setColor(16776960);
        }
        g.fillRect(hudLeft + 1, hudTop, (int) (((hudWidth - 2) * this.primary.get()) / this.unitData.getMaxValue()), 4);
        g.setColor(8449);
        g.drawLine(hudLeft + 1, hudTop, (hudLeft + hudWidth) - 1, hudTop);
        g.drawLine(hudLeft, hudTop + 1, hudLeft, hudTop + 3);
        g.drawLine(hudLeft + hudWidth, hudTop + 1, hudLeft + hudWidth, hudTop + 3);
        g.drawLine(hudLeft + 1, hudTop + 4, (hudLeft + hudWidth) - 1, hudTop + 4);
        UiRenderer.drawNumber(g, 6, this.unitData.getHudValue(), (this.screenX + (hudWidth / 2)) + 3, hudTop - 2);
        int i;
        this.unitData.getMainImage().drawImage(g, this.screenX, i = hudTop - 3, 33);
        if (this.effectList.getCount() > 0) {
            this.effectList.drawBuffs(g, this.screenX, this.screenY - 32);
        }
        if (this.effectList.getItemCount() > 0) {
            this.effectList.drawItems(g, this.screenX, this.screenY);
            this.effectList.drawItemIcons(g, (this.screenX + (hudWidth / 2)) + 5, i - 2);
        }
    }

    /**
     * Both keys act only when updateInputFlags leaves movable set. Key 8 spawns without a slot
     * unless already in state 5. Key 99 uses the active slot and returns when there is none. On a
     * successful spawn it seeds maxTime from the slot owner's cost if still 0, then resets the
     * cooldown.
     */
    public final void onKey(int key) {
        updateInputFlags();
        if (this.movable) {
            if (key == 8) {
                if (this.state != 5) {
                    byte action = getAction();
                    Enemy.spawn(this, this.unitData.getHudValue(), action);
                    setState((byte) 5);
                    this.needsRedraw = true;
                }
            } else if (key == 99 && this.model.getAction() != 2) {
                Cooldown activeSlot;
                if ((activeSlot = this.slotManager.getActiveSlot()) == null) {
                    return;
                }
                MonsterInfo2 info = activeSlot.owner;
                byte action = getAction();
                if (Enemy.spawnFrom(info, this, this.unitData.getHudValue(), action)) {
                    if (activeSlot.maxTime == 0) {
                        activeSlot.maxTime = info.cost;
                    }
                    activeSlot.reset();
                    setState((byte) 5);
                    this.needsRedraw = true;
                }
            }
        }
    }

    public final int getLevel() {
        return this.level;
    }

    /**
     * Returns to the AI home, takes a new weapon id, clears the marker flag and re-runs setup, so
     * loadUnit must already have set unitId and the home. Kind 3 templates are re-enabled with a
     * rebuilt layout. The player's target is cleared if it was this unit.
     */
    public final void endAction(short s) {
        this.dirty = false;
        this.x = (short) this.monsterAi.getHomeX();
        this.y = (short) this.monsterAi.getHomeY();
        this.weaponId = SecondarySprite.scaleHeight(s);
        GameMap.getInstance().getSprites().clearMarkerFlag(this.unitId, (byte) 0);
        setup(this.unitData, this.unitId);
        if (this.unitData.getKind() == 3) {
            this.unitData.setEnabled(true);
            setLayer(this.model.buildLayout());
        }
        setTargetId((short) -1);
        if (Battlefield.getInstance().getPlayer().getTargetId() == getUid()) {
            Battlefield.getInstance().getPlayer().setTargetId((short) -1);
        }
        this.monsterAi.idle();
        setReady(false);
        this.needsRedraw = false;
        resetHold();
    }

    public final ItemTemplate getUnitData() {
        return this.unitData;
    }

    public final int getUnitId() {
        return this.unitId;
    }

    /**
     * Drops unitData and world, so setup must run again before update, paintOverlay or paintHud,
     * which use them.
     */
    public final void reset() {
        this.active = false;
        this.visible = false;
        this.blinkVisible = false;
        this.blinking = false;
        this.ready = false;
        this.dirty = false;
        this.active2 = false;
        this.needsRedraw = false;
        resetHold();
        this.effectList.clearBuffs();
        this.effectList.clearAllSkills();
        this.effectList.clearItems();
        this.unitData = null;
        this.world = null;
    }

    /**
     * Restarts the blink at tick 0 in the hidden phase.
     */
    public final void startBlink(boolean flag) {
        if ((this.blinking = true) && this.blinking) {
            this.blinkTimer = (byte) 0;
            this.blinkVisible = false;
        }
    }

    /**
     * Sets level from the template id, replacing the marker value that loadUnit stored.
     */
    public final void assignUnit(ItemTemplate unitData) {
        this.unitData = unitData;
        this.level = this.unitData.getId();
    }

    public final boolean isReady() {
        return this.ready;
    }

    /**
     * While the AI is in state 0, the direction is forced to 1.
     */
    public final void sendCommand(byte tactic) {
        if (this.monsterAi.getState() == 0) {
            tactic = 1;
        }
        this.pathFollower.stepInDirection(tactic);
    }

    public final void resetMoveCount(int moveCount) {
        this.moveCount = 0;
    }

    public final void addMoveCount(int moveCount) {
        this.moveCount += moveCount;
    }
}
