/*
 * Holds the single battlefield: 31 actor cells (player at 0, battle units at 1 to 29, partner at
 * 30), ten item sprites, a growable enemy list, eight buff slots and optional panel proxies.
 * updateTurn runs one frame in a fixed order (player, camera, cells, panels, partner, enemies,
 * items) between the audio manager's beginFrame and endFrame. Cells 0 to 29 and the items are
 * built once and reset rather than replaced. selectTargets and the distance helpers are static,
 * and selectTargets reads the shared instance.
 */
package unnamed;

import com.evrabex.GameLoop;
import java.util.Vector;

public final class Battlefield {
    private BattleScene2 player;
    private BattleScene partner;
    /**
     * Units 1 to 29 get a uid equal to their index; slot 30 starts empty until a partner is set.
     */
    private Unit2[] cells;
    private NpcSprite2[] items;
    private Vector units;
    /**
     * Last enemy sequence number handed out; addUnit keeps it within 0 to 9999.
     */
    private short seq;
    private ItemTemplate[] buffs = new ItemTemplate[8];
    /**
     * Parallel to buffs: 1 marks a slot active, 0 marks it free for addBuff to overwrite.
     */
    private byte[] buffActive = new byte[8];
    /**
     * Shared work list for selectTargets; its contents last only until the next call.
     */
    private static Vector scratch = new Vector(3, 1);
    /**
     * Set once the low frame delta report has gone out, so it is sent at most once.
     */
    private boolean warned;
    private short slotCount;
    private ProxyActor[] panels;
    private GameMap world;
    private static Battlefield instance;

    public static final Battlefield getInstance() {
        if (instance == null) {
            instance = new Battlefield();
        }
        return instance;
    }

    private Battlefield() {
        cells = new Unit2[31];
        items = new NpcSprite2[10];
        units = new Vector(10, 3);
        world = GameMap.getInstance();

        cells[0] = player = new BattleScene2();
        for (short s = 1; s < 30; s++) {
            cells[s] = new BattleUnit();
            cells[s].setUid(s);
        }
        for (byte b = 0; b < 10; b++) {
            items[b] = new NpcSprite2();
            items[b].setUid(b);
        }
    }

    public final int getUnitCount() {
        return units.size();
    }

    /**
     * The first enemy added gets 1; with seq at 9999 the next gets (9999 + 1) % 10000 = 0. The
     * number goes through setFacing2, which findUnitById matches, not the uid.
     */
    public final void addUnit(Enemy enemy) {
        seq = (short) ((seq + 1) % 10000);
        enemy.setFacing2(seq);
        units.addElement(enemy);
    }

    /**
     * Matches on uid, unlike findUnitById, scanning from the end of the list.
     */
    public final boolean hasUnitWithId(int id) {
        int idx = units.size() - 1;
        while (idx >= 0) {
            Enemy unit = getUnit(idx);

            if (unit.getUid() == id) {
                return true;
            }
            idx--;
        }
        return false;
    }

    public final Enemy findUnitById(int id) {
        int idx = units.size() - 1;
        while (idx >= 0) {
            Enemy unit = getUnit(idx);

            if (unit.getFacing2() == id) {
                return unit;
            }
            idx--;
        }
        return null;
    }

    /**
     * Walks backwards so a removal never shifts an entry not yet visited; every enemy with this
     * uid is reset and removed.
     */
    public final void removeUnitsById(int id) {
        int idx = units.size() - 1;
        while (idx >= 0) {
            Enemy unit = getUnit(idx);

            if (unit.getUid() == id) {
                unit.reset();
                units.removeElementAt(idx);
            }
            idx--;
        }
    }

    /**
     * A matching enemy counts if its status is 0 or its info subtype is 3 or 4; any other match is
     * passed over and the search goes on.
     */
    public final boolean hasLivingUnitWithId(int id) {
        int idx = units.size() - 1;
        while (idx >= 0) {
            Enemy unit = getUnit(idx);

            if (unit.getUid() == id) {
                if (unit.getStatus() == 0) {
                    return true;
                }
                MonsterInfo2 ref = unit.getInfo();
                if (ref.subType == 4) {
                    return true;
                }
                if (ref.subType == 3) {
                    return true;
                }
            }
            idx--;
        }
        return false;
    }

