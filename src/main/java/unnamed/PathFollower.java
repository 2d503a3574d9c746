/*
 * Moves an actor tile by tile along a short list of waypoints on a 16-pixel tile grid. It steers
 * the actor by setting its facing state and slides it around blocked tiles. Paths are built by
 * moveTo, findPath or addWaypoints as L-shaped routes through one corner tile, checked against the
 * collision map one row and one column at a time. On each tick followPath calls
 * followFirstWaypoint, which rewrites slot 0 to the owner's current tile, drops the next waypoint
 * once it is reached and picks a direction; stepInDirection then moves the owner a given distance
 * in that direction. Owner positions are in pixels with y at the bottom of a 14-by-14 box, so tile
 * rows are taken from y minus half the height.
 */
package unnamed;

public final class PathFollower {
    /**
     * Parallel arrays of tile coordinates. Only the first pathLength slots are live, and slot 0 is
     * overwritten with the owner's current tile on every follow step.
     */
    private int[] pathX = new int[4];
    private int[] pathY = new int[4];
    /**
     * Number of live waypoints; clearPath sets it to zero but leaves the arrays as they are.
     */
    private int pathLength;
    private Actor2 owner;
    /**
     * Collision box size in pixels, shared by every instance because the fields are static and
     * writable. The owner's x is the box's horizontal centre and its y is the box's bottom edge.
     */
    public static byte entityWidth = 14;
    public static byte entityHeight = 14;

    public PathFollower(Actor2 owner) {
        this.owner = owner;
    }

    public final void clearPath() {
        this.pathLength = 0;
    }

    public final int getPathLength() {
        return this.pathLength;
    }

    /**
     * Appends each {x, y} pair in order to the existing path, so callers that want a fresh path
     * must clear it first, as moveTo does.
     */
    public final void addWaypoints(int[][] waypoints) {
        for(int i = 0; i < waypoints.length; ++i) {
            this.addWaypoint(waypoints[i][0], waypoints[i][1]);
        }

    }

    /**
     * Grows both arrays by exactly one slot when full, so once the initial four slots are used,
     * every further append copies the whole path.
     */
    private void addWaypoint(int tileX, int tileY) {
        if(this.pathLength == this.pathX.length) {
            int[] newX = new int[this.pathLength + 1];
            int[] newY = new int[this.pathLength + 1];
            System.arraycopy(this.pathX, 0, newX, 0, this.pathLength);
            System.arraycopy(this.pathY, 0, newY, 0, this.pathLength);
            this.pathX = newX;
            this.pathY = newY;
        }

        this.pathX[this.pathLength] = tileX;
        this.pathY[this.pathLength++] = tileY;
    }

