/*
 * Drives one computer-controlled battle actor through a small state machine held in `state`: 0
 * wanders inside a guard zone and looks for a target, 1 follows a path toward the target, 2
 * attacks through key input, 3 walks back to the home point, and 4 follows a path toward the
 * player. update() runs once per tick. It first applies per-type checks that can abort a chase
 * through returnHome() or idle(), then dispatches on `state`. Each movement step replaces the
 * PathFollower's waypoints with clearPath() followed by addWaypoints(). initZones() must run
 * before update() reaches the leash, guard or wander steps, because those steps read the zone
 * arrays. Behavior also varies with the actor's runtime type (BattleUnit, BattleScene2,
 * BattleScene), with `stance` and with `moveMode`.
 */
package unnamed;

public final class MonsterAi {
    /**
     * Actor whose position, target id, animator and key input the AI reads and drives.
     */
    private Actor2 unit;
    /**
     * Companion object whose target, hold, delay and redraw flags are reset when a chase ends;
     * returnHome() does nothing at all while this is null.
     */
    private Unit2 body;
    private PathFollower pathFinder;
    /**
     * AI state: 0 wander/idle, 1 chase, 2 attack, 3 return home, 4 follow the player. setState(0)
     * also resets the actor's own state to -1.
     */
    private byte state;
    /**
     * Read in state 0 (0 picks random targets, 1 follows the player, 3 re-engages the current
     * target) and in chaseTarget(), which switches to state 1 only for stances 0 to 3.
     */
    private byte stance;
    /**
     * Cell-unit rectangle {x, y, width, height} centred on the actor when initZones() runs; it
     * bounds random wandering and the BattleScene guard check.
     */
    private int[] guardZone;
    /**
     * Pixel-unit rectangle {x, y, width, height}, clamped to the map and re-centred by onMoved()
     * while wandering.
     */
    public int[] homeZone;
    /**
     * Cell-unit rectangle; a BattleUnit that leaves it while chasing or attacking is sent home.
     */
    private int[] leashZone;
    /**
     * homeX/homeY are the pixel point that returnHome() paths to; only the setters change them.
     */
    private int homeX;
    private int homeY;
    /**
     * Countdown between wander decisions in state 0; zero means pick a new wander move now, after
     * which it is set to 5000.
     */
    private int retreatTimer;
    /**
     * 0 checks reach with an attack box and paths straight to the target; 1 checks reach with the
     * animator's canReach() and paths to a point 80 px beside the target.
     */
    private byte moveMode;
    private byte tactic;
    /**
     * Counts consecutive BattleScene2 updates during which the battlefield holds a living unit
     * with this actor's uid; above 50 the actor is forced back to idle.
     */
    private int stuckCounter;

    /**
     * Leaves unit, body and pathFinder null.
     */
    protected MonsterAi() {
    }

    public MonsterAi(Actor2 actor, Unit2 unit2, PathFollower pf) {
        unit = actor;
        body = unit2;
        pathFinder = pf;
    }

    public final byte getTactic() {
        return tactic;
    }

    public final void setTactic(byte t) {
        tactic = t;
    }

    public final int getHomeX() {
        return homeX;
    }

    public final int getHomeY() {
        return homeY;
    }

    public final void setHomeX(int x) {
        homeX = x;
    }

    public final void setHomeY(int y) {
        homeY = y;
    }