    public final Enemy getUnit(int idx) {
        if (idx >= 0 && idx < units.size()) {
            return (Enemy) units.elementAt(idx);
        }
        return null;
    }

    /**
     * cells[0] keeps its object even after clearAll nulls the player field, so this normally
     * reuses it and builds a new player only when the cell is empty.
     */
    public final void resetPlayer() {
        if (cells[0] == null) {
            cells[0] = player = new BattleScene2();
        } else {
            player = (BattleScene2) cells[0];
        }
        player.setActive(true);
        player.setFacing((byte) 0);
        player.setMoveSpeed((byte) 0);
        player.setUid((short) 0);
    }

    /**
     * Fills cell 30 without setting the partner field, so getPartner and updateTurn do not see it;
     * replacePartner sets both.
     */
    public final void setPartner(BattleScene npc) {
        cells[30] = npc;
        npc.setUid((short) 30);
    }

    /**
     * Discards any earlier panels; every slot stays null until placePanel fills it.
     */
    public final void setSlotCount(short count) {
        slotCount = count;
        panels = new ProxyActor[count];
    }

    /**
     * Needs setSlotCount first and a slot below its count. Kind 2 and direction 1 give x = 8 + 32
     * = 40 and y = 16 + 16 = 32.
     */
    public final void placePanel(int slot, NpcSprite npc) {
        ProxyActor proxy = new ProxyActor();
        proxy.setWidth((short) 32);
        proxy.setHeight((short) 32);
        proxy.setRenderer(npc);
        proxy.setFacing((byte) 2);
        proxy.setX((short) (8 + (npc.getKind() << 4)));
        proxy.setY((short) (16 + (npc.getDirection() << 4)));
        proxy.setActive(true);
        proxy.setVisible(true);
        panels[slot] = proxy;
    }

    public final void replacePartner(BattleScene npc) {
        cells[30] = partner = npc;
        npc.setUid((short) 30);
    }

    public final Unit2 getCell(int idx) {
        if (idx >= 0 && idx < 31) {
            return cells[idx];
        }
        return null;
    }

    public final NpcSprite2 getItem(int idx) {
        if (idx >= 0 && idx < 10) {
            return items[idx];
        }
        return null;
    }

    public final ProxyActor getPanel(int slot) {
        if (slot >= 0 && slot < slotCount) {
            return panels[slot];
        }
        return null;
    }

    public final BattleScene2 getPlayer() {
        return player;
    }

    public final BattleScene getPartner() {
        return partner;
    }

    /**
     * Compares each unit's home position, shifted down by 4, with the target: home (50, 33)
     * matches target (3, 2). The player and partner cells are never checked.
     */
    public final BattleUnit findCellAt(byte targetX, byte targetY) {
        for (int idx = 1; idx < 30; idx++) {
            BattleUnit actor = (BattleUnit) cells[idx];
            if (actor == null) {
                continue;
            }
            int actorX = actor.getMover().getHomeX() >> 4;
            int actorY = actor.getMover().getHomeY() >> 4;
            if (actorX == targetX && actorY == targetY) {
                return actor;
            }
        }
        return null;
    }

