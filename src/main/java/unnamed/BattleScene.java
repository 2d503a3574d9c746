/*
 * Controls the player's battle partner: it follows the player, runs an AI and attack cooldown
 * slots, auto-drinks potions, and draws itself with health and mana bars. setHero starts loading
 * the job-class sprite assets, and the sprite model is built lazily by setHero or later by update2
 * once isReady reports both loaders done; enterMap then fills health and mana. update2 is the
 * per-tick driver: potion checks, animation, movement by state, timers, and the defeat check in
 * isBlocked. Defeat sets hero.elementType to 1, which makes update2 return early until resetState
 * sets it back to 0.
 */
package unnamed;

import com.evrabex.GameLoop;
import javax.microedition.lcdui.Graphics;

public final class BattleScene extends Unit2 {
    private Hero hero;
    private ImageLoader imageLoader;
    private SpriteResource spriteLevel;

    /**
     * Passes this object as both of MonsterAi's first two arguments, registers it as the field's
     * partner, then copies the player's map and screen position so the partner appears on top of
     * the player; target id -1 means no target.
     */
    public BattleScene() {
        this.pathFollower = new PathFollower(this);
        this.monsterAi = new MonsterAi(this, this, this.pathFollower);
        this.slotManager = new SlotManager(this);
        this.facing = (byte)3;
        Battlefield.getInstance().replacePartner(this);
        this.effectList = new EffectList(this);
        Actor2 player = Battlefield.getInstance().getPlayer();
        this.setX(player.x);
        this.setY(player.y);
        this.setScreenX(player.screenX);
        this.setScreenY(player.screenY);
        this.setTargetId(((short)-1));
    }

    public final Unit createInfo() { // the partner's own figures (SlotManager, MonsterAi read them through Unit2)
        return this.hero;
    }

    /**
     * Re-anchors the AI home to the player's current position, clears the redraw, hold and
     * auto-repeat flags, and runs one AI step.
     */
    public final void update() {
        this.applyBarLimits();
        this.needsRedraw = false;
        this.resetHold();
        this.setAutoRepeat(false);
        this.monsterAi.update();
    }

    /**
     * Copies only position; targets, effects and stats are left as they are.
     */
    public final void loadConfig() {
        Actor2 player = Battlefield.getInstance().getPlayer();
        this.setX(player.x);
        this.setY(player.y);
        this.setScreenX(player.screenX);
        this.setScreenY(player.screenY);
    }

    /**
     * Used when the model first becomes available: snaps to the player, drops the target and every
     * buff, skill and item effect, then refills health and mana from the hero's maxima. The
     * partner is made active only when elementType is 0 and grade is 1; every other combination
     * leaves it inactive.
     */
    public final void enterMap() {
        this.loadConfig();
        this.setTargetId(((short)-1));
        this.effectList.clearBuffs();
        this.effectList.clearAllSkills();
        this.effectList.clearItems();
        if(this.hero.elementType == 0) {
            if(this.hero.getGrade() == 1) {
                this.setActive(true);
            }
            else {
                this.setActive(false);
            }
        }
        else {
            this.setActive(false);
        }

        this.monsterAi.idle();
        this.world.setTotalA(this.hero.getMaxHp());
        this.world.setTotalC(this.hero.getMaxMp());
        this.addPrimary(this.hero.getMaxHp());
        this.addSecondary(this.hero.getMaxMp());
        // The world totals were set from max HP just above, so this branch only does anything when
        // max HP itself reads 0.
        if(this.hero.elementType == 0) {
            if(this.world.getTotalA() == 0) {
                this.world.setTotalA(this.hero.getMaxHp());
                this.world.setTotalC(this.hero.getMaxMp());
            }
        }
    }

    /**
     * Despite the name, this only moves the AI's home point to the player's position; update calls
     * it every tick so the partner keeps trailing the player.
     */
    public final void applyBarLimits() {
        Actor2 player = Battlefield.getInstance().getPlayer();
        this.monsterAi.setHomeX(player.x);
        this.monsterAi.setHomeY(player.y);
    }