    /**
     * Returns true when the path is empty or the owner stands on the last waypoint's tile. For
     * BattleScene2 owners that have not arrived, it also probes one step ahead in the facing
     * direction. If that step would hit the map, it shifts the owner sideways toward the centre of
     * its current tile so it can round the corner on a later tick.
     */
    public final boolean followPath() {
        if(this.pathLength == 0) {
            return true;
        } else {
            boolean arrived = this.pathLength > 0 ? this.followFirstWaypoint() : false;
            if(this.owner instanceof BattleScene2 && !arrived && this.pathLength > 0) {
                byte step;
                // Unit2 owners use their sprite speed as the probe length; other owners use 4
                // pixels.
                if(this.owner instanceof Unit2) {
                    step = ((Unit2)this.owner).getSprite().getSpeed();
                } else {
                    step = 4;
                }

                // Top-left corner of the box: centre x minus half the width, and bottom y minus
                // the height.
                int left = this.owner.getX() - entityWidth / 2;
                int top = this.owner.getY() - entityHeight;
                CollisionMap map = GameMap.getInstance().getMapData();
                boolean blocked = false;
                // States 0 to 3 are left, down, right and up. Each case tests the two corners on
                // the leading edge after moving by step.
                switch(this.owner.getState()) {
                    case 0:
                        left -= step;
                        if(map.isBlockedAt(left, top) || map.isBlockedAt(left, top + entityHeight)) {
                            blocked = true;
                        }
                        break;
                    case 1:
                        top += step;
                        if(map.isBlockedAt(left, top + entityHeight) || map.isBlockedAt(left + entityWidth, top + entityHeight)) {
                            blocked = true;
                        }
                        break;
                    case 2:
                        left += step;
                        if(map.isBlockedAt(left + entityWidth, top) || map.isBlockedAt(left + entityWidth, top + entityHeight)) {
                            blocked = true;
                        }
                        break;
                    case 3:
                        top -= step;
                        if(map.isBlockedAt(left, top) || map.isBlockedAt(left + entityWidth, top)) {
                            blocked = true;
                        }
                    default:
                        break;
                }

                // the next step is blocked: slide toward the centre of the current tile
                if(blocked) {
                    // Horizontal movement is corrected on y and vertical movement on x, each by at
                    // most step and clamped so it never passes the tile centre. Example: tile row
                    // 3 gives target 56, so a centre of 50 with step 4 becomes 54, then 56 on the
                    // next blocked tick.
                    switch(this.owner.getState()) {
                        case 0:
                        case 2:
                            // pathY[0] holds the owner's current tile row here, because
                            // followFirstWaypoint has just rewritten slot 0.
                            int targetY = this.pathY[0] * 16 + 8;
                            int centerY = this.owner.getY() - (entityHeight >> 1);
                            if(centerY < targetY) {
                                centerY += step;
                                if(centerY > targetY) {
                                    centerY = targetY;
                                }
                            } else if(centerY > targetY) {
                                centerY -= step;
                                if(centerY < targetY) {
                                    centerY = targetY;
                                }
                            }

                            // Converts the adjusted centre back to the bottom-edge y that the
                            // actor stores.
                            this.owner.setY((short)(centerY + (entityHeight >> 1)));
                            break;
                        case 1:
                        case 3:
                            short targetX = (short)(this.pathX[0] * 16 + 8);
                            if(this.owner.getX() < targetX) {
                                this.owner.setX((short)(this.owner.getX() + step));
                                if(this.owner.getX() > targetX) {
                                    this.owner.setX(targetX);
                                }
                            } else if(this.owner.getX() > targetX) {
                                this.owner.setX((short)(this.owner.getX() - step));
                                if(this.owner.getX() < targetX) {
                                    this.owner.setX(targetX);
                                }
                            }

                        default:
                    }
                }
            }

            return arrived;
        }
    }