    public final void updateTurn() {
        player.update();
        world.scrollTo(player.getX(), player.getY(), player.getAction());
        AudioManager.getInstance().beginFrame();

        // Only cells 1 up to the marker count are visited; with a marker count of 5, cells 1 to 5
        // run and the rest are left alone.
        int limit = world.getSprites().getMarkerCount() + 1;
        for (int idx = 1; idx < limit; idx++) {
            Actor2 cell = cells[idx];
            if (cell == null) continue;
            if (cell.isActive()) {
                if (cell.isOnScreen()) {
                    cell.update();
                } else {
                    // An active unit that is off screen is restored instead of updated: effects
                    // cleared, primary value raised by its maximum, state back to 0.
                    BattleUnit unit = (BattleUnit) cell;
                    unit.resetEffects();
                    unit.addPrimary(unit.getUnitData().getMaxValue());
                    unit.setState((byte) 0);
                }
            } else if (cell.getMover().getState() != 3) {
                // An inactive unit whose mover is not in state 3 loses every enemy with its uid
                // and is sent home.
                BattleUnit unit = (BattleUnit) cell;
                removeUnitsById(unit.getUid());
                unit.getMover().returnHome();
            }
        }

        short count = slotCount;
        for (int idx = 0; idx < count; idx++) {
            ProxyActor proxy = panels[idx];
            if (proxy == null) continue;
            if (proxy.isOnScreen()) {
                proxy.update();
            }
        }

        if (partner != null && partner.getHero() != null) { // (released by the player's death until 0x0F05 again)
            if (partner.isOnScreen()) {
                partner.update2();
            } else {
                // Off screen, the partner is rebuilt only when its hero level is 0 and
                // refreshReady has not made it ready; its enemies are removed and it returns home.
                partner.refreshReady();
                if (partner.getHero().level == 0 && !partner.isReady()) {
                    partner.loadConfig();
                    removeUnitsById(partner.getUid());
                    BattleScene npc = partner;
                    npc.needsRedraw = false;
                    npc.createInfo();
                    partner.getMover().returnHome();
                }
            }
        }

        // Backwards so status 3 enemies can be removed in place; an enemy whose owner is inactive
        // stays listed with move speed 2 instead of updating.
        int idx = units.size() - 1;
        while (idx >= 0) {
            Enemy unit = getUnit(idx);
            if (unit.getStatus() == 3) {
                unit.reset();
                units.removeElementAt(idx);
            } else {
                if (unit.getOwner().isActive()) {
                    unit.update();
                } else {
                    unit.setMoveSpeed((byte) 2);
                }
            }
            idx--;
        }

        for (int i = 0; i < 10; i++) {
            if (items[i] != null && items[i].isActive()) {
                items[i].update();
            }
        }

        // Reports once when the frame delta drops below 60.
        if (GameLoop.frameDelta < 60L && !warned) {
            warned = true;
            PacketRouter.getInfoState().sendIdle();
        }
        AudioManager.getInstance().endFrame();
    }

    public final void clearItems(boolean detach) {
        for (int idx = 0; idx < 10; idx++) {
            if (items[idx] != null) {
                NpcSprite2 item = items[idx];
                item.setActive(false);
                item.setVisible(false);
                if (detach) {
                    item.setInfo(null);
                }
            }
        }
    }

    public static ShopEntry getActiveItemInfo() {
        if (NpcSprite2.focused) {
            return NpcSprite2.focusedInfo;
        }
        return null;
    }

    /**
     * With keepNpcs true every cell, player and partner included, is reset and both fields are
     * nulled; with false only cells 1 to 29 are reset, the partner is idled with target -1, and a
     * player in transition is taken out of it. Enemies, items and panels are cleared either way.
     */
    public final void clearAll(boolean keepNpcs) {
        for (int idx = 30; idx >= 0; idx--) { // the partner (30) is reset while the player it goes back to (0) is there
            Unit2 cell = getCell(idx);
            if (cell == null) continue;
            if (keepNpcs || (idx != 0 && idx != 30)) {
                cells[idx].reset();
                if (idx == 30) {
                    partner = null;
                } else if (idx == 0) {
                    player = null;
                }
            } else if (idx == 30) {
                if (partner != null) {
                    partner.getMover().idle();
                    partner.setTargetId((short) -1);
                }
            } else if (idx == 0 && player.getInTransition()) {
                PacketRouter.getInventoryState().hasTask = false;
                player.setInTransition(false);
                player.getMover().idle();
                MessageTicker.getInstance().addLine(UiMessages.autoHangClosed);
            }
        }
        removeAllUnits();
        clearItems(true);
        panels = null;
        slotCount = 0;
        AudioManager.getInstance().release();
    }