    /**
     * The state is stored even before a model exists; only state 5 (attacking) changes the pose,
     * and it does nothing when the model's action is already 2.
     */
    public final void setState(byte state) {
        this.state = state;
        if(this.model == null) {
            return;
        }

        byte action = this.model.getAction();
        if(state != 5) {
            return;
        }

        // face the current target while attacking
        Actor2 target = Battlefield.getInstance().getCell(this.getTargetId());
        // Target to the left: pose direction 1 and return without touching the stored action;
        // target at the same x or to the right: direction 0 and stored action 1.
        if(this.getX() > target.getX()) {
            if(action != 2) {
                ((SpriteActor)this.model).applyPose(((byte)2), ((byte)1));
                return;
            }
        }
        else if(action != 2) {
            ((SpriteActor)this.model).applyPose(((byte)2), ((byte)0));
            this.setAction(((byte)1));
        }
    }

    /**
     * Key 8 always attacks with the default attack; key 99 tries the active cooldown slot's skill
     * first. Each successful attack sets state 5 and requests a redraw; nothing happens unless
     * updateInputFlags leaves the unit movable.
     */
    public final void onKey(int key) {
        this.updateInputFlags();
        if(this.movable) {
            if(key == 8) {
                byte side = this.monsterAi.getTargetSide();
                // With equipment the attack always spawns; without it, it needs skill template A
                // to initialise and spawn, otherwise the key press is ignored.
                if(!this.hero.getEquipment().isEmpty()) {
                    Enemy.spawn(this, this.hero.level, side);
                    this.setState(((byte)5));
                    this.needsRedraw = true;
                    return;
                }

                if(SkillManager.getTemplateA().init() && Enemy.spawnFrom(SkillManager.getTemplateA(), this, this.hero.level, side)) {
                    this.setState(((byte)5));
                    this.needsRedraw = true;
                }
            }
            else if(key == 99) {
                Cooldown slot = this.slotManager.getActiveSlot();
                MonsterInfo2 info = slot.owner;
                int secondary = this.getSecondaryCount();
                // The slot's owner tag is the mana cost. Example: 50 mana and a tag of 20 passes
                // 30 to addSecondary, then copies the new count into the world's mana total.
                if(secondary >= slot.owner.tag) {
                    byte side = this.monsterAi.getTargetSide();
                    if(Enemy.spawnFrom(info, this, this.hero.level, side)) {
                        // A zero maxTime is filled from the skill's cost before reset starts the
                        // cooldown.
                        if(slot.maxTime == 0) {
                            slot.maxTime = info.cost;
                        }

                        this.addSecondary(secondary - slot.owner.tag);
                        this.world.setTotalC(this.getSecondaryCount());
                        slot.reset();
                        this.setState(((byte)5));
                        this.needsRedraw = true;
                    }
                }
                else {
                    // Not enough mana for the slot skill: falls back to the same default attack as
                    // key 8.
                    byte side = this.monsterAi.getTargetSide();
                    if(this.hero.getEquipment().isEmpty()) {
                        if(SkillManager.getTemplateA().init() && Enemy.spawnFrom(SkillManager.getTemplateA(), this, this.hero.level, side)) {
                            this.setState(((byte)5));
                            this.needsRedraw = true;
                        }
                    }
                    else {
                        Enemy.spawn(this, this.hero.level, side);
                        this.setState(((byte)5));
                        this.needsRedraw = true;
                    }
                }
            }
        }
    }

    /**
     * Needs both loaders created by setHero; callers check isReady first.
     */
    private void initController() {
        this.model = new SpriteActor(this.spriteLevel, this.imageLoader);
    }

    public final void setLayer(Bounds layer) {
        this.layer = layer;
    }