    /**
     * Re-anchors slot 0 to the owner's tile, sets the owner's facing state toward slot 1, and
     * reports whether the owner is on the last waypoint's tile.
     */
    private boolean followFirstWaypoint() {
        int tileX = this.owner.getX() >> 4;
        int tileY = this.owner.getY() - entityHeight / 2 >> 4;
        this.pathX[0] = tileX;
        this.pathY[0] = tileY;
        // In mover mode 1 the path chases the actor at getTargetId, and a changed target tile is
        // appended. Once more than three waypoints exist, the path is rebuilt as current tile, an
        // optional corner from findWaypoint, and target tile, which keeps it at two or three
        // entries.
        if(this.owner.getMover() != null && this.owner.getMover().getMode() == 1) {
            Actor2 target = Battlefield.getInstance().getCell(this.owner.getTargetId());
            int targetX = target.getX() >> 4;
            int targetY = target.getY() - entityHeight / 2 >> 4;
            if(targetX != this.pathX[this.pathLength - 1] || targetY != this.pathY[this.pathLength - 1]) {
                this.addWaypoint(targetX, targetY);
            }

            if(this.pathLength > 3) {
                int[] corner;
                if((corner = this.findWaypoint(tileX, tileY, targetX, targetY)) == null) {
                    this.pathLength = 0;
                    this.addWaypoint(tileX, tileY);
                    this.addWaypoint(targetX, targetY);
                } else {
                    this.pathLength = 0;
                    this.addWaypoint(tileX, tileY);
                    this.addWaypoint(corner[0], corner[1]);
                    this.addWaypoint(targetX, targetY);
                }
            }
        }

        // the next waypoint has been reached: remove it
        if(this.pathLength > 2 && tileX == this.pathX[1] && tileY == this.pathY[1]) {
            // After the decrement the length is at least 2, so the copy always runs and shifts
            // every entry from index 2 down by one.
            if(1 != --this.pathLength) {
                System.arraycopy(this.pathX, 2, this.pathX, 1, this.pathLength - 1);
                System.arraycopy(this.pathY, 2, this.pathY, 1, this.pathLength - 1);
            }
        }

        int fromX = this.pathX[0];
        int toX = this.pathX[1];
        int direction;
        // A horizontal difference takes priority; vertical direction is considered only when slot
        // 0 and slot 1 share a column.
        if(fromX > toX) {
            direction = 0;
        } else if(fromX < toX) {
            direction = 2;
        } else {
            int fromY = this.pathY[0];
            int toY = this.pathY[1];
            // Up is chosen while the bottom edge is still below the middle of the target row (for
            // row 3, y above 56) and the current tile is open. Otherwise down is chosen while y is
            // under the target row's bottom minus 2 (62 for row 3) and the tile below is open.
            // Otherwise -1 leaves the state unchanged.
            direction = fromY > toY && this.owner.getY() > (toY << 4) + 8 && !GameMap.getInstance().getMapData().isBlocked(fromX, fromY) ? 3
                    : this.owner.getY() < (toY + 1 << 4) - 2 && !GameMap.getInstance().getMapData().isBlocked(fromX, fromY + 1) ? 1 : -1;
        }

        switch(direction) {
            case 0:
                this.owner.setState((byte)0);
                break;
            case 1:
                this.owner.setState((byte)1);
                break;
            case 2:
                this.owner.setState((byte)2);
                break;
            case 3:
                this.owner.setState((byte)3);
                break;
            default:
                break;
        }

        // Compares tiles, not pixels, so arrival is reported as soon as the owner's centre enters
        // the final tile.
        return tileX == this.pathX[this.pathLength - 1] && tileY == this.pathY[this.pathLength - 1];
    }

    /**
     * A null target gives null.
     */
    public final int[][] findPath(Actor2 target) {
        return target != null ? this.findPath(target.getX(), target.getY()) : null;
    }

    /**
     * Tries the two L-shaped routes from the owner's tile to the tile of (x, y) in random order.
     * It returns the first route whose column and row runs are both clear, as three {x, y} points,
     * or null if both are blocked. The destination gets the same half-height y offset as the
     * owner, so (x, y) is read as a bottom-edge position.
     */
    public final int[][] findPath(int x, int y) {
        Actor2 actor = this.owner;
        int startX = actor.getX() >> 4;
        int startY = actor.getY() - entityHeight / 2 >> 4;
        int endX = x >> 4;
        int endY = y - entityHeight / 2 >> 4;
        int[] order;
        if(Utils.randomBelow(100) > 50) {
            order = new int[]{0, 1};
        } else {
            order = new int[]{1, 0};
        }

        for(int i = 0; i < 2; ++i) {
            switch(order[i]) {
                case 0:
                    // Column first: along column startX to row endY, then along row endY to endX,
                    // so the corner is (startX, endY).
                    if(isClearColumn(startX, startY, endY) && isClearRow(startX, endY, endX)) {
                        int[][] path;
                        (path = new int[3][])[0] = new int[]{startX, startY};
                        path[1] = new int[]{startX, endY};
                        path[2] = new int[]{endX, endY};
                        return path;
                    }
                    break;
                case 1:
                    // Row first: along row startY to endX, then along column endX to endY, so the
                    // corner is (endX, startY).
                    if(isClearRow(startX, startY, endX) && isClearColumn(endX, startY, endY)) {
                        int[][] path;
                        (path = new int[3][])[0] = new int[]{startX, startY};
                        path[1] = new int[]{endX, startY};
                        path[2] = new int[]{endX, endY};
                        return path;
                    }
            }
        }

        return null;
    }