    public final void removeAllUnits() {
        int idx = units.size() - 1;
        while (idx >= 0) {
            Enemy unit = getUnit(idx);
            unit.reset();
            units.removeElementAt(idx);
            idx--;
        }
    }

    /**
     * Takes the first slot that is empty or inactive; when all eight are active the buff is
     * dropped without any signal.
     */
    public final void addBuff(ItemTemplate buff) {
        for (int idx = 0; idx < buffs.length; idx++) {
            boolean empty = false;
            if (buffs[idx] == null) {
                empty = true;
            } else if (buffActive[idx] == 0) {
                empty = true;
            }
            if (empty) {
                buffs[idx] = buff;
                buffActive[idx] = 1;
                return;
            }
        }
    }

    /**
     * Ignores the active flag, so a buff that refreshBuffs turned off is still found.
     */
    public final ItemTemplate findBuffById(int id) {
        for (int idx = 0; idx < buffs.length; idx++) {
            if (buffs[idx] != null && buffs[idx].getId() == id) {
                return buffs[idx];
            }
        }
        return null;
    }

    public final ItemTemplate getBuff(int idx) {
        if (buffs[idx] != null) {
            return buffs[idx];
        }
        return null;
    }

    public final int getBuffCount() {
        return buffs.length;
    }

    /**
     * Marks every filled slot inactive, then reactivates each slot whose id appears in activeIds;
     * an empty array leaves all inactive, and several slots with the same id are all reactivated.
     */
    public final void refreshBuffs(int[] activeIds) {
        for (int idx = 0; idx < buffs.length; idx++) {
            if (buffs[idx] != null) {
                buffActive[idx] = 0;
            }
        }
        for (int src = 0; src < activeIds.length; src++) {
            for (int dst = 0; dst < buffs.length; dst++) {
                if (buffs[dst] != null && buffs[dst].getId() == activeIds[src]) {
                    buffActive[dst] = 1;
                }
            }
        }
    }

    /**
     * Elements 0 and 1 of each range are shifted by its own offset pair; elements 2 and 3 go to
     * Rect.overlaps unchanged.
     */
    public static boolean overlaps(short[] rangeA, short[] rangeB, int offAx, int offAy, int offBx, int offBy) {
        int lowerX = rangeA[0] + offAx;
        int upperX = rangeB[0] + offBx;
        int lowerY = rangeA[1] + offAy;
        int upperY = rangeB[1] + offBy;
        return Rect.overlaps(lowerX, lowerY, rangeA[2], rangeA[3], upperX, upperY, rangeB[2], rangeB[3]);
    }