    /**
     * Per-tick driver. An unpromoted hero deactivates the partner; until the model exists the tick
     * only polls asset loading, and a defeated partner (elementType 1) stops here.
     */
    public final void update2() {
        if(!this.hero.isPromoted()) {
            this.setActive(false);
            return;
        }

        if(this.model == null) {
            if(this.isReady()) {
                this.initController();
                this.layer = this.model.buildLayout();
                this.setWidth(this.getLayer().getWidth());
                this.setHeight(((short)this.spriteLevel.getSprite().getBounds(0).height));
                this.enterMap();
            }

            return;
        }

        if(this.hero.elementType == 1) {
            return;
        }

        // Potions are only considered while refreshReady is false and no potion delay is running;
        // otherwise the delay counts down by the frame time and is clamped at 0.
        if(!this.refreshReady()) {
            if(this.duration == 0) {
                // drink a health potion once health falls below the configured percentage
                byte hpPercent = GameSettings2.getInstance().getFlagA();
                if(hpPercent > 0 && hpPercent <= 100) {
                    // Threshold from the configured percentage of the max-health total. Example:
                    // 30 percent of 500 gives 150, so a drink happens below 150.
                    int hpLimit = hpPercent * this.world.getTotalB() / 100;
                    if(this.getPrimaryCount() < hpLimit) {
                        Inventory bag = this.hero.getBag();
                        short slot = -1;
                        // Only bag ids 0 and 1 are searched; the first item with code 10 and tier
                        // 11 or 13 wins, so a tier 13 item serves both the health and mana checks,
                        // and both may be used in one tick.
                        for(short i = 0; i < 2; i++) {
                            InventoryItem item = bag.findById(i);
                            if(item != null && item.getItemCode() == 10 && (item.getTier() == 11 || item.getTier() == 13)) {
                                slot = i;
                                break;
                            }
                        }

                        if(slot >= 0) {
                            this.applyEffects(bag.findById(slot));
                        }
                    }
                }

                // same for mana
                byte mpPercent = GameSettings2.getInstance().getFlagB();
                if(mpPercent > 0 && mpPercent <= 100) {
                    int mpLimit = mpPercent * this.world.getTotalD() / 100;
                    if(this.getSecondaryCount() < mpLimit) {
                        Inventory bag = this.hero.getBag();
                        short slot = -1;
                        for(short i = 0; i < 2; i++) {
                            InventoryItem item = bag.findById(i);
                            if(item != null && item.getItemCode() == 10 && (item.getTier() == 12 || item.getTier() == 13)) {
                                slot = i;
                                break;
                            }
                        }

                        if(slot >= 0) {
                            this.applyEffects(bag.findById(slot));
                        }
                    }
                }
            }
            else {
                this.duration = (int)(this.duration - GameLoop.frameDelta);
                if(this.duration < 0) {
                    this.duration = 0;
                }
            }
        }

        // Puts the AI into state 2 while an attack animation (action 2) is still inside its
        // frames.
        if(this.monsterAi.getState() != 2 && this.getModel().getAction() == 2) {
            int frameCount = this.model.getFrameCount();
            if(this.model.getFrame() < frameCount) {
                this.monsterAi.setState(((byte)2));
            }
        }

        this.slotManager.updateAll();
        this.monsterAi.update();
        switch(this.state) {
            // Idle: the animation advances once every (frame interval - 8) ticks, e.g. an interval
            // of 12 advances every 4th tick.
            case -1: {
                if(this.model.getAction() != 0) {
                    this.model.setAction(((byte)0));
                }

                int idleFrames = this.world.getFrameInterval();
                idleFrames -= 8;
                ++this.counter;
                if(this.counter % idleFrames == 0) {
                    this.model.advance();
                }

                break;
            }
            case 0:
            case 1:
            case 2:
            // Movement states 0 to 3: step direction 5 at the world's frame interval by default,
            // direction 6 when the AI is in state 3, direction 3 every 2nd tick in AI state 0, and
            // every tick in AI state 4.
            case 3: {
                this.updateInputFlags();
                if(this.canInput) {
                    if(this.model.getAction() != 1) {
                        this.model.setAction(((byte)1));
                    }

                    ++this.counter;
                    byte interval = this.world.getFrameInterval();
                    int direction = 5;
                    if(this.monsterAi.getState() == 3) {
                        direction = 6;
                    }
                    else if(this.monsterAi.getState() == 0) {
                        interval = 2;
                        direction = 3;
                    }
                    else if(this.monsterAi.getState() == 4) {
                        interval = 1;
                    }

                    this.monsterAi.setTactic(((byte)direction));
                    // States 0 and 2 force the stored action to 1 and 0 respectively, which
                    // setFacing then applies to the sprite.
                    if(this.state == 0) {
                        this.setAction(((byte)1));
                        ((SpriteActor)this.model).setFacing(this.getAction());
                    }
                    else if(this.state == 2) {
                        this.setAction(((byte)0));
                        ((SpriteActor)this.model).setFacing(this.getAction());
                    }

                    // The counter restarts after each step, so steps are exactly interval ticks
                    // apart.
                    if(this.counter % interval == 0) {
                        ((SpriteActor)this.model).setFacing(this.getAction());
                        if(this.model.getAction() != 1) {
                            this.model.setAction(((byte)1));
                        }

                        this.pathFollower.stepInDirection(((byte)direction));
                        this.model.advance();
                        this.counter = 0;
                    }
                }

                break;
            }
            // Attack state: job classes 3 and up, except 5, use the world's Y origin as the delay
            // value, the others the X origin; nothing is applied while already delayed.
            case 5: {
                if(!this.delayed) {
                    if(this.hero.jobClass >= 3 && this.hero.jobClass != 5) {
                        this.applyDelayA(this.world.getOriginY());
                        break;
                    }

                    this.applyDelayA(this.world.getOriginX());
                }

                break;
            }
            default:
                break;
        }

        this.updateTimers();
        this.effectList.tickBuffs();
        this.effectList.tickItems();
        // isBlocked returns true only on the tick the partner falls, since it switches elementType
        // to 1, so the death line is posted once.
        if(this.isBlocked()) {
            MessageTicker.getInstance().addLine(UiMessages.soldierDiedMessage);
        }
    }