    /**
     * Builds all three zones around the actor's current position (pixels shifted right by 4 give
     * cells of 16 px). Example: the actor at (160, 320) with v0=6 and v1=4 is in cell (10, 20), so
     * guardZone is {7, 18, 6, 4}; with v2=3, homeZone is 3*16*2 = 96 px square starting at 160-48
     * = 112.
     */
    public final void initZones(byte v0, byte v1, byte v2, byte v3, byte v4) {
        int cx = unit.getX() >> 4;
        int cy = unit.getY() >> 4;
        guardZone = new int[4];
        guardZone[0] = cx - (v0 >> 1);
        guardZone[1] = cy - (v1 >> 1);
        guardZone[2] = v0;
        guardZone[3] = v1;
        homeZone = new int[4];
        // v2 is a radius in cells, so the side is twice v2 cells, converted to pixels.
        homeZone[2] = (v2 << 4) << 1;
        homeZone[3] = (v2 << 4) << 1;
        homeZone[0] = unit.getX() - (homeZone[2] >> 1);
        homeZone[1] = unit.getY() - (homeZone[3] >> 1);
        // Only homeZone is in pixels, so only it is clamped against the pixel map size.
        clampToMap(homeZone);
        leashZone = new int[4];
        leashZone[0] = cx - (v3 >> 1);
        leashZone[1] = cy - (v4 >> 1);
        leashZone[2] = v3;
        leashZone[3] = v4;
    }

    /**
     * Clamps a pixel rectangle to the map. The left/top check runs first and the right/bottom
     * check runs second, so the second wins when the zone is wider than the map. Example: with 20
     * columns the limit is 19*16 = 304, and a zone {280, y, 96, h} moves to x = 208.
     */
    private static void clampToMap(int[] zone) {
        if (zone[0] < 0) {
            zone[0] = 0;
        }
        if (zone[1] < 0) {
            zone[1] = 0;
        }
        int mw = (GameMap.getInstance().getCols() - 1) << 4;
        int mh = (GameMap.getInstance().getRows() - 1) << 4;
        if (zone[0] + zone[2] > mw) {
            zone[0] = mw - zone[2];
        }
        if (zone[1] + zone[3] > mh) {
            zone[1] = mh - zone[3];
        }
    }

    public final byte getState() {
        return state;
    }

    /**
     * Only state 0 has a side effect: it puts the actor back into its neutral state -1.
     */
    public final void setState(byte s) {
        state = s;
        switch (state) {
            case 0: {
                unit.setState((byte) -1);
                break;
            }
        }
    }

    /**
     * Ends any fight and paths back to (homeX, homeY). A BattleUnit has skills, items and buffs
     * cleared and its primary and secondary values topped up from its unit data. A plain
     * BattleScene (not a BattleScene2) has the battlefield units carrying its uid removed. If
     * findPath returns null, the AI stays in state 3 with an empty path.
     */
    public final void returnHome() {
        if (body == null) {
            return;
        }
        if (unit instanceof BattleUnit) {
            BattleUnit bu = (BattleUnit) unit;
            bu.getEffects2().clearAllSkills();
            bu.getEffects2().clearItems();
            bu.getEffects2().clearBuffs();
            if (bu.getUnitData() != null) {
                bu.addPrimary(bu.getUnitData().getMaxValue());
                bu.resetMoveCount(0);
                bu.addSecondary(bu.getUnitData().getSecondaryValue());
                bu.getSprite().setTotalA(bu.getPrimaryCount());
            }
        } else if (!(unit instanceof BattleScene2) && unit instanceof BattleScene) {
            BattleScene bs = (BattleScene) unit;
            Battlefield.getInstance().removeUnitsById((int) bs.getUid());
            bs.applyBarLimits();
        }
        body.setTargetId((short) -1);
        body.resetHold();
        body.needsRedraw = false;
        body.setState((byte) -1);
        // State 3 must be set before the path is built so that update() follows it and calls
        // idle() on arrival.
        setState((byte) 3);
        pathFinder.clearPath();
        int[][] path = pathFinder.findPath(homeX, homeY);
        if (path != null) {
            pathFinder.addWaypoints(path);
        }
    }

    /**
     * Resets to wandering. Zeroing retreatTimer makes the next state-0 update choose a wander move
     * at once. A BattleScene rebuilds its zones from its hero's stats around where it now stands,
     * so the guard area moves with it.
     */
    public final void idle() {
        pathFinder.clearPath();
        setState((byte) 0);
        retreatTimer = 0;
        if (unit instanceof BattleScene) {
            BattleScene bs = (BattleScene) unit;
            Hero hero = bs.getHero();
            initZones(hero.charm, hero.willpower, hero.wisdom, hero.strength, hero.intellect);
        }
    }