    /**
     * Returns false without touching the path when the owner already sits on the exact pixel.
     * Otherwise it replaces the path and returns true, even when no route was found.
     */
    public final boolean moveTo(int x, int y) {
        if(this.owner.getX() == x && this.owner.getY() == y) {
            return false;
        } else {
            this.pathLength = 0;
            int[][] path;
            if((path = this.findPath(x, y)) != null) {
                this.addWaypoints(path);
                return true;
            } else {
                // Fallback when neither L-shape is clear. Unlike findPath, the destination row is
                // taken straight from y >> 4.
                int startX = this.owner.getX() >> 4;
                int startY = this.owner.getY() - entityHeight / 2 >> 4;
                int endX = x >> 4;
                int endY = y >> 4;

                this.addWaypoint(startX, startY);

                // search rows below and above for a detour
                for(int offset = 0; offset <= 12; ++offset) {
                    if(isClearRow(startX, startY + offset, endX) && isClearColumn(endX, startY + offset, endY)) {
                        this.addWaypoint(startX, startY + offset);
                        this.addWaypoint(endX, startY + offset);
                        this.addWaypoint(endX, endY);
                        break;
                    }

                    if(isClearRow(startX, startY - offset, endX) && isClearColumn(endX, startY - offset, endY)) {
                        this.addWaypoint(startX, startY - offset);
                        this.addWaypoint(endX, startY - offset);
                        this.addWaypoint(endX, endY);
                        break;
                    }
                }

                return true;
            }
        }
    }

