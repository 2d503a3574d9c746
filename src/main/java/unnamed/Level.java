/*
 * Holds the current map's contents as parsed from one Packet: tile groups of exit points,
 * hotspots, parallel marker arrays, characters, ground sprites and timed pickups. load reads these
 * sections in a fixed order. The find methods locate objects by tile position or by overlap with
 * the player's bounds, turning tile coordinates into pixels by shifting left four bits for
 * 16-pixel tiles. drawGroups animates the exit points, and tickPickups counts down pickup
 * lifetimes and notifies the server when one expires.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class Level {
    private byte groupCount;
    private TileGroup[] groups;

    private byte hotspotCount;
    /**
     * Array length equals hotspotCount; both are replaced on each load.
     */
    private NpcSprite[] hotspots;

    /**
     * The five marker arrays are parallel: index i in each describes the same marker, and all have
     * markerCount entries.
     */
    private byte markerCount;
    private byte[] markerX, markerY;
    private int[] markerValues;
    private byte[] markerFlags;
    private short[] markerIds;

    private Vector sprites = new Vector(5, 1);

    private Vector characters = new Vector(5, 1);

    /**
     * Holds SelectorPanel objects whose frameIndex and tileY serve as tile x and y, and whose
     * slotCount serves as a remaining-tick counter.
     */
    private Vector pickups = new Vector(5, 1);

    public final short getSpriteCount() {
        return (short) sprites.size();
    }

    public final byte getGroupCount() {
        return groupCount;
    }

    public final short getCharacterCount() {
        return (short) characters.size();
    }

    public final Actor getCharacter(int index) {
        if (index < characters.size()) {
            return (Actor) characters.elementAt(index);
        }

        return null;
    }

    /**
     * Returns the first character standing on exactly that tile, or null.
     */
    public final Actor findCharacter(byte x, byte y) {
        int i = 0;

        while (i < (characters.size())) {
            Actor c = getCharacter(i);
            if (((c.getTileX() == x) & ((c.getTileY() == y)))) {
                return c;
            }

            i++;
        }

        return null;
    }

    public final int[] getMarkerValues() {
        return markerValues;
    }

    public final short[] getMarkerIds() {
        return markerIds;
    }

    public final byte getMarkerCount() {
        return markerCount;
    }

    public final byte[] getMarkerX() {
        return markerX;
    }

    public final byte[] getMarkerY() {
        return markerY;
    }

    public final byte getHotspotCount() {
        return hotspotCount;
    }

    public final NpcSprite[] getHotspots() {
        return hotspots;
    }


    public final short getPickupCount() {
        return (short) pickups.size();
    }

    public final TileGroup[] getGroups() {
        return groups;
    }

    public final byte[] getMarkerFlags() {
        return markerFlags;
    }

    /**
     * Clears the groups and the three vectors; the hotspot and marker arrays stay until load
     * overwrites them.
     */
    public final void reset() {
        this.groupCount = 0;
        this.groups = null;

        this.sprites.removeAllElements();

        this.characters.removeAllElements();

        this.pickups.removeAllElements();
    }

    /**
     * Reads sections in stream order: tile groups, hotspots, markers, characters, then sprites.
     * Each marker is x, y, an int value, a short id and a flag byte. Any change to the packet
     * layout must keep this order.
     */
    public final void load(Packet in) {
        reset();
        loadGroups(in);

        hotspotCount = in.readByte();
        hotspots = new NpcSprite[hotspotCount];

        for (int i = 0; i < hotspotCount; i++) {
            hotspots[i] = NpcSprite.read(in);
        }

        markerCount = in.readByte();
        markerX = new byte[markerCount];
        markerY = new byte[markerCount];
        markerValues = new int[markerCount];
        markerIds = new short[markerCount];
        markerFlags = new byte[markerCount];

        for (int i = 0; i < markerCount; i++) {
            markerX[i] = in.readByte();
            markerY[i] = in.readByte();
            markerValues[i] = in.readInt();
            markerIds[i] = in.readShort();
            markerFlags[i] = in.readByte();
        }

        // Counts are read as signed bytes, so each section holds at most 127 entries, and a
        // negative count makes the loop read nothing.
        byte n = in.readByte();

        for (int i = 0; i < n; i++) {
            Actor character = Actor.read(in);
            characters.addElement(character);
        }

        n = in.readByte();

        for (int i = 0; i < n; i++) {
            Marker s = Marker.read(in);
            sprites.addElement(s);
        }
    }

    public final void loadGroups(Packet in) {
        this.groupCount = in.readByte();
        this.groups = new TileGroup[this.groupCount];

        for (int i = 0; i < this.groupCount; i++) {
            this.groups[i] = new TileGroup(in);
        }
    }

    /**
     * Advances the shared animation counter once per call, cycling 0 to 15, and draws each exit
     * point centred in its tile at offset ox, oy. Only points whose 16x6 box meets the screen are
     * drawn. For example, point x 3 with ox 0 gives px = 48 + 8 = 56.
     */
    public final void drawGroups(Graphics g, int ox, int oy) {
        TileGroup.animFrame = (TileGroup.animFrame + 1) % 16;

        TileGroup[] groupList = groups;
        byte count = groupCount;
        Graphics graphics = g;
        int xx = ox;
        int yy = oy;
        for (int i = 0; i < count; i++) {
            TileGroup group = groupList[i];
            int y = yy;
            int x = xx;
            Graphics g2 = graphics;

            TileGroup me = group;
            byte len = me.pointCount;

            for (byte pi = 0; pi < len; pi++) {
                int px = (me.xs[pi] << 4) + x + 8;
                int py = (me.ys[pi] << 4) + y + 8;

                if (GameConfig.screenRect.intersects(px - 8, py - 3, 16, 6)) {
                    // Dividing the 0 to 15 counter by four shows each of frames 0 to 3 for four
                    // calls.
                    int yframe = TileGroup.animFrame / 4;
                    UiAssets.exitSprite.drawRegionFlipped(g2, px, py, yframe, 3);
                }
            }
        }
    }

    /**
     * Returns a fresh two-element array of tile x and y; the index is not range checked.
     */
    public final int[] getMarkerPosition(int index) {
        return new int[]{markerX[index], markerY[index]};
    }

    /**
     * Pickups are unique per tile: a pickup already on that tile has its counter reset to 1200,
     * and the new object is not stored.
     */
    public final void addPickup(SelectorPanel pickup) {
        SelectorPanel target = findPickup(pickup.frameIndex, pickup.tileY);
        if (target != null) {
            target.slotCount = 1200;
            return;
        }
        pickup.slotCount = 1200;
        pickups.addElement(pickup);
    }

    public final SelectorPanel getPickup(int index) {
        if (index < pickups.size()) {
            return (SelectorPanel) pickups.elementAt(index);
        }
        return null;
    }

    public final void removePickup(byte x, byte y) {
        for (int i = 0; i < pickups.size(); i++) {
            SelectorPanel pickup = getPickup(i);
            if (((pickup.frameIndex == x) & (pickup.tileY == y))) {
                pickups.removeElementAt(i);
            }
        }
    }

    public final SelectorPanel findPickup(byte x, byte y) {
        for (int i = 0; i < pickups.size(); i++) {
            SelectorPanel pickup = getPickup(i);
            if (((pickup.frameIndex == x) & (pickup.tileY == y))) {
                return pickup;
            }
        }
        return null;
    }

    public final Marker getSprite(int index) {
        return (Marker) sprites.elementAt(index);
    }

    /**
     * Converts the sprite's tile position to screen pixels by subtracting the map scroll, then
     * tests a 26x28 box against the back rectangle.
     */
    public final boolean isSpriteVisible(int index) {
        Marker s = getSprite(index);
        int x = (s.tileX << 4) - GameMap.getInstance().getScrollX();
        int y = (s.tileY << 4) - GameMap.getInstance().getScrollY();
        return GameConfig.backRect.intersects(x, y, 26, 28);
    }

    /**
     * Walks backwards so that removing an element does not shift the ones still to visit. A
     * counter set to 1200 reaches -1 on the 1201st call. At that point the pickup is removed and
     * the server is sent a code-8 packet whose two-byte body holds the pickup's x and y.
     */
    public final void tickPickups() {
        for (int i = pickups.size() - 1; i >= 0; i--) {
            SelectorPanel pickup = getPickup(i);
            SelectorPanel p = pickup;
            p.slotCount--;
            if (p.slotCount < 0) {
                pickups.removeElementAt(i);

                Connection2 c = PacketRouter.getObjectState();
                byte x = p.frameIndex;
                byte y = p.tileY;
                byte map = x;
                Connection2 client = c;
                Packet packet = new Packet((short) 8);
                packet.setStatus((byte) 0);
                // The body is sized for exactly the two writeByte calls that follow.
                packet.setBody(new byte[2]);
                packet.writeByte(map);
                packet.writeByte(y);
                client.send(packet);

            }

        }

    }

    /**
     * Returns the first pickup whose 26x27 box, starting 12 pixels left of and 13 pixels above its
     * tile origin, meets the player's bounds; tile (5, 7) gives a box at (68, 99).
     */
    public final SelectorPanel findNearbyPickup() {
        Rect range = Battlefield.getInstance().getPlayer().getBounds();
        short count = getPickupCount();
        int i = 0;
        while (i < count) {
            SelectorPanel pickup = getPickup(i);
            if (range.intersects((pickup.frameIndex << 4) - 12, (pickup.tileY << 4) - 13, 26, 27)) {
                return pickup;
            }
            i++;
        }
        return null;
    }

    /**
     * Only hotspots whose level is 1 qualify, and updateHotspot can change that level. getKind and
     * getDirection serve as tile x and y for the 16x16 overlap test.
     */
    public final NpcSprite findNearbyHotspot() {
        Rect range = Battlefield.getInstance().getPlayer().getBounds();
        Level me = this;
        byte len = this.hotspotCount;
        for (int i = 0; i < len; i++) {
            NpcSprite t = me.hotspots[i];
            if (me.hotspots[i].getLevel() != 1) continue;
            if (!range.intersects(t.getKind() << 4, t.getDirection() << 4, 16, 16)) continue;
            return me.hotspots[i];
        }
        return null;
    }

    /**
     * Returns the first group with any point whose tile overlaps the player's bounds, storing that
     * point's index in the group's selected field. A null result leaves every selected value
     * unchanged.
     */
    public final TileGroup getTileGroup() {
        int id;
        byte len = this.groupCount;
        for (int i = 0; i < len; i++) {
            TileGroup m = this.groups[i];
            Rect range = Battlefield.getInstance().getPlayer().getBounds();
            int j = 0;
            byte pc = m.pointCount;
            while (true) {
                int n = pc;
                if (j >= n) {
                    id = -1;
                    break;
                }

                if (range.intersects(m.xs[j] << 4, m.ys[j] << 4, 16, 16)) {
                    id = j;
                    break;
                }

                j++;
            }

            if (id != -1) {
                this.groups[i].selected = id;
                return this.groups[i];
            }
        }
        return null;
    }

    /**
     * Only characters whose state is 1 are considered.
     */
    public final Actor findNearbyCharacter() {
        Rect range = Battlefield.getInstance().getPlayer().getBounds();
        short count = getCharacterCount();
        int i = 0;
        while (i < count) {
            Actor c = getCharacter(i);
            if (c.getState() != 1) {
                i++;
                continue;
            }

            if (range.intersects(c.getTileX() << 4, c.getTileY() << 4, 16, 16)) {
                return c;
            }

            i++;
        }

        return null;
    }

    /**
     * Uses the same 26x28 box as isSpriteVisible but does not subtract the scroll, so the box is
     * in map pixels.
     */
    public final Marker findNearbySprite() {
        Rect range = Battlefield.getInstance().getPlayer().getBounds();
        short count = getSpriteCount();
        int i = 0;
        while (i < count) {
            Marker s = getSprite(i);
            if (range.intersects(s.tileX << 4, s.tileY << 4, 26, 28)) {
                return s;
            }
            i++;
        }
        return null;
    }

    /**
     * Matches on getKind as x and getDirection as y, the same coordinates findNearbyHotspot uses.
     */
    public final NpcSprite findHotspot(byte x, byte y) {
        int i = 0;
        while (i < hotspotCount) {
            NpcSprite t = hotspots[i];
            if (((t.getKind() == x & t.getDirection() == y))) {
                return t;
            }
            i++;
        }
        return null;
    }

    /**
     * Changes only the first hotspot on that tile, passing teamIndex to setHeight and teamLevel to
     * setLevel; if no hotspot matches, nothing changes.
     */
    public final void updateHotspot(byte x, byte y, int teamIndex, int teamLevel) {
        int i = 0;
        while (i < hotspotCount) {
            NpcSprite t = hotspots[i];
            if (((t.getKind() == x & t.getDirection() == y))) {
                t.setHeight(teamIndex);
                t.setLevel(teamLevel);
                return;
            }
            i++;
        }
    }

    public final void clearMarkerFlag(int index, byte id) {
        markerFlags[index] = 0;
    }

    /**
     * Matches by tile position rather than object identity, so a different object on the marker's
     * tile counts as a match.
     */
    public final void removeSprite(Marker marker) {
        for (int i = 0; i < sprites.size(); i++) {
            Marker p = getSprite(i);
            if (((p.tileX == marker.tileX & p.tileY == marker.tileY))) {
                sprites.removeElementAt(i);
            }
        }
    }
}