    /**
     * Switches to the attack state when the target cell is still active, faces the target and
     * sends key input. Key 99 is sent while the animator's active index is not 0, and key 8 is
     * sent otherwise. The BattleScene check with target 0 goes home before the general -1 check.
     */
    public final void approachTarget() {
        if (unit instanceof BattleScene && unit.getTargetId() == 0) {
            pathFinder.clearPath();
            returnHome();
            return;
        }
        pathFinder.clearPath();
        if (unit.getTargetId() == -1) {
            returnHome();
            return;
        }
        // With active index 3, only key 99 is sent and the state does not change.
        if (unit.getAnimator().activeIndex == 3) {
            unit.onKey(99);
            return;
        }
        if (Battlefield.getInstance().isCellActive(unit.getTargetId())) {
            setState((byte) 2);
            Actor2 target = Battlefield.getInstance().getCell(unit.getTargetId());
            // Action 0 faces right (target further right), 1 faces left; a facing of 0 also turns
            // the HeroAvatar model the same way.
            unit.setAction((byte) (target.getX() > unit.getX() ? 0 : 1));
            if (unit.getFacing() == 0) {
                ((HeroAvatar) unit.getModel()).setDirection((byte) (target.getX() > unit.getX() ? 0 : 1));
            }
            if (unit.getAnimator().activeIndex != 0) {
                unit.onKey(99);
            } else if (!(unit instanceof BattleScene2)) {
                unit.onKey(8);
            } else if (Equipment.getInstance().hasSpecialItem()) {
                if (!Battlefield.getInstance().hasUnitWithId(0)) {
                    unit.onKey(8);
                }
                if (unit.getState() != 5 && unit.getState() != -1) {
                    unit.onKey(8);
                }
            } else {
                unit.onKey(8);
            }
        } else {
            returnHome();
        }
    }

    /**
     * Paths toward the player, not the target. When no path is found, nothing changes and the
     * current state stays as it was.
     */
    private void seekEnemy() {
        if (unit instanceof BattleScene) {
            BattleScene2 player = Battlefield.getInstance().getPlayer();
            int[][] path = pathFinder.findPath(player);
            if (path != null) {
                pathFinder.clearPath();
                pathFinder.addWaypoints(path);
                setState((byte) 4);
            }
        }
    }

    /**
     * Rebuilds the path to the current target and returns true on success. A missing, inactive or
     * finished target, or no path, sends the AI home and returns false.
     */
    public final boolean chaseTarget() {
        if (unit.getTargetId() == -1) {
            returnHome();
            return false;
        }
        Unit2 target = Battlefield.getInstance().getCell(unit.getTargetId());
        if (target == null || !target.isActive() || target.isFinished()) {
            returnHome();
            return false;
        }
        int[][] path = pathFinder.findPath(target);
        if (moveMode == 1) {
            // In move mode 1 the path ends 80 px from the target on the actor's side. Example: the
            // actor at x=300 and the target at x=200 gives a goal x of 280; the path from the
            // first findPath call is then discarded.
            path = pathFinder.findPath(unit.getX() > target.getX() ? target.getX() + 80 : target.getX() - 80, target.getY());
        }
        if (path == null) {
            returnHome();
            return false;
        } else {
            pathFinder.clearPath();
            pathFinder.addWaypoints(path);
            // For stances outside 0 to 3 the path is still replaced, but the state is left as it
            // was.
            switch (stance) {
                case 0:
                case 1:
                case 2:
                case 3:
                    setState((byte) 1);
                    break;
                default:
            }
            return true;
        }
    }