    /**
     * Nothing is drawn before the model is built.
     */
    public final void paint(Graphics graphics) {
        if(this.model == null) {
            return;
        }

        ((SpriteActor)this.model).paint(graphics, this.screenX, this.screenY);
    }

    public final void paintOverlay(Graphics graphics) {
        UiAssets.getShadow().drawRegionFlipped(graphics, this.screenX, this.screenY, 1, 3);
    }

    /**
     * Removes this partner's units from the field, clears every effect, marks it not ready and
     * sends its AI home. It then scans cells 1 to 29, casting each to BattleUnit, and sends home
     * any unit whose target id is 30.
     */
    public final void reset() {
        Battlefield battlefield = Battlefield.getInstance();
        battlefield.removeUnitsById(((int)this.getUid()));
        this.effectList.clearBuffs();
        this.effectList.clearAllSkills();
        this.effectList.clearItems();
        this.ready = false;
        this.monsterAi.returnHome();
        int i = 1;
        while(i < 30) {
            BattleUnit unit = (BattleUnit)battlefield.getCell(i);
            if(unit != null && unit.getTargetId() == 30) {
                battlefield.removeUnitsById(((int)unit.getUid()));
                unit.getMover().returnHome();
            }

            ++i;
        }
    }

    /**
     * Defeat check: with world health at or below 0 while elementType is 0, it sends command 18,
     * resets, and sets elementType to 1 so later calls return false.
     */
    public final boolean isBlocked() {
        if(this.world.getTotalA() <= 0 && this.hero.elementType == 0) {
            Connection2 connection = PacketRouter.getMusicState();
            Packet packet = new Packet();
            packet.setCommand(18);
            connection.send(packet);
            this.reset();
            this.hero.elementType = 1;
            return true;
        }

        return false;
    }

    public final Hero getHero() {
        return this.hero;
    }

    public final void setWorld(SpriteFrame2 world) {
        this.world = world;
    }