    /**
     * Checks an inclusive range given in either order, and a null map counts as clear. Example:
     * (5, 7, 3) checks rows 3 through 7 of column 5.
     */
    private static boolean isClearColumn(int column, int fromY, int toY) {
        int minY = fromY > toY ? toY : fromY;
        int maxY = fromY > toY ? fromY : toY;

        for(int y = minY; y <= maxY; ++y) {
            if(GameMap.getInstance().getMapData() != null && GameMap.getInstance().getMapData().isBlocked(column, y)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same check as isClearColumn but along a row, fetching the map once.
     */
    private static boolean isClearRow(int fromX, int row, int toX) {
        int minX = fromX > toX ? toX : fromX;
        int maxX = fromX > toX ? fromX : toX;
        CollisionMap map = GameMap.getInstance().getMapData();

        for(int x = minX; x <= maxX; ++x) {
            if(map != null && map.isBlocked(x, row)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns only the corner tile of the first clear L-shaped route, tried in random order, or
     * null; followFirstWaypoint uses it to rebuild a chase path.
     */
    public final int[] findWaypoint(int startX, int startY, int endX, int endY) {
        boolean columnFirst = Utils.randomBelow(100) > 50;

        for(int i = 0; i < 2; ++i) {
            if(i == 0 && columnFirst || i == 1 && !columnFirst) {
                if(isClearColumn(startX, startY, endY) && isClearRow(startX, endY, endX)) {
                    return new int[]{startX, endY};
                }
            } else if(isClearRow(startX, startY, endX) && isClearColumn(endX, startY, endY)) {
                return new int[]{endX, startY};
            }
        }

        return null;
    }

    /**
     * Moves the owner by distance pixels in its state direction. State 100 uses the action
     * instead: 0 is right and 1 is left.
     */
    public final void stepInDirection(byte distance) {
        int x;
        // BattleScene2 owners move their box. If the leading edge lands on a blocked pixel, the
        // box is snapped back against the tile edge instead of the move being refused.
        if(this.owner instanceof BattleScene2) {
            x = this.owner.getX() - entityWidth / 2;
            int y = this.owner.getY() - entityHeight;
            CollisionMap map = GameMap.getInstance().getMapData();
            switch(this.owner.getState()) {
                case 0:
                    x -= distance;
                    if(map.isBlockedAt(x, y) || map.isBlockedAt(x, y + entityHeight)) {
                        // Left snap: the box's left edge goes to one pixel past the start of the
                        // next tile column. Example: x 30 gives 30 - 14 + 16 + 1 = 33. A negative
                        // x is clamped to 0.
                        x = x < 0 ? 0 : x - x % 16 + 16 + 1;
                    }
                    break;
                case 1:
                    y += distance;
                    if(map.isBlockedAt(x, y + entityHeight) || map.isBlockedAt(x + entityWidth, y + entityHeight)) {
                        // Down snap: the bottom edge moves to the last pixel of its tile row.
                        // Example: y 40 has bottom 54, which becomes 47, so y becomes 33.
                        y = y + entityHeight - (y + entityHeight) % 16 - 1 - entityHeight;
                    }
                    break;
                case 2:
                    x += distance;
                    if(map.isBlockedAt(x + entityWidth, y) || map.isBlockedAt(x + entityWidth, y + entityHeight)) {
                        // Right snap mirrors the down snap, on the right edge.
                        x = x + entityWidth - (x + entityWidth) % 16 - 1 - entityWidth;
                    }
                    break;
                case 3:
                    y -= distance;
                    if(map.isBlockedAt(x, y) || map.isBlockedAt(x + entityWidth, y)) {
                        // Up snap mirrors the left snap, on the top edge.
                        y = y < 0 ? 0 : y - y % 16 + 16 + 1;
                    }
                default:
                    break;
                case 100:
                    switch(this.owner.getAction()) {
                        case 0:
                            x += distance;
                            if(map.isBlockedAt(x + entityWidth, y) || map.isBlockedAt(x + entityWidth, y + entityHeight)) {
                                x = x + entityWidth - (x + entityWidth) % 16 - 1 - entityWidth;
                            }
                            break;
                        case 1:
                            x -= distance;
                            if(map.isBlockedAt(x, y) || map.isBlockedAt(x, y + entityHeight)) {
                                x = x < 0 ? 0 : x - x % 16 + 16 + 1;
                            }
                        default:
                            break;
                    }
            }

            // Converts the box corner back to centre x and bottom y, then notifies the mover even
            // when the position was snapped.
            this.owner.setX((short)(x + entityWidth / 2));
            this.owner.setY((short)(y + entityHeight));
            if(this.owner.getMover() != null) {
                this.owner.getMover().onMoved();
            }
        } else {
            // Other owners move only their centre point. The move is discarded, with no onMoved
            // call, when the new point has a non-positive coordinate or lands on a blocked pixel.
            x = this.owner.getX();
            int centerY = this.owner.getY() - (entityHeight >> 1);
            switch(this.owner.getState()) {
                case 0:
                    x -= distance;
                    break;
                case 1:
                    centerY += distance;
                    break;
                case 2:
                    x += distance;
                    break;
                case 3:
                    centerY -= distance;
                    break;
                case 100:
                    switch(this.owner.getAction()) {
                        case 0:
                            x += distance;
                            break;
                        case 1:
                            x -= distance;
                        default:
                            break;
                    }
            }

            CollisionMap map;
            if(x > 0 && centerY > 0 && !(map = GameMap.getInstance().getMapData()).isBlockedAt(x, centerY)) {
                this.owner.setX((short)x);
                this.owner.setY((short)(centerY + (entityHeight >> 1)));
                if(this.owner.getMover() != null) {
                    this.owner.getMover().onMoved();
                }
            }
        }

    }
}