    /**
     * Returns 1 when the actor stands right of its target and 0 otherwise, matching the facing
     * codes used in approachTarget().
     */
    public final byte getTargetSide() {
        Actor2 target = Battlefield.getInstance().getCell(unit.getTargetId());
        return unit.getX() > target.getX() ? (byte) 1 : (byte) 0;
    }

    public final void setStance(byte s) {
        stance = s;
    }

    /**
     * While wandering, keeps homeZone centred on the actor's current pixel position and clamped to
     * the map; in other states the zone stays where it was.
     */
    public final void onMoved() {
        if (state == 0) {
            int[] hz;
            if (homeZone != null) {
                hz = homeZone;
                hz[0] = unit.getX() - hz[2] / 2;
                hz[1] = unit.getY() - hz[3] / 2;
                clampToMap(hz);
            }
        }
    }

    /**
     * Per-tick entry point. The type-specific checks run before the state switch and may change
     * the state via returnHome() (state 3) or idle() (state 0), so the switch then acts on the new
     * state in the same tick.
     */
    public final void update() {
        if (unit instanceof BattleScene2) {
            if (Battlefield.getInstance().hasLivingUnitWithId(unit.getUid())) {
                ++stuckCounter;
            } else {
                stuckCounter = 0;
            }
            // After 51 consecutive updates with a living unit under this actor's uid, those units
            // are removed, the model is set to action 2 and the AI idles.
            if (stuckCounter > 50) {
                Battlefield.getInstance().removeUnitsById((int) unit.getUid());
                body.resetHold();
                body.needsRedraw = false;
                ((HeroAvatar) unit.getModel()).setAction((byte) 2);
                idle();
            }
        }
        if (unit instanceof BattleUnit) {
            if (state == 1 || state == 2) {
                short target = unit.getTargetId();
                // A paused player ends every BattleUnit chase at once.
                if (Battlefield.getInstance().getPlayer().getPaused()) {
                    returnHome();
                    return;
                }
                // Target id 30 is the partner slot; the chase ends when the partner is missing,
                // finished or inactive.
                if (target == 30) {
                    BattleScene bs = Battlefield.getInstance().getPartner();
                    if (bs == null || bs.isFinished() || !bs.isActive()) {
                        returnHome();
                        return;
                    }
                } else if (target == -1) {
                    returnHome();
                    return;
                }
                int cx = unit.getX() >> 4;
                int cy = unit.getY() >> 4;
                // Leash bounds are inclusive cell ranges. Example: leashZone {5, 5, 8, 8} allows
                // cells 5 through 13. No return follows, so the switch below runs with state 3.
                if (cx < leashZone[0] || cx > leashZone[0] + leashZone[2] || cy < leashZone[1] || cy > leashZone[1] + leashZone[3]) {
                    returnHome();
                }
            }
        } else if (unit instanceof BattleScene2) {
            // Only checked while no hold, no delay and no living unit under this actor's uid is
            // active. In state 2 the check also waits for the actor's own state to reach -1, so an
            // attack in progress is not cut off.
            if ((state == 2 || state == 1) && !body.isHolding() && !body.isDelayed() && !Battlefield.getInstance().hasLivingUnitWithId(unit.getUid()) && (state != 2 || unit.getState() == -1)) {
                if (unit.getTargetId() < 0) {
                    body.setTargetId((short) -1);
                    body.needsRedraw = false;
                    body.resetHold();
                    returnHome();
                    return;
                }
                // Actor state 100 skips the target-validity check.
                if (unit.getState() != 100) {
                    Unit2 target = Battlefield.getInstance().getCell(unit.getTargetId());
                    if (target == null || !target.isActive() || target.isFinished()) {
                        // Unlike the negative-target case above, this clears the target on the
                        // actor, not on body, and goes to idle instead of home.
                        unit.setTargetId((short) -1);
                        body.needsRedraw = false;
                        body.resetHold();
                        idle();
                        return;
                    }
                }
            }
        } else if (unit instanceof BattleScene) {
            BattleScene bs = (BattleScene) unit;
            if (unit.getTargetId() >= 0) {
                Unit2 target = Battlefield.getInstance().getCell(unit.getTargetId());
                // A target that exists but is inactive or finished sends the actor home. Because
                // state becomes 3, the state 1/2 block below is then skipped.
                if (target != null && (!target.isActive() || target.isFinished())) {
                    Battlefield.getInstance().removeUnitsById((int) bs.getUid());
                    bs.needsRedraw = false;
                    bs.resetHold();
                    returnHome();
                }
            }
            if (state == 1 || state == 2) {
                short target = unit.getTargetId();
                if (target == -1) {
                    Battlefield.getInstance().removeUnitsById((int) bs.getUid());
                    bs.needsRedraw = false;
                    bs.resetHold();
                    returnHome();
                } else {
                    Unit2 targetUnit = Battlefield.getInstance().getCell(target);
                    if (targetUnit != null) {
                        int cx = unit.getX() >> 4;
                        int cy = unit.getY() >> 4;
                        Actor2 player = Battlefield.getInstance().getPlayer();
                        int px = player.getX() >> 4;
                        int py = player.getY() >> 4;
                        // Distance to the player is the Manhattan distance in cells. Example: the
                        // actor in cell (12, 5) and the player in (5, 8) gives 7+3 = 10, which
                        // reaches the limit of 10.
                        int dx = Math.abs(cx - px);
                        int dy = Math.abs(cy - py);
                        boolean flag;
                        if (unit.getTargetId() == -1) {
                            flag = dx + dy >= 6;
                        } else {
                            flag = dx + dy >= 10;
                        }
                        // Too far away from the player: give up the target
                        if (flag) {
                            Battlefield.getInstance().removeUnitsById((int) bs.getUid());
                            bs.needsRedraw = false;
                            bs.resetHold();
                            returnHome();
                            return;
                        }
                    }
                    int cx = unit.getX() >> 4;
                    int cy = unit.getY() >> 4;
                    // Same inclusive cell test as the leash check, using guardZone; no return
                    // follows, so the switch runs in state 3.
                    if (cx < guardZone[0] || cx > guardZone[0] + guardZone[2] || cy < guardZone[1] || cy > guardZone[1] + guardZone[3]) {
                        returnHome();
                    }
                }
            }
        }
        switch (state) {
            case 0: {
                boolean advance = true;
                Battlefield bf = Battlefield.getInstance();
                // A ready BattleUnit does not take part in the stance-based targeting below. It
                // chases the player (target 0) when the player is in range, alive and active, and
                // a path exists; otherwise it falls through to wandering.
                if (unit instanceof BattleUnit) {
                    BattleUnit bu = (BattleUnit) unit;
                    if (bu.isReady()) {
                        advance = false;
                        BattleScene2 player = bf.getPlayer();
                        if (Battlefield.isInRange(unit, player) && !player.isFinished() && player.isActive()) {
                            unit.setTargetId((short) 0);
                            int[][] path = pathFinder.findPath(player);
                            if (path != null) {
                                pathFinder.clearPath();
                                pathFinder.addWaypoints(path);
                                setState((byte) 1);
                                return;
                            }
                        }
                    }
                } else if (unit instanceof BattleScene) {
                    short target = bf.getPlayer().getTargetId();
                    // Copies the player's current target, excluding 0, the partner slot 30 and
                    // inactive cells. Stance 1 never copies it.
                    if (target > 0 && stance != 1 && target != 30 && bf.isCellActive(target)) {
                        unit.setTargetId(target);
                        unit.getAnimator().startAction();
                        return;
                    }
                    // Stance 1 targets the player and walks toward them when more than 3 away; it
                    // never wanders.
                    if (stance == 1) {
                        unit.setTargetId((short) 0);
                        BattleScene2 player = bf.getPlayer();
                        int dist = Battlefield.distanceBetween(unit, player);
                        if (dist > 3) {
                            seekEnemy();
                        }
                        return;
                    }
                }
                if (advance) {
                    if (stance == 0) {
                        // Values below 3 out of 10 give a 3-in-10 chance per tick of looking for a
                        // target.
                        if (Utils.randomBelow(10) < 3) {
                            Battlefield bf2 = Battlefield.getInstance();
                            int cell = -1;
                            // Facing 1 prefers the player (cell 0) and switches to the partner
                            // (cell 30) only when no player was chosen or the partner is strictly
                            // closer.
                            if (unit.getFacing() == 1) {
                                int bestDist = 0;
                                Unit2 player = bf2.getPlayer();
                                if (Battlefield.isInRange(unit, player) && !player.isFinished()) {
                                    bestDist = Battlefield.distanceBetween(unit, player);
                                    cell = 0;
                                }
                                BattleScene partner = bf2.getPartner();
                                if (partner != null && Battlefield.isInRange(unit, partner) && partner.isActive() && !partner.isFinished()
                                        && (Battlefield.distanceBetween(unit, partner) < bestDist || cell == -1)) {
                                    cell = 30;
                                }
                            } else if (unit.getFacing() == 0 || unit.getFacing() == 3) {
                                // cell == -1 keeps the first active cell from 1 to 29; later
                                // active cells do not replace it.
                                for (int cellIdx = 1; cellIdx < 30; cellIdx++) {
                                    if (bf2.isCellActive(cellIdx) && cell == -1) {
                                        cell = cellIdx;
                                    }
                                }
                            }
                            if (cell >= 0) {
                                unit.setTargetId((short) cell);
                                unit.getAnimator().startAction();
                                return;
                            }
                        }
                    } else if (stance == 3 && unit.getTargetId() >= 0 && bf.isCellActive(unit.getTargetId())) {
                        unit.getAnimator().startAction();
                        return;
                    }
                }
                if (retreatTimer == 0) {
                    // Values 3 to 9 give a 7-in-10 chance of walking somewhere; otherwise the
                    // actor stands still until the timer runs out.
                    if (Utils.randomBelow(10) > 2) {
                        // Wander towards a random free cell inside the guard zone
                        int[] mid = null;
                        int[] tgt = null;
                        int cx = unit.getX() >> 4;
                        // Shifting binds looser than subtraction, so this is (y - entityHeight/2)
                        // >> 4: the cell of a point half the entity height above the y position.
                        int cy = unit.getY() - PathFollower.entityHeight / 2 >> 4;
                        int[] pos1 = {cx, cy};
                        // Up to 10 random cells in the guard zone are tried. A blocked cell sets
                        // tgt to null, and a free cell with no waypoint leaves mid null, so the
                        // loop stops only on a cell that has both.
                        for (int tries = 0; (tgt == null || mid == null) && tries < 10; tries++) {
                            int[] gz = guardZone;
                            int rx = Utils.randomBelow(gz[2]) + gz[0];
                            int ry = Utils.randomBelow(gz[3]) + gz[1];
                            CollisionMap map = GameMap.getInstance().getMapData();
                            tgt = map.isBlocked(rx, ry) ? null : new int[]{rx, ry};
                            if (tgt != null) {
                                mid = pathFinder.findWaypoint(pos1[0], pos1[1], tgt[0], tgt[1]);
                            }
                        }
                        pathFinder.clearPath();
                        if (mid == null) {
                            unit.setState((byte) -1);
                        } else {
                            // The path is start cell, intermediate waypoint, goal cell.
                            int[][] wpts = new int[3][];
                            wpts[0] = pos1;
                            wpts[1] = mid;
                            wpts[2] = tgt;
                            pathFinder.addWaypoints(wpts);
                        }
                    } else {
                        pathFinder.clearPath();
                        unit.setState((byte) -1);
                    }
                    // Both outcomes reset the timer, so the next decision waits until the timer
                    // runs down while the path is empty.
                    retreatTimer = 5000;
                    return;
                }
                if (pathFinder.getPathLength() == 0) {
                    // The timer only counts down while standing with no path, by the frame delta,
                    // floored at 0. Values 96 to 99 out of 100 give a 4-in-100 chance per tick of
                    // ending the wait early.
                    retreatTimer = (int) (retreatTimer - com.evrabex.GameLoop.frameDelta);
                    if (retreatTimer < 0) {
                        retreatTimer = 0;
                    }
                    if (Utils.randomBelow(100) > 95) {
                        retreatTimer = 0;
                    }
                } else {
                    // followPath() returning true means the path end was reached; clearing the
                    // path starts the countdown.
                    boolean arrived = pathFinder.followPath();
                    if (arrived) {
                        pathFinder.clearPath();
                    }
                }
                return;
            }
            case 1: {
                short targetId;
                Unit2 targetUnit;
                // An invalid target leaves state 1 untouched here; the type checks above handle
                // ending the chase.
                if ((targetId = unit.getTargetId()) >= 0 && (targetUnit = Battlefield.getInstance().getCell(targetId)) != null && targetUnit.isActive() && !targetUnit.isFinished()) {
                    Actor2 tgt = targetUnit;
                    if (unit instanceof BattleUnit) {
                        BattleUnit bunit = (BattleUnit) unit;
                        // Kind-3 BattleUnits never use the moveMode logic below: they either hit
                        // on contact or keep following the path.
                        if (bunit.getUnitData().getKind() == 3) {
                            if (bunit.isReady() && Battlefield.getInstance().getPlayer().isInvulnExpired()) {
                                short[] srcAtk = unit.getLayer().getAttackBox(tgt.getX() > unit.getX() ? (byte) 0 : (byte) 1);
                                short[] tgtBody = tgt.getLayer().getBodyBox(tgt.getAction());
                                int ax1 = srcAtk[0] + unit.getScreenX();
                                int ay1 = srcAtk[1] + unit.getScreenY();
                                int bx1 = tgtBody[0] + tgt.getScreenX();
                                int by1 = tgtBody[1] + tgt.getScreenY();
                                // Grows the attack box by 15 px on every side: x and y move back
                                // by 15 and width and height grow by 30.
                                ax1 -= 15;
                                ay1 -= 15;
                                if (Rect.overlaps(ax1, ay1, srcAtk[2] + 30, srcAtk[3] + 30, bx1, by1, tgtBody[2], tgtBody[3])) {
                                    int[] gridPos = GameMap.getInstance().getSprites().getMarkerPosition(bunit.getUnitId());
                                    // On contact, the unit's marker grid position is sent as a
                                    // move to the combat state, and the player's invulnerability
                                    // timer restarts so the next hit waits for isInvulnExpired().
                                    PacketRouter.getCombatState().sendMove((byte) gridPos[0], (byte) gridPos[1]);
                                    Battlefield.getInstance().getPlayer().resetInvulnTimer();
                                    return;
                                }
                                if (pathFinder.followPath()) {
                                    chaseTarget();
                                }
                                return;
                            }
                            if (pathFinder.followPath()) {
                                chaseTarget();
                            }
                            return;
                        }
                    } else if (unit instanceof BattleScene2) {
                        body.needsRedraw = false;
                    }
                    if (moveMode == 0) {
                        short[] attackBox = unit.getLayer().getAttackBox(tgt.getX() > unit.getX() ? (byte) 0 : (byte) 1);
                        short[] atkBox = new short[4];
                        // The attack box is rebuilt relative to the actor: it starts at 0 when the
                        // target is to the right and at minus its width when the target is to the
                        // left, 15 px above the actor.
                        atkBox[0] = (short) (tgt.getX() > unit.getX() ? 0 : -attackBox[2]);
                        atkBox[1] = -15;
                        atkBox[2] = attackBox[2];
                        atkBox[3] = attackBox[3];
                        short[] tgtBody = tgt.getLayer().getBodyBox(tgt.getAction());
                        body.updateInputFlags();
                        // With action state 0 the body must be movable; during another action it
                        // must be interruptible. Only then may a reaching attack start.
                        if (unit.getAnimator().getActionState() == 0) {
                            if (body.isMovable() && unit.getAnimator().intersects(atkBox, tgtBody, tgt)) {
                                approachTarget();
                                return;
                            }
                        } else if (body.isInterruptible() && unit.getAnimator().intersects(atkBox, tgtBody, tgt)) {
                            approachTarget();
                            return;
                        }
                        // At the path end approachTarget() is tried even without reach, and it
                        // sends the AI home when the target cell is no longer active.
                        if (pathFinder.followPath()) {
                            if (unit.getAnimator().getActionState() != 0) {
                                if (body.isInterruptible()) {
                                    approachTarget();
                                }
                            } else if (body.isMovable()) {
                                approachTarget();
                            }
                        }
                    } else if (moveMode == 1) {
                        int as = unit.getAnimator().getActionState();
                        body.updateInputFlags();
                        if (as == 0) {
                            if (body.isMovable() && unit.getAnimator().canReach(tgt)) {
                                approachTarget();
                                return;
                            }
                        } else if (body.isInterruptible() && unit.getAnimator().canReach(tgt)) {
                            approachTarget();
                            return;
                        }
                        if (pathFinder.followPath()) {
                            as = unit.getAnimator().getActionState();
                            body.updateInputFlags();
                            if (as == 0) {
                                if (body.isMovable()) {
                                    approachTarget();
                                }
                            } else if (body.isInterruptible()) {
                                approachTarget();
                            }
                        }
                    }
                    return;
                }
                return;
            }
            case 2: {
                if (unit instanceof BattleUnit) {
                    // While the model plays action 2 and the frame is still below the frame count,
                    // the body is delayed by its sprite origin; after the last frame, or in any
                    // other action, key 8 repeats the attack.
                    if (unit.getState() != 5 && !body.isHolding()) {
                        ActionController cc = unit.getModel();
                        if (cc.getAction() == 2) {
                            int mx = cc.getFrameCount();
                            int cnt = cc.getFrame();
                            if (cnt < mx) {
                                body.applyDelayA(body.getSprite().getOriginX());
                                return;
                            }
                            unit.onKey(8);
                            return;
                        }
                        unit.onKey(8);
                        return;
                    }
                } else if (unit instanceof BattleScene2) {
                    // A BattleScene2 goes back to idle once its actor state is -1 and no hold,
                    // delay or living unit under its uid remains.
                    if (unit.getState() == -1 && !body.isHolding() && !body.isDelayed() && !Battlefield.getInstance().hasLivingUnitWithId(unit.getUid())) {
                        idle();
                        return;
                    }
                } else if (unit instanceof BattleScene && unit.getState() == -1 && !body.isHolding()) {
                    unit.onKey(8);
                }
                return;
            }
            case 3: {
                // Reaching home, or an actor reset to state -1 while path points remain, both end
                // in idle(), which for a BattleScene also re-centres its zones.
                if (pathFinder.followPath()) {
                    idle();
                    return;
                }
                if (pathFinder.getPathLength() > 0 && unit.getState() == -1) {
                    idle();
                }
                return;
            }
            case 4: {
                // At the path end the player may have moved; if still more than 3 away a new path
                // is built, otherwise the actor idles.
                if (unit instanceof BattleScene && pathFinder.followPath()) {
                    int dist = Battlefield.distanceBetween(unit, Battlefield.getInstance().getPlayer());
                    if (dist > 3) {
                        seekEnemy();
                        return;
                    }
                    idle();
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    public final byte getMode() {
        return moveMode;
    }

    public final void setMoveMode(byte m) {
        moveMode = m;
    }
}