    /**
     * Reloads current health and mana from the sprite's B and D totals and mirrors them into the
     * world's A and C totals.
     */
    public final void syncStats() {
        this.primary.set(this.getSprite().getTotalB());
        this.world.setTotalA(this.primary.get());
        this.secondary.set(this.getSprite().getTotalD());
        this.world.setTotalC(this.secondary.get());
    }

    /**
     * Loader keys come from the job class as a string. When assets are not loaded yet it returns
     * early, and update2 completes the model setup once isReady turns true; a model that already
     * exists is left as it is.
     */
    public final void setHero(Hero hero) {
        this.hero = hero;
        String jobKey = String.valueOf(this.hero.jobClass);
        if(this.model == null) {
            this.imageLoader = new ImageLoader(true, ((byte)19), jobKey + UiMessages.values[0]);
            this.spriteLevel = new SpriteResource(true, ((byte)18), jobKey);
            if(!this.isReady()) {
                return;
            }

            this.initController();
            this.layer = this.model.buildLayout();
            this.setWidth(this.getLayer().getWidth());
            this.setHeight(((short)this.spriteLevel.getSprite().getBounds(0).height));
            this.enterMap();
        }
    }

    /**
     * Revives the partner: elementType back to 0, no target, active, placed on the player, AI
     * state 0. Both totals of the shared frame are set to the hero's maxima, and that frame
     * becomes this partner's world.
     */
    public final void resetState() {
        this.hero.elementType = 0;
        this.setTargetId(((short)-1));
        this.setReady(false);
        this.setActive(true);
        this.x = Battlefield.getInstance().getPlayer().x;
        this.y = Battlefield.getInstance().getPlayer().y;
        this.screenX = Battlefield.getInstance().getPlayer().screenX;
        this.screenY = Battlefield.getInstance().getPlayer().screenY;
        this.applyBarLimits();
        this.monsterAi.setState(((byte)0));
        SpriteFrame2.shared.setTotalA(this.hero.getMaxHp());
        SpriteFrame2.shared.setTotalC(this.hero.getMaxMp());
        SpriteFrame2.shared.setTotalB(this.hero.getMaxHp());
        SpriteFrame2.shared.setTotalD(this.hero.getMaxMp());
        this.world = SpriteFrame2.shared;
        this.addPrimary(this.world.getTotalA());
        this.addSecondary(this.world.getTotalC());
    }

    /**
     * Kicks both loaders on every call, so polling this also drives the loading forward.
     */
    public final boolean isReady() {
        this.imageLoader.load();
        this.spriteLevel.load();
        if(this.imageLoader.isLoaded() && this.spriteLevel.isLoaded()) {
            return true;
        }

        return false;
    }