    /**
     * mode and team choose a mask: value 1 selects the player cell, 2 the cells 1 up to the marker
     * count, 8 the partner cell. Pairs not listed leave the mask at 0, so the result is null.
     */
    public static Unit2[] selectTargets(int originX, int originY, short[] range, int mode, int team, int maxCount) {
        scratch.removeAllElements();
        int found = 0;
        short mask = 0;

        // Mode 0 with team 1 gives 11 = 1 + 2 + 8, all three groups; mode 1 with team 2 gives 25 =
        // 1 + 8 + 16, the player and partner, as no group reads the 16 bit.
        switch (mode) {
            case 0:
                switch (team) {
                    case 3:
                        mask = (short) (1 << mode);
                        break;
                    case 2:
                        mask = 2;
                        break;
                    case 1:
                        mask = 11;
                        break;
                }
                break;
            case 3:
                switch (team) {
                    case 3:
                        mask = 8;
                        break;
                    case 2:
                        mask = 2;
                        break;
                }
                break;
            case 1:
                switch (team) {
                    case 2:
                        mask = 25;
                        break;
                }
                break;
            case 4:
                switch (team) {
                    case 2:
                        mask = 2;
                        break;
                }
                break;
        }

        GameMap world = GameMap.getInstance();
        for (int cat = 0; cat < 3; cat++) {
            int low = 0;
            int high = 0;
            if (cat == 0) {
                if ((mask & 1) != 0) {
                    high = 1;
                }
            } else if (cat == 1) {
                if ((mask & 2) != 0) {
                    low = 1;
                    high = 1 + world.getSprites().getMarkerCount();
                }
            } else if (cat == 2) {
                if ((mask & 8) != 0) {
                    low = 30;
                    high = 31;
                }
            }

            for (int idx = low; idx < high; idx++) {
                if (found >= maxCount) {
                    break;
                }

                // Reads the static instance, so getInstance must have run before this.
                Unit2 unit = instance.cells[idx];
                if (unit == null || !unit.isActive() || !unit.isOnScreen()) {
                    continue;
                }

                // Finished units are skipped, and kind 1 units also when their unit data has kind
                // 3 or their mover is in state 3.
                boolean skip = false;
                if (!unit.isFinished()) {
                    if (unit.getKind() == 1) {
                        BattleUnit bu = (BattleUnit) unit;
                        ItemTemplate ut = bu.getUnitData();
                        if (ut.getKind() == 3) {
                            skip = true;
                        }
                        if (bu.getMover().getState() == 3) {
                            skip = true;
                        }
                    }
                } else {
                    skip = true;
                }
                if (skip) continue;

                short[] targetRect = unit.getLayer().getBodyBox(unit.getAction());
                if (overlaps(range, targetRect, originX, originY, unit.getScreenX(), unit.getScreenY())) {
                    found++;
                    scratch.addElement(unit);
                    if (found == maxCount) {
                        break;
                    }
                }
            }
        }

        // Null rather than an empty array when nothing is hit, which includes any maxCount of 0 or
        // less.
        if (found == 0) {
            return null;
        }
        // Copied out so the result survives the next call's clearing of scratch.
        Unit2[] results = new Unit2[found];
        for (int i = 0; i < found; i++) {
            results[i] = (Unit2) scratch.elementAt(i);
        }
        return results;
    }

    /**
     * cells[30] must be filled; afterwards it stays empty until setPartner or replacePartner.
     */
    public final void clearPartnerSlot(short status) {
        Actor2 npc = cells[30];
        npc.setActive(false);
        npc.reset();
        partner = null;
        cells[30] = null;
    }

    public final void resetItemSlot(short id) {
        NpcSprite2 item = items[id];
        item.setActive(false);
        item.setVisible(false);
        item.reset();
    }

    /**
     * -1 is the no-target value clearAll gives the partner; other out-of-range indexes also give
     * false, as getCell returns null.
     */
    public final boolean isCellActive(int idx) {
        if (idx == -1) {
            return false;
        }
        Unit2 cell = getCell(idx);
        if (cell == null || !cell.isActive() || cell.isFinished() || !cell.isOnScreen()) {
            return false;
        }
        return true;
    }

    public final short getSlotCount() {
        return slotCount;
    }

    /**
     * Larger axis gap in 16-unit tiles: (40, 20) is tile (2, 1), (100, 0) is tile (6, 0), so dx 4,
     * dy 1 and the result is 4.
     */
    public static int distanceBetween(Actor2 a, Actor2 b) {
        int ax = a.getX() >> 4;
        int ay = a.getY() >> 4;
        int bx = b.getX() >> 4;
        int by = b.getY() >> 4;
        int dx = Math.abs(ax - bx);
        int dy = Math.abs(ay - by);
        return dx > dy ? dx : dy;
    }

    /**
     * False for a null target; otherwise tests the target's position against self's home zone,
     * calling getLevelLabel first when that zone is null and self faces 3.
     */
    public static boolean isInRange(Actor2 self, Actor2 target) {
        if (target != null) {
            short x = target.getX();
            short y = target.getY();
            if (self.getMover().homeZone == null && self.getFacing() == 3) {
                BattleScene bs = (BattleScene) self;
                bs.getLevelLabel();
            }
            int[] bounds = self.getMover().homeZone;
            if (Rect.contains(x, y, bounds[0], bounds[1], bounds[2], bounds[3])) {
                return true;
            }
        }
        return false;
    }
}