    /**
     * Drawn only when ready and the guard-name setting is 1. If the layout is missing, the first
     * call builds it, sizes the unit and returns, so bars appear from the next frame on.
     */
    public final void paintHud(Graphics graphics) {
        if(!this.ready || MenuScreen.guardNameSetting != 1) {
            return;
        }

        if(this.getLayer() == null) {
            if(this.model == null) {
                return;
            }

            this.layer = this.model.buildLayout();
            this.setWidth(this.getLayer().getWidth());
            this.setHeight(this.getLayer().getHeight());
            return;
        }

        // Bars sit 58 pixels above the feet, centred on screenX with the width from barWidths[1].
        int barY = this.screenY - 55 - 3;
        short barWidth = BattleUnit.barWidths[1];
        int barX = this.screenX - barWidth / 2;

        // health bar
        GraphicsUtil.clipToScreen(graphics);
        int hp = Battlefield.getInstance().getPartner().getPrimaryCount();
        // Colour bands: one colour above half of max HP, another below a third, a third colour in
        // between.
        if(hp > this.hero.getMaxHp() / 2) {
            graphics.setColor(65280);
        }
        else if(hp < this.hero.getMaxHp() / 3) {
            graphics.setColor(16711680);
        }
        else {
            graphics.setColor(16776960);
        }

        // Fill width scales with health: a 40-pixel bar at 50 of 100 HP gives 38 * 50 / 100 = 19.
        graphics.fillRect(barX + 1, barY, (barWidth - 2) * hp / this.hero.getMaxHp(), 4);
        graphics.setColor(8449);
        // The four border lines skip the corner pixels.
        graphics.drawLine(barX + 1, barY, barX + barWidth - 1, barY);
        graphics.drawLine(barX, barY + 1, barX, barY + 3);
        graphics.drawLine(barX + barWidth - 1, barY + 1, barX + barWidth - 1, barY + 3);
        graphics.drawLine(barX + 1, barY + 4, barX + barWidth - 1, barY + 4);

        // mana bar, directly below the health bar
        int manaY = barY + 4;
        GraphicsUtil.clipToScreen(graphics);
        int mp = Battlefield.getInstance().getPartner().getSecondaryCount();
        graphics.setColor(807165);
        // Mana is clamped to the maximum before scaling so the fill stays inside the border;
        // health is not clamped.
        if(mp > this.hero.getMaxMp()) {
            mp = this.hero.getMaxMp();
        }

        graphics.fillRect(barX + 1, manaY, (barWidth - 2) * mp / this.hero.getMaxMp(), 4);
        graphics.setColor(8449);
        graphics.drawLine(barX + 1, manaY, barX + barWidth - 1, manaY);
        graphics.drawLine(barX, manaY + 1, barX, manaY + 3);
        graphics.drawLine(barX + barWidth - 1, manaY + 1, barX + barWidth - 1, manaY + 3);
        graphics.drawLine(barX + 1, manaY + 4, barX + barWidth - 1, manaY + 4);

        // The level number goes just right of the bar end; the name is centred one font height
        // above the bars.
        UiRenderer.drawNumber(graphics, 6, this.hero.level, this.screenX + barWidth / 2 + 3, barY - 2);
        int nameY = barY - Utils.fontHeight;
        graphics.setClip(0, 0, GameConfig.backRect.width, GameConfig.screenHeight);
        int nameWidth = Utils.font.stringWidth(this.hero.name);
        if(MenuScreen.guardNameSetting == 1) {
            UiRenderer.drawOutlinedText(graphics, this.hero.name, 4, this.screenX - nameWidth / 2, nameY, 6684774, 16751103);
        }

        // Buff icons sit 32 pixels above the feet; item effects draw at the feet, and their icons
        // beside the name.
        if(this.effectList.getCount() > 0) {
            this.effectList.drawBuffs(graphics, this.screenX, this.screenY - 32);
        }

        if(this.effectList.getItemCount() > 0) {
            this.effectList.drawItems(graphics, this.screenX, this.screenY);
            this.effectList.drawItemIcons(graphics, this.screenX + barWidth / 2 + 5, nameY - 2);
        }
    }

    public final ImageLoader getTitleLabel() {
        return this.imageLoader;
    }

    /**
     * Drops the hero and world and clears effects and flags; setHero and setWorld must be called
     * again before this partner is updated or painted.
     */
    public final void reset2() {
        this.needsRedraw = false;
        this.resetHold();
        this.effectList.clearBuffs();
        this.effectList.clearAllSkills();
        this.effectList.clearItems();
        this.hero = null;
        this.world = null;
        this.ready = false;
    }

    public final SpriteResource getLevelLabel() {
        return this.spriteLevel;
    }

    /**
     * Applies the item locally first, then sends command 52 with a 2-byte body holding the item
     * id, and only then takes one of that item out of the bag.
     */
    public final void applyEffects(InventoryItem item) {
        super.applyEffects(item);
        Connection2 connection = PacketRouter.getMusicState();
        short itemId = item.getId();
        Packet packet = new Packet();
        packet.setCommand(52);
        packet.setBody(new byte[2]);
        packet.writeShort(itemId);
        connection.send(packet);
        this.hero.getBag().reduceById(item.getId(), 1);
    }

    /**
     * Moves one step in the given direction through the path follower without changing state or
     * animation.
     */
    public final void sendCommand(byte direction) {
        this.pathFollower.stepInDirection(direction);
    }
}
